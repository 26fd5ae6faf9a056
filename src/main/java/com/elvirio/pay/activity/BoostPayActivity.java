/*
 * Sells boost packs of 1, 5 and 10 through Google Play in-app billing, in an activity styled as a
 * full-screen dialog. onMyCreate binds the billing service, and initViews builds three placeholder
 * cards and polls until the binding arrives. A SKU query then fills the cards with real prices and
 * tags each card with its PayInfo. The submit button reads the selected card's tag and launches
 * the Play purchase, and the returned purchase JSON goes to PayPresenter for a server check.
 * findDataCallBack then refreshes the user's boosts, reports the purchase, consumes it and shows a
 * success dialog. The shared state is mService, payInfoMaps and the card views' ids, tags and
 * selection.
 */
package com.elvirio.pay.activity;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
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
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elvirio.library.BuildConfig;
import com.elvirio.library.activity.BaseMvpActivity;
import com.elvirio.library.application.App;
import com.elvirio.library.entity.BasicInfo;
import com.elvirio.library.entity.BoostInfo;
import com.elvirio.library.entity.MainTabType;
import com.elvirio.library.entity.Result;
import com.elvirio.library.listener.NoDoubleClickListener;
import com.elvirio.library.manager.AppUserManager;
import com.elvirio.library.manager.EventBusManager;
import com.elvirio.library.mvp.view.IBaseView;
import com.elvirio.library.utils.StringUtils;
import com.elvirio.library.utils.Tools;
import com.elvirio.library.utils.UIHelper;
import com.elvirio.library.view.boost.BoostSuccessDialog;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered under this ARouter path so other modules can open the screen by path string instead
 * of by class.
 */
@Route(path = "/pay/BoostPayActivity")
public class BoostPayActivity extends BaseMvpActivity<IBaseView, PayPresenter> implements IBaseView {
    /**
     * Request code for the Play purchase intent, matched again in onActivityResult to pick out the
     * billing result.
     */
    private static final int GOOGLE_PLAY_PAY_CODE = 60060;
    private LinearLayout commodityLayout;
    /**
     * Null until onServiceConnected runs, and null again after a disconnect; the timer and every
     * billing call depend on it.
     */
    private IInAppBillingService mService;
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
        }
    };
    /**
     * Maps product id to Play SKU details; null until searchAvailableCommodities succeeds, and
     * null if that query fails.
     */
    private HashMap<String, PayInfo> payInfoMaps;
    private View submitView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarStyle(true);
    }

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_boost_pay);
        // Window styling is applied right after the layout is set, before initViews adds the
        // cards.
        activityDialogStyle();
        // 启动Google服务
        startPayService();
        return true;
    }

    @Override
    protected void initViews() {
        commodityLayout = super.findViewById(R.id.activity_boost_pay_commodity_layout);
        submitView = super.findViewById(R.id.activity_boost_pay_submit_view);
        // Cards start with placeholder text and no PayInfo tag; real prices arrive later through
        // updateCommodity.
        initCommodity(findUpgradeInfos());
        timerCheckService();
    }

    /**
     * 启动当前Activity为dialog模式
     */
    private void activityDialogStyle() {
        // The window fills the screen, and touches outside it do not finish the activity, so the
        // user leaves only through the flow's own buttons.
        super.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        super.getWindow().setGravity(Gravity.CENTER);
        setFinishOnTouchOutside(false);
    }

    /**
     * 定时检测服务状态,当服务可用后获取商品信息
     */
    private void timerCheckService() {
        // The handler runs on the main thread, so mService is read on the same thread that the
        // ServiceConnection callbacks write it on.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mService != null) {
                    // 获取商品列表
                    searchAvailableCommodities();
                } else {
                    // Re-posts the same Runnable every 200 ms for as long as mService stays null;
                    // after the first non-null check it stops and queries the SKUs once.
                    mHandler.postDelayed(this, 200);
                }
            }
        }, 200);
    }

    /**
     * 启动Google商店内购服务
     */
    private void startPayService() {
        // Uses the Play Store billing bind action, pinned to the Play Store package.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        super.bindService(serviceIntent, mServiceConn, Service.BIND_AUTO_CREATE);
    }

    /**
     * 查询可用商品列表
     */
    private void searchAvailableCommodities() {
        new AsyncTask<String, String, HashMap<String, PayInfo>>() {
            // The string resource holds comma-separated product ids, in the order single,
            // five-pack, ten-pack; onPostExecute reads that order back by index.
            int skuRes = R.string.google_play_boost_inapp;

            @Override
            protected void onPreExecute() {
                BoostPayActivity.this.showDialog(false);
                super.onPreExecute();
            }

            @Override
            protected HashMap<String, PayInfo> doInBackground(String... Strings) {
                try {
                    String checkSkus = UIHelper.getString(skuRes);
                    String[] skus = checkSkus.split(",");
                    final ArrayList<String> skuList = new ArrayList<String>(Arrays.asList(skus));
                    Bundle querySkus = new Bundle();
                    querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
                    // Version 3 of the in-app billing API, queried for one-time "inapp" products
                    // rather than subscriptions.
                    Bundle skuDetails = mService.getSkuDetails(3, getPackageName(),
                            "inapp", querySkus);
                    int response = skuDetails.getInt("RESPONSE_CODE");
                    // A response code of 0 means OK in this billing API; any other code falls
                    // through and returns null.
                    if (0 == response) {
                        HashMap<String, PayInfo> maps = new HashMap<String, PayInfo>();
                        List<String> responseList
                                = skuDetails.getStringArrayList("DETAILS_LIST");
                        for (String thisResponse : responseList) {
                            // Each DETAILS_LIST entry is a JSON string mapped onto PayInfo and
                            // keyed by its product id, so lookups below go by id rather than by
                            // list position.
                            PayInfo getInfo = new Gson().fromJson(thisResponse, PayInfo.class);
                            maps.put(getInfo.getProductId(), getInfo);
                        }
                        return maps;
                    }
                } catch (Exception e) {
                    UIHelper.log("获取Google商品信息失败." + e.getMessage());
                }
                return null;
            }

            @Override
            protected void onPostExecute(HashMap<String, PayInfo> infoHashMap) {
                BoostPayActivity.this.dismissDialog();
                // Stored even when null, so a failed query leaves payInfoMaps null and the cards
                // keep their placeholders without a PayInfo tag.
                payInfoMaps = infoHashMap;
                if (payInfoMaps != null && payInfoMaps.size() > 0) {
                    String skuStr = UIHelper.getString(skuRes);
                    String[] skus = skuStr.split(",");
                    // Indexes 0, 1 and 2 of the resource ids map to the left, center and right
                    // cards, the same order findUpgradeInfos uses.
                    PayInfo boostInfo = payInfoMaps.get(skus[0]);
                    PayInfo ten5Info = payInfoMaps.get(skus[1]);
                    PayInfo ten10Info = payInfoMaps.get(skus[2]);
                    updateCommodity(boostInfo, ten5Info, ten10Info);
                }
                super.onPostExecute(infoHashMap);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 获取商品信息列表
     */
    private List<UpgradeInfo> findUpgradeInfos() {
        // Placeholder cards shown before prices load; "??" stands in for the discount and the
        // per-boost price.
        List<UpgradeInfo> upgradeInfoList = new ArrayList<>();
        // 1个boost
        UpgradeInfo upgradeInfo1 = new UpgradeInfo(1, null, UIHelper.getString(R.string.lab_boost),
                null, null, null, UIHelper.getString(R.string.lab_average_price, "??.??"), null);

        // 5个boost
        UpgradeInfo upgradeInfo2 = new UpgradeInfo(5, null, UIHelper.getString(R.string.lab_boosts),
                UIHelper.getString(R.string.lab_best_value), UIHelper.getString(R.string.lab_offer, "??") + "%", null, UIHelper.getString(R.string.lab_average_price, "??.??"), null);

        // 10个boost
        UpgradeInfo upgradeInfo3 = new UpgradeInfo(10, null, UIHelper.getString(R.string.lab_boosts),
                null, UIHelper.getString(R.string.lab_offer, "??") + "%", null, UIHelper.getString(R.string.lab_average_price, "??.??"), null);

        // The insertion order of 1, 5 and 10 decides which card gets the left, center and right
        // ids in initCommodity.
        upgradeInfoList.add(upgradeInfo1);
        upgradeInfoList.add(upgradeInfo2);
        upgradeInfoList.add(upgradeInfo3);
        return upgradeInfoList;
    }

    /**
     * 更新列表中的商品信息
     */
    public void updateCommodity(PayInfo boostInfo, PayInfo ten5Info, PayInfo ten10Info) {
        // The single-boost price in micros is the baseline that every pack's discount is measured
        // against.
        float boostPrice = boostInfo.getPrice_amount_micros();
        UpgradeInfo upgradeInfo1 = getUpgradeInfo(boostInfo, boostPrice, 1, R.string.lab_boost, null, 0);
        UpgradeInfo upgradeInfo2 = getUpgradeInfo(ten5Info, boostPrice, 5, R.string.lab_boosts, UIHelper.getString(R.string.lab_best_value), 0);
        UpgradeInfo upgradeInfo3 = getUpgradeInfo(ten10Info, boostPrice, 10, R.string.lab_boosts, null, 0);

        // The three ids were assigned in initCommodity, so this lookup needs initCommodity to have
        // run first.
        setCommodityData(upgradeInfo1, boostInfo, R.id.activity_boost_pay_left_number_view);
        setCommodityData(upgradeInfo2, ten5Info, R.id.activity_boost_pay_center_number_view);
        setCommodityData(upgradeInfo3, ten10Info, R.id.activity_boost_pay_right_number_view);
    }

    /**
     * 获取商品信息
     */
    private UpgradeInfo getUpgradeInfo(PayInfo boostInfo, float boostPrice, int boostCount, int monthTxtRes, String tag, int aveRageRes) {
        // Play reports prices in micros, millionths of the currency unit, so 1,990,000 becomes
        // 1.99.
        float subsPrice = boostInfo.getPrice_amount_micros_subs() / 1000000.0F;
        float price = boostInfo.getPrice_amount_micros() / 1000000.0F;
        // Discount is the pack price against count times the single price, rounded up. Example:
        // single 1,990,000, five-pack 7,990,000 gives 7,990,000 / 9,950,000 ≈ 0.803, so 100 − 80.3
        // = 19.7, and ceil gives 20. For the single pack the ratio is 1, so the result is 0 and no
        // offer text is shown.
        int offerNum = (int) Math.ceil(100.0F - ((boostInfo.getPrice_amount_micros() / (boostPrice * boostCount)) * 100.0F));
        String offer = (offerNum == 0) ? null : UIHelper.getString(R.string.lab_offer, String.valueOf(offerNum)) + "%";
        // Only built when the SKU carries a nonzero subs-micros value; it is prefixed with the
        // currency code, such as "USD".
        String averagePrice = (subsPrice == 0F) ? null : (boostInfo.getPrice_currency_code()
                + UIHelper.getString(R.string.lab_average_price, String.valueOf(subsPrice)));
        // The seventh argument carries the full pack price, formatted through the same
        // average-price string and prefixed with the currency code.
        return new UpgradeInfo(boostCount, null, UIHelper.getString(monthTxtRes), tag, offer,
                averagePrice, (boostInfo.getPrice_currency_code()
                + UIHelper.getString(R.string.lab_average_price, String.valueOf(price))), null);
    }


    /**
     * 初始化商品信息列表
     */
    private void initCommodity(List<UpgradeInfo> upgradeInfoList) {
        for (int i = 0; i < upgradeInfoList.size(); i++) {
            UpgradeInfo info = upgradeInfoList.get(i);
            // A weight of 1 splits the row width evenly across the three cards.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            // Inflated with a null parent and given LayoutParams after addView, so the weighted
            // params set below replace whatever addView assigned.
            View commodityItemView = LayoutInflater.from(this).inflate(R.layout.boost_pay_item, null);
            TextView tagTv = commodityItemView.findViewById(R.id.boost_pay_item_tag_tv);
            TextView numberNumTv = commodityItemView.findViewById(R.id.boost_pay_item_number_tv);
            TextView offerTxtTv = commodityItemView.findViewById(R.id.boost_pay_item_offer_txt_tv);
            TextView numberTxtTv = commodityItemView.findViewById(R.id.boost_pay_item_number_txt_tv);
            TextView averagePriceTv = commodityItemView.findViewById(R.id.boost_pay_item_average_price_tv);
            tagTv.setText(info.getTag());
            offerTxtTv.setText(info.getOffer());
            numberTxtTv.setText(info.getMonthTxt());
            averagePriceTv.setText(info.getAveragePrice());
            numberNumTv.setText(String.valueOf(info.getMonth()));
            tagTv.setVisibility(StringUtils.isEmpty(info.getTag()) ? View.INVISIBLE : View.VISIBLE);
            commodityLayout.addView(commodityItemView);
            commodityItemView.setLayoutParams(params);
            // The five-pack (index 1) starts selected, so submitting without a tap buys the center
            // card.
            commodityItemView.setSelected(i == 1);
            if (i == 0) {
                commodityItemView.setId(R.id.activity_boost_pay_left_number_view);
            } else if (i == 1) {
                commodityItemView.setId(R.id.activity_boost_pay_center_number_view);
            } else if (i == 2) {
                commodityItemView.setId(R.id.activity_boost_pay_right_number_view);
            }
            // While the center card is added, one 10×10 spacer goes in before it (at childCount −
            // 1) and one is appended after it. The final child order is card, spacer, card,
            // spacer, card.
            if (i == 1) {
                View view1 = new View(this);
                view1.setLayoutParams(new LinearLayout.LayoutParams(10, 10));
                commodityLayout.addView(view1, commodityLayout.getChildCount() - 1);
                View view2 = new View(this);
                view2.setLayoutParams(new LinearLayout.LayoutParams(10, 10));
                commodityLayout.addView(view2);
            }
            commodityItemView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    // Each child whose id equals the tapped card's id is selected and every other
                    // child is deselected; the spacers have no id, so they never stay selected.
                    int childCount = commodityLayout.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View child = commodityLayout.getChildAt(i);
                        child.setSelected(v.getId() == child.getId());
                    }
                }
            });
        }
    }

    /**
     * 设置列表中的内容显示
     */
    private void setCommodityData(UpgradeInfo upgradeInfo, PayInfo boostInfo, int resId) {
        View commodityItemView = commodityLayout.findViewById(resId);
        // The PayInfo tag is what onDelayClick reads to find the product to buy; cards without
        // this call have a null tag.
        commodityItemView.setTag(boostInfo);
        TextView tagTv = commodityItemView.findViewById(R.id.boost_pay_item_tag_tv);
        TextView numberNumTv = commodityItemView.findViewById(R.id.boost_pay_item_number_tv);
        TextView offerTxtTv = commodityItemView.findViewById(R.id.boost_pay_item_offer_txt_tv);
        TextView numberTxtTv = commodityItemView.findViewById(R.id.boost_pay_item_number_txt_tv);
        TextView averagePriceTv = commodityItemView.findViewById(R.id.boost_pay_item_average_price_tv);
        tagTv.setText(upgradeInfo.getTag());
        offerTxtTv.setText(upgradeInfo.getOffer());
        numberTxtTv.setText(upgradeInfo.getMonthTxt());
        averagePriceTv.setText(upgradeInfo.getAveragePrice());
        numberNumTv.setText(String.valueOf(upgradeInfo.getMonth()));
        // An empty tag hides the label with INVISIBLE rather than GONE, so it keeps its space and
        // the three cards stay aligned.
        tagTv.setVisibility(StringUtils.isEmpty(upgradeInfo.getTag()) ? View.INVISIBLE : View.VISIBLE);
    }


    @Override
    public PayPresenter createPresenter() {
        return new PayPresenter();
    }

    @Override
    protected void initListener() {
        submitView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        // The selected card is found by scanning the layout children and taking the first one with
        // isSelected set.
        if (v.getId() == R.id.activity_boost_pay_submit_view) {
            // 显示Google支付信息
            PayInfo selectPayInfo = null;
            final int childCount = commodityLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = commodityLayout.getChildAt(i);
                if (child.isSelected()) {
                    selectPayInfo = (PayInfo) child.getTag();
                    break;
                }
            }
            // The tag is null when SKU details never loaded, so the user gets a toast instead of a
            // purchase.
            if (selectPayInfo != null) {
                try {
                    // The product's description is passed as the developer payload of the buy
                    // intent.
                    Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(),
                            selectPayInfo.getProductId(), "inapp", selectPayInfo.getDescription());
                    int response = buyIntentBundle.getInt("RESPONSE_CODE");
                    if (0 == response) {
                        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                        // The Play purchase UI returns through onActivityResult under
                        // GOOGLE_PLAY_PAY_CODE.
                        startIntentSenderForResult(pendingIntent.getIntentSender(), GOOGLE_PLAY_PAY_CODE,
                                new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
                    } else if (7 == response) {
                        // 商品已拥有，先消耗已购买的商品
                        consumePurchase(true);
                    }
                } catch (Exception e) {
                    // Any exception is logged, including one from a null mService before binding
                    // completes.
                    UIHelper.log("唤起google play失败.");
                }
            } else {
                UIHelper.showToast(R.string.lab_not_pay_info);
            }
        }
    }

    /**
     * 消耗已购买的商品
     */
    private void consumePurchase(final boolean isShowDialog) {
        // Consuming an owned in-app product lets it be bought again; every product currently owned
        // is consumed, not just the one selected.
        new AsyncTask<String, String, String>() {
            @Override
            protected void onPreExecute() {
                if (isShowDialog) {
                    // The progress dialog is shown only on request, but onPostExecute dismisses
                    // unconditionally.
                    showDialog(false);
                }
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... Strings) {
                try {
                    // Passing null as the continuation token asks for the first page of owned
                    // purchases only.
                    Bundle ownedInapp = mService.getPurchases(3, getPackageName(),
                            "inapp", null);
                    List<String> purchaseDataList = ownedInapp.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    for (String responseData : purchaseDataList) {
                        BoostOrderInfo boostOrderInfo = new Gson().fromJson(responseData, BoostOrderInfo.class);
                        // 消耗该商品
                        int consumeResponse = mService.consumePurchase(3, getPackageName(), boostOrderInfo.getPurchaseToken());
                        UIHelper.log((consumeResponse == 0 ? ("商品成功消费." + boostOrderInfo.getOrderId()) : ("商品消费失败：" + consumeResponse)));
                    }
                } catch (Exception ignored) {
                }
                // Errors are swallowed, and the result is always null; only the dialog dismissal
                // depends on onPostExecute.
                return null;
            }

            @Override
            protected void onPostExecute(String str) {
                dismissDialog();
                super.onPostExecute(str);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case GOOGLE_PLAY_PAY_CODE:
                // A null Intent is ignored entirely, so neither the check nor the cancel toast
                // runs.
                if (null != data) {
                    String responseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                    if (resultCode == RESULT_OK && !StringUtils.isEmpty(responseData)) {
                        // The raw purchase JSON goes to the presenter for a server check; the
                        // answer comes back through findDataCallBack.
                        mPresenter.boostOrderCheck(responseData, true);
                    } else if (resultCode == RESULT_CANCELED) {
                        UIHelper.showToast(R.string.lab_play_cancel);
                    }
                }
                break;
            default:
                break;
        }
        // Called after the switch so the base activity still sees every result, including this
        // one.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void findDataCallBack(Result result, final Object obj) {
        // Success needs all three: isSuccess, code 200 and non-empty data. Anything else shows the
        // retry dialog.
        if (result.isSuccess() && result.getCode() == 200 && !StringUtils.isEmpty(result.getData())) {
            // obj is parsed as the purchase order, and the retry path resends obj.toString(), so
            // it is expected to render as the purchase JSON sent to the server.
            BoostOrderInfo boostOrderInfo = new Gson().fromJson(obj.toString(), BoostOrderInfo.class);
            BoostInfo boostInfo = new Gson().fromJson(result.getData(), BoostInfo.class);
            // Updates the locally held boost state from the server's reply before posting the
            // refresh event.
            AppUserManager.Instance().refreshUserBoostState(boostInfo);
            // 发送广播修改boost
            EventBusManager.Instance().post(MainTabType.All);
            // 统计AppsFlyer
            goldAppsFlyerStatistics(boostOrderInfo);
            // 商品消耗
            consumePurchase(false);
            // 提示查收
            startBoostGotIt();
        } else {
            // The dialog cannot be cancelled and has only a retry button, so the user stays in the
            // check loop until it succeeds.
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setMessage(R.string.network_request_failed);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.lab_retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mPresenter.boostOrderCheck(obj.toString(), true);
                }
            });
            builder.show();
        }
    }

    /**
     * Boost发放弹窗提示
     */
    private void startBoostGotIt() {
        // The success dialog is the only path that finishes the activity after a purchase.
        FragmentManager supportFragmentManager = super.getSupportFragmentManager();
        BoostSuccessDialog boostSuccessDialog = new BoostSuccessDialog();
        boostSuccessDialog.setOnGotItListener(new BoostSuccessDialog.OnGotItListener() {
            @Override
            public void gotIt() {
                finish();
            }
        });
        FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
        beginTransaction.add(boostSuccessDialog, "boostSuccessDialog");
        boostSuccessDialog.setCancelable(false);
        // Allowing state loss lets the dialog be added even if the network callback arrives after
        // the activity state was saved, instead of the commit throwing.
        beginTransaction.commitAllowingStateLoss();
    }

    /**
     * Builds the purchase event map from the SKU details that payInfoMaps holds for the ordered
     * product; revenue is converted from micros to currency units.
     */
    private Map<String, Object> getHashMap(BoostOrderInfo boostOrderInfo) {
        BasicInfo userInfo = AppUserManager.Instance().getUserInfo();
        PayInfo payInfo = payInfoMaps.get(boostOrderInfo.getProductId());
        float revenue = payInfo.getPrice_amount_micros() / 1000000F;
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put(AFInAppEventParameterName.REVENUE, revenue);
        eventValue.put(AFInAppEventParameterName.CONTENT_TYPE, "inapp");
        // The user id is sent under a custom AppsFlyer parameter name.
        eventValue.put("af_param_1", userInfo.getUserId());
        eventValue.put(AFInAppEventParameterName.CONTENT_ID, boostOrderInfo.getProductId());
        eventValue.put(AFInAppEventParameterName.CURRENCY, payInfo.getPrice_currency_code());
        return eventValue;
    }

    /**
     * Reuses the AppsFlyer map and adds goodsType before sending it through Tools as a
     * "play_success" event.
     */
    private void goldUpgradeSuccessStatistics(BoostOrderInfo boostOrderInfo) {
        Map<String, Object> eventValue = getHashMap(boostOrderInfo);
        eventValue.put("goodsType", boostOrderInfo.getProductId());
        Tools.statisticsEvent("play_success", eventValue);
    }

    private void goldAppsFlyerStatistics(BoostOrderInfo boostOrderInfo) {
        // A build flag of the library module gates AppsFlyer reporting.
        if (BuildConfig.ALLOW_APPSFLYER) {
            Map<String, Object> eventValue = getHashMap(boostOrderInfo);
            // Reported as a standard AppsFlyer PURCHASE event with the application context.
            AppsFlyerLib.getInstance().trackEvent(App.mContext, AFInAppEventType.PURCHASE, eventValue);
        }
    }

}
