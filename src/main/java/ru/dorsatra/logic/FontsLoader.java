/*
 * Loads the two Roboto typefaces from assets on first use and caches them in static fields for
 * every later call. Both overloads share the same cache, so whichever runs first does the loading,
 * and an id outside the array returns typefaces[0], the light face.
 */
package ru.dorsatra.logic;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

public class FontsLoader {

    public static final int ROBOTO_LIGHT = 0;
    public static final int ROBOTO_REGULAR = 1;
    /**
     * Array positions must match the ROBOTO_LIGHT and ROBOTO_REGULAR ids.
     */
    private static String[] fontPaths = new String[] {"fonts/Roboto-Light.ttf", "fonts/Roboto-Regular.ttf"};
    private static Typeface[] typefaces;
    private static boolean isLoaded = false;

    public static Typeface getTypeface(AssetManager assets, int id) {
        if (!isLoaded) {
            typefaces = new Typeface[fontPaths.length];
            for (int i = 0, len = fontPaths.length; i < len; i++) {
                typefaces[i] = Typeface.createFromAsset(assets, fontPaths[i]);
            }
            isLoaded = true;
        }
        // An out-of-range id such as -1 or 2 returns the light typeface.
        return ((id >= 0) && (id < typefaces.length)) ? typefaces[id] : typefaces[0];
    }

    public static Typeface getTypeface(Context context, int id) {
        if (!isLoaded) {
            typefaces = new Typeface[fontPaths.length];
            for (int i = 0, len = fontPaths.length; i < len; i++) {
                typefaces[i] = Typeface.createFromAsset(context.getAssets(), fontPaths[i]);
            }
            isLoaded = true;
        }
        return ((id >= 0) && (id < typefaces.length)) ? typefaces[id] : typefaces[0];
    }
}
