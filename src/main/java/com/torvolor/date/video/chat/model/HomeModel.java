/*
 * Sends the user's preference settings to the server as JSON and reports the reply through a
 * ResultCallBack. The same preference object is passed back alongside the result, so the caller
 * knows which settings the reply belongs to. The loading flag only decides whether the request
 * dialog is shown before posting.
 */
package com.torvolor.date.video.chat.model;

import android.app.Activity;

import com.elvirio.library.entity.BasePreferenceInfo;
import com.elvirio.library.entity.Result;
import com.elvirio.library.mvp.model.ResultCallBack;
import com.elvirio.library.network.RequestManager;
import com.elvirio.library.utils.Tools;
import com.google.gson.Gson;

public class HomeModel {

    public void updatePreference(String TAG, final BasePreferenceInfo preferenceInfo, Activity activity,
                                 boolean loading, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(TAG, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, preferenceInfo);
            }
        });
        if (loading)
            requestManager.showDialog();
        String json = new Gson().toJson(preferenceInfo);
        requestManager.postAsync(Tools.getCompleteUrl("api/person/center/set/preference"), json);
    }
}
