package com.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.app.controller.AppController;
import com.app.download.DownloadTask;
import com.app.model.AppConfig;
import com.app.msg.PushMessageQueue;
import com.app.util.LogUtil;
import com.app.util.UrlUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The app's service: type 2 downloads the "down" DownloadTask (and unpacks it when it is the H5
 * package), type 3 switches the debug display ("isshow"), and any other start runs the push
 * message queue.
 */
public class AppService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing type reads as 0 and falls through to the push queue branch.
        int type = intent.getIntExtra("type", 0);
        if (type == 2) {
            final DownloadTask task = (DownloadTask) intent.getSerializableExtra("down");
            // "download_doing" marks a download in progress until the worker removes it.
            AppController.getInstance().putCache("download_doing", task);
            new Thread() {
                @Override
                public void run() {
                    // Runs off the main thread because download blocks on the network.
                    download(task);
                    // Removed even after a failure, because download catches its own IOException.
                    AppController.getInstance().removeCache("download_doing");
                    // The H5 package that checkPackageUpdate started is unpacked now.
                    if (task.filePath.equals(UrlUtil.getPackagePath())) {
                        AppController.getInstance().getFunctionRouter().handleUpdatePackage(true);
                    }
                }
            }.start();
        } else if (type == 3) {
            AppConfig.getInstance().setDebug(intent.getBooleanExtra("isshow", false));
        } else {
            PushMessageQueue.getInstance().start();
        }
        // START_NOT_STICKY: if the system kills the service, it is not restarted to redo the work.
        return START_NOT_STICKY;
    }

    /** Saves the task's URL to its file path; a failed download leaves no file. */
    private static void download(DownloadTask task) {
        File file = new File(task.filePath);
        // The parent folder is created first; FileOutputStream does not create folders.
        file.getParentFile().mkdirs();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(task.url).openConnection();
            try {
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                out.close();
                in.close();
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            LogUtil.error("AppService", task.url + ": " + e);
            // A partial file is deleted, so a broken download never looks complete.
            file.delete();
        }
    }
}
