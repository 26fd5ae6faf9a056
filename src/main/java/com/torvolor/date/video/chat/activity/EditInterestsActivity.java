/*
 * Shows the interest dictionary as selectable labels, preselecting those whose ids appear in the
 * profile value passed in, and submits the chosen ids as one comma-separated profile detail. The
 * dictionary is read from app data as JSON and turned into label entries before selections are
 * applied. When opened for profile completion (isPerfect), the back button is hidden and back
 * presses are ignored, so the screen is left only by a successful save. A successful save returns
 * the server's profile detail to the caller and posts tab events.
 */
package com.torvolor.date.video.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elvirio.library.activity.BaseMvpActivity;
import com.elvirio.library.entity.KeyValue;
import com.elvirio.library.entity.MainTabType;
import com.elvirio.library.entity.MutableArray;
import com.elvirio.library.entity.Result;
import com.elvirio.library.manager.AppDataManager;
import com.elvirio.library.manager.EventBusManager;
import com.elvirio.library.mvp.view.IBaseView;
import com.elvirio.library.utils.StringUtils;
import com.elvirio.library.utils.UIHelper;
import com.donkingliang.labels.LabelsView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torvolor.date.video.chat.R;
import com.torvolor.date.video.chat.data.MatureDataID;
import com.torvolor.date.video.chat.entity.ProfileDetailInfo;
import com.torvolor.date.video.chat.presenter.UserPresenter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class EditInterestsActivity extends BaseMvpActivity<IBaseView, UserPresenter> implements IBaseView {
    private View confirmView;
    private boolean isPerfect;
    private LabelsView labelView;
    private ProfileDetailInfo profileDetailInfo;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_edit_interests);
        return true;
    }

    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter();
    }

    @Override
    protected void initViews() {
        this.profileDetailInfo = super.getIntent().getParcelableExtra("profileDetailInfo");
        isPerfect = super.getIntent().getBooleanExtra("isPerfect", false);
        labelView = super.findViewById(R.id.activity_edit_user_interests_label_view);
        confirmView = super.findViewById(R.id.activity_edit_interests_continue_view);
        // The flag is set before initData so the header omits the back button during profile
        // completion.
        this.isShowBackBut = !isPerfect;
        initData();
    }

    private void initData() {
        List<Integer> selects = new ArrayList<>();
        List<MutableArray> labelList = new ArrayList<>();
        int type = MatureDataID.SDItemDictionaryTypeINTERESTS.getId();
        Type listType = new TypeToken<List<List<String>>>() {
        }.getType();
        // The dictionary entry for this type must already be in app data; its value is a JSON
        // array of string arrays.
        KeyValue keyValue = AppDataManager.Instance().findDataById(type);
        // Each dictionary entry is [label, id, optional icon]; entries need at least two items.
        List<List<String>> data = new Gson().fromJson(keyValue.getValue(), listType);
        String profileDetailInfoStr = null;
        if (this.profileDetailInfo != null) {
            profileDetailInfoStr = this.profileDetailInfo.getValue();
        }
        // Label positions follow dictionary order, so an index added to selects refers to the
        // label the view shows at that same position.
        for (int i = 0; i < data.size(); i++) {
            List<String> list = data.get(i);
            String id = list.get(1);
            String key = list.get(0);
            String icon = null;
            if (list.size() > 2) {
                icon = list.get(2);
            }
            labelList.add(new MutableArray(id, key, icon));
            // A label is preselected when its id appears in the saved comma-separated value; an
            // id listed twice is added twice.
            if (!StringUtils.isEmpty(profileDetailInfoStr)) {
                String[] savedIds = profileDetailInfoStr.split(",");
                for (String savedId : savedIds) {
                    if (id.equals(savedId)) {
                        selects.add(i);
                    }
                }
            }
        }
        labelView.setLabels(labelList, new LabelsView.LabelTextProvider<MutableArray>() {
            @Override
            public CharSequence getLabelText(TextView label, int position, MutableArray data) {
                // Each label shows the entry's first item, while its id stays on the MutableArray
                // for submission.
                return data.getKey();
            }
        });
        // Selections are applied after the labels because the indexes refer to the list just set.
        labelView.setSelects(selects);
    }

    @Override
    protected void initListener() {
        confirmView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View view) {
        if (view.getId() == R.id.activity_edit_interests_continue_view) {
            List<MutableArray> list = labelView.getSelectLabelDatas();
            // Nothing is sent when no label is selected.
            if (list != null && list.size() > 0) {
                StringBuffer ids = new StringBuffer();
                for (MutableArray mutableArray : list) {
                    // Commas go only between ids: selecting ids 3 and 7 builds "3,7".
                    ids.append(StringUtils.isEmpty(ids.toString()) ? mutableArray.getId() : "," + mutableArray.getId());
                }
                int type = MatureDataID.SDItemDictionaryTypeINTERESTS.getId();
                ProfileDetailInfo profileDetailInfo = new ProfileDetailInfo(type, ids.toString());
                mPresenter.updateDetailsInfo(profileDetailInfo, true);
            }
        }
    }

    @Override
    public void findDataCallBack(Result result, Object data) {
        if (result.isSuccess() && result.getCode() == 200) {
            // The response data is parsed back into a ProfileDetailInfo and returned to the caller
            // as the result extra.
            ProfileDetailInfo profileDetailInfo = new Gson().fromJson(data.toString(), ProfileDetailInfo.class);
            Intent intent = new Intent(this, EditUserActivity.class);
            // The Card tab event is posted only when finishing profile completion; the Me tab
            // event is posted on every successful save.
            if (isPerfect) {
                EventBusManager.Instance().post(MainTabType.Card);
            }
            intent.putExtra("profileDetailInfo", profileDetailInfo);
            EventBusManager.Instance().post(MainTabType.Me);
            super.setResult(RESULT_OK, intent);
            UIHelper.showToast(R.string.lab_success);
            super.finish();
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }

    @Override
    public void onBackPressed() {
        // During profile completion back presses are swallowed; otherwise the normal back handling
        // runs.
        if (this.isPerfect) {
            return;
        }
        super.onBackPressed();
    }
}
