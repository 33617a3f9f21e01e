package com.fenvidex.crossword;

/** One clue as the lists show it, with the first cell of its answer. */
public class Clue {
    /** "ACROSS" or "DOWN". */
    final String direction;
    final String number;
    final String text;
    final String answer;
    boolean selected;
    int row;
    int column;

    Clue(final String direction, final String number, final String text, final String answer) {
        this.direction = direction;
        this.number = number;
        this.text = text;
        this.answer = answer;
    }
}
