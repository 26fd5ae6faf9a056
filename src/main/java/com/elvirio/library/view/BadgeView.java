package com.elvirio.library.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elvirio.library.R;
import com.elvirio.library.utils.Tools;

/**
 * Small red label laid over a target view. setTargetView puts the badge into the target's
 * FrameLayout parent, or wraps the target in a new FrameLayout that takes its place and layout
 * params. Margins are in dp. With showNum the text is a count drawn in a round dot, otherwise a
 * word such as "New" in a pill.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        GradientDrawable background = new GradientDrawable();
        background.setColor(ContextCompat.getColor(context, R.color.view_badge_bg));
        background.setCornerRadius(Tools.dip2px(9));
        setBackground(background);
        setMinHeight(Tools.dip2px(18));
        setShowNum(true);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public void setBadgeGravity(int gravity) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.gravity = gravity;
        setLayoutParams(params);
    }

    public void setBadgeMargin(int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.setMargins(Tools.dip2px(left), Tools.dip2px(top), Tools.dip2px(right), Tools.dip2px(bottom));
        setLayoutParams(params);
    }

    public void setShowNum(boolean showNum) {
        int padding = Tools.dip2px(showNum ? 0 : 6);
        setPadding(padding, 0, padding, 0);
        setMinWidth(showNum ? Tools.dip2px(18) : 0);
    }

    public void setTextValue(String text) {
        setText(text);
    }

    public void setTextValue(String text, boolean showNum) {
        setShowNum(showNum);
        setText(text);
    }

    public void setTargetView(View target) {
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent instanceof FrameLayout) {
            parent.addView(this);
        } else {
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams targetParams = target.getLayoutParams();
            parent.removeView(target);
            FrameLayout container = new FrameLayout(getContext());
            target.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(target);
            container.addView(this);
            parent.addView(container, index, targetParams);
        }
    }
}
