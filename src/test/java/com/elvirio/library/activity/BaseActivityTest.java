/*
 * Runs a real screen under Robolectric to check that the loading dialog is not counted per load:
 * one dismiss clears it even after two shows.
 */
package com.elvirio.library.activity;

import android.os.Looper;

import com.elvirio.sign.activity.UpdateLinkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The loading dialog that every screen's loads show. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void oneDismissClosesTheDialogOfTwoOverlappingLoads() {
        BaseActivity screen = Robolectric.buildActivity(UpdateLinkActivity.class).setup().get();
        // Two shows in a row stand for two loads that overlap.
        screen.showDialog(false);
        screen.showDialog(false);
        // Fragment transactions run on the main looper, so it must idle before the dialog is
        // actually added or removed.
        shadowOf(Looper.getMainLooper()).idle();
        screen.dismissDialog();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is looked up by its fragment tag, so the test breaks if the base class
        // renames the tag.
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("loadingDialog"));
    }
}
