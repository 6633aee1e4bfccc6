/*
 * Replaces a page's content with a full-size ResourceErrorView that shows the load error.
 */
package com.facebook.react;

import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

import optional.rn.ResourceErrorView;

public class ScriptLoadUtil {

    /**
     * 清空页面并显示资源加载失败
     */
    public static void showLoadErrorClearPage(WeakReference<View> viewRef) {
        // A null reference, a collected view, or a view that is not a ViewGroup makes this a
        // no-op.
        View view = viewRef == null ? null : viewRef.get();
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup page = (ViewGroup) view;
        page.removeAllViews();
        ResourceErrorView errorView = new ResourceErrorView(page.getContext());
        page.addView(errorView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Uses the page's current size, which is 0 by 0 if it has not been laid out yet.
        errorView.showLoadError(page.getWidth(), page.getHeight());
    }
}
