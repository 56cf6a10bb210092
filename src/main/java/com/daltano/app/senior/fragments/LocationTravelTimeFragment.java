/*
 * Reuses the direction search of SearchDirectionFragment, running from the user's own last logged
 * location to a group member's, both taken from GroupMember arguments. The search starts at once,
 * with the address argument shown as the destination.
 */
package com.daltano.app.senior.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daltano.app.junior.models.GroupMember;

public class LocationTravelTimeFragment extends SearchDirectionFragment {
    String address;
    GroupMember memberInfo, selfInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // super.onCreateView runs first and supplies the view that is returned.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        if(getArguments() != null){
            memberInfo=(GroupMember) getArguments().get("memberInfo");
            selfInfo=(GroupMember) getArguments().get("selfInfo");
            address = getArguments().getString("address");
        }
        // selfInfo and memberInfo are dereferenced without a check, so both arguments are
        // required.
        startLoc = selfInfo.getLocationLog();
        endLoc = memberInfo.getLocationLog();
        String location = endLoc.getDisplayData();
        if(TextUtils.isEmpty(location)){
            location = endLoc.getAddressString();
            StringBuilder loc = new StringBuilder();
            if(TextUtils.isEmpty(location)){
                loc.append(endLoc.getLatitude()).append(",").append(endLoc.getLongitude());
            }
        }
        // The destination label shows the address argument.
        tv_end.setText(address);
        // Display and address text are cleared on both ends before handleDirectionSearch runs on
        // startLoc and endLoc.
        endLoc.setAddressString(null);
        endLoc.setDisplayData(null);
        startLoc.setDisplayData(null);
        startLoc.setAddressString(null);
        handleDirectionSearch();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
