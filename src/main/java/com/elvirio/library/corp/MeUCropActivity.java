/*
 * Restyles the uCrop image-cropping screen with a white status bar and dark status icons. onCreate
 * lets the library build its screen first and then applies the light-icon mode and the white
 * color. Each of those two steps checks the platform level on its own.
 */
package com.elvirio.library.corp;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.yalantis.ucrop.UCropActivity;

public class MeUCropActivity extends UCropActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarMode();
        setSystemBarTint();
    }


    protected void setStatusBarMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = super.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // This sets the decor view's visibility flags to exactly this one flag, replacing any
            // set earlier. Dark status icons need API 23, so older devices get only the white
            // color from setSystemBarTint.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }


    protected void setSystemBarTint() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = super.getWindow();
            window.setStatusBarColor(Color.WHITE);
        }
    }

}
