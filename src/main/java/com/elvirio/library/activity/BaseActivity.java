/*
 * Abstract base for the library's activities, giving each one a fixed startup order, a loading
 * dialog, a toolbar, click filtering and shutdown through events. onCreate stores the activity and
 * application context, runs the openOverridePending hook and ARouter injection, and registers with
 * EventBusManager. It then calls onMyCreate, and only if that returns true does it run initViews,
 * initListener, initToolBar and setStatusBarMode, in that order. The activity finishes itself when
 * a matching ActivityFinish event arrives and unregisters from the event bus in onDestroy. finish
 * and onBackPressed both call the closeOverridePending hook after the platform call.
 */
package com.elvirio.library.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elvirio.library.R;
import com.elvirio.library.entity.ActivityFinish;
import com.elvirio.library.listener.NoDoubleClickListener;
import com.elvirio.library.listener.NoDoubleItemClickListener;
import com.elvirio.library.manager.EventBusManager;
import com.elvirio.library.utils.StringUtils;
import com.elvirio.library.utils.UIHelper;
import com.elvirio.library.view.LoadingDialog;
import com.alibaba.android.arouter.launcher.ARouter;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Set to this at the start of onCreate, so it is null until then, including inside a
     * subclass's code that runs before super.onCreate.
     */
    protected FragmentActivity mActivity;
    protected LoadingDialog loadingDialog;
    protected Context mContext;
    /**
     * Read by initToolBar, which runs after onMyCreate, so a subclass can change it in onMyCreate
     * or earlier and still affect whether the back arrow shows.
     */
    protected boolean isShowBackBut = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        openOverridePending();
        ARouter.getInstance().inject(this);
        mContext = super.getApplicationContext();
        EventBusManager.Instance().register(this);
        // Returning false skips all four setup steps, so no views, listeners, toolbar or status
        // bar styling are applied by this class.
        if (onMyCreate(savedInstanceState)) {
            initViews();
            initListener();
            initToolBar();
            setStatusBarMode();
        }
    }

    /**
     * Sets a white status bar on API 21 and above; onCreate does not call it, so a subclass must
     * call it itself.
     */
    protected void setSystemBarTint() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = super.getWindow();
            window.setStatusBarColor(Color.WHITE);
        }
    }

    /**
     * On API 23 and above, switches to dark status bar icons. setSystemUiVisibility replaces every
     * visibility flag with this single one, so any flag set earlier on the decor view is cleared.
     */
    protected void setStatusBarMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = super.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Lets content draw under a transparent status bar (layout stable and fullscreen flags); light
     * adds the dark-icon flag. On API 28 and above the window may also extend into a display
     * cutout on the short edges. Below API 21 it changes nothing.
     */
    protected void setStatusBarStyle(boolean light) {
        Window window = super.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int vis = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            if (light) {
                vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            window.getDecorView().setSystemUiVisibility(vis);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
    }

    /**
     * Subclass setup, normally including setContentView, since initViews and initToolBar look up
     * views after it returns true.
     */
    protected abstract boolean onMyCreate(Bundle savedInstanceState);

    protected abstract void initViews();

    protected abstract void initListener();

    /**
     * Receives clicks from clickListener once NoDoubleClickListener has filtered repeated taps.
     */
    protected abstract void onDelayClick(View view);

    /**
     * commitAllowingStateLoss avoids the IllegalStateException when this runs after
     * onSaveInstanceState. A dialog still showing is closed first, so one dismissDialog closes all.
     */
    protected void showDialog(boolean canCancel) {
        dismissDialog();
        loadingDialog = new LoadingDialog();
        loadingDialog.setCancelable(canCancel);
        FragmentManager manager = super.getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(loadingDialog, "loadingDialog");
        ft.commitAllowingStateLoss();
    }

    /**
     * Does nothing when no dialog is tracked; clearing the field afterwards makes a second call a
     * no-op.
     */
    protected void dismissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismissAllowingStateLoss();
            loadingDialog = null;
        }
    }

    /**
     * Acts only if the current layout contains a Toolbar with this id. The navigation click goes
     * to onBackListener when one is set and otherwise finishes the activity.
     */
    protected void initToolBar() {
        Toolbar toolbar = super.findViewById(R.id.activity_header_tool_view);
        if (toolbar != null) {
            toolbar.setTitle(StringUtils.emptyFormat());
            super.setSupportActionBar(toolbar);
            super.getSupportActionBar().setDisplayHomeAsUpEnabled(isShowBackBut);
            toolbar.setNavigationOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    if (onBackListener != null) {
                        onBackListener.backOperate();
                    } else {
                        BaseActivity.this.finish();
                    }
                }
            });
        }
    }


    /**
     * One shared instance that subclasses attach to their views, so every filtered click reaches
     * onDelayClick.
     */
    protected ClickListener clickListener = new ClickListener();

    public class ClickListener extends NoDoubleClickListener {
        @Override
        public void onNoDoubleClick(View view) {
            onDelayClick(view);
        }
    }

    /**
     * Default just logs; override it to handle list item clicks delivered through
     * ClickItemListener.
     */
    public void onDelayItemClick(AdapterView<?> parent, View view, int position, long id) {
        UIHelper.log("listView item click");
    }

    /**
     * Not created here; a subclass makes one and sets it on an AdapterView to route filtered item
     * clicks to onDelayItemClick.
     */
    public class ClickItemListener extends NoDoubleItemClickListener {
        @Override
        public void onNoDoubleItemClick(AdapterView<?> parent, View view, int position, long id) {
            onDelayItemClick(parent, view, position, id);
        }
    }

    // 反注册EventBus
    @Override
    protected void onDestroy() {
        EventBusManager.Instance().unregister(this);
        super.onDestroy();
    }

    /**
     * Finishes when the event names this class's simple name, or when it asks to finish all
     * activities and this class is not the one excluded. Example: with isAllFinish true and filter
     * "MainActivity", MainActivity stays and every other one closes. super.finish is used here, so
     * closeOverridePending does not run on this path.
     */
    public void onEventMainThread(@NonNull ActivityFinish event) {
        String clsName = this.getClass().getSimpleName();
        if (clsName.equals(event.getActivitySimpleName())) {
            super.finish();
        } else if (event.isAllFinish() && !clsName.equals(event.getFilterActivityName())) {
            super.finish();
        }
    }

    public interface OnBackListener {
        void backOperate();
    }

    /**
     * Null by default, which makes the toolbar's navigation click fall back to finish().
     */
    protected OnBackListener onBackListener;

    @Override
    public void finish() {
        super.finish();
        closeOverridePending();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closeOverridePending();
    }

    /**
     * Empty hooks: this one runs early in onCreate, and the next one runs after finish and after
     * onBackPressed; subclasses override them to add behaviour at those points.
     */
    public void openOverridePending() {

    }

    public void closeOverridePending() {

    }
}
