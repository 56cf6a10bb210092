package com.daltano.app.senior.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltano.app.familyhawkutil.PlaceSearch;
import com.daltano.app.senior.client.LocationTracker2;
import com.daltano.app.senior.model.LabelledStrings;
import com.google.android.gms.maps.model.LatLng;
import com.vehicle.app.vd.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Place search: what is typed goes to the places autocomplete (PlaceSearch), near the extra "loc"
 * (or this device's last fix); a tapped prediction returns as the extra "placeModel" (a
 * LabelledStrings: hint = name, label = address, value = place id) with RESULT_OK. With
 * "showChooseMyLocation" a first row returns this device's position as the extra "loc" (a
 * LatLng). "searchHint" is the search field's hint. Back cancels.
 */
public class PlacesActivity extends AppCompatActivity {

    EditText et_search;
    TextView tv_my_location;
    TextView tv_no_result;
    final List<LabelledStrings> places = new ArrayList<>();
    PlaceAdapter adapter;
    LatLng near;
    AsyncTask<String, Void, ArrayList<LabelledStrings>> searchTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_places);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.search_place);
        }
        near = getIntent().getParcelableExtra("loc");
        if (near == null && LocationTracker2.lastLog != null) {
            near = new LatLng(LocationTracker2.lastLog.getLatitude(), LocationTracker2.lastLog.getLongitude());
        }
        et_search = findViewById(R.id.et_search);
        String hint = getIntent().getStringExtra("searchHint");
        if (!TextUtils.isEmpty(hint)) {
            et_search.setHint(hint);
        }
        tv_my_location = findViewById(R.id.tv_my_location);
        tv_my_location.setVisibility(getIntent().getBooleanExtra("showChooseMyLocation", false) ? View.VISIBLE : View.GONE);
        tv_my_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseMyLocation();
            }
        });
        tv_no_result = findViewById(R.id.tv_no_result);
        ListView lv_places = findViewById(R.id.lv_places);
        adapter = new PlaceAdapter();
        lv_places.setAdapter(adapter);
        lv_places.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = new Intent();
                result.putExtra("placeModel", places.get(position));
                setResult(RESULT_OK, result);
                finish();
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString().trim());
            }
        });
    }

    void chooseMyLocation() {
        if (LocationTracker2.lastLog == null) {
            Toast.makeText(this, R.string.location_not_known, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent result = new Intent();
        result.putExtra("loc", new LatLng(LocationTracker2.lastLog.getLatitude(), LocationTracker2.lastLog.getLongitude()));
        setResult(RESULT_OK, result);
        finish();
    }

    /** Runs one search at a time; a newer text cancels the one still running. */
    void search(final String input) {
        if (searchTask != null) {
            searchTask.cancel(false);
            searchTask = null;
        }
        if (input.isEmpty()) {
            places.clear();
            adapter.notifyDataSetChanged();
            tv_no_result.setVisibility(View.GONE);
            return;
        }
        final String apiKey = getString(R.string.google_api_key);
        searchTask = new AsyncTask<String, Void, ArrayList<LabelledStrings>>() {
            @Override
            protected ArrayList<LabelledStrings> doInBackground(String... params) {
                return PlaceSearch.searchPlaces(PlacesActivity.this, input, apiKey, near);
            }

            @Override
            protected void onPostExecute(ArrayList<LabelledStrings> result) {
                if (isFinishing() || isCancelled()) {
                    return;
                }
                places.clear();
                if (result != null) {
                    places.addAll(result);
                }
                adapter.notifyDataSetChanged();
                tv_no_result.setText(result == null ? R.string.server_wrong_message : R.string.no_place_found);
                tv_no_result.setVisibility(places.isEmpty() ? View.VISIBLE : View.GONE);
            }
        };
        searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if (searchTask != null) {
            searchTask.cancel(false);
        }
        super.onDestroy();
    }

    final class PlaceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return places.size();
        }

        @Override
        public Object getItem(int position) {
            return places.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : LayoutInflater.from(PlacesActivity.this).inflate(R.layout.item_place, parent, false);
            LabelledStrings place = places.get(position);
            ((TextView) view.findViewById(R.id.tv_place_name)).setText(place.hint);
            ((TextView) view.findViewById(R.id.tv_place_address)).setText(place.label);
            return view;
        }
    }
}
