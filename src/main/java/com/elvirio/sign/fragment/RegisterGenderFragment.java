/*
 * Shows a set of gender radio buttons, preselects the one matching the stored gender, and writes
 * the chosen value back into basicInfo when asked. Each button's tag holds the gender number as
 * text, and that tag is the only link between the UI and the integer. The continue view is enabled
 * only while a button is checked, and getMessage returns null as the sign that the step is
 * complete.
 */
package com.elvirio.sign.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;

import com.elvirio.library.entity.BasicInfo;
import com.elvirio.library.entity.Result;
import com.elvirio.library.mvp.view.IBaseView;
import com.elvirio.library.utils.UIHelper;
import com.elvirio.sign.R;
import com.elvirio.sign.presenter.SignPresenter;

public class RegisterGenderFragment extends BaseRegisterFragment<IBaseView, SignPresenter> implements IBaseView, RadioGroup.OnCheckedChangeListener {
    /**
     * Every child of this group is cast to RadioButton and must carry a tag whose text parses as
     * an int.
     */
    private RadioGroup genderRg;
    private View continueView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_gender, container, false);
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        continueView = rootView.findViewById(R.id.fragment_register_continue_view);

        genderRg = rootView.findViewById(R.id.fragment_register_gender_rg);

        initListener();
        loadData();
    }

    @Override
    protected void loadData() {
        // Values of 0 or below leave every button unchecked, so the continue view starts disabled.
        int gender = basicInfo.getGender();

        if (gender > 0) {

            int childCount = genderRg.getChildCount();
            // The match is by text, so a stored gender of 2 checks the child tagged "2"; a value
            // with no matching tag selects nothing.
            for (int i = 0; i < childCount; i++) {
                RadioButton radioBt = (RadioButton) genderRg.getChildAt(i);
                String tag = radioBt.getTag().toString();
                if (String.valueOf(gender).equals(tag)) {
                    radioBt.setChecked(true);
                    break;
                }
            }
        }
        int buttonId = genderRg.getCheckedRadioButtonId();

        // -1 is the RadioGroup value for "nothing checked".
        continueView.setEnabled(buttonId != -1);

    }


    @Override
    protected void initListener() {
        genderRg.setOnCheckedChangeListener(this);
        continueView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.fragment_register_continue_view) {
            super.getRegisterActivity().continueRegister();
        }
    }

    @Override
    public String getMessage() {
        // Null means no validation message, so the step may proceed.
        return genderRg.getCheckedRadioButtonId() == -1 ? UIHelper.getString(R.string.please_choose_gender) : null;
    }

    @Override
    public BasicInfo getBasicInfo() {
        // With nothing checked, basicInfo keeps whatever gender it already held.
        int radioId = genderRg.getCheckedRadioButtonId();
        if (radioId != -1) {
            RadioButton radioBt = genderRg.findViewById(radioId);
            String tag = radioBt.getTag().toString();
            int gender = Integer.parseInt(tag);
            basicInfo.setGender(gender);
        }

        return basicInfo;
    }


    @Override
    public void findDataCallBack(Result result, Object tag) {

    }

    @Override
    public SignPresenter createPresenter() {
        return new SignPresenter();
    }

    @Override
    public boolean isNetworkCheck() {
        return false;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Keeps the continue view in step with the selection after loadData has set its first
        // state.
        continueView.setEnabled(checkedId != -1);

    }
}
