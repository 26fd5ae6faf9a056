/*
 * Dialog that takes its start date and title from its arguments and shows them in a
 * DateChooseView. It keeps the latest year, 1-based month and day from onDateChanged, and confirm
 * passes them to onConfirmListener. Tapping the empty area dismisses the dialog without
 * confirming.
 */
package com.elvirio.library.controls.date;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.elvirio.library.R;
import com.elvirio.library.listener.NoDoubleClickListener;

/**
 * Date picker sheet. Args "year", "month" (0-based, Calendar.MONTH), "dayOfMonth", "headerTitle";
 * confirm hands back year, month 1-based (January = 1) and day.
 */
public class DatePickerDialog extends DialogFragment implements DateChooseView.OnDateChangedListener {

    private OnConfirmListener onConfirmListener;
    private int year;
    /**
     * Held 1-based from the moment the arguments are read, the same form onDateChanged delivers.
     */
    private int month;
    private int day;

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
        View view = inflater.inflate(R.layout.dialog_date_picker, container, false);
        // The window's own background is cleared, so only the layout's drawing shows.
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String headerTitle = null;
        // Without arguments, year, month and day all start at 0, and month becomes 1.
        int monthOfYear = 0;
        Bundle bundle = super.getArguments();
        if (bundle != null) {
            year = bundle.getInt("year");
            monthOfYear = bundle.getInt("month");
            day = bundle.getInt("dayOfMonth");
            headerTitle = bundle.getString("headerTitle");
        }
        // Converted at once, so confirming with no change still gives 1-based: for example, month
        // argument 4 is stored as 5.
        month = monthOfYear + 1;

        View view = super.getView();
        TextView headerTv = view.findViewById(R.id.dialog_date_picker_header_tv);
        DateChooseView dateChooseView = view.findViewById(R.id.dialog_date_picker_choose_view);
        headerTv.setText(headerTitle);
        // The view takes the 0-based month and does its own shift on each change.
        dateChooseView.init(year, monthOfYear, day, this);

        view.findViewById(R.id.dialog_date_picker_empty_view).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Allowing state loss lets the dialog close even after the host has saved its
                // state.
                dismissAllowingStateLoss();
            }
        });
        view.findViewById(R.id.dialog_date_picker_confirm_bt).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (onConfirmListener != null) {
                    // Hands back the last date shown: the arguments, or whatever onDateChanged
                    // stored since.
                    onConfirmListener.getValue(year, month, day);
                }
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public void onDateChanged(int year, int monthOfYear, int dayOfMonth) {
        this.year = year;
        // Already 1-based, because DateChooseView added one, so no shift is done here.
        this.month = monthOfYear;
        this.day = dayOfMonth;
    }

    public interface OnConfirmListener {
        void getValue(int year, int month, int day);
    }
}
