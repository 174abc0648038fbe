/*
 * Gives subclasses image picking from the camera or the gallery, with an optional crop step,
 * through an ImagePickerPresenter. Each public entry point first makes sure the presenter exists
 * and is registered for activity results, then stores the caller's callback and crop class before
 * opening the camera, the gallery or a chooser. The chooser is a screen-sized bottom popup menu or
 * a list dialog. On API 23 and above, the camera option asks for the camera permission first, and
 * onRequestPermissionsResult opens the camera only if it is granted.
 */
package com.app.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.app.controller.DataCallback;
import com.app.core.R;
import com.app.presenter.BasePresenter;
import com.app.presenter.ImagePickerPresenter;
import com.app.view.ActivityResultView;

/**
 * 主要是图片选择和拍照
 */
public abstract class CameraActivity extends SimpleCoreActivity implements ActivityResultView {
    private ImagePickerPresenter cameraPresenter = null;
    /**
     * Request code sent with the camera permission request and matched in
     * onRequestPermissionsResult.
     */
    private final int PERMS_REQUEST_CODE = 200;
    private String[] perms = new String[]{Manifest.permission.CAMERA};
    /**
     * Style values for takePicture. Any other value shows no chooser, but the callback is still
     * stored.
     */
    protected final int CAMERA_STYLE_MENU = 0;
    protected final int CAMERA_STYLE_DIALOG = 1;

    /**
     * 拍照或从相册选取图片
     *
     * @param callback  成功  失败
     * @param cropClass 裁剪来源(不需要裁剪 传null)
     * @param style     {@link #CAMERA_STYLE_MENU} 或 {@link #CAMERA_STYLE_DIALOG}
     */
    public void takePicture(DataCallback<String> callback, Class<?> cropClass, int style) {
        initPresenter();
        // The callback and crop class are set before any chooser appears, so every later path
        // reports to this caller.
        cameraPresenter.setCallback(callback, cropClass);
        if (style == CAMERA_STYLE_DIALOG) {
            showTakePictureDialog();
        } else if (style == CAMERA_STYLE_MENU) {
            showTakePictureMenu();
        }
    }

    /**
     * 从相册选取图片
     *
     * @param callback  成功  失败
     * @param cropClass 裁剪来源  不需要裁剪 传null
     */
    public void selectAlbum(DataCallback<String> callback, Class<?> cropClass) {
        initPresenter();
        cameraPresenter.setCallback(callback, cropClass);
        cameraPresenter.openGallery();
    }

    /**
     * 从拍照图片
     *
     * @param callback  成功  失败
     * @param cropClass 裁剪来源 不需要裁剪 传null
     */
    public void camera(DataCallback<String> callback, Class<?> cropClass) {
        initPresenter();
        cameraPresenter.setCallback(callback, cropClass);
        cameraPresenter.openCamera();
    }

    public void showTakePictureMenu() {
        // Anchors the popup to the first child of the content view.
        View decorView = ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
        View view = View.inflate(this, R.layout.camera_pop_menu, null);
        final Button btnCamera = view.findViewById(R.id.btn_camera_pop_camera);
        final Button btnAlbum = view.findViewById(R.id.btn_camera_pop_album);
        final Button btnCancel = view.findViewById(R.id.btn_camera_pop_cancel);

        // The popup covers the whole display, so the background drawable set below dims the screen
        // behind the buttons.
        int width = this.getResources().getDisplayMetrics().widthPixels;
        int height = this.getResources().getDisplayMetrics().heightPixels;
        final PopupWindow popWindow = new PopupWindow(view, width, height);
        popWindow.setAnimationStyle(R.style.animation_camera_pop_menu);
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(false);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == btnCamera) {
                    // API 23 and above need a runtime permission, so the camera opens from the
                    // permission callback; older versions open it directly.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        requestPermissions(perms, PERMS_REQUEST_CODE);
                    } else {
                        cameraPresenter.openCamera();
                    }
                } else if (v == btnAlbum) {
                    cameraPresenter.openGallery();
                } else if (v == btnCancel) {
                    cameraPresenter.notifyCancel();
                }
                // Runs after any of the three buttons, so the menu always closes on a choice.
                popWindow.dismiss();
            }
        };

        btnCamera.setOnClickListener(listener);
        btnAlbum.setOnClickListener(listener);
        btnCancel.setOnClickListener(listener);

        // ARGB colour: partly transparent black behind the menu.
        popWindow.setBackgroundDrawable(new ColorDrawable(0x90000000));
        popWindow.showAtLocation(decorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }

    public void showTakePictureDialog() {
        String[] items = this.getResources().getStringArray(R.array.array_takepic);
        // Back and outside taps cannot close the dialog. Index 0 opens the camera, 1 the gallery
        // and 2 cancels, so the string array must list the items in that order.
        new AlertDialog.Builder(this)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                cameraPresenter.openCamera();
                                break;
                            case 1:
                                cameraPresenter.openGallery();
                                break;
                            case 2:
                                cameraPresenter.notifyCancel();
                                dialog.cancel();
                                break;
                            default:
                                break;
                        }
                    }
                })
                .setCancelable(false)
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMS_REQUEST_CODE:
                // An empty result array, as when the request is interrupted, counts as denied and
                // shows the no-permission toast.
                boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (granted) {
                    cameraPresenter.openCamera();
                } else {
                    showToast(R.string.no_permissions);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Creates the presenter once and registers it through setActivityResult, which this activity
     * does only here.
     */
    private void initPresenter() {
        if (cameraPresenter == null) {
            cameraPresenter = new ImagePickerPresenter(this, this);
            setActivityResult(cameraPresenter);
        }
    }

    @Override
    protected BasePresenter getPresenter() {
        // Creates the presenter lazily without the activity-result registration that initPresenter
        // adds.
        if (cameraPresenter == null) {
            cameraPresenter = new ImagePickerPresenter(this, this);
        }
        return cameraPresenter;
    }
}
