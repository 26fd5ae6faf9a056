/*
 * List adapter for KeyValue rows. Each row's root view is a TextView showing the entry's value.
 * The row whose index equals mSelectPosition is coloured with colorPrimary and every other row
 * with color333333. Both onRefresh overloads set the highlighted index; one also passes a new list
 * on together with a true flag.
 */
package com.elvirio.library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elvirio.library.R;
import com.elvirio.library.application.App;
import com.elvirio.library.entity.KeyValue;

import java.util.List;

public class RegionAdapter extends GeneralAdapter<KeyValue> {
    /**
     * Index of the highlighted row. It defaults to 0, so the first row is highlighted until a
     * refresh sets it; an index outside the list highlights nothing.
     */
    private int mSelectPosition;

    public RegionAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflates with the static App.mContext rather than the context passed to the
            // constructor.
            convertView = LayoutInflater.from(App.mContext).inflate(R.layout.region_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        KeyValue item = getItem(position);
        viewHolder.regionTv.setText(item.getValue());
        int normalColor = ContextCompat.getColor(App.mContext, R.color.color333333);
        int pressColor = ContextCompat.getColor(App.mContext, R.color.colorPrimary);
        // The colour is set on every bind because a recycled view may still carry the highlight
        // colour from another row.
        viewHolder.regionTv.setTextColor(position == mSelectPosition ? pressColor : normalColor);
        return convertView;
    }

    public void onRefresh(List<KeyValue> objs, int currentItem) {
        // Stored before the data refresh so that the redraw it triggers already uses the new
        // index.
        this.mSelectPosition = currentItem;
        onRefresh(objs, true);
    }

    public void onRefresh(int currentItem) {
        this.mSelectPosition = currentItem;
        notifyDataSetChanged();
    }

    static class ViewHolder {
        TextView regionTv;

        public ViewHolder(View view) {
            // Casts the row's root view directly, so region_item's root must be a TextView.
            this.regionTv = (TextView) view;
        }
    }
}
