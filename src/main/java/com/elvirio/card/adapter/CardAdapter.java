package com.elvirio.card.adapter;

import android.view.View;

import com.elvirio.card.view.CardSlidePanel;

import java.util.List;

/**
 * Data source of a CardSlidePanel (not an Android adapter). The panel inflates getLayoutId() for
 * each card view it keeps and binds items into them by index; notifyDataSetChanged makes the
 * panel start the deck again from the first item.
 */
public abstract class CardAdapter {

    private CardSlidePanel cardSlidePanel;

    public abstract int getLayoutId();

    public abstract int getCount();

    public abstract Object getItem(int index);

    public abstract void bindView(View view, int index);

    /**
     * @param isClear true drops the items held before adding data
     */
    public abstract void onRefresh(List data, boolean isClear);

    public abstract void onCardClear();

    /**
     * Called by CardSlidePanel.setAdapter, so the panel hears of data changes.
     */
    public void setCardSlidePanel(CardSlidePanel cardSlidePanel) {
        this.cardSlidePanel = cardSlidePanel;
    }

    public void notifyDataSetChanged() {
        if (cardSlidePanel != null) {
            cardSlidePanel.onDataSetChanged();
        }
    }
}
