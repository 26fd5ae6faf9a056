/*
 * LinearLayout kept square by the same two-pass measure: the width resolved from the incoming spec
 * becomes an exact spec for both width and height. That square spec is what LinearLayout uses to
 * measure its children, so they are laid out in a box as tall as it is wide. Example: a width
 * bound of 400 gives a 400 by 400 layout.
 */
package com.elvirio.library.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

@SuppressLint("AppCompatCustomView")
public class ConstrainLinearLayout extends LinearLayout {
    public ConstrainLinearLayout(Context context) {
        super(context);
    }

    public ConstrainLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ConstrainLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize with 0 returns 0 under an unspecified width spec, so in that case the
        // layout collapses to 0 by 0.
        super.setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int childWidthSize = super.getMeasuredWidth();
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
        heightMeasureSpec = widthMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
