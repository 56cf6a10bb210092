/*
 * Builds and fills one row view with a device's name and an open or closed door icon. Call inflate
 * first to create the view and load both icons, and setDevice to supply the model; bind does
 * nothing until both have run. getView returns the row, or null before inflate.
 */
package com.daltano.app.senior.temperature;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.daltano.app.senior.model.DeviceNameModel;
import com.vehicle.app.vd.R;

public final class DoorStatusItem {
    private View view;
    private DeviceNameModel device;

    private Drawable doorOpenIcon, doorCloseIcon;

    public final View getView() {
        return view;
    }

    public final void setDevice(DeviceNameModel device) {
        this.device = device;
    }

    public final void inflate(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        doorOpenIcon = context.getResources().getDrawable(R.drawable.icon_door_open);
        doorCloseIcon = context.getResources().getDrawable(R.drawable.icon_door_close);
        // With no parent the row is not attached to anything, so the caller places getView()
        // itself.
        view = layoutInflater.inflate(R.layout.item_temp_status, null, false);
    }

    public final void bind() {
        if (view == null || device == null) return;
        int status = device.getDoorStatus();
        TextView tv = view.findViewById(R.id.tv_temperature);
        // Status 0 shows the open icon and 1 the closed icon; any other value leaves the current
        // icon as it is.
        if (status == 0) tv.setCompoundDrawablesRelativeWithIntrinsicBounds(doorOpenIcon, null, null, null);
        else if (status == 1) tv.setCompoundDrawablesRelativeWithIntrinsicBounds(doorCloseIcon, null, null, null);
        tv = view.findViewById(R.id.tv_device_name);
        tv.setText(device.getDeviceName());
    }

}
