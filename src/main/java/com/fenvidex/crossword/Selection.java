package com.fenvidex.crossword;

/** The cursor's word: it moves the puzzle's cursor and writes letters at it. */
public class Selection {
    private final Puzzle puzzle;
    /** The direction of the word: across, or else down. */
    boolean across = true;
    String clueNumber;
    String clueText;

    Selection(final Puzzle puzzle) {
        this.puzzle = puzzle;
    }

    /** Puts the cursor on a cell; a white cell with no word in this direction takes the other. */
    void moveTo(final int col, final int row) {
        puzzle.cursorCol = col;
        puzzle.cursorRow = row;
        if (!puzzle.isBlack(col, row)) {
            puzzle.selectedCol = col;
            puzzle.selectedRow = row;
            if (puzzle.getClueIndex(across, col, row) < 0) {
                across = !across;
            }
        }
    }

    void setLetter(final char letter) {
        if (!puzzle.isBlack(puzzle.cursorCol, puzzle.cursorRow)) {
            puzzle.entries[puzzle.cursorCol][puzzle.cursorRow] = letter;
            CrosswordView.stateSaved = false;
        }
    }

    /**
     * Moves to the next cell of the word; after a letter typed into a word that was not filled
     * (neither flag set), to the next empty cell of the word where there is one. The cursor stays
     * at the word's end. Returns true when it moved.
     */
    boolean advance(final boolean clearing, final boolean wasFilled) {
        return across ? moveRight(clearing, wasFilled) : moveDown(clearing, wasFilled);
    }

    /** Moves to the previous cell of the word; the cursor stays at the word's start. */
    void retreat() {
        if (across) {
            moveLeft();
        } else {
            moveUp();
        }
    }

    /** True at the first cell of an across word. */
    boolean isAcrossBoundary() {
        return puzzle.isBlack(puzzle.cursorCol - 1, puzzle.cursorRow);
    }

    /** True at the first cell of a down word. */
    boolean isDownBoundary() {
        return puzzle.isBlack(puzzle.cursorCol, puzzle.cursorRow - 1);
    }

    boolean isWordFilled() {
        return puzzle.isClueFilled(across);
    }

    /** True when every white cell of the grid holds a letter. */
    boolean isAllFilled() {
        final int[] count = puzzle.count();
        return count[1] == count[0];
    }

    void moveUp() {
        step(0, -1, false);
    }

    boolean moveDown(final boolean clearing, final boolean wasFilled) {
        return step(0, 1, !clearing && !wasFilled);
    }

    void moveLeft() {
        step(-1, 0, false);
    }

    boolean moveRight(final boolean clearing, final boolean wasFilled) {
        return step(1, 0, !clearing && !wasFilled);
    }

    /** Puts the cursor on the first cell of clue index of that direction. */
    void selectClue(final boolean across, final int index) {
        final Clue clue = (across ? puzzle.acrossClues : puzzle.downClues)[index];
        this.across = across;
        moveTo(clue.column, clue.row);
    }

    private boolean step(final int dCol, final int dRow, final boolean toEmpty) {
        int col = puzzle.cursorCol + dCol;
        int row = puzzle.cursorRow + dRow;
        if (puzzle.isBlack(col, row)) {
            return false;
        }
        for (int c = col, r = row; toEmpty && !puzzle.isBlack(c, r); c += dCol, r += dRow) {
            if (!puzzle.isFilled(c, r)) {
                col = c;
                row = r;
                break;
            }
        }
        moveTo(col, row);
        return true;
    }
}
