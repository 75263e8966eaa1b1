/*
 * Saves and loads values with Java serialization, one file per key in a "cache_helper" folder
 * under the app's private files. Both calls find the file through file(), which makes the folder
 * on every call, so neither needs a setup step. Work runs on the calling thread. A failure is
 * logged and becomes a null result or a dropped write, never an exception.
 */
package com.uc108.gamecenter.commonutils.utils;

import com.uc108.gamecenter.commondata.CtGlobalDataCenter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * A cache of serializable objects in the app's files, one file per key.
 */
public class CacheHelper<T> {

    /**
     * The key becomes the file name unchanged. The result of mkdirs() is ignored because it is
     * also false when the folder already exists; a folder that truly could not be made shows up
     * later as a failed open.
     */
    private File file(String key) {
        File dir = new File(CtGlobalDataCenter.applicationContext.getFilesDir(), "cache_helper");
        dir.mkdirs();
        return new File(dir, key);
    }

    /**
     * The value saved under the key, or null when there is none or it cannot be read.
     */
    @SuppressWarnings("unchecked")
    public T openObjectSync(String key) {
        File f = file(key);
        if (!f.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
            return (T) in.readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            LogUtil.d("CacheHelper openObjectSync " + key + ": " + e);
            return null;
        }
    }

    /**
     * Writes the value under the key, replacing what was there; a value that cannot be written is
     * dropped.
     */
    public void saveObject(String key, T value) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)))) {
            out.writeObject(value);
        } catch (IOException e) {
            LogUtil.d("CacheHelper saveObject " + key + ": " + e);
        }
    }
}
