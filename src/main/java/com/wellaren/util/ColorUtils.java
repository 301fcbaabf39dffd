/*
 * Picks black or white to stand on a given colour.
 */
package com.wellaren.util;

import android.graphics.Color;

public final class ColorUtils {
    private ColorUtils() {
    }

    /** White on dark colours, black on light ones, by the colour's perceived brightness. */
    public static int getContrastColor(int color) {
        // Integer weights out of 1000. For example, grey #808080 gives exactly 128 and so gets
        // black.
        int brightness = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
        return brightness >= 128 ? Color.BLACK : Color.WHITE;
    }
}
