/*
 * Keeps the list of items behind a card adapter and hands its size and entries to the framework
 * through getCount and getItem. onRefresh either replaces or extends the list, and onCardClear
 * empties it. Both then call notifyDataSetChanged so the panel re-reads the data. ViewHolder looks
 * up the views of the match_card_item layout once per inflated item. The click listener passed to
 * the constructor is kept in a protected field for subclasses.
 */
package com.elvirio.card.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvirio.card.R;

import java.util.ArrayList;
import java.util.List;

public abstract class MatchCardAdapter extends CardAdapter {

    /**
     * Raw List: any element type is accepted, and getItem returns entries exactly as they were
     * added.
     */
    private List userInfos;
    protected OnUserClickListener onUserClickListener;

    public MatchCardAdapter(OnUserClickListener onUserClickListener) {
        this.onUserClickListener = onUserClickListener;
        this.userInfos = new ArrayList();
    }

    @Override
    public void onRefresh(List data, boolean isClear) {
        // With isClear true the new data replaces the old; with false it is appended. A null data
        // with isClear true leaves the list empty.
        if (isClear) {
            this.userInfos.clear();
        }
        if (data != null) {
            this.userInfos.addAll(data);
        }
        // Without this notification the panel would keep showing the old count and cards.
        super.notifyDataSetChanged();
    }

    @Override
    public void onCardClear() {
        this.userInfos.clear();
        super.notifyDataSetChanged();
    }

    @Override
    public int getLayoutId() {
        return R.layout.match_card_item;
    }

    @Override
    public int getCount() {
        return userInfos.size();
    }

    @Override
    public Object getItem(int position) {
        // Backed by ArrayList.get, so a position outside 0 to getCount()-1 throws
        // IndexOutOfBoundsException.
        return userInfos.get(position);
    }

    public static class ViewHolder {

        ViewGroup viewGroup;
        ImageView genderIv, sayHiView;
        TextView nameTv, locationTv;
        View itemView;

        /**
         * Each lookup returns null if the inflated view lacks that id, so the layout given by
         * getLayoutId must contain all five ids.
         */
        public ViewHolder(View view) {
            this.itemView = view;
            this.nameTv = view.findViewById(R.id.match_card_item_name_tv);
            this.genderIv = view.findViewById(R.id.match_card_item_gender_iv);
            this.viewGroup = view.findViewById(R.id.match_card_item_top_view);
            this.sayHiView = view.findViewById(R.id.match_card_item_sayhi_view);
            this.locationTv = view.findViewById(R.id.match_card_item_location_tv);
        }

        public ViewGroup getViewGroup() {
            return viewGroup;
        }

        public TextView getNameTv() {
            return nameTv;
        }

        public TextView getLocationTv() {
            return locationTv;
        }

        public ImageView getSayHiView() {
            return sayHiView;
        }

        public ImageView getGenderIv() {
            return genderIv;
        }

        public View getItemView() {
            return itemView;
        }
    }

    /**
     * T is independent of the raw item list, so the subclass decides which object it passes on a
     * click.
     */
    public interface OnUserClickListener<T> {
        void onUserClick(T user);
    }

}
