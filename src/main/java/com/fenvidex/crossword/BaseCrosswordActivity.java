package com.fenvidex.crossword;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.inputmethodservice.Keyboard;
import android.net.Uri;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

/**
 * What the grid screen and the clue screen share: the open puzzle's ids, the settings, and the
 * ways to the settings, the help, the store and the other puzzles of the pack.
 */
public class BaseCrosswordActivity extends AppCompatActivity {
    int packId;
    int puzzleId;
    boolean keyboardDisabled;
    /** "custom1", "custom2", or else the standard keyboard. */
    String keyboardLayout = "standard";

    /** Reads the settings screen's values into these fields and into FeatureFlags. */
    void loadSettings() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        keyboardLayout = prefs.getString("pref_kb_layout", "standard");
        keyboardDisabled = prefs.getBoolean("pref_kb_disabled", false);
        FeatureFlags.alwaysShowKeyboard = prefs.getBoolean("pref_always_show_kb", false);
        FeatureFlags.keepCursorOnSpace = prefs.getBoolean("pref_space_keeps", false);
        FeatureFlags.keepCursorOnDelete = prefs.getBoolean("pref_delete_keeps", false);
        FeatureFlags.autoNextClue = prefs.getBoolean("pref_auto_next", false);
        FeatureFlags.nextClueWhenFilled = prefs.getBoolean("pref_next_when_filled", false);
        FeatureFlags.showErrors = prefs.getBoolean("pref_show_errors", false);
        FeatureFlags.isPreview = Edition.isTrial(getApplicationInfo());
    }

    /** True unless the small keyboard is disabled, or makes way for an open hardware keyboard. */
    boolean isKeyboardWanted() {
        return !keyboardDisabled && (FeatureFlags.alwaysShowKeyboard
                || !(CrosswordActivity.hardKeyboardPresent && CrosswordActivity.hardKeyboardOpen));
    }

    /** Puts the settings into effect on the grid screen: its keyboard, key popups and wrong letters. */
    void applySettings() {
        final SmallKeyboard keyboard = CrosswordActivity.keyboardView;
        if (keyboard != null) {
            keyboard.setKeyboard(new Keyboard(this, SmallKeyboard.keyboardXml(keyboardLayout)));
            keyboard.setPreviewPref(
                    PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_kb_key_popup", false));
        }
        if (isKeyboardWanted()) {
            CrosswordActivity.showKeyboard();
        } else {
            CrosswordActivity.hideKeyboard();
        }
        if (CrosswordActivity.crosswordView != null) {
            CrosswordActivity.crosswordView.postInvalidate();
        }
    }

    void openSettings() {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    /** Shows help page 1 (the grid screen) or 2 (the clue list). */
    void openHelp(final int page) {
        new AlertDialog.Builder(this)
                .setTitle(StringIds.help)
                .setMessage(getResources().getStringArray(R.array.help)[page - 1])
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** The id of the next puzzle of this pack, or -2 at the pack's end. */
    int findNextPuzzle() {
        return puzzleId + 1 < Puzzle.readPack(this, packId).length ? puzzleId + 1 : -2;
    }

    /** Opens the full game's store page. */
    void buyFullGame() {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + getPackageName().replace(".trial", ""))));
    }

    /** Opens puzzle id of this pack on the grid screen, in place of the screens open now. */
    void openPuzzle(final int id) {
        startActivity(new Intent(this, CrosswordActivity.class)
                .putExtra("packId", packId)
                .putExtra("puzzleId", id)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }
}
