/*
 * Stand-in for uCrop's crop screen (com.yalantis.ucrop.UCropActivity): the app subclasses it only
 * to style the status bar and never starts a crop, so it is a plain activity.
 */
package com.yalantis.ucrop;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class UCropActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
