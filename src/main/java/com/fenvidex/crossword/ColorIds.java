/*
 * Each constant repeats a generated R.color id, so the values are resource ids, not colours;
 * callers resolve them through Resources.getColor, as ClueAdapter does.
 */
package com.fenvidex.crossword;

/** Colour resources by the names the code uses. */
final class ColorIds {
    static final int actionBar = R.color.actionBar;
    static final int gridBackground = R.color.gridBackground;
    static final int gridLine = R.color.gridLine;
    static final int gridBorder = R.color.gridBorder;
    static final int blackSquare = R.color.blackSquare;
    static final int wordHighlight = R.color.wordHighlight;
    static final int selectedCell = R.color.selectedCell;
    static final int letter = R.color.letter;
    static final int clueNumber = R.color.clueNumber;
    static final int wrongCell = R.color.wrongCell;
    /**
     * ClueAdapter uses this for a clue's text when errors are shown and the clue holds a wrong
     * letter.
     */
    static final int wrongLetter = R.color.wrongLetter;
    static final int clueBoxShade = R.color.clueBoxShade;
    static final int clueBoxText = R.color.clueBoxText;
}
