/*
 * Builds and fills one row view with a device's name and its first temperature reading. inflate
 * and setDevice must both run before bind, which otherwise returns early and changes nothing.
 */
package com.daltano.app.senior.temperature;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.daltano.app.senior.model.DeviceNameModel;
import com.daltano.app.senior.model.TemperatureReportModel;
import com.vehicle.app.vd.R;

import java.util.List;

public final class TemperatureStatusItem {
    private View view;
    private DeviceNameModel device;

    public final View getView() {
        return view;
    }

    public final void setDevice(DeviceNameModel deviceNameModel) {
        this.device = deviceNameModel;
    }

    public final void inflate(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = layoutInflater.inflate(R.layout.item_temp_status, null, false);
    }

    public final void bind() {
        if (view == null || device == null) return;
        List<TemperatureReportModel> reportModels = device.getTemperatureReportModels();
        // With no readings the row is left untouched, so even the device name is not set.
        if (reportModels == null || reportModels.isEmpty()) return;
        TemperatureReportModel report = reportModels.get(0);
        TextView tv = view.findViewById(R.id.tv_temperature);
        // Only the first report in the list is shown, with a degree Celsius suffix; e.g. a reading
        // that prints as 21.5 shows as 21.5°C.
        tv.setText(report.getTemperature() + "\u00B0C");
        tv = view.findViewById(R.id.tv_device_name);
        tv.setText(device.getDeviceName());
    }

}
