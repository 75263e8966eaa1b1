// Stand-in for the share SDK (sharing to WeChat and QQ), whose hosts are not here: it hands the
// text or image to the target app with an Android send intent.
package com.uc108.mobile.ctsharesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.uc108.mobile.ctsharesdk.listener.CtShareListener;
import com.uc108.mobile.ctsharesdk.tools.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * share(type, ...): type 0 a WeChat chat, 1 WeChat moments, 3 QQ. Info keys: "Activity" the
 * activity that shares, 1 title, 3 text, 6 image (Bitmap), 8 link. The listener hears complete once
 * the target app has the intent, or error when no such app can take it.
 */
public class CtShareSDK {

    private static WeakReference<Activity> sActivity = new WeakReference<>(null);

    public static void init(Activity activity) {
        sActivity = new WeakReference<>(activity);
    }

    public static void share(int type, boolean unused, HashMap<Object, Object> info, CtShareListener listener) {
        Object a = info.get("Activity");
        Context context = a instanceof Activity ? (Activity) a : sActivity.get();
        String pkg = type == 3 ? Utils.QQ_PACKAGE : Utils.WECHAT_PACKAGE;
        if (context == null) {
            listener.onError(type, "no activity to share from");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(pkg);
        StringBuilder text = new StringBuilder();
        for (Object key : new Object[]{1, 3, 8}) {
            if (info.get(key) != null) {
                text.append(text.length() > 0 ? "\n" : "").append(info.get(key));
            }
        }
        if (text.length() > 0) {
            intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        }
        intent.setType("text/plain");
        if (info.get(6) instanceof Bitmap) {
            try {
                File file = new File(context.getExternalCacheDir() != null ? context.getExternalCacheDir()
                        : context.getCacheDir(), "share_" + System.currentTimeMillis() + ".png");
                FileOutputStream out = new FileOutputStream(file);
                ((Bitmap) info.get(6)).compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                intent.setType("image/png");
            } catch (Exception e) {
                listener.onError(type, String.valueOf(e));
                return;
            }
        }
        if (context.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
            listener.onError(type, "no app to share to: " + pkg);
            return;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        HashMap<String, Object> data = new HashMap<>();
        data.put("package", pkg);
        listener.onComplete(type, data);
    }
}
