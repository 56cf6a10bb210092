/*
 * Shows the device's stored stops (the LocationLog rows with POLYGON_ID -1, ordered by
 * WAY_POINT_ID) as a list, where each stop can be shown on a map, edited, deleted or followed by a
 * new stop, and saves the reordered list back. Edits and inserts open AddNewBizRouteStopFrag
 * inside CommonActivity for a result, with codes 645 and 646. The field selectedRouteElement
 * carries the stop from the click handler to onActivityResult, so it must be set before each
 * launch. The share menu item exports the list to a spreadsheet once storage permissions are held.
 * Saving finishes the activity, or for admins first opens ViewPolygonFrag.
 */
package com.daltano.app.senior.fragments;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.junior.models.LocationLog;
import com.daltano.app.senior.activity.CommonActivity;
import com.daltano.app.views.CustomFontTextView;
import com.vehicle.app.vd.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

public class LocationRecordFrag extends CustomFragment
{
    /**
     * Built over the same list object as routeElements, so adding to or removing from
     * routeElements shows up after notifyDataSetChanged.
     */
    LocationRecordFrag.RouteStopAdapter routeAdapter;
    long memberId;
    String day;
    AppCompatActivity mActivity;
    View returnView;
    ArrayList<LocationLog> routeElements;
    /**
     * Stop being edited (code 645) or inserted (code 646). The row click handlers set it just
     * before the editor opens, and onActivityResult reads it back. It is null until the first such
     * click.
     */
    LocationLog selectedRouteElement = null;
    /**
     * Receives the database id of each stop removed with a row's delete button.
     */
    JSONArray deleteArray = new JSONArray();
    /**
     * Set once an inserted stop comes back from the editor.
     */
    boolean isElementAdded = false;
    /**
     * Read from the arguments. Admins get no options menu and go on to ViewPolygonFrag after
     * saving.
     */
    boolean isAdmin = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The view is inflated and the list loaded only on the first call; later calls return the
        // same view and list, keeping edits not yet saved.
        if (returnView == null) {
            returnView = inflater.inflate(R.layout.new_bizz_route_edit,
                    container, false);
            mActivity = (AppCompatActivity) getActivity();
            String name = null;
            if (getArguments() != null) {
                memberId = getArguments().getLong("memberId");
                day = getArguments().getString("day");
                name = getArguments().getString("name");
                isAdmin = getArguments().getBoolean("isAdmin");
            }
            // Runs after onCreate, so it replaces the setHasOptionsMenu(true) set there: the share
            // menu appears only when isAdmin is false.
            setHasOptionsMenu(!isAdmin);
            returnView.findViewById(R.id.cv_user).setVisibility(View.GONE);
            ((TextView) returnView.findViewById(R.id.tv_mem_name)).setText(name);
            ((TextView) returnView.findViewById(R.id.tv_day_name)).setText(day);
            // Loads every row with POLYGON_ID -1, sorted by WAY_POINT_ID.
            routeElements = (ArrayList<LocationLog>) LocationLog.find(LocationLog.class, "POLYGON_ID=?", new String[]{"-1"}, null, "WAY_POINT_ID", null);
            // Must follow the load, because the adapter keeps a reference to routeElements.
            initRecyclerView(returnView);
            TextView ok = returnView.findViewById(R.id.tv_set);
            ok.setText(mActivity.getString(R.string.save));
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no stops, Save does nothing and the screen stays open.
                    if (!routeElements.isEmpty()) {
                        for (int i = 0; i < routeElements.size(); i++) {
                            LocationLog element = routeElements.get(i);
                            // Way point ids are renumbered from list order, starting at 1.
                            // Example: after a stop is inserted between the first two of three,
                            // the four rows get 1, 2, 3, 4, and the old second and third stops
                            // move to 3 and 4.
                            element.setWayPointId(i + 1);
                            // kept with the device's stops (POLYGON_ID -1), also the ones added here
                            element.setPolygonId(-1);
                            element.save();
                        }
                        if (isAdmin) {
                            // Result code 100 comes back to onActivityResult, which finishes this
                            // activity on RESULT_OK.
                            goToViewPolgonFrag(routeElements);
                        }else {
                            mActivity.finish();
                        }
                    }
                }
            });
        }
        return returnView;
    }

    private void initRecyclerView(View v) {
        RecyclerView rv = v.findViewById(R.id.rcv_attendance_report);
        LinearLayoutManager llm = new LinearLayoutManager(mActivity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(llm);
        routeAdapter = new LocationRecordFrag.RouteStopAdapter(routeElements);
        rv.setAdapter(routeAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears any items already in the menu so only the share menu's items are shown.
        menu.clear();
        inflater.inflate(R.menu.share, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * When needPermission is true, any missing storage permission is requested and the method
     * stops; doDownload is forced true when both are already held. Both callers pass (true,
     * false), so export happens only once both permissions are granted. Below Android M, a missing
     * permission just returns without asking.
     */
    private void startDownloadService(boolean needPermission, boolean doDownload) {
        if (needPermission) {
            Set<String> reqPermissions = new HashSet<>();
            if (!AppUtils3.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE", mActivity)) {
                reqPermissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
            }
            if (!AppUtils3.hasPermission("android.permission.READ_EXTERNAL_STORAGE", mActivity)) {
                reqPermissions.add("android.permission.READ_EXTERNAL_STORAGE");
            }
            if (!reqPermissions.isEmpty()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Request code 2; the answer arrives in onRequestPermissionsResult, which
                    // calls back in here to check again.
                    requestPermissions(
                            reqPermissions.toArray(new String[reqPermissions.size()]),
                            2);
                }
                return;
            } else {
                doDownload = true;
            }
        }

        if (doDownload) {
            String fileName = "LocationLogs.xls";
            // Writes routeElements, including edits not yet saved, to LocationLogs.xls, and passes
            // the file to AppUtils.shareFile only if it exists.
            File excel = AppUtils.exportLocationsToExcel(fileName, routeElements);
            if (excel.exists()) {
                AppUtils.shareFile(mActivity, excel);
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any request code is handled, and only the first result is checked (0 is
        // PERMISSION_GRANTED). startDownloadService re-checks both permissions before exporting.
        if (grantResults.length > 0 && grantResults[0] == 0) {
            startDownloadService(true, false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_share) {
            startDownloadService(true, false);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void notifyDataSetChanged() {
        // Does nothing before initRecyclerView has built the adapter; otherwise it refreshes the
        // rows and the empty-list notice together.
        if (routeAdapter != null) {
            routeAdapter.notifyDataSetChanged();
            checkAndHandleNoRecordException();
        }
    }

    private void checkAndHandleNoRecordException() {
        View noRecordView = returnView.findViewById(R.id.layout_no_record_found);
        // The adapter still shows its single add row when the list is empty, so this notice
        // appears alongside a way to add the first stop.
        if (routeElements.isEmpty()) {
            noRecordView.setVisibility(View.VISIBLE);
        } else {
            noRecordView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results change nothing.
        if (Activity.RESULT_OK == resultCode) {
            // 100 is the return from ViewPolygonFrag after saving.
            if (requestCode == 100) {
                mActivity.finish();
            } else if (requestCode == 675) {

            } else if (requestCode == 645 || requestCode == 646) {
                // Codes 645 (edit) and 646 (insert) share this update of selectedRouteElement. A
                // non-null Address in the Message extra sets the address text and coordinates;
                // otherwise the old ones stay. stopName is always taken from its own extra, even
                // when that is null.
                Address address = data.getExtras().getParcelable("Message");
                String stopName = null;
                if (address != null) {
                    stopName = address.getAddressLine(0);
                    double lat = address.getLatitude();
                    double lng = address.getLongitude();
                    selectedRouteElement.setAddress(stopName);
                    selectedRouteElement.setLatitude(lat);
                    selectedRouteElement.setLongitude(lng);
                }

                stopName = data.getExtras().getString("stopName");
                selectedRouteElement.setStopName(stopName);
                if (requestCode == 645) {
                    // The edited stop is already in the list and was updated in place.
                } else if (requestCode == 646) {
                    isElementAdded = true;
                    // The way point id set at click time serves as the insertion index, one past
                    // the clicked row. Example: Add on position 1 gives 2, and with 4 stops the
                    // new stop is inserted at index 2, right after the clicked row. When the index
                    // is not below the size, the stop is appended, which is the same place.
                    if (routeElements.size() > selectedRouteElement.getWayPointId()) {
                        routeElements.add(selectedRouteElement.getWayPointId(), selectedRouteElement);
                    } else {
                        routeElements.add(selectedRouteElement);
                    }
                }
                // Refreshes the rows after both an edit and an insert, and updates the empty-list
                // notice.
                notifyDataSetChanged();
            }
        }
    }

    private void goToAddNewBizRouteStopFrag(double latitude, double longitude,
                                            String stopName, String address, String fragTitle,
                                            int requestCode) {
        // Opens the stop editor in CommonActivity with the given values prefilled; its reply comes
        // back to onActivityResult under requestCode.
        Intent frag = new Intent(mActivity, CommonActivity.class);
        frag.putExtra("frag_name", AddNewBizRouteStopFrag.class.getSimpleName());
        frag.putExtra("title", fragTitle);
        frag.putExtra("latitude", latitude);
        frag.putExtra("longitude", longitude);
        frag.putExtra("stopName", stopName);
        frag.putExtra("address", address);
        startActivityForResult(frag, requestCode);
    }

    private void goToViewPolgonFrag(ArrayList<LocationLog> routeElements) {
        Intent frag = new Intent(mActivity, CommonActivity.class);
        frag.putExtra("frag_name", ViewPolygonFrag.class.getSimpleName());
        // The whole list, already renumbered and saved, goes as the mList extra. Code 100 lets
        // onActivityResult finish this screen when the polygon view returns RESULT_OK.
        frag.putExtra("mList", routeElements);
        frag.putExtra("title", "View polyline");
        startActivityForResult(frag, 100);
    }

    /**
     * View type 0 is a stop row with map, edit, delete and add buttons. Type 1 is a single
     * add-location row, which exists only when the list is empty.
     */
    final class RouteStopAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<LocationLog> routeStops;

        public RouteStopAdapter(List<LocationLog> routeStops) {
            this.routeStops = routeStops;
        }

        @Override
        public final int getItemCount() {
            // An empty list still yields one row, the add row.
            if (routeStops.isEmpty()) {
                return 1;
            }
            return routeStops.size();
        }

        @Override
        public final int getItemViewType(int position) {
            // Example: for an empty list, position 0 is not below size 0, so the row gets type 1.
            if (position < routeStops.size()) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                View old_view = mActivity.getLayoutInflater().inflate(R.layout.item_new_biz_route_edit,
                        parent, false);
                return new LocationRecordFrag.RouteStopAdapter.RouteStopViewHolder(old_view);
            } else {
                View view = mActivity.getLayoutInflater().inflate(R.layout.item_add_new_location,
                        parent, false);
                return new LocationRecordFrag.RouteStopAdapter.AddLocationViewHolder(view);
            }
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder holder,
                                           final int position)
        {
            if (position < routeStops.size()) {
                final LocationRecordFrag.RouteStopAdapter.RouteStopViewHolder routeStopViewHolder =
                        (RouteStopViewHolder) holder;

                // Display the route stop name.
                final LocationLog stop = routeStops.get(position);
                routeStopViewHolder.routeNameView.setText(stop.getStopName());

                // Map button click listener.
                routeStopViewHolder.mapButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils3.showLocationOnMap(mActivity, stop.getLatitude(), stop.getLongitude(), stop.getStopName());
                    }
                });

                // Edit button click listener.
                routeStopViewHolder.editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The stop is the same object held in routeElements, so onActivityResult
                        // edits it in place without adding it again.
                        selectedRouteElement = stop;
                        goToAddNewBizRouteStopFrag(stop.getLatitude(), stop.getLongitude(),
                                stop.getStopName(), stop.getAddress(), mActivity.getString(R.string.edit_location),
                                645);
                    }
                });

                // Delete button click listener.
                routeStopViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row is deleted from the database at once, not at Save. The remaining
                        // stops keep their old way point ids until Save renumbers them.
                        deleteArray.put(stop.getId());
                        routeStops.remove(stop);
                        LocationRecordFrag.this.notifyDataSetChanged();
                        stop.delete();
                    }
                });

                // Add button click listener: inserts a new stop after this one.
                routeStopViewHolder.addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedRouteElement = new LocationLog();
                        // onActivityResult reads position + 1 as the index to insert at, which
                        // places the new stop after this row; Save later replaces it with the
                        // final number.
                        selectedRouteElement.setWayPointId(position + 1);
                        goToAddNewBizRouteStopFrag(selectedRouteElement.getLatitude(),
                                selectedRouteElement.getLongitude(), selectedRouteElement.getStopName(),
                                selectedRouteElement.getAddress(), mActivity.getString(R.string.add_location),
                                646);
                    }
                });
            } else {
                // This row exists only when the list is empty, so position is 0, and the new stop
                // gets way point id 1 and is appended.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedRouteElement = new LocationLog();
                        selectedRouteElement.setWayPointId(position + 1);
                        goToAddNewBizRouteStopFrag(selectedRouteElement.getLatitude(),
                                selectedRouteElement.getLongitude(), selectedRouteElement.getStopName(),
                                selectedRouteElement.getAddress(), mActivity.getString(R.string.add_location),
                                646);
                    }
                });


            }
        }

        final class AddLocationViewHolder extends RecyclerView.ViewHolder {
            public AddLocationViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Each row's views are looked up once when the row is inflated; onBindViewHolder attaches
         * fresh listeners to them on every bind.
         */
        final class RouteStopViewHolder extends RecyclerView.ViewHolder {
            public CustomFontTextView addButton;
            public CustomFontTextView deleteButton;
            public CustomFontTextView editButton;
            public CustomFontTextView mapButton;
            public CustomFontTextView routeNameView;

            public RouteStopViewHolder(View view) {
                super(view);

                routeNameView = view.findViewById(R.id.tv_route_name);

                mapButton = view.findViewById(R.id.tv_map);
                addButton = view.findViewById(R.id.tv_add);
                deleteButton = view.findViewById(R.id.tv_delete);
                editButton = view.findViewById(R.id.tv_edit);
            }
        }
    }

}
