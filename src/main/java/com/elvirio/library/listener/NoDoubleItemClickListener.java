package com.elvirio.library.listener;

import android.view.View;
import android.widget.AdapterView;

import java.util.Calendar;

/**
 * Item click twin of NoDoubleClickListener: drops item clicks that come within 1000 ms of the last
 * accepted one.
 */
public abstract class NoDoubleItemClickListener implements AdapterView.OnItemClickListener {

    public static final int MIN_CLICK_DELAY_TIME = 1000;
    private             long lastClickTime       = 0;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // Only accepted clicks move the window, so dropped clicks never extend it.
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onNoDoubleItemClick(parent, view, position, id);
        }
    }

    public abstract void onNoDoubleItemClick(AdapterView<?> parent, View view, int position, long id);
}
