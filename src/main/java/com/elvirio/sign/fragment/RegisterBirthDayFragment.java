/*
 * Registration step for the birthday. loadData seeds the date picker from the stored MM-dd-yyyy
 * birthday, or from today minus 30 years if none is stored or it does not parse. Each date change
 * formats the date as MM-dd-yyyy, stores that string in the age TextView's tag and shows the
 * computed age. getBasicInfo copies the tag into BasicInfo, so until then the tag is the only
 * place the chosen birthday is kept.
 */
package com.elvirio.sign.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elvirio.library.controls.date.DateChooseView;
import com.elvirio.library.entity.BasicInfo;
import com.elvirio.library.entity.Result;
import com.elvirio.library.mvp.view.IBaseView;
import com.elvirio.library.utils.StringUtils;
import com.elvirio.library.utils.Tools;
import com.elvirio.sign.R;
import com.elvirio.sign.activity.RegisterActivity;
import com.elvirio.sign.presenter.SignPresenter;

import java.util.Calendar;
import java.util.Date;

public class RegisterBirthDayFragment extends BaseRegisterFragment<IBaseView, SignPresenter> implements IBaseView, DateChooseView.OnDateChangedListener {

    private DateChooseView dateChooseView;
    private TextView ageTv;
    private View continueView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_birthday, container, false);
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        dateChooseView = v.findViewById(R.id.activity_register_date_choose_view);
        continueView = v.findViewById(R.id.fragment_register_continue_view);
        ageTv = v.findViewById(R.id.activity_register_age_tv);
        initListener();
        loadData();
    }

    @Override
    protected void loadData() {
        Calendar calendar = Calendar.getInstance();
        Calendar chooseDate = Calendar.getInstance();
        String birthDay = basicInfo.getBirthday();
        // The default keeps today's month and day; for example, a current year of 2024 gives 1994.
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 30);
        Date date = null;
        if (!StringUtils.isEmpty(birthDay)) {
            date = Tools.getDate(birthDay, "MM-dd-yyyy");
        }
        // A null parse result falls back to the 30-years-back default.
        chooseDate.setTime(date == null ? calendar.getTime() : date);
        int year = chooseDate.get(Calendar.YEAR);
        int month = chooseDate.get(Calendar.MONTH);
        int day = chooseDate.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is 0-based and is handed to the picker unchanged.
        dateChooseView.init(year, month, day, this);
        // Called directly so the age text and its tag are filled before the user touches the
        // picker. The listener takes the month 1-based, as the picker hands it on.
        onDateChanged(year, month + 1, day);
    }

    @Override
    protected void initListener() {
        continueView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.fragment_register_continue_view) {
            RegisterActivity activity = super.getRegisterActivity();
            activity.continueRegister();
        }
    }

    @Override
    public BasicInfo getBasicInfo() {
        // Relies on the tag set through onDateChanged in loadData; called before initViews, getTag
        // returns null and this throws.
        String birthDay = ageTv.getTag().toString();
        basicInfo.setBirthday(birthDay);
        return basicInfo;
    }


    @Override
    public SignPresenter createPresenter() {
        return new SignPresenter();
    }


    @Override
    public void onDateChanged(int year, int monthOfYear, int dayOfMonth) {
        // Expects a 1-based month, so that getBirthDay produces a real month number.
        String birthDay = getBirthDay(year, monthOfYear, dayOfMonth);
        ageTv.setTag(birthDay);
        int age = Tools.getAgeByBirth(birthDay);
        ageTv.setText(String.valueOf(age));
    }

    /**
     * Pads month and day to two digits but leaves the year as given. For example, (2000, 3, 7)
     * gives "03-07-2000" and (1990, 11, 25) gives "11-25-1990". The format matches the
     * "MM-dd-yyyy" pattern that loadData parses.
     */
    private String getBirthDay(int year, int monthOfYear, int dayOfMonth) {
        return (monthOfYear < 10 ? ("0" + monthOfYear) : monthOfYear)
                + "-" +
                (dayOfMonth < 10 ? ("0" + dayOfMonth) : dayOfMonth)
                + "-" + year;
    }

    @Override
    public void findDataCallBack(Result result, Object data) {

    }

    @Override
    public String getMessage() {
        // Any date the picker allows is accepted, so there is never a blocking message.
        return null;
    }

    @Override
    public boolean isNetworkCheck() {
        // The birthday travels in basicInfo with no network call at this step.
        return false;
    }

}
