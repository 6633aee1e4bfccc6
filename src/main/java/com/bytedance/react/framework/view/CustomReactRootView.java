/*
 * ReactRootView that runs a one-shot callback after its first draw pass. A caller sets the
 * callback, and the next dispatchDraw calls it once and drops it.
 */
package com.bytedance.react.framework.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.facebook.react.ReactRootView;

/**
 * 首次绘制时回调的ReactRootView
 */
public class CustomReactRootView extends ReactRootView {

    /**
     * Holds a value only until the next draw, which clears it before use.
     */
    private FirstDisplayCallback firstDisplayCallback;

    public CustomReactRootView(Context context) {
        super(context);
    }

    public CustomReactRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFirstDisplayCallback(FirstDisplayCallback callback) {
        this.firstDisplayCallback = callback;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the callback fires after content is on the canvas.
        super.dispatchDraw(canvas);
        if (firstDisplayCallback != null) {
            // Cleared before the call, so a callback that sets a new one or triggers a redraw does
            // not run twice.
            FirstDisplayCallback callback = firstDisplayCallback;
            firstDisplayCallback = null;
            callback.onFirstDisplay();
        }
    }

    public interface FirstDisplayCallback {
        void onFirstDisplay();
    }
}
