/*
 * Lists a business's check-ins, each row showing its type, a formatted time and a map icon that
 * opens the check-in location when one exists. The BusinessModel comes from the fragment
 * arguments, and its check-in list is handed to CardAdapter. The view is inflated once and reused,
 * and onDestroy drops the activity reference.
 */
package com.daltano.app.senior.fragments;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.familyhawkutil.ViewUtils;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.junior.models.UserCheckInModel;
import com.daltano.app.senior.model.BusinessModel;
import com.vehicle.app.vd.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ViewCheckInsFrag extends CustomFragment {

    CardAdapter adapter;
    AppCompatActivity mActivity;
    ArrayList<UserCheckInModel> userCheckInModels ;
    View returnView;
    BusinessModel businessModel;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // The view is cached so that a recreated fragment view does not rebuild the list.
        if (returnView == null) {

            returnView = inflater.inflate(R.layout.item_list,container,false);
            mActivity = (AppCompatActivity) getActivity();
            if (getArguments() != null) {
                businessModel = (BusinessModel) getArguments().get("businessModel");
            }
            // businessModel must be in the arguments because its check-ins are read here; a null
            // list is replaced later in initRecyclerView.
            userCheckInModels = businessModel.getCheckIns();
            initRecyclerView(returnView);

        }
        return returnView;

    }


    private void initRecyclerView (View view){

        // A missing check-in list becomes an empty list, so the adapter shows no rows instead of
        // failing in getItemCount.
        if (userCheckInModels == null) {
            userCheckInModels = new ArrayList<>();
        }
        RecyclerView rcv = view.findViewById(R.id.item_list);
        adapter = new CardAdapter(userCheckInModels);
        rcv.setAdapter(adapter);

    }
    final class CardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<UserCheckInModel> checkIns;
        /**
         * The pattern gives day, month and four-digit year, then two spaces, then a 24-hour hour
         * and minute. The English locale keeps the digits and formatting fixed.
         */
        private SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy  HH:mm", Locale.ENGLISH);

        public CardAdapter(ArrayList<UserCheckInModel> checkIns) {
            this.checkIns = checkIns;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mActivity.getLayoutInflater().inflate(R.layout.item_view_checkins, parent, false);
            return new HeadHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            final UserCheckInModel checkIn = checkIns.get(position);
            final HeadHolder headHolder = (HeadHolder) holder;
            headHolder.typeView.setText(checkIn.getChkType());

            // The Date constructor reads the time as epoch milliseconds; zero or negative values
            // show the not-applicable text.
            if (checkIn.getChkTime() > 0) {
                final Date checkInDate = new Date(checkIn.getChkTime());
                headHolder.timeView.setText(dateFormat.format(checkInDate));
            } else  {
                headHolder.timeView.setText(R.string.not_applicable);
            }

            // The map listener is replaced or cleared on each bind, so a recycled holder never
            // keeps another row's map action.
            if (checkIn.hasLocation()) {
                headHolder.mapLayout.setOnClickListener(v -> {
                    final StringBuilder buff = new StringBuilder();
                    String lbl = null;
                    // The map label is the time text already shown, not-applicable included,
                    // followed by a space.
                    if (!TextUtils.isEmpty(headHolder.timeView.getText())) {
                        lbl = headHolder.timeView.getText().toString();
                    }
                    if (!TextUtils.isEmpty(lbl)) {
                        buff.append(lbl).append(" ");
                    }
                    // mActivity is read when the row is clicked, not when it is bound.
                    AppUtils3.showLocationOnMap(getOuterFragment().mActivity, checkIn.getChkLat(), checkIn.getChkLong(), buff.toString());
                });
                headHolder.mapIconView.setText(R.string.icon_location);
            } else {
                headHolder.mapLayout.setOnClickListener(null);
                headHolder.mapIconView.setText(R.string.icon_location_off);
            }

        }
        @Override
        public int getItemCount() {
            return checkIns.size();
        }
        public class HeadHolder extends RecyclerView.ViewHolder {
            public TextView typeView;
            public TextView timeView;
            public TextView mapIconView;
            View mapLayout;

            public HeadHolder(View view) {
                super(view);
                timeView = view.findViewById(R.id.tv_time);
                mapIconView = view.findViewById(R.id.tv_icon_map);
                typeView = view.findViewById(R.id.tv_checkin_type);
                mapLayout = view.findViewById(R.id.ll_map);

            }
        }

        final ViewCheckInsFrag getOuterFragment() {
            return ViewCheckInsFrag.this;
        }
    }

    /**
     * Row clicks are handled inside the adapter; this override does nothing.
     */
    @Override
    public void onClick(View view) {


    }

    @Override
    public void onDestroy() {
        // Hides any keyboard tied to the cached view and clears the activity reference after the
        // fragment is destroyed.
        super.onDestroy();
        ViewUtils.hideKeyboard(returnView);
        mActivity = null;

    }



}
