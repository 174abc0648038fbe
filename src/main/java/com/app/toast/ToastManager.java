package com.app.toast;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Shows one toast at a time: a new one replaces the last, and cancel takes it away.
 */
public class ToastManager {

    private static ToastManager instance = null;
    private Toast toast = null;

    public static ToastManager getInstance() {
        if (instance == null) {
            instance = new ToastManager();
        }
        return instance;
    }

    public void show(Activity activity, String text) {
        // Cancelling first keeps at most one toast on screen.
        cancel();
        toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT);
        toast.show();
    }

    /** Shows text in textViewId of layoutId, centred. */
    public void show(Activity activity, String text, int layoutId, int textViewId) {
        showToast(activity, text, layoutId, textViewId, Gravity.CENTER, -1, -1);
    }

    /** Shows text in textViewId of layoutId at gravity; a width or height of -1 keeps the layout's size. */
    public void showToast(Context context, String text, int layoutId, int textViewId, int gravity, int width, int height) {
        cancel();
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        ((TextView) view.findViewById(textViewId)).setText(text);
        // Any value of 0 or below, not only -1, leaves the size alone. Positive values set a
        // minimum, not an exact size.
        if (width > 0) {
            view.setMinimumWidth(width);
        }
        if (height > 0) {
            view.setMinimumHeight(height);
        }
        toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        // No offset: the view sits exactly at gravity.
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    public void cancel() {
        if (toast != null) {
            toast.cancel();
            // Cleared, so a second cancel does nothing.
            toast = null;
        }
    }
}
