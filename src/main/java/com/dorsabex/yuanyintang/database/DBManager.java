/*
 * Keeps local records in one SQLite table, info, with an autoincrement _id, an integer category
 * and text content. Search history uses category 0. Adding a search deletes any equal row and
 * inserts a fresh one, and reading orders by _id descending so the newest comes first. Each method
 * opens its own database from the shared helper and closes it before returning.
 */
package com.dorsabex.yuanyintang.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's records kept on the device, by category in one table. Category 0 is the search
 * history. The database is closed after every call.
 */
public class DBManager {

    private static final int CATEGORY_SEARCH = 0;

    private final DBHelper helper;

    public DBManager(Context context) {
        helper = new DBHelper(context);
    }

    /**
     * 添加搜索记录，重复的搜索移到最前
     */
    public void addSearchHistory(String content) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Deleting first gives a repeated search a new, larger _id. E.g. with rows a(1) and b(2),
        // adding a again leaves b(2) and a(3), which read back as a, b.
        db.delete(DBHelper.TABLE, "category=? AND content=?", new String[]{String.valueOf(CATEGORY_SEARCH), content});
        ContentValues values = new ContentValues();
        values.put("category", CATEGORY_SEARCH);
        values.put("content", content);
        db.insert(DBHelper.TABLE, null, values);
        db.close();
    }

    /**
     * 搜索记录，最新的在前
     */
    public List<String> getSearchHistory() {
        List<String> history = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        // AUTOINCREMENT ids are never reused, so descending _id means newest first. No limit is
        // applied, and an empty table gives an empty list.
        Cursor cursor = db.query(DBHelper.TABLE, new String[]{"content"}, "category=?",
                new String[]{String.valueOf(CATEGORY_SEARCH)}, null, null, "_id DESC");
        while (cursor.moveToNext()) {
            history.add(cursor.getString(0));
        }
        cursor.close();
        db.close();
        return history;
    }

    /**
     * 删除某一类的全部记录
     */
    public void deleteAllInfo(int category) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Any category may be passed; 0 clears the search history.
        db.delete(DBHelper.TABLE, "category=?", new String[]{String.valueOf(category)});
        db.close();
    }

    private static class DBHelper extends SQLiteOpenHelper {

        static final String TABLE = "info";

        DBHelper(Context context) {
            super(context, "yyt.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // onCreate runs only when yyt.db does not yet exist.
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, category INTEGER NOT NULL, content TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
