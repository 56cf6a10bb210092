package com.daltano.app.senior.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltano.app.senior.beacon.BeaconInfo;
import com.daltano.app.senior.beacon.CachingResolver;
import com.daltano.app.senior.beacon.DeviceApi;
import com.estimote.coresdk.common.requirements.SystemRequirementsChecker;
import com.estimote.coresdk.recognition.packets.Nearable;
import com.estimote.coresdk.service.BeaconManager;
import com.vehicle.app.vd.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The drawer's "Proximity": the Estimote nearables (temperature stickers) in range, nearest
 * (strongest signal) first, each with the name the app's server gives it, its temperature and
 * its signal. It scans while the screen is in the foreground.
 */
public class ProximityActivity extends AppCompatActivity {
    private BeaconManager beaconManager;
    private TextView countText;
    private final List<Nearable> nearables = new ArrayList<>();
    private NearableAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proximity);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(R.string.proximity);
        }
        countText = findViewById(R.id.tv_nearables_count);
        RecyclerView rv = findViewById(R.id.rcv_nearables);
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new NearableAdapter();
        rv.setAdapter(adapter);

        beaconManager = new BeaconManager(this);
        beaconManager.setNearableListener(list -> {
            nearables.clear();
            nearables.addAll(list);
            Collections.sort(nearables, new Comparator<Nearable>() {
                @Override
                public int compare(Nearable a, Nearable b) {
                    return b.rssi - a.rssi;
                }
            });
            countText.setText(getString(R.string.nearables_in_range, nearables.size()));
            adapter.notifyDataSetChanged();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (SystemRequirementsChecker.checkWithDefaultDialogs(this)) {
            beaconManager.connect(() -> beaconManager.startNearableDiscovery());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        beaconManager.stopNearableDiscovery();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        beaconManager.disconnect();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Rows of the nearables; a row shows the identifier until the server's name comes back. */
    final class NearableAdapter extends RecyclerView.Adapter<NearableAdapter.NearableViewHolder> {
        private final CachingResolver resolver = new CachingResolver(new DeviceApi());

        @Override
        public NearableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nearable, parent, false);
            return new NearableViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final NearableViewHolder holder, int position) {
            Nearable nearable = nearables.get(position);
            final String identifier = nearable.identifier;
            holder.identifier = identifier;
            holder.nameText.setText(identifier);
            holder.detailText.setText(getString(nearable.isMoving ? R.string.nearable_detail_moving : R.string.nearable_detail,
                    nearable.temperature, nearable.rssi));
            resolver.load(identifier, result -> {
                // The holder may show another nearable by the time the name comes back.
                if (result != null && identifier.equals(holder.identifier)) {
                    holder.nameText.setText(((BeaconInfo) result).getName());
                }
            });
        }

        @Override
        public int getItemCount() {
            return nearables.size();
        }

        final class NearableViewHolder extends RecyclerView.ViewHolder {
            final TextView nameText;
            final TextView detailText;
            String identifier;

            NearableViewHolder(View itemView) {
                super(itemView);
                nameText = itemView.findViewById(R.id.tv_nearable_name);
                detailText = itemView.findViewById(R.id.tv_nearable_detail);
            }
        }
    }
}
