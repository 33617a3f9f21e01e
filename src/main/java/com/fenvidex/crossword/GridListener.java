package com.fenvidex.crossword;

/** Told when the grid's selected clue changes: its index in the across or down clues, and its number. */
public interface GridListener {
    void onClueSelected(int index, String number, boolean across);
}
