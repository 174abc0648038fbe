package com.app.presenter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.app.activity.CropActivity;
import com.app.controller.DataCallback;
import com.app.view.ActivityResultView;

/**
 * Takes a picture with the camera or picks one from the gallery, passes it through the crop page
 * when one is set, and hands the result to the callback: a file path after cropping, else the
 * image's uri; null when the user cancelled.
 */
public class ImagePickerPresenter extends BasePresenter {

    /**
     * onActivityResult ignores every request code except these three.
     */
    private static final int REQUEST_CAMERA = 301;
    private static final int REQUEST_GALLERY = 302;
    private static final int REQUEST_CROP = 303;

    private final ActivityResultView view;
    private final Activity activity;
    private DataCallback<String> callback = null;
    private Class<?> cropClass = null;
    /**
     * Kept between openCamera and its result, because the camera returns its picture in this entry
     * rather than in data.
     */
    private Uri cameraUri = null;

    public ImagePickerPresenter(ActivityResultView view, Activity activity) {
        this.view = view;
        this.activity = activity;
    }

    /** cropClass is the crop page (CropActivity), or null to skip cropping. */
    public void setCallback(DataCallback<String> callback, Class<?> cropClass) {
        this.callback = callback;
        this.cropClass = cropClass;
    }

    /** The camera writes the picture into a new entry of the media store. */
    public void openCamera() {
        // An empty media entry is created first; a cancelled capture deletes it again.
        cameraUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        view.startActivityForResult(intent, REQUEST_CAMERA);
    }

    public void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        view.startActivityForResult(intent, REQUEST_GALLERY);
    }

    public void notifyCancel() {
        if (callback != null) {
            callback.dataCallback(null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY && requestCode != REQUEST_CROP) {
            return;
        }
        // Any non-OK result, cropping included, reaches the callback as null.
        if (resultCode != Activity.RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                // Only the camera created an entry that needs removing.
                activity.getContentResolver().delete(cameraUri, null, null);
            }
            notifyCancel();
        } else if (requestCode == REQUEST_CROP) {
            // After cropping, the result is the file path the crop page put in EXTRA_PATH.
            callback.dataCallback(data.getStringExtra(CropActivity.EXTRA_PATH));
        } else {
            // The gallery returns its pick in data; the camera's picture is in cameraUri.
            Uri uri = requestCode == REQUEST_CAMERA ? cameraUri : data.getData();
            if (cropClass != null) {
                // The cropped result comes back under REQUEST_CROP.
                view.startActivityForResult(new Intent(activity, cropClass).setData(uri), REQUEST_CROP);
            } else {
                // Without a crop page, the uri string itself is the result.
                callback.dataCallback(uri.toString());
            }
        }
    }
}
