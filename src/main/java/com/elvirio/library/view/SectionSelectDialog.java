/*
 * Sets up two NumberPickers over the same list of labels from the arguments and keeps them at
 * least "difference" rows apart. checkDifference runs once after both wheels get their start
 * values, then on each wheel change, and it moves the wheel that did not change. Confirm reports
 * both wheel values as they stand; the outside area closes the dialog without reporting.
 */
package com.elvirio.library.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.elvirio.library.R;
import com.elvirio.library.listener.NoDoubleClickListener;

import java.util.ArrayList;

/**
 * Range picker over the "data" list: a low and a high wheel that keep at least "difference" rows
 * apart. Confirm returns the two indexes into "data" (low first); reset returns -198 for both.
 */
public class SectionSelectDialog extends DialogFragment implements NumberPicker.OnValueChangeListener {

    private OnConfirmListener onConfirmListener;
    private NumberPicker minPicker;
    private NumberPicker maxPicker;
    /**
     * Minimum gap in rows between the wheels, from the arguments. When it is unset it is 0, which
     * lets both wheels show the same row.
     */
    private int difference;

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStyle(STYLE_NORMAL, R.style.Dialog_Top_Bottom_Select);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_section_select, container, false);
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts empty; when there are arguments it is replaced by their list.
        ArrayList<String> data = new ArrayList<>();
        String headerTitle = null;
        boolean isReset = false;
        int minValue = 0;
        int maxValue = 0;

        // Every setting comes from the arguments; a missing key reads as false, null or 0.
        Bundle bundle = super.getArguments();
        if (bundle != null) {
            isReset = bundle.getBoolean("isReset");
            headerTitle = bundle.getString("headerTitle");
            minValue = bundle.getInt("minValue");
            maxValue = bundle.getInt("maxValue");
            difference = bundle.getInt("difference");
            data = bundle.getStringArrayList("data");
        }

        View view = super.getView();
        minPicker = view.findViewById(R.id.dialog_section_select_min_np);
        maxPicker = view.findViewById(R.id.dialog_section_select_max_np);
        View resetView = view.findViewById(R.id.dialog_section_select_reset_bt);
        TextView headerTv = view.findViewById(R.id.dialog_section_select_header_tv);
        // Reset is offered only when the caller asks for it.
        resetView.setVisibility(isReset ? View.VISIBLE : View.GONE);
        headerTv.setText(headerTitle);

        String[] values = data.toArray(new String[0]);
        // Both wheels share the same labels, so their values are indexes into the same list.
        initPicker(minPicker, values, minValue);
        initPicker(maxPicker, values, maxValue);
        // Called with true, so a start pair that is too close is fixed by moving the high wheel.
        checkDifference(true);
        initListener(view, resetView);
    }

    private void initPicker(NumberPicker picker, String[] values, int value) {
        picker.setMinValue(0);
        picker.setDisplayedValues(values);
        // The range runs from 0 to the last label index, one row per entry.
        picker.setMaxValue(values.length - 1);
        // Without wrapping, a wheel stops at the first and last rows instead of cycling past them.
        picker.setWrapSelectorWheel(false);
        // Out-of-range starts (such as -1 for an unknown entry) are clamped by the picker.
        picker.setValue(value);
        picker.setOnValueChangedListener(this);
    }

    private void initListener(View view, View resetView) {
        view.findViewById(R.id.dialog_section_select_empty_view).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        view.findViewById(R.id.dialog_section_select_confirm_bt).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (onConfirmListener != null) {
                    // The values are row indexes, not labels; the caller maps them back through
                    // its own list.
                    onConfirmListener.getValue(minPicker.getValue(), maxPicker.getValue());
                }
                dismissAllowingStateLoss();
            }
        });
        resetView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (onConfirmListener != null) {
                    onConfirmListener.getValue(-198, -198);
                }
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Tells checkDifference which wheel moved, so that it adjusts the other one.
        checkDifference(picker == minPicker);
    }

    /**
     * Moves the other wheel so that high - low is at least difference; for example with difference
     * 2, raising low to 5 pushes high to 7.
     */
    private void checkDifference(boolean minChanged) {
        int min = minPicker.getValue();
        int max = maxPicker.getValue();
        // The wheels are already far enough apart, so nothing moves.
        if (max - min >= difference) {
            return;
        }
        // Both wheels share the same range, so the high wheel's top index bounds both of them.
        int last = maxPicker.getMaxValue();
        if (minChanged) {
            // Pushes the high wheel up, then pulls the low wheel back if the high one hit the last
            // row. With difference 2 and 10 rows (last 9), low 8 gives high min(10, 9) = 9, then
            // low max(7, 0) = 7.
            max = Math.min(min + difference, last);
            min = Math.max(max - difference, 0);
        } else {
            // The mirror case: pushes the low wheel down, then lifts the high wheel if the low one
            // hit row 0. With difference 2, high moved to 1 gives low max(-1, 0) = 0, then high
            // min(2, last) = 2.
            min = Math.max(max - difference, 0);
            max = Math.min(min + difference, last);
        }
        // setValue does not fire the change listener, so these updates do not call back into this
        // method.
        minPicker.setValue(min);
        maxPicker.setValue(max);
    }

    /**
     * Called from confirm or reset, each of which then closes the dialog.
     */
    public interface OnConfirmListener {
        void getValue(int minValue, int maxValue);
    }
}
