/*
 * Lays out its children in a square whose side is the width the parent offers. It first records
 * its own size from the incoming specs, then re-runs the RelativeLayout measure with that width as
 * an exact spec on both axes.
 */
package com.elvirio.library.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

@SuppressLint("AppCompatCustomView")
public class ConstrainRelativeLayout extends RelativeLayout {

    public ConstrainRelativeLayout(Context context) {
        super(context);
    }


    public ConstrainRelativeLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }


    public ConstrainRelativeLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Forces a square layout whose side equals the measured width
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize with a suggested size of 0 returns the spec's size for AT_MOST and
        // EXACTLY, and 0 for UNSPECIFIED, so an unconstrained width gives a 0 by 0 layout.
        super.setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));

        int childWidthSize = getMeasuredWidth();

        widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);

        // Reusing the width spec as the height spec makes the parent's height constraint
        // irrelevant, so a 300-pixel-wide slot becomes 300 by 300.
        heightMeasureSpec = widthMeasureSpec;

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
