package com.elvirio.library.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseAdapter twin of GeneralRecyclerAdapter: it owns a mutable item list, and every change
 * redraws the whole data set. Subclasses only supply getView.
 */
public abstract class GeneralAdapter<T> extends BaseAdapter {

    protected ArrayList<T> objects;
    protected Context mContext;

    public GeneralAdapter(Context context) {
        this.mContext = context;
        objects = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return getObjectCount();
    }

    /**
     * The number of items, which a subclass's getCount may exceed (e.g. with an extra tile).
     */
    public int getObjectCount() {
        return objects.size();
    }

    @Override
    public T getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the backing list itself. Changes made through it do not show until a notify call.
     */
    public ArrayList<T> getObjects() {
        return objects;
    }

    /**
     * With isClearAll true the new items replace the old ones; with false they are appended. A null
     * list leaves the items unchanged but still redraws.
     */
    public void onRefresh(List<T> objs, boolean isClearAll) {
        if (isClearAll) {
            objects.clear();
        }
        if (objs != null) {
            objects.addAll(objs);
        }
        notifyDataSetChanged();
    }

    public void onRefresh(T object) {
        if (object != null) {
            objects.add(object);
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the item at index; an index at or past the end appends instead.
     */
    public void onRefresh(T object, int index) {
        if (index < objects.size()) {
            objects.set(index, object);
        } else {
            objects.add(object);
        }
        notifyDataSetChanged();
    }
}
