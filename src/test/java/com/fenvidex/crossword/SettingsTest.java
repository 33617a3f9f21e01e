/*
 * Checks the settings screen, the help dialog and the rating prompt, each reached from an open
 * grid. The settings test builds the settings screen from the intent that the Settings menu item
 * starts, changes a layout and a checkbox there, and then pauses and resumes the grid so it
 * rereads them. The rating test shows the prompt once per choice from cleared preferences, and
 * compares the intent each choice starts with what it stores, before checking the two timing
 * criteria.
 */
package com.fenvidex.crossword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

public class SettingsTest extends ScreenTest {
    @Test
    public void theSettingsScreenHoldsEverySettingAndTheyApplyBackOnTheGrid() {
        open(0, 0);
        // With the default settings the small keyboard is shown.
        assertEquals(View.VISIBLE, CrosswordActivity.keyboardView.getVisibility());
        shadowOf(activity).clickMenuItem(R.id.menuSettings);
        final SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // These settings are only checked to exist here; their effects on the grid are tested in
        // GridScreenTest.
        for (final String key : new String[] {"pref_kb_key_popup", "pref_always_show_kb", "pref_space_keeps",
                "pref_delete_keeps", "pref_auto_next", "pref_next_when_filled", "pref_show_errors"}) {
            assertNotNull(key, screen.findPreference(key));
        }
        ((ListPreference) screen.findPreference("pref_kb_layout")).setValue("custom2");
        ((CheckBoxPreference) screen.findPreference("pref_kb_disabled")).setChecked(true);
        // The grid rereads the settings when it resumes, as ScreenTest.set does.
        grid.pause().resume();
        // The "custom2" layout starts with an A key, and the disabled keyboard is hidden.
        assertEquals("A", CrosswordActivity.keyboardView.getKeyboard().getKeys().get(0).label);
        assertEquals(View.GONE, CrosswordActivity.keyboardView.getVisibility());
    }

    @Test
    public void helpShowsItsPageAndCloses() {
        open(0, 0);
        shadowOf(activity).clickMenuItem(R.id.menuHelp);
        final AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getResources().getStringArray(R.array.help)[0], shadowOf(help).getMessage().toString());
        help.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(help.isShowing());
    }

    @Test
    public void theRatingPromptRemembersTheChoice() {
        open(0, 0);
        final SharedPreferences rater = app().getSharedPreferences("apprater", 0);
        // For choices 0-3 in order: the store page is opened and ratingVisited is stored; a mailto
        // link is opened and fedBackToUs is stored; nothing is opened or stored; or nothing is
        // opened and dontshowagain=false is stored.
        final String[] remembered = {"{ratingVisited=true}", "{fedBackToUs=true}", "{}", "{dontshowagain=false}"};
        final String[] opens = {"market://details?id=com.fenvidex.crossword", "mailto:", null, null};
        for (int choice = 0; choice < 4; choice++) {
            // The preferences are cleared before each choice, so only what that choice stored is
            // seen.
            rater.edit().clear().commit();
            RatingPrompt.show(activity, rater.edit(), activity);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
            final Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(opens[choice], opened == null ? null : opened.getDataString());
            assertEquals(remembered[choice], rater.getAll().toString());
        }
        // After the last choice, only dontshowagain=false is stored, and a launch prompt counts as
        // due.
        assertTrue(RatingCriteria.isLaunchDue(rater));

        // A prompt that was just shown is not due again
        rater.edit().putInt("puzzleSolvedCount", 6).putLong("lastNagTime", System.currentTimeMillis()).commit();
        assertTrue(RatingCriteria.isCountDue(rater));
        assertFalse(RatingCriteria.isLaunchDue(rater));
    }
}
