/*
 * Gives view and menu item ids short static names, each field holding the R.id of the same name.
 * The layout views come first, among them the clue list, the three keyboard views and the grid,
 * and then the options-menu entries.
 */
package com.fenvidex.crossword;

/** View and menu item ids by the names the code uses. */
final class ViewIds {
    static final int clueList = R.id.clueList;
    static final int clueLayout = R.id.clueLayout;
    static final int smallKeyboard = R.id.smallKeyboard;
    /**
     * One keyboard view for each layout setting; SmallKeyboard.keyboardXml maps the same names,
     * custom1 and custom2, to keyboard XML.
     */
    static final int smallKeyboardCustom1 = R.id.smallKeyboardCustom1;
    static final int smallKeyboardCustom2 = R.id.smallKeyboardCustom2;
    static final int panel = R.id.panel;
    static final int clueBar = R.id.clueBar;
    static final int clueText = R.id.clueText;
    static final int crosswordView = R.id.crosswordView;
    static final int menuCheck = R.id.menuCheck;
    static final int menuSettings = R.id.menuSettings;
    static final int menuHelp = R.id.menuHelp;
    static final int menuClose = R.id.menuClose;
    static final int menuClues = R.id.menuClues;
    static final int menuReveal = R.id.menuReveal;
    static final int menuNext = R.id.menuNext;
    static final int menuPrevious = R.id.menuPrevious;
}
