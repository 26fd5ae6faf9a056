/*
 * Posts an empty JSON object to the boost endpoint through RequestManager, optionally behind a
 * loading dialog. Each Result goes to the caller's callback with null as the second argument.
 */
package com.elvirio.library.mvp.model;

import android.app.Activity;

import com.elvirio.library.entity.Result;
import com.elvirio.library.network.RequestManager;
import com.elvirio.library.utils.Tools;
import com.google.gson.Gson;

import java.util.HashMap;

public class LibModel {

    public void useBoost(final String s, boolean loading, Activity activity, final ResultCallBack resultCallBack) {

        RequestManager requestManager = new RequestManager(s, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if (loading) {
            requestManager.showDialog(true);
        }
        String url = Tools.getCompleteUrl("api/person/center/use/boost");
        HashMap<Object, Object> perMap = new HashMap<>();
        // Gson turns the empty map into "{}", and the two-argument postAsync sends it with
        // encryption requested.
        String json = new Gson().toJson(perMap);
        requestManager.postAsync(url, json);
    }

}
