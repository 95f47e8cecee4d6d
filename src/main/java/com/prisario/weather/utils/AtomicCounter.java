/*
 * Holds one public static AtomicInteger, starting at zero and shared across the whole process.
 */
package com.prisario.weather.utils;

import java.util.concurrent.atomic.AtomicInteger;

public class AtomicCounter {
    public static AtomicInteger counter = new AtomicInteger();
}
