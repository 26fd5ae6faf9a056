package com.torvolor.date.video.chat.host;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvirio.library.entity.BasicInfo;
import com.elvirio.library.manager.AppUserManager;
import com.elvirio.library.utils.Tools;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;
import server.AppServer;
import server.FaceServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, shared by the start (AppStart) and the tests: what a device and the app's build
 * do around the app, the server replacement, and following the screens the app opens.
 */
public final class AppHost {

    private static AppServer server;
    private static FaceServer face;

    private AppHost() {
    }

    /**
     * Runs before MatureApp.onCreate. Registers the ARouter route classes that the annotation
     * processor generated (the ARouter build plugin does this on a device build; there is no dex to
     * scan here), gives the app a new EventBus, binds Google Play's services to the intents the app
     * uses, as the device would, and sends the face-check service's https host to its stand-in,
     * whose certificate the JVM trusts.
     */
    public static void prepare(Application app) {
        try {
            Method register = Class.forName("com.alibaba.android.arouter.core.LogisticsCenter")
                    .getDeclaredMethod("register", String.class);
            register.setAccessible(true);
            for (String name : new String[]{"Root$$arouterapi", "Providers$$arouterapi", "Root$$app", "Providers$$app"}) {
                register.invoke(null, "com.alibaba.android.arouter.routes.ARouter$$" + name);
            }
            // A new process starts with a new EventBus; the screens of earlier tests in this JVM stay on the old one.
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        bind(app, "com.google.android.gms.ads.identifier.service.START", "com.google.android.gms",
                new com.google.android.gms.ads.identifier.AdvertisingIdServiceStandIn(app));
        bind(app, "com.android.vending.billing.InAppBillingService.BIND", "com.android.vending",
                new com.android.vending.billing.BillingServiceStandIn(app));
        if (face == null) {
            face = FaceServer.start(new File("target/face-host.p12"), "changeit".toCharArray());
        }
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(face.proxyPort()));
        System.setProperty("javax.net.ssl.trustStore", "target/face-host.p12");
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    private static void bind(Application app, String action, String pkg, IBinder binder) {
        Intent intent = new Intent(action).setPackage(pkg);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(pkg, binder.getClass().getName()), binder);
    }

    /** The server replacement, started once per JVM, and the app pointed at it (UpdateLinkActivity's setting). */
    public static AppServer server() {
        if (server == null) {
            server = AppServer.start();
        }
        Tools.updateDataSp("domainName", server.baseUrl());
        return server;
    }

    /** Posts to the server as another device would (for users other than the app's own); returns {success, code, message, data}. */
    public static JsonObject api(String path, String json, String token) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server().baseUrl() + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            if (token != null) {
                connection.setRequestProperty("token", token);
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            return new JsonParser().parse(body.toString("UTF-8")).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Registers a visitor on the server (born 1990, gender 1 woman, 2 man) and returns the user with its token. */
    public static JsonObject newUser(String nickName, int gender) {
        String openId = UUID.randomUUID().toString();
        JsonObject body = new JsonObject();
        body.addProperty("identityType", 6);
        body.addProperty("identity", openId);
        body.addProperty("openId", openId);
        body.addProperty("nickName", nickName);
        body.addProperty("gender", gender);
        body.addProperty("birthday", "03-15-1990");
        body.addProperty("avatar", server().baseUrl() + "oss/avatar-" + nickName + ".png");
        return api("api/auth/register", body.toString(), null).getAsJsonObject("data");
    }

    /** Stores the user in the app as a sign-in does (the same calls LauncherActivity makes). */
    public static BasicInfo signIn(JsonObject user) {
        BasicInfo basicInfo = AppUserManager.Instance().getBasicInfo(user.toString());
        AppUserManager.Instance().setAppUserInfo(basicInfo, user.get("token").getAsString());
        return basicInfo;
    }

    /** Lets the main looper run (and its clock move) until the condition holds or ten seconds of real time pass. */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return true;
    }

    /** Waits for the app to ask for an activity and starts it, as the system would; null if it asks for none. */
    public static Activity followNext(Application app) {
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        return start(app, intent);
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Application app, Intent intent) {
        try {
            if (intent.getComponent() == null) {
                intent.setComponent(new ComponentName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name));
            }
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts a person sees on the screen: every shown TextView's text, or its hint when empty. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Turns location on and grants the location permissions, as the device's user would. */
    public static void locationOn(Application app) {
        android.provider.Settings.Secure.putInt(app.getContentResolver(), android.provider.Settings.Secure.LOCATION_MODE,
                android.provider.Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Runs the app's IntentServices that were asked to start, in order, as the system would; returns how many ran. */
    @SuppressWarnings("unchecked")
    public static int runStartedServices(Application app) {
        int count = 0;
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            try {
                Class<?> type = intent.getComponent() == null ? null : Class.forName(intent.getComponent().getClassName());
                if (type != null && android.app.IntentService.class.isAssignableFrom(type)) {
                    Robolectric.buildIntentService((Class<? extends android.app.IntentService>) type, intent).create().handleIntent();
                    count++;
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return count;
    }

    /** Signs the user in and starts the app from the launcher, as StartTest does; returns the main screen. */
    public static Activity openMain(Application app, JsonObject user) {
        waitFor(() -> com.elvirio.library.application.App.gaId != null);
        signIn(user);
        start(app, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, com.torvolor.date.video.chat.activity.LauncherActivity.class));
        return followNext(app);
    }

    /** The texts a person sees within one view, such as a page or a dialog's window. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static long lastTap;

    /** Taps the view as a person would: at least a second after the last tap, since the app drops quicker ones. */
    public static void tap(View view) {
        long wait = lastTap + 1100 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (!view.performClick()) {
            throw new IllegalStateException("nothing handles a tap on " + view);
        }
        lastTap = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
