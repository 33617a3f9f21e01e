package com.fenvidex.crossword;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Opens the grid screen as the launcher does, and plays on it as a user does. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
    ActivityController<CrosswordActivity> grid;
    CrosswordActivity activity;
    CrosswordView view;
    Puzzle puzzle;

    /** Robolectric's device has no multitouch, and its zoom buttons have no owner view there. */
    @Before
    public void multitouch() {
        shadowOf(app().getPackageManager()).setSystemFeature("android.hardware.touchscreen.multitouch", true);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences settings() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    void open(final int packId, final int puzzleId) {
        start(new Intent(app(), CrosswordActivity.class).putExtra("packId", packId).putExtra("puzzleId", puzzleId));
    }

    void start(final Intent intent) {
        grid = Robolectric.buildActivity(CrosswordActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        activity = grid.get();
        view = CrosswordActivity.crosswordView;
        puzzle = CrosswordActivity.puzzle;
    }

    /** A setting changed on the settings screen, in effect once the grid screen is back. */
    void set(final String key, final boolean value) {
        settings().edit().putBoolean(key, value).commit();
        grid.pause().resume();
    }

    /** Keys of the grid screen's small keyboard: letters, ' ' and Keyboard.KEYCODE_DELETE. */
    static void keys(final int... codes) {
        for (final int code : codes) {
            CrosswordActivity.keyboardView.onKey(code, new int[] {code});
        }
    }

    static void type(final String letters) {
        for (final char letter : letters.toCharArray()) {
            keys(letter);
        }
    }

    /** Fills every white cell with its answer but the last one, and puts the cursor there. */
    void fillAllButLast() {
        int last = 0;
        for (int i = 0; i < puzzle.solution.length(); i++) {
            if (puzzle.solution.charAt(i) != '.') {
                puzzle.entries[i % puzzle.width][i / puzzle.width] = puzzle.solution.charAt(i);
                last = i;
            }
        }
        puzzle.entries[last % puzzle.width][last / puzzle.width] = '.';
        puzzle.selection.moveTo(last % puzzle.width, last / puzzle.width);
    }

    /** A finger on the grid at a cell, at fraction (fx, fy) of its width and height. */
    void touch(final int action, final int col, final int row, final float fx, final float fy) {
        final int size = view.grid.width * view.cellSize;
        final float x = (view.viewWidth - size) / 2f + (col + fx) * view.cellSize;
        final float y = (view.viewHeight - size) / 2f + (row + fy) * view.cellSize;
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    void tap(final int col, final int row) {
        touch(MotionEvent.ACTION_DOWN, col, row, .5f, .5f);
        touch(MotionEvent.ACTION_UP, col, row, .5f, .5f);
    }
}
