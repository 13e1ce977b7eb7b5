/*
 * Builds rounded-rectangle drawables with a 4 dp corner from colour strings. The stroked variant
 * builds the plain one first, then adds a border of the given width in dp.
 */
package com.qiyukf.unicorn.theme;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import com.qiyukf.unicorn.util.ScreenUtils;

/**
 * Button backgrounds in the host's colours: rounded rectangles.
 */
public final class ThemeDrawables {

    public static GradientDrawable createBackground(String fillColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(ScreenUtils.dpToPx(4));
        // Color.parseColor takes forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException on text it cannot read.
        drawable.setColor(Color.parseColor(fillColor));
        return drawable;
    }

    public static GradientDrawable createBackground(String strokeColor, String fillColor, int strokeWidthDp) {
        GradientDrawable drawable = createBackground(fillColor);
        // The width is converted from dp, so 1 dp at density 3 gives a 3 px border.
        drawable.setStroke(ScreenUtils.dpToPx(strokeWidthDp), Color.parseColor(strokeColor));
        return drawable;
    }
}
