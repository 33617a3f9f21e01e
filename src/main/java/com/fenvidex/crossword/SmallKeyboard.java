package com.fenvidex.crossword;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.view.KeyEvent;

/** The on-screen keyboard: it tells its listener each key's letter and KeyEvent key code. */
public class SmallKeyboard extends KeyboardView implements KeyboardView.OnKeyboardActionListener {
    KeyboardListener listener;

    public SmallKeyboard(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // The layout's tag names the keyboard: "custom1", "custom2", or none for the standard one
        setKeyboard(new Keyboard(context, keyboardXml((String) getTag())));
        setOnKeyboardActionListener(this);
    }

    /** The keyboard of a keyboard-layout setting. */
    static int keyboardXml(final String layout) {
        if ("custom1".equals(layout)) {
            return R.xml.keyboard_custom1;
        }
        if ("custom2".equals(layout)) {
            return R.xml.keyboard_custom2;
        }
        return R.xml.keyboard;
    }

    /** Shows or hides the popup of a pressed key. */
    void setPreviewPref(final boolean show) {
        setPreviewEnabled(show);
    }

    @Override
    public void onKey(final int primaryCode, final int[] keyCodes) {
        if (primaryCode == Keyboard.KEYCODE_DELETE) {
            listener.onKeyInput(' ', KeyEvent.KEYCODE_DEL);
        } else if (primaryCode == ' ') {
            listener.onKeyInput(' ', KeyEvent.KEYCODE_SPACE);
        } else {
            listener.onKeyInput((char) primaryCode, KeyEvent.KEYCODE_A + primaryCode - 'A');
        }
    }

    @Override
    public void onPress(final int primaryCode) {
    }

    @Override
    public void onRelease(final int primaryCode) {
    }

    @Override
    public void onText(final CharSequence text) {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }
}
