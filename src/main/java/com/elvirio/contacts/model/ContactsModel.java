/*
 * Builds and sends the contacts requests. Each method wraps the caller's ResultCallBack in a
 * RequestManager.ResultCallback under the given tag, turns a parameter map into a JSON body with
 * Gson, and posts it asynchronously to a path completed by Tools.getCompleteUrl. The tag comes
 * back on the Result, so one callback can tell the requests apart.
 */
package com.elvirio.contacts.model;

import android.app.Activity;

import com.elvirio.contacts.entity.ContactsTabType;
import com.elvirio.library.entity.Result;
import com.elvirio.library.entity.UserCallInfo;
import com.elvirio.library.mvp.model.ResultCallBack;
import com.elvirio.library.network.RequestManager;
import com.elvirio.library.utils.Tools;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * Requests of the contacts tabs. Each result goes to the caller's ResultCallBack with one extra
 * value, null unless noted.
 */
public class ContactsModel {

    /**
     * One page of the tab's contacts: {"pageIndex": n, "pageSize": n, "contactsTabType": "MyLikes"
     * or "LikedMe"}; pageIndex starts at 1.
     */
    public void findContacts(String tag, int pageIndex, int pageSize, ContactsTabType contactsTabType,
                             Activity activity, final ResultCallBack resultCallBack) {
        // The wrapper drops nothing from the Result; it only adds the null extra value.
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("pageIndex", pageIndex);
        paramsMap.put("pageSize", pageSize);
        // Gson writes the enum as its constant name, which gives the "MyLikes" or "LikedMe" value
        // in the body.
        paramsMap.put("contactsTabType", contactsTabType);
        String url = Tools.getCompleteUrl("api/contacts/like_paging");
        // The call returns at once; the result reaches resultCallBack later.
        requestManager.postAsync(url, new Gson().toJson(paramsMap));
    }

    /**
     * Marks the contact row id as seen, giving {"param": id}.
     */
    public void updateContactsFlag(String tag, String id, Activity activity, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        // The id is sent as a string under the key "param".
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("param", id);
        String url = Tools.getCompleteUrl("api/contacts/read_like_me");
        requestManager.postAsync(url, new Gson().toJson(paramsMap));
    }

    /**
     * Counts of new contacts (ContactsStatisticInfo); the body is {}.
     */
    public void findStatisticNewFlag(String tag, Activity activity, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        // An empty map makes Gson write "{}".
        Map<String, Object> paramsMap = new HashMap<>();
        String url = Tools.getCompleteUrl("api/contacts/statistic_newflag");
        requestManager.postAsync(url, new Gson().toJson(paramsMap));
    }

    /**
     * Always shows the loading dialog; the same userCallInfo comes back with the result.
     */
    public void pointMatch(String tag, final UserCallInfo userCallInfo, Activity activity, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                // Handing back the same userCallInfo lets the receiver know which user the match
                // result is for.
                resultCallBack.findDataCallBack(result, userCallInfo);
            }
        });
        // The dialog is shown before the request is posted.
        requestManager.showDialog();
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("userId", userCallInfo.getUserId());
        String url = Tools.getCompleteUrl("api/user/search/point_match");
        requestManager.postAsync(url, new Gson().toJson(paramsMap));
    }
}
