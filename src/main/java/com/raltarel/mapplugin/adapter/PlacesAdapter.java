/*
 * Backs a list view of places: each row shows a place's name and formatted address, and can show
 * its distance. The row's buttons and text area hand that row's place to a LocationCallBack. The
 * adapter keeps two list references, the full list and the shown list; getCount, getItem and
 * getView read only the shown list. The name filter replaces the shown list when it publishes, and
 * setStoreList resets it to the new full list. setDistanceEnabled sorts both lists and switches
 * distance display, setGPSDisabledMapPopulated can hide distances even in distance mode, and every
 * change ends in notifyDataSetChanged.
 */
package com.raltarel.mapplugin.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.raltarel.mapplugin.R;
import com.raltarel.mapplugin.comparators.DistanceComparator;
import com.raltarel.mapplugin.comparators.NameComparator;
import com.raltarel.mapplugin.model.PlaceModel;
import com.raltarel.mapplugin.placesandmapdata.LocationCallBack;
import com.raltarel.mapplugin.util.AppConfigManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlacesAdapter extends ArrayAdapter<PlaceModel> {
    /**
     * Full, unfiltered list that the filter always searches; it is the caller's list object
     * itself.
     */
    private List<PlaceModel> mPlaceModels;
    /**
     * Rows come from this list. It starts as the same object as the full list and becomes a
     * separate list only after a non-empty filter is published.
     */
    private List<PlaceModel> mTempListData;
    private LocationCallBack mLocationCallBack;
    /**
     * Starts false, so distances stay hidden and nothing is sorted until setDistanceEnabled is
     * called.
     */
    private boolean mIsDistanceEnabled;
    private boolean mIsGPSDisabledMapPopulated;

    public static class ViewHolder {
        public ImageButton navBtn;
        public ImageButton callBtn;
        public TextView distanceView;
        public TextView titleView;
        public TextView contentView;
    }

    /**
     * The one given list backs the superclass, the full list and the shown list at once.
     */
    public PlacesAdapter(Context context, int layoutResId, List<PlaceModel> data, LocationCallBack locationCallBack, boolean isGPSDisabledMapPopulated) {
        super(context, layoutResId, data);
        mPlaceModels = data;
        mTempListData = data;
        mLocationCallBack = locationCallBack;
        mIsGPSDisabledMapPopulated = isGPSDisabledMapPopulated;
    }

    /**
     * Counts the shown list rather than the superclass's list, so a published filter changes the
     * number of rows.
     */
    @Override
    public int getCount() {
        return mTempListData.size();
    }

    @Override
    public PlaceModel getItem(int position) {
        return mTempListData.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // No row to reuse: inflate one without attaching it to the parent and look up its child
        // views once, keeping them in the tag.
        if (convertView == null) {

            convertView = LayoutInflater.from(getContext()).inflate(R.layout.place_list_item, parent, false);
            holder = new ViewHolder();

            holder.titleView = (TextView) convertView.findViewById(R.id.tv_place_list_item_title);
            holder.distanceView = (TextView) convertView.findViewById(R.id.tv_place_list_item_distance);
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_place_list_item_content);
            holder.callBtn = (ImageButton) convertView.findViewById(R.id.img_btn_place_list_call);
            holder.navBtn = (ImageButton) convertView.findViewById(R.id.img_btn_place_list_map);

            convertView.setTag(holder);

        } else {
            // A recycled row reuses the holder stored when it was inflated.
            holder = (ViewHolder) convertView.getTag();
        }

        // If the configured font cannot be loaded, the exception is dropped and the row keeps its
        // default typeface.
        try {
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), AppConfigManager.mAppConfigFields.getFont());
            holder.titleView.setTypeface(tf);
            holder.distanceView.setTypeface(tf);
            holder.contentView.setTypeface(tf);
        } catch (Exception e) {
        }

        final PlaceModel place = getItem(position);

        holder.titleView.setText(place.getName());
        holder.contentView.setText(place.getFormattedAddress());

        // Distance is shown only when distance mode is on and the map was not populated without a
        // location fix. Otherwise the view is removed from layout.
        if (mIsDistanceEnabled && !mIsGPSDisabledMapPopulated) {
            holder.distanceView.setVisibility(View.VISIBLE);
            // Distance is truncated to whole meters first. Example: 1234.7 becomes 1234, which is
            // above 999, so 1234 / 1000.0 = 1.234 prints as "1.23km"; 999.9 becomes 999 and prints
            // as "999m". String.format uses the default locale, so the decimal mark can differ.
            int dis = (int) place.getDistance();
            if (dis > 999)
                holder.distanceView.setText(String.format("%.2f", dis / 1000.0) + "km");
            else
                holder.distanceView.setText(dis + "m");
        } else {
            holder.distanceView.setVisibility(View.GONE);
        }

        // Listeners are set on every call, not only at inflation, so a recycled row reports the
        // place now bound to it rather than the one it showed before.
        holder.callBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLocationCallBack.onCallIconClicked(place);

            }
        });

        // The map button, the distance text and the text block all ask the callback to show this
        // one place on the map.
        holder.navBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLocationCallBack.populateMapForSingleInfoWindow(place);

            }
        });

        holder.distanceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mLocationCallBack.populateMapForSingleInfoWindow(place);
            }
        });

        // Looked up on each call because the holder does not cache this view.
        convertView.findViewById(R.id.ll_place_list_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mLocationCallBack.populateMapForSingleInfoWindow(place);
            }
        });

        return convertView;
    }

    /**
     * Keeps places whose name or formatted address contains the query, ignoring case. Android runs
     * performFiltering on a worker thread and publishResults on the UI thread.
     */
    private Filter nameFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            List<PlaceModel> tempFliteredDataList = new ArrayList<PlaceModel>();
            // A null or blank query returns the full list itself, so clearing the search shows
            // every place in its current sort order.
            if (constraint == null || constraint.toString().trim().length() == 0)
                results.values = mPlaceModels;
            else {
                // Only the blank test trims, so a query such as " cafe" is searched with its
                // leading space. Example: "Main" becomes "main" and matches "12 Main St" even when
                // the name lacks it.
                String constrainString = constraint.toString().toLowerCase();
                for (PlaceModel post : mPlaceModels) {
                    if (post.getName().toLowerCase().contains(constrainString) || post.getFormattedAddress().toLowerCase().contains(constrainString)) {
                        tempFliteredDataList.add(post);
                    }
                }

                results.values = tempFliteredDataList;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            if (results.values != null) {
                // Only the shown list changes; the full list stays whole for the next query.
                mTempListData = (ArrayList<PlaceModel>) results.values;
                notifyDataSetChanged();
            }
        }
    };

    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    /**
     * Sorts the full list, which is the caller's own list object, and the filtered list in place:
     * ascending distance, or name+address. A later filter then keeps the chosen order.
     */
    public void setDistanceEnabled(boolean isDistanceEnabled) {
        // The flag is stored before the redraw below so rows show or hide distance to match the
        // new order.
        mIsDistanceEnabled = isDistanceEnabled;
        if (isDistanceEnabled) {
            Collections.sort(mPlaceModels, new DistanceComparator());
            // Until a filter is published both fields hold one list, so this second sort runs over
            // a list that is already sorted.
            Collections.sort(mTempListData, new DistanceComparator());
        } else {
            Collections.sort(mPlaceModels, new NameComparator());
            Collections.sort(mTempListData, new NameComparator());
        }

        notifyDataSetChanged();
    }

    /**
     * Changes only the display flag; no list is sorted.
     */
    public void setGPSDisabledMapPopulated(boolean isGPSDisabledMapPopulated) {
        mIsGPSDisabledMapPopulated = isGPSDisabledMapPopulated;
        notifyDataSetChanged();
    }

    /**
     * Both references move to the new list, dropping any filter result. The list is not sorted
     * here and shows in the given order until setDistanceEnabled runs again.
     */
    public void setStoreList(List<PlaceModel> storeModelList) {
        mPlaceModels = storeModelList;
        mTempListData = storeModelList;
        notifyDataSetChanged();
    }

}
