/*
 * Drives three RegionAdapter lists from one LocationHelper. The views are wired in
 * onActivityCreated, after onCreateView has inflated the layout. Each click stores the picked
 * KeyValue in a field, clears the picks below it and refills the lower lists, so a state or city
 * is only kept while its parent stays picked. The listener is called only from confirm, with the
 * three fields as they stand.
 */
package com.elvirio.library.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.elvirio.library.R;
import com.elvirio.library.adapter.RegionAdapter;
import com.elvirio.library.data.LocationHelper;
import com.elvirio.library.entity.KeyValue;
import com.elvirio.library.listener.NoDoubleClickListener;

import java.util.ArrayList;

/**
 * Country, state and city columns filled from LocationHelper. Picking a country loads its states,
 * picking a state loads its cities; confirm hands back the picked rows, null where a column has no
 * pick. Confirm is enabled once a country is picked.
 */
public class RegionSelectDialog extends DialogFragment {

    private OnRegionSelectListener regionSelectListener;
    /**
     * Created with the fragment; used for the first country list and for each lookup on a click.
     */
    private final LocationHelper locationHelper = new LocationHelper();
    private RegionAdapter countryAdapter;
    private RegionAdapter stateAdapter;
    private RegionAdapter cityAdapter;
    /**
     * Current picks, null until chosen. state and city go back to null when a column above them
     * changes.
     */
    private KeyValue country;
    private KeyValue state;
    private KeyValue city;
    private View confirmView;

    /**
     * Must be set before confirm to receive the pick; without it, confirm just closes the dialog.
     */
    public void setRegionSelectListener(OnRegionSelectListener regionSelectListener) {
        this.regionSelectListener = regionSelectListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStyle(STYLE_NORMAL, R.style.Dialog_Top_Bottom_Select);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_region_select, container, false);
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view returned by onCreateView, which is available here because onActivityCreated
        // runs after it.
        View view = super.getView();
        ListView countryLv = view.findViewById(R.id.dialog_region_select_country_lv);
        ListView stateLv = view.findViewById(R.id.dialog_region_select_state_lv);
        ListView cityLv = view.findViewById(R.id.dialog_region_select_city_lv);
        confirmView = view.findViewById(R.id.dialog_region_select_confirm_bt);
        countryAdapter = new RegionAdapter(getContext());
        stateAdapter = new RegionAdapter(getContext());
        cityAdapter = new RegionAdapter(getContext());
        countryLv.setAdapter(countryAdapter);
        stateLv.setAdapter(stateAdapter);
        cityLv.setAdapter(cityAdapter);
        // Only the country list is filled up front; the state and city lists stay empty until a
        // pick above them.
        countryAdapter.onRefresh(locationHelper.queryAllCountry(), -1);
        // Disabled until a country click, which sets country first, so confirm never hands back a
        // null country.
        confirmView.setEnabled(false);
        initListener(view, countryLv, stateLv, cityLv);
    }

    private void initListener(View view, ListView countryLv, ListView stateLv, ListView cityLv) {
        countryLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                country = (KeyValue) countryAdapter.getItem(position);
                // A new country discards the earlier state and city, since they belonged to the
                // old country.
                state = null;
                city = null;
                countryAdapter.onRefresh(position);
                stateAdapter.onRefresh(locationHelper.queryStatesByCountryID(country.getKey()), -1);
                // The city list is emptied too, because no state is picked yet in the new country.
                cityAdapter.onRefresh(new ArrayList<KeyValue>(), -1);
                confirmView.setEnabled(true);
            }
        });
        stateLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                state = (KeyValue) stateAdapter.getItem(position);
                // A new state makes the earlier city pick void.
                city = null;
                stateAdapter.onRefresh(position);
                // Cities are looked up by the picked state's key.
                cityAdapter.onRefresh(locationHelper.queryCitiesByStateID(state.getKey()), -1);
            }
        });
        cityLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                city = (KeyValue) cityAdapter.getItem(position);
                cityAdapter.onRefresh(position);
            }
        });
        // Tapping the area outside the sheet closes it without calling the listener.
        view.findViewById(R.id.dialog_region_select_empty_view).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // dismissAllowingStateLoss lets the close go ahead even after the host has saved
                // its state.
                dismissAllowingStateLoss();
            }
        });
        confirmView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // state and city may still be null here if the user confirmed after picking only a
                // country.
                if (regionSelectListener != null) {
                    regionSelectListener.regionSelect(country, state, city);
                }
                dismissAllowingStateLoss();
            }
        });
    }

    public interface OnRegionSelectListener {
        /**
         * country is non-null on each call from this dialog; state and city may be null.
         */
        void regionSelect(KeyValue country, KeyValue state, KeyValue city);
    }
}
