/*
 * Wraps a DatePicker inflated from view_date_choose and shifts its 0-based month to 1-based before
 * passing a change to the listener.
 */
package com.elvirio.library.controls.date;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.DatePicker;
import android.widget.FrameLayout;

import com.elvirio.library.R;

/**
 * Month/day/year wheels. init takes a 0-based month like Calendar.MONTH; the listener gets the
 * month 1-based (January = 1), the form callers print as MM.
 */
public class DateChooseView extends FrameLayout {

    private final DatePicker datePicker;

    public DateChooseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated straight into this FrameLayout, so the picker is its child.
        LayoutInflater.from(context).inflate(R.layout.view_date_choose, this, true);
        datePicker = findViewById(R.id.view_date_choose_picker);
    }

    public void init(int year, int monthOfYear, int dayOfMonth, final OnDateChangedListener listener) {
        // The start date is set at once; the listener hears only changes the user makes
        // afterwards.
        datePicker.init(year, monthOfYear, dayOfMonth, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                if (listener != null) {
                    // For example, picking May gives 4 from the picker, and the listener receives
                    // 5; a null listener just ignores changes.
                    listener.onDateChanged(year, monthOfYear + 1, dayOfMonth);
                }
            }
        });
    }

    public interface OnDateChangedListener {
        void onDateChanged(int year, int monthOfYear, int dayOfMonth);
    }
}
