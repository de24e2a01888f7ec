package com.evrevo.backup;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evrevo.NpsLogger;
import com.evrevo.smlModelDefine;

/**
 * The app's small SQLite store: one row per started restore (first = state, second = type), kept
 * until the restore ends or the next service start reports it, and the user key of the last backup.
 */
public class BackupDatabase {
    static final String DB_NAME = "restore_record.db";

    public static SQLiteDatabase openDatabase(Context context) {
        SQLiteDatabase db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS record (id INTEGER PRIMARY KEY AUTOINCREMENT, first INTEGER, second INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS userkey (id INTEGER PRIMARY KEY, key BLOB)");
        return db;
    }

    public static void closeDatabase(SQLiteDatabase db) {
        if (db != null) {
            db.close();
        }
    }

    public static int[] getRecordIds(SQLiteDatabase db) {
        return queryIds(db, "SELECT id FROM record ORDER BY id", null);
    }

    public static int[] getIdsByType(SQLiteDatabase db, int type) {
        return queryIds(db, "SELECT id FROM record WHERE second = ? ORDER BY id", new String[] { String.valueOf(type) });
    }

    private static int[] queryIds(SQLiteDatabase db, String sql, String[] args) {
        Cursor c = db.rawQuery(sql, args);
        int[] ids = new int[c.getCount()];
        for (int i = 0; c.moveToNext(); i++) {
            ids[i] = c.getInt(0);
        }
        c.close();
        return ids;
    }

    /**
     * An id with no row gives a record with both fields 0, which the callers skip.
     */
    public static RestoreRecord getRecord(int id, SQLiteDatabase db) {
        RestoreRecord record = new RestoreRecord();
        Cursor c = db.rawQuery("SELECT first, second FROM record WHERE id = ?", new String[] { String.valueOf(id) });
        if (c.moveToFirst()) {
            record.state = c.getInt(0);
            record.type = c.getInt(1);
        }
        c.close();
        return record;
    }

    public static void insertRecord(RestoreRecord record, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("first", record.state);
        values.put("second", record.type);
        db.insert("record", null, values);
    }

    public static void removeRecord(int id, SQLiteDatabase db) {
        db.delete("record", "id = ?", new String[] { String.valueOf(id) });
    }

    /**
     * Returns the key stored by finish, or null when none was stored.
     */
    public static byte[] readUserKey(SQLiteDatabase db) {
        byte[] key = null;
        Cursor c = db.rawQuery("SELECT key FROM userkey WHERE id = 1", null);
        if (c.moveToFirst()) {
            key = c.getBlob(0);
        }
        c.close();
        return key;
    }

    /**
     * Stores the key of the finished backup, so that a later restore without a key can read it.
     */
    public static void finish(SQLiteDatabase db) {
        byte[] key = smlModelDefine.getKey();
        if (key != null) {
            ContentValues values = new ContentValues();
            values.put("id", 1);
            values.put("key", key);
            db.replace("userkey", null, values);
            NpsLogger.log(1, "user key stored");
        }
    }
}
