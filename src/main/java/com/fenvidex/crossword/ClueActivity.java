/*
 * Shows the current puzzle's clues as a list alongside an on-screen keyboard. Keys typed here edit
 * the selected cell, move the cursor and check whether the puzzle is solved. The puzzle, the
 * crossword view and the hardware-keyboard flags live in static fields of CrosswordActivity and
 * are shared with that screen. The keyboard and list views are also kept in static fields, so the
 * static show/hide methods can reach them. onCreate needs a loaded puzzle and finishes at once
 * without one; onPause writes the puzzle to the store and to the cache directory.
 */
package com.fenvidex.crossword;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

public class ClueActivity
extends BaseCrosswordActivity
implements AdapterView.OnItemClickListener,
KeyboardListener,
View.OnFocusChangeListener,
AdapterView.OnItemSelectedListener {

    private static final String TAG = "ClueActivity";
    /**
     * Reassigned on each onResume and read by the static show/hide methods; it may be null before
     * the first resume.
     */
    public static SmallKeyboard smallKeyboard;
    /**
     * Assigned in onCreate; the show/hide methods check it for null before asking it to lay out
     * again.
     */
    private static ListView clueList;

    /**
     * The back gesture only finishes the activity. Unlike the Back key path in onKeyInput it does
     * not call saveState, but onPause still saves the puzzle.
     */
    OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            Log.d(TAG, "XXX handleOnBackPressed");
            finish();
        }
    };

    /**
     * When the always-show flag is set, the shared hardware-keyboard flags are cleared, which also
     * changes what CrosswordActivity sees. If a hardware keyboard is present and open, the method
     * returns before keyboardChangePending is cleared.
     */
    public static void showSmallKeyboard() {
        if (FeatureFlags.alwaysShowKeyboard){
            CrosswordActivity.hardKeyboardPresent = false;
            CrosswordActivity.hardKeyboardOpen = false;
        }
        if (CrosswordActivity.hardKeyboardPresent && CrosswordActivity.hardKeyboardOpen) {
            return ;
        }
        // Visibility and layout change only when the keyboard is not already visible. The list is
        // laid out again because the keyboard takes up or gives back screen space.
        if (smallKeyboard != null && smallKeyboard.getVisibility() != View.VISIBLE){
            smallKeyboard.setVisibility(View.VISIBLE);
            smallKeyboard.requestLayout();
            if (clueList != null) {
                clueList.requestLayout();
            }
        }
        CrosswordActivity.keyboardChangePending = false;
    }

    /**
     * Unlike showSmallKeyboard, this always clears keyboardChangePending, whether or not the
     * visibility changed.
     */
    public static void hideSmallKeyboard() {
        if (smallKeyboard != null && smallKeyboard.getVisibility() != View.GONE){
            smallKeyboard.setVisibility(View.GONE);
            smallKeyboard.requestLayout();
            if (clueList != null) {
                clueList.requestLayout();
            }
        }
        CrosswordActivity.keyboardChangePending = false;
    }

    public static boolean isRatingEnabled(final Context context) {
        return true;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.clueActivity);
        // Every step below reads CrosswordActivity.puzzle, so the activity ends here when no
        // puzzle is loaded.
        if (CrosswordActivity.puzzle == null) {
            finish();
            return;
        }
        // Points the shared clue adapter back at this activity and switches it out of grid mode
        // before the list is bound to it.
        CrosswordActivity.puzzle.clueAdapter.clueActivity = this;
        CrosswordActivity.puzzle.clueAdapter.gridMode = false;
        clueList = findViewById(ViewIds.clueList);
        clueList.setOnItemClickListener(this);
        clueList.setOnItemSelectedListener(this);
        clueList.setSelected(true);
        clueList.setAdapter(CrosswordActivity.puzzle.clueAdapter);
        scrollToCurrentClue();
        if (CrosswordActivity.hardKeyboardPresent && CrosswordActivity.hardKeyboardOpen) {
            hideSmallKeyboard();
        } else {
            showSmallKeyboard();
        }
        CrosswordActivity.puzzle.clueAdapter.notifyDataSetChanged();
        clueList.postInvalidate();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        final int color = ContextCompat.getColor(this, ColorIds.actionBar);
        ColorDrawable colorDrawable = new ColorDrawable(color);
        actionBar.setBackgroundDrawable(colorDrawable);
        // The intent must carry packId and puzzleId. The title shows them counted from one, so
        // packId 0 and puzzleId 4 give "<pack> 1: <puzzle> 5".
        Bundle extras = getIntent().getExtras();
        packId = extras.getInt("packId");
        puzzleId = extras.getInt("puzzleId");
        Resources resources = getResources();
        String puzzleName = (String) resources.getText(StringIds.puzzle);
        String titleBar =
                (String) resources.getText(StringIds.pack)
                        + " " + (1 + packId)
                        + ": " + puzzleName
                        + " " + (1 + puzzleId);
        setTitle(titleBar);
        ClueLayout clueLayout = findViewById(ViewIds.clueLayout);
        clueLayout.setClueActivity(this);
        getOnBackPressedDispatcher().addCallback(this, backPressedCallback);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.clueMenu, menu);
        return true;
    }

    /**
     * Clicks do nothing here; the cursor follows selection changes through onItemSelected.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Clue selectedClue = (Clue)parent.getSelectedItem();
        // A clue with empty text is ignored, and the cursor and selection are left unchanged.
        if (selectedClue.text.equals("")) {
            return;
        }
        selectedClue.selected = true;
        CrosswordActivity.puzzle.cursorRow = selectedClue.row;
        CrosswordActivity.puzzle.cursorCol = selectedClue.column;
        // Only the exact direction string "ACROSS" selects across; any other value selects down.
        if (selectedClue.direction.equals("ACROSS")) {
            CrosswordActivity.puzzle.selection.across = true;
        }
        else {
            CrosswordActivity.puzzle.selection.across = false;
        }
        setSelectedClue(selectedClue);
    }

    public void onNothingSelected(AdapterView<?> parent) {}

    /**
     * Called from the small keyboard as well as from onKeyDown.
     */
    @Override
    public void onKeyInput(char unichar, int keyCode) {
        // Any key first turns off the error highlight left by a previous check.
        clearErrorHighlight();
        Log.d(TAG, "XXX keyCode = " + keyCode);
        // Delete and Space both blank the current cell. The feature flags then decide whether
        // Space moves forward and whether Delete moves back.
        if (keyCode == KeyEvent.KEYCODE_DEL || keyCode == KeyEvent.KEYCODE_SPACE) {
            CrosswordActivity.puzzle.selection.setLetter(' ');
            if (keyCode == KeyEvent.KEYCODE_SPACE) {
                // Space clears this square and then goes forwards.
                if (!FeatureFlags.keepCursorOnSpace) {
                    CrosswordActivity.puzzle.selection.advance(true, false);
                }
            }
            else if (!FeatureFlags.keepCursorOnDelete) {
                // Delete clears this square and then goes backwards.
                CrosswordActivity.puzzle.selection.retreat();
            }
            CrosswordActivity.puzzle.clueAdapter.notifyDataSetChanged();
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK){
            //  Save app state, then close
            CrosswordActivity.crosswordView.saveState();
            finish();
        }
        else {
            // Whether the cell was filled must be read before setLetter overwrites it, because
            // that earlier state is passed to advance.
            final boolean wasFilled = CrosswordActivity.puzzle.isCellFilled();
            CrosswordActivity.puzzle.selection.setLetter(unichar);
            CrosswordActivity.puzzle.selection.advance(false, wasFilled);
            CrosswordActivity.puzzle.clueAdapter.notifyDataSetChanged();
            // The solved check runs after every letter, so the result dialog appears as soon as
            // the last cell is filled.
            if (CrosswordActivity.puzzle.isSolved()){
                showSolvedDialog();
            }
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A key with no display label yields char 0; other than Delete and Back, such a key (volume,
        // shift, an arrow) goes to default handling. Every other key is consumed.
        char unicodeChar = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD)
                .getDisplayLabel(keyCode);
        if (unicodeChar == 0 && keyCode != KeyEvent.KEYCODE_DEL && keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // Delete and Back reach onKeyInput here with char 0; only their key codes matter there.
        onKeyInput(unicodeChar, keyCode);
        return true;
    }

    public boolean onSearchRequested() {
        // Returning false means the search key does not open search on this screen.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (Edition.platform.equals("bb")){
            // On the "bb" platform the reported item id is one lower
            itemId++;
        }
        if (itemId == ViewIds.menuSettings) {
            openSettings();
            return true;
        }
        if (itemId == ViewIds.menuHelp) {
            openHelp(2);
            return true;
        }
        if (itemId == ViewIds.menuCheck) {
            // The result text and checkStatus both come from checkAnswers; showMessageDialog uses
            // the status to choose its buttons.
            final String answer = CrosswordActivity.puzzle.checkAnswers(getApplicationContext(), StringIds.checkResult);
            showMessageDialog(answer,
                    CrosswordActivity.puzzle.checkStatus);
            return true;
        }
        if (itemId == ViewIds.menuClose) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each pause opens a PuzzleStore, saves the shared puzzle, closes the store, and then writes
     * the puzzle to the cache directory.
     */
    protected void onPause() {
        super.onPause();
        final Context appContext = getApplicationContext();
        PuzzleStore store = new PuzzleStore(appContext);
        store.save(appContext, CrosswordActivity.puzzle);
        store.close();
        PuzzleCache.write(
                CrosswordActivity.puzzle, appContext.getCacheDir());
    }
    protected void onResume() {
        super.onResume();

        loadSettings();
        // Saves the crossword view's state only if it has not already been saved, before
        // applySettings runs.
        if (!CrosswordView.stateSaved) {
            CrosswordActivity.crosswordView.saveState();
        }
        applySettings();

        // The keyboard view is looked up again after settings load, because the chosen layout may
        // have changed. Setting the listener routes its key presses to onKeyInput, and the key
        // popup preview is off unless the preference turns it on.
        smallKeyboard = findSmallKeyboard();
        if (smallKeyboard != null) {
            smallKeyboard.listener = this;
            final SharedPreferences sharedPref =
                    PreferenceManager.getDefaultSharedPreferences(this);
            boolean showPopup = sharedPref.getBoolean("pref_kb_key_popup", false);
            smallKeyboard.setPreviewPref(showPopup);
        }
        // The keyboardDisabled setting loaded above decides the keyboard's visibility on resume.
        if (keyboardDisabled) {
            hideSmallKeyboard();
        }
        else {
            showSmallKeyboard();
        }
    }

    public void clearErrorHighlight() {
        // The adapter is notified only when highlighting was actually on, which avoids a redraw on
        // every keystroke.
        if (CrosswordActivity.puzzle.clueAdapter.showErrors) {
            CrosswordActivity.puzzle.clueAdapter.showErrors = false;
            CrosswordActivity.puzzle.clueAdapter.notifyDataSetChanged();
            clueList.postInvalidate();
        }
    }

    public void onFocusChange(View v, boolean hasFocus) {}

    /**
     * Both adapters get the same clue, so the clue list and the clue bar highlight the same entry.
     */
    public void setSelectedClue(Clue clue) {
        CrosswordActivity.puzzle.clueAdapter.selectedClue = clue;
        CrosswordActivity.puzzle.clueBarAdapter.selectedClue = clue;
        CrosswordActivity.puzzle.clueAdapter.notifyDataSetChanged();
        CrosswordActivity.puzzle.clueBarAdapter.notifyDataSetChanged();
    }

    public void showErrors() {
        CrosswordActivity.puzzle.clueAdapter.showErrors = true;
        CrosswordActivity.puzzle.clueAdapter.notifyDataSetChanged();
        clueList.postInvalidate();
    }

    private SmallKeyboard findSmallKeyboard() {
        // The keyboard found earlier is hidden first, because a different layout setting may pick
        // another keyboard view.
        if (smallKeyboard != null) {
            smallKeyboard.setVisibility(View.GONE);
        }
        int id = ViewIds.smallKeyboard;
        // Custom keyboard layouts use their own keyboard view
        if (keyboardLayout.equals("custom1"))
            id = ViewIds.smallKeyboardCustom1;
        else
            if (keyboardLayout.equals("custom2"))
                id = ViewIds.smallKeyboardCustom2;
        return findViewById(id);
    }

    private void scrollToCurrentClue() {
        Clue clue = CrosswordActivity.puzzle.getCurrentClue();
        clue.selected = true;
        // getClueIndex gives the clue's position within its direction. Down clues are offset by
        // the across count: with 12 across clues, down index 3 becomes list position 15. The
        // direction here is read from crosswordView.grid.selection.
        int item = CrosswordActivity.puzzle.getClueIndex(CrosswordActivity.crosswordView.grid.selection.across,
                CrosswordActivity.puzzle.cursorCol, CrosswordActivity.puzzle.cursorRow);
        if (CrosswordActivity.crosswordView.grid.selection.across == false) {
            // Down clues are listed after the across clues
            item += CrosswordActivity.crosswordView.grid.acrossClues.length;
        }
        setSelectedClue(clue);
        clueList.setSelection(item);
        clueList.postInvalidate();
    }

    private void showMessageDialog(String message, int status) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setCancelable(true);
        // Status 4 gets only an OK button. Any other status also offers "Show Errors", which turns
        // on error highlighting in the list.
        if (status == 4) {
            builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        }
        else {
            builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            }).setPositiveButton("Show Errors", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    showErrors();
                }
            });
        }
        builder.create().show();
    }

    private void showResultDialog(String message) {
        // A next-puzzle value of -2 replaces the message with the trial text or the pack-complete
        // string. A value of 0 or more adds a "Next puzzle" button, and any other negative value
        // leaves only Cancel.
        final int nextPuzzle = findNextPuzzle();
        if (nextPuzzle == -2) {
            if (Edition.isTrial(getApplicationInfo())) {
                message = "Congratulations!\nTap to buy the full game, "
                        + "or Cancel and press Back to play a new pack.";
            }
            else {
                message = getString(StringIds.packComplete);
            }
        }
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        final ClueActivity activity = this;
        builder.setMessage(message).setCancelable(true).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                final SharedPreferences prefs = activity.getSharedPreferences("apprater", Context.MODE_PRIVATE);
                int puzzleSolvedCount = prefs.getInt("puzzleSolvedCount", 0);
                SharedPreferences.Editor editor = prefs.edit();
                // The solve counter goes up only while "dontshowagain" is true, which is also the
                // default when the key is unset.
                if (prefs.getBoolean("dontshowagain", true)) {
                    puzzleSolvedCount++;
                    editor.putInt("puzzleSolvedCount", puzzleSolvedCount);
                    editor.apply();
                    if (isRatingEnabled(activity)) {
                        boolean count = RatingCriteria.isCountDue(prefs);
                        boolean launch = RatingCriteria.isLaunchDue(prefs);
                        boolean feedback = prefs.getBoolean("fedBackToUs", false);
                        boolean prompted = prefs.getBoolean("ratingVisited", false);
                        // The rating prompt needs more than two solves: for example, a stored
                        // count of 2 becomes 3 here and passes. It also needs no earlier visit to
                        // the rating page, no feedback already given, and both RatingCriteria
                        // checks to be due.
                        if (
                                puzzleSolvedCount > 2
                                        && !prompted
                                        && !feedback
                                        && count
                                        && launch
                        ) {
                            // The prompt time is stored before the prompt is shown, so later
                            // launch checks can measure time from this prompt.
                            editor.putLong("lastNagTime", System.currentTimeMillis());
                            editor.apply();
                            RatingPrompt.show(activity, editor, activity);
                        }
                    }
                }
            }
        });
        if (nextPuzzle == -2){
            if (Edition.isTrial(getApplicationInfo())) {
                builder.setPositiveButton("Buy full game", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        buyFullGame();
                    }
                });
            }
        }
        else {
            if (nextPuzzle >= 0) {
                builder.setPositiveButton("Next puzzle", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        openPuzzle(nextPuzzle);
                    }
                });
            }
        }
        builder.create().show();
    }

    private void showSolvedDialog() {
        // The solved message passes through showResultDialog, which may replace it when the pack
        // is complete.
        showResultDialog(getString(StringIds.puzzleSolved));
    }
}
