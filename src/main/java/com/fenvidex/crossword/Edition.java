package com.fenvidex.crossword;

import android.content.pm.ApplicationInfo;

/** This build's edition: the platform it is made for, and whether it is the trial. */
final class Edition {
    static final String platform = "android";

    /** The trial is built under its own package name, which ends in ".trial". */
    static boolean isTrial(final ApplicationInfo info) {
        return info.packageName.endsWith(".trial");
    }
}
