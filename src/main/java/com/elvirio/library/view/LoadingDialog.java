/*
 * Shows the dialog_loading layout as a DialogFragment on a transparent window, reading one
 * optional boolean from its arguments.
 */
package com.elvirio.library.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.elvirio.library.R;

/**
 * Progress spinner shown while a request runs. With "isTransparent" the screen behind is not dimmed.
 */
public class LoadingDialog extends DialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate, before the dialog itself is built.
        super.setStyle(STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_loading, container, false);
        // Clears the window background so that only the layout's own drawing shows.
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Bundle bundle = super.getArguments();

        if (bundle != null) {
            // Missing arguments or a missing key keep the default dim behind the dialog.
            if (bundle.getBoolean("isTransparent", false)) {
                super.getDialog().getWindow().setDimAmount(0);
            }
        }
        return view;
    }
}
