/*
 * Sends each payment or product request through its own RequestManager. Each method builds the
 * manager with a callback, optionally shows its dialog, then posts a JSON body asynchronously to a
 * path resolved by Tools.getCompleteUrl. The three order checks hand the caller's ResultCallBack
 * the Result together with the body they posted. The two product requests pass null as that second
 * argument.
 */
package com.elvirio.pay.model;

import android.app.Activity;

import com.elvirio.library.entity.Result;
import com.elvirio.library.mvp.model.ResultCallBack;
import com.elvirio.library.network.RequestManager;
import com.elvirio.library.utils.Tools;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayModel {

    /**
     * 验证订单
     */
    public void orderCheck(String tag, final String data, Activity mActivity, boolean isShowDialog, final ResultCallBack resultCallBack) {
        // The callback passes the posted body back as the second argument, giving the receiver the
        // order data that produced this result.
        RequestManager requestManager = new RequestManager(tag, mActivity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, data);
            }
        });
        if (isShowDialog) {
            // The dialog is shown before the request is started, so it is up before any response
            // can arrive.
            requestManager.showDialog();
        }
        requestManager.postAsync(Tools.getCompleteUrl("api/pay/android/check"), data);
    }

    /**
     * boost订单确认
     */
    public void boostOrderCheck(String tag, final String data, Activity mActivity, boolean isShowDialog, final ResultCallBack resultCallBack) {
        // Same flow as orderCheck, posting to the boost endpoint.
        RequestManager requestManager = new RequestManager(tag, mActivity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, data);
            }
        });
        if (isShowDialog) {
            requestManager.showDialog();
        }
        requestManager.postAsync(Tools.getCompleteUrl("api/pay/google/boost"), data);
    }

    /**
     * 获取金币订单确认
     */
    public void coinsOrderCheck(String tag, final String data, Activity mActivity, boolean isShowDialog, final ResultCallBack resultCallBack) {
        // Same flow as orderCheck, posting to the coins endpoint.
        RequestManager requestManager = new RequestManager(tag, mActivity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, data);
            }
        });
        if (isShowDialog) {
            requestManager.showDialog();
        }
        requestManager.postAsync(Tools.getCompleteUrl("api/pay/google/coins"), data);
    }

    /**
     * 查询产品信息列表
     */
    public void findProductInfos(String tag, Activity mActivity, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, mActivity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        // This lookup shows the dialog unconditionally, and its body is Gson's encoding of an
        // empty list, "[]".
        requestManager.showDialog();
        String mUrl = Tools.getCompleteUrl("api/product/find");
        List<String> list=new ArrayList<>();
        String value = new Gson().toJson(list);
        requestManager.postAsync(mUrl, value);

    }

    public void findFreeProduct(String tag, String productId, boolean isShowDialog, Activity mActivity, final ResultCallBack mResultCallBack) {
        RequestManager mRequestManager = new RequestManager(tag, mActivity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                mResultCallBack.findDataCallBack(result, null);
            }
        });
        if (isShowDialog) {
            mRequestManager.showDialog();
        }
        String mUrl = Tools.getCompleteUrl("api/product/receive_free");
        // The body is a one-entry JSON object, so productId "p1" is sent as {"productId":"p1"}.
        Map<String, String> params = new HashMap<>();
        params.put("productId", productId);
        String value = new Gson().toJson(params);
        mRequestManager.postAsync(mUrl, value);

    }

}
