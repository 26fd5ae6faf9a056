/*
 * SurfaceView that can be clipped to a rounded rectangle; its constructors only forward to
 * SurfaceView so it can be created from code or XML.
 */
package com.elvirio.sign.view;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewOutlineProvider;

public class MySurfaceView extends SurfaceView {
    public MySurfaceView(Context context) {
        super(context);
    }

    public MySurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MySurfaceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Installs an outline provider that reads the view's width and height whenever the outline is
     * queried, so the rounding follows later size changes. Clipping to that outline trims the
     * corners; radius is in pixels, and 0 gives square corners.
     */
    public void setRadius(final int radius){
        super.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        super.setClipToOutline(true);
    }

}
