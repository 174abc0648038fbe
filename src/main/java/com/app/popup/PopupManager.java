package com.app.popup;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.app.controller.AppController;
import com.app.model.ActionStatus;
import com.app.model.AppContext;

/**
 * The app's small popups: the web page menu, the share chooser and the logout notice.
 */
public class PopupManager {

    /** Gets the number (1, 2, 3 ...) of the menu item picked in showPopup. */
    public interface ItemClickCallback {
        /**
         * o is an Integer, the item id boxed.
         */
        void setCancleClick(Object o);
    }

    public interface LogoutCallback {
        void onConfirm();
    }

    /**
     * Order matters: item ids are the index plus one, so the first item is 1 and the third is 3.
     */
    private static final String[] MENU_ITEMS = {"复制手机号", "复制身份证号", "刷新"};
    private static final String[] SHARE_ITEMS = {"QQ好友", "QQ空间", "微信好友", "微信朋友圈"};
    /**
     * Must stay index-aligned with SHARE_ITEMS, because the picked row indexes both arrays.
     */
    private static final String[] SHARE_TYPES = {ActionStatus.QQ, ActionStatus.QZONE, ActionStatus.WEIXIN_FRIEND, ActionStatus.WEIXIN_TIMELINE};

    private static PopupManager instance = null;
    /**
     * Only one callback is held. Setting another replaces it, and a pick made before any is set is
     * ignored.
     */
    private ItemClickCallback callback = null;
    private LogoutCallback logoutCallback = null;

    public static PopupManager getInstance() {
        if (instance == null) {
            instance = new PopupManager();
        }
        return instance;
    }

    public void setCallback(ItemClickCallback callback) {
        this.callback = callback;
    }

    public void setLogoutCallback(LogoutCallback logoutCallback) {
        this.logoutCallback = logoutCallback;
    }

    /** Shows the menu under anchor; a pick goes to the callback set last. */
    public void showPopup(View anchor) {
        PopupMenu menu = new PopupMenu(anchor.getContext(), anchor);
        for (int i = 0; i < MENU_ITEMS.length; i++) {
            // Ids start at 1 so they match the numbers the callback documents.
            menu.getMenu().add(0, i + 1, i, MENU_ITEMS[i]);
        }
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (callback != null) {
                    callback.setCancleClick(item.getItemId());
                }
                // true marks the click as handled.
                return true;
            }
        });
        menu.show();
    }

    /** Asks where to share status, sets its type and hands it to the router's share. */
    public void showShare(final ActionStatus status) {
        // Needs a current activity, because the dialog is built on it.
        new AlertDialog.Builder(AppContext.getInstance().getCurrentActivity())
                .setTitle("分享到")
                .setItems(SHARE_ITEMS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the row in SHARE_ITEMS; status is changed in place before
                        // routing.
                        status.type = SHARE_TYPES[which];
                        AppController.getInstance().getFunctionRouter().share(status);
                    }
                })
                .show();
    }

    /** Tells the user the session has ended; confirming runs the logout callback. */
    public void showLogoutDialog() {
        // Not cancelable: back and outside taps do not close it, so only the button ends the
        // dialog.
        new AlertDialog.Builder(AppContext.getInstance().getCurrentActivity())
                .setTitle("提示")
                .setMessage("登录已失效，请重新登录")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no callback set, confirming only closes the dialog.
                        if (logoutCallback != null) {
                            logoutCallback.onConfirm();
                        }
                    }
                })
                .show();
    }
}
