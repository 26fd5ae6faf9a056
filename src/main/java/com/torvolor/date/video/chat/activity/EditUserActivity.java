/*
 * Shows and edits the signed-in user's own profile, starting from the UserDetailInfo passed in the
 * launching intent. initViews indexes the profile details by code in profileDetailInfos, then
 * fills the header, location, text fields, interest labels, the rows in detailsVg and the album
 * grid. Each edit goes out one of two ways: a child activity whose result comes back through
 * onActivityResult, or a dialog fragment whose confirm listener calls UserPresenter at once. Any
 * album change uploads the whole photo list and sends the URLs as JSON. The location button runs
 * the permission and provider checks, geocodes the last known fix on an AsyncTask and saves the
 * result, with the rotation animator doubling as the busy flag.
 */
package com.torvolor.date.video.chat.activity;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elvirio.library.activity.BaseActivity;
import com.elvirio.library.activity.BaseBasicPermissionMvpActivity;
import com.elvirio.library.activity.NativeResourceCheckActivity;
import com.elvirio.library.adapter.GeneralAdapter;
import com.elvirio.library.application.App;
import com.elvirio.library.controls.date.DatePickerDialog;
import com.elvirio.library.entity.AlbumInfo;
import com.elvirio.library.entity.BasicInfo;
import com.elvirio.library.entity.KeyValue;
import com.elvirio.library.entity.LocationInfo;
import com.elvirio.library.entity.MutableArray;
import com.elvirio.library.entity.SourceType;
import com.elvirio.library.listener.NoDoubleClickListener;
import com.elvirio.library.manager.AppDataManager;
import com.elvirio.library.manager.AppLocationManager;
import com.elvirio.library.manager.AppUserManager;
import com.elvirio.library.mvp.view.IBaseView;
import com.elvirio.library.utils.OssUploadUtils;
import com.elvirio.library.utils.StringUtils;
import com.elvirio.library.utils.Tools;
import com.elvirio.library.utils.UIHelper;
import com.elvirio.library.view.DataSelectDialog;
import com.elvirio.library.view.ResourceSelectDialog;
import com.elvirio.sign.entity.UploadVideo;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.donkingliang.labels.LabelsView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torvolor.date.video.chat.R;
import com.torvolor.date.video.chat.adapter.EditAlbumsAdapter;
import com.torvolor.date.video.chat.data.MatureDataID;
import com.torvolor.date.video.chat.entity.AppUserInfo;
import com.torvolor.date.video.chat.entity.ExtraIntroduceInfo;
import com.torvolor.date.video.chat.entity.ProfileDetailInfo;
import com.torvolor.date.video.chat.entity.UpdateAlbumInfo;
import com.torvolor.date.video.chat.entity.UserDetailInfo;
import com.torvolor.date.video.chat.presenter.UserPresenter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Registers the screen under this path for the routing library; UserPresenter is the MVP presenter
 * and the activity itself is the view it reports to.
 */
@Route(path = "/app/EditUserActivity")
public class EditUserActivity extends BaseBasicPermissionMvpActivity<IBaseView, UserPresenter> implements IBaseView {
    /**
     * Holds the inflated detail rows in insertion order: Username, Birthday, then the rows in
     * findDetailsData order; onActivityResult finds the name row here by its tag.
     */
    private ViewGroup detailsVg;
    /**
     * Holds the album entries: position 0 is the main photo, and every entry is re-uploaded
     * whenever the album changes.
     */
    private GeneralAdapter albumsAdapter;
    private TextView userAgeTv, locationTv, lookingForTv, headerTv, aboutMeTv;
    private LabelsView labelView;
    /**
     * Spins the location button; isRunning() is also the guard that stops a second location
     * request while one is in flight.
     */
    private ObjectAnimator rotation;
    private View rightView, loadingLocationView;
    /**
     * Profile detail values keyed by dictionary code, with the gender entry always injected; the
     * interests entry is replaced when EditInterestsActivity returns.
     */
    private SparseArray<ProfileDetailInfo> profileDetailInfos;
    private GridView albumsGv;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_edit_user);
        return true;
    }

    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter();
    }

    @Override
    protected void initViews() {
        loadingLocationView = super.findViewById(R.id.activity_edit_user_loading_location_ib);
        // The caller must supply this extra; the next line dereferences it with no null check.
        UserDetailInfo userDetailInfo = super.getIntent().getParcelableExtra("userDetailInfo");
        // Must be built before initData, which reads the interests entry from this map.
        profileDetailInfos = getProfileDetailInfos(userDetailInfo.getProfileDetailInfos(), userDetailInfo.getBaseInfo().getGender());
        labelView = super.findViewById(R.id.activity_edit_user_interests_label_view);
        lookingForTv = super.findViewById(R.id.activity_edit_user_looking_for_tv);
        rightView = super.findViewById(R.id.header_layout_right_operate_view);
        aboutMeTv = super.findViewById(R.id.activity_edit_user_about_me_tv);
        detailsVg = super.findViewById(R.id.register_edit_user_detail_layout);
        locationTv = super.findViewById(R.id.activity_edit_user_location_tv);
        albumsGv = super.findViewById(R.id.activity_edit_user_albums_gv);
        userAgeTv = super.findViewById(R.id.activity_edit_user_age_tv);
        headerTv = super.findViewById(R.id.header_layout_content_tv);
        // The adapter is created with the application context, not the activity.
        albumsAdapter = new EditAlbumsAdapter(App.mContext);
        albumsGv.setAdapter(albumsAdapter);
        // The age badge stays hidden even though initData still fills in its icon, background and
        // text.
        userAgeTv.setVisibility(View.GONE);
        // The animator must exist before any click reaches onDelayClick or requestLocationData,
        // which both call rotation.isRunning().
        initLoadingLocationAnimation();
        // Runs last because it writes to every view looked up above.
        initData(userDetailInfo);
    }

    private void initLoadingLocationAnimation() {
        // Rotates from 0 to 359 degrees over 800 ms at constant speed and repeats until cancel()
        // is called in onLocationChanged or onPostExecute.
        rotation = ObjectAnimator.ofFloat(loadingLocationView, "rotation", 0f, 359f);
        rotation.setRepeatCount(ObjectAnimator.INFINITE);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.setDuration(800);
    }

    public SparseArray<ProfileDetailInfo> getProfileDetailInfos(List<ProfileDetailInfo> list, int gender) {
        // Entries are keyed by getCode(), so a later entry with a repeated code overwrites the
        // earlier one; a null list yields a map holding only the gender entry.
        SparseArray<ProfileDetailInfo> sparseArray = new SparseArray<>();
        if (list != null) {
            for (ProfileDetailInfo profileDetailInfo : list) {
                sparseArray.put(profileDetailInfo.getCode(), profileDetailInfo);
            }
        }
        // Gender comes from the base info rather than the detail list, and overwrites any server
        // entry with the same code; for example, gender 2 is stored as the value "2".
        int id = MatureDataID.SDItemDictionaryTypeGENDER.getId();
        sparseArray.put(id, new ProfileDetailInfo(id, String.valueOf(gender)));
        return sparseArray;
    }

    /**
     * 初始化数据
     *
     * @param userDetailInfo 用户资料
     */
    private void initData(UserDetailInfo userDetailInfo) {
        AppUserInfo appUserInfo = userDetailInfo.getBaseInfo();
        ArrayList<AlbumInfo> albumInfos = userDetailInfo.getAlbumInfos();
        ExtraIntroduceInfo extraIntroduceInfo = userDetailInfo.getExtraIntroduceInfo();
        // Substitutes an empty object so the two getters below never run on null.
        if (extraIntroduceInfo == null) extraIntroduceInfo = new ExtraIntroduceInfo();
        String locationParallelStr = UIHelper.getLocationParallelStr(appUserInfo.getCountryName(), appUserInfo.getStateName(), appUserInfo.getCityName());
        locationTv.setText(locationParallelStr);
        // May be null when the user has no interests yet, in which case initInterestsView shows a
        // single placeholder label.
        ProfileDetailInfo interestsInfo = profileDetailInfos.get(MatureDataID.SDItemDictionaryTypeINTERESTS.getId());
        headerTv.setText(appUserInfo.getNickName());
        int gender = appUserInfo.getGender();
        int iconId = Tools.getUserGenderIcon2(gender);
        int iconBg = Tools.getUserGenderIconBg(gender);
        userAgeTv.setBackgroundResource(iconBg);
        // The age is computed from the birthday string even though the badge that shows it is
        // hidden.
        int ageByBirth = Tools.getAgeByBirth(appUserInfo.getBirthday());
        String lookingFor = extraIntroduceInfo.getLookingFor();
        lookingForTv.setText(lookingFor);
        String introduceMyself = extraIntroduceInfo.getIntroduceMyself();
        aboutMeTv.setText(introduceMyself);
        userAgeTv.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
        userAgeTv.setText(String.valueOf(ageByBirth));
        initInterestsView(interestsInfo);
        // The order of these calls decides the order of rows in detailsVg: name, birthday, then
        // the dictionary-backed details.
        initEditNameView(appUserInfo);
        initBirthdayView(appUserInfo);
        initAlbumView(albumInfos);
        initPreview(appUserInfo);
        initDetailsView();
    }

    private void initAlbumView(ArrayList<AlbumInfo> albumInfos) {
        // A null or empty album list leaves the adapter untouched; otherwise only each album's URL
        // is handed over, in server order.
        if (albumInfos != null && albumInfos.size() > 0) {
            List<String> urls = new ArrayList<>();
            for (AlbumInfo albumInfo : albumInfos) urls.add(albumInfo.getUrl());
            albumsAdapter.onRefresh(urls, true);
        }
    }

    /**
     * 初始化资料预览入口
     */
    private void initPreview(AppUserInfo appUserInfo) {
        rightView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                final FragmentManager supportFragmentManager = getSupportFragmentManager();
                // Opens a preview of this user's public profile by user id, using the activity's
                // fragment manager.
                UIHelper.startUserDetailActivity(appUserInfo.getUserId(), supportFragmentManager, null);
            }
        });
    }

    /**
     * 初始化昵称编辑视图
     */
    private void initEditNameView(AppUserInfo appUserInfo) {
        final View inflate = LayoutInflater.from(App.mContext).inflate(R.layout.edit_details_item, detailsVg, false);
        final TextView valueTv = inflate.findViewById(R.id.edit_detail_item_value_tv);
        final TextView keyTv = inflate.findViewById(R.id.edit_detail_item_key_tv);
        valueTv.setText(appUserInfo.getNickName());
        // The tag is how the 20080 branch of onActivityResult finds this TextView again with
        // findViewWithTag.
        valueTv.setTag("Username");
        keyTv.setText("Username");
        detailsVg.addView(inflate);
        inflate.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                final Intent intent = new Intent(App.mContext, EditDataActivity.class);
                // The editor receives length bounds of 6 to 20 and the current text, which
                // reflects any earlier edit made on this screen.
                intent.putExtra("minLength", 6);
                intent.putExtra("maxLength", 20);
                intent.putExtra("title", UIHelper.getString(R.string.lab_name));
                intent.putExtra("hint", UIHelper.getString(R.string.lab_name_title));
                intent.putExtra("content", valueTv.getText().toString());
                // The result comes back in the 20080 branch of onActivityResult, which reads the
                // "nickName" extra.
                EditUserActivity.this.startActivityForResult(intent, 20080);
            }
        });
    }

    /**
     * 初始化生日选择视图
     */
    private void initBirthdayView(AppUserInfo appUserInfo) {
        final View inflate = LayoutInflater.from(App.mContext).inflate(R.layout.edit_details_item, detailsVg, false);
        final TextView valueTv = inflate.findViewById(R.id.edit_detail_item_value_tv);
        final TextView keyTv = inflate.findViewById(R.id.edit_detail_item_key_tv);
        // The birthday string is shown as stored; the picker below parses it back using the
        // pattern MM-dd-yyyy.
        valueTv.setText(appUserInfo.getBirthday());
        keyTv.setText("Birthday");
        detailsVg.addView(inflate);
        inflate.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                final DatePickerDialog datePickerDialog = new DatePickerDialog();
                datePickerDialog.setOnConfirmListener(new DatePickerDialog.OnConfirmListener() {
                    @Override
                    public void getValue(int year, int month, int day) {
                        // Builds MM-dd-yyyy with zero-padded month and day; for example, month 3,
                        // day 7 and year 1995 give "03-07-1995", the same pattern that is parsed
                        // below.
                        final StringBuilder builder = new StringBuilder()
                                .append(month < 10 ? "0" + month : month).append("-")
                                .append(day < 10 ? "0" + day : day).append("-").append(year);
                        final String date = builder.toString();
                        BasicInfo basicInfo = new BasicInfo();
                        basicInfo.setBirthday(date);
                        valueTv.setText(date);
                        // The row text changes before the server answers; the presenter's reply
                        // only reaches findDataCallBack, which logs success.
                        mPresenter.updateBasic(basicInfo, false);
                    }
                });
                final Calendar instance = Calendar.getInstance();
                final Calendar selectCalendar = Calendar.getInstance();
                final int minAge = UIHelper.getInteger(R.integer.min_age);
                final String birthday = valueTv.getText().toString();
                // The fallback date is today's date moved back by min_age years; with a min_age of
                // 18, the picker would open 18 years before today.
                instance.set(Calendar.YEAR, instance.get(Calendar.YEAR) - minAge);
                // Uses the fallback when the row text is empty or Tools.getDate returns null.
                final Date date = !StringUtils.isEmpty(birthday) ? Tools.getDate(birthday, "MM-dd-yyyy") : null;
                selectCalendar.setTime(date == null ? instance.getTime() : date);
                final Bundle bundle = new Bundle();
                bundle.putInt("year", selectCalendar.get(Calendar.YEAR));
                // Calendar.MONTH is zero-based and is passed to the dialog unchanged.
                bundle.putInt("month", selectCalendar.get(Calendar.MONTH));
                bundle.putInt("dayOfMonth", selectCalendar.get(Calendar.DAY_OF_MONTH));
                bundle.putString("headerTitle", UIHelper.getString(R.string.lab_my_birthday));
                datePickerDialog.setArguments(bundle);
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.add(datePickerDialog, "datePickerDialog");
                // commitAllowingStateLoss lets the dialog be added even after onSaveInstanceState,
                // at the cost of not restoring it with the saved state.
                transaction.commitAllowingStateLoss();
            }
        });
    }

    /**
     * 初始化明细数据视图
     */
    private void initDetailsView() {
        final LayoutInflater from = LayoutInflater.from(App.mContext);
        List<MatureDataID> dataList = findDetailsData();
        for (MatureDataID dataId : dataList) {
            // May be null, in which case initDetailsValue leaves the row's value text and tag
            // unset.
            ProfileDetailInfo profileDetailInfo = profileDetailInfos.get(dataId.getId());
            View inflate = from.inflate(R.layout.edit_details_item, detailsVg, false);
            final TextView keyTv = inflate.findViewById(R.id.edit_detail_item_key_tv);
            final TextView valueTv = inflate.findViewById(R.id.edit_detail_item_value_tv);
            // The dictionary entry supplies both the row label (getKey) and the JSON option list
            // (getValue) that is parsed in initDetailsValue and selectData.
            KeyValue keyValue = AppDataManager.Instance().findDataById(dataId.getId());
            // Besides the text, this stores the selected options as the row's tag, which
            // selectData later reads as the preselection.
            initDetailsValue(valueTv, profileDetailInfo, keyValue);
            keyTv.setText(keyValue.getKey());
            detailsVg.addView(inflate);
            inflate.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    String title = keyTv.getText().toString();
                    // The relationship row opens its dialog with a different title than its row
                    // label.
                    if (dataId == MatureDataID.SDItemDictionaryTypeRELATIONSHIP_STATUS) {
                        title = UIHelper.getString(R.string.lab_relationship);
                    }
                    // Opens a dialog with isReset set to false for this row's dictionary id; the
                    // chosen option is saved at once.
                    selectData(valueTv, title, dataId.getId(), false);
                }
            });
        }
    }

    /**
     * 查找详细资料数据
     */
    private List<MatureDataID> findDetailsData() {
        List<MatureDataID> dataList = new ArrayList<>();
        // Fixes which dictionary fields appear as rows and their order on screen; gender comes
        // first.
        dataList.add(MatureDataID.SDItemDictionaryTypeGENDER);
        dataList.add(MatureDataID.SDItemDictionaryTypeHEIGHT);
        dataList.add(MatureDataID.SDItemDictionaryTypeBODY_TYPE);
        dataList.add(MatureDataID.SDItemDictionaryTypeETHNICITY);
        dataList.add(MatureDataID.SDItemDictionaryTypeZODIAC_SIGN);
        dataList.add(MatureDataID.SDItemDictionaryTypeRELATIONSHIP_STATUS);
        return dataList;
    }

    /**
     * 初始化兴趣标签视图
     */
    private void initInterestsView(ProfileDetailInfo profileDetailInfo) {
        int id = MatureDataID.SDItemDictionaryTypeINTERESTS.getId();
        // With no interests, one grey placeholder label is shown; otherwise the labels become the
        // dictionary items whose ids appear in the stored value.
        if (profileDetailInfo == null) {
            List<String> datas = new ArrayList<>();
            datas.add(UIHelper.getString(R.string.lab_add_interests));
            labelView.setLabelTextColor(Color.parseColor("#363636"));
            labelView.setLabelBackgroundResource(R.drawable.android_ebebeb_ripple_circle_style);
            labelView.setLabels(datas);
        } else {
            labelView.setLabelTextColor(ContextCompat.getColor(App.mContext, R.color.colorPrimary));
            labelView.setLabelBackgroundResource(R.drawable.android_e9e2fc_ripple_circle_style);
            // This method is called again from onActivityResult, so the labels are rebuilt from
            // scratch each time.
            List<MutableArray> list = findMutableArray(profileDetailInfo.getValue(), id);
            labelView.setLabels(list, new LabelsView.LabelTextProvider<MutableArray>() {
                @Override
                public CharSequence getLabelText(TextView label, int position, MutableArray data) {
                    // Each label shows the item's name, not its id.
                    return data.getKey();
                }
            });
        }
    }

    /**
     * 查询详情数据的值
     */
    private List<MutableArray> findMutableArray(String value, int id) {
        // The dictionary value is a JSON array of arrays, each holding a name, an id and an
        // optional description.
        KeyValue keyValue = AppDataManager.Instance().findDataById(id);
        Type type = new TypeToken<List<List<String>>>() {
        }.getType();
        List<List<String>> serverDatas = new Gson().fromJson(keyValue.getValue(), type);
        List<MutableArray> mutableArrays = new ArrayList<>();
        // Output follows dictionary order, not the order of the stored value: with dictionary
        // [["Music","3"],["Travel","5"]] and value "5,3", the result is Music then Travel.
        for (int i = 0; i < serverDatas.size(); i++) {
            List<String> data = serverDatas.get(i);
            // Index 1 is the id and index 0 is the name; swapping them would break every id match
            // below.
            String itemID = data.get(1);
            String itemName = data.get(0);
            String describe = data.size() > 2 ? data.get(2) : null;
            MutableArray item = new MutableArray(itemID, itemName, describe);
            // The value is split on bare commas with no trimming, so "3, 5" matches only "3"; an
            // id that appears twice adds the item twice, and an empty value yields an empty list.
            if (!StringUtils.isEmpty(value)) {
                String[] keyIDs = value.split(",");
                for (String keyID : keyIDs) {
                    if (itemID.equals(keyID)) {
                        mutableArrays.add(item);
                    }
                }
            }
        }
        return mutableArrays;
    }

    /**
     * 查询详情数据的值
     */
    private void initDetailsValue(TextView valueTv, ProfileDetailInfo profileDetailInfo, KeyValue keyValue) {
        // Nothing changes when the info is null or its value is empty, which leaves the row's tag
        // null.
        if (profileDetailInfo != null) {
            String value = profileDetailInfo.getValue();
            if (StringUtils.isEmpty(value)) return;
            String[] keyIDs = value.split(",");
            Type type = new TypeToken<List<List<String>>>() {
            }.getType();
            // Options are matched the same way as in findMutableArray: dictionary order, exact
            // comma-split ids.
            List<List<String>> serverDatas = new Gson().fromJson(keyValue.getValue(), type);
            List<MutableArray> mutableArrays = new ArrayList<>();
            for (int i = 0; i < serverDatas.size(); i++) {
                List<String> data = serverDatas.get(i);
                String itemID = data.get(1);
                String itemName = data.get(0);
                String describe = data.size() > 2 ? data.get(2) : null;
                MutableArray item = new MutableArray(itemID, itemName, describe);
                for (String keyID : keyIDs) {
                    if (itemID.equals(keyID)) {
                        mutableArrays.add(item);
                    }
                }
            }

            StringBuffer stringBuffer = new StringBuffer();
            for (MutableArray mutableArray : mutableArrays) {
                // Names are joined with ", "; for example, the matches Slim and Athletic display
                // as "Slim, Athletic".
                stringBuffer.append(StringUtils.isEmpty(stringBuffer.toString()) ?
                        mutableArray.getKey() : ", " + mutableArray.getKey());
            }
            valueTv.setText(stringBuffer.toString());
            // The tag holds the matched MutableArray list so the select dialog can preselect it.
            valueTv.setTag(mutableArrays);
        }
    }

    /**
     * 选择数据
     */
    private void selectData(final TextView textView, String title, final int itemId, boolean isReset) {
        final KeyValue keyValue = AppDataManager.Instance().findDataById(itemId);
        Type type = new TypeToken<List<List<String>>>() {
        }.getType();
        List<List<String>> serverDatas = new Gson().fromJson(keyValue.getValue(), type);
        // Keyed by name in insertion order: a later option with a repeated name replaces the
        // earlier one but keeps the earlier position.
        final Map<String, MutableArray> localDatas = new LinkedHashMap<>();
        for (int i = 0; i < serverDatas.size(); i++) {
            List<String> data = serverDatas.get(i);
            String itemID = data.get(1);
            String itemName = data.get(0);
            String describe = data.size() > 2 ? data.get(2) : null;
            localDatas.put(itemName, new MutableArray(itemID, itemName, describe));
        }
        DataSelectDialog dataSelectDialog = new DataSelectDialog();
        ArrayList<MutableArray> allDatas = new ArrayList<>(localDatas.values());
        // The tag is the list stored by initDetailsValue or by a previous confirm, or null when
        // nothing has been chosen yet.
        ArrayList<MutableArray> selectArrays = (ArrayList<MutableArray>) textView.getTag();
        dataSelectDialog.setOnConfirmListener(new DataSelectDialog.OnConfirmListener() {
            @Override
            public void getValue(List<MutableArray> selectData) {
                // Builds two strings from the confirmed items: the ids that are saved and the
                // names that are shown.
                StringBuffer itemIdBuffer = new StringBuffer();
                StringBuffer stringBuffer = new StringBuffer();
                for (MutableArray mutableArray : selectData) {
                    itemIdBuffer.append(StringUtils.isEmpty(itemIdBuffer.toString()) ?
                            mutableArray.getId() : "," + mutableArray.getKey());
                    stringBuffer.append(StringUtils.isEmpty(stringBuffer.toString()) ?
                            mutableArray.getKey() : ", " + mutableArray.getKey());
                }
                // Gender is saved as a basic field with an int value, so one selected item with id
                // "2" becomes setGender(2); the emptiness check keeps parseInt from running on an
                // empty string.
                if (itemId == MatureDataID.SDItemDictionaryTypeGENDER.getId()) {
                    final BasicInfo basicInfo = new BasicInfo();
                    final String itemIds = itemIdBuffer.toString();
                    if (!StringUtils.isEmpty(itemIds)) {
                        basicInfo.setGender(Integer.parseInt(itemIds));
                        mPresenter.updateBasic(basicInfo, false);
                    }
                } else {
                    // Every other field is saved as a detail entry holding the dictionary id and
                    // the built id string.
                    final ProfileDetailInfo profileDetailInfo = new ProfileDetailInfo(itemId, itemIdBuffer.toString());
                    mPresenter.updateDetailsInfo(profileDetailInfo, false);
                }
                textView.setText(stringBuffer.toString());
                // Stores the confirmed list as the new tag so reopening the dialog preselects it.
                textView.setTag(selectData);
            }
        });
        Bundle bundle = new Bundle();
        bundle.putBoolean("isReset", isReset);
        bundle.putString("headerTitle", title);
        // The dialog is opened in single-choice mode, with every option as allData and the current
        // tag as selectData.
        bundle.putBoolean("isMultiple", false);
        bundle.putParcelableArrayList("allData", allDatas);
        bundle.putParcelableArrayList("selectData", selectArrays);
        dataSelectDialog.setArguments(bundle);
        FragmentManager fragmentManager = super.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(dataSelectDialog, "dataSelectDialog");
        // Added with commitAllowingStateLoss, like the birthday picker.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void initListener() {
        // onDelayClick dispatches on these views' ids, and onDelayItemClick checks the grid's id.
        aboutMeTv.setOnClickListener(new BaseActivity.ClickListener());
        labelView.setOnClickListener(new BaseActivity.ClickListener());
        lookingForTv.setOnClickListener(new BaseActivity.ClickListener());
        albumsGv.setOnItemClickListener(new BaseActivity.ClickItemListener());
        loadingLocationView.setOnClickListener(new BaseActivity.ClickListener());
    }

    @Override
    public void onDelayItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.activity_edit_user_albums_gv) {
            // The first cell always opens the picker to replace the main photo; while fewer than
            // nine photos are held, the last cell also opens it to add a photo.
            if (position == 0 || (albumsAdapter.getObjectCount() < 9 &&
                    position == albumsAdapter.getCount() - 1)) {
                showResourceSelectDialog(position == 0);
            } else {
                // Every other cell opens the full list at the tapped position; the edited list
                // returns through request code 20070.
                final Intent intent = new Intent(this, NativeResourceCheckActivity.class);
                intent.putStringArrayListExtra("resourceUris", albumsAdapter.getObjects());
                intent.putExtra("position", position);
                super.startActivityForResult(intent, 20070);
            }
        }
    }

    public void showResourceSelectDialog(boolean isMain) {
        String[] params = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
        // Without storage permission the picker is not opened; a permission request is made
        // instead.
        if (!UIHelper.isHasPermission(mActivity, params)) {
            requestPermission(PERMISSION_REQUEST_WRITE_CODE);
        } else {
            final ResourceSelectDialog resourceSelectDialog = new ResourceSelectDialog();
            final Bundle bundle = new Bundle();
            bundle.putSerializable("sourceType", SourceType.addPhoto);
            resourceSelectDialog.setArguments(bundle);
            resourceSelectDialog.setOnSelectListener(new ResourceSelectDialog.OnResourceSelectListener() {
                @Override
                public void onResourceSelect(ArrayList<Uri> resourceUris) {
                    if (resourceUris != null && resourceUris.size() > 0) {
                        // Only the first returned URI is used, and isMain decides whether it
                        // replaces the main photo or is appended.
                        loadImage(resourceUris.get(0), isMain);
                    }
                }
            });
            FragmentManager fragmentManager = super.getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(resourceSelectDialog, "resourceSelectDialog");
            transaction.commitAllowingStateLoss();
        }
    }

    private void loadImage(Uri uri, boolean isMain) {
        // The URI is converted to a file path before it enters the adapter, because the upload
        // works on paths.
        String pathForUri = Tools.getPathForUri(uri);
        if (isMain) {
            // The main photo goes to slot 0; any other photo is added with the single-argument
            // onRefresh.
            albumsAdapter.onRefresh(pathForUri, 0);
        } else {
            albumsAdapter.onRefresh(pathForUri);
        }
        // Every change re-uploads the whole album, not just the new image.
        uploadAlbums();
    }

    private void uploadAlbums() {
        // Collects uploaded URLs by their index in resourcePaths; it is shared with the upload
        // callbacks, hence the synchronized block.
        final SparseArray<String> imgNetWorkUrls = new SparseArray<>();
        final List<String> resourcePaths = albumsAdapter.getObjects();
        // An empty album skips the upload and sends an empty update.
        if (resourcePaths.size() > 0) {
            // The progress dialog is dismissed only after a callback has arrived for every index.
            super.showDialog(false);
            new OssUploadUtils() {
                @Override
                public void uploadCallback(String netWorkImgPath, int index) {
                    synchronized (imgNetWorkUrls) {
                        imgNetWorkUrls.put(index, netWorkImgPath);
                        // Completion is counted by distinct indices, so a repeated callback for
                        // one index does not count twice.
                        if (imgNetWorkUrls.size() == resourcePaths.size()) {
                            // Callbacks may arrive off the main thread, so the dialog and
                            // presenter work is posted to the UI thread.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissDialog();
                                    List<String> netWorkUrls = new ArrayList<>();
                                    // SparseArray iterates keys in ascending order, so the URLs
                                    // keep their album order and the main photo stays first; empty
                                    // paths are dropped.
                                    for (int i = 0; i < imgNetWorkUrls.size(); i++) {
                                        String path = imgNetWorkUrls.valueAt(i);
                                        if (!StringUtils.isEmpty(path)) netWorkUrls.add(path);
                                    }
                                    updateAlbum(netWorkUrls);
                                }
                            });
                        }
                    }
                }
            }.uploadImgPath(resourcePaths);
        } else {
            updateAlbum(null);
        }
    }

    private void updateVideo(List<String> videoUrls) {
        // Wraps each video URL for submission; a null or empty list submits an empty list.
        List<UploadVideo> list = new ArrayList<>();
        if (videoUrls != null && videoUrls.size() > 0) {
            for (String videoUrl : videoUrls) {
                final UploadVideo uploadVideo = new UploadVideo(videoUrl);
                list.add(uploadVideo);
            }
        }
        mPresenter.submitVideo(list, true);
    }

    private void updateAlbum(List<String> netWorkUrls) {
        UpdateAlbumInfo updateAlbumInfo = new UpdateAlbumInfo();
        // The first URL becomes the main photo and the rest become urlList: [a, b, c] gives main a
        // and list [b, c], while a single URL sets only the main photo.
        if (netWorkUrls != null && netWorkUrls.size() > 0) {
            updateAlbumInfo.setMainUrl(netWorkUrls.get(0));
            if (netWorkUrls.size() > 1) {
                // Removes the main URL from the passed list itself before storing it as urlList.
                netWorkUrls.remove(0);
                updateAlbumInfo.setUrlList(netWorkUrls);
            }
        }
        // The album update is sent to the presenter as Gson JSON, not as an object.
        String json = new Gson().toJson(updateAlbumInfo);
        mPresenter.updateAlbums(json, true);
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.activity_edit_user_loading_location_ib) {
            int userState = AppUserManager.Instance().getUserState();
            // A location request starts only while the spinner is idle and getUserState() returns
            // 0.
            if (!rotation.isRunning() && userState == 0) requestLocationData();
        } else if (v.getId() == R.id.activity_edit_user_interests_label_view) {
            int id = MatureDataID.SDItemDictionaryTypeINTERESTS.getId();
            // The stored interests entry, which may be null, is handed to the editor; the edited
            // entry returns under request code 20040.
            ProfileDetailInfo profileDetailInfo = profileDetailInfos.get(id);
            Intent intent = new Intent(this, EditInterestsActivity.class);
            intent.putExtra("profileDetailInfo", profileDetailInfo);
            super.startActivityForResult(intent, 20040);
        } else if (v.getId() == R.id.activity_edit_user_about_me_tv) {
            Intent intent = new Intent(this, EditAboutMeActivity.class);
            intent.putExtra("hint", UIHelper.getString(R.string.lab_edit_about_me_hint));
            intent.putExtra("title", UIHelper.getString(R.string.lab_edit_about_me));
            // One editor activity serves both text fields; the request code, 20050 or 20060, tells
            // onActivityResult which view to update.
            intent.putExtra("value", ((TextView) v).getText().toString());
            super.startActivityForResult(intent, 20050);
        } else if (v.getId() == R.id.activity_edit_user_looking_for_tv) {
            Intent intent = new Intent(this, EditAboutMeActivity.class);
            intent.putExtra("hint", UIHelper.getString(R.string.lab_edit_looking_for_hint));
            intent.putExtra("title", UIHelper.getString(R.string.lab_edit_looking_for));
            intent.putExtra("value", ((TextView) v).getText().toString());
            super.startActivityForResult(intent, 20060);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 20040 && resultCode == RESULT_OK) {
            ProfileDetailInfo profileDetailInfo = data.getParcelableExtra("profileDetailInfo");
            // Updates the map first so a later tap opens the editor with the new interests, then
            // rebuilds the labels.
            profileDetailInfos.put(MatureDataID.SDItemDictionaryTypeINTERESTS.getId(), profileDetailInfo);
            initInterestsView(profileDetailInfo);
        } else if (requestCode == 20050 && resultCode == RESULT_OK) {
            String value = data.getStringExtra("value");
            aboutMeTv.setText(value);
        } else if (requestCode == 20060 && resultCode == RESULT_OK) {
            String value = data.getStringExtra("value");
            lookingForTv.setText(value);
        } else if (requestCode == 20070 && resultCode == RESULT_OK) {
            ArrayList<String> resourceUrls = data.getStringArrayListExtra("resourceUrls");
            // The album is uploaded again even when no list comes back, in which case the adapter
            // is left unchanged.
            if (resourceUrls != null) albumsAdapter.onRefresh(resourceUrls, true);
            uploadAlbums();
        } else if (requestCode == 20080 && resultCode == RESULT_OK) {
            // Finds the name row by the tag set in initEditNameView; the header title is updated
            // too.
            TextView textView = detailsVg.findViewWithTag("Username");
            String nickname = data.getStringExtra("nickName");
            if (textView != null) textView.setText(nickname);
            headerTv.setText(nickname);
        }
        // Passes every request code to the superclass, including PERMISSION_REQUEST_LOCATION_CODE
        // from the location settings screen.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void requestLocationData() {
        String[] params = new String[]{"android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION"};
        // Checks run in order: permission, then whether location is turned on, then whether a
        // request is already running.
        if (UIHelper.isHasPermission(App.mContext, params)) {
            if (UIHelper.isLocationEnabled(App.mContext)) {
                if (!rotation.isRunning()) {
                    rotation.start();
                    // Uses the last known fix instead of waiting for a new one, so a null result
                    // ends the attempt at once.
                    onLocationChanged(AppLocationManager.Instance().getLastKnownLocation());
                }
            } else {
                // With location turned off, the user is asked to open the system location
                // settings.
                goToStartLocation();
            }
        } else {
            // Without permission, a location permission request is made instead of a location
            // lookup.
            requestPermission(PERMISSION_REQUEST_LOCATION_CODE);
        }
    }

    /**
     * 前往设置GPS
     */
    private void goToStartLocation() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.location_open_gps_tips);
        builder.setPositiveButton(R.string.lab_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Opens the system location settings screen; the return is passed to the
                // superclass in onActivityResult.
                Intent locationIntent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                // Reuses PERMISSION_REQUEST_LOCATION_CODE, the same request code as the location
                // permission request.
                startActivityForResult(locationIntent, PERMISSION_REQUEST_LOCATION_CODE);
            }
        });
        builder.setNegativeButton(R.string.lab_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Cancelling the dialog goes to the same denial handler as a failed lookup.
                onRationaleDenied(PERMISSION_REQUEST_LOCATION_CODE);
            }
        });
        // Skips showing the dialog while the activity is closing.
        if (!isFinishing()) builder.show();
    }

    private void onLocationChanged(Location location) {
        // A missing fix stops the spinner and goes to the denial handler.
        if (location == null) {
            if (rotation != null) rotation.cancel();
            onRationaleDenied(PERMISSION_REQUEST_LOCATION_CODE);
        } else {
            // Geocoding runs on a background thread; the spinner keeps turning until
            // onPostExecute.
            new AsyncLocationTask().execute(location);
        }
    }

    @Override
    public void findDataCallBack(com.elvirio.library.entity.Result result, Object data) {
        // Results for the three update tags are only logged, and only when isSuccess() is true and
        // the code is 200; results with any other tag go to showToast with the
        // network_request_failed string.
        if ("updateBasic".equals(result.getTag()) || "updateDetailsInfo".equals(result.getTag())
                || "updateAlbums".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
                UIHelper.log("更新用户基础信息成功：" + data.toString());
            }
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }

    /**
     * An inner class, so the background task can reach the activity's animator, presenter and
     * location view.
     */
    public class AsyncLocationTask extends AsyncTask<Location, Integer, LocationInfo> {
        @Override
        protected LocationInfo doInBackground(Location... locations) {
            LocationInfo locationInfo = null;
            try {
                Location location = locations[0];
                // Locale.US makes the geocoder return place names in US English.
                Geocoder geocoder = new Geocoder(App.mContext, Locale.US);
                // Up to ten addresses are requested, but only the first is used.
                List<Address> addLists = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 10);
                if (addLists != null && addLists.size() > 0) {
                    Address addList = addLists.get(0);
                    String countryName = addList.getCountryName();
                    String province = addList.getAdminArea();
                    String locality = addList.getLocality();
                    // Builds the location from admin area, locality and country, plus the raw
                    // coordinates.
                    locationInfo = new LocationInfo(province, locality, countryName, location.getLongitude(), location.getLatitude());
                }
            } catch (Exception e) {
                // Any geocoding failure is logged and results in null, which onPostExecute treats
                // as a failed lookup.
                UIHelper.log(e.getMessage());
            }
            return locationInfo;
        }

        @Override
        protected void onPostExecute(LocationInfo locationInfo) {
            // Runs on the UI thread and always stops the spinner, whether or not geocoding
            // succeeded.
            rotation.cancel();
            if (locationInfo == null) {
                onRationaleDenied(PERMISSION_REQUEST_LOCATION_CODE);
            } else {
                final String parallelStr = UIHelper.getLocationParallelStr(locationInfo.getCountryName(),
                        locationInfo.getStateName(), locationInfo.getCityName());
                // Saves the new location to the server and shows it at once, before any reply
                // arrives.
                mPresenter.updateBasic(locationInfo, false);
                locationTv.setText(parallelStr);
            }
            super.onPostExecute(locationInfo);
        }
    }
}
