/*
 * Wraps the app's SQLite file in an SQLiteOpenHelper. The five tables are created on first open,
 * and rows are read, inserted and deleted by table name. Conditions are plain SQL strings with no
 * bound arguments, so any value in a condition must already be quoted by the caller.
 */
package com.alsator.template.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The app's SQLite database: the signed-in user and project, saved leads with their values, and
 * the photos still to upload.
 */
public class Database extends SQLiteOpenHelper {
    private static final String Name = "template.db";
    private static final int Version = 1;

    public Database(Context context) {
        super(context, Name, null, Version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No table has a key or constraint, so duplicate rows are kept; the order comes from
        // SQLite's implicit rowid.
        db.execSQL("CREATE TABLE Users (identifier TEXT, mail TEXT, password TEXT)");
        db.execSQL("CREATE TABLE Projects (identifier TEXT)");
        db.execSQL("CREATE TABLE Leads (identifier TEXT, identifierProject TEXT, identifierUser TEXT, createdOn INTEGER)");
        db.execSQL("CREATE TABLE LeadsValues (identifierLead TEXT, identifierQuestion TEXT, value TEXT)");
        db.execSQL("CREATE TABLE Resources (fileName TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void dispose() {
        // Closes the helper; a later read or write through it opens the database again.
        close();
    }

    public ArrayList<ContentValues> selectRows(String table) {
        return selectRows(table, null, null);
    }

    public ArrayList<ContentValues> selectRows(String table, String[] columns) {
        return selectRows(table, columns, null);
    }

    public ArrayList<ContentValues> selectRows(String table, String where) {
        return selectRows(table, null, where);
    }

    /**
     * The rows of the table, in insertion order, with the columns given (all when null) where the
     * condition holds (all when null).
     */
    public ArrayList<ContentValues> selectRows(String table, String[] columns, String where) {
        ArrayList<ContentValues> rows = new ArrayList<>();
        // The condition goes into the query as written, with no selection arguments; a null
        // condition selects every row.
        Cursor cursor = getReadableDatabase().query(table, columns, where, null, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                // Each column of the current row is copied into the ContentValues under its column
                // name.
                DatabaseUtils.cursorRowToContentValues(cursor, values);
                rows.add(values);
            }
        } finally {
            // The cursor is closed even if reading a row throws.
            cursor.close();
        }
        return rows;
    }

    public void saveRow(String table, ContentValues values) {
        getWritableDatabase().insert(table, null, values);
    }

    public void deleteRows(String table) {
        deleteRows(table, null);
    }

    public void deleteRows(String table, String where) {
        // A null condition deletes every row of the table.
        getWritableDatabase().delete(table, where, null);
    }
}
