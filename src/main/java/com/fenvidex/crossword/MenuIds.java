package com.fenvidex.crossword;

/** Menu resources by the names the code uses. */
final class MenuIds {
    static final int clueMenu = R.menu.clue_menu;
    static final int crosswordMenu = R.menu.crossword_menu;
}
