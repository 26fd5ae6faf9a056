package com.elvirio.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.elvirio.card.adapter.CardAdapter;
import com.elvirio.library.utils.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Deck of swipeable cards. It keeps VIEW_COUNT card views from the adapter's layout, stacked
 * with each lower card peeking out below. Dragging the top card past a quarter of the panel's
 * width, or vanishOnBtnClick, throws it out to the left (0) or right (1); the view then goes to
 * the bottom of the stack and takes the next unseen item.
 */
public class CardSlidePanel extends ViewGroup {

    public static final int VANISH_TYPE_LEFT = 0;
    public static final int VANISH_TYPE_RIGHT = 1;
    private static final int VIEW_COUNT = 3;

    /**
     * Top card first. Child order is the reverse, so the top card is drawn last.
     */
    private final List<View> cardViews = new ArrayList<>();
    private CardAdapter adapter;
    private CardSwitchListener cardSwitchListener;
    /**
     * Adapter index of the item on the top card.
     */
    private int showingIndex;
    private boolean isVanishing;
    private float downX, downY;
    private final int touchSlop;
    private final int yOffsetStep;

    public CardSlidePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        yOffsetStep = Tools.dip2px(10);
    }

    public void setAdapter(CardAdapter adapter) {
        this.adapter = adapter;
        adapter.setCardSlidePanel(this);
        removeAllViews();
        cardViews.clear();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < VIEW_COUNT; i++) {
            View view = inflater.inflate(adapter.getLayoutId(), this, false);
            cardViews.add(view);
            addView(view, 0);
        }
        onDataSetChanged();
    }

    public void setCardSwitchListener(CardSwitchListener cardSwitchListener) {
        this.cardSwitchListener = cardSwitchListener;
    }

    /**
     * @return the item on the top card, or null when the deck is empty
     */
    public Object getObject() {
        if (adapter != null && showingIndex < adapter.getCount()) {
            return adapter.getItem(showingIndex);
        }
        return null;
    }

    /**
     * Throws out the top card as a swipe would: VANISH_TYPE_LEFT (0) or VANISH_TYPE_RIGHT (1).
     */
    public void vanishOnBtnClick(int type) {
        View topView = getTopView();
        if (topView != null && !isVanishing) {
            vanish(topView, type);
        }
    }

    /**
     * Called by CardAdapter.notifyDataSetChanged: the deck starts again from the first item.
     */
    public void onDataSetChanged() {
        showingIndex = 0;
        isVanishing = false;
        for (int i = 0; i < cardViews.size(); i++) {
            View view = cardViews.get(i);
            view.animate().cancel();
            bindCard(view, i);
        }
        if (cardSwitchListener != null && adapter.getCount() > 0) {
            cardSwitchListener.onShow(showingIndex);
        }
    }

    /**
     * Binds the item at stack position pos (0 = top) and puts the view back in its resting place.
     */
    private void bindCard(View view, int pos) {
        int index = showingIndex + pos;
        view.setTranslationX(0);
        view.setTranslationY(pos * yOffsetStep);
        view.setRotation(0);
        if (index < adapter.getCount()) {
            adapter.bindView(view, index);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }

    private View getTopView() {
        if (adapter == null || cardViews.isEmpty() || showingIndex >= adapter.getCount()) {
            return null;
        }
        return cardViews.get(0);
    }

    private void vanish(final View topView, final int type) {
        isVanishing = true;
        int direction = type == VANISH_TYPE_RIGHT ? 1 : -1;
        topView.animate().translationX(direction * getWidth() * 1.5f).rotation(direction * 15)
                .setDuration(250).withEndAction(new Runnable() {
            @Override
            public void run() {
                onCardVanished(topView, type);
            }
        }).start();
    }

    private void onCardVanished(View topView, int type) {
        isVanishing = false;
        int vanishIndex = showingIndex;
        showingIndex++;
        removeView(topView);
        addView(topView, 0);
        cardViews.remove(topView);
        cardViews.add(topView);
        for (int i = 0; i < cardViews.size() - 1; i++) {
            cardViews.get(i).setTranslationY(i * yOffsetStep);
        }
        bindCard(topView, cardViews.size() - 1);
        if (cardSwitchListener != null) {
            cardSwitchListener.onCardVanish(vanishIndex, type);
            if (showingIndex < adapter.getCount()) {
                cardSwitchListener.onShow(showingIndex);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getTopView() == null || isVanishing) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            // Keeps a surrounding pager from taking the horizontal swipe.
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View topView = getTopView();
        if (topView == null || isVanishing) {
            return false;
        }
        float dx = ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                topView.setTranslationX(dx);
                topView.setTranslationY(ev.getY() - downY);
                topView.setRotation(getWidth() > 0 ? dx / getWidth() * 15 : 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dx) > getWidth() / 4f) {
                    vanish(topView, dx > 0 ? VANISH_TYPE_RIGHT : VANISH_TYPE_LEFT);
                } else {
                    topView.animate().translationX(0).translationY(0).rotation(0).setDuration(200).start();
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Lower cards peek out below the top one, one step each.
        int childWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int childHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom() - (VIEW_COUNT - 1) * yOffsetStep);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(getPaddingLeft(), getPaddingTop(),
                    getPaddingLeft() + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
    }

    public interface CardSwitchListener {
        /**
         * index: adapter index of the item now on top.
         */
        void onShow(int index);

        /**
         * index: adapter index of the item thrown out; type: VANISH_TYPE_LEFT or VANISH_TYPE_RIGHT.
         */
        void onCardVanish(int index, int type);
    }
}
