/*
 * Builds per-friend folders as root/ctsnschat/friendId/image or root/ctsnschat/friendId/voice and
 * creates them on each call.
 */
package com.ctsnschat.tools;

import android.content.Context;

import com.uc108.gamecenter.commondata.CtGlobalDataCenter;

import java.io.File;

/**
 * Folders of a conversation's files, in the app's external files folder (the camera's
 * FileProvider shares it), or its own files folder when there is no external storage.
 */
public class IMPathUtils {

    public static String getImagePath(String friendId) {
        return dir(friendId, "image");
    }

    public static String getVoicePath(String friendId) {
        return dir(friendId, "voice");
    }

    private static String dir(String friendId, String kind) {
        Context context = CtGlobalDataCenter.applicationContext;
        File root = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is not available, so the private
        // files folder is used instead.
        if (root == null) {
            root = context.getFilesDir();
        }
        File dir = new File(root, "ctsnschat/" + friendId + "/" + kind);
        // mkdirs returns false when the folder already exists, so its result is not needed; the
        // path is returned either way.
        dir.mkdirs();
        return dir.getPath();
    }
}
