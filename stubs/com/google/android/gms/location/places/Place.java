// Stand-in for the Google Places API for Android (play-services-places), which no reachable
// registry serves: a place picked with the stand-in PlacePicker.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
    CharSequence getAddress();

    LatLng getLatLng();
}
