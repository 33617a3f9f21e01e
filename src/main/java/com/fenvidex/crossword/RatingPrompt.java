/*
 * Shows a list dialog of rating choices and records the pick in the preferences editor it is
 * given. Choice 0 marks ratingVisited and opens the app's store page. Choice 1 marks fedBackToUs
 * and opens an email composer with the app name as subject. Choice 3 puts dontshowagain as false,
 * and any other choice puts nothing.
 */
package com.fenvidex.crossword;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/** Asks the player to rate the game: rate it, send feedback, later, or never. */
final class RatingPrompt {
    static void show(final Context context, final SharedPreferences.Editor editor, final Activity activity) {
        new AlertDialog.Builder(context)
                .setTitle(StringIds.rateTitle)
                .setItems(R.array.rateChoices, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        // which is the index of the tapped item in R.array.rateChoices.
                        if (which == 0) {
                            editor.putBoolean("ratingVisited", true);
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + context.getPackageName())));
                        } else if (which == 1) {
                            editor.putBoolean("fedBackToUs", true);
                            activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                                    .putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name)));
                        } else if (which == 3) {
                            // Solves are no longer counted, so the prompt never comes back
                            editor.putBoolean("dontshowagain", false);
                        }
                        // Runs after every choice, even one that put nothing, so any edits still
                        // pending on the caller's editor are applied here too.
                        editor.apply();
                    }
                })
                .show();
    }
}
