/*
 * Binds a list of ObjectUserInfo entries into rows that show an avatar, a nickname with a badge,
 * an age, gender and location line, and an unblock control. Tapping unblock opens a confirmation
 * dialog. On OK, a MainPresenter-backed listener asks for that user to be unblocked. When the
 * result comes back to the same listener, a success deletes the entry from the adapter it was
 * given and shows a toast; any other result shows a failure toast.
 */
package com.elvirio.main.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.elvirio.library.adapter.GeneralRecyclerAdapter;
import com.elvirio.library.application.App;
import com.elvirio.library.entity.ObjectUserInfo;
import com.elvirio.library.entity.Result;
import com.elvirio.library.listener.BaseMvpListener;
import com.elvirio.library.mvp.view.IBaseView;
import com.elvirio.library.utils.Tools;
import com.elvirio.library.utils.UIHelper;
import com.elvirio.main.R;
import com.elvirio.main.presenter.MainPresenter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

public class BlockedMembersAdapter extends GeneralRecyclerAdapter<ObjectUserInfo,
    BlockedMembersAdapter.ViewHolder> {

  /**
   * Instantiates a new blocked members adapter.
   */
  public BlockedMembersAdapter(Context context) {
    super(context);
  }

  @NonNull
  @Override
  public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // Inflates with attachToRoot false because RecyclerView attaches the row itself; passing
    // parent still lets the layout's own layout parameters apply.
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.blocked_members_item,
            parent, false);
    return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
    ObjectUserInfo objUserInfo = getItemObj(position);

    int age = Tools.getAgeByBirth(objUserInfo.getBirthday());
    String address = UIHelper.getLocationSerialStr(objUserInfo.getCountryName(),
        objUserInfo.getStateName(), objUserInfo.getCityName());
    // For users whose state is 1 or 4, the location built from country, state and city is replaced
    // by the string from Tools.getVestSerialAddress().
    if (objUserInfo.getState() == 1 || objUserInfo.getState() == 4) {
      address = Tools.getVestSerialAddress();
    }
    String genderName = Tools.getGenderName(objUserInfo.getGender());

    // For example, an age of 25 yields "25, " followed by the gender name, " · " and the address.
    String ageState = age + ", " + genderName + " · " + address;
    holder.ageStateTv.setText(ageState);

    // user avatar, with a gender placeholder
    int drawableId = Tools.getUserGenderAvatarSvgCircleImg(objUserInfo.getGender());
    // The gender-specific placeholder is shown while the crop URL requested with size 80 loads,
    // and the requests are tied to App.mContext rather than to the row or activity.
    RequestOptions requestOptions = new RequestOptions()
        .placeholder(drawableId).transform(new CircleCrop(),
            new CenterCrop());
    Glide.with(App.mContext)
        .load(objUserInfo.getCropUrl(80))
        .apply(requestOptions)
        .into(holder.avatarIv);

    holder.nickNameTv.setText(objUserInfo.getNickName());

    // Every branch sets the end drawable, including the final branch that clears it, because rows
    // are recycled and would otherwise keep the previous user's badge.
    if (objUserInfo.isVipFlag() && objUserInfo.isBoostFlag()) {
      holder.nickNameTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
          R.mipmap.icon_vip_boost, 0);
    } else if (objUserInfo.isVipFlag()) {
      holder.nickNameTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
          R.mipmap.icon_vip, 0);
    } else if (objUserInfo.isBoostFlag()) {
      holder.nickNameTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
          R.mipmap.icon_boost, 0);
    } else {
      holder.nickNameTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
    }

    // The adapter must be built with an AppCompatActivity as its context, since the listener's
    // base class needs one; any other Context throws ClassCastException here.
    AppCompatActivity activity = (AppCompatActivity) mContext;
    // A new listener is attached on each bind, so it always refers to the entry now shown in this
    // row.
    holder.unBlockView.setOnClickListener(new ClickListener(activity,
        objUserInfo, BlockedMembersAdapter.this));
  }

  /**
   * Looks up the four row views once per inflated row, so later binds do not repeat findViewById.
   */
  static class ViewHolder extends RecyclerView.ViewHolder {
    TextView unBlockView;
    TextView ageStateTv;
    TextView nickNameTv;
    ImageView avatarIv;

    public ViewHolder(@NonNull View itemView) {
      super(itemView);
      unBlockView = itemView.findViewById(R.id.blocked_members_item_unblock_view);
      ageStateTv = itemView.findViewById(R.id.blocked_members_item_age_state_tv);
      nickNameTv = itemView.findViewById(R.id.blocked_members_item_nickname_tv);
      avatarIv = itemView.findViewById(R.id.blocked_members_item_avatar_iv);
    }
  }

  /**
   * Acts as both click handler and IBaseView, so the unblock result returns to the same object
   * that holds the entry and the adapter to delete it from.
   */
  static class ClickListener extends BaseMvpListener<IBaseView, MainPresenter>
      implements IBaseView {
    private GeneralRecyclerAdapter baseAdapter;
    private ObjectUserInfo userInfo;

    public ClickListener(AppCompatActivity activity, ObjectUserInfo userInfo,
                         GeneralRecyclerAdapter baseAdapter) {
      super(activity);
      this.userInfo = userInfo;
      this.baseAdapter = baseAdapter;
    }

    @Override
    public void onNoDoubleClick(View v) {
      // The dialog cannot be dismissed by back or an outside touch, so only its buttons close it;
      // cancel has no listener and sends nothing.
      AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
      builder.setMessage(R.string.un_block_confirm);
      builder.setCancelable(false);
      builder.setNegativeButton(R.string.lab_cancel, null);
      builder.setPositiveButton(R.string.lab_ok,
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // The unblock request is sent only after the user confirms with OK.
              mPresenter.unBlockUser(userInfo, true);
            }
          });
      builder.show();
    }

    @Override
    public void findDataCallBack(Result result, Object object) {
      // Success needs both the success flag and code 200. Only then is the reported object deleted
      // from the adapter given at construction, so the row disappears only after the server
      // confirms.
      if (result.isSuccess() && result.getCode() == 200) {
        baseAdapter.delete(object);
        UIHelper.showToast(R.string.lab_success);
      } else {
        // On failure, the toast is built from the result, with network_request_failed as the
        // fallback message.
        UIHelper.showToast(result, R.string.network_request_failed);
      }
    }

    @Override
    public MainPresenter createPresenter() {
      return new MainPresenter();
    }
  }
}
