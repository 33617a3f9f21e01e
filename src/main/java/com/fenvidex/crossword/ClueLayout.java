package com.fenvidex.crossword;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The clue screen's root layout: when a hardware keyboard opens or closes, the small keyboard makes way or comes back. */
public class ClueLayout extends LinearLayout {
    private ClueActivity clueActivity;

    public ClueLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    void setClueActivity(final ClueActivity activity) {
        clueActivity = activity;
    }

    @Override
    protected void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        CrosswordActivity.readKeyboard(newConfig);
        if (clueActivity.isKeyboardWanted()) {
            ClueActivity.showSmallKeyboard();
        } else {
            ClueActivity.hideSmallKeyboard();
        }
    }
}
