/*
 * Linear interpolation: ratio 0 gives start and 1 gives end; lerpInt truncates, so 0.5 between 0
 * and 3 gives 1.
 */
package com.prisario.weather.module.scene.base;

public class Interpolation {
    public static float lerpFloat(float ratio, float start, float end) {
        return start + ratio * (end - start);
    }

    public static int lerpInt(float ratio, int start, int end) {
        return (int) (start + ratio * (end - start));
    }
}
