/*
 * Stand-in for LabelsView (com.donkingliang.labels.LabelsView): lays out labels left to right in
 * rows, wrapping when a row is full. With app:selectType="MULTI" a tap selects or unselects a
 * label; with the default NONE the labels only show, and taps go to the view's own click listener.
 */
package com.donkingliang.labels;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class LabelsView extends ViewGroup {

    private static final int SELECT_TYPE_MULTI = 4;

    private final boolean selectable;
    private final List<Object> labelDatas = new ArrayList<>();
    private int labelTextColor = Color.rgb(0x33, 0x33, 0x33);
    private int labelBackgroundResId;

    public LabelsView(Context context) {
        this(context, null);
    }

    public LabelsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int attr = context.getResources().getIdentifier("selectType", "attr", context.getPackageName());
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{attr});
        // Only MULTI (4) makes labels selectable here. The library also has single-choice select
        // types, which this stub shows as plain, unselectable labels.
        selectable = array.getInt(0, 0) == SELECT_TYPE_MULTI;
        array.recycle();
    }

    public interface LabelTextProvider<T> {

        CharSequence getLabelText(TextView label, int position, T data);
    }

    public void setLabels(List<String> labels) {
        setLabels(labels, new LabelTextProvider<String>() {
            @Override
            public CharSequence getLabelText(TextView label, int position, String data) {
                return data;
            }
        });
    }

    /**
     * Replaces the labels; none is selected afterwards.
     */
    public <T> void setLabels(List<T> labels, LabelTextProvider<T> provider) {
        removeAllViews();
        labelDatas.clear();
        for (int i = 0; i < labels.size(); i++) {
            TextView label = new TextView(getContext());
            // Padding and the 8 dp gaps used in measuring and layout are fixed here. The library
            // reads them from attributes such as labelTextPaddingLeft, wordMargin and lineMargin,
            // which this stub ignores.
            label.setPadding(dp(12), dp(6), dp(12), dp(6));
            label.setTextColor(labelTextColor);
            applyBackground(label);
            label.setText(provider.getLabelText(label, i, labels.get(i)));
            if (selectable) {
                label.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.setSelected(!v.isSelected());
                    }
                });
            }
            labelDatas.add(labels.get(i));
            addView(label);
        }
    }

    /**
     * Selects the labels at these positions (only with app:selectType="MULTI").
     */
    public void setSelects(List<Integer> positions) {
        if (selectable) {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setSelected(positions.contains(i));
            }
        }
    }

    /**
     * The data of the selected labels, in label order.
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> getSelectLabelDatas() {
        List<T> selected = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).isSelected()) {
                selected.add((T) labelDatas.get(i));
            }
        }
        return selected;
    }

    public void setLabelTextColor(int color) {
        labelTextColor = color;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(color);
        }
    }

    public void setLabelBackgroundResource(int resId) {
        labelBackgroundResId = resId;
        for (int i = 0; i < getChildCount(); i++) {
            applyBackground(getChildAt(i));
        }
    }

    /**
     * Without a background set, labels are light grey and light purple when selected.
     */
    private void applyBackground(View label) {
        if (labelBackgroundResId != 0) {
            label.setBackgroundResource(labelBackgroundResId);
        } else {
            StateListDrawable background = new StateListDrawable();
            background.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(Color.rgb(0xD1, 0xC4, 0xE9)));
            background.addState(new int[0], new ColorDrawable(Color.rgb(0xEE, 0xEE, 0xEE)));
            label.setBackground(background);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            if (x > 0 && bounded && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += rowHeight + dp(8);
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + dp(8);
            widest = Math.max(widest, x - dp(8));
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        int width = widest + getPaddingLeft() + getPaddingRight();
        int height = y + rowHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxX = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() > maxX) {
                x = getPaddingLeft();
                y += rowHeight + dp(8);
                rowHeight = 0;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + dp(8);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
