/*
 * Shows image resource strings from the launching intent as swipeable pages, one
 * ImageCheckFragment per entry. It opens at the intent's "position" and shows a one-based
 * "current/total" counter on the finish button. initViews reads the extras and builds the pager,
 * and initListener then wires clicks and page changes onto the views that initViews found. A
 * confirmed delete removes the entry for the current page and returns the remaining list as a
 * RESULT_OK result, then closes. The finish button and the header's left view close without
 * setting a result.
 */
package com.elvirio.library.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.elvirio.library.R;
import com.elvirio.library.adapter.BasePagerAdapter;
import com.elvirio.library.fragment.ImageCheckFragment;

import java.util.ArrayList;
import java.util.List;

public class NativeResourceCheckActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private ImageButton leftIb;
    private ImageButton deleteIb;
    private Button finishBt;
    private ViewPager viewPager;
    /**
     * List read from the "resourceUris" extra; it must be present, since initViews calls size() on
     * it directly. A delete changes it, and it is then sent back to the caller.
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
        // A missing extra opens the first page. The counter adds one, so position 2 of 5 entries
        // reads "3/5".
        final int position = super.getIntent().getIntExtra("position", 0);
        finishBt = super.findViewById(R.id.activity_image_check_finish_bt);
        deleteIb = super.findViewById(R.id.activity_image_check_delete_ib);
        leftIb = super.findViewById(R.id.header_layout_left_operate_view);
        viewPager = super.findViewById(R.id.activity_image_check_vp);
        finishBt.setText((position + 1) + "/" + resourceUris.size());
        List<Fragment> fragments = getFragments(resourceUris);
        pagerAdapter = new BasePagerAdapter(getSupportFragmentManager(), fragments);
        // The offscreen limit equals the page count, so every fragment stays attached while
        // swiping rather than being rebuilt.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(pagerAdapter);
        // Set after the adapter, because the pager has no pages to select before that.
        viewPager.setCurrentItem(position);
    }

    @SuppressLint("InflateParams")
    private List<Fragment> getFragments(ArrayList<String> resourceUris) {
        List<Fragment> fragments = new ArrayList<>();
        for (String resUrl : resourceUris) {
            fragments.add(ImageCheckFragment.newInstance(resUrl));
        }
        return fragments;
    }

    @Override
    protected void initListener() {
        finishBt.setOnClickListener(new ClickListener());
        deleteIb.setOnClickListener(new ClickListener());
        leftIb.setOnClickListener(new ClickListener());
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    protected void onDelayClick(View view) {
        // Both close paths finish without calling setResult, so the caller receives no list.
        if (view.getId() == R.id.activity_image_check_finish_bt || view.getId() == R.id.header_layout_left_operate_view) {
            super.finish();
        } else if (view.getId() == R.id.activity_image_check_delete_ib) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setMessage(R.string.delete_resource_title);
            builder.setCancelable(false);
            // A null listener means cancel only dismisses the dialog and leaves the list
            // untouched.
            builder.setNegativeButton(R.string.lab_cancel, null);
            builder.setPositiveButton(R.string.lab_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Removes by the index of the page on screen. The pager is not refreshed
                    // because the activity finishes immediately afterwards.
                    resourceUris.remove(viewPager.getCurrentItem());
                    resultPushActivity();
                }
            });
            builder.show();
        }
    }

    /**
     * Returns the list under the key "resourceUrls", not the "resourceUris" key it was read from.
     * After the last entry is deleted, the list may be empty.
     */
    private void resultPushActivity() {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("resourceUrls", resourceUris);
        super.setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Recomputes the counter from the selected index and the current list size.
        finishBt.setText((position + 1) + "/" + resourceUris.size());

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
