/*
 * Keeps one notes table in airtech.db, each row an autoincrement id and a text note. Writes go
 * through insertNote, and reads come back as Note objects, either one by id or all of them newest
 * first.
 */
package com.garverel.airtech.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The local database airtech.db with one table of notes.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "airtech.db";
    /**
     * Raising this runs onUpgrade, which drops the table and every stored note before recreating
     * it.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NOTES = "notes";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_NOTE = "note";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NOTES + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_NOTE + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTES);
        onCreate(db);
    }

    public long insertNote(String note) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NOTE, note);
        // Returns the new row id, or -1 if the insert fails, as SQLiteDatabase.insert does.
        return getWritableDatabase().insert(TABLE_NOTES, null, values);
    }

    public Note getNote(long id) {
        Cursor cursor = getReadableDatabase().query(TABLE_NOTES, new String[]{COLUMN_NOTE},
                COLUMN_ID + "=?", new String[]{String.valueOf(id)}, null, null, null);
        try {
            // An unknown id gives null, not an exception; the finally closes the cursor on both
            // paths.
            return cursor.moveToFirst() ? new Note(cursor.getString(0)) : null;
        } finally {
            cursor.close();
        }
    }

    public List<Note> getAllNotes() {
        List<Note> notes = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE_NOTES, new String[]{COLUMN_NOTE},
                null, null, null, null, COLUMN_ID + " DESC");
        try {
            while (cursor.moveToNext()) {
                notes.add(new Note(cursor.getString(0)));
            }
        } finally {
            cursor.close();
        }
        return notes;
    }
}
