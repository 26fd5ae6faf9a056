/*
 * Shows coin and subscription products in a grid on a full-screen dialog-style screen, and buys
 * the chosen one through the Play in-app billing service, which is bound at creation. The product
 * list comes from a cached JSON string, or from the presenter when the cache is empty; the
 * presenter's result is then cached. A free product goes straight to the presenter. A paid one has
 * its SKU details queried off the main thread and stored in payInfo, then a buy intent is
 * requested and the Play purchase screen opens. The purchase result reaches onActivityResult and
 * goes to the presenter for a server check. findDataCallBack then shows the outcome, consumes
 * in-app items, sends analytics and closes. The purchase-result steps all read payInfo, so they
 * depend on an earlier successful SKU query.
 */
package com.elvirio.pay.activity;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.elvirio.library.BuildConfig;
import com.elvirio.library.activity.BaseMvpActivity;
import com.elvirio.library.adapter.GeneralAdapter;
import com.elvirio.library.application.App;
import com.elvirio.library.entity.ActivityFinish;
import com.elvirio.library.entity.BasicInfo;
import com.elvirio.library.entity.MainTabType;
import com.elvirio.library.entity.NotifyMainTabInfo;
import com.elvirio.library.entity.ProductOutInfo;
import com.elvirio.library.entity.Result;
import com.elvirio.library.manager.AppUserManager;
import com.elvirio.library.manager.EventBusManager;
import com.elvirio.library.mvp.view.IBaseView;
import com.elvirio.library.utils.StringUtils;
import com.elvirio.library.utils.Tools;
import com.elvirio.library.utils.UIHelper;
import com.elvirio.pay.R;
import com.elvirio.pay.adapter.CoinsProductAdapter;
import com.elvirio.pay.entity.BoostOrderInfo;
import com.elvirio.pay.entity.PayInfo;
import com.elvirio.pay.presenter.PayPresenter;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.vending.billing.IInAppBillingService;
import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@Route(path = "/pay/CoinsSalePayActivity")
public class CoinsSalePayActivity extends BaseMvpActivity<IBaseView, PayPresenter> implements IBaseView {
    private GeneralAdapter generalAdapter;
    private PayInfo payInfo;
    /**
     * Request code that marks the Play purchase screen's result in onActivityResult; results with
     * any other request code go straight to the superclass.
     */
    private final static int GOOGLE_PLAY_PAY_CODE = 60060;
    /**
     * Binder proxy to the billing service; null until onServiceConnected runs and again after a
     * disconnect, and taps on paid products return early while it is null.
     */
    private IInAppBillingService mService;
    /**
     * Assigned in initViews and read in initListener, so initViews has to run first.
     */
    private GridView gridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusBarStyle(true);
    }

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_coins_sale_pay);

        activityDialogStyle();

        // Binding is asynchronous, so for a short while after the screen opens mService stays null
        // and taps on paid products do nothing.
        startPayService();

        return true;
    }

    @Override
    protected void initViews() {
        String coins = super.getIntent().getStringExtra("coins");
        // A missing or empty "coins" extra is shown as "0".
        if (StringUtils.isEmpty(coins)) {
            coins = "0";
        }
        TextView coinsNumberTv = super.findViewById(R.id.activity_coins_sale_pay_number_tv);

        gridView = super.findViewById(R.id.activity_coins_sale_pay_product_tv);
        generalAdapter = new CoinsProductAdapter(this);
        gridView.setAdapter(generalAdapter);

        coinsNumberTv.setText(coins);

        initProductData();
    }

    /**
     * Uses the cached list when it parses to a non-empty list; a cached "[]" parses to an empty
     * list and falls through to a network fetch.
     */
    private void initProductData() {
        String productOutInfos = Tools.getDataParam("productOutInfos");
        if (!StringUtils.isEmpty(productOutInfos)) {
            // The anonymous TypeToken subclass keeps the generic List<ProductOutInfo> type, which
            // a plain class literal loses to erasure and Gson needs to build the element objects.
            Type type = new TypeToken<List<ProductOutInfo>>() {
            }.getType();
            List<ProductOutInfo> productOutInfoList = new Gson().fromJson(productOutInfos, type);

            if (productOutInfoList != null && productOutInfoList.size() > 0) {
                generalAdapter.onRefresh(productOutInfoList, true);
                return;
            }
        }
        // The reply arrives in findDataCallBack under the tag "findProductInfos".
        mPresenter.findProductInfos();
    }

    @Override
    protected void initListener() {
        gridView.setOnItemClickListener(new ClickItemListener());
    }

    @Override
    protected void onDelayClick(View v) {
    }

    @Override
    public void onDelayItemClick(AdapterView<?> parent, View view, int position, long id) {
        ProductOutInfo productOutInfo = (ProductOutInfo) generalAdapter.getItem(position);

        // The free check comes before the mService check, so free products still work while
        // billing is not connected.
        if (productOutInfo.isFreeFlag()) {
            mPresenter.findFreeProduct(productOutInfo.getProductId(), true);
        } else {
            if (mService==null){
                return;
            }
            String[] productIds = new String[]{productOutInfo.getProductId()};
            // Type 2 is queried as "subs" unless the user is already VIP, type 4 as "inapp";
            // products of any other type do nothing when tapped.
            if (productOutInfo.getProductType() == 2) {
                if (AppUserManager.Instance().isVipFlag()) {
                    UIHelper.showToast("You are the VIP member already，Cannot choose this.");
                } else {
                    searchAvailableCommodities(productIds, "subs");
                }
            } else if (productOutInfo.getProductType() == 4) {
                searchAvailableCommodities(productIds, "inapp");
            }
        }
    }

    private void activityDialogStyle() {
        // The window fills the screen with its content centred.
        super.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        super.getWindow().setGravity(Gravity.CENTER);
        // Touches outside the window do not close the screen, so the user cannot leave while a
        // purchase is being set up.
        this.setFinishOnTouchOutside(false);
    }

    private void startPayService() {
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // Flag 1 is Context.BIND_AUTO_CREATE, which creates the service if needed; the Play Store
        // package is set explicitly because the billing service is bound with an implicit action.
        super.bindService(serviceIntent, this.mServiceConn, 1);
    }

    /**
     * The framework calls these methods on the main thread, so mService is only written there.
     */
    ServiceConnection mServiceConn = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    /**
     * The blocking billing query runs on the thread pool; the dialog is shown first and hidden in
     * onPostExecute on both the success and the failure path.
     */
    private void searchAvailableCommodities(final String[] skus, final String productType) {
        new AsyncTask<String, String, HashMap<String, PayInfo>>() {
            @Override
            protected void onPreExecute() {
                showDialog(false);
                super.onPreExecute();
            }

            @Override
            protected HashMap<String, PayInfo> doInBackground(String... strArr) {
                try {
                    ArrayList<String> skuList = new ArrayList<>(Arrays.asList(skus));
                    Bundle queryskus = new Bundle();
                    queryskus.putStringArrayList("ITEM_ID_LIST", skuList);

                    //查询商品数据
                    Bundle skuDetails = mService.getSkuDetails(3, getPackageName(), productType, queryskus);
                    int response = skuDetails.getInt("RESPONSE_CODE");
                    // RESPONSE_CODE 0 means OK; any other code falls through to return null, and
                    // no purchase starts.
                    if (response == 0) {
                        ArrayList<String> skuItem = skuDetails.getStringArrayList("DETAILS_LIST");
                        HashMap<String, PayInfo> skuHashMap = new HashMap<>();

                        // Each DETAILS_LIST entry is one JSON object; the map is keyed by
                        // productId, so a duplicate id keeps the last entry.
                        for (String s : skuItem) {
                            PayInfo payInfo = new Gson().fromJson(s, PayInfo.class);

                            skuHashMap.put(payInfo.getProductId(), payInfo);
                        }

                        return skuHashMap;
                    }
                } catch (Exception e) {
                    UIHelper.log("获取Google商品信息失败." + e.getMessage());
                }

                return null;
            }

            @Override
            protected void onPostExecute(HashMap<String, PayInfo> payInfoHashMap) {
                dismissDialog();
                if (payInfoHashMap != null && payInfoHashMap.size() > 0) {

                    Iterator<Map.Entry<String, PayInfo>> iterator = payInfoHashMap.entrySet().iterator();

                    // Only the first entry is used; since a single SKU is queried, the map holds
                    // at most one.
                    if (iterator.hasNext()) {
                        Map.Entry<String, PayInfo> payInfo = iterator.next();

                        CoinsSalePayActivity.this.payInfo = payInfo.getValue();

                        // Runs on the main thread, after payInfo has been set, which submitPay and
                        // every later step depend on.
                        submitPay();

                        return;
                    }

                }
                super.onPostExecute(payInfoHashMap);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void submitPay() {
        try {
            //查找商品的购买信息
            Bundle buyIntentBundle = mService.getBuyIntent(3, this.getPackageName(), payInfo.getProductId(), payInfo.getType(), payInfo.getDescription());
            int responseCode = buyIntentBundle.getInt("RESPONSE_CODE");
            if (responseCode == 0) {
                //启动google play支付回调
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                startIntentSenderForResult(pendingIntent.getIntentSender(),
                        GOOGLE_PLAY_PAY_CODE, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
                        Integer.valueOf(0));
            } else if (responseCode == 7) {
                consumePurchase();
            }
        } catch (Exception e) {
            UIHelper.log("唤起google play失败.");
        }
    }

    /**
     * Consumes every owned in-app purchase, not only the current product, and logs each result; a
     * null or empty list does nothing, and exceptions are ignored.
     */
    private void consumePurchase() {
        new AsyncTask<String, String, String>() {
            @Override
            protected void onPreExecute() {
                showDialog(false);
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                try {
                    Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
                    ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    if (purchaseDataList != null && purchaseDataList.size() > 0) {
                        for (String s : purchaseDataList) {
                            BoostOrderInfo checkOrder = new Gson().fromJson(s, BoostOrderInfo.class);
                            int response = mService.consumePurchase(3, getPackageName(), checkOrder.getPurchaseToken());
                            if (response == 0) {
                                UIHelper.log("商品成功消费." + checkOrder.getOrderId());
                            } else {
                                UIHelper.log("商品消费失败：" + response);
                            }
                        }
                    }
                } catch (Exception localException) {
                }

                return null;
            }

            @Override
            protected void onPostExecute(String bundle) {
                dismissDialog();
                super.onPostExecute(bundle);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result without data stops here, so that case shows neither a toast nor a server check.
        if ((requestCode == GOOGLE_PLAY_PAY_CODE) && (data != null)) {
            String checkOrder = data.getStringExtra("INAPP_PURCHASE_DATA");
            // -1 is RESULT_OK and 0 is RESULT_CANCELED; the purchase JSON goes to the presenter
            // check that matches the type of payInfo.
            if ((resultCode == -1) && (!StringUtils.isEmpty(checkOrder))) {
                if ("subs".equals(payInfo.getType())) {
                    mPresenter.orderCheck(checkOrder, true);
                } else if ("inapp".equals(payInfo.getType())) {
                    mPresenter.coinsOrderCheck(checkOrder, true);
                }
            } else if (resultCode == 0) {
                UIHelper.showToast(R.string.lab_play_cancel);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void findDataCallBack(Result result, Object data) {
        // Replies are dispatched by tag; the final branch handles both order checks, subscription
        // and coins.
        if ("findProductInfos".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
                Type type = new TypeToken<List<ProductOutInfo>>() {
                }.getType();
                List<ProductOutInfo> productOutInfoList = new Gson().fromJson(result.getData(), type);
                // Caches the list re-serialized, so the next opening skips the request.
                Tools.updateDataSp("productOutInfos", new Gson().toJson(productOutInfoList));
                generalAdapter.onRefresh(productOutInfoList, true);
            }
        } else if ("findFreeProduct".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
                // Clearing the cache makes the next opening fetch a fresh list.
                Tools.updateDataSp("productOutInfos", null);
                ActivityFinish activityFinish = new ActivityFinish(true, "MainActivity");
                EventBusManager.Instance().post(new NotifyMainTabInfo(1));
                EventBusManager.Instance().post(activityFinish);
            }
            // Runs whether or not the request succeeded.
            UIHelper.showToast(result, R.string.network_request_failed);
        } else {
            // Success needs code 200 and data equal to "true" in any case; the purchase JSON
            // itself is read back from the data argument.
            if (result.isSuccess() && result.getCode() == 200 && "true".equalsIgnoreCase(result.getData())) {
                BoostOrderInfo checkOrder = new Gson().fromJson(data.toString(), BoostOrderInfo.class);
                UIHelper.showToast(R.string.play_success_title);
                if ("subs".equals(payInfo.getType())) {
                    AppUserManager.Instance().refreshUserVipState(true);
                }
                EventBusManager.Instance().post(MainTabType.All);
                goldUpgradeSuccessStatistics(checkOrder);
                goldAppsFlyerStatistics(checkOrder);
                if ("inapp".equals(payInfo.getType())) {
                    // In-app coin packs are consumed after a confirmed check so they can be bought
                    // again; subscriptions are not consumed.
                    consumePurchase();
                }
                // The screen finishes at once; the consume task keeps running after that.
                super.finish();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setMessage(R.string.network_request_failed);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.lab_retry, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface mDialog, int arg1) {
                        // Retry sends the same data again through coinsOrderCheck, whatever the
                        // product type.
                        mPresenter.coinsOrderCheck(data.toString(), true);
                    }

                });
                builder.show();
            }
        }
    }

    @Override
    public PayPresenter createPresenter() {
        return new PayPresenter();
    }

    /**
     * Revenue is micros divided by one million, for example 4990000 micros gives 4.99f; the
     * currency and content type come from payInfo, and the user id from the current user info.
     */
    private Map<String, Object> getHashMap(BoostOrderInfo boostOrderInfo) {
        BasicInfo userInfo = AppUserManager.Instance().getUserInfo();
        float revenue = this.payInfo.getPrice_amount_micros() / 1000000.0F;
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_revenue", Float.valueOf(revenue));
        eventValue.put("af_content_type", this.payInfo.getType());
        eventValue.put("af_param_1", userInfo.getUserId());
        eventValue.put("af_content_id", boostOrderInfo.getProductId());
        eventValue.put("af_currency", this.payInfo.getPrice_currency_code());
        return eventValue;
    }

    private void goldUpgradeSuccessStatistics(BoostOrderInfo boostOrderInfo) {
        Map<String, Object> eventValue = this.getHashMap(boostOrderInfo);
        // Adds goodsType, which holds the same product id as af_content_id, for the in-app event.
        eventValue.put("goodsType", boostOrderInfo.getProductId());
        Tools.statisticsEvent("coins_play_success", eventValue);
    }

    private void goldAppsFlyerStatistics(BoostOrderInfo boostOrderInfo) {
        // The AppsFlyer event is sent only when the build flag is set, while the in-app statistics
        // event is always sent.
        if (BuildConfig.ALLOW_APPSFLYER) {
            Map<String, Object> eventValue = this.getHashMap(boostOrderInfo);
            AppsFlyerLib.getInstance().trackEvent(App.mContext, "af_purchase", eventValue);
        }
    }

}
