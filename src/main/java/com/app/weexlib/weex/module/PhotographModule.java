/*
 * Lets a Weex page take a photo or choose one from the gallery and receive the image path.
 * takePicture binds this module to the current CoreActivity as its permission listener, installs a
 * fresh ImagePickerPresenter as the activity's result handler, stores the JS callback and shows a
 * bottom popup menu. The chosen button opens the camera (after a CAMERA permission check), opens
 * the gallery, or cancels. The presenter delivers the path to the callback field, which forwards
 * it to the stored JSCallback. activity, cameraPresenter and jsCallback are replaced on every
 * call, so takePicture must run before selectAlbum, camera or either menu, which use
 * cameraPresenter.
 */
package com.app.weexlib.weex.module;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.app.activity.CoreActivity;
import com.app.activity.CropActivity;
import com.app.controller.DataCallback;
import com.app.model.AppContext;
import com.app.presenter.ImagePickerPresenter;
import com.app.util.LogUtil;
import com.app.view.ActivityResultView;
import com.app.weexlib.R;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.common.WXModuleAnno;

public class PhotographModule extends WXModule implements CoreActivity.onRequestPermissionsResult, ActivityResultView {

    private CoreActivity activity;

    /**
     * Receives the path from the presenter. When no JS callback is stored, the path is only
     * logged.
     */
    private DataCallback<String> callback  = new DataCallback<String>() {
        @Override
        public void dataCallback(String s) {
            LogUtil.e("corelib", "图片路径:" + s);

            if(jsCallback != null)
                jsCallback.invoke(s);

        }
    };

    /**
     * Requested only from the camera button, and only when CAMERA is not yet granted.
     */
    private  String[] perms = new String[]{
            Manifest.permission.CAMERA
    };

    /**
     * Request code 200 is what this module passes to requestPermissions.
     */
    private final int PERMS_REQUEST_CODE = 200;

    /**
     * Style values for takePicture. Any value other than these two sets the presenter callback but
     * shows no UI.
     */
    protected final int CAMERA_STYLE_MENU   = 0x00;

    protected final int CAMERA_STYLE_DIALOG = 0x01;

    private JSCallback jsCallback;

    private ImagePickerPresenter cameraPresenter = null;

    @WXModuleAnno(runOnUIThread = true)
    public void takePicture(JSCallback callback){

        // The cast throws ClassCastException when the current activity is not a CoreActivity.
        activity = (CoreActivity) AppContext.getInstance().getCurrentActivity();
        activity.setOnRequestPermissionInterface(this);
        // Each call builds a new presenter, and the activity forwards its results there, replacing
        // any earlier presenter.
        cameraPresenter = new ImagePickerPresenter(this, activity);
        activity.setActivityResult(cameraPresenter);

        jsCallback = callback;

        // The JS entry points always use the popup menu and the crop activity.
        takePicture(this.callback, CropActivity.class, CAMERA_STYLE_MENU);

    }

    /**
     * Runs exactly the same steps as takePicture.
     */
    @WXModuleAnno(runOnUIThread = true)
    public void takePictureCallBack(JSCallback callback){

        activity = (CoreActivity) AppContext.getInstance().getCurrentActivity();

        activity.setOnRequestPermissionInterface(this);

        cameraPresenter = new ImagePickerPresenter(this, activity);

        activity.setActivityResult(cameraPresenter);

        jsCallback = callback;

        takePicture(this.callback, CropActivity.class, CAMERA_STYLE_MENU);

    }

    /**
     *
     * @param callback 拍照、图库回调
     * @param cls 裁剪activity
     */

    public void takePicture(DataCallback<String> callback, Class<?> cls, int style) {

        // The callback and crop class are set before any UI appears, so whichever source the user
        // picks reports through them.
        cameraPresenter.setCallback(callback, cls);

        if(style == CAMERA_STYLE_DIALOG){
            showTakePictureDialog();
        }else if(style == CAMERA_STYLE_MENU){
            showTakePictureMenu();
        }
    }

    /**
     * Opens the gallery directly with no menu. cameraPresenter must already exist.
     */
    public void selectAlbum(DataCallback<String> callback, Class<?> cls){

        cameraPresenter.setCallback(callback, cls);
        cameraPresenter.openGallery();

    }

    public void camera(DataCallback<String> callback, Class<?> cls){
        cameraPresenter.setCallback(callback, cls);
        cameraPresenter.openCamera();
    }

    public void showTakePictureMenu(){

        // The first child of the content view serves only as the anchor window for showAtLocation.
        final View corner = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

        View contentView = View.inflate(activity, R.layout.weex_camera_pop_menu, null);

        Button btnCamera = contentView.findViewById(R.id.btn_camera_pop_camera);

        Button btnAlbum  = contentView.findViewById(R.id.btn_camera_pop_album);

        Button btnCancel = contentView.findViewById(R.id.btn_camera_pop_cancel);

        // The popup covers the full screen so its dimmed background hides the page beneath.
        int width = activity.getResources().getDisplayMetrics().widthPixels;

        int height = activity.getResources().getDisplayMetrics().heightPixels;

        final PopupWindow popWindow = new PopupWindow(contentView, width, height);

        popWindow.setAnimationStyle(R.style.weex_animation_camera_pop_menus);

        popWindow.setFocusable(true);

        popWindow.setOutsideTouchable(false);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Buttons are told apart by identity, and all three share this one listener.
                if(v == btnCamera){

                        // Runtime permission checks apply only above API 22. On older devices the
                        // camera opens directly.
                        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1){

                            PackageManager pkgManager = activity.getPackageManager();

                            int hasPermission = pkgManager.checkPermission(Manifest.permission.CAMERA, activity.getPackageName());

                            if (hasPermission == PackageManager.PERMISSION_GRANTED) {
                                cameraPresenter.openCamera();
                            } else {
                                // The grant or refusal comes back later through storageAccepted or
                                // storageRefuse, not in this listener.
                                activity.requestPermissions(perms, PERMS_REQUEST_CODE);
                            }

                        }else {
                            cameraPresenter.openCamera();
                        }
                        

                }else if(v == btnAlbum){

                    cameraPresenter.openGallery();

                }else if(v == btnCancel){
                    cameraPresenter.notifyCancel();
                }

                // The popup closes after any of the three buttons.
                popWindow.dismiss();
            }
        };

        btnCamera.setOnClickListener(clickListener);

        btnAlbum.setOnClickListener(clickListener);

        btnCancel.setOnClickListener(clickListener);

        // The color is black with alpha 0x90, which dims the page behind the menu.
        popWindow.setBackgroundDrawable(new ColorDrawable(0x90000000));

        popWindow.showAtLocation(corner, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }


    /**
     * The presenter launches the camera or gallery through this method. Starting from the activity
     * sends the result to the handler installed in takePicture.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode){
        activity.startActivityForResult(intent,requestCode);
    }

    public void showTakePictureDialog() {

        // Item positions are fixed: 0 camera, 1 gallery, 2 cancel, so the string array must keep
        // that order.
        String[] itmes = activity.getResources().getStringArray(R.array.weex_array_takepicture);

        new AlertDialog.Builder(activity)
                .setItems(itmes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        switch (which){
                            case 0 :
                                cameraPresenter.openCamera();
                                break;
                            case 1:
                                cameraPresenter.openGallery();
                                break;
                            case 2 :
                                // Only the cancel item closes the dialog explicitly. The dialog
                                // ignores outside touches, as set below.
                                cameraPresenter.notifyCancel();
                                dialog.cancel();
                                break;
                        }
                    }})
                    .setCancelable(false)                //点击对话框外不可进行关闭
                    .show();
    }


    @Override
    public void storageAccepted() {
        cameraPresenter.openCamera();
    }

    @Override
    public void storageRefuse() {
        // A refusal only shows a toast. The JS callback is never invoked.
        activity.showToast(R.string.weex_no_permissions);
    }
}
