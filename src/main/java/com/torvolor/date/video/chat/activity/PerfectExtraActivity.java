/*
 * Shows one row for each profile detail id passed in the intent, lets the user pick a single value
 * for each row in a dialog, and sends every filled row to the presenter in one update. The chosen
 * entries are stored as the tag of each row's value TextView. The dictionary id is stored as the
 * tag of its key TextView. The save handler reads both tags back, so the rows built in initViews
 * are the only source of what gets sent. A successful update posts the card and me tab events and
 * closes the screen, while back presses do nothing.
 */
package com.torvolor.date.video.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.elvirio.library.activity.BaseMvpActivity;
import com.elvirio.library.application.App;
import com.elvirio.library.entity.KeyValue;
import com.elvirio.library.entity.MainTabType;
import com.elvirio.library.entity.MutableArray;
import com.elvirio.library.entity.Result;
import com.elvirio.library.listener.NoDoubleClickListener;
import com.elvirio.library.manager.AppDataManager;
import com.elvirio.library.manager.EventBusManager;
import com.elvirio.library.mvp.view.IBaseView;
import com.elvirio.library.utils.StringUtils;
import com.elvirio.library.utils.UIHelper;
import com.elvirio.library.view.DataSelectDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torvolor.date.video.chat.R;
import com.torvolor.date.video.chat.data.MatureDataID;
import com.torvolor.date.video.chat.entity.ProfileDetailInfo;
import com.torvolor.date.video.chat.presenter.UserPresenter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PerfectExtraActivity extends BaseMvpActivity<IBaseView, UserPresenter> implements IBaseView {

    /**
     * Holds the rows in intent order; onDelayClick walks its children and casts each one to
     * LinearLayout, so the row layout's root must be a LinearLayout.
     */
    private LinearLayout contentVg;
    /**
     * Header action view that triggers the save in onDelayClick.
     */
    private View rightView;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_perfect_extra);
        // Turns off the base class's isShowBackBut flag for this screen.
        isShowBackBut = false;
        return true;
    }

    @Override
    public UserPresenter createPresenter() { return new UserPresenter(); }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        // The extra must be present, because the loop reads it without a null check; an empty
        // array leaves the screen with no rows and nothing to save.
        int[] undoneDetailIds = intent.getIntArrayExtra("undoneDetailIds");
        contentVg = findViewById(R.id.activity_perfect_extra_content_layout);
        rightView = findViewById(R.id.header_layout_right_operate_view);

        for (int dataId : undoneDetailIds) {
            View inflate =
                    LayoutInflater.from(App.mContext).inflate(R.layout.edit_details_item,
                            contentVg, false);
            TextView keyTv = inflate.findViewById(R.id.edit_detail_item_key_tv);
            TextView valueTv = inflate.findViewById(R.id.edit_detail_item_value_tv);
            // The label comes from the dictionary entry for this id; the same entry's JSON value
            // supplies the choices in selectData.
            keyTv.setText(AppDataManager.Instance().findDataById(dataId).getKey());
            contentVg.addView(inflate);
            // onDelayClick parses this id back into the ProfileDetailInfo, so the two must stay in
            // step.
            keyTv.setTag(dataId);
            inflate.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    String title = keyTv.getText().toString();
                    // Relationship status takes a fixed string resource as its dialog title
                    // instead of its row label.
                    if (dataId == MatureDataID.SDItemDictionaryTypeRELATIONSHIP_STATUS.getId()) {
                        title = UIHelper.getString(R.string.lab_relationship);
                    }
                    // The only caller of selectData in this class, and always with isReset false.
                    selectData(valueTv, title, dataId, false);
                }
            });

        }
    }

    /**
     * Builds the dialog choices from the dictionary JSON, where each entry is [label, id, optional
     * watch key]. LinkedHashMap keeps dictionary order. A duplicate label keeps its first position
     * but takes the later entry.
     */
    private void selectData(final TextView view, String title, int dataId, boolean isReset) {
        Map<String, MutableArray> dataMap;
        KeyValue kv = AppDataManager.Instance().findDataById(dataId);
        Type type = new TypeToken<List<List<String>>>() {}.getType();
        List<List<String>> data = new Gson().fromJson(kv.getValue(), type);
        dataMap = new LinkedHashMap<>();
        for (int i = 0; i < data.size(); i++) {
            List<String> datum = data.get(i);
            String id = datum.get(1);
            String key = datum.get(0);
            String watchKey = datum.size() > 2 ? datum.get(2) : null;
            MutableArray ma = new MutableArray(id, key, watchKey);
            dataMap.put(key, ma);
        }

        final DataSelectDialog dialog = new DataSelectDialog();
        final ArrayList<MutableArray> allData = new ArrayList<>(dataMap.values());
        // Null on the first open of a row; after that it is the list stored by the confirm
        // listener, passed back to the dialog as the current choice.
        ArrayList<MutableArray> selectData = (ArrayList<MutableArray>) view.getTag();
        dialog.setOnConfirmListener(new DataSelectDialog.OnConfirmListener() {
            @Override
            public void getValue(List<MutableArray> value) {
                // Joins the chosen labels with ", ", so labels A and B give "A, B". The list
                // itself is kept as the tag because the save step needs the ids, not the labels.
                StringBuffer text = new StringBuffer();
                for (MutableArray ma : value) {
                    text.append(StringUtils.isEmpty(text.toString())
                            ? ma.getKey() : ", " + ma.getKey());
                }
                view.setText(text.toString());
                view.setTag(value);
            }
        });
        Bundle bundle = new Bundle();
        bundle.putBoolean("isReset", isReset);
        bundle.putString("headerTitle", title);
        // One choice per row, although the result still arrives as a list.
        bundle.putBoolean("isMultiple", false);
        bundle.putParcelableArrayList("allData", allData);
        bundle.putParcelableArrayList("selectData", selectData);
        dialog.setArguments(bundle);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(dialog, "dataSelectDialog");
        // Allowing state loss lets the dialog be added even after the activity state has been
        // saved, at the cost of it not being restored.
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void initListener() {
        rightView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.header_layout_right_operate_view) {
            // Rows without a selection are skipped, so the update only carries details the user
            // has filled in.
            int childCount = contentVg.getChildCount();
            List<ProfileDetailInfo> list = new ArrayList<>();
            for (int i = 0; i < childCount; i++) {
                LinearLayout itemVg = (LinearLayout) contentVg.getChildAt(i);
                TextView keyTv = itemVg.findViewById(R.id.edit_detail_item_key_tv);
                TextView valueTv = itemVg.findViewById(R.id.edit_detail_item_value_tv);
                ArrayList<MutableArray> maList = (ArrayList<MutableArray>) valueTv.getTag();
                if (maList != null && maList.size() > 0) {
                    StringBuffer value = new StringBuffer();
                    for (MutableArray ma : maList) {
                        // Ids are joined with a bare comma, so entries with ids 4 and 9 give
                        // "4,9"; with single choice this is normally one id.
                        value.append(StringUtils.isEmpty(value.toString())
                                ? ma.getId() : "," + ma.getId());
                    }
                    Object keyTag = keyTv.getTag();
                    if (keyTag == null || StringUtils.isEmpty(value.toString())) {
                        continue;
                    }
                    // The tag was set from an int, so its string form parses back to the same id.
                    int dataId = Integer.parseInt(keyTag.toString());
                    ProfileDetailInfo info = new ProfileDetailInfo(dataId, value.toString());
                    list.add(info);
                }
            }
            // If no row has a value, no request is made and the screen stays open.
            if (list.size() > 0) {
                mPresenter.updateDetailsInfos(list, true);
            }
        }
    }

    @Override
    public void findDataCallBack(Result result, Object data) {
        // Requires both the success flag and code 200; anything else shows the failure toast and
        // keeps the screen open.
        if (result.isSuccess() && result.getCode() == 200) {
            UIHelper.log("更新用户基础信息成功：" + data.toString());
            // Posts the card and me tab types on the event bus so listeners for those tabs can
            // react to the new details.
            EventBusManager.Instance().post(MainTabType.Card);
            EventBusManager.Instance().post(MainTabType.Me);
            UIHelper.showToast(R.string.lab_success);
            finish();
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }

    /**
     * Because super is not called, back has no effect; finish() after a successful update is the
     * only place this class closes itself.
     */
    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }
}
