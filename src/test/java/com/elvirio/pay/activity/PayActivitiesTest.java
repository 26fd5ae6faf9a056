/*
 * Drives the boost, coin and VIP purchase screens in Robolectric against the server that AppHost
 * provides, and checks what each screen lists, which toast it shows and whether it starts a
 * purchase request. Each test signs in a fresh user and opens a screen through ARouter,
 * GetCoinsActivity or UIHelper. It lets asynchronous work finish with settle or AppHost.waitFor,
 * then buys through buy or tap. The helpers share two pieces of state: UIHelper's last toast time,
 * which toastQuiet must wait out before any asserted toast, and the server log, which checks
 * counts so each server purchase check can be compared before and after. The paid test turns on a
 * static billing flag and clears it in finally.
 */
package com.elvirio.pay.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.vending.billing.BillingServiceStandIn;
import com.elvirio.library.application.App;
import com.elvirio.library.entity.ProductOutInfo;
import com.elvirio.library.utils.Tools;
import com.elvirio.library.utils.UIHelper;
import com.elvirio.pay.R;
import com.google.gson.JsonObject;
import com.torvolor.date.video.chat.activity.GetCoinsActivity;
import com.torvolor.date.video.chat.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J9 (buy boosts), J25 (coins) and J26 (VIP) against the server replacement, with Google Play
 * billing standing in unpaid: no product details, no purchase.
 */
@RunWith(RobolectricTestRunner.class)
public class PayActivitiesTest {

    /**
     * Shared by every test and helper; started activities are queued on it, where
     * AppHost.followNext and shadowOf(app) read them.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void boostPayKeepsPlaceholderPricesAndAnUnpaidBuyShowsNoPayInfo() throws InterruptedException {
        AppHost.signIn(AppHost.newUser("Booster", 2));
        ARouter.getInstance().build("/pay/BoostPayActivity").navigation();
        Activity pay = AppHost.followNext(app);
        assertTrue(String.valueOf(pay), pay instanceof BoostPayActivity);
        // A fixed wait is used because with unpaid billing no product details arrive, so nothing
        // visible changes that a condition could wait on.
        settle();
        List<String> texts = AppHost.visibleTexts(pay);
        assertTrue(texts.toString(), texts.containsAll(List.of("1", "5", "10", "Best value")));
        // "??.??" is the text passed into the average price format while no real price is known.
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.lab_average_price, "??.??")));
        buy(pay, R.id.activity_boost_pay_submit_view);
        // The toast shows the buy reached the screen's no-pay-info branch; the null intent-sender
        // request shows no purchase flow was launched.
        assertEquals(app.getString(R.string.lab_not_pay_info), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(pay).getLastIntentSenderRequest());
        assertFalse(pay.isFinishing());
    }

    @Test
    public void coinsPayFromTheMeScreenOffersThreePacksAndAnUnpaidBuyShowsNoPayInfo() throws InterruptedException {
        AppHost.signIn(AppHost.newUser("CoinBuyer", 1));
        Bundle bundle = new Bundle();
        // The balance goes in as a String extra under "coins"; the shop helpers below pass it the
        // same way.
        bundle.putString("coins", "200");
        ARouter.getInstance().build("/pay/CoinsPayActivity").with(bundle).navigation();
        Activity pay = AppHost.followNext(app);
        assertTrue(String.valueOf(pay), pay instanceof CoinsPayActivity);
        settle();
        List<String> texts = AppHost.visibleTexts(pay);
        assertTrue(texts.toString(), texts.containsAll(List.of("200", "1000", "5000", "10000")));
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.lab_average_price, "??.??")));
        buy(pay, R.id.activity_coins_pay_submit_view);
        assertEquals(app.getString(R.string.lab_not_pay_info), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(pay).getLastIntentSenderRequest());
    }

    @Test
    public void upgradeLinkOpensGooglePayAndAnUnpaidBuyShowsNoPayInfo() throws InterruptedException {
        AppHost.signIn(AppHost.newUser("Upgrader", 2));
        // The advertising id must be loaded into App.gaId before the VIP screen is opened, so the
        // test polls until it is set.
        assertTrue(AppHost.waitFor(() -> App.gaId != null));
        UIHelper.startPlayActivity("Me_upgrade_success", 0);
        Activity pay = AppHost.followNext(app);
        assertTrue(String.valueOf(pay), pay instanceof GooglePayActivity);
        settle();
        List<String> texts = AppHost.visibleTexts(pay);
        // Three plan lengths plus the most-popular label are expected; the weekly price stays the
        // placeholder for the same reason as above.
        assertTrue(texts.toString(), texts.containsAll(List.of("6", "3", "1", app.getString(R.string.lab_most_popular))));
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.lab_week, "??.??")));
        buy(pay, R.id.activity_google_pay_submit_view);
        assertEquals(app.getString(R.string.lab_not_pay_info), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(pay).getLastIntentSenderRequest());
    }

    /**
     * GetCoinsActivity's confirm opens the coin shop with the balance; the shop lists the server's
     * products, an unpaid in-app product buys nothing, the free pack is received once, and a list
     * cached before that still offers it but the server refuses the second time.
     */
    @Test
    public void coinShopListsServerProductsAndGivesTheFreePackOnce() throws InterruptedException {
        JsonObject user = AppHost.newUser("Shopper", 1);
        AppHost.signIn(user);
        // Started directly with an int extra, unlike the String extras passed through ARouter
        // bundles.
        Activity getCoins = AppHost.start(app, new Intent(app, GetCoinsActivity.class).putExtra("coins", 200));
        assertTrue(AppHost.visibleTexts(getCoins).contains("+200"));
        // The confirm view's id comes from the host app's R, because GetCoinsActivity's layout
        // lives in that module.
        getCoins.findViewById(com.torvolor.date.video.chat.R.id.activity_get_coins_confirm_view).performClick();
        Activity shop = AppHost.followNext(app);
        assertTrue(String.valueOf(shop), shop instanceof CoinsSalePayActivity);
        GridView grid = shop.findViewById(R.id.activity_coins_sale_pay_product_tv);
        // The grid is filled from the server's answer asynchronously, so the test polls until it
        // has rows before reading texts.
        assertTrue(AppHost.waitFor(() -> grid.getCount() > 0));
        List<String> texts = AppHost.visibleTexts(shop);
        // The list includes the free pack: 100 coins at $0.00.
        assertTrue(texts.toString(), texts.containsAll(List.of("200", "1000", "$4.99", "50% OFF", "100", "$0.00", "VIP+1000")));
        // Snapshot of the product list cached in preferences; it is written back later to
        // reproduce a shop that still offers the free pack.
        String cachedList = Tools.getDataParam("productOutInfos");
        assertNotNull(cachedList);

        // An in-app product: with unpaid billing the tap starts no purchase and the shop stays
        // open.
        tap(grid, "coins_5000");
        settle();
        assertNull(shadowOf(shop).getLastIntentSenderRequest());
        assertFalse(shop.isFinishing());

        // The app drops a second click within a second. toastQuiet only waits when a toast was
        // shown recently, so this explicit sleep is what clears the click guard.
        Thread.sleep(1100);
        tap(grid, "coins_free_100");
        assertTrue(AppHost.waitFor(shop::isFinishing));
        assertEquals("You got 100 coins.", ShadowToast.getTextOfLatestToast());
        // The new user's 200 coins plus the free 100 give 300.
        assertEquals(300, coinsOnServer(user));
        // Receiving the free pack removes the cached list, so the next shop must ask the server
        // again.
        assertNull(Tools.getDataParam("productOutInfos"));

        Activity again = openShop();
        GridView list = again.findViewById(R.id.activity_coins_sale_pay_product_tv);
        assertTrue(AppHost.waitFor(() -> list.getCount() > 0));
        // The fresh server list no longer contains the free pack, so position returns -1.
        assertEquals(-1, position(list, "coins_free_100"));

        // Restoring the snapshot makes the next shop show the old list, which still offers the
        // free pack.
        Tools.updateDataSp("productOutInfos", cachedList);
        Activity stale = openShop();
        GridView staleList = stale.findViewById(R.id.activity_coins_sale_pay_product_tv);
        // There is no wait for the grid here: tap's position check passes only if the restored
        // cached list is already in the grid.
        tap(staleList, "coins_free_100");
        assertTrue(AppHost.waitFor(() -> "You have received it already.".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(stale.isFinishing());
        // The refusal credits nothing, so the balance stays at 300.
        assertEquals(300, coinsOnServer(user));
    }

    /**
     * Only a test sets billing paid: then the screens show the stand-in's prices, a buy returns a
     * purchase, and each screen sends it to its server check, which does not verify it; nothing is
     * credited and Retry sends the same purchase again.
     */
    @Test
    public void paidPurchasesReachTheServerCheckAndAreNotCredited() throws InterruptedException {
        JsonObject user = AppHost.newUser("PaidBuyer", 2);
        AppHost.signIn(user);
        // A static flag, so it stays set for any later test in the same JVM; the finally block
        // below clears it.
        BillingServiceStandIn.paid = true;
        try {
            ARouter.getInstance().build("/pay/BoostPayActivity").navigation();
            Activity boost = AppHost.followNext(app);
            // "Save 80%" appears only once product details have arrived, so it serves as the
            // condition that the prices have loaded.
            assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(boost).contains("Save 80%")));
            assertTrue(AppHost.visibleTexts(boost).contains("USD" + app.getString(R.string.lab_average_price, "0.99")));
            // Clicking buy without picking a pack yields a purchase for boost_5.
            String purchase = buyAndReturnPurchase(boost, R.id.activity_boost_pay_submit_view, "api/pay/google/boost");
            assertTrue(purchase, purchase.contains("\"productId\":\"boost_5\""));
            AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
            // Retry sends the same purchase again, so the check count goes from one to two.
            retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(AppHost.waitFor(() -> checks("api/pay/google/boost") == 2));
            // remainingTimes is still 1 after two checks, which shows nothing was credited.
            assertEquals(1, AppHost.api("api/person/center/base_info", "{}", user.get("token").getAsString())
                    .getAsJsonObject("data").getAsJsonObject("boostInfo").get("remainingTimes").getAsInt());

            assertTrue(AppHost.waitFor(() -> App.gaId != null));
            UIHelper.startPlayActivity("Me_upgrade_success", 0);
            Activity vip = AppHost.followNext(app);
            assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(vip).contains("USD" + app.getString(R.string.lab_week, "0.08"))));
            buyAndReturnPurchase(vip, R.id.activity_google_pay_submit_view, "api/pay/android/check");

            Bundle bundle = new Bundle();
            bundle.putString("coins", "200");
            ARouter.getInstance().build("/pay/CoinsSalePayActivity").with(bundle).navigation();
            Activity shop = AppHost.followNext(app);
            GridView grid = shop.findViewById(R.id.activity_coins_sale_pay_product_tv);
            assertTrue(AppHost.waitFor(() -> grid.getCount() > 0));
            tap(grid, "coins_5000");
            // Passing 0 skips the click, because tap already started the buy on the grid.
            buyAndReturnPurchase(shop, 0, "api/pay/google/coins");
            // Still the 200 a new user starts with (the free-pack test reaches 300 from 200 +
            // 100).
            assertEquals(200, coinsOnServer(user));
        } finally {
            BillingServiceStandIn.paid = false;
        }
    }

    /** Clicks buy (if a view is given), returns the stand-in's purchase to the screen as the purchase screen would, and checks the server's answer shows the retry dialog. */
    private String buyAndReturnPurchase(Activity pay, int buyViewId, String checkPath) {
        // The starting count lets the helper assert that exactly one new check was posted,
        // whatever earlier tests logged.
        int before = checks(checkPath);
        // Cleared so that getLatestAlertDialog can only return a dialog raised by this purchase.
        ShadowAlertDialog.reset();
        if (buyViewId != 0) {
            pay.findViewById(buyViewId).performClick();
        }
        assertTrue(AppHost.waitFor(() -> shadowOf(pay).getLastIntentSenderRequest() != null));
        // The intent the screen launched carries the purchase JSON in INAPP_PURCHASE_DATA.
        Intent purchaseScreen = shadowOf(app).getNextStartedActivity();
        String purchase = purchaseScreen.getStringExtra("INAPP_PURCHASE_DATA");
        // The same intent is returned as the result data, so the screen's result handling reads
        // INAPP_PURCHASE_DATA exactly as it was issued.
        shadowOf(pay).receiveResult(purchaseScreen, Activity.RESULT_OK, purchaseScreen);
        assertTrue(AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertEquals(before + 1, checks(checkPath));
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(retry.isShowing());
        // The server rejects the check and the screen reports it as a failed network request in a
        // retry dialog, staying open.
        assertEquals(app.getString(R.string.network_request_failed), shadowOf(retry).getMessage().toString());
        assertFalse(pay.isFinishing());
        return purchase;
    }

    private Activity openShop() {
        Bundle bundle = new Bundle();
        // Uses a 300 balance, matching what the free-pack test leaves on the server.
        bundle.putString("coins", "300");
        ARouter.getInstance().build("/pay/CoinsSalePayActivity").with(bundle).navigation();
        return AppHost.followNext(app);
    }

    /** Lets the billing binding and the product-details query finish. */
    private static void settle() {
        // Polls through AppHost.waitFor until 1500 ms of wall-clock time have passed; its result
        // is not checked.
        long end = System.currentTimeMillis() + 1500;
        AppHost.waitFor(() -> System.currentTimeMillis() > end);
    }

    private static void buy(Activity pay, int viewId) throws InterruptedException {
        // Runs before the click so the toast it causes is neither dropped nor confused with an
        // older one in ShadowToast.
        toastQuiet();
        pay.findViewById(viewId).performClick();
    }

    private static void tap(GridView grid, String productId) throws InterruptedException {
        toastQuiet();
        int position = position(grid, productId);
        // Fails with the product id as the message when the grid does not offer it.
        assertTrue(productId, position >= 0);
        // A fresh row view from the adapter serves as the clicked view, and the position doubles
        // as the item id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    /** Waits out UIHelper's toast quiet time (a toast within 2 s of the last one is dropped) and clears the shown toasts. */
    private static void toastQuiet() throws InterruptedException {
        try {
            // Reads the private static lastToastTime by reflection; null is passed as the target
            // because the field is static.
            Field last = UIHelper.class.getDeclaredField("lastToastTime");
            last.setAccessible(true);
            // Adds 100 ms over the 2 s window: a toast shown 500 ms ago gives 500 + 2100 - now, a
            // 1600 ms sleep.
            long wait = last.getLong(null) + 2100 - System.currentTimeMillis();
            if (wait > 0) {
                Thread.sleep(wait);
            }
        } catch (ReflectiveOperationException e) {
            // A renamed or removed field surfaces as an unchecked failure instead of a silent
            // skip.
            throw new IllegalStateException(e);
        }
        // After reset, getTextOfLatestToast only sees toasts raised by the next action.
        ShadowToast.reset();
    }

    private static int position(GridView grid, String productId) {
        for (int i = 0; i < grid.getCount(); i++) {
            // Each grid item must be a ProductOutInfo; the cast fails on any other item type.
            if (productId.equals(((ProductOutInfo) grid.getItemAtPosition(i)).getProductId())) {
                return i;
            }
        }
        return -1;
    }

    private static int checks(String path) {
        int n = 0;
        for (String line : AppHost.server().log()) {
            // The trailing space makes the match exact on the path, so "api/pay/google/boost" does
            // not also count a longer path that starts the same way.
            if (line.startsWith("POST " + path + " ")) {
                n++;
            }
        }
        return n;
    }

    private static int coinsOnServer(JsonObject user) {
        // Reads the balance the server holds for this user's token, independent of what the screen
        // shows.
        return AppHost.api("api/person/center/whole_user_info", "{}", user.get("token").getAsString())
                .getAsJsonObject("data").get("coins").getAsInt();
    }
}
