package com.fenvidex.crossword;

import android.content.SharedPreferences;

/** When the rating prompt is due, from the "apprater" preferences. */
final class RatingCriteria {
    /** The prompt comes at every third counted solve. */
    static final int SOLVES = 3;
    /** ... and no sooner than two days after the last prompt. */
    static final long INTERVAL_MILLIS = 2L * 24 * 60 * 60 * 1000;

    static boolean isCountDue(final SharedPreferences prefs) {
        return prefs.getInt("puzzleSolvedCount", 0) % SOLVES == 0;
    }

    static boolean isLaunchDue(final SharedPreferences prefs) {
        return System.currentTimeMillis() - prefs.getLong("lastNagTime", 0) >= INTERVAL_MILLIS;
    }
}
