/*
 * Supplies the fragment's groupMembers to the vehicle spinner as centred text rows. It reads the
 * shared list directly, so the count and the rows follow its current contents, and it re-wires the
 * share button each time a row is bound.
 */
package com.daltano.app.senior.fragments;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vehicle.app.vd.R;

final class VehicleSpinnerAdapter extends BaseAdapter {
    final ShareVehicleLocationFrag fragment;

    VehicleSpinnerAdapter(ShareVehicleLocationFrag shareVehicleLocationFrag) {
        fragment = shareVehicleLocationFrag;
    }

    @Override
    public int getCount() {
        return fragment.groupMembers.size();
    }

    @Override
    public Object getItem(int position) {
        // Items and ids are not provided, so callers go by position into groupMembers.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) fragment.mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.large_textview_item, parent, false);
        }
        TextView tv = view.findViewById(R.id.tv_item);
        tv.setGravity(Gravity.CENTER);
        tv.setText(fragment.groupMembers.get(position).getName());
        // Each bind replaces the button's listener with one for this position, which is used only
        // while no vehicle has been selected.
        fragment.btn_share.setOnClickListener(new ItemClickListener(this, position));
        return view;
    }
}
