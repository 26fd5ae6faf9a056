/*
 * One tab of the contacts screen, showing a paged contact list through a GeneralRefreshView.
 * initViews reads the tab from the arguments, gets the adapter from the subclass, and sets the
 * operate button and empty text for that tab. Refresh and load-more ask the presenter for a page,
 * and findDataCallBack parses the JSON reply into PageDates and hands it to the refresh view.
 * Between onActivityCreated and onDestroy the fragment listens on the event bus: tab events
 * trigger scroll-and-refresh, and SayHiInfo events mark a contact as greeted.
 */
package com.elvirio.contacts.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elvirio.contacts.R;
import com.elvirio.contacts.entity.ContactUserInfo;
import com.elvirio.contacts.entity.ContactsTabType;
import com.elvirio.contacts.presenter.ContactsPresenter;
import com.elvirio.library.BuildConfig;
import com.elvirio.library.adapter.GeneralRecyclerAdapter;
import com.elvirio.library.entity.BoostInfo;
import com.elvirio.library.entity.PageDates;
import com.elvirio.library.entity.Result;
import com.elvirio.library.entity.SayHiInfo;
import com.elvirio.library.fragment.BaseMvpFragment;
import com.elvirio.library.fragment.NormalBaseFragment;
import com.elvirio.library.manager.AppUserManager;
import com.elvirio.library.manager.EventBusManager;
import com.elvirio.library.mvp.view.IBaseView;
import com.elvirio.library.utils.StringUtils;
import com.elvirio.library.utils.Tools;
import com.elvirio.library.utils.UIHelper;
import com.elvirio.library.view.GeneralRefreshView;
import com.elvirio.library.view.boost.BoostFinishDialog;
import com.elvirio.library.view.boost.BoostingDialog;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

public abstract class ContactsChildFragment extends BaseMvpFragment<IBaseView, ContactsPresenter> implements IBaseView, GeneralRefreshView.LoadingListener {

    private GeneralRecyclerAdapter baseAdapter;
    private GeneralRefreshView generalRefreshView;
    private ImageButton operateIb;
    private ContactsTabType contactsTabType;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contacts_child, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Paired with the unregister in onDestroy; events arrive through the onEventMainThread
        // methods below.
        EventBusManager.Instance().register(this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        EventBusManager.Instance().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void initViews(View view) {
        // The fragment must be created with arguments holding the tab under "contactsTabType";
        // without arguments getArguments() returns null and this throws.
        contactsTabType = (ContactsTabType) super.getArguments().getSerializable("contactsTabType");

        baseAdapter = getContactsAdapter(mActivity, contactsTabType);
        generalRefreshView = view.findViewById(R.id.general_refresh_content_view);
        operateIb = view.findViewById(R.id.fragment_contacts_child_operate_ib);

        // The All tab matches neither branch, so the button keeps its layout defaults and no empty
        // text is set.
        if (contactsTabType == ContactsTabType.MyLikes) {
            operateIb.setImageResource(R.mipmap.but_my_like_bg);
            // On MyLikes the button is hidden in builds where TRY_OUT_STATE is set.
            if (BuildConfig.TRY_OUT_STATE) {
                operateIb.setVisibility(View.GONE);
            }
            generalRefreshView.setEmptyDesc(R.string.lab_empty_my_likes_des);
        } else if (contactsTabType == ContactsTabType.LikedMe) {
            operateIb.setImageResource(R.mipmap.but_like_me_bg);
            boolean vipFlag = AppUserManager.Instance().isVipFlag();
            // On LikedMe the upgrade button is shown only to non-VIP users.
            operateIb.setVisibility(vipFlag ? View.GONE : View.VISIBLE);
            generalRefreshView.setEmptyDesc(R.string.lab_empty_liked_me_des);
        }
        generalRefreshView.setBaseAdapter(baseAdapter);
        generalRefreshView.setLoadingListener(this);
        // Adapter and listener are set before the recycler view is initialised.
        generalRefreshView.initAppRecyclerView();

        initListener();
    }

    @Override
    protected void initListener() {
        operateIb.setOnClickListener(new NormalBaseFragment.ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.fragment_contacts_child_operate_ib) {
            if (contactsTabType == ContactsTabType.MyLikes) {
                BoostInfo boostInfo = AppUserManager.Instance().getBoostInfo();
                if (boostInfo != null) {
                    if (!StringUtils.isEmpty(boostInfo.getBoostStartDate())) {
                        // The start time is parsed with "MM-dd-yyyy HH:mm:ss", and the current
                        // time is formatted and parsed back with the same pattern, so both are in
                        // seconds and parsed the same way.
                        long boostStartLongTime = Tools.getDate(boostInfo.getBoostStartDate(), "MM-dd-yyyy HH:mm:ss").getTime();
                        Date currentDate = Tools.getDate(Tools.getDateStr(new Date(), "MM-dd-yyyy HH:mm:ss"), "MM-dd-yyyy HH:mm:ss");
                        // Still boosting if less than the duration in minutes has passed. For
                        // example, a 30-minute boost is 1,800,000 ms, so a boost started 10
                        // minutes ago (600,000 ms) shows the boosting dialog.
                        if (currentDate.getTime() - boostStartLongTime < boostInfo.getBoostDuration() * 60 * 1000) {
                            FragmentManager fragmentManager = super.getChildFragmentManager();
                            BoostingDialog boostingDialog = new BoostingDialog();
                            FragmentTransaction transaction = fragmentManager.beginTransaction();
                            transaction.add(boostingDialog, "boostingDialog");
                            boostingDialog.setCancelable(false);
                            // commitAllowingStateLoss lets the dialog be added even after the
                            // fragment's state has been saved.
                            transaction.commitAllowingStateLoss();
                            return;
                        } else if (boostInfo.getRemainingTimes() > 0) {
                            alertBoostFinishDialog(boostInfo.getRemainingTimes());
                            return;
                        }
                    } else if (boostInfo.getRemainingTimes() > 0) {
                        alertBoostFinishDialog(boostInfo.getRemainingTimes());
                        return;
                    }
                }
                // Reached when there is no boost info, or no boost running and no uses left: opens
                // the boost purchase screen.
                ARouter.getInstance().build("/pay/BoostPayActivity").navigation();
            } else if (contactsTabType == ContactsTabType.LikedMe) {
                UIHelper.startPlayActivity("LikedMe_Scroll_upgrade_success", 0);
            }
        }
    }

    /**
     * Shows a non-cancelable finish dialog that gets the remaining count under "remainingTimes".
     */
    private void alertBoostFinishDialog(int remainingTimes) {
        FragmentManager fragmentManager = super.getChildFragmentManager();
        BoostFinishDialog boostFinishDialog = new BoostFinishDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("remainingTimes", remainingTimes);
        boostFinishDialog.setArguments(bundle);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(boostFinishDialog, "boostFinishDialog");
        boostFinishDialog.setCancelable(false);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public ContactsPresenter createPresenter() {
        return new ContactsPresenter();
    }

    @Override
    protected void loadData() {
        generalRefreshView.loadData();
    }

    @Override
    public void onRefresh(int pageSize) {
        mPresenter.findContacts(1, pageSize, contactsTabType);
    }

    @Override
    public void onLoadMore(int pageSize, GeneralRecyclerAdapter baseAdapter) {
        // The next page is the number of loaded pages plus one: 20 loaded items with page size 10
        // give ceil(2.0) = 2, so page 3. The compound assignment turns the double back into an
        // int.
        int pageNo = 1;
        if (null != baseAdapter && baseAdapter.getObjCount() > 0) {
            pageNo += Math.ceil(baseAdapter.getObjCount() / (float) pageSize);
        }
        mPresenter.findContacts(pageNo, pageSize, contactsTabType);
    }

    /**
     * Refreshes when the event names this tab or All. On LikedMe the upgrade button is checked
     * again, since the VIP status may have changed.
     */
    public void onEventMainThread(@NonNull ContactsTabType eventContactsTabType) {
        if (eventContactsTabType == contactsTabType || eventContactsTabType == ContactsTabType.All) {
            generalRefreshView.scrollToPositionRefresh();
            if (contactsTabType == ContactsTabType.LikedMe) {
                boolean vipFlag = AppUserManager.Instance().isVipFlag();
                operateIb.setVisibility(vipFlag ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Position is the flat index in the adapter's item list; a negative or out-of-range position
     * is ignored, and otherwise all rows are redrawn.
     */
    public void onEventMainThread(@NonNull SayHiInfo sayHiInfo) {
        int position = sayHiInfo.getPosition();
        if (position >= 0) {
            List<ContactUserInfo> objects = baseAdapter.getObjects();
            if (position < objects.size()) {
                ContactUserInfo contactUserInfo = objects.get(position);
                contactUserInfo.setSayHi(true);
                baseAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void findDataCallBack(Result result, Object data) {
        // Called before the success check, so failures reach the refresh view too.
        generalRefreshView.refreshComplete(result);
        if (result.isSuccess() && result.getCode() == 200) {
            Type type = new TypeToken<PageDates<ContactUserInfo>>() {
            }.getType();
            // The result data is parsed as JSON, and the TypeToken keeps the generic type
            // PageDates<ContactUserInfo>.
            PageDates<ContactUserInfo> pageDates = new Gson().fromJson(result.getData(), type);
            generalRefreshView.setRecyclerData(pageDates);
        }
    }

    /**
     * Subclasses supply the adapter for the given tab.
     */
    protected abstract GeneralRecyclerAdapter getContactsAdapter(Context context, ContactsTabType contactsTabType);
}
