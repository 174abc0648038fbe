package com.app.weexlib.contract;

/** A WeexPresenter with a nav bar that the page's script sets through NavWeexWidget. */
public interface NavBarListener extends WeexPresenter {

    /**
     * The nav bar settings the page's script sets, as NavWeexWidget passes them on.
     */
    void onNavBackgroundColor(int color);

    void onNavTitle(String title, int color, float textSize);

    void onNavLeftTitle(String title, int color, float textSize);

    void onNavLeftImage(String url);

    void onNavRightTitle(String title, int color, float textSize);

    void onNavRightImage(String url);

    /**
     * A tag naming the host activity.
     */
    String getActivityTAG();
}
