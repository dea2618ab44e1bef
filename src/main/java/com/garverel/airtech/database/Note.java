/*
 * Immutable holder for one note's text, as DatabaseHelper reads it back from the notes table.
 */
package com.garverel.airtech.database;

/**
 * One stored note: the id of a grievance whose work was already uploaded.
 */
public class Note {
    private String note;

    public Note(String note) {
        this.note = note;
    }

    public String getNote() {
        return note;
    }
}
