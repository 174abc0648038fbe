/*
 * Holds the app.json theme config as plain fields: the first page's show type and URL, a nested
 * Theme with its colour, and a list of Tab entries. Each Tab carries a name, a page URL, and an
 * icon and colour for its normal and selected states.
 */
package com.app.model.protocol;

import java.util.List;

/**
 * The app's theme config (dist/app.json): first page, theme colour and bottom tabs.
 */
public class ThemeConfig {

    public String firstShowType;
    public String firstPageUrl;
    /**
     * Starts as an empty Theme, so getTheme is non-null unless null is assigned later; its
     * themeColor starts as null.
     */
    public Theme theme = new Theme();
    /**
     * Stays null until set, so callers must check it before iterating.
     */
    public List<Tab> tab;

    public String getFirstShowType() {
        return firstShowType;
    }

    public String getFirstPageUrl() {
        return firstPageUrl;
    }

    public Theme getTheme() {
        return theme;
    }

    public List<Tab> getTab() {
        return tab;
    }

    public static class Theme {

        public String themeColor;

        public String getThemeColor() {
            return themeColor;
        }
    }

    public static class Tab {

        public String name;
        public String url;
        public String normalIcon;
        public String selectIcon;
        public String normalColor;
        public String selectColor;

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public String getNormalIcon() {
            return normalIcon;
        }

        public String getSelectIcon() {
            return selectIcon;
        }

        public String getNormalColor() {
            return normalColor;
        }

        public String getSelectColor() {
            return selectColor;
        }
    }
}
