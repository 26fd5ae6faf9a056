/*
 * ImageView that stays square with its side taken from the width spec. It first takes the default
 * size from the incoming specs, then measures again with that width as an exact spec for both
 * dimensions. The height therefore always equals the width, whatever height was offered. Example:
 * an at-most width of 300 gives 300 by 300, and an unspecified width gives 0 by 0.
 */
package com.elvirio.library.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

@SuppressLint("AppCompatCustomView")
public class ConstrainImageView extends ImageView {
    public ConstrainImageView(Context context) {
        super(context);
    }

    public ConstrainImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ConstrainImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a default size of 0, an unspecified width spec yields 0 and a bounded spec yields
        // its size.
        super.setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int childWidthSize = super.getMeasuredWidth();
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
        heightMeasureSpec = widthMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
