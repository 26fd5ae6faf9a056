package com.elvirio.main.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.elvirio.card.fragment.CardFragment;
import com.elvirio.contacts.fragment.ContactsFragment;
import com.elvirio.library.activity.BaseMvpActivity;
import com.elvirio.library.adapter.BasePagerAdapter;
import com.elvirio.library.application.App;
import com.elvirio.library.entity.MainTabType;
import com.elvirio.library.entity.NotifyMainTabInfo;
import com.elvirio.library.entity.Result;
import com.elvirio.library.entity.RongUserInfo;
import com.elvirio.library.entity.SaleInfo;
import com.elvirio.library.event.MainNotifyInfo;
import com.elvirio.library.event.RongUserKey;
import com.elvirio.library.manager.AppUserManager;
import com.elvirio.library.mvp.view.IBaseView;
import com.elvirio.library.utils.StringUtils;
import com.elvirio.library.utils.Tools;
import com.elvirio.library.utils.UIHelper;
import com.elvirio.library.view.BadgeView;
import com.elvirio.main.R;
import com.elvirio.main.event.FcmTokenInfo;
import com.elvirio.main.presenter.MainPresenter;
import com.elvirio.message.fragment.MessageFragment;
import com.google.gson.Gson;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Main screen: one page per tab fragment above a bar of tab icons, both in the order of
 * getTabFragments and getTabIconResIds. It switches tabs on NotifyMainTabInfo, shows the counts of
 * MainNotifyInfo on the tab icons, uploads new push tokens and loads the chat user info that Rong
 * asks for (RongUserKey).
 */
public abstract class MainActivity extends BaseMvpActivity<IBaseView, MainPresenter> implements IBaseView {

    private ViewPager viewPager;
    private List<Fragment> tabFragments;
    private final List<View> tabViews = new ArrayList<>();
    private final List<BadgeView> tabBadgeViews = new ArrayList<>();

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.main_activity_tabs);
        App.saleInfo = getSaleInfo();
        return true;
    }

    @Override
    protected void initViews() {
        viewPager = super.findViewById(R.id.main_activity_tabs_view_pager);
        LinearLayout tabLayout = super.findViewById(R.id.main_activity_tabs_bar_layout);
        // A push opened through the launcher carries NotifyMainTabInfo JSON under "contacts"; its
        // child tab goes to the fragments, its main tab is opened by notifyClick below.
        int jumpTabFragment = 0;
        String contacts = super.getIntent().getStringExtra("contacts");
        if (!StringUtils.isEmpty(contacts)) {
            jumpTabFragment = new Gson().fromJson(contacts, NotifyMainTabInfo.class).getChildTab();
        }
        tabFragments = getTabFragments(jumpTabFragment);
        int[] iconResIds = getTabIconResIds();
        for (int i = 0; i < tabFragments.size(); i++) {
            ImageView tabView = new ImageView(this);
            tabView.setImageResource(iconResIds[i]);
            tabView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            tabLayout.addView(tabView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            BadgeView badgeView = new BadgeView(this);
            badgeView.setBadgeGravity(Gravity.TOP | Gravity.END);
            badgeView.setTargetView(tabView);
            badgeView.setVisibility(View.GONE);
            tabViews.add(tabView);
            tabBadgeViews.add(badgeView);
        }
        // All tabs stay alive, so their event subscriptions hold while another tab shows.
        viewPager.setOffscreenPageLimit(tabFragments.size());
        viewPager.setAdapter(new BasePagerAdapter(super.getSupportFragmentManager(), tabFragments));
        selectTabView(0);
        UIHelper.notifyClick(super.getIntent(), this, true);
        // A push token that arrived before sign-in is uploaded once the user is in.
        String fcmToken = Tools.getDataParam("fcmToken");
        if (!StringUtils.isEmpty(fcmToken) && !fcmToken.equals(AppUserManager.Instance().getPushToken())) {
            mPresenter.uploadFcmToken(fcmToken);
        }
    }

    @Override
    protected void initListener() {
        for (View tabView : tabViews) {
            tabView.setOnClickListener(clickListener);
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTabView(position);
            }
        });
    }

    @Override
    protected void onDelayClick(View view) {
        int index = tabViews.indexOf(view);
        if (index >= 0) {
            viewPager.setCurrentItem(index, false);
        }
    }

    private void selectTabView(int position) {
        for (int i = 0; i < tabViews.size(); i++) {
            tabViews.get(i).setSelected(i == position);
        }
    }

    /**
     * Index of the tab whose fragment serves tabType, or -1.
     */
    private int getTabIndex(MainTabType tabType) {
        for (int i = 0; i < tabFragments.size(); i++) {
            Fragment fragment = tabFragments.get(i);
            if ((tabType == MainTabType.Card && fragment instanceof CardFragment)
                    || (tabType == MainTabType.Message && fragment instanceof MessageFragment)
                    || (tabType == MainTabType.Contacts && fragment instanceof ContactsFragment)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    /**
     * mainTab indexes the tab fragments; the pager keeps it within them.
     */
    public void onEventMainThread(@NonNull NotifyMainTabInfo notifyMainTabInfo) {
        viewPager.setCurrentItem(notifyMainTabInfo.getMainTab(), false);
    }

    /**
     * A count above 0 shows on the tab's badge, 0 hides it.
     */
    public void onEventMainThread(@NonNull MainNotifyInfo mainNotifyInfo) {
        int index = getTabIndex(mainNotifyInfo.getTabType());
        if (index >= 0) {
            BadgeView badgeView = tabBadgeViews.get(index);
            badgeView.setTextValue(String.valueOf(mainNotifyInfo.getCount()), true);
            badgeView.setVisibility(mainNotifyInfo.getCount() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    public void onEventMainThread(@NonNull FcmTokenInfo fcmTokenInfo) {
        mPresenter.uploadFcmToken(fcmTokenInfo.getToken());
    }

    public void onEventMainThread(@NonNull RongUserKey rongUserKey) {
        mPresenter.findRongUser(rongUserKey.getUserId());
    }

    /**
     * An uploaded push token is stored with the user; a found chat user goes to Rong's user cache
     * with its avatar cropped at 80.
     */
    @Override
    public void findDataCallBack(Result result, Object data) {
        if (!result.isSuccess() || result.getCode() != 200) {
            return;
        }
        if ("uploadFcmToken".equals(result.getTag())) {
            AppUserManager.Instance().refreshFcmToken((String) data);
        } else if ("findRongUser".equals(result.getTag()) && !StringUtils.isEmpty(result.getData())) {
            RongUserInfo rongUserInfo = new Gson().fromJson(result.getData(), RongUserInfo.class);
            String cropUrl = rongUserInfo.getCropUrl(80);
            Uri headUri = StringUtils.isEmpty(cropUrl) ? null : Uri.parse(cropUrl);
            RongIM.getInstance().refreshUserInfoCache(new UserInfo(rongUserInfo.getUserId(), rongUserInfo.getNickName(), headUri));
        }
    }

    /**
     * @param jumpTabFragment child tab to open in the tab that has child tabs
     */
    protected abstract List<Fragment> getTabFragments(int jumpTabFragment);

    protected abstract SaleInfo getSaleInfo();

    /**
     * One icon per tab fragment, in the same order.
     */
    protected abstract int[] getTabIconResIds();
}
