/*
 * Plain holder of colour strings with public fields a host may set directly. The getters return
 * whatever the fields hold, including a host-set null.
 */
package com.qiyukf.unicorn.api;

/**
 * The host's colour customisation, as "#RRGGBB" or "#AARRGGBB" text. A new instance holds the
 * SDK's default colours.
 */
public class ThemeConfig {

    public String themeColor = "#337EFF";

    /**
     * Each ThemeConfig gets its own Palette, so changing one instance's colours leaves the others
     * as they were.
     */
    public Palette palette = new Palette();

    public String getThemeColor() {
        return themeColor;
    }

    public Palette getPalette() {
        return palette;
    }

    /**
     * Per-role text colours; a new Palette holds the defaults below until the host overwrites
     * them.
     */
    public static class Palette {
        public String textColor = "#333333";
        public String subTextColor = "#999999";
        public String lineColor = "#E5E5E5";
        public String iconColor = "#999999";
        public String hintColor = "#CCCCCC";
        public String contrastColor = "#FFFFFF";
        public String backgroundColor = "#FFFFFF";

        public String getTextColor() {
            return textColor;
        }

        public String getSubTextColor() {
            return subTextColor;
        }

        public String getLineColor() {
            return lineColor;
        }

        public String getIconColor() {
            return iconColor;
        }

        public String getHintColor() {
            return hintColor;
        }

        public String getContrastColor() {
            return contrastColor;
        }

        public String getBackgroundColor() {
            return backgroundColor;
        }
    }
}
