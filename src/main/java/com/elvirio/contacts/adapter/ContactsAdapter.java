/*
 * Shows contacts two to a row in a RecyclerView. Each row holder wraps a left and a right child
 * view, so the row count is half the item count, rounded up. Binding a row turns the row position
 * into two item indexes and fills each present child with name, badge icon, location, avatar and a
 * "New" badge. The current user's VIP flag and the tab decide whether a child is locked: a locked
 * child gets a blurred avatar, and tapping it opens an upgrade screen instead of the profile.
 * Subclasses fill the greeting button through hayOperate.
 */
package com.elvirio.contacts.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.elvirio.contacts.R;
import com.elvirio.contacts.entity.ContactUserInfo;
import com.elvirio.contacts.entity.ContactsTabType;
import com.elvirio.contacts.event.RefreshContactsStatisticInfo;
import com.elvirio.contacts.presenter.ContactsPresenter;
import com.elvirio.library.adapter.GeneralRecyclerAdapter;
import com.elvirio.library.application.App;
import com.elvirio.library.entity.ObjectUserInfo;
import com.elvirio.library.entity.PlayEventNameIndex;
import com.elvirio.library.entity.Result;
import com.elvirio.library.listener.BaseMvpListener;
import com.elvirio.library.manager.AppUserManager;
import com.elvirio.library.manager.EventBusManager;
import com.elvirio.library.mvp.view.IBaseView;
import com.elvirio.library.utils.Tools;
import com.elvirio.library.utils.UIHelper;
import com.elvirio.library.view.BadgeView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

public abstract class ContactsAdapter extends GeneralRecyclerAdapter<ContactUserInfo, ContactsAdapter.ViewHolder> {

    /**
     * Tab this adapter serves; it decides the lock state and whether the "New" badge can show.
     */
    private ContactsTabType contactsTabType;

    public ContactsAdapter(Context context, ContactsTabType contactsTabType) {
        super(context);
        this.contactsTabType = contactsTabType;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.contacts_twin_item, parent, false);
        return new ViewHolder(view, mContext);
    }

    @Override
    public int getItemCount() {
        // Counts rows, not items: 5 items give ceil(2.5) = 3 rows, and the last row has only a
        // left child. The float division keeps the odd item from being dropped; 0 items give 0
        // rows.
        return (int) Math.ceil(super.getItemCount() / 2f);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Row 2 covers items 4 and 5.
        final int leftIndex = position * 2;
        final int rightIndex = leftIndex + 1;
        if (leftIndex < super.getObjCount()) {
            ContactUserInfo left = super.getItemObj(leftIndex);
            // Visibility is set on every bind because a recycled row may arrive with this slot
            // hidden by an earlier bind.
            holder.leftViewHolder.itemView.setVisibility(View.VISIBLE);
            onBindViewHolder(left, holder.leftViewHolder, leftIndex);
        } else {
            holder.leftViewHolder.itemView.setVisibility(View.INVISIBLE);
        }

        if (rightIndex < super.getObjCount()) {
            ContactUserInfo right = super.getItemObj(rightIndex);
            holder.rightViewHolder.itemView.setVisibility(View.VISIBLE);
            onBindViewHolder(right, holder.rightViewHolder, rightIndex);
        } else {
            // INVISIBLE rather than GONE keeps the empty slot's space in the layout instead of
            // collapsing it.
            holder.rightViewHolder.itemView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Binds one child. Position is the flat item index, not the row index, and it is passed on to
     * hayOperate.
     */
    private void onBindViewHolder(ContactUserInfo contactsInfo, ViewHolder.ChildViewHolder holder, final int position) {
        boolean vipFlag = AppUserManager.Instance().isVipFlag();
        ObjectUserInfo userInfo = contactsInfo.getUserInfo();

        // A child is locked unless the current user is VIP or the tab is MyLikes. For example, a
        // non-VIP user on LikedMe gets true here, so the avatar is blurred and clicks go to the
        // upgrade screen.
        boolean isLook = !vipFlag && contactsTabType != ContactsTabType.MyLikes;

        // The hook runs before the code below, so the hayView image set further down replaces any
        // image it sets.
        hayOperate(isLook, contactsInfo, position, holder);
        holder.nickNameTv.setText(userInfo.getNickName());

        // Every branch sets the end drawable, including clearing it, so a recycled view never
        // keeps the previous user's icon.
        if (userInfo.isVipFlag() && userInfo.isBoostFlag()) {
            holder.nickNameTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.icon_vip_boost, 0);
        } else if (userInfo.isVipFlag()) {
            holder.nickNameTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.icon_vip, 0);
        } else if (userInfo.isBoostFlag()) {
            holder.nickNameTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.icon_boost, 0);
        } else {
            holder.nickNameTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        }

        String address = UIHelper.getLocationParallelStr(userInfo.getCountryName(), userInfo.getStateName(), userInfo.getCityName());
        // Online contacts show the call icon. Offline contacts show the say-hi icon, hidden once a
        // greeting has been sent.
        if (contactsInfo.isOnlineStatus()) {
            holder.hayView.setImageResource(R.mipmap.contacts_call);
        } else {
            holder.hayView.setImageResource(R.mipmap.contacts_sayhi);
            holder.hayView.setVisibility(contactsInfo.isSayHi() ? View.GONE : View.VISIBLE);
        }
        // For user states 1 and 4 the location built from country, state and city is replaced with
        // the value from Tools.getVestParallelAddress().
        if (userInfo.getState() == 1 || userInfo.getState() == 4) {
            address = Tools.getVestParallelAddress();
        }
        holder.addressTv.setText(address);
        // The "New" badge appears only on the LikedMe tab.
        holder.flagBadgeView.setVisibility(contactsInfo.isNewFlag() && contactsTabType == ContactsTabType.LikedMe ? View.VISIBLE : View.GONE);

        // Assumes the adapter's context is a FragmentActivity; any other context fails with
        // ClassCastException.
        final FragmentActivity activity = (FragmentActivity) this.mContext;
        // CenterCrop is always applied first, and the blur (radius 25, sampling 2) is added only
        // for locked children.
        List<Transformation> transformations = new ArrayList<>();
        transformations.add(new CenterCrop());
        if (isLook) {
            transformations.add(new BlurTransformation(25, 2));
        }
        Transformation[] forms = transformations.toArray(new Transformation[0]);
        // Gender-based default avatar, shown while the image loads.
        int defaultIcon = Tools.getUserGenderAvatarBigImg(userInfo.getGender());
        RequestOptions opt = new RequestOptions().placeholder(defaultIcon).transform(forms);
        // Glide is bound to the application context, so the load is not tied to the activity's
        // lifecycle.
        Glide.with(App.mContext).load(userInfo.getCropUrl(200)).apply(opt).into(holder.avatarIv);

        // A new listener is made on each bind and captures this item and its lock state at bind
        // time.
        holder.itemView.setOnClickListener(new ClickListener(activity, contactsInfo, isLook, this));
    }

    /**
     * Subclass hook for a child's greeting or call button; gets the lock state and the flat item
     * index.
     */
    protected abstract void hayOperate(boolean isLook, ContactUserInfo contactsInfo, int position, ViewHolder.ChildViewHolder holder);

    /**
     * Row holder for contacts_twin_item, pairing the two child slots found by id.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ChildViewHolder leftViewHolder;
        ChildViewHolder rightViewHolder;

        public ViewHolder(@NonNull View itemView, Context context) {
            super(itemView);
            View leftView = itemView.findViewById(R.id.search_twin_item_left_view);
            View rightView = itemView.findViewById(R.id.search_twin_item_right_view);
            leftViewHolder = new ChildViewHolder(leftView, context);
            rightViewHolder = new ChildViewHolder(rightView, context);
        }

        /**
         * Holds one child's views. The "New" badge is created in code and attached to the avatar
         * instead of being inflated.
         */
        public class ChildViewHolder {
            View itemView;
            public ImageView hayView;
            public ImageView avatarIv;
            TextView nickNameTv;
            TextView addressTv;
            BadgeView flagBadgeView;

            public ChildViewHolder(View view, Context context) {
                itemView = view;
                hayView = itemView.findViewById(R.id.contacts_child_item_hay_ib);
                avatarIv = itemView.findViewById(R.id.contacts_child_item_avatar_iv);
                nickNameTv = itemView.findViewById(R.id.contacts_child_item_name_tv);
                addressTv = itemView.findViewById(R.id.contacts_child_item_address_tv);
                flagBadgeView = new BadgeView(context);
                flagBadgeView.setId(R.id.contacts_item_badge_view);
                flagBadgeView.setBadgeMargin(0, 5, 5, 0);
                flagBadgeView.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
                flagBadgeView.setTargetView(avatarIv);
                flagBadgeView.setShowNum(false);
                flagBadgeView.setTextValue("New");
            }
        }
    }

    /**
     * Click handler that is also an MVP view, so the presenter it creates reports the flag update
     * back through findDataCallBack.
     */
    static class ClickListener extends BaseMvpListener<IBaseView, ContactsPresenter> implements IBaseView {
        private boolean isLook;
        private ContactUserInfo contactUserInfo;
        private GeneralRecyclerAdapter recyclerAdapter;

        public ClickListener(FragmentActivity activity, ContactUserInfo contactUserInfo, boolean isLook, GeneralRecyclerAdapter adapter) {
            super(activity);
            this.isLook = isLook;
            this.contactUserInfo = contactUserInfo;
            this.recyclerAdapter = adapter;
        }

        @Override
        public ContactsPresenter createPresenter() {
            return new ContactsPresenter();
        }

        /**
         * An unlocked click opens the user detail screen (unless the user's state is 2) and marks
         * a new contact as seen. A locked click starts the upgrade flow instead.
         */
        @Override
        public void onNoDoubleClick(View view) {
            ObjectUserInfo objectUserInfo = contactUserInfo.getUserInfo();
            if (!isLook) {
                if (objectUserInfo.getState() != 2) {
                    // Deep link built from a fixed scheme and the app's process name, with path
                    // UserDetail/params and the userId query. FLAG_ACTIVITY_NEW_TASK is needed
                    // because the activity is started from the application context.
                    Uri uri = Uri.parse("torvolor://" + App.mContext.getApplicationInfo().processName).buildUpon().appendPath("UserDetail")
                            .appendPath("params")
                            .appendQueryParameter("userId", objectUserInfo.getUserId())
                            .build();
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    App.mContext.startActivity(intent);
                }
                // Runs even when state 2 skips the navigation, so the new flag is still cleared.
                if (contactUserInfo.isNewFlag()) {
                    mPresenter.updateContactsFlag(contactUserInfo.getId());
                }
            } else {
                PlayEventNameIndex playEventNameIndex = new PlayEventNameIndex(0, "Contacts_likedMe_upgrade_success");
                UIHelper.startPlayActivity(playEventNameIndex.getEventName(), playEventNameIndex.getIndex());
            }
        }

        /**
         * Only after a success with code 200 is the local flag cleared, every row redrawn and a
         * refresh event posted so contact statistics can be reloaded.
         */
        @Override
        public void findDataCallBack(Result result, Object data) {
            if (result.isSuccess() && result.getCode() == 200) {
                contactUserInfo.setNewFlag(false);
                recyclerAdapter.notifyDataSetChanged();
                EventBusManager.Instance().post(new RefreshContactsStatisticInfo(true));
            }
        }
    }
}
