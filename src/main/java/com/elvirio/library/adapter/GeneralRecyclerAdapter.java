/*
 * Base RecyclerView adapter that keeps its items in an ArrayList it creates itself; subclasses
 * supply the view holders and binding. Each mutating method changes the list and then calls
 * notifyDataSetChanged, so the whole list is redrawn. getItemCount reports the list size through
 * getObjCount.
 */
package com.elvirio.library.adapter;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class GeneralRecyclerAdapter<T, A extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<A> {

    protected ArrayList<T> objects;
    protected Context mContext;

    public GeneralRecyclerAdapter(Context context) {
        this.mContext = context;
        objects = new ArrayList<>();
    }

    public T getItemObj(int position) {
        return objects.get(position);
    }

    /**
     * Returns the live list, not a copy. Changes made through it are not followed by
     * notifyDataSetChanged.
     */
    public ArrayList<T> getObjects() {
        return objects;
    }

    @Override
    public int getItemCount() {
        return getObjCount();
    }

    public int getObjCount() {
        return objects.size();
    }

    /**
     * With isClearAll true the items are replaced, otherwise appended. A null list with the flag
     * set empties the adapter and still notifies.
     */
    public void onRefresh(List<T> objs, boolean isClearAll) {
        if (isClearAll) {
            objects.clear();
        }
        onRefresh(objs);
    }

    public void onRefresh(List<T> objs) {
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

    @SuppressWarnings("unused")
    public void delete(T object) {
        // Removes the first element equal to the argument. When nothing matches, the list is
        // unchanged but a redraw is still requested.
        objects.remove(object);
        notifyDataSetChanged();
    }

    public void clear() {
        objects.clear();
        notifyDataSetChanged();
    }
}
