package com.fenvidex.crossword;

import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/** A puzzle's clues, all across clues then all down clues: the clue list, and the grid screen's clue bar. */
public class ClueAdapter extends BaseAdapter {
    private final Puzzle puzzle;
    /** The clue screen, while it shows this list. */
    ClueActivity clueActivity;
    /** The grid screen's clue bar: one line a clue. */
    boolean gridMode;
    /** Marks the clues that hold a wrong letter. */
    boolean showErrors;
    /** The highlighted clue. */
    Clue selectedClue;

    ClueAdapter(final Puzzle puzzle) {
        this.puzzle = puzzle;
    }

    @Override
    public int getCount() {
        return puzzle.acrossClues.length + puzzle.downClues.length;
    }

    @Override
    public Object getItem(final int position) {
        final int across = puzzle.acrossClues.length;
        return position < across ? puzzle.acrossClues[position] : puzzle.downClues[position - across];
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final TextView view = convertView != null ? (TextView) convertView : new TextView(parent.getContext());
        final Clue clue = (Clue) getItem(position);
        final Resources res = parent.getResources();
        view.setText(clue.number + (clue.direction.equals("ACROSS") ? " across: " : " down: ") + clue.text);
        view.setSingleLine(gridMode);
        view.setPadding(16, 16, 16, 16);
        view.setTextColor(res.getColor(showErrors && hasWrongLetter(clue) ? ColorIds.wrongLetter : ColorIds.letter));
        view.setBackgroundColor(clue == selectedClue ? res.getColor(ColorIds.wordHighlight) : Color.TRANSPARENT);
        return view;
    }

    private boolean hasWrongLetter(final Clue clue) {
        for (int i = 0; i < clue.answer.length(); i++) {
            final char letter = puzzle.letterOf(clue, i);
            if (!Puzzle.isEmpty(letter) && letter != clue.answer.charAt(i)) {
                return true;
            }
        }
        return false;
    }
}
