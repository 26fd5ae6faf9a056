/*
 * Edits the user's match preferences: which gender to be shown and an age range. initViews loads
 * the stored preference from the user manager and restores the radio choice and the age text. The
 * age entries are kept as a list in the age TextView's tag, which the range dialog and the save
 * handler both read and overwrite. Saving builds a new preference from the screen and sends it
 * only when both gender and age range are set. On success the returned preference replaces the
 * stored one and the screen closes.
 */
package com.torvolor.date.video.chat.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.elvirio.library.activity.BaseMvpActivity;
import com.elvirio.library.entity.BasePreferenceInfo;
import com.elvirio.library.entity.BasicInfo;
import com.elvirio.library.entity.KeyValue;
import com.elvirio.library.entity.MutableArray;
import com.elvirio.library.entity.Result;
import com.elvirio.library.manager.AppDataManager;
import com.elvirio.library.manager.AppUserManager;
import com.elvirio.library.mvp.view.IBaseView;
import com.elvirio.library.utils.StringUtils;
import com.elvirio.library.utils.UIHelper;
import com.elvirio.library.view.SectionSelectDialog;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torvolor.date.video.chat.R;
import com.torvolor.date.video.chat.data.MatureDataID;
import com.torvolor.date.video.chat.presenter.HomePresenter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered with ARouter under this path so it can be opened by route string.
 */
@Route(path = "/app/PreferencesActivity")
public class PreferencesActivity extends BaseMvpActivity<IBaseView, HomePresenter>
        implements IBaseView {

    private RadioGroup showMeRg;
    private View rightView;
    private RadioButton womenRb;
    private RadioButton menRb;
    private RadioButton allRb;
    private TextView ageRangeTv;
    private View ageRangeView;
    /**
     * The preference loaded at start; only initData reads it.
     */
    private BasePreferenceInfo preferenceInfo;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_preferences);
        return true;
    }

    @Override
    public HomePresenter createPresenter() {
        return new HomePresenter();
    }

    @Override
    protected void initViews() {
        // The user info is dereferenced without a null check, so it must be available when this
        // screen opens.
        BasicInfo userInfo = AppUserManager.Instance().getUserInfo();
        preferenceInfo = userInfo.getPreference();

        ageRangeView = findViewById(R.id.activity_preferences_age_range_view);
        womenRb = findViewById(R.id.activity_preferences_show_me_women_rb);
        ageRangeTv = findViewById(R.id.activity_preferences_age_range_tv);
        rightView = findViewById(R.id.header_layout_right_operate_view);
        menRb = findViewById(R.id.activity_preferences_show_me_men_rb);
        allRb = findViewById(R.id.activity_preferences_show_me_all_rb);
        showMeRg = findViewById(R.id.activity_preferences_show_me_rg);

        TextView headerContentTv = findViewById(R.id.header_layout_content_tv);
        headerContentTv.setText(R.string.lab_preferences);
        initData();
    }

    private void initData() {
        // With no stored preference, no radio button is checked and the age text stays empty, so
        // the user must set both before a save is sent.
        if (preferenceInfo != null) {
            // Gender codes: "1" checks women, "2" checks men, and any other value, including null,
            // checks all.
            if ("1".equals(preferenceInfo.getGender())) {
                womenRb.setChecked(true);
            } else if ("2".equals(preferenceInfo.getGender())) {
                menRb.setChecked(true);
            } else {
                allRb.setChecked(true);
            }
            initExtraData(preferenceInfo.getAgeRange(), MatureDataID.SDItemDictionaryTypeAGE.getId(), ageRangeTv);
        }
    }

    /**
     * Restores the age selection from the stored comma string by matching each part against the
     * dictionary id (index 1). Matches follow dictionary order, not stored order. For example,
     * labels 18 and 30 show as "18 - 30". If the string is empty, the method returns early and
     * leaves the tag unset.
     */
    private void initExtraData(String ageRange, int dataId, TextView textView) {
        if (StringUtils.isEmpty(ageRange)) {
            return;
        }
        // String.split drops trailing empty strings, so "3,5," gives two parts; an empty part
        // between commas matches no id.
        String[] ageParts = ageRange.split(",");
        KeyValue kv = AppDataManager.Instance().findDataById(dataId);
        Type type = new TypeToken<List<List<String>>>() {}.getType();
        List<List<String>> data = new Gson().fromJson(kv.getValue(), type);
        List<MutableArray> ageList = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            List<String> datum = data.get(i);
            String id = datum.get(1);
            String key = datum.get(0);
            String watchKey = datum.size() > 2 ? datum.get(2) : null;
            MutableArray ma = new MutableArray(id, key, watchKey);
            // An id that appears in more than one part is added once per occurrence.
            for (String agePart : ageParts) {
                if (id.equals(agePart)) {
                    ageList.add(ma);
                }
            }
        }
        StringBuffer text = new StringBuffer();
        for (MutableArray ma : ageList) {
            // Only the age dictionary gets the range separator; any other id would be joined with
            // ", ".
            String split =
                    dataId == MatureDataID.SDItemDictionaryTypeAGE.getId() ? " - " : ", ";
            text.append(StringUtils.isEmpty(text.toString())
                    ? ma.getKey() : split + ma.getKey());
        }
        textView.setText(text.toString());
        // The matched entries stay on the view so the save and the range dialog can read the ids
        // back.
        textView.setTag(ageList);
    }

    @Override
    protected void initListener() {
        ageRangeView.setOnClickListener(new ClickListener());
        rightView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.activity_preferences_age_range_view) {
            // Opens the range dialog over the whole age list (needCheckBounds true), with
            // difference 5 and no reset.
            selectCombinationData(ageRangeTv, MatureDataID.SDItemDictionaryTypeAGE,
                    R.string.lab_age_range, true, 5, false);
        } else if (v.getId() == R.id.header_layout_right_operate_view) {
            int checkedRadioButtonId = showMeRg.getCheckedRadioButtonId();
            // A fresh object, separate from the field, so only values currently on screen are
            // sent.
            BasePreferenceInfo preferenceInfo = new BasePreferenceInfo();
            if (checkedRadioButtonId != -1) {
                RadioButton radioButton = showMeRg.findViewById(checkedRadioButtonId);
                Object tag = radioButton.getTag();
                // Each radio button must carry a tag in the layout; its string is the gender code
                // sent, and a button without one would throw here.
                preferenceInfo.setGender(tag.toString());
            }
            ArrayList<MutableArray> ageList = (ArrayList<MutableArray>) ageRangeTv.getTag();
            if (ageList != null && ageList.size() > 0) {
                StringBuffer value = new StringBuffer();
                for (MutableArray ma : ageList) {
                    value.append(StringUtils.isEmpty(value.toString())
                            ? ma.getId() : "," + ma.getId());
                }
                preferenceInfo.setAgeRange(value.toString());
            }

            // Nothing is sent unless both parts are set, and in that case the screen simply stays
            // open.
            if (!StringUtils.isEmpty(preferenceInfo.getGender())
                    && !StringUtils.isEmpty(preferenceInfo.getAgeRange())) {
                mPresenter.updatePreference(preferenceInfo, true);
            }
        }
    }

    /**
     * Builds the label list shown by the range dialog from the dictionary JSON ([label, id,
     * optional watch key]). It also builds a label-to-entry map so the selected indexes can be
     * turned back into entries.
     */
    private void selectCombinationData(final TextView view, MatureDataID dataID, int labId,
                            boolean needCheckBounds, int difference, boolean isReset) {
        Map<String, MutableArray> dataMap;
        KeyValue kv = AppDataManager.Instance().findDataById(dataID.getId());
        Type type = new TypeToken<List<List<String>>>() {}.getType();
        List<List<String>> data = new Gson().fromJson(kv.getValue(), type);
        dataMap = new LinkedHashMap<>();
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            List<String> datum = data.get(i);
            String id = datum.get(1);
            String key = datum.get(0);
            String watchKey = datum.size() > 2 ? datum.get(2) : null;
            MutableArray ma = new MutableArray(id, key, watchKey);
            // Keyed by label, so a repeated label keeps the later entry while keys still lists
            // that label twice.
            dataMap.put(key, ma);
            // && binds before ||. With needCheckBounds true, every label is kept. Otherwise the
            // first and last are dropped, so 6 entries give keys for indexes 1 to 4, and dialog
            // index 0 then means entry 1.
            if (i != 0 && i != data.size() - 1 || needCheckBounds) {
                keys.add(key);
            }
        }

        final SectionSelectDialog dialog = new SectionSelectDialog();
        dialog.setOnConfirmListener(new SectionSelectDialog.OnConfirmListener() {
            @Override
            public void getValue(int minValue, int maxValue) {
                StringBuffer text = new StringBuffer();
                List<MutableArray> ageList = new ArrayList<>();
                // -198 marks an unset selection
                if (minValue != -198 &&
                        maxValue != -198) {
                    // The dialog returns indexes into keys. The tag list holds the entry at
                    // minValue first, then the entry at maxValue, and the text joins them in that
                    // order with " - ".
                    String max = keys.get(maxValue);
                    String min = keys.get(minValue);
                    MutableArray maMax = dataMap.get(max);
                    MutableArray maMin = dataMap.get(min);
                    ageList.add(maMin);
                    ageList.add(maMax);
                    for (MutableArray ma : ageList) {
                        text.append(StringUtils.isEmpty(text.toString())
                                ? ma.getKey() : " - " + ma.getKey());
                    }
                }

                // With the unset marker the text becomes empty and the tag an empty list, which
                // the save treats as no age range.
                view.setText(text.toString());
                view.setTag(ageList);
            }
        });
        Bundle bundle = new Bundle();
        ArrayList<MutableArray> ageList = (ArrayList<MutableArray>) view.getTag();
        // Both start at 0 and are overridden only when the tag holds exactly two entries.
        int min = 0;
        int max = 0;
        if (ageList != null && ageList.size() == 2) {
            MutableArray maMin = ageList.get(0);
            MutableArray maMax = ageList.get(1);
            min = keys.indexOf(maMin.getId());
            max = keys.indexOf(maMax.getId());
        }
        bundle.putInt("minValue", min);
        bundle.putInt("maxValue", max);
        bundle.putBoolean("isReset", isReset);
        // keys is created as an ArrayList above, so this cast holds.
        bundle.putStringArrayList("data", (ArrayList<String>) keys);
        // Passed to the dialog unchanged; this screen does not check it.
        bundle.putInt("difference", difference);
        bundle.putString("headerTitle", UIHelper.getString(labId));
        dialog.setArguments(bundle);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(dialog, "sectionSelectDialog");
        // Allowing state loss lets the dialog be added after the state has been saved, but it is
        // then not restored.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void findDataCallBack(Result result, Object data) {
        if (result.isSuccess() && result.getCode() == 200) {
            BasicInfo userInfo = AppUserManager.Instance().getUserInfo();
            // The response data is cast to BasePreferenceInfo. The stored user info is updated in
            // place and saved back through setAppUserInfo before the screen closes.
            userInfo.setPreference((BasePreferenceInfo) data);
            AppUserManager.Instance().setAppUserInfo(userInfo);
            UIHelper.showToast(R.string.lab_success);
            finish();
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }
}
