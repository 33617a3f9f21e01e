package com.fenvidex.crossword;

/** Drawable resources by the names the code uses. */
final class DrawableIds {
    static final int clueBox = R.drawable.clue_box;
}
