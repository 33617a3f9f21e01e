package com.fenvidex.crossword;

/** Flags that the screens read: the settings (set by loadSettings) and the edition's notices. */
final class FeatureFlags {
    static boolean alwaysShowKeyboard;
    static boolean keepCursorOnSpace;
    static boolean keepCursorOnDelete;
    static boolean autoNextClue;
    static boolean nextClueWhenFilled;
    static boolean showErrors;
    /** True in the trial edition, which shows the preview notice once. */
    static boolean isPreview;
    static boolean previewNoticeShown;
    /** The clue box keeps clear of the status bar above the window. */
    static boolean useStatusBarOffset = true;
}
