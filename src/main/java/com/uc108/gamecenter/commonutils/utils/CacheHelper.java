package com.uc108.gamecenter.commonutils.utils;

import com.uc108.gamecenter.commondata.CtGlobalDataCenter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Objects kept by key in the app's files (Java serialization).
 */
public class CacheHelper<T> {

    private static File file(String key) {
        File dir = new File(CtGlobalDataCenter.applicationContext.getFilesDir(), "cache_helper");
        dir.mkdirs();
        return new File(dir, key);
    }

    /** The object saved under key, or null when there is none or it can't be read. */
    @SuppressWarnings("unchecked")
    public T openObjectSync(String key) {
        File f = file(key);
        if (!f.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
            return (T) in.readObject();
        } catch (Exception e) {
            LogUtil.e(e);
            return null;
        }
    }

    public boolean saveObject(String key, T object) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)))) {
            out.writeObject((Serializable) object);
            return true;
        } catch (Exception e) {
            LogUtil.e(e);
            return false;
        }
    }
}
