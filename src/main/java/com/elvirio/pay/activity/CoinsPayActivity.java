/*
 * Sells coin packs through Google Play in-app billing and reports completed purchases. The
 * activity binds the Play billing service and polls every 200 ms until the binder arrives. It then
 * fetches prices for the product ids listed in a string resource and writes them into three tiles
 * built at startup. The selected tile's tag carries its PayInfo, which the submit click turns into
 * a Play purchase flow; the result returns in onActivityResult and goes to the presenter for a
 * server check. When the check is confirmed, it shows success, posts a tab event, logs statistics,
 * consumes owned purchases and closes.
 */
package com.elvirio.pay.activity;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvirio.library.BuildConfig;
import com.elvirio.library.activity.BaseMvpActivity;
import com.elvirio.library.application.App;
import com.elvirio.library.entity.BasicInfo;
import com.elvirio.library.entity.MainTabType;
import com.elvirio.library.entity.Result;
import com.elvirio.library.listener.NoDoubleClickListener;
import com.elvirio.library.manager.AppUserManager;
import com.elvirio.library.manager.EventBusManager;
import com.elvirio.library.mvp.view.IBaseView;
import com.elvirio.library.utils.StringUtils;
import com.elvirio.library.utils.Tools;
import com.elvirio.library.utils.UIHelper;
import com.elvirio.pay.R;
import com.elvirio.pay.entity.BoostOrderInfo;
import com.elvirio.pay.entity.PayInfo;
import com.elvirio.pay.entity.UpgradeInfo;
import com.elvirio.pay.presenter.PayPresenter;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.vending.billing.IInAppBillingService;
import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Route(path = "/pay/CoinsPayActivity")
public class CoinsPayActivity extends BaseMvpActivity<IBaseView, PayPresenter> implements IBaseView {

    /**
     * Billing binder. It is null until onServiceConnected runs and becomes null again after a
     * disconnect; timerCheckService waits for it to become non-null.
     */
    private IInAppBillingService mService;
    private View getVipView, submitView;
    /**
     * Holds the three tiles plus two spacer views. Tile selection and the PayInfo tags are read
     * back from its children.
     */
    private LinearLayout commodityLayout;
    /**
     * Product details keyed by product id, set from the details query. It stays null if that query
     * failed, and getHashMap reads prices from it.
     */
    private HashMap<String, PayInfo> payInfoMaps;
    /**
     * Request code for the purchase flow, matched in onActivityResult.
     */
    private static final int GOOGLE_PLAY_PAY_CODE = 60060;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarStyle(true);
    }

    @Override
    protected boolean onMyCreate(final Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_coins_pay);
        activityDialogStyle();
        // Binding only starts here; the binder arrives later through mServiceConn.
        startPayService();
        return true;
    }

    @Override
    protected void initViews() {
        // The get-VIP entry is hidden for users already flagged as VIP.
        boolean vipFlag = AppUserManager.Instance().isVipFlag();
        String coins = super.getIntent().getStringExtra("coins");

        commodityLayout = super.findViewById(R.id.activity_coins_pay_commodity_layout);
        TextView tvCoins = super.findViewById(R.id.activity_coins_pay_number_tv);
        getVipView = super.findViewById(R.id.activity_coins_pay_get_vip_view);
        submitView = super.findViewById(R.id.activity_coins_pay_submit_view);

        getVipView.setVisibility(vipFlag ? View.GONE : View.VISIBLE);
        // Tiles are built from fixed coin amounts before any price is known, so they exist when
        // setCommodityData later finds them by the ids that initCommodity assigns.
        List<UpgradeInfo> list = findUpgradeInfos();
        // A missing or empty coins extra is shown as "0".
        String tvCoinsStr = StringUtils.isEmpty(coins) ? "0" : coins;
        initCommodity(list);
        tvCoins.setText(tvCoinsStr);

        //等待服务绑定完成
        timerCheckService();
    }

    /**
     * Stretches the window to full size, centres it and keeps it open when the user touches
     * outside.
     */
    private void activityDialogStyle() {
        super.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        super.getWindow().setGravity(Gravity.CENTER);
        setFinishOnTouchOutside(false);
    }

    /**
     * Re-posts the same runnable every 200 ms on a Handler bound to the calling thread's looper
     * until mService is set. It then runs the details query once and posts nothing further.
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

    private void startPayService() {
        // Targets the Play Store's billing service by action and package; BIND_AUTO_CREATE starts
        // the service if it is not running.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        super.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Publishes the binder to mService on connect and clears it on disconnect, which is what the
     * polling loop checks.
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

    //从google 获取商品信息
    private void searchAvailableCommodities() {
        new AsyncTask<String, String, HashMap<String, PayInfo>>() {
            // Resource holding comma-separated product ids. The order matters, because
            // onPostExecute maps the first three to the left, center and right tiles.
            int skuRes = R.string.coins_play_boost_inapp;

            @Override
            protected void onPreExecute() {
                // A dialog covers the screen while the query runs; onPostExecute dismisses it on
                // both success and failure.
                showDialog(false);
                super.onPreExecute();
            }

            @Override
            protected HashMap<String, PayInfo> doInBackground(String... params) {
                try {
                    String[] split = UIHelper.getString(skuRes).split(",");
                    ArrayList<String> skuList = new ArrayList<>(Arrays.asList(split));
                    Bundle querySkus = new Bundle();
                    querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
                    // Uses API version 3 and item type "inapp". Only RESPONSE_CODE 0 builds a map;
                    // any other code, or an exception, returns null.
                    Bundle skuDetails = mService.getSkuDetails(3, getPackageName(), "inapp", querySkus);
                    if (skuDetails.getInt("RESPONSE_CODE") == 0) {
                        HashMap<String, PayInfo> payInfoMap = new HashMap<>();
                        ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
                        for (String thisResponse : responseList) {
                            // Each DETAILS_LIST entry is a JSON object parsed into PayInfo and
                            // keyed by its product id; a repeated id keeps the last entry.
                            PayInfo payInfo = new Gson().fromJson(thisResponse, PayInfo.class);
                            payInfoMap.put(payInfo.getProductId(), payInfo);
                        }
                        return payInfoMap;
                    }
                } catch (Exception e) {
                    UIHelper.log("获取Google商品信息失败." + e.getMessage());
                }
                return null;
            }

            @Override
            protected void onPostExecute(HashMap<String, PayInfo> payInfoHashMap) {
                dismissDialog();
                // Stored even when null, so the submit path and getHashMap see the same outcome.
                payInfoMaps = payInfoHashMap;
                if (payInfoMaps != null && payInfoMaps.size() > 0) {
                    String[] split = UIHelper.getString(skuRes).split(",");
                    // For a resource "a,b,c", the details of "a" go to the left tile, "b" to the
                    // center and "c" to the right.
                    PayInfo payHalf = payInfoMaps.get(split[0]);
                    PayInfo payOne = payInfoMaps.get(split[1]);
                    PayInfo payFive = payInfoMaps.get(split[2]);
                    updateCommodity(payHalf, payOne, payFive);
                }
                super.onPostExecute(payInfoHashMap);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private List<UpgradeInfo> findUpgradeInfos() {
        // Builds the three starting entries of 1000, 5000 and 10000 coins. Each has its tile
        // image, passed first and read back through getMonth, and price text formatted from
        // lab_average_price.
        UpgradeInfo halfYearInfo = new UpgradeInfo(R.mipmap.getcoins_item_1, "1000", null, null, null, null, UIHelper.getString(R.string.lab_average_price, "??.??"), null);

        UpgradeInfo oneYearInfo = new UpgradeInfo(R.mipmap.getcoins_item_2, "5000", null, null, null, null, UIHelper.getString(R.string.lab_average_price, "??.??"), null);

        UpgradeInfo fiveYearInfo = new UpgradeInfo(R.mipmap.getcoins_item_3, "10000", null, null, null, null, UIHelper.getString(R.string.lab_average_price, "??.??"), null);

        List<UpgradeInfo> upgradeInfos = new ArrayList<>();
        upgradeInfos.add(halfYearInfo);
        upgradeInfos.add(oneYearInfo);
        upgradeInfos.add(fiveYearInfo);

        return upgradeInfos;
    }

    //更新商品信息
    public void updateCommodity(PayInfo payHalf, PayInfo payOne, PayInfo payFive) {
        // Play reports prices in micros; for example, 1990000 / 1000000f gives 1.99.
        float halfMonth = payHalf.getPrice_amount_micros() / 1000000f;
        float oneYearMonth = payOne.getPrice_amount_micros() / 1000000f;
        float fiveYearMonth = payFive.getPrice_amount_micros() / 1000000f;

        // The currency code is prefixed with no separator, so "USD" and 1.99 give "USD1.99".
        String halfCurrency = payHalf.getPrice_currency_code() + decimalFormat(halfMonth);
        String oneYearCurrency = payOne.getPrice_currency_code() + decimalFormat(oneYearMonth);
        String fiveYearCurrency = payFive.getPrice_currency_code() + decimalFormat(fiveYearMonth);

        // The rebuilt entries keep the coin amounts and images from findUpgradeInfos; only the
        // price text changes.
        UpgradeInfo halfYearInfo = new UpgradeInfo(R.mipmap.getcoins_item_1, "1000", null, null, null, null, halfCurrency, null);
        UpgradeInfo oneYearInfo = new UpgradeInfo(R.mipmap.getcoins_item_2, "5000", null, null, null, null, oneYearCurrency, null);
        UpgradeInfo fiveYearInfo = new UpgradeInfo(R.mipmap.getcoins_item_3, "10000", null, null, null, null, fiveYearCurrency, null);

        setCommodityData(halfYearInfo, payHalf, R.id.activity_coins_pay_left_number_view);
        setCommodityData(oneYearInfo, payOne, R.id.activity_coins_pay_center_number_view);
        setCommodityData(fiveYearInfo, payFive, R.id.activity_coins_pay_right_number_view);
    }


    //价格小数点后保留两位
    private double decimalFormat(double amount) {
        // BigDecimal(double) takes the exact binary value before rounding half-up to two places.
        // For example, 1.999f widens to about 1.9989999, which rounds to 2.00 and is returned as
        // 2.0.
        BigDecimal decimal = new BigDecimal(amount);
        decimal = decimal.setScale(2, BigDecimal.ROUND_HALF_UP);
        return decimal.doubleValue();
    }


    /**
     * Inflates one tile per entry, gives tiles at positions 0 to 2 fixed ids, selects the middle
     * one and inserts 10-pixel spacers around it. The click handler keeps exactly the clicked tile
     * selected.
     */
    private void initCommodity(List<UpgradeInfo> commodityList) {
        for (int i = 0; i < commodityList.size(); i++) {
            UpgradeInfo upgradeInfo = commodityList.get(i);

            // Weight 1 shares the row width equally among the tiles.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);

            View childView = LayoutInflater.from(this).inflate(R.layout.coins_pay_item, null);
            ImageView childIv = childView.findViewById(R.id.coins_pay_item_iv);
            TextView childAvePriceTv = childView.findViewById(R.id.coins_pay_item_price_tv);
            TextView childCoinsTv = childView.findViewById(R.id.coins_pay_item_number_tv);

            childCoinsTv.setText(upgradeInfo.getCoins());
            childAvePriceTv.setText(upgradeInfo.getAveragePrice());
            childIv.setImageResource(upgradeInfo.getMonth());

            commodityLayout.addView(childView);

            childView.setLayoutParams(layoutParams);
            // The center tile starts out selected.
            childView.setSelected(i == 1);
            // These ids are how setCommodityData and the selection handler find each tile later.
            if (i == 0) {
                childView.setId(R.id.activity_coins_pay_left_number_view);
            } else if (i == 1) {
                childView.setId(R.id.activity_coins_pay_center_number_view);
            } else if (i == 2) {
                childView.setId(R.id.activity_coins_pay_right_number_view);
            }

            //设置间隔
            if (i == 1) {
                View firstView = new View(this);
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(10, 10);
                firstView.setLayoutParams(layoutParams2);

                // After the center tile is added, the children are [left, center] with a count of
                // 2. The spacer goes to index 1, giving [left, spacer, center], and the second
                // spacer is appended; the right tile then lands last, after the second spacer.
                int count = commodityLayout.getChildCount();
                commodityLayout.addView(firstView, count - 1);

                View secondView = new View(this);
                LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(10, 10);
                secondView.setLayoutParams(layoutParams3);
                commodityLayout.addView(secondView);
            }

            childView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    // Selects only the child whose id matches the clicked view. Spacers have no id
                    // set, so they always end up unselected.
                    int childCount = commodityLayout.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View childView = commodityLayout.getChildAt(i);
                        childView.setSelected(v.getId() == childView.getId());
                    }
                }
            });
        }
    }


    //设置指定商品信息
    private void setCommodityData(UpgradeInfo upgradeInfo, PayInfo payInfo, int id) {
        // The tag holds the PayInfo that onDelayClick reads at submit, so a tile whose tag is null
        // cannot start a purchase.
        View childView = commodityLayout.findViewById(id);
        childView.setTag(payInfo);

        ImageView childIv = childView.findViewById(R.id.coins_pay_item_iv);
        TextView childAvePriceTv = childView.findViewById(R.id.coins_pay_item_price_tv);
        TextView childCoinsTv = childView.findViewById(R.id.coins_pay_item_number_tv);

        childCoinsTv.setText(upgradeInfo.getCoins());
        childAvePriceTv.setText(upgradeInfo.getAveragePrice());
        childIv.setImageResource(upgradeInfo.getMonth());
    }


    @Override
    public PayPresenter createPresenter() {
        return new PayPresenter();
    }

    @Override
    protected void initListener() {
        submitView.setOnClickListener(new ClickListener());
        getVipView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        // Submit path: find the selected tile's PayInfo and ask Play for a buy intent.
        if (v.getId() == R.id.activity_coins_pay_submit_view) {
            PayInfo payInfo = null;
            int childCount = commodityLayout.getChildCount();
            // The first selected child wins.
            for (int i = 0; i < childCount; i++) {
                View childView = commodityLayout.getChildAt(i);
                if (childView.isSelected()) {
                    payInfo = (PayInfo) childView.getTag();
                    break;
                }
            }
            // This is reached when no tile is selected or the details query never filled the tags.
            if (payInfo == null) {
                UIHelper.showToast(R.string.lab_not_pay_info);
                return;
            }

            try {
                // The product description is passed as the fifth argument, which is the developer
                // payload field of this billing API.
                Bundle buyIntentBundle = mService.
                        getBuyIntent(3, getPackageName(), payInfo.getProductId(), "inapp", payInfo.getDescription());
                int responseCode = buyIntentBundle.getInt("RESPONSE_CODE");
                if (responseCode == 0) {
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                    // The purchase result comes back in onActivityResult under
                    // GOOGLE_PLAY_PAY_CODE.
                    startIntentSenderForResult(pendingIntent.getIntentSender(), GOOGLE_PLAY_PAY_CODE, new Intent(), 0, 0, 0);
                } else if (responseCode == 7) {
                    // Response code 7 consumes the purchases already owned instead of launching a
                    // purchase flow.
                    consumePurchase();
                }
            } catch (Exception e) {
                UIHelper.log("唤起google play失败.");
            }

        } else if (v.getId() == R.id.activity_coins_pay_get_vip_view) {
            // The get-VIP entry opens another screen and closes this one.
            UIHelper.startPlayActivity("Coins_upgrade_success", 0);
            super.finish();
        }
    }

    //消耗已经支付的商品
    private void consumePurchase() {
        // Lists the owned in-app purchases, consumes each one by its purchase token and logs the
        // outcome. Any exception ends the loop with no message.
        new AsyncTask<String, String, String>() {
            @Override
            protected void onPreExecute() {
                showDialog(false);
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                try {
                    // A null continuation token requests the first page of owned items.
                    Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
                    ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    for (String thisResponse : ownedSkus) {
                        BoostOrderInfo boostOrderInfo = new Gson().fromJson(thisResponse, BoostOrderInfo.class);
                        // A return value of 0 is logged as a successful consumption.
                        int consumeResponse = mService.consumePurchase(3, getPackageName(), boostOrderInfo.getPurchaseToken());
                        UIHelper.log(consumeResponse == 0 ? "商品成功消费." + boostOrderInfo.getOrderId() : "商品消费失败：" + consumeResponse);
                    }
                } catch (Exception e) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                dismissDialog();
                super.onPostExecute(s);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, or with no data, are ignored here; super is still
        // called.
        if (requestCode == GOOGLE_PLAY_PAY_CODE && data != null) {
            String inappData = data.getStringExtra("INAPP_PURCHASE_DATA");
            if (resultCode == RESULT_OK && !StringUtils.isEmpty(inappData)) {
                // RESULT_OK with purchase data sends that JSON to the presenter for a server
                // check, whose answer arrives in findDataCallBack.
                mPresenter.coinsOrderCheck(inappData, true);
            } else if (resultCode == RESULT_CANCELED) {
                UIHelper.showToast(R.string.lab_play_cancel);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void findDataCallBack(Result result, final Object data) {
        // All three must hold: a success flag, code 200 and a data string equal to "true",
        // ignoring case.
        if (result.isSuccess() && result.getCode() == 200 && "true".equalsIgnoreCase(result.getData())) {
            // data's string form is parsed as the purchase record, giving the product id and token
            // used by the statistics.
            BoostOrderInfo info = new Gson().fromJson(data.toString(), BoostOrderInfo.class);

            UIHelper.showToast(R.string.play_success_title);
            EventBusManager.Instance().post(MainTabType.All);
            goldUpgradeSuccessStatistics(info);
            goldAppsFlyerStatistics(info);
            // Consuming lets the same coin pack be bought again.
            consumePurchase();
            super.finish();

        } else {
            // On any other answer, a dialog that cannot be cancelled offers only a retry, which
            // sends data's string form back to coinsOrderCheck.
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setMessage(R.string.network_request_failed);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.lab_retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mPresenter.coinsOrderCheck(data.toString(), true);
                }
            });
            builder.show();
        }
    }


    /**
     * Builds the shared event parameters: price in units from micros, currency, product id and
     * user id. It relies on payInfoMaps holding the purchased product id.
     */
    private Map<String, Object> getHashMap(BoostOrderInfo info) {
        BasicInfo userInfo = AppUserManager.Instance().getUserInfo();
        PayInfo payInfo = payInfoMaps.get(info.getProductId());
        float price = payInfo.getPrice_amount_micros() / 1000000f;

        Map<String, Object> afParameters = new HashMap<>();
        afParameters.put(AFInAppEventParameterName.REVENUE, price);
        afParameters.put(AFInAppEventParameterName.CONTENT_TYPE, "inapp");
        afParameters.put("af_param_1", userInfo.getUserId());
        afParameters.put(AFInAppEventParameterName.CONTENT_ID, info.getProductId());
        afParameters.put(AFInAppEventParameterName.CURRENCY, payInfo.getPrice_currency_code());

        return afParameters;
    }

    //金币支付成功统计
    private void goldUpgradeSuccessStatistics(BoostOrderInfo info) {
        Map<String, Object> afParameters = getHashMap(info);
        // The internal statistics event additionally records the product id as goodsType.
        afParameters.put("goodsType", info.getProductId());
        Tools.statisticsEvent("coins_play_success", afParameters);
    }

    //AF下的 金币购买
    private void goldAppsFlyerStatistics(BoostOrderInfo info) {
        // The AppsFlyer purchase event is sent only when the build flag allows it.
        if (BuildConfig.ALLOW_APPSFLYER) {
            Map<String, Object> afParameters = getHashMap(info);
            AppsFlyerLib.getInstance().trackEvent(App.mContext, AFInAppEventType.PURCHASE, afParameters);
        }
    }

}
