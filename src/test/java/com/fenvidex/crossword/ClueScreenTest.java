/*
 * Drives the clue list screen under Robolectric, opening it from the grid screen's menu with the
 * intent that screen starts. The tests cover the listed clues and the selected one, and picking a
 * clue moves the puzzle's cursor while the grid's clue bar follows once the grid resumes. They
 * also cover typing through the on-screen and hardware keys, the keyboard hiding for an open
 * hardware keyboard or for the disable setting, the solved and check dialogs, and saving when the
 * screen is left. The tests use the static fields ClueActivity.smallKeyboard and
 * CrosswordActivity.puzzle, so each one calls open before openClues.
 */
package com.fenvidex.crossword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.inputmethodservice.Keyboard;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

public class ClueScreenTest extends ScreenTest {
    private ActivityController<ClueActivity> clues;
    private ClueActivity screen;
    private ListView list;

    /** Opens the clue list from the grid screen's menu. */
    private void openClues() {
        // The click only records the intent that starts ClueActivity; it is read below and built
        // into a controller.
        shadowOf(activity).clickMenuItem(R.id.menuClues);
        // Pauses the grid as the system would when another screen covers it; a test resumes it
        // later to see what it shows.
        grid.pause();
        clues = Robolectric.buildActivity(ClueActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        // Runs work the new screen posted to the main looper before the tests read its views.
        ShadowLooper.idleMainLooper();
        screen = clues.get();
        list = screen.findViewById(R.id.clueList);
    }

    /**
     * Sends each code straight to the keyboard's listener method, as a key tap would, with the
     * code as its only alternative.
     */
    private static void press(final int... codes) {
        for (final int code : codes) {
            ClueActivity.smallKeyboard.onKey(code, new int[] {code});
        }
    }

    private Clue item(final int position) {
        return (Clue) list.getItemAtPosition(position);
    }

    @Test
    public void opensFromTheGridWithAllCluesAndTheCurrentOneSelected() {
        open(0, 0);
        openClues();
        // Pack 0, puzzle 0 is shown counting from 1.
        assertEquals("Pack 1: Puzzle 1", screen.getTitle().toString());
        // Across clues come first, so item 4 is the first down clue.
        assertEquals(8, list.getCount());
        assertEquals("1 ACROSS Feline pet", item(0).number + " " + item(0).direction + " " + item(0).text);
        assertEquals("1 DOWN Taxi", item(4).number + " " + item(4).direction + " " + item(4).text);
        assertSame(puzzle.acrossClues[0], puzzle.clueAdapter.selectedClue);
        assertTrue((screen.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Back finishes the list screen.
        screen.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(screen.isFinishing());

        // Without a puzzle open there is nothing to list
        CrosswordActivity.puzzle = null;
        // With no puzzle the screen finishes during create.
        assertTrue(Robolectric.buildActivity(ClueActivity.class, new Intent()).create().get().isFinishing());
    }

    @Test
    public void choosingAClueMovesTheCursorAndTheGridShowsItBackThere() {
        open(0, 0);
        openClues();
        // Position 5 is a down clue that starts at column 1, row 0; idling lets the selection
        // callback move the cursor there and switch to down.
        list.setSelection(5);
        ShadowLooper.idleMainLooper();
        assertEquals("1,0", puzzle.cursorCol + "," + puzzle.cursorRow);
        assertFalse(puzzle.isAcross());
        // The clue bar's adapter follows the same clue as the list.
        assertSame(item(5), puzzle.clueBarAdapter.selectedClue);
        screen.getOnBackPressedDispatcher().onBackPressed();
        // The list is torn down and the grid resumed, and the grid must then show the chosen clue
        // in its text and its clue bar.
        clues.pause().stop().destroy();
        grid.resume();
        assertEquals("Unit of land area", ((TextView) activity.findViewById(R.id.clueText)).getText().toString());
        assertSame(item(5), ((Spinner) activity.findViewById(R.id.clueBar)).getSelectedItem());
    }

    @Test
    public void keysAnswerAtTheCursorOnTheKeyboardOfTheSettings() {
        // Set before the screen resumes, which is when it reads the settings.
        settings().edit().putString("pref_kb_layout", "custom1").putBoolean("pref_kb_key_popup", true).commit();
        open(0, 0);
        openClues();
        // custom1 picks the keyboard view with the custom1 id, and ClueActivity holds that view in
        // its static field.
        assertEquals(R.id.smallKeyboardCustom1, ClueActivity.smallKeyboard.getId());
        assertEquals(View.VISIBLE, ClueActivity.smallKeyboard.getVisibility());
        assertTrue(ClueActivity.smallKeyboard.isPreviewEnabled());
        // C and A fill cells 0,0 and 1,0, the cursor moving across after each one.
        press('C', 'A');
        assertEquals("CA", "" + puzzle.entries[0][0] + puzzle.entries[1][0]);
        // After CA the cursor is at 2,0; delete brings it back to 1,0, where the hardware Z then
        // writes over A and the cursor moves on to 2,0.
        press(Keyboard.KEYCODE_DELETE);
        assertEquals("1,0", puzzle.cursorCol + "," + puzzle.cursorRow);
        screen.onKeyDown(KeyEvent.KEYCODE_Z, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Z));
        assertEquals('Z', puzzle.entries[1][0]);
        // Keys with no letter (volume, shift, arrows) leave the square and the cursor as they are
        for (final int code : new int[] {KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT}) {
            // None of these codes may write or move, so the cursor stays at 2,0 where Z left it
            // and that cell stays blank.
            screen.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        }
        assertEquals("2,0", puzzle.cursorCol + "," + puzzle.cursorRow);
        assertEquals(' ', puzzle.entries[2][0]);
    }

    @Test
    public void theKeyboardMakesWayWhenDisabledOrForAnOpenHardwareKeyboard() {
        open(0, 0);
        openClues();
        // A copy of the current configuration, so only the keyboard fields change.
        final Configuration config = new Configuration(screen.getResources().getConfiguration());
        config.keyboard = Configuration.KEYBOARD_QWERTY;
        config.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_NO;
        // A QWERTY keyboard that is not hidden counts as open, so the on-screen keyboard is gone.
        clues.configurationChange(config);
        assertEquals(View.GONE, ClueActivity.smallKeyboard.getVisibility());

        // With the disable setting on, the keyboard stays gone even once the hardware keyboard is
        // hidden again; pausing and resuming makes the screen read the setting.
        settings().edit().putBoolean("pref_kb_disabled", true).commit();
        config.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_YES;
        clues.configurationChange(config);
        clues.pause().resume();
        assertEquals(View.GONE, ClueActivity.smallKeyboard.getVisibility());
    }

    @Test
    public void completingTheGridFromTheListOffersTheNextPuzzle() {
        open(0, 0);
        openClues();
        fillAllButLast();
        // This E completes the grid, which brings up the solved dialog.
        press('E');
        final androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.puzzleSolved),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button asks for the next puzzle: puzzle id 1 follows 0, and the intent
        // carries FLAG_ACTIVITY_CLEAR_TOP.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        final Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(1, next.getIntExtra("puzzleId", -1));
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void checkCountsWrongLettersAndShowErrorsMarksTheirClues() {
        open(0, 0);
        openClues();
        // X goes into cell 0,0, where the answer is C, as the second check below shows.
        press('X');
        shadowOf(screen).clickMenuItem(R.id.menuCheck);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // One letter of the grid's 12 white cells is filled, and it is wrong.
        assertEquals("1 of 12 letters filled in, 1 of them wrong.", shadowOf(dialog).getMessage().toString());
        // The positive button turns on the error marks: item 0, the clue that holds the wrong
        // letter, takes the wrongLetter colour, while item 1 keeps another colour.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        final int wrong = app().getColor(R.color.wrongLetter);
        assertEquals(wrong, ((TextView) list.getAdapter().getView(0, null, list)).getCurrentTextColor());
        assertFalse(wrong == ((TextView) list.getAdapter().getView(1, null, list)).getCurrentTextColor());
        // Typing another letter clears the error marks.
        press('A');
        assertFalse(puzzle.clueAdapter.showErrors);

        // With C at 0,0 and A at 1,0 both letters are right, so the count is 2 with none wrong and
        // the button that shows errors is gone.
        puzzle.entries[0][0] = 'C';
        shadowOf(screen).clickMenuItem(R.id.menuCheck);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("2 of 12 letters filled in, 0 of them wrong.", shadowOf(dialog).getMessage().toString());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
    }

    @Test
    public void theMenuOpensSettingsAndHelpAndLeavingSaves() {
        open(0, 0);
        openClues();
        shadowOf(screen).clickMenuItem(R.id.menuSettings);
        // Settings starts SettingsActivity.
        assertEquals(SettingsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        shadowOf(screen).clickMenuItem(R.id.menuHelp);
        // Help on this screen shows entry 1 of the help array.
        assertEquals(app().getResources().getStringArray(R.array.help)[1],
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        press('C');
        shadowOf(screen).clickMenuItem(R.id.menuClose);
        assertTrue(screen.isFinishing());
        // Pausing after Close is what saves: the letter is in the stored progress that Puzzle.load
        // reads, and the cache file for pack 0, puzzle 0 exists.
        clues.pause();
        assertEquals('C', Puzzle.load(app(), 0, 0).entries[0][0]);
        assertTrue(new File(app().getCacheDir(), "puzzle-0-0.txt").exists());
    }
}
