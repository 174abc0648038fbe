package com.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops the image of the intent's data uri to its centred square, saves it as a new JPEG in the
 * cache folder and returns that file's path in the "path" extra; RESULT_CANCELED when the image
 * cannot be read or written.
 */
public class CropActivity extends Activity {

    public static final String EXTRA_PATH = "path";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Bitmap source;
            InputStream in = getContentResolver().openInputStream(getIntent().getData());
            try {
                // decodeStream returns null for data it cannot decode. The getWidth below then
                // throws, and the result is RESULT_CANCELED.
                source = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
            // For a 4000 x 3000 image, the square is 3000 wide and taken from x 500, y 0.
            int size = Math.min(source.getWidth(), source.getHeight());
            Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
            // The time-stamped name gives a new file on every call, and nothing here deletes old
            // ones.
            File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
            OutputStream out = new FileOutputStream(file);
            try {
                square.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_PATH, file.getAbsolutePath()));
        } catch (Exception e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
        }
        // Finishes at once in every case; the activity shows no UI.
        finish();
    }
}
