/*
 * Shows a live list of nearby configurable beacon devices found by the shared scanner, and opens a
 * report screen for the device the user taps. onCreateView reads the parent, name and group values
 * from the arguments, connects a RecyclerView to DeviceAdapter, and registers a discovery listener
 * that replaces the shared devices list and refreshes the count and the rows. Discovery starts in
 * onResume once the system requirement check passes and the manager has connected. It stops in
 * onPause, and onDestroyView clears the listener. Each row first shows the device's hex id, and a
 * resolved name replaces it when the lookup returns.
 */
package com.daltano.app.senior.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.estimote.coresdk.common.requirements.SystemRequirementsChecker;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.coresdk.service.BeaconManager;
import com.daltano.app.familyhawkutil.Logger;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.senior.activity.CommonActivity;
import com.daltano.app.senior.beacon.BeaconInfo;
import com.daltano.app.senior.beacon.CachingResolver;
import com.daltano.app.senior.beacon.DeviceApi;
import com.daltano.app.senior.custom.NearableScanner;
import com.vehicle.app.vd.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DetectTemperatureBeaconFrag extends CustomFragment {

    public static final Integer RSSI_THRESHOLD = -50;
    private static final String TAG = Logger.makeLogTag(DetectTemperatureBeaconFrag.class);
    /**
     * These values are copied from the fragment arguments in onCreateView and passed on unchanged
     * as extras when a row is tapped. Without arguments they stay 0 and null.
     */
    long parId;
    String name;
    long grpId;
    AppCompatActivity mActivity;
    private TextView devicesCountTextView;
    /**
     * The discovery listener writes this list and DeviceAdapter reads from it by position. The
     * listener clears and refills it before notifying, so the item count and the rows always come
     * from the same snapshot.
     */
    List<ConfigurableDevice> devices = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.detect_temperature_beacon_frag, container, false);
        mActivity = (AppCompatActivity) getActivity();

        if (getArguments() != null) {
            parId = getArguments().getLong("parentId");
            name = getArguments().getString("name");
            grpId = getArguments().getLong("groupId");
        }
        devicesCountTextView = v.findViewById(R.id.devices_count);

        LinearLayoutManager llm = new LinearLayoutManager(mActivity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);

        RecyclerView rv = v.findViewById(R.id.rcv_beacons);
        rv.setLayoutManager(llm);
        final DeviceAdapter adapter = new DeviceAdapter();
        rv.setAdapter(adapter);

        // The manager is a static field of the scanner, so this listener replaces any listener set
        // before it. Each callback carries the full current list. For example, three devices in
        // range produce "Detected Devices: 3" and three rows.
        NearableScanner.beaconManager.setConfigurableDevicesListener(list -> {
            Logger.flush(TAG);
            devicesCountTextView.setText("Detected Devices: " + list.size());
            devices.clear();
            devices.addAll(list);
            adapter.notifyDataSetChanged();
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Discovery starts only after the requirement check passes and the manager reports that it
        // is connected. If the check fails, no scan runs during this resume.
        if (SystemRequirementsChecker.checkWithDefaultDialogs(mActivity)) {
            NearableScanner.beaconManager.connect(() -> NearableScanner.beaconManager.startConfigurableDevicesDiscovery());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // This stop pairs with the start in onResume, so discovery runs only while the fragment is
        // resumed.
        NearableScanner.beaconManager.stopConfigurableDevicesDiscovery();
    }

    @Override
    public void onDestroyView() {
        // Clearing the shared listener keeps later discovery callbacks from writing to this
        // fragment's destroyed views and adapter.
        NearableScanner.beaconManager.setConfigurableDevicesListener(null);
        super.onDestroyView();
    }

    /**
     * Opens CommonActivity hosting AddTemperatureBeaconFrag, and passes the stored parent and
     * group ids, the given name, and the device id as hex. The activity is started for a result
     * with request code 100.
     */
    private void goToTemperatureReportFrag(ConfigurableDevice beaconItem, String name) {
        Intent i = new Intent(mActivity, CommonActivity.class);
        i.putExtra("frag_name", AddTemperatureBeaconFrag.class.getSimpleName());
        i.putExtra("parentId", parId);
        i.putExtra("title", mActivity.getResources().getString(R.string.temperature_log));
        i.putExtra("groupId", grpId);
        i.putExtra("name", name);
        i.putExtra("beaconId", beaconItem.deviceId.toHexString());
        startActivityForResult(i, 100);
    }

    final class DeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);

        /**
         * A single resolver instance serves every row bound by this adapter. It turns a hex device
         * id into a BeaconInfo through a callback.
         */
        private CachingResolver repository = new CachingResolver(new DeviceApi());

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.large_textview_item, parent, false);

            return new DeviceViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final DeviceViewHolder viewHolder = (DeviceViewHolder) holder;
            final ConfigurableDevice device = devices.get(position);
            String address = device.deviceId.toHexString();
            // The row shows the hex id until the resolver returns the name; a null result (an
            // unknown device) leaves the id.
            viewHolder.nameText.setText(address);
            // The tag records which id this recycled row is showing now. The callback writes the
            // name only while the tag still matches, so a late result for an earlier device cannot
            // overwrite a row that has since been bound to another device.
            viewHolder.nameText.setTag(address);
            repository.load(address, (resolveResult) -> {
                if (resolveResult != null && address.equals(viewHolder.nameText.getTag())) {

                    BeaconInfo beaconInfo = (BeaconInfo) resolveResult;
                    viewHolder.nameText.setText(beaconInfo.getName());

                }
            });

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes whatever the row currently shows. If resolution has not finished yet,
                    // that is the hex id, not the beacon name.
                    goToTemperatureReportFrag(device, viewHolder.nameText.getText().toString());
                }
            });


        }

        @Override
        public int getItemCount() {
            return devices.size();
        }

        /**
         * The id is just the position, so the id of a device changes when its place in the list
         * changes.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        final class DeviceViewHolder extends RecyclerView.ViewHolder {
            public TextView nameText;

            public DeviceViewHolder(View itemView) {
                super(itemView);
                this.nameText = itemView.findViewById(R.id.tv_item);
            }
        }
    }
}
