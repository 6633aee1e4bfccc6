// Stand-in for React Native's DoubleTapReloadRecognizer: the stand-in has no reload by key, so it never reports a double tap of R.
package com.facebook.react.devsupport;

import android.view.View;

public class DoubleTapReloadRecognizer {

    public boolean didDoubleTapR(int keyCode, View view) {
        return false;
    }
}
