/*
 * Saves an image to the gallery off the main thread. A ThreadManager task copies the bytes from a
 * file or a URL into a new file in the public pictures folder and asks the media scanner to index
 * it. It then posts a toast with the outcome to the main thread, since toasts are shown there.
 */
package com.uc108.gamecenter.commonutils.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.widget.Toast;

import com.cymevo.m.ctthread.TaskBase;
import com.cymevo.m.ctthread.ThreadManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class ImageUtils {

    /**
     * Copies an image file (isLocal) or a web image into the public pictures folder, has the media
     * scanner add it to the gallery, and says how it went.
     */
    public static void saveImageToGallery(final Context context, final String pathOrUrl, final boolean isLocal) {
        ThreadManager.getInstance().addTask(new TaskBase() {
            @Override
            public void run() {
                boolean saved = false;
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                // The name carries the current ms, so each save makes a new file instead of
                // replacing an earlier one.
                File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
                try (InputStream in = isLocal ? new FileInputStream(pathOrUrl) : new URL(pathOrUrl).openStream()) {
                    // The folder is made only after the source opened, so a bad path or URL makes
                    // no folder.
                    dir.mkdirs();
                    try (OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                    MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
                    // Set only after the copy and the scan request. Any exception before this
                    // point, from the network or from storage, leaves it false and the user sees
                    // the failure text. The scan itself runs on its own and is not waited for.
                    saved = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String result = saved ? "已保存到相册" : "保存失败";
                ThreadManager.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
