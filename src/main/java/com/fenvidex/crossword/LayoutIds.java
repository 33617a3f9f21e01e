package com.fenvidex.crossword;

/** Layout resources by the names the code uses. */
final class LayoutIds {
    static final int clueActivity = R.layout.clue_activity;
    static final int crossword = R.layout.crossword;
}
