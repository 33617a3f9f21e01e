/*
 * Keeps one row per pack and puzzle pair in an SQLite table, so each puzzle's letters, cursor
 * column and row, and across flag last between runs. save writes a puzzle's current state and
 * replaces any earlier row with the same key. restore reads that row back into a puzzle and leaves
 * the puzzle as it is when there is no row. The table is created the first time the database is
 * opened.
 */
package com.fenvidex.crossword;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** SQLite store of each puzzle's progress: its letters, cursor and direction. */
public class PuzzleStore extends SQLiteOpenHelper {
    PuzzleStore(final Context context) {
        // Version 1; onUpgrade runs only when this number is raised above the version stored in
        // the file.
        super(context, "progress.db", null, 1);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE progress (pack INTEGER, puzzle INTEGER, letters TEXT, col INTEGER,"
                + " row INTEGER, across INTEGER, PRIMARY KEY (pack, puzzle))");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // There is only the first version.
    }

    void save(final Context context, final Puzzle puzzle) {
        final ContentValues values = new ContentValues();
        values.put("pack", puzzle.packId);
        values.put("puzzle", puzzle.puzzleId);
        values.put("letters", puzzle.progress());
        values.put("col", puzzle.cursorCol);
        values.put("row", puzzle.cursorRow);
        values.put("across", puzzle.selection.across ? 1 : 0);
        // The primary key (pack, puzzle) makes a second save of the same puzzle conflict, and
        // CONFLICT_REPLACE then drops the old row for this one, so each puzzle keeps one row.
        getWritableDatabase().insertWithOnConflict("progress", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Puts the saved letters and cursor, if there are any, into the puzzle. */
    void restore(final Puzzle puzzle) {
        // The columns come back in the listed order, which is what the indexes 0 to 3 below rely
        // on.
        try (Cursor cursor = getReadableDatabase().query("progress", new String[] {"letters", "col", "row", "across"},
                "pack = ? AND puzzle = ?", new String[] {"" + puzzle.packId, "" + puzzle.puzzleId},
                null, null, null)) {
            if (cursor.moveToFirst()) {
                puzzle.setProgress(cursor.getString(0));
                puzzle.cursorCol = cursor.getInt(1);
                puzzle.cursorRow = cursor.getInt(2);
                // Across is stored as 1 or 0, so any other value reads as down.
                puzzle.selection.across = cursor.getInt(3) == 1;
            }
        }
    }
}
