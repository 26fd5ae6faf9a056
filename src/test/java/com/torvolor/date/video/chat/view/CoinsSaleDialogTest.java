package com.torvolor.date.video.chat.view;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.BillingServiceStandIn;
import com.elvirio.library.application.App;
import com.elvirio.library.entity.ProductOutInfo;
import com.elvirio.pay.activity.CoinsSalePayActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.torvolor.date.video.chat.R;
import com.torvolor.date.video.chat.activity.LauncherActivity;
import com.torvolor.date.video.chat.activity.MainActivity;
import com.torvolor.date.video.chat.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J25's sale popup: with fewer than 100 coins, the Video tab offers the first product the coin
 * shop listed, once a day; billing stands in unpaid, so buying it shows that no pay info came.
 */
@RunWith(RobolectricTestRunner.class)
public class CoinsSaleDialogTest {

    @Test
    public void videoTabOffersTheShopsFirstProductOnceADayAndAnUnpaidBuyShowsNoPayInfo() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        JsonObject me = AppHost.newUser("LowCoins", 2);
        String callee = AppHost.newUser("Callee", 1).get("userId").getAsString();
        for (int i = 0; i < 2; i++) {
            AppHost.api("api/user/search/match_result", "{\"roomId\":\"" + UUID.randomUUID() + "\",\"userId\":\"" + callee + "\"}",
                    me.get("token").getAsString());
        }
        AppHost.signIn(me);
        assertTrue(AppHost.waitFor(() -> App.gaId != null));
        AppHost.start(app, new Intent(app, LauncherActivity.class));
        Activity main = AppHost.followNext(app);
        assertTrue(String.valueOf(main), main instanceof MainActivity);

        openTab(main, 3);
        // The main screen's permission request is answered by nobody here.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        // The started-activity queue was drained just above, so the next followNext returns the
        // shop that this tap opens.
        main.findViewById(R.id.fragment_random_match_coins_ib).performClick();
        Activity shop = AppHost.followNext(app);
        assertTrue(String.valueOf(shop), shop instanceof CoinsSalePayActivity);
        // The shop shows 0 at once, but the $4.99 price arrives later, so it is polled.
        assertTrue(AppHost.visibleTexts(shop).contains("0"));
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(shop).contains("$4.99")));
        shop.finish();

        // Leaving tab 3 and coming back is what starts the popup, now that the shop has listed its
        // products.
        openTab(main, 0);
        openTab(main, 3);
        Activity sale = AppHost.followNext(app);
        assertTrue(String.valueOf(sale), sale instanceof CoinsSaleDialog);
        List<String> texts = AppHost.visibleTexts(sale);
        assertTrue(texts.toString(), texts.containsAll(List.of("50%", "$9.99", "$4.99", "1000")));
        long end = System.currentTimeMillis() + 1500;
        AppHost.waitFor(() -> System.currentTimeMillis() > end);
        // Cleared so that the toast read below can only come from this tap.
        ShadowToast.reset();
        sale.findViewById(R.id.dialog_coins_sale_submit_bt).performClick();
        assertEquals(app.getString(com.elvirio.pay.R.string.lab_not_pay_info), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(sale).getLastIntentSenderRequest());
        sale.findViewById(R.id.dialog_coins_sale_cancel_bt).performClick();
        assertTrue(sale.isFinishing());

        // A third visit on the same day starts nothing, which is the once-a-day limit.
        openTab(main, 0);
        openTab(main, 3);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** With a store that has the product (paid, set by this test), the popup's "Buy now" opens the purchase. */
    @Test
    public void buyNowOpensThePurchaseWhenTheStoreHasTheProduct() {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.signIn(AppHost.newUser("SaleBuyer", 2));
        ProductOutInfo product = new Gson().fromJson("{\"productId\":\"coins_1000\",\"discountPercentage\":\"50%\","
                + "\"originalPrice\":\"$9.99\",\"discountPrice\":\"$4.99\",\"coins\":1000}", ProductOutInfo.class);
        // paid is static, so the finally block puts it back for the tests that run after this one.
        BillingServiceStandIn.paid = true;
        try {
            // Started directly with the product as an extra, so no shop visit is needed first.
            Activity sale = AppHost.start(app, new Intent(app, CoinsSaleDialog.class).putExtra("productOutInfo", product));
            long end = System.currentTimeMillis() + 1500;
            AppHost.waitFor(() -> System.currentTimeMillis() > end);
            sale.findViewById(R.id.dialog_coins_sale_submit_bt).performClick();
            assertTrue(AppHost.waitFor(() -> shadowOf(sale).getLastIntentSenderRequest() != null));
        } finally {
            BillingServiceStandIn.paid = false;
        }
    }

    /** Taps a tab of the main screen's tab bar (its shared click listener drops taps within 1 s). */
    private static void openTab(Activity main, int index) throws InterruptedException {
        // The sleep comes before the tap, so each call, the first one included, lands at least 1.1
        // s after the previous tap.
        Thread.sleep(1100);
        View tab = ((ViewGroup) main.findViewById(R.id.main_activity_tabs_bar_layout)).getChildAt(index);
        // A tab may be a group that wraps its clickable view; the click then goes to its first
        // child.
        if (tab instanceof ViewGroup) {
            tab = ((ViewGroup) tab).getChildAt(0);
        }
        tab.performClick();
        // Runs the work the tap posted, so the tab change and any activity it starts are done when
        // this returns.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
