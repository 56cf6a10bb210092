package com.daltano.app.senior.fragments;

import android.view.View;

import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.senior.custom.members.VehicleMember;

/**
 * Sends the vehicle selected in the spinner, or the one at the position captured when the row was
 * bound while nothing is selected yet, reading its parent and member ids at click time.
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
        // Every row bind (drop-down rows too) re-wires the button, so the vehicle picked in the
        // spinner is shared rather than the row bound last.
        VehicleMember member = adapter.fragment.vehicleMember != null ? adapter.fragment.vehicleMember : adapter.fragment.groupMembers.get(position);
        adapter.fragment.sendDataToServer(member.getParentId(), member.getMemberId());
    }
}
