/*
 * Keeps platform notices in one SQLite table, message, opened lazily through db(), which every
 * method calls. Rows are keyed by the notice id. Reads skip rows marked deleted and return the
 * rest in insertion order, while deletes only set the mark. All methods are static and share one
 * helper, which is rebuilt when the global application context changes.
 */
package com.uc108.mobile.gamecenter.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.uc108.gamecenter.commondata.CtGlobalDataCenter;
import com.uc108.mobile.api.friend.bean.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's local store of platform notices, in the order they came (oldest first). A deleted notice
 * keeps its row, marked deleted, so that a later fetch does not add it again.
 */
public class HallDbManager {

    private static SQLiteOpenHelper sHelper;
    /**
     * The context the current helper was built with, compared by identity on each db() call.
     */
    private static Context sContext;

    /**
     * synchronized keeps two threads from building two helpers at the same time.
     */
    private static synchronized SQLiteDatabase db() {
        if (sHelper == null || sContext != CtGlobalDataCenter.applicationContext) {
            sContext = CtGlobalDataCenter.applicationContext; // a new application has its own store
            sHelper = new SQLiteOpenHelper(CtGlobalDataCenter.applicationContext, "hall.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE message (id TEXT PRIMARY KEY, title TEXT, content TEXT, "
                            + "show_time TEXT, create_time TEXT, is_read INTEGER NOT NULL DEFAULT 0, "
                            + "deleted INTEGER NOT NULL DEFAULT 0)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        // Opens the database or returns the open one; onCreate runs only when the file is new.
        return sHelper.getWritableDatabase();
    }

    public static List<Message> getMessages() {
        List<Message> list = new ArrayList<>();
        Cursor c = db().rawQuery("SELECT id, title, content, show_time, create_time, is_read FROM message "
                + "WHERE deleted = 0 ORDER BY rowid", null);
        try {
            while (c.moveToNext()) {
                // A non-zero is_read becomes true.
                list.add(new Message(c.getString(0), c.getString(1), c.getString(2), c.getString(3),
                        c.getString(4), c.getInt(5) != 0));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * Adds the notices not stored yet (a stored or deleted one keeps its marks); returns how many were new.
     */
    public static int saveMessages(List<Message> messages) {
        int added = 0;
        for (Message m : messages) {
            ContentValues v = new ContentValues();
            v.put("id", m.getId());
            v.put("title", m.getTitle());
            v.put("content", m.getContent());
            v.put("show_time", m.getShowTime());
            v.put("create_time", m.getCreateTime());
            // With CONFLICT_IGNORE, the insert returns -1 when the id already has a row, deleted
            // or not, and that row's read and deleted marks stay as they were. New rows start
            // unread and undeleted through the column defaults. Saving A, B, C when B is stored
            // returns 2, and a list holding A twice counts it once.
            if (db().insertWithOnConflict("message", null, v, SQLiteDatabase.CONFLICT_IGNORE) != -1) {
                added++;
            }
        }
        return added;
    }

    public static void markAllMsgRead() {
        ContentValues v = new ContentValues();
        v.put("is_read", 1);
        // There is no where clause, so deleted rows are marked read too.
        db().update("message", v, null, null);
    }

    public static void setMessageIsRead(Message message) {
        ContentValues v = new ContentValues();
        v.put("is_read", 1);
        db().update("message", v, "id = ?", new String[]{message.getId()});
    }

    public static void deleteMsg(Message message) {
        // Only sets the mark; the row stays, so saveMessages ignores this id later.
        db().execSQL("UPDATE message SET deleted = 1 WHERE id = ?", new Object[]{message.getId()});
    }

    public static void delAllMessage() {
        // Marks every row, so getMessages returns none of the stored notices and saveMessages adds
        // none of them again.
        db().execSQL("UPDATE message SET deleted = 1");
    }
}
