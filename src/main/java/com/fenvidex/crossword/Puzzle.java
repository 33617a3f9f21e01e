package com.fenvidex.crossword;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/**
 * One puzzle of a pack and the player's progress in it. A pack is a text file in assets,
 * pack<id>.txt, of puzzles parted by blank lines: the rows of the square grid ('.' a black
 * square), then the texts of the across clues and of the down clues, in number order.
 */
public class Puzzle {
    final int packId;
    final int puzzleId;
    int width;
    int height;
    /** The answers, row by row. */
    String solution;
    /** The letters entered, [col][row]; '.' or ' ' where there is none. */
    char[][] entries;
    /** {number, text, answer} of each clue, in number order. */
    String[][] across;
    String[][] down;
    Clue[] acrossClues;
    Clue[] downClues;
    /** The index of each cell's across [0] and down [1] clue, [col][row]; -1 where it has none. */
    int[][][] clueIndex;
    /** The cursor; -1 until the start cell or the saved position is given. */
    int cursorCol = -1;
    int cursorRow = -1;
    /** The last white cell that the cursor was on. */
    int selectedCol;
    int selectedRow;
    int startCol;
    int startRow;
    /** Set by checkAnswers: 4 when no entered letter is wrong, 0 when some are. */
    int checkStatus;
    final Selection selection = new Selection(this);
    final ClueAdapter clueAdapter = new ClueAdapter(this);
    final ClueAdapter clueBarAdapter = new ClueAdapter(this);
    private final String[] clueTexts;
    private String[][] numbers;

    Puzzle(final int packId, final int puzzleId, final String data) {
        this.packId = packId;
        this.puzzleId = puzzleId;
        final String[] lines = data.trim().split("\n");
        width = lines[0].trim().length();
        height = width;
        final StringBuilder rows = new StringBuilder();
        for (int row = 0; row < height; row++) {
            rows.append(lines[row].trim());
        }
        solution = rows.toString();
        clueTexts = Arrays.copyOfRange(lines, height, lines.length);
        entries = new char[width][height];
        for (final char[] column : entries) {
            Arrays.fill(column, '.');
        }
        clueBarAdapter.gridMode = true;
        prepare();
    }

    /** The text of each puzzle of a pack. */
    static String[] readPack(final Context context, final int packId) {
        try (InputStream in = context.getAssets().open("pack" + packId + ".txt")) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next().trim().split("\\n\\s*\\n");
        } catch (final IOException e) {
            throw new IllegalArgumentException("No pack " + packId, e);
        }
    }

    /** Opens a puzzle of a pack with its saved progress. */
    static Puzzle load(final Context context, final int packId, final int puzzleId) {
        final Puzzle puzzle = new Puzzle(packId, puzzleId, readPack(context, packId)[puzzleId]);
        final PuzzleStore store = new PuzzleStore(context);
        store.restore(puzzle);
        store.close();
        return puzzle;
    }

    /** Numbers the cells, and fills the clues and each cell's clue indexes from the grid. */
    void prepare() {
        numbers = new String[width][height];
        clueIndex = new int[width][height][2];
        final List<int[]> acrossStarts = new ArrayList<>();
        final List<int[]> downStarts = new ArrayList<>();
        int number = 0;
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                Arrays.fill(clueIndex[col][row], -1);
                final boolean white = !isBlack(col, row);
                final boolean startsAcross = white && isBlack(col - 1, row) && !isBlack(col + 1, row);
                final boolean startsDown = white && isBlack(col, row - 1) && !isBlack(col, row + 1);
                if (startsAcross || startsDown) {
                    numbers[col][row] = String.valueOf(++number);
                    if (number == 1) {
                        startCol = col;
                        startRow = row;
                    }
                }
                if (startsAcross) {
                    acrossStarts.add(new int[] {col, row});
                }
                if (startsDown) {
                    downStarts.add(new int[] {col, row});
                }
            }
        }
        acrossClues = clues(true, acrossStarts, 0);
        downClues = clues(false, downStarts, acrossStarts.size());
        across = table(acrossClues);
        down = table(downClues);
        if (cursorCol < 0) {
            selection.across = clueIndex[startCol][startRow][0] >= 0;
        }
    }

    private Clue[] clues(final boolean isAcross, final List<int[]> starts, final int firstText) {
        final Clue[] clues = new Clue[starts.size()];
        for (int i = 0; i < clues.length; i++) {
            final int col = starts.get(i)[0];
            final int row = starts.get(i)[1];
            final StringBuilder answer = new StringBuilder();
            for (int c = col, r = row; !isBlack(c, r); c += isAcross ? 1 : 0, r += isAcross ? 0 : 1) {
                answer.append(solution.charAt(r * width + c));
                clueIndex[c][r][isAcross ? 0 : 1] = i;
            }
            clues[i] = new Clue(isAcross ? "ACROSS" : "DOWN", numbers[col][row],
                    clueTexts[firstText + i].trim(), answer.toString());
            clues[i].column = col;
            clues[i].row = row;
        }
        return clues;
    }

    private static String[][] table(final Clue[] clues) {
        final String[][] table = new String[clues.length][];
        for (int i = 0; i < clues.length; i++) {
            table[i] = new String[] {clues[i].number, clues[i].text, clues[i].answer};
        }
        return table;
    }

    /** True for a black square, and outside the grid. */
    boolean isBlack(final int col, final int row) {
        return col < 0 || row < 0 || col >= width || row >= height || solution.charAt(row * width + col) == '.';
    }

    static boolean isEmpty(final char letter) {
        return letter == '.' || letter == ' ';
    }

    boolean isFilled(final int col, final int row) {
        return !isEmpty(entries[col][row]);
    }

    /** The number of the clue that starts at a cell, or null. */
    String getClueNumber(final int col, final int row) {
        return numbers[col][row];
    }

    /** The letter that the magnifier box shows for a cell: blank if empty, "0" where none shows. */
    String getCellLabel(final int col, final int row) {
        if (isBlack(col, row)) {
            return "0";
        }
        return isFilled(col, row) ? String.valueOf(entries[col][row]) : " ";
    }

    int getClueIndex(final boolean across, final int col, final int row) {
        return clueIndex[col][row][across ? 0 : 1];
    }

    boolean isAcross() {
        return selection.across;
    }

    /** True when the cursor's cell is in both an across and a down word. */
    boolean canChangeDirection() {
        return clueIndex[cursorCol][cursorRow][0] >= 0 && clueIndex[cursorCol][cursorRow][1] >= 0;
    }

    /** Brings the selection's clue and the clue lists up to date with the cursor and the letters. */
    void update() {
        final Clue clue = getCurrentClue();
        selection.clueNumber = clue.number;
        selection.clueText = clue.text;
        clueAdapter.notifyDataSetChanged();
        clueBarAdapter.notifyDataSetChanged();
    }

    /** The letter entered in the i-th cell of a clue's answer. */
    char letterOf(final Clue clue, final int i) {
        return clue.direction.equals("ACROSS") ? entries[clue.column + i][clue.row] : entries[clue.column][clue.row + i];
    }

    /** True when every cell of the cursor's word in that direction holds a letter. */
    boolean isClueFilled(final boolean across) {
        final int index = getClueIndex(across, cursorCol, cursorRow);
        if (index < 0) {
            return false;
        }
        final Clue clue = (across ? acrossClues : downClues)[index];
        for (int i = 0; i < clue.answer.length(); i++) {
            if (isEmpty(letterOf(clue, i))) {
                return false;
            }
        }
        return true;
    }

    /** Moves to the next clue of the list (all across clues, then all down clues), round to the first. */
    void nextClue() {
        moveClue(1);
    }

    void previousClue() {
        moveClue(-1);
    }

    private void moveClue(final int step) {
        final int count = acrossClues.length + downClues.length;
        final int index = getClueIndex(isAcross(), cursorCol, cursorRow);
        final int position = ((isAcross() ? index : acrossClues.length + index) + step + count) % count;
        if (position < acrossClues.length) {
            selection.selectClue(true, position);
        } else {
            selection.selectClue(false, position - acrossClues.length);
        }
    }

    /** The clue of the cursor's word; one without number or text when the cursor is on a black square. */
    Clue getCurrentClue() {
        final int index = getClueIndex(isAcross(), cursorCol, cursorRow);
        if (index < 0) {
            return new Clue(isAcross() ? "ACROSS" : "DOWN", "", "", "");
        }
        return (isAcross() ? acrossClues : downClues)[index];
    }

    boolean isSolved() {
        final int[] count = count();
        return count[1] == count[0] && count[2] == 0;
    }

    boolean isCellFilled() {
        return isFilled(cursorCol, cursorRow);
    }

    /** The white cells, the filled ones, and the wrong ones among those. */
    int[] count() {
        final int[] count = new int[3];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                if (!isBlack(col, row)) {
                    count[0]++;
                    if (isFilled(col, row)) {
                        count[1]++;
                        if (entries[col][row] != solution.charAt(row * width + col)) {
                            count[2]++;
                        }
                    }
                }
            }
        }
        return count;
    }

    /** The message of a check, from the string stringId; sets checkStatus. */
    String checkAnswers(final Context context, final int stringId) {
        final int[] count = count();
        checkStatus = count[2] == 0 ? 4 : 0;
        return context.getString(stringId, count[1], count[0], count[2]);
    }

    /** The entered letters, row by row, as they are saved. */
    String progress() {
        final StringBuilder letters = new StringBuilder();
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                letters.append(entries[col][row]);
            }
        }
        return letters.toString();
    }

    void setProgress(final String letters) {
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                entries[col][row] = letters.charAt(row * width + col);
            }
        }
    }
}
