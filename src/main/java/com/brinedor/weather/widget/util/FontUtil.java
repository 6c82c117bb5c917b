/*
 * Creates the bundled DejaVu Sans ExtraLight typeface from the app's assets on the first request
 * and caches it in a static field; App.onCreate must have run first.
 */
package com.brinedor.weather.widget.util;

import android.graphics.Typeface;

import com.brinedor.weather.widget.App;

public class FontUtil {

    private static Typeface defaultTypeface;

    /**
     * The app's own font, from assets, loaded once.
     */
    public static Typeface getDefaultTypeface() {
        if (defaultTypeface == null) {
            defaultTypeface = Typeface.createFromAsset(App.getInstance().getAssets(),
                    "fonts/DejaVuSans-ExtraLight.ttf");
        }
        return defaultTypeface;
    }
}
