/*
 * Read-only counterpart of the native image viewer, reachable through the ARouter path on the
 * class. It takes the same "resourceUris" and "position" extras, builds one ImageCheckFragment per
 * entry in a ViewPager, and keeps a one-based "current/total" counter on the finish button. The
 * shared layout contains a delete button, which is hidden here, so no result is ever returned. The
 * finish button and the header's left view just close the screen. initListener uses the views that
 * initViews looks up.
 */
package com.elvirio.library.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.elvirio.library.R;
import com.elvirio.library.adapter.BasePagerAdapter;
import com.elvirio.library.fragment.ImageCheckFragment;
import com.alibaba.android.arouter.facade.annotation.Route;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/lib/NetWorkResourceCheckActivity")
public class NetWorkResourceCheckActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private ImageButton leftIb;
    private Button finishBt;
    private ViewPager viewPager;
    /**
     * Required extra: initViews calls size() on it without a null check. It is never modified, so
     * the counter total stays fixed.
     */
    private ArrayList<String> resourceUris;
    private BasePagerAdapter pagerAdapter;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_resource_check);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStatusBarStyle(false);
    }

    @Override
    protected void initViews() {
        resourceUris = super.getIntent().getStringArrayListExtra("resourceUris");
        final int position = super.getIntent().getIntExtra("position", 0);
        // Kept local because its only use is to be hidden once the pager is set up.
        ImageButton deleteIb = super.findViewById(R.id.activity_image_check_delete_ib);
        finishBt = super.findViewById(R.id.activity_image_check_finish_bt);
        leftIb = super.findViewById(R.id.header_layout_left_operate_view);
        viewPager = super.findViewById(R.id.activity_image_check_vp);
        // With position 0 and three entries, the counter reads "1/3".
        finishBt.setText((position + 1) + "/" + resourceUris.size());
        List<Fragment> fragments = getFragments(resourceUris);
        pagerAdapter = new BasePagerAdapter(getSupportFragmentManager(), fragments);
        // Keeps all pages attached, so swiping back does not recreate fragments.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(position);
        deleteIb.setVisibility(View.GONE);
    }

    @SuppressLint("InflateParams")
    private List<Fragment> getFragments(ArrayList<String> resourceUrls) {
        List<Fragment> fragments = new ArrayList<>();
        for (String resUrl : resourceUrls) {
            fragments.add(ImageCheckFragment.newInstance(resUrl));
        }
        return fragments;
    }

    @Override
    protected void initListener() {
        finishBt.setOnClickListener(new ClickListener());
        leftIb.setOnClickListener(new ClickListener());
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    protected void onDelayClick(View view) {
        // Only these two views get listeners, so any other id falls through with no effect.
        if (view.getId() == R.id.activity_image_check_finish_bt || view.getId() == R.id.header_layout_left_operate_view) {
            super.finish();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Same counter formula as in initViews, applied to the newly selected index.
        finishBt.setText((position + 1) + "/" + resourceUris.size());

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
