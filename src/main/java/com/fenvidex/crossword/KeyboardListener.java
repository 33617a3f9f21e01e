package com.fenvidex.crossword;

/** Takes the keys of the small keyboard: the key's character and its KeyEvent key code. */
public interface KeyboardListener {
    void onKeyInput(char unicodeChar, int keyCode);
}
