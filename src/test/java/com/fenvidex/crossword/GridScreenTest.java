/*
 * Drives the crossword grid screen as a user would, through the ScreenTest helpers. Each test
 * opens a puzzle by pack and puzzle id, then touches, types, presses menu items or changes
 * settings, and checks the puzzle's entries, cursor and direction, the clue text, and what the
 * view draws. Drawing is checked by rendering the view onto a bitmap-backed canvas and reading the
 * rect and text calls Robolectric recorded. Solving fills every white cell but the last and types
 * the final letter, then reads the latest dialog and presses its buttons. Every open or start call
 * refreshes the shared activity, view and puzzle fields.
 */
package com.fenvidex.crossword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.inputmethodservice.Keyboard;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class GridScreenTest extends ScreenTest {
    private void assertCursor(final int col, final int row) {
        // Column and row are compared as one "col,row" string, so a failure shows both coordinates
        // at once.
        assertEquals(col + "," + row, puzzle.cursorCol + "," + puzzle.cursorRow);
    }

    private String clueText() {
        return ((TextView) activity.findViewById(R.id.clueText)).getText().toString();
    }

    /** Draws the grid, and gives what was drawn. */
    private ShadowLegacyCanvas draw() {
        // The canvas is sized to the view's current width and height, so every cell the view draws
        // lands on it.
        final Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // The shadow keeps a history of every rect and text drawn; cellsIn and the first test read
        // that history.
        return (ShadowLegacyCanvas) shadowOf(canvas);
    }

    /** The cells drawn in a colour. */
    private int cellsIn(final int colorId) {
        final ShadowLegacyCanvas drawn = draw();
        int cells = 0;
        for (int i = 0; i < drawn.getRectPaintHistoryCount(); i++) {
            final ShadowCanvas.RectPaintHistoryEvent rect = drawn.getDrawnRect(i);
            // A rect counts only if its paint matches the colour resource and it is no wider than
            // one cell, so larger rects in the same colour are left out; for "CAT.ARE.BEAM..RE"
            // this gives 4 black squares, one per '.'.
            if (rect.paint.getColor() == app().getColor(colorId) && rect.right - rect.left <= view.cellSize) {
                cells++;
            }
        }
        return cells;
    }

    private AlertDialog solve(final String lastLetter) {
        fillAllButLast();
        type(lastLetter);
        // This is simply the newest dialog; when the last letter completes the grid, it is the
        // solved or pack-complete dialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses a dialog button; AppCompat's dialog posts the click. */
    private static void press(final AlertDialog dialog, final int which) {
        dialog.getButton(which).performClick();
        // Without idling, the posted click would run only after the caller's assertions.
        ShadowLooper.idleMainLooper();
    }

    private static String message(final AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void opensTheLaunchersPuzzleOrTheOneAskedFor() {
        // With no pack or puzzle extras, the screen opens the same puzzle as open(0, 0).
        start(new Intent(app(), CrosswordActivity.class));
        // Read as a 4-wide grid with '.' for black squares, the rows are CAT., ARE., BEAM and
        // ..RE.
        assertEquals("CAT.ARE.BEAM..RE", puzzle.solution);
        assertCursor(0, 0);
        assertTrue(puzzle.isAcross());
        assertEquals("Feline pet", clueText());
        final ShadowLegacyCanvas drawn = draw();
        final List<String> texts = new ArrayList<>();
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            texts.add(drawn.getDrawnTextEvent(i).text);
        }
        // Numbers go in reading order to each cell that starts a word: 1-3 on row 0, 4 at ARE, 5
        // at BEAM, 6 at (3,2) for the down word ME, and 7 at RE.
        assertEquals("[1, 2, 3, 4, 5, 6, 7]", texts.toString());
        assertEquals(4, cellsIn(ColorIds.blackSquare));

        open(1, 1);
        assertEquals("SADAREDEN", puzzle.solution);
    }

    @Test
    public void touchSelectsACellSnapsOffBlackSquaresAndFlipsDirection() {
        open(0, 0);
        type("C");
        touch(MotionEvent.ACTION_DOWN, 0, 0, .5f, .5f);
        assertEquals("C", view.currentClue);
        touch(MotionEvent.ACTION_UP, 0, 0, .5f, .5f);
        assertCursor(0, 0);
        assertTrue(puzzle.isAcross());
        tap(0, 0);
        assertFalse(puzzle.isAcross());

        // (3,0) is black, and the touch falls in its left fifth, so the cursor snaps to the white
        // neighbour on that side, (2,0).
        touch(MotionEvent.ACTION_DOWN, 3, 0, .2f, .5f);
        assertCursor(2, 0);
        // Moving the finger moves the selection as well, so the cursor follows to (3,2).
        touch(MotionEvent.ACTION_MOVE, 3, 2, .5f, .5f);
        assertCursor(3, 2);
        touch(MotionEvent.ACTION_UP, 3, 2, .5f, .5f);

        // At the grid's edge there is no neighbour to snap to, and typing on a black square does nothing
        touch(MotionEvent.ACTION_DOWN, 0, 3, .2f, .5f);
        assertCursor(0, 3);
        type("X");
        assertEquals("CAT.ARE.BEAM..RE", puzzle.solution);
        assertEquals(".", "" + puzzle.entries[0][3]);
    }

    private static MotionEvent fingers(final int action, final int count, final float spread) {
        final MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        final MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // Every pointer lies on one line, so two pointers are exactly spread apart: 40 at
            // pointer-down and 80 on the move, a ratio of 2 that gives the expected scale.
            coords[i].x = 100 + i * spread;
            coords[i].y = 40;
        }
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void pinchAndZoomButtonsZoomWithinTheLimitsAndDraggingPans() {
        open(0, 0);
        view.onTouchEvent(fingers(MotionEvent.ACTION_DOWN, 1, 0));
        view.onTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN, 2, 40));
        view.onTouchEvent(fingers(MotionEvent.ACTION_MOVE, 2, 80));
        // The pinch's spread doubled from 40 to 80, so the scale is 2.
        assertEquals(2f, view.zoomState.scale, .01f);
        view.onTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP, 2, 80));
        view.onTouchEvent(fingers(MotionEvent.ACTION_UP, 1, 0));

        view.onZoom(true);
        view.onZoom(true);
        assertEquals(view.maxZoom, view.zoomState.scale, .01f);
        view.onZoom(false);
        assertEquals(2f, view.zoomState.scale, .01f);

        final int offsetY = view.offsetY;
        // touch ignores zoom and offset, so this drags the finger one unscaled cell upward, and
        // the grid's vertical offset must fall.
        touch(MotionEvent.ACTION_DOWN, 1, 1, .5f, .5f);
        touch(MotionEvent.ACTION_MOVE, 1, 0, .5f, .5f);
        assertTrue(view.offsetY < offsetY);

        view.onZoom(false);
        view.onZoom(false);
        assertEquals(view.minZoom, view.zoomState.scale, .01f);
    }

    /** Keys of a hardware keyboard, sent to the window once a key has ended touch mode and given it its default focus. */
    private void hardKeys(final int... keyCodes) {
        activity.getWindow().getDecorView().restoreDefaultFocus();
        for (final int keyCode : keyCodes) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        }
    }

    @Test
    public void hardwareLettersFillTheWordAndDeleteStepsBack() {
        open(0, 0);
        hardKeys(KeyEvent.KEYCODE_C, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_T);
        // entries is indexed [column][row], so these are the three cells of row 0.
        assertEquals("CAT", "" + puzzle.entries[0][0] + puzzle.entries[1][0] + puzzle.entries[2][0]);
        // (3,0) is black, so after T the cursor stays on the word's last cell instead of moving
        // on.
        assertCursor(2, 0);
        // Delete clears the cell under the cursor and steps back one.
        hardKeys(KeyEvent.KEYCODE_DEL);
        assertEquals('.', puzzle.entries[2][0]);
        assertCursor(1, 0);
    }

    @Test
    public void deleteAndSpaceClearUnlessTheSettingsKeepTheCursor() {
        open(0, 0);
        type("CAT");
        keys(Keyboard.KEYCODE_DELETE);
        assertEquals('.', puzzle.entries[2][0]);
        assertCursor(1, 0);
        // With the default settings, space clears the cell under the cursor and steps forward.
        type(" ");
        assertEquals('.', puzzle.entries[1][0]);
        assertCursor(2, 0);

        set("pref_space_keeps", true);
        type(" ");
        assertCursor(2, 0);
        set("pref_delete_keeps", true);
        keys(Keyboard.KEYCODE_DELETE);
        assertCursor(2, 0);

        // At a word's first cell delete stays there
        set("pref_delete_keeps", false);
        tap(0, 0);
        keys(Keyboard.KEYCODE_DELETE);
        assertCursor(0, 0);
        assertEquals('.', puzzle.entries[0][0]);
    }

    @Test
    public void arrowsMoveOrSwitchDirectionWhereTwoWordsCross() {
        open(0, 1);
        // From the second puzzle's starting cell, down lands the cursor on (0,0) going across.
        hardKeys(KeyEvent.KEYCODE_DPAD_DOWN);
        assertCursor(0, 0);
        assertTrue(puzzle.isAcross());
        hardKeys(KeyEvent.KEYCODE_DPAD_RIGHT);
        // (1,0) starts both an across and a down word, so the first down arrow there only switches
        // direction; the next one moves the cursor.
        hardKeys(KeyEvent.KEYCODE_DPAD_DOWN);
        assertCursor(1, 0);
        assertFalse(puzzle.isAcross());
        hardKeys(KeyEvent.KEYCODE_DPAD_DOWN);
        assertCursor(1, 1);
        hardKeys(KeyEvent.KEYCODE_DPAD_UP);
        assertCursor(1, 0);
    }

    @Test
    public void withAutoNextClueAFilledWordMovesToTheNextClue() {
        open(0, 0);
        set("pref_auto_next", true);
        set("pref_next_when_filled", true);
        type("CAT");
        // CAT completes 1 across, so the cursor jumps to the first cell of 4 across, ARE at (0,1).
        assertCursor(0, 1);
        assertEquals("Exist, in the plural", clueText());
    }

    @Test
    public void menuAndClueBarMoveBetweenClues() {
        open(0, 0);
        shadowOf(activity).clickMenuItem(R.id.menuNext);
        assertCursor(0, 1);
        assertEquals("Exist, in the plural", clueText());
        final Spinner clueBar = activity.findViewById(R.id.clueBar);
        assertEquals(1, clueBar.getSelectedItemPosition());
        shadowOf(activity).clickMenuItem(R.id.menuPrevious);
        // Going back from 4 across to 1 across and then once more wraps to the last clue, 6 down
        // (ME at (3,2)).
        shadowOf(activity).clickMenuItem(R.id.menuPrevious);
        assertCursor(3, 2);
        assertEquals("Myself", clueText());

        // Entries 0-3 are the across clues (1, 4, 5, 7), so entry 5 is the second down clue, 2
        // down (ARE starting at (1,0)); the idle lets the spinner's selection listener run.
        clueBar.setSelection(5);
        ShadowLooper.idleMainLooper();
        assertCursor(1, 0);
        assertFalse(puzzle.isAcross());
        assertEquals("Unit of land area", clueText());

        // A number that no clue has changes nothing
        view.selectClueByText(true, "9");
        assertCursor(1, 0);
    }

    @Test
    public void wrongLettersShowUntilTheNextTouchOrAlwaysWithTheSetting() {
        open(0, 0);
        // X is wrong for (0,0), but no wrong cell is drawn until a reveal.
        type("X");
        assertEquals(0, cellsIn(ColorIds.wrongCell));
        view.onZoom(true);
        shadowOf(activity).clickMenuItem(R.id.menuReveal);
        // Reveal resets the zoom to its minimum, even after zooming in.
        assertEquals(view.minZoom, view.zoomState.scale, .01f);
        assertEquals(1, cellsIn(ColorIds.wrongCell));
        tap(2, 2);
        assertEquals(0, cellsIn(ColorIds.wrongCell));
        set("pref_show_errors", true);
        assertEquals(1, cellsIn(ColorIds.wrongCell));
    }

    @Test
    public void theLastRightLetterOffersTheNextPuzzle() {
        open(0, 0);
        // E is the last white cell's letter, so the grid is solved.
        final AlertDialog dialog = solve("E");
        assertEquals(app().getString(R.string.puzzleSolved), message(dialog));
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        final Intent next = shadowOf(activity).getNextStartedActivity();
        // The started intent asks for the next puzzle id, 1, which opens a 3x3 grid.
        assertEquals(1, next.getIntExtra("puzzleId", -1));
        start(next);
        assertEquals("CAT.P.TEN", puzzle.solution);
    }

    @Test
    public void atThePacksEndOnlyTheTrialOffersTheFullGame() {
        open(0, 1);
        // Puzzle 1 is the last of pack 0; with the normal package name, the dialog offers no
        // positive button.
        AlertDialog dialog = solve("N");
        assertEquals(app().getString(R.string.packComplete), message(dialog));
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());

        final String packageName = app().getApplicationInfo().packageName;
        // A package name ending in ".trial" makes the same finish offer the full game; finally
        // restores the name even if an assertion fails.
        app().getApplicationInfo().packageName = packageName + ".trial";
        try {
            // The grid is refilled on the same screen, so a second solve shows a new dialog.
            dialog = solve("N");
            assertTrue(message(dialog).startsWith("Congratulations!"));
            press(dialog, DialogInterface.BUTTON_POSITIVE);
        } finally {
            app().getApplicationInfo().packageName = packageName;
        }
        final Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link names the package without its ".trial" suffix.
        assertEquals("market://details?id=com.fenvidex.crossword", store.getDataString());
    }

    @Test
    public void cancelCountsTheSolveAndTheThirdCountedSolveAsksForARating() {
        final SharedPreferences rater = app().getSharedPreferences("apprater", 0);
        // The count starts at 1, so the first cancel brings it to 2 with no prompt, and the second
        // cancel brings it to 3 and shows the rating prompt.
        rater.edit().putInt("puzzleSolvedCount", 1).commit();
        open(0, 0);
        press(solve("E"), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, rater.getInt("puzzleSolvedCount", 0));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        press(solve("E"), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, rater.getInt("puzzleSolvedCount", 0));
        // Showing the prompt also records when it was shown.
        assertTrue(rater.getLong("lastNagTime", 0) > 0);
        assertEquals(app().getString(R.string.rateTitle),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void leavingSavesTheLettersAndCursorForTheNextOpening() throws Exception {
        open(0, 0);
        type("CA");
        // Pausing, stopping and destroying the screen writes the grid to a cache file named by
        // pack and puzzle id.
        grid.pause().stop().destroy();
        final File copy = new File(app().getCacheDir(), "puzzle-0-0.txt");
        // The file starts with row 0: C, A, '.' for the empty T cell, and '.' for the black
        // square.
        assertTrue(new String(Files.readAllBytes(copy.toPath()), "UTF-8").startsWith("CA.."));
        open(0, 0);
        assertEquals("CA", "" + puzzle.entries[0][0] + puzzle.entries[1][0]);
        // The cursor comes back where typing left it, one past the A.
        assertCursor(2, 0);
    }
}
