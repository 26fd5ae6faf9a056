package com.elvirio.library.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Reads the advertising id from the system's advertising id service over its binder, without the
 * play-services library. It blocks while the service connects, so it must not run on the main
 * thread.
 */
public class AdvertisingIdClient {

    private static final String ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String PACKAGE = "com.google.android.gms";
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    /**
     * Transaction code of the service's getId().
     */
    private static final int TRANSACTION_GET_ID = 1;
    private static final long CONNECT_TIMEOUT_SECONDS = 10;

    public static final class AdInfo {
        private final String advertisingId;

        AdInfo(String advertisingId) {
            this.advertisingId = advertisingId;
        }

        public String getId() {
            return advertisingId;
        }
    }

    /**
     * Null when the service cannot be bound, does not connect in time, or the call fails.
     */
    public static AdInfo getAdvertisingIdInfo(Context context) {
        AdvertisingConnection connection = new AdvertisingConnection();
        Intent intent = new Intent(ACTION);
        intent.setPackage(PACKAGE);
        boolean bound = false;
        try {
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            IBinder binder = bound ? connection.getBinder() : null;
            return binder == null ? null : new AdInfo(getId(binder));
        } catch (Exception e) {
            UIHelper.log("advertising id: " + e.getMessage());
            return null;
        } finally {
            if (bound) {
                context.unbindService(connection);
            }
        }
    }

    private static String getId(IBinder binder) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            binder.transact(TRANSACTION_GET_ID, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Hands the binder from the main thread, where onServiceConnected runs, to the waiting caller.
     */
    private static final class AdvertisingConnection implements ServiceConnection {
        private final CountDownLatch connected = new CountDownLatch(1);
        private volatile IBinder binder;

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = service;
            connected.countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        IBinder getBinder() throws InterruptedException {
            connected.await(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            return binder;
        }
    }
}
