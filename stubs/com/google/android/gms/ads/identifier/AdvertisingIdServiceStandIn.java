/*
 * Stand-in for Google Play services' advertising-id service (bound by the intent
 * com.google.android.gms.ads.identifier.service.START): answers one random id per install, kept
 * in the app's SharedPreferences, and says ad tracking is not limited.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.UUID;

public class AdvertisingIdServiceStandIn extends Binder {

    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    private static final int TRANSACTION_GET_ID = 1;
    private static final int TRANSACTION_IS_LIMIT_AD_TRACKING_ENABLED = 2;

    private final Context context;

    public AdvertisingIdServiceStandIn(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == TRANSACTION_GET_ID) {
            data.enforceInterface(DESCRIPTOR);
            reply.writeNoException();
            reply.writeString(getId());
            return true;
        } else if (code == TRANSACTION_IS_LIMIT_AD_TRACKING_ENABLED) {
            data.enforceInterface(DESCRIPTOR);
            data.readInt();
            reply.writeNoException();
            reply.writeInt(0);
            return true;
        }
        return super.onTransact(code, data, reply, flags);
    }

    /**
     * Made on first use and kept from then on.
     */
    private synchronized String getId() {
        SharedPreferences preferences = context.getSharedPreferences("advertising_id", Context.MODE_PRIVATE);
        String id = preferences.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("id", id).apply();
        }
        return id;
    }
}
