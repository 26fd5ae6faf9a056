/*
 * Shows a bottom-style selection dialog built from a list of MutableArray items passed in the
 * arguments bundle, pre-checking the items that match a second list. Multiple mode builds check
 * boxes; single mode builds radio buttons in one RadioGroup. The check-change handlers keep the
 * confirm button enabled only while something is checked. Confirm reads the checked items back
 * from the view tags and hands them to OnConfirmListener, and reset hands over an empty list. Both
 * of these, and a tap on the empty area, dismiss the dialog. Views are looked up and filled in
 * onActivityCreated, after onCreateView has inflated them.
 */
package com.elvirio.library.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.elvirio.library.R;
import com.elvirio.library.application.App;
import com.elvirio.library.entity.MutableArray;
import com.elvirio.library.listener.NoDoubleClickListener;

import java.util.ArrayList;
import java.util.List;

public class DataSelectDialog extends DialogFragment implements RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Optional receiver of the result; when it is null, confirm and reset only dismiss the dialog.
     */
    private OnConfirmListener onConfirmListener;
    private View confirmView;
    private View emptyView;
    private View resetView;
    private TextView headerTv;
    private LinearLayout contentView;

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
        View view = inflater.inflate(R.layout.dialog_data_select, container, false);
        // The transparent window background leaves the whole visible shape to the inflated layout;
        // with isTransparent set, a dim amount of 0 also leaves the screen behind undarkened.
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Bundle bundle = super.getArguments();

        if (bundle != null) {
            if (bundle.getBoolean("isTransparent", false)) {
                super.getDialog().getWindow().setDimAmount(0);
            }
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        List<MutableArray> allData = null;
        List<MutableArray> selectData = null;
        String headerTitle = null;
        boolean isReset = false;
        boolean isMultiple = false;

        // Without arguments every local keeps its default, so no items are built, the header text
        // is null and the reset button stays hidden.
        Bundle bundle = super.getArguments();
        if (bundle != null) {
            isReset = bundle.getBoolean("isReset");
            isMultiple = bundle.getBoolean("isMultiple");
            headerTitle = bundle.getString("headerTitle");
            allData = bundle.getParcelableArrayList("allData");
            selectData = bundle.getParcelableArrayList("selectData");
        }

        View view = super.getView();
        contentView = view.findViewById(R.id.dialog_data_select_content_view);
        // confirmView must be assigned before initData runs, because pre-checking an item there
        // fires the check-change handlers that enable or disable it.
        confirmView = view.findViewById(R.id.dialog_data_select_confirm_bt);
        emptyView = view.findViewById(R.id.dialog_data_select_empty_view);
        resetView = view.findViewById(R.id.dialog_data_select_reset_bt);
        headerTv = view.findViewById(R.id.dialog_data_select_header_tv);
        resetView.setVisibility(isReset ? View.VISIBLE : View.GONE);

        initData(allData, selectData, isMultiple);
        headerTv.setText(headerTitle);
        initListener(isMultiple);
    }

    /**
     * Returns without adding views when allData is null. An item counts as selected when both its
     * id and its key equal those of some entry in selectData. Each view keeps its item as its tag
     * so the confirm handler can read it back.
     */
    private void initData(List<MutableArray> allData, List<MutableArray> selectData, boolean isMultiple) {
        if (allData == null) {
            return;
        }

        if (isMultiple) {
            for (int i = 0; i < allData.size(); i++) {
                LayoutInflater.from(App.mContext).inflate(R.layout.data_check_item, contentView, true);
                // The index i * 2 relies on each inflation of data_check_item adding two children
                // to contentView with the check box first: item 0 is child 0, item 1 is child 2,
                // and so on.
                CheckBox checkBox = (CheckBox) contentView.getChildAt(i * 2);

                MutableArray item = allData.get(i);
                checkBox.setOnCheckedChangeListener(this);
                checkBox.setText(item.getKey());
                checkBox.setTag(item);

                if (selectData == null) {
                    continue;
                }
                for (MutableArray selected : selectData) {
                    if (item.getId().equals(selected.getId()) && item.getKey().equals(selected.getKey())) {
                        checkBox.setChecked(true);
                    }
                }
            }
        } else {
            // The RadioGroup is the one child initData adds in single mode, and the confirm
            // handler later reads it back as contentView's child 0.
            RadioGroup radioGroup = new RadioGroup(App.mContext);
            radioGroup.setOnCheckedChangeListener(this);
            contentView.addView(radioGroup);

            for (int j = 0; j < allData.size(); j++) {
                LayoutInflater.from(App.mContext).inflate(R.layout.data_radio_item, radioGroup, true);
                // This uses the same two-children-per-item layout as multiple mode. If entries of
                // selectData match several items, the RadioGroup keeps only the last one checked.
                RadioButton radioButton = (RadioButton) radioGroup.getChildAt(j * 2);

                MutableArray item = allData.get(j);
                radioButton.setText(item.getKey());
                radioButton.setTag(item);

                if (selectData == null) {
                    continue;
                }
                for (MutableArray selected : selectData) {
                    if (item.getId().equals(selected.getId()) && item.getKey().equals(selected.getKey())) {
                        radioButton.setChecked(true);
                    }
                }
            }
        }
    }

    private void initListener(boolean isMultiple) {
        emptyView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        confirmView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                List<MutableArray> selectList = new ArrayList<>();
                if (isMultiple) {
                    // The loop scans every child and skips anything that is not a CheckBox, so the
                    // list comes out in the order of allData.
                    for (int i = 0, size = contentView.getChildCount(); i < size; i++) {

                        View childAt = contentView.getChildAt(i);
                        if (childAt instanceof CheckBox) {
                            CheckBox checkBox = (CheckBox) childAt;

                            if (checkBox.isChecked()) {
                                MutableArray item = (MutableArray) checkBox.getTag();
                                selectList.add(item);
                            }
                        }
                    }
                } else {
                    RadioGroup radioGroup = (RadioGroup) contentView.getChildAt(0);
                    // A value of -1 means no button is checked, and the listener then receives an
                    // empty list.
                    int radioButtonId = radioGroup.getCheckedRadioButtonId();
                    if (radioButtonId != -1) {
                        RadioButton radioButton = radioGroup.findViewById(radioButtonId);
                        MutableArray item = (MutableArray) radioButton.getTag();
                        selectList.add(item);
                    }
                }

                if (onConfirmListener != null) {
                    onConfirmListener.getValue(selectList);
                }
                dismissAllowingStateLoss();
            }
        });

        resetView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Reset reports an empty selection, the same result as confirming with nothing
                // checked.
                List<MutableArray> selectList = new ArrayList<>();
                if (onConfirmListener != null) {
                    onConfirmListener.getValue(selectList);
                }
                dismissAllowingStateLoss();
            }
        });

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Confirm is enabled exactly while a radio button is checked; the group is queried
        // directly rather than trusting checkedId.
        int radioButtonId = group.getCheckedRadioButtonId();
        confirmView.setEnabled(radioButtonId != -1);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        boolean anyChecked = false;
        // Instead of keeping a count, each change rescans the boxes and stops at the first checked
        // one, so unchecking the last box disables confirm.
        for (int i = 0, size = contentView.getChildCount(); i < size; i++) {

            View childAt = contentView.getChildAt(i);
            if (childAt instanceof CheckBox) {
                CheckBox checkBox = (CheckBox) childAt;
                if (checkBox.isChecked()) {
                    anyChecked = true;
                    break;
                }
            }
        }
        confirmView.setEnabled(anyChecked);
    }

    public interface OnConfirmListener {
        void getValue(List<MutableArray> selectList);
    }
}
