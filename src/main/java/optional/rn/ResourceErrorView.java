/*
 * White vertical container that centers its children and shows a load-error message with an icon
 * above it. Callers create it and call showLoadError with the space available. Its requestLayout
 * override posts an extra measure and layout that reuse the view's current bounds, so added
 * children get placed.
 */
package optional.rn;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bytedance.ttgame.module.rn.impl.R;

public class ResourceErrorView extends LinearLayout {

    public ResourceErrorView(Context context) {
        super(context);
        this.initLayout();
    }

    public ResourceErrorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.initLayout();
    }

    public ResourceErrorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initLayout();
    }

    private void initLayout() {
        this.setOrientation(VERTICAL);
        this.setGravity(Gravity.CENTER);
        this.setBackgroundColor(Color.WHITE);
    }

    public void showLoadError(int width, int height) {
        // The icon side is half of the smaller dimension; for example, 1080 by 1920 gives 1080>>1
        // = 540 pixels.
        int errorIconSize = width < height ? width>>1 : height>>1;
        TextView textView = new TextView(getContext());
        textView.setText("load resource error, please try again");
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Horizontal padding here and the icon gap below are both 20dp converted to pixels.
        textView.setPadding(dpToPx(getContext(), 20), 0, dpToPx(getContext(), 20), 0);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(getResources().getColor(android.R.color.black));
        Drawable errorDrawable = getContext().getResources().getDrawable(R.drawable.sign_paper_error);
        // setCompoundDrawables uses the drawable's own bounds, so they must be set to the computed
        // square first or the icon will not have that size.
        errorDrawable.setBounds(0, 0, errorIconSize, errorIconSize);
        textView.setCompoundDrawables(null, errorDrawable, null, null);
        textView.setCompoundDrawablePadding(dpToPx(getContext(), 20));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        // Each call adds another TextView; nothing removes those added earlier.
        this.addView(textView, params);
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
        // After the normal request, a posted task measures with EXACTLY specs of the current width
        // and height and lays out at the current position. Children are then sized and placed
        // within the existing bounds on a later turn of the message loop.
        this.post(new Runnable() {
            @Override
            public void run() {
                measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
                layout(getLeft(), getTop(), getRight(), getBottom());
            }
        });
    }

    private int dpToPx(Context context, float dpValue) {
        if (context != null) {
            // Rounds to the nearest pixel: 20dp at density 2.625 is 52.5, plus 0.5 is 53.0,
            // truncated to 53. A null context yields 0.
            return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
        }
        return 0;
    }
}
