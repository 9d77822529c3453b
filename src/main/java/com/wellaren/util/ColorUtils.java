package com.wellaren.util;

import android.graphics.Color;

public final class ColorUtils {
    private ColorUtils() {
    }

    /** Color.WHITE for text or icons on a dark colour, Color.BLACK on a light one, by luminance. */
    public static int getContrastColor(int color) {
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance > 0.5 ? Color.BLACK : Color.WHITE;
    }
}
