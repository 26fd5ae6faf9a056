/*
 * Radio button that measures itself square, forcing its height to equal its measured width.
 */
package com.torvolor.date.video.chat.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

import androidx.annotation.Nullable;

@SuppressLint("AppCompatCustomView")
public class ConstrainRadioButton extends RadioButton {

	public ConstrainRadioButton(Context context) {
		super(context);
	}

	public ConstrainRadioButton(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public ConstrainRadioButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
				getDefaultSize(0, heightMeasureSpec));
		int childWidthSize = super.getMeasuredWidth();
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
		// Passing the width spec for both dimensions makes the height equal the width. An exact or
		// at-most width of 300 px gives a 300 by 300 button, and an unspecified width gives 0 by
		// 0.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
