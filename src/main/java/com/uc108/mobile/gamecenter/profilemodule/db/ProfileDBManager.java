/*
 * Stores menu modules in a single SQLite table keyed by code, through a lazily built helper shared
 * by all calls. db() returns a writable database for each read or write. getFoundModule maps one
 * row back to a FoundModule, and replaceFoundModule writes all six columns of one.
 */
package com.uc108.mobile.gamecenter.profilemodule.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.uc108.gamecenter.commondata.CtGlobalDataCenter;
import com.uc108.mobile.api.profile.bean.FoundModule;

/**
 * The profile's local store: the menu entries (FoundModule) by code, with their red-dot stamps.
 */
public class ProfileDBManager {

    private static final String TABLE = "found_module";
    private static SQLiteOpenHelper sHelper;
    private static Context sContext;

    private static synchronized SQLiteDatabase db() {
        // Rebuilt when the application context differs from the one the helper was made with, so a
        // new context never reuses a helper bound to the old one.
        if (sHelper == null || sContext != CtGlobalDataCenter.applicationContext) {
            sContext = CtGlobalDataCenter.applicationContext;
            sHelper = new SQLiteOpenHelper(CtGlobalDataCenter.applicationContext, "profile.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // code is the primary key, which is what lets replace overwrite an existing
                    // row instead of adding a second one.
                    db.execSQL("CREATE TABLE " + TABLE + " (code TEXT PRIMARY KEY, name TEXT, url TEXT, menu_type TEXT,"
                            + " red_dot_stamp INTEGER, red_dot_last_click_stamp INTEGER)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return sHelper.getWritableDatabase();
    }

    /**
     * The stored entry with this code, or null.
     */
    public static FoundModule getFoundModule(String code) {
        Cursor c = db().query(TABLE, null, "code = ?", new String[]{code}, null, null, null);
        try {
            // The finally closes the cursor on every path, including this early return and a
            // missing column throwing.
            if (!c.moveToFirst()) {
                return null;
            }
            FoundModule m = new FoundModule();
            m.code = c.getString(c.getColumnIndexOrThrow("code"));
            m.name = c.getString(c.getColumnIndexOrThrow("name"));
            m.url = c.getString(c.getColumnIndexOrThrow("url"));
            m.menuType = c.getString(c.getColumnIndexOrThrow("menu_type"));
            m.redDotStamp = c.getLong(c.getColumnIndexOrThrow("red_dot_stamp"));
            m.redDotLastClickStamp = c.getLong(c.getColumnIndexOrThrow("red_dot_last_click_stamp"));
            return m;
        } finally {
            c.close();
        }
    }

    /**
     * Stores the entry under its code, replacing the one stored before.
     */
    public static void replaceFoundModule(FoundModule m) {
        ContentValues values = new ContentValues();
        values.put("code", m.code);
        values.put("name", m.name);
        values.put("url", m.url);
        values.put("menu_type", m.menuType);
        values.put("red_dot_stamp", m.redDotStamp);
        values.put("red_dot_last_click_stamp", m.redDotLastClickStamp);
        // Runs as INSERT OR REPLACE: a row with the same code is deleted and this one inserted, so
        // every column comes from m.
        db().replace(TABLE, null, values);
    }
}
