/*
 * Gives string resource ids short static names: each field holds the R.string id of the same name
 * and is read once, when the class is first used.
 */
package com.fenvidex.crossword;

/** String resources by the names the code uses. */
final class StringIds {
    static final int pack = R.string.pack;
    static final int puzzle = R.string.puzzle;
    static final int puzzleSolved = R.string.puzzleSolved;
    static final int packComplete = R.string.packComplete;
    static final int checkResult = R.string.checkResult;
    static final int previewNotice = R.string.previewNotice;
    static final int previewNoticeBb = R.string.previewNoticeBb;
    static final int help = R.string.help;
    /**
     * The title of the dialog that RatingPrompt shows.
     */
    static final int rateTitle = R.string.rateTitle;
}
