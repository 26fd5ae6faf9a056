/*
 * Sends card-related POST requests, one for a single user's card and one for recommended cards,
 * each through a new RequestManager tagged by the caller. Both methods forward the Result to the
 * caller's ResultCallBack with a null second argument, can show a loading dialog before sending,
 * and build the body by serializing a map with Gson.
 */
package com.elvirio.card.model;

import android.app.Activity;

import com.elvirio.library.entity.Result;
import com.elvirio.library.mvp.model.ResultCallBack;
import com.elvirio.library.network.RequestManager;
import com.elvirio.library.utils.Tools;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class CardModel {

    public void findUserDetail(String requestTag, String detailsUserId, Activity activity, boolean showLoading, ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,null);
            }
        });
        if(showLoading){
            requestManager.showDialog();
        }
        String url = Tools.getCompleteUrl("api/user/search/single/user_card/");
        Map<String,String> requestParam = new HashMap<>();
        // The target user id goes under the single key "param", so an id of 42 gives the body
        // {"param":"42"}.
        requestParam.put("param",detailsUserId);
        String jsonBody = new Gson().toJson(requestParam);
        requestManager.postAsync(url,jsonBody);
    }

    public void recommendCards(String requestTag, boolean showLoading, Activity activity, ResultCallBack resultCallBack){
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,null);
            }
        });
        if(showLoading){
            requestManager.showDialog();
        }
        String url = Tools.getCompleteUrl("api/user/search/recommend_card");
        Map<String,String> requestParam = new HashMap<>();
        // The map is left empty, so the endpoint receives the JSON object "{}" rather than no
        // body.
        String jsonBody = new Gson().toJson(requestParam);
        requestManager.postAsync(url,jsonBody);
    }
}
