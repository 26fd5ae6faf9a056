/*
 * Reverse-geocodes one Location on a background thread and sends the country, state, city and
 * coordinates to the server as JSON. doInBackground does the lookup and, given a usable address,
 * calls uploadLocation, which posts synchronously on the same worker thread. Every outcome is only
 * logged and the task returns null, so the caller gets no result.
 */
package com.elvirio.library.utils;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;

import com.elvirio.library.application.App;
import com.elvirio.library.entity.LocationInfo;
import com.elvirio.library.network.OkHttpManager;
import com.google.gson.Gson;

import java.util.List;
import java.util.Locale;

import okhttp3.Response;

import org.json.JSONObject;

public class AsyncUploadLocation extends AsyncTask<Location, String, String> {

    @Override
    protected String doInBackground(Location... locations) {

        // Only the first location is used; a null one skips all work.
        Location location = locations[0];
        if (location != null) {
            try {
                UIHelper.log("开始解析位置数据.");
                Geocoder geocoder = new Geocoder(App.mContext, Locale.getDefault());
                // Up to 10 candidates are requested but only the first is used. The admin area
                // becomes state and the locality becomes city, and any of them may be null.
                List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 10);
                if (addresses != null && addresses.size() > 0) {
                    Address currentAddress = addresses.get(0);
                    String country = currentAddress.getCountryName();
                    String state = currentAddress.getAdminArea();
                    String city = currentAddress.getLocality();

                    LocationInfo info = new LocationInfo(state, city, country,
                            location.getLongitude(), location.getLatitude());

                    UIHelper.log("位置数据解析成功." + info.toString());
                    uploadLocation(info);
                } else {
                    UIHelper.log("没有解析出位置信息.");
                }

            } catch (Exception e) {
                // Geocoder errors, such as no network, end up here, and no upload happens.
                UIHelper.log("位置数据解析失败." + e.getMessage());
            }

        }
        return null;
    }

    private void uploadLocation(LocationInfo locationInfo) {
        UIHelper.log("开始上传位置信息到服务器.");
        String url = Tools.getCompleteUrl("api/person/center/set/base_info");
        OkHttpManager okHttpManager = new OkHttpManager();

        String json = new Gson().toJson(locationInfo);

        // postSync blocks, which works here only because it runs inside doInBackground.
        okHttpManager.postSync(url, json, true, new OkHttpManager.ResultCallback() {
            @Override
            public void onError() {
                UIHelper.log("上传位置信息到服务器失败.");
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // Success needs an HTTP success status, a body, and JSON with success true and
                    // code 200. Anything else, including JSON that fails to parse, goes to
                    // onError, which only logs.
                    if (response.isSuccessful() && response.body() != null) {
                        String responseBody = response.body().string();
                        JSONObject jsonObject = new JSONObject(responseBody);
                        int code = jsonObject.optInt("code");
                        boolean success = jsonObject.optBoolean("success");
                        if (success && code == 200) {
                            UIHelper.log("上传位置信息到服务器成功.");
                        } else {
                            onError();
                        }
                    } else {
                        onError();
                    }
                } catch (Exception e) {
                    onError();
                }
            }
        });
    }

}
