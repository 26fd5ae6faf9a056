/*
 * Contacts tab screen that pages two child contact lists, keeps a tab strip and a "liked me" badge
 * in step with the pager, and asks the server for the new-contacts count. The child fragments come
 * from the subclass through getContactsChildFragment, and each is told its list through its
 * arguments. The fragment is registered on the event bus from onActivityCreated to onDestroy.
 * Main-tab events, child-tab events and refresh events move the pager or request a new count. The
 * presenter's findDataCallBack result then updates the badge and is posted on to the main tab.
 */
package com.elvirio.contacts.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.elvirio.contacts.R;
import com.elvirio.contacts.entity.ContactsStatisticInfo;
import com.elvirio.contacts.entity.ContactsTabType;
import com.elvirio.contacts.event.RefreshContactsStatisticInfo;
import com.elvirio.contacts.presenter.ContactsPresenter;
import com.elvirio.library.adapter.BasePagerAdapter;
import com.elvirio.library.entity.MainTabType;
import com.elvirio.library.entity.NotifyChildTabInfo;
import com.elvirio.library.entity.Result;
import com.elvirio.library.event.MainNotifyInfo;
import com.elvirio.library.fragment.BaseMvpFragment;
import com.elvirio.library.fragment.NormalBaseFragment;
import com.elvirio.library.manager.EventBusManager;
import com.elvirio.library.mvp.view.IBaseView;
import com.elvirio.library.view.BadgeView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Contacts tab. It pages one child list per ContactsTabType (My likes, Liked me), each given
 * its type in the "contactsTabType" argument, opens the child tab named by the "childTab"
 * argument, and shows the count of new "liked me" contacts.
 */
public abstract class ContactsFragment extends BaseMvpFragment<IBaseView, ContactsPresenter> implements IBaseView {

    /**
     * Child tab order; "childTab" and NotifyChildTabInfo index into it.
     */
    private static final ContactsTabType[] TAB_TYPES = {ContactsTabType.MyLikes, ContactsTabType.LikedMe};

    /**
     * Its pages follow TAB_TYPES, so page 0 is My likes and page 1 is Liked me.
     */
    private ViewPager viewPager;
    /**
     * Index order matches the pager pages, so index 1 is the Liked me tab that carries the badge.
     */
    private TextView[] tabViews;
    /**
     * The badge stays hidden until a count above zero arrives in findDataCallBack.
     */
    private BadgeView likedMeBadgeView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contacts_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Registration comes before the event handlers can fire; it is undone in onDestroy so the
        // bus stops calling a destroyed fragment.
        EventBusManager.Instance().register(this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        EventBusManager.Instance().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void initViews(View rootView) {
        viewPager = rootView.findViewById(R.id.contacts_fragment_view_pager);
        tabViews = new TextView[]{rootView.findViewById(R.id.contacts_fragment_my_likes_tv),
                rootView.findViewById(R.id.contacts_fragment_liked_me_tv)};

        List<Fragment> fragments = new ArrayList<>();
        // Each call to getContactsChildFragment must return a new instance, because each page gets
        // its own arguments Bundle.
        for (ContactsTabType tabType : TAB_TYPES) {
            NormalBaseFragment childFragment = getContactsChildFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("contactsTabType", tabType);
            childFragment.setArguments(bundle);
            fragments.add(childFragment);
        }
        // Child fragments go through the child fragment manager, so the pages belong to this
        // fragment.
        viewPager.setAdapter(new BasePagerAdapter(getChildFragmentManager(), fragments));

        // The badge is anchored to the top end of the Liked me tab text.
        likedMeBadgeView = new BadgeView(mActivity);
        likedMeBadgeView.setBadgeGravity(Gravity.TOP | Gravity.END);
        likedMeBadgeView.setTargetView(tabViews[1]);
        likedMeBadgeView.setVisibility(View.GONE);

        // The pager keeps the index within its pages.
        viewPager.setCurrentItem(super.getArguments().getInt("childTab"));
        // The page-change listener is only added in initListener below, so this call sets the
        // first highlight; setCurrentItem alone would leave both tabs unselected.
        selectTabView(viewPager.getCurrentItem());
        initListener();
        // First request for the new-likes count; the answer arrives in findDataCallBack.
        mPresenter.findStatisticNewFlag();
    }

    @Override
    protected void initListener() {
        for (TextView tabView : tabViews) {
            tabView.setOnClickListener(new NormalBaseFragment.ClickListener());
        }
        // Swiping between pages keeps the tab highlight in step with the page.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTabView(position);
            }
        });
    }

    @Override
    protected void onDelayClick(View v) {
        // Tab ids map to page indexes; the pager listener then updates the highlight.
        if (v.getId() == R.id.contacts_fragment_my_likes_tv) {
            viewPager.setCurrentItem(0);
        } else if (v.getId() == R.id.contacts_fragment_liked_me_tv) {
            viewPager.setCurrentItem(1);
        }
    }

    private void selectTabView(int position) {
        // Exactly one tab is selected when position is 0 or 1; for example, position 1 makes tab 0
        // normal and tab 1 selected in color and state.
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setSelected(i == position);
            tabViews[i].setTextColor(ContextCompat.getColor(mActivity,
                    i == position ? R.color.modules_tab_selected : R.color.modules_tab_normal));
        }
    }

    /**
     * Each time the main pager shows this tab, the child lists and the new count reload.
     */
    @Override
    protected void loadData() {
        // This goes down the same path as a Contacts main-tab event, so both child lists reload
        // and the count is asked for again.
        onEventMainThread(MainTabType.Contacts);
    }

    @Override
    public ContactsPresenter createPresenter() {
        return new ContactsPresenter();
    }

    /**
     * Contacts and All reload every child list (ContactsTabType.All) and the new-contacts count.
     */
    public void onEventMainThread(@NonNull MainTabType type) {
        // Any other main tab is ignored.
        if (type == MainTabType.Contacts || type == MainTabType.All) {
            // The child lists listen for ContactsTabType on the bus; All tells every list to
            // reload.
            EventBusManager.Instance().post(ContactsTabType.All);
            mPresenter.findStatisticNewFlag();
        }
    }

    /**
     * Also receives NotifyMainTabInfo, which extends NotifyChildTabInfo.
     */
    public void onEventMainThread(@NonNull NotifyChildTabInfo notifyChildTabInfo) {
        // The value goes straight to the pager as a page index, where 0 is My likes and 1 is Liked
        // me.
        viewPager.setCurrentItem(notifyChildTabInfo.getChildTab());
    }

    public void onEventMainThread(@NonNull RefreshContactsStatisticInfo statisticInfo) {
        // A false flag leaves the badge as it is.
        if (statisticInfo.isRefresh()) {
            mPresenter.findStatisticNewFlag();
        }
    }

    /**
     * The new "liked me" count shows on the Liked me tab and is passed on to the main tab badge.
     */
    @Override
    public void findDataCallBack(Result result, Object data) {
        // Other request tags, failures and codes other than 200 are ignored, so the badge keeps
        // its last value.
        if ("findStatisticNewFlag".equals(result.getTag()) && result.isSuccess() && result.getCode() == 200) {
            ContactsStatisticInfo statisticInfo = new Gson().fromJson(result.getData(), ContactsStatisticInfo.class);
            int likeNewNum = statisticInfo.getLikeNewNum();
            likedMeBadgeView.setTextValue(String.valueOf(likeNewNum), true);
            // A count of 0 hides the badge, and 3 shows "3".
            likedMeBadgeView.setVisibility(likeNewNum > 0 ? View.VISIBLE : View.GONE);
            // The main screen gets the same count for its Contacts tab badge.
            EventBusManager.Instance().post(new MainNotifyInfo(MainTabType.Contacts, likeNewNum));
        }
    }

    /**
     * A new child list fragment; it is called once per tab.
     */
    protected abstract NormalBaseFragment getContactsChildFragment();
}
