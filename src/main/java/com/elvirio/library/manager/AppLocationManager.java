/*
 * Tracks the device location through Android's LocationManager and uploads fixes for a logged-in
 * user no more often than a fixed interval. startLocation picks an enabled provider using coarse
 * criteria and registers this object for updates. onLocationChanged filters each fix and hands it
 * to AsyncUploadLocation. getLastKnownLocation registers for updates, then returns the most
 * accurate cached fix across the enabled providers. firstUploadTime is the shared state that
 * records when the last upload started.
 */
package com.elvirio.library.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.elvirio.library.application.App;
import com.elvirio.library.utils.AsyncUploadLocation;
import com.elvirio.library.utils.StringUtils;
import com.elvirio.library.utils.UIHelper;

import java.util.List;

public class AppLocationManager implements LocationListener {

    private static volatile AppLocationManager instance;
    private LocationManager locationManager;
    private long            firstUploadTime;

    public static AppLocationManager Instance() {
        if (instance == null) {
            synchronized (AppLocationManager.class) {
                if (instance == null) {
                    instance = new AppLocationManager();
                }
            }
        }
        return instance;
    }

    public AppLocationManager() {
        locationManager = (LocationManager) App.mContext.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressLint("MissingPermission")
    public void startLocation() {
        Criteria criteria = new Criteria();
        // 粗略精度
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        // 不需要速度
        criteria.setSpeedRequired(false);
        // 不需要海拔
        criteria.setAltitudeRequired(false);
        // 不需要航向
        criteria.setBearingRequired(false);
        // 允许产生费用
        criteria.setCostAllowed(true);
        // 设置电池消耗量
        criteria.setPowerRequirement(Criteria.POWER_HIGH);
        // 根据条件返回一个 provider
        String provider = locationManager.getBestProvider(criteria, true);
        // getBestProvider returns null when no enabled provider fits, which the empty check
        // covers; checkLocation then confirms the name appears among all providers.
        if (!StringUtils.isEmpty(provider) && checkLocation(provider)) {
            // Requests updates with a minimum interval of 10000 ms and a minimum movement of 10
            // metres between them.
            locationManager.requestLocationUpdates(provider, 10000, 10, this);
        }
    }

    @SuppressLint("MissingPermission")
    public Location getLastKnownLocation() {
        // Each call registers for updates again before the cached fixes are read.
        startLocation();
        Location bestLocation = null;
        // 取所有可用来源中精度最高的位置
        List<String> providers = locationManager.getProviders(true);
        for (String provider : providers) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                // getAccuracy is a radius in metres, so the smaller value wins: between fixes of
                // 30 and 12 metres, the 12-metre one is kept. The method returns null when no
                // provider has a cached fix.
                if (bestLocation == null || location.getAccuracy() < bestLocation.getAccuracy()) {
                    bestLocation = location;
                }
            }
        }
        return bestLocation;
    }

    private boolean checkLocation(String locationProvider) {
        boolean isKnown = false;
        List<String> providers = locationManager.getAllProviders();
        for (String provider : providers) {
            if (provider.equals(locationProvider)) {
                isKnown = true;
                break;
            }
        }
        return isKnown;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location == null) {
            return;
        }
        // 未登录,无法上传位置
        if (StringUtils.isEmpty(AppUserManager.Instance().getToken())) {
            return;
        }
        // 登录状态异常,无法上传位置
        if (AppUserManager.Instance().getUserState() != 0) {
            return;
        }
        long nowTime = System.currentTimeMillis();
        // 5 * 60 * 1000 * 60 is 18,000,000 ms, which is five hours and fits in an int. Because
        // firstUploadTime starts at 0, the first accepted fix always uploads, and each later
        // upload needs five hours since the previous one.
        if ((nowTime - firstUploadTime) < (5 * 60 * 1000 * 60)) {
            return;
        }
        firstUploadTime = nowTime;
        AsyncUploadLocation uploadLocation = new AsyncUploadLocation();
        uploadLocation.execute(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        UIHelper.log("定位服务:onStatusChanged-->" + provider);

    }

    @Override
    public void onProviderEnabled(String provider) {
        UIHelper.log("定位服务:onProviderEnabled-->" + provider);

    }

    @Override
    public void onProviderDisabled(String provider) {
        UIHelper.log("定位服务:onProviderDisabled-->" + provider);

    }
}
