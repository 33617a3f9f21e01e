package com.fenvidex.crossword;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/** A copy of a puzzle's progress in the cache folder: its letters, then its cursor and direction. */
final class PuzzleCache {
    static void write(final Puzzle puzzle, final File dir) {
        final File file = new File(dir, "puzzle-" + puzzle.packId + "-" + puzzle.puzzleId + ".txt");
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            out.write(puzzle.progress() + "\n" + puzzle.cursorCol + " " + puzzle.cursorRow + " "
                    + (puzzle.selection.across ? "across" : "down") + "\n");
        } catch (final IOException e) {
            Log.w("PuzzleCache", "No cache copy of " + file, e);
        }
    }
}
