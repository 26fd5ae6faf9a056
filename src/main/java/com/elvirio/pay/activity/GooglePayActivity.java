/*
 * Sells subscriptions through the Play in-app billing service. It binds to the service, draws
 * three default plan cards and a one-slide banner, then polls every 200 ms until the binding
 * connects and queries subscription details on a background task. The returned prices become
 * display text, and each card is tagged with its PayInfo, which the submit button reads to ask the
 * service for a buy intent. The purchase result goes to PayPresenter for an order check. Its
 * callback either refreshes the VIP state, posts a tab event, records statistics and closes the
 * screen, or offers a retry.
 */
package com.elvirio.pay.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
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

import com.elvirio.library.BuildConfig;
import com.elvirio.library.activity.BaseActivity;
import com.elvirio.library.activity.BaseMvpActivity;
import com.elvirio.library.application.App;
import com.elvirio.library.entity.BasicInfo;
import com.elvirio.library.entity.MainTabType;
import com.elvirio.library.entity.Result;
import com.elvirio.library.entity.ViewBannerInfo;
import com.elvirio.library.listener.NoDoubleClickListener;
import com.elvirio.library.manager.AppUserManager;
import com.elvirio.library.manager.EventBusManager;
import com.elvirio.library.mvp.view.IBaseView;
import com.elvirio.library.utils.StringUtils;
import com.elvirio.library.utils.Tools;
import com.elvirio.library.utils.UIHelper;
import com.elvirio.library.view.AppViewBanner;
import com.elvirio.pay.R;
import com.elvirio.pay.entity.OrderSubInfo;
import com.elvirio.pay.entity.PayInfo;
import com.elvirio.pay.entity.UpgradeInfo;
import com.elvirio.pay.presenter.PayPresenter;
import com.android.vending.billing.IInAppBillingService;
import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is also its own IBaseView, so presenter results come back through findDataCallBack.
 */
public class GooglePayActivity extends BaseMvpActivity<IBaseView, PayPresenter> implements IBaseView {
    /**
     * Request code passed to startIntentSenderForResult and matched again in onActivityResult;
     * only results carrying it are treated as purchases.
     */
    private final static int GOOGLE_PLAY_PAY_CODE = 60060;
    private LinearLayout commodityLayout;
    private AppViewBanner appViewBanner;
    /**
     * Maps product id to PayInfo, filled from the SKU query in onPostExecute; null until then or
     * when the query fails, and read again by getHashMap after a successful purchase.
     */
    private HashMap<String, PayInfo> payInfoMaps;
    /**
     * Taken from the launch URI's eventName query parameter; when empty, the success statistic
     * falls back to play_success.
     */
    private String eventName;
    private View submitView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarStyle(true);
    }

    /**
     * Binding starts here; the connection arrives later through mServiceConn and is picked up by
     * the polling in timerCheckService.
     */
    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_google_pay);
        activityDialogStyle();
        startPayService();
        return true;
    }

    @Override
    protected void initViews() {
        commodityLayout = super.findViewById(R.id.activity_google_pay_commodity_layout);
        appViewBanner = super.findViewById(R.id.activity_google_pay_vip_banner_view);
        // getData() must be non-null, so the activity has to be started with a data URI; a URI
        // without eventName gives null here.
        eventName = super.getIntent().getData().getQueryParameter("eventName");
        submitView = super.findViewById(R.id.activity_google_pay_submit_view);
        // Cards are built from default text first so the row exists before prices arrive; the
        // timer path later overwrites their text once the service answers.
        initViewBanner(appViewBanner, findViewBannerInfos());
        initCommodity(findUpgradeInfos());
        timerCheckService();
    }

    private void activityDialogStyle() {
        // Stretches the window to the full screen and centers it, and touches outside it do not
        // close the activity.
        super.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        super.getWindow().setGravity(Gravity.CENTER);
        setFinishOnTouchOutside(false);
    }

    //判断google服务是否启动
    private void timerCheckService() {
        // Re-posts itself every 200 ms on the Handler's thread while mService is still null; the
        // SKU query starts only on the first tick that sees a bound service, and polling goes on
        // for as long as the binding stays absent.
        final Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mService == null) {
                    mHandler.postDelayed(this, 200);
                } else {
                    searchAvailableCommodities();
                }
            }
        }, 200);
    }

    //启动Google Play Service
    private IInAppBillingService mService;
    /**
     * Publishes the service stub when the binding connects and clears it on disconnect; the timer,
     * the SKU query and the buy request all read mService.
     */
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

    private void startPayService() {
        // The Play Store package is set on the bind intent so only that app's billing service
        // matches the action; BIND_AUTO_CREATE starts the service if it is not running.
        Intent service = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        service.setPackage("com.android.vending");
        super.bindService(service, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    //获取Google Play商品信息(正式商品)
    private void searchAvailableCommodities() {
        // Runs on the thread pool so the blocking getSkuDetails call stays off the main thread; a
        // progress dialog is shown before the query and dismissed after it.
        new AsyncTask<String, String, HashMap<String, PayInfo>>() {
            //选择正式商品
            private int skuRes = R.string.google_play_sub_skus;

            @Override
            protected void onPreExecute() {
                showDialog(false);
                super.onPreExecute();
            }

            @Override
            protected HashMap<String, PayInfo> doInBackground(String... params) {
                try {
                    // The SKU resource is a comma-separated list whose order matters:
                    // onPostExecute reads positions 0 to 2 as the six, three and one month plans
                    // and 3 to 5 as their first-time offers.
                    String[] sub_skus = UIHelper.getString(skuRes).split(",");
                    ArrayList<String> skuList = new ArrayList<String>(Arrays.asList(sub_skus));
                    Bundle querySkus = new Bundle();
                    querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
                    // Uses API version 3 with type subs. A RESPONSE_CODE of 0 means success, and
                    // DETAILS_LIST then holds one JSON object per known SKU, each parsed into
                    // PayInfo and keyed by product id.
                    Bundle skuDetails = mService.getSkuDetails(3, getPackageName(), "subs", querySkus);
                    int response = skuDetails.getInt("RESPONSE_CODE");
                    if (response == 0) {
                        HashMap<String, PayInfo> resultMaps = new HashMap<>();
                        ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
                        for (String thisResponse : responseList) {
                            PayInfo payInfo = new Gson().fromJson(thisResponse, PayInfo.class);
                            resultMaps.put(payInfo.getProductId(), payInfo);
                        }
                        return resultMaps;
                    }
                } catch (Exception e) {
                    // Exceptions are logged and, like a non-zero response code, end in a null
                    // result, which leaves the default cards on screen.
                    UIHelper.log("获取Google商品信息失败." + e.getMessage());
                }
                return null;
            }

            @Override
            protected void onPostExecute(HashMap<String, PayInfo> resultMaps) {
                dismissDialog();
                // Assigned even when null, so after a failed query payInfoMaps stays null and no
                // card is ever tagged.
                payInfoMaps = resultMaps;
                if (payInfoMaps != null && payInfoMaps.size() > 0) {
                    String[] sub_skus = UIHelper.getString(skuRes).split(",");
                    //六个月,三个月,一个月,六个月首次折扣,三个月首次折扣,一个月首次折扣
                    PayInfo sixPayInfo = payInfoMaps.get(sub_skus[0]);
                    PayInfo threePayInfo = payInfoMaps.get(sub_skus[1]);
                    PayInfo onePayInfo = payInfoMaps.get(sub_skus[2]);
                    //商品配置正确的情况(有附加的SKU)
                    if (sub_skus.length == 6) {
                        PayInfo offerSixPayInfo = payInfoMaps.get(sub_skus[3]);
                        PayInfo offerThreePayInfo = payInfoMaps.get(sub_skus[4]);
                        PayInfo offerOnePayInfo = payInfoMaps.get(sub_skus[5]);
                        offerSixPayInfo.setPrice_amount_micros_subs(sixPayInfo.getPrice_amount_micros());
                        offerSixPayInfo.setPrice_amount_micros(offerSixPayInfo.getIntroductoryPriceAmountMicros());
                        offerThreePayInfo.setPrice_amount_micros_subs(threePayInfo.getPrice_amount_micros());
                        offerThreePayInfo.setPrice_amount_micros(offerThreePayInfo.getIntroductoryPriceAmountMicros());
                        offerOnePayInfo.setPrice_amount_micros_subs(onePayInfo.getPrice_amount_micros());
                        offerOnePayInfo.setPrice_amount_micros(offerOnePayInfo.getIntroductoryPriceAmountMicros());
                        updateCommodity(offerSixPayInfo, offerThreePayInfo, offerOnePayInfo);
                    } else {
                        updateCommodity(sixPayInfo, threePayInfo, onePayInfo);
                    }
                }
                super.onPostExecute(resultMaps);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    //设置默认商品数据.
    private List<UpgradeInfo> findUpgradeInfos() {
        // Three cards ordered six, three and one month, matching the left, center and right ids
        // assigned in initCommodity; the three-month card carries the most popular tag and the
        // one-month card has no offer text.
        UpgradeInfo sixUpgradeInfo = new UpgradeInfo(6,
                UIHelper.getString(R.string.lab_coins, 6000),
                UIHelper.getString(R.string.lab_months), null,
                UIHelper.getString(R.string.lab_offer, "??") + "%",
                null,
                UIHelper.getString(R.string.lab_average_price, "??.??"),
                UIHelper.getString(R.string.lab_week, "??.??"));
        UpgradeInfo threeUpgradeInfo = new UpgradeInfo(3,
                UIHelper.getString(R.string.lab_coins, 2000),
                UIHelper.getString(R.string.lab_months),
                UIHelper.getString(R.string.lab_most_popular),
                UIHelper.getString(R.string.lab_offer, "??") + "%",
                null,
                UIHelper.getString(R.string.lab_average_price, "??.??"),
                UIHelper.getString(R.string.lab_week, "??.??"));
        UpgradeInfo oneUpgradeInfo = new UpgradeInfo(1,
                UIHelper.getString(R.string.lab_coins, 1000),
                UIHelper.getString(R.string.lab_month), null, null, null,
                UIHelper.getString(R.string.lab_average_price, "??.??"),
                UIHelper.getString(R.string.lab_week, "??.??"));
        List<UpgradeInfo> upgradeInfos = new ArrayList<>();
        upgradeInfos.add(sixUpgradeInfo);
        upgradeInfos.add(threeUpgradeInfo);
        upgradeInfos.add(oneUpgradeInfo);
        return upgradeInfos;
    }

    //使用Google获取的价格更新商品数据
    public void updateCommodity(PayInfo sixPayInfo, PayInfo threePayInfo, PayInfo onePayInfo) {
        // The one-month price is the baseline for every discount, so the one-month card itself
        // computes a zero discount and gets no offer text.
        float oldMicros = onePayInfo.getPrice_amount_micros();
        UpgradeInfo sixUpgradeInfo = getUpgradeInfo(sixPayInfo, oldMicros, 6, R.string.lab_months, null, 6000);
        UpgradeInfo threeUpgradeInfo = getUpgradeInfo(threePayInfo, oldMicros, 3, R.string.lab_months, UIHelper.getString(R.string.lab_most_popular), 2000);
        UpgradeInfo oneUpgradeInfo = getUpgradeInfo(onePayInfo, oldMicros, 1, R.string.lab_month, null, 1000);
        setCommodityData(sixUpgradeInfo, sixPayInfo, R.id.activity_google_pay_left_month_view);
        setCommodityData(threeUpgradeInfo, threePayInfo, R.id.activity_google_pay_center_month_view);
        setCommodityData(oneUpgradeInfo, onePayInfo, R.id.activity_google_pay_right_month_view);
    }

    /**
     * Builds the display text for one card. Example: a one-month baseline of 10,000,000 micros and
     * a six-month price of 48,000,000 micros give a new price of 48.0, a week price of 48 / 24 =
     * 2.0 and a discount of ceil(100 - 48/60 * 100) = 20, shown as the lab_offer text plus %.
     */
    private UpgradeInfo getUpgradeInfo(PayInfo resultInfo, float oldMicros, int duration, int unit, String tag, int coin) {
        // Micros are millionths of the currency unit, so dividing by 1,000,000 gives the amount; a
        // zero subs price leaves priceCurrency null.
        float averagePrice = resultInfo.getPrice_amount_micros_subs() / 1000000f;
        float newAveragePrice = resultInfo.getPrice_amount_micros() / 1000000f;
        // Four weeks are counted per month, so a three-month plan divides its price by 12.
        float weekPrice = (float) decimalFormat(newAveragePrice / (duration * 4));
        int discountPercentage = (int) Math.ceil(100 - (resultInfo.getPrice_amount_micros() / (oldMicros * duration)) * 100);
        // A zero discount yields null, which the card shows as empty text.
        String duration_discount = discountPercentage == 0 ? null : UIHelper.getString(R.string.lab_offer, String.valueOf(discountPercentage)) + "%";
        String priceCurrency = averagePrice == 0 ? null : resultInfo.getPrice_currency_code() + UIHelper.getString(R.string.lab_average_price, String.valueOf(averagePrice));
        String newPriceCurrency = resultInfo.getPrice_currency_code() + UIHelper.getString(R.string.lab_average_price, String.valueOf(newAveragePrice));
        String weekPriceCurrency = resultInfo.getPrice_currency_code() + UIHelper.getString(R.string.lab_week, String.valueOf(weekPrice));
        return new UpgradeInfo(duration, UIHelper.getString(R.string.lab_coins, coin), UIHelper.getString(unit),
                tag, duration_discount, priceCurrency, newPriceCurrency, weekPriceCurrency);
    }

    private double decimalFormat(double value) {
        // The BigDecimal built from the double keeps its exact binary value before rounding half
        // up to two places; 0.125 becomes 0.13.
        BigDecimal bigDecimal = new BigDecimal(value);
        BigDecimal roundOff = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
        return roundOff.doubleValue();
    }

    //初始化商品数据(第二个为推荐)
    private void initCommodity(List<UpgradeInfo> upgradeInfos) {
        // Cards are found later only by the ids set in this loop, so setCommodityData and the
        // click handler depend on this ordering; the center card starts selected.
        for (int i = 0; i < upgradeInfos.size(); i++) {
            final UpgradeInfo info = upgradeInfos.get(i);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            View view = LayoutInflater.from(this).inflate(R.layout.google_pay_item, null);
            TextView item_tag_tv = view.findViewById(R.id.google_pay_item_tag_tv);
            TextView item_month_tv = view.findViewById(R.id.google_pay_item_month_tv);
            TextView item_week_txt_tv = view.findViewById(R.id.google_pay_item_week_txt_tv);
            TextView item_coins_txt_tv = view.findViewById(R.id.google_pay_item_coins_txt_tv);
            TextView item_month_txt_tv = view.findViewById(R.id.google_pay_item_month_txt_tv);
            TextView item_average_price_tv = view.findViewById(R.id.google_pay_item_average_price_tv);
            item_tag_tv.setText(info.getTag());
            item_week_txt_tv.setText(info.getWeek());
            item_coins_txt_tv.setText(null);
            item_month_txt_tv.setText(info.getMonthTxt());
            item_average_price_tv.setText(info.getAveragePrice());
            item_month_tv.setText(String.valueOf(info.getMonth()));
            item_tag_tv.setVisibility(StringUtils.isEmpty(info.getTag()) ? View.INVISIBLE : View.VISIBLE);
            commodityLayout.addView(view);
            // Weight 1 gives each card an equal share of the row width left after the fixed
            // spacers.
            view.setLayoutParams(layoutParams);
            view.setSelected(i == 1);
            if (i == 0) {
                view.setId(R.id.activity_google_pay_left_month_view);
            } else if (i == 1) {
                view.setId(R.id.activity_google_pay_center_month_view);
            } else if (i == 2) {
                view.setId(R.id.activity_google_pay_right_month_view);
            }
            //添加间距
            if (i == 1) {
                View firstView = new View(this);
                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(10, 10);
                firstView.setLayoutParams(layoutParams1);
                int count = commodityLayout.getChildCount();
                commodityLayout.addView(firstView, count - 1);
                View lastView = new View(this);
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(10, 10);
                lastView.setLayoutParams(layoutParams2);
                commodityLayout.addView(lastView);
            }
            view.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    // Selects only the child whose id matches the clicked card; the spacers never
                    // get an id here, so they stay unselected.
                    int childCount = commodityLayout.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View childAt = commodityLayout.getChildAt(i);
                        childAt.setSelected(v.getId() == childAt.getId());
                    }
                }
            });
        }
    }

    //设置商品数据
    private void setCommodityData(UpgradeInfo upgradeInfo, PayInfo payInfo, int resId) {
        // Tags the card with its PayInfo, which onDelayClick later reads to start the purchase;
        // until this runs the cards carry no tag.
        View view = commodityLayout.findViewById(resId);
        view.setTag(payInfo);
        TextView item_tag_tv = view.findViewById(R.id.google_pay_item_tag_tv);
        TextView item_month_tv = view.findViewById(R.id.google_pay_item_month_tv);
        TextView item_week_txt_tv = view.findViewById(R.id.google_pay_item_week_txt_tv);
        TextView item_coins_txt_tv = view.findViewById(R.id.google_pay_item_coins_txt_tv);
        TextView item_month_txt_tv = view.findViewById(R.id.google_pay_item_month_txt_tv);
        TextView item_average_price_tv = view.findViewById(R.id.google_pay_item_average_price_tv);
        item_tag_tv.setText(upgradeInfo.getTag());
        item_week_txt_tv.setText(upgradeInfo.getWeek());
        item_coins_txt_tv.setText(null);
        item_month_txt_tv.setText(upgradeInfo.getMonthTxt());
        item_average_price_tv.setText(upgradeInfo.getAveragePrice());
        item_month_tv.setText(String.valueOf(upgradeInfo.getMonth()));
        item_tag_tv.setVisibility(StringUtils.isEmpty(upgradeInfo.getTag()) ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public PayPresenter createPresenter() {
        return new PayPresenter();
    }

    @Override
    protected void initListener() {
        submitView.setOnClickListener(new BaseActivity.ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        // Takes the first selected child; if prices never loaded its tag is null and the toast is
        // shown instead of a purchase.
        if (v.getId() == R.id.activity_google_pay_submit_view) {
            PayInfo onclickPayInfo = null;
            int childCount = commodityLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = commodityLayout.getChildAt(i);
                if (childAt.isSelected()) {
                    onclickPayInfo = (PayInfo) childAt.getTag();
                    break;
                }
            }
            if (onclickPayInfo != null) {
                try {
                    // The buy intent uses billing API version 3 and type subs, with the product
                    // description as the developer payload; only RESPONSE_CODE 0 opens the Play
                    // purchase screen, and other codes do nothing.
                    Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(), onclickPayInfo.getProductId(), "subs", onclickPayInfo.getDescription());
                    int response = buyIntentBundle.getInt("RESPONSE_CODE");
                    if (response == 0) {
                        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                        super.startIntentSenderForResult(pendingIntent.getIntentSender(), GOOGLE_PLAY_PAY_CODE,
                                new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
                    }
                } catch (Exception e) {
                    UIHelper.log("唤起google play失败.");
                }
            } else {
                UIHelper.showToast(R.string.lab_not_pay_info);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for this request code that carry data are handled here; the base class
        // still receives every result.
        if (requestCode == GOOGLE_PLAY_PAY_CODE && data != null) {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            // A purchase counts only with both RESULT_OK and non-empty purchase data; the order
            // check then reports back through findDataCallBack.
            if (resultCode == Activity.RESULT_OK && !StringUtils.isEmpty(purchaseData)) {
                mPresenter.orderCheck(purchaseData, true);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                UIHelper.showToast(R.string.lab_play_cancel);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void findDataCallBack(Result result, final Object data) {
        // Success needs a succeeded result, code 200 and a data string equal to true ignoring
        // case; the data object is then parsed as OrderSubInfo for the statistics.
        if (result.isSuccess() && result.getCode() == 200 && "true".equalsIgnoreCase(result.getData())) {
            //提示成功
            OrderSubInfo orderInfo = new Gson().fromJson(data.toString(), OrderSubInfo.class);
            UIHelper.showToast(R.string.play_success_title);
            //更新用户信息
            AppUserManager.Instance().refreshUserVipState(true);
            EventBusManager.Instance().post(MainTabType.All);
            //统计
            goldUpgradeSuccessStatistics(orderInfo);
            goldAppsFlyerStatistics(orderInfo);
            super.finish();
        } else { //校验失败,提示重试.
            // The dialog cannot be cancelled, so the user's only way on is retry, which resends
            // the string form of data to orderCheck.
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setMessage(R.string.network_request_failed);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.lab_retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mPresenter.orderCheck(data.toString(), true);
                }
            });
            builder.show();
        }
    }

    //填充AppsFlyer统计需要的数据
    private Map<String, Object> getHashMap(OrderSubInfo orderInfo) {
        // The order's product id selects the PayInfo fetched earlier; revenue is its price in
        // micros divided by 1,000,000, so 48,000,000 gives 48.0.
        BasicInfo userInfo = AppUserManager.Instance().getUserInfo();
        PayInfo localPayInfo = payInfoMaps.get(orderInfo.getProductId());
        float amount = localPayInfo.getPrice_amount_micros() / 1000000f;
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put(AFInAppEventParameterName.REVENUE, amount);
        eventValue.put(AFInAppEventParameterName.CONTENT_TYPE, "subs");
        eventValue.put("af_param_1", userInfo.getUserId());
        eventValue.put(AFInAppEventParameterName.CONTENT_ID, orderInfo.getProductId());
        eventValue.put(AFInAppEventParameterName.CURRENCY, localPayInfo.getPrice_currency_code());
        return eventValue;
    }

    //升级成功统计
    private void goldUpgradeSuccessStatistics(OrderSubInfo orderInfo) {
        // The default is written back into eventName, so later calls reuse it.
        eventName = StringUtils.isEmpty(eventName) ? "play_success" : eventName;
        Map<String, Object> eventValue = getHashMap(orderInfo);
        eventValue.put("goodsType", orderInfo.getProductId());
        Tools.statisticsEvent(eventName, eventValue);
    }

    //Google支付成功后AppsFlyer统计
    private void goldAppsFlyerStatistics(OrderSubInfo orderInfo) {
        // AppsFlyer purchase tracking runs only when the build flag allows it and sends the same
        // fields as the success statistic, without goodsType.
        boolean allow = BuildConfig.ALLOW_APPSFLYER;
        if (allow) {
            Map<String, Object> eventValue = getHashMap(orderInfo);
            AppsFlyerLib.getInstance().trackEvent(App.mContext, AFInAppEventType.PURCHASE, eventValue);
        }
    }

    //初始化 轮播控件
    private void initViewBanner(AppViewBanner banner, List<ViewBannerInfo> viewBannerInfoList) {
        // Each slide is an icon above white title and description text, rotating every 3 seconds
        // with a centered circle indicator.
        banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
        banner.setBannerAnimation(Transformer.Default);
        banner.setViewResultListener(new AppViewBanner.ViewResultListener<ViewBannerInfo>() {
            @Override
            public View getViewResult(ViewBannerInfo viewBannerInfo) {
                View view = LayoutInflater.from(App.mContext).inflate(R.layout.view_upgrade_banner_item, null);
                TextView title_tv = view.findViewById(R.id.view_upgrade_banner_item_title_tv);
                TextView desc_tv = view.findViewById(R.id.view_upgrade_banner_item_desc_tv);
                title_tv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, viewBannerInfo.getResId(), 0, 0);
                title_tv.setText(viewBannerInfo.getTitle());
                desc_tv.setText(viewBannerInfo.getDesc());
                title_tv.setTextColor(Color.WHITE);
                desc_tv.setTextColor(Color.WHITE);
                return view;
            }
        });
        banner.isAutoPlay(true);
        banner.setDelayTime(3000);
        banner.setIndicatorGravity(BannerConfig.CENTER);
        banner.setBanners(viewBannerInfoList);
        banner.start();
    }

    //初始化 轮播数据
    private List<ViewBannerInfo> findViewBannerInfos() {
        // A single entry, so the banner shows one slide.
        List<ViewBannerInfo> viewBannerInfoList = new ArrayList<>();
        viewBannerInfoList.add(new ViewBannerInfo(R.mipmap.getvip_list_message, "Send Unlimited Messages", "Message anyone you like"));
        return viewBannerInfoList;
    }
}
