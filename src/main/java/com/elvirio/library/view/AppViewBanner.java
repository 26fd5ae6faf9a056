/*
 * Builds a ViewPager banner. The chained setters only store settings, and start() turns the
 * current items into page views through the listener, puts a fresh adapter over them, redraws the
 * dot row and schedules auto play again. pageViews is the one list that the adapter, the dots,
 * onPageSelected and the auto-play task all read, so start() must fill it before any of them do
 * useful work. The auto-play runnable reposts itself on the main-thread handler. start, attach and
 * detach each remove it first, so at most one copy is queued.
 */
package com.elvirio.library.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elvirio.library.R;
import com.elvirio.library.utils.Tools;
import com.youth.banner.BannerConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged banner with the setup calls of the common Banner library: set style, animation, item view
 * factory, auto play, delay, indicator gravity and items, then start(). Each item's page is made
 * by ViewResultListener.getViewResult. Style BannerConfig.CIRCLE_INDICATOR shows one dot per page
 * (when there is more than one page); gravity BannerConfig.CENTER centres the dots. Auto play moves
 * to the next page every delayTime ms, from the last back to the first, and stops while the
 * banner is off the window.
 */
public class AppViewBanner extends FrameLayout implements ViewPager.OnPageChangeListener {

    private final ViewPager viewPager;
    private final LinearLayout indicatorLayout;
    /**
     * Bound to the main looper, so the auto-play task runs on the UI thread, where the ViewPager
     * is touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Views built by the last start(); index i is both page i and dot i.
     */
    private final List<View> pageViews = new ArrayList<>();
    private ViewResultListener viewResultListener;
    /**
     * Read only by start(), so a changed list takes effect only after start() is called again.
     */
    private List<?> banners = new ArrayList<>();
    /**
     * Zero until set; only BannerConfig.CIRCLE_INDICATOR draws dots.
     */
    private int bannerStyle;
    private int indicatorGravity = BannerConfig.CENTER;
    private int delayTime = 2000;
    private boolean isAutoPlay = true;

    private final Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            // Wraps from the last page to the first: with 3 pages, item 2 goes to (2 + 1) % 3 = 0.
            // startAutoPlay only posts this task when there are two or more pages.
            viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % pageViews.size());
            // Reposts itself, so the cycle keeps running until the callbacks are removed.
            handler.postDelayed(this, delayTime);
        }
    };

    /**
     * Only the XML constructor exists. The layout is inflated into this FrameLayout, and the
     * banner itself listens for page changes so it can recolour the dots.
     */
    public AppViewBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_app_banner, this, true);
        viewPager = findViewById(R.id.view_app_banner_pager);
        indicatorLayout = findViewById(R.id.view_app_banner_indicator_layout);
        viewPager.addOnPageChangeListener(this);
    }

    public AppViewBanner setBannerStyle(int bannerStyle) {
        this.bannerStyle = bannerStyle;
        return this;
    }

    public AppViewBanner setBannerAnimation(Class<? extends ViewPager.PageTransformer> transformer) {
        try {
            // The transformer is created by reflection, so the class needs an accessible
            // no-argument constructor. If creating it fails, the error is printed and the previous
            // transformer stays.
            viewPager.setPageTransformer(true, transformer.newInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public AppViewBanner setViewResultListener(ViewResultListener viewResultListener) {
        this.viewResultListener = viewResultListener;
        return this;
    }

    public AppViewBanner isAutoPlay(boolean isAutoPlay) {
        this.isAutoPlay = isAutoPlay;
        return this;
    }

    /**
     * Milliseconds between page moves; it is read each time a post is made, so a new value applies
     * from the next post.
     */
    public AppViewBanner setDelayTime(int delayTime) {
        this.delayTime = delayTime;
        return this;
    }

    public AppViewBanner setIndicatorGravity(int gravity) {
        this.indicatorGravity = gravity;
        return this;
    }

    public AppViewBanner setBanners(List<?> banners) {
        // The list is kept by reference, not copied.
        this.banners = banners;
        return this;
    }

    /**
     * Builds the pages and dots from the items set so far; called last, and again to rebuild.
     */
    @SuppressWarnings("unchecked")
    public AppViewBanner start() {
        // Old pages are dropped first, so a repeat call rebuilds the pages rather than appending
        // to them.
        pageViews.clear();
        for (Object banner : banners) {
            // The listener is used raw, so each item is passed unchecked; it must be set before
            // start() is called.
            pageViews.add(viewResultListener.getViewResult(banner));
        }
        // A new adapter makes the pager rebuild its pages from the new list.
        viewPager.setAdapter(new BannerPagerAdapter());

        indicatorLayout.removeAllViews();
        // CENTER gives centred dots; any other value puts them at the start. Either way they sit
        // at the bottom.
        indicatorLayout.setGravity((indicatorGravity == BannerConfig.CENTER ? Gravity.CENTER_HORIZONTAL : Gravity.START) | Gravity.BOTTOM);
        // A single page gets no dots.
        if (bannerStyle == BannerConfig.CIRCLE_INDICATOR && pageViews.size() > 1) {
            // Each dot is 6 dp square, with a margin of half that (3 dp) on either side.
            int size = Tools.dip2px(6);
            for (int i = 0; i < pageViews.size(); i++) {
                View dot = new View(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.setMargins(size / 2, 0, size / 2, 0);
                GradientDrawable drawable = new GradientDrawable();
                drawable.setShape(GradientDrawable.OVAL);
                dot.setBackground(drawable);
                indicatorLayout.addView(dot, params);
            }
            // Colours the dots for page 0, where the new adapter starts.
            onPageSelected(0);
        }
        startAutoPlay();
        return this;
    }

    private void startAutoPlay() {
        // Clears any queued task before deciding, so repeated calls from start() and
        // onAttachedToWindow leave at most one pending.
        handler.removeCallbacks(autoPlayTask);
        if (isAutoPlay && pageViews.size() > 1) {
            handler.postDelayed(autoPlayTask, delayTime);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes auto play when the banner comes back onto the window.
        startAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the self-reposting task so it does not keep running while the banner is detached.
        handler.removeCallbacks(autoPlayTask);
        super.onDetachedFromWindow();
    }

    @Override
    public void onPageSelected(int position) {
        int selected = ContextCompat.getColor(getContext(), R.color.view_banner_indicator_selected);
        int normal = ContextCompat.getColor(getContext(), R.color.view_banner_indicator_normal);
        // With no dots the loop does nothing, so this also runs without effect when the style
        // shows no indicator.
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            // Each dot's background is the GradientDrawable set in start(), so it can be cast and
            // recoloured in place.
            GradientDrawable drawable = (GradientDrawable) indicatorLayout.getChildAt(i).getBackground();
            drawable.setColor(i == position ? selected : normal);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Pages are the prebuilt views in pageViews: they are added on instantiate and removed on
     * destroy, never recreated.
     */
    private class BannerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // The page view itself is returned as the key object, so an identity check is enough.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = pageViews.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Generic so callers can type their items, though the banner calls it with Object items.
     */
    public interface ViewResultListener<T> {
        View getViewResult(T bannerItem);
    }
}
