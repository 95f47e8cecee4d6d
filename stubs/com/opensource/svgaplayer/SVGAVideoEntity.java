// Stand-in for the SVGA player's SVGAVideoEntity, written from its callers (WeatherIconHolder):
// a clip the parser found. The clip format is not decoded here, so the entity holds no frames,
// only the name of the asset it came from.
package com.opensource.svgaplayer;

public final class SVGAVideoEntity {
    private final String source;

    SVGAVideoEntity(String source) {
        this.source = source;
    }

    @Override
    public String toString() {
        return "SVGAVideoEntity(" + source + ")";
    }
}
