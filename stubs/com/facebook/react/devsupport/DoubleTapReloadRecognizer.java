// Stand-in for React Native's DoubleTapReloadRecognizer: tells when R is pressed twice in a row.
package com.facebook.react.devsupport;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

public class DoubleTapReloadRecognizer {
    private static final long DOUBLE_TAP_DELAY = 200;
    private long mLastTapTime = -DOUBLE_TAP_DELAY;

    public boolean didDoubleTapR(int keyCode, View view) {
        if (keyCode != KeyEvent.KEYCODE_R || view instanceof EditText) {
            return false;
        }
        long now = SystemClock.uptimeMillis();
        boolean doubleTap = now - mLastTapTime < DOUBLE_TAP_DELAY;
        mLastTapTime = doubleTap ? -DOUBLE_TAP_DELAY : now;
        return doubleTap;
    }
}
