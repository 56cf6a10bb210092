/*
 * Lists the vehicles that lie within a radius of a point, nearest first. The arguments supply the
 * vehicle list, the point's latitude and longitude, and a radius that is divided by 1000 before it
 * is compared with distances in kilometres. Each vehicle gets a rounded straight-line distance,
 * those beyond the radius are removed, and the rest are sorted and shown. Tapping a row opens a
 * map screen with the point as origin and the vehicle's last location as destination.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.senior.activity.CommonActivity;
import com.daltano.app.senior.custom.members.VehicleMember;
import com.vehicle.app.vd.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class POIReport extends CustomFragment {

    View returnView;
    AppCompatActivity mActivity;
    ArrayList<VehicleMember> groupMembers;
    MemberAdapter adapter;

    double latitude, longitude;
    long radius;
    RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (returnView == null) {
            returnView = inflater.inflate(R.layout.view_poi_report, container, false);
            mActivity = (AppCompatActivity) getActivity();
            // The list from the arguments is filtered and sorted in place, and the adapter holds
            // this same instance.
            groupMembers = (ArrayList<VehicleMember>) getArguments().getSerializable("pointOfInterest");
            latitude = getArguments().getDouble("latitude");
            longitude = getArguments().getDouble("longitude");
            radius = getArguments().getLong("radius");

            for (VehicleMember member : groupMembers) {
                // Each member's distance from the point is rounded to four places and stored on
                // the member, so both the filter and the row text read the stored value.
                member.setAirDistance(AppUtils.roundTo4Places(AppUtils.distanceKm(latitude, longitude, member.getLocationLog().getLatitude(), member.getLocationLog().getLongitude(), 'K')));
            }

            if (groupMembers != null) {
                // The far members are collected first and then removed with removeAll, because
                // removing them inside the for-each loop would throw a
                // ConcurrentModificationException.
                ArrayList<VehicleMember> members = new ArrayList<>();
                for (VehicleMember member : groupMembers) {
                    double memberDistance = member.getAirDistance();
                    // The radius is divided by 1000 before the comparison. With a radius of 1500,
                    // a vehicle at 1.6 km is removed and one at exactly 1.5 km is kept.
                    if ((radius * 0.001) < memberDistance) {
                        members.add(member);
                    }
                }
                groupMembers.removeAll(members);
            }
            initRecyclerView(returnView);
            notifyDataSetChanged();
        }
        return returnView;
    }

    public void initRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.rv_poi_report);
        adapter = new MemberAdapter(groupMembers);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The list is sorted before the adapter is notified, so the rows bind in ascending distance
     * order.
     */
    private void notifyDataSetChanged() {
        if (adapter != null) {
            // Nearest first. Collections.sort is stable, so ties keep their earlier order.
            Collections.sort(groupMembers, new Comparator<VehicleMember>() {
                @Override
                public int compare(VehicleMember lhs, VehicleMember rhs) {
                    //ascending order
                    return Double.compare(lhs.getAirDistance(), rhs.getAirDistance());
                }
            });
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * getItemCount reads the members field and binding reads groupMembers. Both refer to the same
     * list passed in initRecyclerView.
     */
    final class MemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<VehicleMember> members;

        class MemberViewHolder extends RecyclerView.ViewHolder {
            TextView vehicleName;
            TextView status;
            TextView airDistance;
            TextView lastUpdateTime;
            TextView location;
            RelativeLayout statusColor;

            public MemberViewHolder(View view) {
                super(view);
                vehicleName = view.findViewById(R.id.tv_vehicle_name);
                airDistance = view.findViewById(R.id.tv_air_distance);
                lastUpdateTime = view.findViewById(R.id.tv_last_update_time);
                location = view.findViewById(R.id.tv_location);
                status = view.findViewById(R.id.tv_status);
                statusColor = view.findViewById(R.id.rl_status_color);
            }
        }

        public MemberAdapter(ArrayList<VehicleMember> members) {
            this.members = members;
        }

        @Override
        public int getItemCount() {
            return members.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mActivity.getLayoutInflater().inflate(R.layout.new_item_view_poi_report, parent, false);
            MemberViewHolder memberViewHolder = new MemberViewHolder(view);
            return memberViewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MemberViewHolder memberViewHolder = (MemberViewHolder) holder;
            final VehicleMember member = groupMembers.get(position);
            // Each bind creates a new formatter. The pattern is day-month-year and a 24-hour time,
            // in the US locale and the device time zone.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US);
            memberViewHolder.vehicleName.setText(member.checkAndGetName());
            // A vehicle status above 0 shows ON on green. A status of 0 or less shows OFF on red.
            if (member.getVehicleStatus() > 0) {
                memberViewHolder.status.setText("ON");
                memberViewHolder.statusColor.setBackgroundColor(getResources().getColor(R.color.green_600));
            } else {
                memberViewHolder.status.setText("OFF");
                memberViewHolder.statusColor.setBackgroundColor(getResources().getColor(R.color.red_600));
            }
            // The distance prints as the rounded double followed by " KM", for example "1.2346 KM"
            // or "1.5 KM".
            memberViewHolder.airDistance.setText(member.getAirDistance() + " KM");
            memberViewHolder.lastUpdateTime.setText(simpleDateFormat.format(new Date(member.getLocationLog().getStartTime())));
            memberViewHolder.location.setText(AppUtils.getAddress(mActivity, member.getLocationLog().getLatitude(), member.getLocationLog().getLongitude()));

            memberViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // CommonActivity receives the map fragment's simple class name, a title, the
                    // point as origin and the member's last location as destination. It is started
                    // for a result with request code 678.
                    Intent intent = new Intent(mActivity, CommonActivity.class);
                    intent.putExtra("frag_name", GoogleMapFrag.class.getSimpleName());
                    intent.putExtra("title", "Points");
                    intent.putExtra("oriLat", latitude);
                    intent.putExtra("oriLong", longitude);
                    intent.putExtra("destLat", member.getLocationLog().getLatitude());
                    intent.putExtra("destLong", member.getLocationLog().getLongitude());
                    mActivity.startActivityForResult(intent, 678);
                }
            });
        }
    }
}
