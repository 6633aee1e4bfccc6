/*
 * Checks that ScriptLoadUtil.showLoadErrorClearPage, given a weak reference to a page, removes the
 * page's existing child and puts a ResourceErrorView in its place. That view's first child is a
 * TextView with the error text and a top compound drawable.
 */
package com.facebook.react;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import optional.rn.ResourceErrorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScriptLoadUtilTest {

    @Test
    public void loadErrorReplacesPageWithErrorView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout page = new FrameLayout(activity);
        page.addView(new View(activity));
        activity.setContentView(page);

        // The page stays reachable through the activity's content view, so the weak reference
        // still holds it during the call.
        ScriptLoadUtil.showLoadErrorClearPage(new WeakReference<View>(page));

        assertEquals(1, page.getChildCount());
        assertTrue(page.getChildAt(0) instanceof ResourceErrorView);
        TextView text = (TextView) ((ResourceErrorView) page.getChildAt(0)).getChildAt(0);
        assertEquals("load resource error, please try again", text.getText().toString());
        // Index 1 of getCompoundDrawables is the top drawable, in the order left, top, right,
        // bottom.
        assertNotNull(text.getCompoundDrawables()[1]);
    }
}
