/*
 * Fills in the user's country, state and city for registration, either from the device location or
 * from a manual region picker. A request first checks that location services are on and the
 * permissions are granted, then takes the last known location and reverse-geocodes it on a
 * background AsyncTask. setLoadingType moves the shared views between three states, and only the
 * Complete state enables the continue view and loads a static map image into the loading view.
 * Every failure path ends in onRationaleDenied, whose dialog offers either another attempt or
 * manual selection, and both write into the same basicInfo that getMessage later checks.
 */
package com.elvirio.sign.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import com.elvirio.library.application.App;
import com.elvirio.library.entity.BasicInfo;
import com.elvirio.library.entity.KeyValue;
import com.elvirio.library.entity.LocationInfo;
import com.elvirio.library.entity.Result;
import com.elvirio.library.manager.AppLocationManager;
import com.elvirio.library.mvp.view.IBaseView;
import com.elvirio.library.utils.StringUtils;
import com.elvirio.library.utils.UIHelper;
import com.elvirio.library.view.RegionSelectDialog;
import com.elvirio.sign.R;
import com.elvirio.sign.presenter.SignPresenter;
import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;
import java.util.Locale;

public class RegisterLocationFragment extends BaseRegisterPermissionFragment<IBaseView, SignPresenter> implements IBaseView {
    private LottieAnimationView loadingView;
    private TextView locationTv;
    private Button retryLocationBt;
    private View retryLocationView;
    private View continueView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_location, container, false);
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        retryLocationView = rootView.findViewById(R.id.fragment_register_retry_location_view);
        retryLocationBt = rootView.findViewById(R.id.fragment_register_retry_location_bt);
        loadingView = rootView.findViewById(R.id.fragment_register_location_loading_iv);
        continueView = rootView.findViewById(R.id.fragment_register_continue_view);
        locationTv = rootView.findViewById(R.id.fragment_register_location_tv);

        // Starts hidden so nothing animates before loadData picks a path.
        loadingView.setVisibility(View.GONE);
        initListener();
        loadData();
    }

    @Override
    protected void initListener() {
        retryLocationBt.setOnClickListener(new ClickListener());
        continueView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void loadData() {
        // A location is requested only when basicInfo is null or all three place names are empty;
        // one non-empty name is enough to show the stored place instead.
        if (basicInfo == null || (StringUtils.isEmpty(basicInfo.getCountryName()) &&
                StringUtils.isEmpty(basicInfo.getStateName()) &&
                StringUtils.isEmpty(basicInfo.getCityName()))) {
            requestLocationData();
        } else {
            String locationStr = UIHelper.getLocationParallelStr(basicInfo.getCountryName(), basicInfo.getStateName(), basicInfo.getCityName());
            setLoadingType(RefreshEnum.Complete);
            locationTv.setText(locationStr);
        }

    }


    @Override
    public void requestLocationData() {
        // With location services off, the retry view is shown and the user is offered the system
        // location settings.
        if (!UIHelper.isLocationEnabled(App.mContext)) {
            setLoadingType(RefreshEnum.Failed);
            goToStartLocation();
            return;
        }
        String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

        // Either permission missing shows the Failed state before the request. The same request
        // code PERMISSION_REQUEST_LOCATION_CODE is used for the settings screen and the fallback
        // dialog.
        if (!UIHelper.isHasPermission(App.mContext, permissions)) {
            setLoadingType(RefreshEnum.Failed);
            requestPermission(PERMISSION_REQUEST_LOCATION_CODE);
        } else {
            // A running loading animation means a lookup is already in progress, so a second tap
            // on retry does not start another.
            if (loadingView.isAnimating()) {
                return;
            }
            // Only the last known location is used; a null result leads straight to the failure
            // dialog in onLocationChanged.
            android.location.Location lastKnownLocation = AppLocationManager.Instance().getLastKnownLocation();
            setLoadingType(RefreshEnum.Loading);
            onLocationChanged(lastKnownLocation);

        }
    }

    /**
     * Switches the retry view, the text, the loading view and the continue view together so they
     * never disagree. Loading and Failed both disable continue; only Complete enables it.
     */
    public void setLoadingType(RefreshEnum refreshEnum) {

        if (refreshEnum == RefreshEnum.Loading) {
            loadingView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            loadingView.setAnimation("location-loading.json");
            retryLocationView.setVisibility(View.INVISIBLE);
            locationTv.setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.VISIBLE);
            continueView.setEnabled(false);
            loadingView.playAnimation();
        } else if (refreshEnum == RefreshEnum.Failed) {
            retryLocationView.setVisibility(View.VISIBLE);
            locationTv.setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.GONE);
            loadingView.cancelAnimation();
            continueView.setEnabled(false);
        } else if (refreshEnum == RefreshEnum.Complete) {

            retryLocationView.setVisibility(View.INVISIBLE);
            locationTv.setVisibility(View.VISIBLE);
            continueView.setEnabled(true);

            // After 500 ms the same view that played the animation shows a circle-cropped static
            // map, with a success image as placeholder while it loads.
            loadingView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingView.cancelAnimation();
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setScaleType(ImageView.ScaleType.CENTER);
                    RequestOptions options = new RequestOptions()
                            .placeholder(R.mipmap.reg_location_success)
                            .transform(new CenterCrop(), new CircleCrop());
                    Glide.with(App.mContext)
                            .load(getMapStaticUrl())
                            .apply(options)
                            .into(loadingView);
                }
            }, 500);

        }

    }

    /**
     * Builds a static map URL at zoom 12, 400x400 at scale 2, centred on coordinates when both are
     * non-zero and otherwise on place names.
     */
    private String getMapStaticUrl() {

        String countryName = basicInfo.getCountryName();
        String stateName = basicInfo.getStateName();
        String cityName = basicInfo.getCityName();

        double longitude = basicInfo.getLongitude();
        double latitude = basicInfo.getLatitude();
        String googleMapsKey = UIHelper.getString(R.string.google_maps_key);
        String url = "https://maps.googleapis.com/maps/api/staticmap?key=" + googleMapsKey + "&zoom=12&size=400x400&scale=2";
        // A latitude or longitude of exactly 0.0 counts as absent and falls back to the place
        // names. For example, 30.5 and -97.1 give "&center=30.5,-97.1" with a marker at the same
        // point. %7C is a URL-encoded "|".
        if (longitude != 0.0 && latitude != 0.0) {
            String latAndLng = latitude + "," + longitude;
            url += "&center=" + latAndLng + "&markers=color:red%7Clabel:O%7C" + latAndLng;
        } else {
            // Names are joined most specific first: city Austin, state Texas, country US give
            // "Austin,Texas,US", and empty parts are skipped without leaving a stray comma.
            StringBuffer sb = new StringBuffer();
            if (!StringUtils.isEmpty(cityName)) {
                sb.append(cityName);
            }
            if (!StringUtils.isEmpty(stateName)) {
                if (!StringUtils.isEmpty(sb.toString())) {
                    sb.append("," + stateName);
                } else {
                    sb.append(stateName);
                }
            }
            if (!StringUtils.isEmpty(countryName)) {
                if (!StringUtils.isEmpty(sb.toString())) {
                    sb.append("," + countryName);
                } else {
                    sb.append(countryName);
                }
            }
            // These two steps make countryName hold the most specific non-empty name, so the
            // marker in the example above is placed at "Austin", and with only a country set it
            // stays the country.
            if (!StringUtils.isEmpty(cityName)) {
                stateName = cityName;
            }
            if (!StringUtils.isEmpty(stateName)) {
                countryName = stateName;
            }

            // With every name empty, the URL carries neither center nor markers.
            if (!StringUtils.isEmpty(sb.toString())) {
                url += "&center=" + sb.toString();
            }
            if (!StringUtils.isEmpty(countryName)) {
                url += "&markers=color:red%7Clabel:O%7C" + countryName;
            }
        }
        return url;
    }

    private void goToStartLocation() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
        dialog.setMessage(R.string.location_open_gps_tips);
        dialog.setPositiveButton(R.string.lab_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // The settings screen is started for a result with the location request code.
                startActivityForResult(intent, PERMISSION_REQUEST_LOCATION_CODE);
            }
        });
        // Cancel skips the settings screen and goes to the same dialog used for any other location
        // failure.
        dialog.setNegativeButton(R.string.lab_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                onRationaleDenied(PERMISSION_REQUEST_LOCATION_CODE);
            }
        });
        if (!isDetached()) {
            dialog.show();
        }
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.fragment_register_retry_location_bt) {
            requestLocationData();
        } else if (v.getId() == R.id.fragment_register_continue_view) {
            super.getRegisterActivity().continueRegister();
        }
    }


    @Override
    public String getMessage() {
        return StringUtils.isEmpty(basicInfo.getCountryName()) && StringUtils.isEmpty(basicInfo.getStateName()) && StringUtils.isEmpty(basicInfo.getCityName()) ? UIHelper.getString(R.string.please_choose_a_location) : null;
    }

    @Override
    public BasicInfo getBasicInfo() {

        return basicInfo;
    }

    @Override
    public void findDataCallBack(Result result, Object tag) {

    }

    @Override
    public SignPresenter createPresenter() {
        return new SignPresenter();
    }

    @Override
    public boolean isNetworkCheck() {
        return false;
    }

    /**
     * Shown after a missing location, a failed geocode, or a cancelled settings prompt; the
     * request code is not read here.
     */
    @Override
    public void onRationaleDenied(int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage(R.string.failed_to_get_location_content);
        // Manual selection stores each picked region's value, or null for any level the picker did
        // not supply, so a country-only choice clears any earlier state and city.
        builder.setNegativeButton(R.string.select_Manually, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                RegionSelectDialog regionSelectDialog = new RegionSelectDialog();
                regionSelectDialog.setRegionSelectListener(new RegionSelectDialog.OnRegionSelectListener() {
                    @Override
                    public void regionSelect(KeyValue country, KeyValue state, KeyValue cityKv) {
                        String countryName = country != null ? country.getValue() : null;
                        basicInfo.setCountryName(countryName);

                        String stateName = state != null ? state.getValue() : null;
                        basicInfo.setStateName(stateName);

                        String cityName = cityKv != null ? cityKv.getValue() : null;
                        basicInfo.setCityName(cityName);

                        String locationStr = UIHelper.getLocationParallelStr(basicInfo.getCountryName(), basicInfo.getStateName(), basicInfo.getCityName());
                        // Same end state as a successful geocode: text shown, map loaded, continue
                        // enabled.
                        setLoadingType(RefreshEnum.Complete);
                        locationTv.setText(locationStr);
                    }
                });
                FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                fragmentTransaction.add(regionSelectDialog, "regionSelectDialog");
                // Allows the commit even after state has been saved, so the picker can still open
                // if the tap arrives late.
                fragmentTransaction.commitAllowingStateLoss();
            }
        });

        builder.setPositiveButton(R.string.locate_Again, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                requestLocationData();
            }
        });
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        // Not cancelable, so the user must choose manual selection or another attempt.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Geocoding runs off the main thread because Geocoder.getFromLocation is a blocking call.
     */
    private void onLocationChanged(android.location.Location location) {
        if (location == null) {
            setLoadingType(RefreshEnum.Failed);
            onRationaleDenied(PERMISSION_REQUEST_LOCATION_CODE);
            return;
        }
        AsyncLocationTask asyncLocationTask = new AsyncLocationTask();
        asyncLocationTask.execute(location);
    }

    /**
     * Returns a LocationInfo built from the first address, or null when there is no address or the
     * lookup throws.
     */
    public class AsyncLocationTask extends AsyncTask<android.location.Location, Integer, LocationInfo> {

        @Override
        protected LocationInfo doInBackground(android.location.Location... locations) {
            try {
                android.location.Location location = locations[0];
                // Locale.US asks for place names in English; up to 10 results are requested but
                // only the first is used.
                List<Address> addresses = new Geocoder(App.mContext, Locale.US).getFromLocation(location.getLatitude(), location.getLongitude(), 10);
                if (addresses != null && addresses.size() > 0) {
                    Address address = addresses.get(0);
                    String countryName = address.getCountryName();
                    String adminArea = address.getAdminArea();
                    String locality = address.getLocality();
                    return new LocationInfo(adminArea, locality, countryName, location.getLongitude(), location.getLatitude());
                }
            } catch (Exception e) {
                // Any failure, including no geocoder backend or no network, is logged and turned
                // into the null result below.
                UIHelper.log(e.getMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(LocationInfo locationInfo) {
            // Runs on the main thread, so the views and basicInfo are updated here rather than in
            // doInBackground.
            if (locationInfo == null) {
                setLoadingType(RefreshEnum.Failed);
                onRationaleDenied(PERMISSION_REQUEST_LOCATION_CODE);
            } else {
                // Coordinates are saved with the names so the static map can centre on the exact
                // point rather than on the names.
                basicInfo.setLatitude(locationInfo.getLatitude());
                basicInfo.setLongitude(locationInfo.getLongitude());
                basicInfo.setCityName(locationInfo.getCityName());
                basicInfo.setStateName(locationInfo.getStateName());
                basicInfo.setCountryName(locationInfo.getCountryName());
                String locationStr = UIHelper.getLocationParallelStr(basicInfo.getCountryName(), basicInfo.getStateName(), basicInfo.getCityName());
                setLoadingType(RefreshEnum.Complete);
                locationTv.setText(locationStr);
            }
            super.onPostExecute(locationInfo);
        }
    }


    /**
     * The three display states that setLoadingType accepts.
     */
    public enum RefreshEnum {
        Loading,
        Failed,
        Complete
    }

}
