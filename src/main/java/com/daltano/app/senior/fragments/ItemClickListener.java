package com.daltano.app.senior.fragments;

import android.view.View;

import com.daltano.app.familyhawkutil.AppUtils3;

/**
 * Sends the member at the position captured when the row was bound, reading its parent and member
 * ids at click time.
 */
final class ItemClickListener implements View.OnClickListener {
    private VehicleSpinnerAdapter adapter;
    private int position;

    ItemClickListener(VehicleSpinnerAdapter vehicleSpinnerAdapter, int position) {
        adapter = vehicleSpinnerAdapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        AppUtils3.logEvent("SHARE_MY_LOCATION_CLICK");
        adapter.fragment.sendDataToServer(adapter.fragment.groupMembers.get(position).getParentId(), adapter.fragment.groupMembers.get(position).getMemberId());
    }
}
