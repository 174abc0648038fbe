package com.app.model;

import com.app.weex.WeexCallback;

/**
 * A share request: what to share, where to (type) and the page callback to answer.
 */
public class ActionStatus {

    public static final String QQ = "qq";
    public static final String QZONE = "qzone";
    public static final String WEIXIN_FRIEND = "weixin_friend";
    public static final String WEIXIN_TIMELINE = "weixin_timeline";

    /** One of the constants above; set when the user picks where to share. */
    public String type;
    /**
     * The page callback that is answered once the share is done.
     */
    public WeexCallback callback;
    public String title;
    public String url;
    public String text;
    public String image;

    /**
     * The constant goes first in equals, so a null type makes every isX check false instead of
     * throwing.
     */
    public boolean isQQ() {
        return QQ.equals(type);
    }

    public boolean isQZone() {
        return QZONE.equals(type);
    }

    public boolean isWeixinFriend() {
        return WEIXIN_FRIEND.equals(type);
    }

    public boolean isWeixinTimeline() {
        return WEIXIN_TIMELINE.equals(type);
    }
}
