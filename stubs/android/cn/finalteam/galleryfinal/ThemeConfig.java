// Stand-in for the GalleryFinal photo picker library (cn.finalteam.galleryfinal): our own small code.
package cn.finalteam.galleryfinal;

/**
 * The picker's title bar: its background colour and back icon.
 */
public class ThemeConfig {
    private final int titleBarBgColor;
    private final int iconBack;

    private ThemeConfig(Builder builder) {
        titleBarBgColor = builder.titleBarBgColor;
        iconBack = builder.iconBack;
    }

    public int getTitleBarBgColor() {
        return titleBarBgColor;
    }

    /** A drawable resource id, 0 when none was set. */
    public int getIconBack() {
        return iconBack;
    }

    public static class Builder {
        private int titleBarBgColor = 0xFF333333;
        private int iconBack;

        public Builder setTitleBarBgColor(int color) {
            titleBarBgColor = color;
            return this;
        }

        public Builder setIconBack(int resId) {
            iconBack = resId;
            return this;
        }

        public ThemeConfig build() {
            return new ThemeConfig(this);
        }
    }
}
