package com.app.model.param;

/**
 * Opens the main page on the tab with this index.
 */
public class TabbarParam extends PageParams {

    /**
     * Defaults to 0, the first tab.
     */
    public int tabIndex;

    public int getTabIndex() {
        return tabIndex;
    }
}
