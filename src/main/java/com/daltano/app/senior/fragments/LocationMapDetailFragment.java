/*
 * Shows one logged location or one recorded trip on a Google Map, with details in a bottom sheet
 * below it. onCreateView reads the fragment arguments, wires the directions button and the bottom
 * sheet, then asks for the map asynchronously. onMapReady calls markLocations, which branches on
 * the log's location type. A static point gets a single marker, a reverse-geocoded address and a
 * centred camera. A trip gets start and end markers and addresses, plus a Directions request whose
 * route setPolyLineCode draws later. Background tasks share mActivity, which onDestroy clears, and
 * each checks it before touching the UI.
 */
package com.daltano.app.senior.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.familyhawkutil.ViewUtils;
import com.daltano.app.familyhawkutil.ChildPreferences;
import com.daltano.app.familyhawkutil.ColorComboManager;
import com.daltano.app.familyhawkutil.DirectionsParser;
import com.daltano.app.familyhawkutil.DirectionsResponse;
import com.daltano.app.familyhawkutil.Logger;
import com.daltano.app.familyhawkutil.MyApplication;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.junior.models.GroupMember;
import com.daltano.app.junior.models.LocationLogParent;
import com.daltano.app.senior.client.ConnectivityReceiver;
import com.daltano.app.senior.client.LocationTracker2;
import com.daltano.app.senior.model.IntPair;
import com.daltano.app.senior.model.Location2;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.vehicle.app.vd.R;

import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationMapDetailFragment extends CustomFragment implements OnMapReadyCallback {

    /**
     * Clearing mActivity here lets the geocoding, route and marker-bitmap tasks see null when they
     * finish and skip updating views that are gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mActivity = null;
    }

    /**
     * The log entry being displayed, taken from the arguments; while it is null, markLocations
     * only clears the map.
     */
    protected LocationLogParent locationLogParent;
    protected long parId;
    /**
     * Collects Location2 entries for a trip's start and end. It is never cleared here, so each
     * MOVING pass through markLocations appends two more.
     */
    protected ArrayList<Location2> locationList = new ArrayList<>();
    protected AppCompatActivity mActivity;
    protected View returnView;
    protected GoogleMap mMap;
    protected SupportMapFragment mapFragment;
    protected ChildPreferences SessionManager;
    GroupMember memberInfo;
    /**
     * Label used when no memberInfo is passed; markLocations replaces a null value with "User".
     */
    protected String name = null;
    View fab_directions;

    public LocationMapDetailFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        returnView = inflater.inflate(R.layout.location_detail_fragment, container, false);
        mActivity = (AppCompatActivity) getActivity();
        SessionManager = ChildPreferences.getInstance(mActivity);
        parId = SessionManager.getParentId();

        // Arguments are optional; without them locationLogParent and memberInfo stay null and
        // nothing is marked.
        if (getArguments() != null) {
            locationLogParent = (LocationLogParent) getArguments().get("locationLogParent");
            memberInfo = (GroupMember) getArguments().get("memberInfo");
            name = getArguments().getString("name");
        }
        fab_directions = returnView.findViewById(R.id.fab_directions);
        fab_directions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation starts only when the tracker holds a last log, which becomes the
                // origin; the displayed location is the destination.
                if (LocationTracker2.lastLog != null) {
                    AppUtils.openGoogleNavigation(mActivity, AppUtils.formatLatLng(LocationTracker2.lastLog.getLatitude(), LocationTracker2.lastLog.getLongitude()), AppUtils.formatLatLng(locationLogParent.getLatitude(), locationLogParent.getLongitude()));
                }
            }
        });

        NestedScrollView nestedScrollView = returnView.findViewById(R.id.nsv_details);
        // The nested scroll view acts as a bottom sheet over the map; the callbacks below react to
        // nothing.
        BottomSheetBehavior behavior = BottomSheetBehavior.from(nestedScrollView);

// set callback for changes
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        });
        // BottomSheetBehavior takes the peek height in pixels, so 300 is not scaled for screen
        // density.
        behavior.setPeekHeight(300);

        // Must follow inflation, because the map fragment is looked up by id in the child fragment
        // manager of the inflated layout.
        initializeMap();

        return returnView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs when the activity started for navigation returns, whatever the result code.
        AppUtils3.logEvent("GOOGLE_NAVIGATION_RETURN");
    }

    /**
     * Reverse-geocodes cLat on a pool thread and writes "Near <address>" into textView. If there
     * is no result or an IOException occurs, the text is left as it was.
     */
    protected void getAddressFromLocation(LatLng cLat, TextView textView) {
        AsyncTask<String, String, String> addrTask = new AsyncTask<String, String, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                Process.setThreadPriority(Process.THREAD_PRIORITY_MORE_FAVORABLE);
                String addr = null;
                // Reading mActivity once into a local keeps it usable for the whole lookup even if
                // onDestroy nulls the field meanwhile.
                final AppCompatActivity activity = mActivity;
                if (activity != null) {
                    // Uses the locale from the resource configuration and falls back to the
                    // default locale if that is null.
                    Locale locale = activity.getResources().getConfiguration().locale;
                    if (locale == null)
                        locale = Locale.getDefault();
                    Geocoder geoCoder = new Geocoder(activity, locale);
                    try {
                        List<Address> addressList = geoCoder.getFromLocation(cLat.latitude, cLat.longitude, 1);
                        if (addressList != null && !addressList.isEmpty()) {
                            Address address = addressList.get(0);
                            StringBuilder sb = new StringBuilder("");
                            // Joins the address lines with ", " and then trims the trailing
                            // separator. For example, lines "12 Main St" and "Springfield" give
                            // "12 Main St, Springfield". With no lines the result is empty and
                            // onPostExecute skips it.
                            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                                sb.append(address.getAddressLine(i)).append(", ");
                            }
                            if (sb.length() >= 2)
                                sb.delete(sb.length() - 2, sb.length());
                            addr = sb.toString();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return addr;
            }

            @Override
            protected void onPostExecute(String addr) {
                super.onPostExecute(addr);
                // Only updates the view while the fragment still has its activity.
                if (mActivity != null) {
                    if (!TextUtils.isEmpty(addr)) {
                        textView.setText("Near " + addr);
                    }
                }
            }
        };
        // The thread pool lets several lookups, such as a trip's start and end, run in parallel
        // instead of queuing on the serial executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            addrTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            addrTask.execute();
    }

    /**
     * Extracts an encoded polyline from a map URL's "path" parameter. It returns the text after
     * "enc:" only when splitting on "enc:" yields exactly two pieces. For example,
     * "color:blue|enc:abc" gives "abc". Otherwise it returns null, including when "enc:" ends the
     * string, because trailing empty pieces are dropped.
     */
    private String getPolyCodeFromUrl(String strUrl) {
        String code = null;
        Uri gmmIntentUri = Uri.parse(URLDecoder.decode(strUrl));
        String strPolyCode = gmmIntentUri.getQueryParameter("path");
        if (!TextUtils.isEmpty(strPolyCode)) {
            String[] splits = strPolyCode.split("enc:");
            if (splits.length == 2) {
                code = splits[1];
                Logger.debug("LocationMapDetailFragment", splits[0] + "-----" + splits[1]);
            }
        }
        return code;
    }

    private void initializeMap() {
        // The map fragment must exist in the inflated layout under R.id.map; getMapAsync later
        // calls onMapReady on this fragment.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        // The touch listener is attached only if the map fragment already has a view.
        if (mapFragment.getView() != null) {
            mapFragment.getView().setClickable(false);
            mapFragment.getView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Allow the scroll view to intercept touch events.
                    mapFragment.getView().getParent().getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                }
            });
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Scroll and zoom gestures are enabled even though the touch listener lets the scroll view
        // intercept touches.
        mMap.getUiSettings().setScrollGesturesEnabled(true);
        mMap.getUiSettings().setZoomGesturesEnabled(true);
        // Markers are drawn before the permission check, so they appear whether or not the
        // my-location layer is enabled.
        markLocations();
        // The my-location layer and its button are enabled when either fine or coarse location
        // permission is granted.
        if (mActivity == null || android.support.v4.app.ActivityCompat.checkSelfPermission(mActivity, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                android.support.v4.app.ActivityCompat.checkSelfPermission(mActivity, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
            mMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                @Override
                public boolean onMyLocationButtonClick() {
                    // Redraws everything on a button press. Returning true consumes the click, so
                    // the map skips its default move to the user's position.
                    markLocations();
                    return true;
                }
            });
        }
    }

    /**
     * Marks the logged location or trip on the map and fills in its details.
     */
    protected void markLocations() {
        try {
            if (mMap != null) {
                // Removes earlier markers and polylines, so repeated calls do not stack drawings.
                mMap.clear();
                if (locationLogParent != null) {
                    Date startDate = new Date(locationLogParent.getStartTime());
                    // Formats both times as 12-hour English strings in the device's time zone. For
                    // example, 09:05 and 14:30 become "09:05 AM - 02:30 PM" after the
                    // time_range_lbl prefix.
                    SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);
                    String startDateStr = sdf.format(startDate);
                    Date endDate = new Date(locationLogParent.getEndTime());
                    String endDateStr = sdf.format(endDate);
                    String timeStr = getResources().getString(R.string.time_range_lbl) + startDateStr + " - " + endDateStr;
                    // An empty or "STATIC" type draws one point and "MOVING" draws a trip; any
                    // other type leaves the map cleared.
                    if (TextUtils.isEmpty(locationLogParent.getLocationType()) || locationLogParent.getLocationType().equalsIgnoreCase("STATIC")) {
                        final LatLng markerPosition = new LatLng(locationLogParent.getLatitude(), locationLogParent.getLongitude());
                        String freindlyName = null;
                        IntPair colorCombo = null;
                        // Without memberInfo, the label comes from name and the colours from
                        // ColorComboManager. With memberInfo, its own name and colours are used,
                        // and its location log is moved to the displayed point so the vehicle
                        // marker lands there.
                        if (memberInfo == null) {
                            if (name == null) {
                                name = "User";
                            }
                            freindlyName = name;
                            ColorComboManager colorComboManager = ColorComboManager.getInstance(MyApplication.getInstance());
                            colorCombo = colorComboManager.getColorCombo();
                        } else {
                            freindlyName = memberInfo.checkAndGetName();
                            colorCombo = memberInfo.getColorCombo();

                            memberInfo.getLocationLog().setLatitude(markerPosition.latitude);
                            memberInfo.getLocationLog().setLongitude(markerPosition.longitude);
                        }

                        // Vehicle members get an asynchronously loaded car icon; everyone else
                        // gets a letter marker drawn right away.
                        if (GroupMember.isVehicle(memberInfo)) {
                            loadBitmapForMarker(null, freindlyName, memberInfo.getLocationLog());
                        } else {
                            MarkerOptions markerOptions = new MarkerOptions();
                            markerOptions.position(markerPosition)
                                    .title(freindlyName);
                            // The marker shows the label's first character, so freindlyName must
                            // be non-empty here.
                            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(AppUtils.createStyledMarkerBitmap(freindlyName.substring(0, 1), mActivity, colorCombo)));

                            mMap.addMarker(markerOptions);
                        }
                        // A single point has no destination row, and only this branch shows the
                        // directions button.
                        returnView.findViewById(R.id.ll_destination).setVisibility(View.GONE);
                        fab_directions.setVisibility(View.VISIBLE);
                        if (mActivity.getSupportActionBar() != null) {
                            mActivity.getSupportActionBar().setTitle(getResources().getString(R.string.location_details));
                        }

                        getAddressFromLocation(markerPosition, returnView.findViewById(R.id.tv_start));
                        ((TextView) returnView.findViewById(R.id.tv_time)).setText(timeStr);

                        // Replaces any earlier load callback; once tiles load, the camera centres
                        // on the point at zoom 14.
                        mMap.setOnMapLoadedCallback(null);
                        mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                            @Override
                            public void onMapLoaded() {
                                try {
                                    CameraPosition cameraPosition = new CameraPosition.Builder().target(markerPosition).zoom(14).build();
                                    mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    } else if (locationLogParent.getLocationType().equalsIgnoreCase("MOVING")) {
                        String strPolyCode = locationLogParent.getPolyLine();
                        String polyCodeUrl = locationLogParent.getMapUrl();
                        // Prefers the stored polyline and falls back to the one embedded in the
                        // map URL.
                        strPolyCode = TextUtils.isEmpty(strPolyCode) ? getPolyCodeFromUrl(polyCodeUrl) : strPolyCode;
                        final List<LatLng> polyPoints = DirectionsParser.decodePolyline(strPolyCode);
                        // At least two points are needed for a start and an end; otherwise no
                        // markers or route are drawn, but the camera callback below is still set.
                        if (polyPoints.size() > 1) {
                            // The first decoded point becomes the start entry, with the log's
                            // start time and marker "A".
                            Location2 loc = new Location2();
                            LatLng latLng = polyPoints.get(0);
                            loc.setLatitude(latLng.latitude);
                            loc.setLongitude(latLng.longitude);
                            loc.setTime(locationLogParent.getStartTime());
                            loc.setTripInfo("Start Trip");
                            locationList.add(loc);
                            MarkerOptions markerOptions = new MarkerOptions()
                                    .position(latLng)
                                    .title("A");
                            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(AppUtils.createDefaultMarkerBitmap("A", mActivity)));
                            mMap.addMarker(markerOptions);
                            getAddressFromLocation(latLng, returnView.findViewById(R.id.tv_start));

                            // The last decoded point becomes the end entry; latLng keeps this
                            // value for the "B" marker below.
                            loc = new Location2();
                            latLng = polyPoints.get(polyPoints.size() - 1);
                            loc.setLatitude(latLng.latitude);
                            loc.setLongitude(latLng.longitude);
                            loc.setTime(locationLogParent.getEndTime());
                            String tripInfo = "End Trip";
                            loc.setTripInfo(tripInfo);
                            getAddressFromLocation(latLng, returnView.findViewById(R.id.tv_dest));
                            locationList.add(loc);

                            // Works on a copy, so decimation does not change polyPoints, which the
                            // camera callback still uses for the bounds.
                            final List<LatLng> tempPoints = new ArrayList<>();
                            tempPoints.addAll(polyPoints);
                            StringBuilder urlString = new StringBuilder();

                            if (!tempPoints.isEmpty()) {
                                int size = tempPoints.size();
                                LatLng origin = tempPoints.get(0);
                                LatLng dest = tempPoints.get(size - 1);

                                // Dropping the first and last points leaves only the intermediate
                                // points, which become waypoints.
                                tempPoints.remove(origin);
                                tempPoints.remove(dest);

                                int cnt = tempPoints.size();

                                // Builds a Directions API request in walking mode; fetchDirections
                                // may retry it as driving.
                                urlString.append("https://maps.googleapis.com/maps/api/directions/json?origin=");// from
                                urlString.append(origin.latitude)
                                        .append(",")
                                        .append(origin.longitude);
                                urlString.append("&destination=");// to
                                urlString.append(dest.latitude)
                                        .append(",")
                                        .append(dest.longitude)
                                        .append("&mode=").append("walking").append("&sensor=false");

                                // Waypoints are added only when intermediate points remain; they
                                // are reduced with a count of 23 and sent encoded after "enc:". A
                                // two-point trip sends origin and destination only.
                                if (cnt > 0) {
                                    int decimateCount = 23;
                                    DirectionsParser.decimate(tempPoints, decimateCount);
                                    String poly = DirectionsParser.encodePolyline(tempPoints);

                                    urlString.append("&waypoints=").append("enc:").append(poly).append(":");
                                }
                            }

                            // The API key from resources is appended last, after all other
                            // parameters.
                            String url = urlString.append("&key=").append(mActivity.getResources().getString(R.string.google_api_key)).toString();

                            // Starts the route request; the polyline appears later, when the
                            // background task finishes.
                            setPolyLineCode(url);

                            markerOptions = new MarkerOptions()
                                    .position(latLng)
                                    .title("B");
                            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(AppUtils.createDefaultMarkerBitmap("B", mActivity)));
                            mMap.addMarker(markerOptions);

                            // Multiplying by 3.6 converts metres per second to km/h and is then
                            // rounded. For example, 12.5 becomes 45, shown as "45 kmph".
                            String distance = timeStr + " ," + getResources().getString(R.string.max_speed) + Math.round(locationLogParent.getSpeed() * 3.6) + " kmph";
                            ((TextView) returnView.findViewById(R.id.tv_time)).setText(distance);
                        }
                        // Fits the camera to every decoded point with 100 px padding. With no
                        // points, build() throws and the catch below logs it.
                        mMap.setOnMapLoadedCallback(null);
                        mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                            @Override
                            public void onMapLoaded() {
                                try {
                                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                                    for (LatLng location : polyPoints) {
                                        builder.include(location);
                                    }
                                    LatLngBounds bounds = builder.build();
                                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 100);
                                    mMap.moveCamera(cu);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure while marking, such as a null view or a missing activity, is logged and
            // leaves the map partly drawn.
            ex.printStackTrace();
        }
   }

    /**
     * With no network it shows an alert and draws no route. Otherwise it fetches directions in the
     * background and draws the route as a light blue geodesic polyline.
     */
    private void setPolyLineCode(String url) {
        if (!ConnectivityReceiver.isNetworkAvailable(mActivity)) {
            AppUtils3.showInternetAlert(mActivity);
            return;
        }
        new AsyncTask() {
            // Written by doInBackground through fetchDirections and read in onPostExecute; the
            // task's return value itself is always null.
            private List<LatLng> routePoints = null;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return fetchDirections(url);
            }

            @Override
            protected void onPostExecute(Object directionsResponse) {
                super.onPostExecute((String) directionsResponse);
                // The route is drawn only on API 17 and above, where isDestroyed can confirm the
                // activity is still alive.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (mActivity == null || mActivity.isDestroyed()) {
                        return;
                    }
                    if (routePoints != null && !routePoints.isEmpty()) {
                        mMap.addPolyline(new PolylineOptions().addAll(routePoints).color(mActivity.getResources().getColor(R.color.light_blue)).geodesic(true));
                    }
                }
            }

            // Fetches and parses the route into routePoints. If walking returns ZERO_RESULTS with
            // no points, it retries once as driving. The retry's URL no longer contains "walking",
            // so recursion stops there. IO or JSON errors leave routePoints unchanged.
            private String fetchDirections(String url) {
                try {
                    String result = ApiClient.fetchUrl(url);
                    DirectionsParser directionsParser = new DirectionsParser();
                    JSONObject jsonObject = new JSONObject(result);
                    DirectionsResponse response = directionsParser.parseRoute(jsonObject);
                    Logger.debug("LocationMapDetailFragment", response.getSummary());
                    Logger.debug("LocationMapDetailFragment", url);
                    routePoints = response.getPoints();

                    if ((routePoints == null || routePoints.isEmpty()) && !TextUtils.isEmpty(response.getStatus()) && response.getStatus().equalsIgnoreCase("ZERO_RESULTS") && url.contains("walking")) {
                        //try driving
                        url = url.replace("walking", "driving");
                        fetchDirections(url);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }

    /**
     * Loads a car icon on a pool thread and adds a marker at location when the icon is ready. If
     * loading fails it falls back to a letter marker built from markerName. If markerName is also
     * empty, the marker keeps the default icon.
     */
    protected void loadBitmapForMarker(final String name, final String markerName, LocationLogParent location) {
        AsyncTask<Object, Object, Bitmap> imageTask = new AsyncTask<Object, Object, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Object... params) {
                return loadCarBitmap();
            }

            @Override
            protected void onPostExecute(Bitmap image) {
                super.onPostExecute(image);
                if (mActivity != null) {
                    MarkerOptions markerOptions = new MarkerOptions()
                            .position(new LatLng(location.getLatitude(), location.getLongitude()));

                    if (image != null) {
                        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(image));
                    } else if (!TextUtils.isEmpty(markerName)) {
                        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(AppUtils.createMarkerBitmap(markerName.substring(0, 1), mActivity, -1)));
                    }
                    mMap.addMarker(markerOptions);
                }
            }

            // Picasso's get() loads synchronously, so this must run off the main thread. A width
            // of 40 dp with height 0 keeps the aspect ratio, and onlyScaleDown prevents enlarging
            // smaller images.
            private Bitmap loadCarBitmap() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_MORE_FAVORABLE);
                Bitmap vehichemarker = null;
                try {
                    vehichemarker = com.squareup.picasso.Picasso.with(mActivity.getApplicationContext())
                            .load(R.drawable.car_gray)
                            .resize(ViewUtils.dpToPx(40.0F), 0)
                            .onlyScaleDown()
                            .get();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return vehichemarker;
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            imageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            imageTask.execute();
    }
}
