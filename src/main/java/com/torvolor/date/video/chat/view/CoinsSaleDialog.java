/*
 * Shows a discounted coin offer in a full-screen, dialog-styled activity and sells it through the
 * Google Play in-app billing AIDL service. onMyCreate binds the billing service. initViews fills
 * the offer from the "productOutInfo" extra and polls until mServiceConn has set mService, then
 * looks up the Play SKU details to fill payInfo. The confirm button uses payInfo to launch the
 * Play purchase flow. Its result goes to PayPresenter.coinsOrderCheck, whose answer in
 * findDataCallBack either records analytics, consumes the purchase and closes the screen, or
 * offers a retry. mService and payInfo are the shared state that each later step checks.
 */
package com.torvolor.date.video.chat.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvirio.library.BuildConfig;
import com.elvirio.library.activity.BaseActivity;
import com.elvirio.library.activity.BaseMvpActivity;
import com.elvirio.library.application.App;
import com.elvirio.library.entity.BasicInfo;
import com.elvirio.library.entity.MainTabType;
import com.elvirio.library.entity.ProductOutInfo;
import com.elvirio.library.entity.Result;
import com.elvirio.library.manager.AppUserManager;
import com.elvirio.library.manager.EventBusManager;
import com.elvirio.library.mvp.view.IBaseView;
import com.elvirio.library.utils.StringUtils;
import com.elvirio.library.utils.Tools;
import com.elvirio.library.utils.UIHelper;
import com.elvirio.pay.entity.BoostOrderInfo;
import com.elvirio.pay.entity.PayInfo;
import com.elvirio.pay.presenter.PayPresenter;
import com.android.vending.billing.IInAppBillingService;
import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.torvolor.date.video.chat.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class CoinsSaleDialog extends BaseMvpActivity<IBaseView, PayPresenter> implements IBaseView {
    /**
     * Request code that links the Play purchase flow started in onDelayClick to its result in
     * onActivityResult.
     */
    private static final int GOOGLE_PLAY_PAY_CODE = 60060;
    private View confirmView;
    private View cancelView;
    private PayInfo payInfo;
    private ProductOutInfo productOutInfo;
    /**
     * Billing binder; it is null until onServiceConnected and becomes null again after a
     * disconnect, and every billing call goes through it.
     */
    private IInAppBillingService mService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarStyle(true);
    }

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.dialog_coins_sale);
        activityDialogStyle();
        // Binding starts here, before initViews, so the connection can come up while
        // timerCheckService waits for it.
        startPayService();
        return true;
    }

    @Override
    protected void initViews() {
        // The offer must arrive in the "productOutInfo" extra; the text fields below and the later
        // SKU lookup all read it.
        this.productOutInfo = (ProductOutInfo) super.getIntent().getSerializableExtra("productOutInfo");
        TextView discountPercentageView = super.findViewById(R.id.dialog_coins_sale_discountPercentage_tv);
        TextView originalPriceView = super.findViewById(R.id.dialog_coins_sale_originalPrice_tv);
        TextView discountPriceView = super.findViewById(R.id.dialog_coins_sale_discountPrice_tv);
        TextView numberView = super.findViewById(R.id.dialog_coins_sale_number_tv);
        confirmView = super.findViewById(R.id.dialog_coins_sale_submit_bt);
        cancelView = super.findViewById(R.id.dialog_coins_sale_cancel_bt);

        discountPercentageView.setText(this.productOutInfo.getDiscountPercentage());
        originalPriceView.setText(this.productOutInfo.getOriginalPrice());
        discountPriceView.setText(this.productOutInfo.getDiscountPrice());
        numberView.setText(String.valueOf(this.productOutInfo.getCoins()));

        // setFlags replaces the paint's flags, so this sets exactly strike-through plus
        // anti-aliasing to show the old price crossed out.
        originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        // Polling starts only after productOutInfo is set, because the SKU query reads its product
        // id.
        timerCheckService();
    }

    @Override
    public PayPresenter createPresenter() {
        return new PayPresenter();
    }

    private void activityDialogStyle() {
        super.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        super.getWindow().setGravity(Gravity.CENTER);
        // The window covers the screen and taps outside it do not close it; closing is left to the
        // cancel button or a completed purchase check.
        setFinishOnTouchOutside(false);
    }

    /**
     * Checks every 200 ms on the main thread whether the billing service is bound. The Runnable
     * re-posts itself until mService is non-null, then runs the SKU query once. If the service
     * never connects, it keeps re-posting.
     */
    private void timerCheckService() {
        final Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mService != null) {
                    searchAvailableCommodities();
                } else {
                    mHandler.postDelayed(this, 200);
                }
            }
        }, 200);
    }

    @Override
    protected void initListener() {
        confirmView.setOnClickListener(new BaseActivity.ClickListener());
        cancelView.setOnClickListener(new BaseActivity.ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.dialog_coins_sale_cancel_bt) {
            super.finish();
        } else if (v.getId() == R.id.dialog_coins_sale_submit_bt) {
            Tools.statisticsEvent("sale_get_coins_check", new HashMap<>());
            if (payInfo != null) {
                try {
                    // Asks billing API version 3 for a buy intent for payInfo's product as an
                    // "inapp" item, passing the description as the developer payload.
                    Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(),
                            payInfo.getProductId(), "inapp", payInfo.getDescription());
                    int bltCode = buyIntentBundle.getInt("RESPONSE_CODE");
                    // Code 0 opens the Play purchase screen, whose result comes back under
                    // GOOGLE_PLAY_PAY_CODE. Code 7 consumes owned purchases instead, and any other
                    // code does nothing.
                    if (bltCode == 0) {
                        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                        startIntentSenderForResult(pendingIntent.getIntentSender(),
                                GOOGLE_PLAY_PAY_CODE, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
                                Integer.valueOf(0));
                    } else if (bltCode == 7) {
                        consumePurchase();
                    }
                } catch (Exception ex) {
                    // Any billing or launch exception is only logged, and the dialog stays open.
                    UIHelper.log("唤起google play失败.");
                }
            } else {
                // Until the SKU lookup has set payInfo, a tap only shows this toast.
                UIHelper.showToast(R.string.lab_not_pay_info);
            }
        }
    }

    /**
     * Consumes every purchased in-app item so it can be bought again. The work runs off the main
     * thread, with a progress dialog shown in onPreExecute and dismissed in onPostExecute.
     */
    private void consumePurchase() {
        AsyncTask<String, String, String> mAsyncTask = new AsyncTask<String, String, String>() {

			@Override
			protected void onPreExecute() {
				showDialog(false);
				super.onPreExecute();
			}

			@Override
            protected String doInBackground(String... params) {
                String jsonInfo;
                try {
                    // A null continuation token means only the first page of owned items from
                    // getPurchases is read.
                    Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
                    ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    for (String purchaseData : purchaseDataList) {
                        Gson gson = new Gson();
                        BoostOrderInfo info = gson.fromJson(purchaseData, BoostOrderInfo.class);
                        // Each item is consumed by the purchase token parsed from its purchase
                        // JSON; result 0 logs success with the order id, and any other result logs
                        // the code.
                        int cpCode = mService.consumePurchase(3, getPackageName(), info.getPurchaseToken());
                        jsonInfo = cpCode == 0 ? "商品成功消费." + info.getOrderId() : ("商品消费失败：" + cpCode);
                        UIHelper.log(jsonInfo);
                    }
                } catch (Exception e) {
                }
                // An exception ends the loop silently; the result is always null, since
                // onPostExecute only dismisses the dialog.
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
            	dismissDialog();
                super.onPostExecute(s);
            }
        };
        mAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void startPayService() {
        Intent serviceIntent = new
                Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        super.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    private void searchAvailableCommodities() {
        AsyncTask<String, String, HashMap<String, PayInfo>> mAsyncTask = new AsyncTask<String, String, HashMap<String, PayInfo>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected HashMap<String, PayInfo> doInBackground(String... params) {
                try {
                    // Queries exactly one SKU: the product id from productOutInfo.
                    String[] mitems = new String[]{productOutInfo.getProductId()};

                    ArrayList < String > ownedSkus =
                            new ArrayList < > (Arrays.asList(mitems));
                    Bundle querySkus = new Bundle();
                    querySkus.putStringArrayList("ITEM_ID_LIST", ownedSkus);
                    Bundle skuDetails = mService.getSkuDetails(3, getPackageName(), "inapp", querySkus);
                    int response = skuDetails.getInt("RESPONSE_CODE");
                    // On response 0, every returned detail JSON is parsed into PayInfo and keyed
                    // by product id; any other response, or an exception, returns null.
                    if (response == 0) {
                        HashMap<String, PayInfo> skuDetailsMap = new HashMap<>();
                        ArrayList<String> responseList
                                = skuDetails.getStringArrayList("DETAILS_LIST");
                        for (String jsonInfo : responseList) {
                            Gson gson = new Gson();
                            PayInfo info = gson.fromJson(jsonInfo, PayInfo.class);
                            skuDetailsMap.put(info.getProductId(), info);
                        }
                        return skuDetailsMap;
                    }
                } catch (Exception e) {
                    UIHelper.log("获取Google商品信息失败." + e.getMessage());
                }
                return null;
            }

            @Override
            protected void onPostExecute(HashMap<String, PayInfo> purchaseDataList) {
                if (purchaseDataList != null && purchaseDataList.size() > 0) {
                    // Runs on the main thread. If the returned map lacks the offer's id, payInfo
                    // becomes null and the confirm button keeps showing the toast.
                    payInfo = purchaseDataList.get(productOutInfo.getProductId());
                }
                super.onPostExecute(purchaseDataList);
            }
        };
        mAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Created with the activity and bound in startPayService; its two callbacks are the only
     * places that assign mService.
     */
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results without data are ignored. RESULT_OK with purchase JSON goes to the server check,
        // a cancel shows a toast, and any other outcome does nothing.
        if (requestCode == GOOGLE_PLAY_PAY_CODE && data != null) {
            String purchaseInfo = data.getStringExtra("INAPP_PURCHASE_DATA");
            if (resultCode == Activity.RESULT_OK && !StringUtils.isEmpty(purchaseInfo)) {
                mPresenter.coinsOrderCheck(purchaseInfo, true);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                UIHelper.showToast(R.string.lab_play_cancel);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void findDataCallBack(Result result, Object data) {
        // Success needs all three conditions: a successful result, code 200 and data text "true";
        // anything else shows the retry dialog.
        if (result.isSuccess() && result.getCode() == 200
                && "true".equalsIgnoreCase(result.getData())) {
            Gson gson = new Gson();
            BoostOrderInfo orderInfo = gson.fromJson(data.toString(), BoostOrderInfo.class);

            UIHelper.showToast(R.string.play_success_title);
            AppUserManager.Instance().refreshUserVipState(true);
            EventBusManager.Instance().post(MainTabType.All);

            goldUpgradeSuccessStatistics(orderInfo);
            goldAppsFlyerStatistics(orderInfo);
            // The bought coins are consumed only after the server has accepted the order, and then
            // the offer closes.
            consumePurchase();

            super.finish();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setMessage(R.string.network_request_failed);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.lab_retry, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Retry sends data.toString() from this callback through coinsOrderCheck
                    // again; the dialog cannot be cancelled, so the user must retry.
                    mPresenter.coinsOrderCheck(data.toString(), true);
                }
            });
            builder.show();
        }
    }

    private void goldUpgradeSuccessStatistics(BoostOrderInfo data) {
        Map<String, Object> analytics = getHashMap(data);
        analytics.put("goodsType", data.getProductId());
        Tools.statisticsEvent("coins_play_success", analytics);
    }

    private void goldAppsFlyerStatistics(BoostOrderInfo data) {
        // The AppsFlyer event is sent only when the library's BuildConfig flag allows it.
        if (BuildConfig.ALLOW_APPSFLYER) {
            Map<String, Object> analytics = getHashMap(data);
            AppsFlyerLib.getInstance().trackEvent(App.mContext,
                    "af_purchase", analytics);
        }
    }

    private Map<String, Object> getHashMap(BoostOrderInfo data) {
        BasicInfo userInfo = AppUserManager.Instance().getUserInfo();
        // Play reports prices in micro-units, so 4990000 becomes a revenue of 4.99.
        float revenue = payInfo.getPrice_amount_micros() / 1000000.0f;
        Map<String, Object> analytics = new HashMap<>();
        analytics.put("af_revenue", revenue);
        analytics.put("af_content_type", "inapp");
        analytics.put("af_param_1", userInfo.getUserId());
        analytics.put("af_content_id", data.getProductId());
        analytics.put("af_currency", payInfo.getPrice_currency_code());
        return analytics;
    }
}
