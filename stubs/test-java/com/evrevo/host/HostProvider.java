package com.evrevo.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Host stand-in for the phone's content providers that the host lacks (tasks, calendar, SMS and
 * MMS, contacts, media, e-books, memos): one SQLite table per path ("content://sms/" is table sms,
 * "content://media/external/file" table external_file, "events/5" the row 5 of table events);
 * query parameters are ignored. A table or column comes into being when first named (typed by
 * the first value stored in it, numeric when a selection names it first; "deleted" is 0 where not
 * set), so the rows a test stores are the rows the program reads; the task table starts with the
 * columns the program reads from it by name, as the phone's has them; a new raw contact is linked as
 * the phone links it (its own contact, its account's row). Registered per authority with
 * Robolectric.setupContentProvider(HostProvider.class, authority), each of AUTHORITIES by register().
 */
public class HostProvider extends ContentProvider {
    /** The phone's authorities: contacts, calendar and tasks, SMS, MMS, threads, media, e-books, memos. */
    public static final String[] AUTHORITIES = {"com.android.contacts", "com.android.calendar", "sms", "mms",
            "mms-sms", "media", "com.samsung.android.elibrary", "com.samsung.sec.android", "com.sec.android.app",
            "com.sec.android.widgetapp.q1_penmemo"};
    /** The columns a table starts with: the task columns, NULL where a row sets none. */
    private static final Map<String, String> COLUMNS = Map.of("\"syncTasks\"", ", due_date INTEGER, utc_due_date INTEGER,"
            + " importance INTEGER, complete INTEGER, start_date INTEGER, subject TEXT, body TEXT, reminder_time INTEGER,"
            + " reminder_type INTEGER, groupId INTEGER");
    private static final Pattern MISSING_COLUMN = Pattern.compile("no such column: \"?([\\w.]+)");
    private File file;
    private SQLiteDatabase db;
    /** The connections before each schema change, kept open for their cursors. */
    private final List<SQLiteDatabase> earlier = new ArrayList<>();

    @Override
    public boolean onCreate() {
        try {
            file = File.createTempFile("host", ".db");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        file.deleteOnExit();
        db = SQLiteDatabase.openOrCreateDatabase(file, null);
        return true;
    }

    public static void register() {
        for (String authority : AUTHORITIES) {
            Robolectric.setupContentProvider(HostProvider.class, authority);
        }
    }

    /**
     * Changes the schema, then opens the database anew so that no statement compiled before stays
     * cached; the old connection stays open for the cursors other threads still read.
     */
    private void alter(String sql) {
        db.execSQL(sql);
        earlier.add(db);
        db = SQLiteDatabase.openOrCreateDatabase(file, null);
    }

    /** Adds a column; "deleted" is 0 where not set, as in the phone's providers. */
    private void addColumn(String table, String column, String type) {
        alter("ALTER TABLE " + table + " ADD COLUMN \"" + column + "\" " + type + ("deleted".equals(column) ? " DEFAULT 0" : ""));
    }

    /** The table a uri names: its non-numeric path segments joined by "_", or the authority. */
    private static String table(Uri uri) {
        StringBuilder table = new StringBuilder();
        for (String segment : uri.getPathSegments()) {
            if (!segment.matches("\\d+")) {
                table.append(table.length() == 0 ? "" : "_").append(segment);
            }
        }
        return '"' + (table.length() == 0 ? uri.getAuthority() : table.toString()) + '"';
    }

    /** The selection, narrowed to the row whose id the uri names. */
    private static String where(Uri uri, String selection) {
        List<String> segments = uri.getPathSegments();
        String id = segments.isEmpty() ? null : segments.get(segments.size() - 1);
        if (id == null || !id.matches("\\d+")) {
            return selection;
        }
        return selection == null || selection.isEmpty() ? "_id=" + id : "_id=" + id + " AND (" + selection + ")";
    }

    private synchronized <T> T run(Uri uri, ContentValues values, Supplier<T> operation) {
        String table = table(uri);
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT"
                + COLUMNS.getOrDefault(table, "") + ")");
        Set<String> columns = new HashSet<>();
        try (Cursor info = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (info.moveToNext()) {
                columns.add(info.getString(1));
            }
        }
        if (values != null) {
            for (String key : values.keySet()) {
                if (columns.add(key)) {
                    Object value = values.get(key);
                    String type = value instanceof Float || value instanceof Double ? "REAL"
                            : value instanceof Number || value instanceof Boolean ? "INTEGER"
                            : value instanceof byte[] ? "BLOB" : "TEXT";
                    addColumn(table, key, type);
                }
            }
        }
        while (true) {
            try {
                return operation.get();
            } catch (SQLiteException e) {
                Matcher missing = MISSING_COLUMN.matcher(String.valueOf(e.getMessage()));
                if (!missing.find() || !missing.group(1).matches("[A-Za-z_]\\w*")) {
                    throw e;
                }
                addColumn(table, missing.group(1), "NUMERIC");
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        return run(uri, null, () -> db.query(table(uri), projection, where(uri, selection), args, null, null, sort));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        boolean rawContact = uri.getPath().endsWith("/raw_contacts") && !values.containsKey("contact_id");
        if (rawContact && !values.containsKey("account_id")) {
            values.put("account_id", accountId(uri.buildUpon().path("accounts").build(), values));
        }
        long id = run(uri, values, () -> db.insert(table(uri), null, values));
        if (rawContact && id >= 0) {
            ContentValues link = new ContentValues();
            link.put("contact_id", id);
            update(ContentUris.withAppendedId(uri, id), link, null, null);
        }
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    /**
     * As the phone's contacts provider links a new raw contact (it is then its own contact): the
     * _id of its account's row in accounts, added when missing.
     */
    private long accountId(Uri accounts, ContentValues rawContact) {
        ContentValues account = new ContentValues();
        account.put("account_name", rawContact.getAsString("account_name"));
        account.put("account_type", rawContact.getAsString("account_type"));
        try (Cursor row = query(accounts, new String[] {"_id"}, "account_name IS ? AND account_type IS ?",
                new String[] {account.getAsString("account_name"), account.getAsString("account_type")}, null)) {
            return row.moveToFirst() ? row.getLong(0) : ContentUris.parseId(insert(accounts, account));
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        if (values.isEmpty()) {
            return 0; // nothing to change, as the device's providers answer (mms-sms/update_threads)
        }
        return run(uri, values, () -> db.update(table(uri), values, where(uri, selection), args));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return run(uri, null, () -> db.delete(table(uri), where(uri, selection), args));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
