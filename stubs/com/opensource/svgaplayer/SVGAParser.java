// Stand-in for the SVGA player's SVGAParser, written from its callers (WeatherIconHolder): looks
// for the named clip in the app's assets and answers on the caller's thread: onComplete with an
// entity when the asset opens, onError when it is missing. The clip itself is not decoded.
package com.opensource.svgaplayer;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class SVGAParser {
    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    private final Context context;

    public SVGAParser(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void decodeFromAssets(String name, ParseCompletion callback) {
        boolean found = false;
        if (name != null && !name.isEmpty()) {
            try (InputStream in = context.getAssets().open(name)) {
                found = true;
            } catch (IOException e) {
                found = false;
            }
        }
        if (found) {
            callback.onComplete(new SVGAVideoEntity(name));
        } else {
            callback.onError();
        }
    }
}
