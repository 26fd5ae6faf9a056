/*
 * Lets the user choose which gender to video call and asks UserPresenter for a nearby user of that
 * choice. loadData preselects a radio button from the user's saved preference. A tap on the call
 * view reads the tag of the checked button and sends it to the presenter. findDataCallBack then
 * either opens the coin purchase page, starts a video call, or shows a toast.
 */
package com.torvolor.date.video.chat.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;

import com.elvirio.library.entity.BasePreferenceInfo;
import com.elvirio.library.entity.Result;
import com.elvirio.library.entity.UserAttrInfo;
import com.elvirio.library.fragment.BaseMvpFragment;
import com.elvirio.library.manager.AppUserManager;
import com.elvirio.library.mvp.view.IBaseView;
import com.elvirio.library.utils.StringUtils;
import com.elvirio.library.utils.Tools;
import com.elvirio.library.utils.UIHelper;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.torvolor.date.video.chat.R;
import com.torvolor.date.video.chat.presenter.UserPresenter;

import io.rong.callkit.RongCallKit;

import java.util.HashMap;

public class VideoFragment extends BaseMvpFragment<IBaseView, UserPresenter> implements IBaseView {

    private RadioGroup genderRg;
    private View callView;
    private RadioButton womanRb;
    private RadioButton bothRb;
    private RadioButton manRb;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video, container, false);
    }

    @Override
    protected void initViews(View parentView) {
        genderRg = parentView.findViewById(R.id.fragment_video_gender_rg);
        callView = parentView.findViewById(R.id.fragment_video_call_view);
        womanRb = parentView.findViewById(R.id.fragment_video_woman_rb);
        bothRb = parentView.findViewById(R.id.fragment_video_both_rb);
        manRb = parentView.findViewById(R.id.fragment_video_man_rb);

        initListener();
    }

    @Override
    protected void loadData() {
        // If no preference is stored, no button is checked. The call tap then does nothing until
        // the user picks one.
        BasePreferenceInfo preference = AppUserManager.Instance().getUserInfo().getPreference();
        if (null != preference) {
            // A preference of "1" checks the woman button and "2" checks the man button. Any other
            // value, including null, checks the both button.
            if ("1".equals(preference.getGender())) {
                womanRb.setChecked(true);
            } else if ("2".equals(preference.getGender())) {
                manRb.setChecked(true);
            } else {
                bothRb.setChecked(true);
            }
        }
    }

    @Override
    protected void initListener() {
        callView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.fragment_video_call_view) {
            int checkedRadioButtonId = genderRg.getCheckedRadioButtonId();
            // getCheckedRadioButtonId returns -1 when nothing is checked. In that case the tap is
            // ignored and no analytics event is logged.
            if (checkedRadioButtonId != -1) {
                Tools.statisticsEvent("video_call_tab_check", new HashMap<String, String>());
                View checkedView = genderRg.findViewById(checkedRadioButtonId);
                // The gender string sent to the presenter is the checked button's view tag, so
                // every button in the group needs a tag set in the layout.
                String gender = checkedView.getTag().toString();
                mPresenter.findNearUser(gender, true);
            }
        }
    }

    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object args) {
        // The reply must carry both a success flag and code 200, and its tag must be
        // "findNearUser". Anything else reaches the failure toast.
        if (result.isSuccess() && result.getCode() == 200) {
            if ("findNearUser".equals(result.getTag())) {
                UserAttrInfo userAttrInfo = new Gson().fromJson(result.getData(), UserAttrInfo.class);
                // A balance under 100 coins sends the user to the purchase page with that balance
                // as a string, for example "30", instead of starting a call.
                if (userAttrInfo.getCoins() < 100) {
                    Bundle bundle = new Bundle();
                    bundle.putString("coins", String.valueOf(userAttrInfo.getCoins()));
                    ARouter.getInstance().build("/pay/CoinsSalePayActivity").with(bundle).navigation();
                } else {
                    // A blank user id means nobody was found, which gives a "no online members"
                    // toast rather than a network error.
                    if (!StringUtils.isEmpty(userAttrInfo.getUserId())) {
                        RongCallKit.startSingleCall(mActivity, userAttrInfo.getUserId(), RongCallKit.CallMediaType.CALL_MEDIA_TYPE_VIDEO);
                    } else {
                        UIHelper.showToast(R.string.lab_no_online_members);
                    }
                }
                return;
            }
        }
        // Reached by failed results and by any tag other than "findNearUser".
        UIHelper.showToast(R.string.network_request_failed);
    }
}
