/*
 * Shows places near a given coordinate and lets the user check in at one of them, or at a place
 * found through a search screen. onCreateView reads the coordinate and ids from the arguments and
 * builds a Google Places nearby-search URL. It then starts a background fetch whose parsed results
 * are appended to mList, the list the adapter displays. Tapping a card, or returning from the
 * search screen with a place whose coordinates are then looked up by place id, leads to
 * sendCheckInDataToServer, which posts the check-in and finishes the host activity on success.
 * mActivity is set in onCreateView and cleared in onDestroy, so callbacks test it before touching
 * the UI.
 */
package com.daltano.app.senior.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.familyhawkutil.MyApplication;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.junior.models.GroupMember;
import com.daltano.app.senior.activity.PlacesActivity;
import com.daltano.app.senior.client.ConnectivityReceiver;
import com.daltano.app.senior.client.LocationTracker2;
import com.daltano.app.senior.model.Location2;
import com.daltano.app.senior.model.LabelledStrings;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.Picasso;
import com.vehicle.app.vd.R;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckInFragment extends CustomFragment
{
	/**
	 * Ids copied from the arguments and sent unchanged in every check-in body; they stay 0 when no
	 * arguments were passed.
	 */
	long parId, grpId;
	/**
	 * Centre of the nearby search, also used as the coordinate of the HOME and WORK rows.
	 */
	double latitude, longitude;
	/**
	 * Text of the form "lat,lng" for the search URL, so 12.5 and 77.6 give "12.5,77.6"; it stays
	 * null without arguments.
	 */
	String latLong;
	/**
	 * Host activity; set in onCreateView and set to null in onDestroy, which is why network
	 * callbacks test it before use.
	 */
	AppCompatActivity mActivity;
	GroupMember groupMember;
	/**
	 * Backing list shared by reference with cardAdapter, so adding here and then calling
	 * notifyDataSetChanged is how rows appear.
	 */
	ArrayList<Location2> mList = new ArrayList<>();
	CardAdapter cardAdapter;
	/**
	 * Token from the last nearby-search response, written by parseNearbyLocJson and appended by
	 * getNearbySearchUrl when non-empty; null on the first request.
	 */
	String pageToken = null;
	String urlForPlaceDetails = "https://maps.googleapis.com/maps/api/place/details/json?placeid=";
	/**
	 * Last progress dialog opened by sendCheckInDataToServer, kept so onDestroy can dismiss it if
	 * it is still showing.
	 */
	ProgressDialog checkInDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.check_in_fragment, container, false);
		mActivity = (AppCompatActivity) getActivity();
		// Without arguments the coordinates remain 0, latLong remains null and groupMember remains
		// null, so no memberId is sent later.
		if (getArguments() != null)
		{
			latitude = getArguments().getDouble("latitude");
			longitude = getArguments().getDouble("longitude");
			latLong = latitude + "," + longitude;

			parId = getArguments().getLong("parentId");
			grpId = getArguments().getLong("groupId");
			// Read with the untyped get and cast, so the argument must hold a GroupMember or the
			// cast throws ClassCastException.
			groupMember = (GroupMember) getArguments().get("groupMember");
		}
		// Needed for onCreateOptionsMenu to be called so this fragment's search menu is shown.
		setHasOptionsMenu(true);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(mActivity);
		mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		RecyclerView rcvChecIn = view.findViewById(R.id.rcv_check_in);
		rcvChecIn.setLayoutManager(mLayoutManager);
		cardAdapter = new CardAdapter(mList);
		rcvChecIn.setAdapter(cardAdapter);
		// First page only: pageToken is still null here, so the URL carries no pagetoken
		// parameter.
		fetchDataFromGoogleServer(getNearbySearchUrl(latLong, pageToken));
		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first removes items the host added, leaving only the search menu.
		menu.clear();
		inflater.inflate(R.menu.search, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Resolves the coordinates of a place chosen on the search screen by calling the Places
	 * details endpoint with labelledStrings.value as the place id, then hands a Location2 built
	 * from result.geometry.location to sendCheckInDataToServer. The hint becomes the name and the
	 * label the address, matching how nearby results fill the same fields. A response that is
	 * null, not SUCCESS or without a body is dropped silently; a body missing result, geometry or
	 * location shows the no-place toast.
	 */
	private void getLocationFromPlaceId(LabelledStrings strings){
		final LabelledStrings labelledStrings = strings;
		try {
			// The place id is URL-encoded as UTF-8 before being appended; the encoding exception
			// caught below can only come from that call.
			StringBuilder urlRequest = new StringBuilder(urlForPlaceDetails).append(URLEncoder.encode(labelledStrings.value, "utf8"))
					.append("&key=" + mActivity.getString(R.string.google_api_key));
			ApiClient.getInstance(mActivity).post(urlRequest.toString(), null, ApiClient.METHOD_GET, new ApiClient.ResponseCallback2() {
				@Override
				public void onResponse(ApiClient.ApiResponse apiResponse) {
					if(mActivity!=null) {
						if ((apiResponse != null)
								&& (apiResponse.statusCode == ApiClient.ApiResponse.SUCCESS)
								&& (apiResponse.body != null)) {
							try{
								JSONObject object = new JSONObject(apiResponse.body);
								JSONObject resultObj = object.getJSONObject("result");
								JSONObject geometryObj = resultObj.getJSONObject("geometry");
								JSONObject locationObj = geometryObj.getJSONObject("location");
								Double longitude = locationObj.getDouble("lng");
								Double latitude = locationObj.getDouble("lat");

								Location2 location = new Location2();
								location.setTimeInString(labelledStrings.hint);
								location.setMarkerAddress(labelledStrings.label);

								location.setLatitude(latitude);
								location.setLongitude(longitude);
                                sendCheckInDataToServer(location);
							}catch (JSONException e1) {
							    e1.printStackTrace();
							    AppUtils3.showToast(mActivity, mActivity.getString(R.string.no_place_found), Toast.LENGTH_LONG);
							}
						}
					}
				}
			});

		} catch (UnsupportedEncodingException e) {
		    e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 500 is the request code used by goToLocSearch; a cancelled search or a missing intent
		// leaves the screen unchanged.
		if (requestCode == 500 && resultCode == Activity.RESULT_OK && data != null) {
			Serializable placeObj = data.getSerializableExtra("placeModel");
			// The instanceof test also rejects null, so extras of any other type are ignored.
			if (placeObj != null && placeObj instanceof LabelledStrings) {
				LabelledStrings strings = (LabelledStrings) placeObj;
				getLocationFromPlaceId(strings);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.item_search) {
			goToLocSearch();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	/**
	 * @return nearby search google url
	 */
	private String getNearbySearchUrl(String latLng, String nextPageToken){
		// Builds location=<latLng>&radius=200&key=<key>, for example
		// "location=12.5,77.6&radius=200&key=K", with &pagetoken=<token> added only for a
		// non-empty token; the values are appended without URL encoding.
		StringBuilder placesUrl = new StringBuilder("https://maps.googleapis.com/maps/api/place/nearbysearch/json?");

		placesUrl.append("location=");
		placesUrl.append(latLng);
		placesUrl.append("&radius=");
		placesUrl.append("200");
		placesUrl.append("&key=");
		placesUrl.append(mActivity.getResources().getString(R.string.google_api_key));

		if(!TextUtils.isEmpty(nextPageToken)){
			placesUrl.append("&pagetoken=");
			placesUrl.append(nextPageToken);
		}

		return placesUrl.toString();
	}
	/**
	 * Opens PlacesActivity for a place search, centred on LocationTracker2.lastLog when one
	 * exists; the choice comes back to onActivityResult under request code 500.
	 */
	private void goToLocSearch() {
		LatLng ll = null;
		if (LocationTracker2.lastLog != null) {
			ll = new LatLng(LocationTracker2.lastLog.getLatitude(),
					LocationTracker2.lastLog.getLongitude());
		}
		Intent mapsIntent = new Intent(mActivity, PlacesActivity.class);
		mapsIntent.putExtra("showChooseMyLocation", false);
		if (ll != null) {
			mapsIntent.putExtra("loc", ll);
		}
		startActivityForResult(mapsIntent, 500);
	}

	/**
	 *
	 * A method to download json data from url
	 */
	private void fetchDataFromGoogleServer(final String placesUrl){
		// With no network an alert is shown and no request is made, leaving the list as it was.
		if(!ConnectivityReceiver.isNetworkAvailable(mActivity)){
			AppUtils3.showInternetAlert(mActivity);
			return;
		}
		// Downloads and parses on a pool thread, then merges into mList on the main thread in
		// onPostExecute; the parsed list travels through the nearbyPlaces field, not through the
		// String result, which is always null.
		new AsyncTask<String, Void, String>() {

			private List<Location2> nearbyPlaces;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

			}

			@Override
			protected String doInBackground(String... arg0) {
				return loadNearbyPlaces();

			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// A failed download or parse leaves nearbyPlaces null, so nothing is added and no
				// HOME or WORK rows appear either.
				if(mActivity!=null && nearbyPlaces!=null) {
					// From API 17 the list grows across calls: HOME and WORK are inserted only
					// while mList is empty, and later results go after earlier ones, so a first
					// call returning 3 places gives 5 rows.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
						if (mActivity.isFinishing())
							return;
						if (mList.isEmpty()) {
							Location2 home = new Location2();
							home.setTimeInString("HOME");
							home.setMarkerAddress("");
							home.setLatitude(latitude);
							home.setLongitude(longitude);
							// The date field carries the icon location the adapter loads with
							// Picasso, the same field parseNearbyLocJson fills from "icon".
							home.setDate("http://maps.google.com/mapfiles/ms/icons/blue.png");
							mList.add(home);
							Location2 work = new Location2();
							work.setTimeInString("WORK");
							work.setMarkerAddress("");
							work.setLatitude(latitude);
							work.setLongitude(longitude);
							work.setDate("http://maps.google.com/mapfiles/ms/icons/blue.png");
							mList.add(work);
						}

						mList.addAll(nearbyPlaces);
						notifyDataSetChanged();
					} else {
						// Below API 17 the list is cleared first, so each call shows HOME, WORK
						// and only the latest results; the emptiness check after clearing is then
						// always true.
						mList.clear();
						if (mList.isEmpty()) {
							Location2 home = new Location2();
							home.setTimeInString("HOME");
							home.setMarkerAddress("");
							home.setLatitude(latitude);
							home.setLongitude(longitude);
							home.setDate("http://maps.google.com/mapfiles/ms/icons/blue.png");
							mList.add(home);
							Location2 work = new Location2();
							work.setTimeInString("WORK");
							work.setMarkerAddress("");
							work.setLatitude(latitude);
							work.setLongitude(longitude);
							work.setDate("http://maps.google.com/mapfiles/ms/icons/blue.png");
							mList.add(work);
						}

						mList.addAll(nearbyPlaces);
						notifyDataSetChanged();
					}
				}
			}

			private String loadNearbyPlaces() {
				// On Android lower values run first, so -1 is one step above the default thread
				// priority of 0.
				android.os.Process.setThreadPriority(-1);
				String data = null;
				try {
					// Any exception from the fetch or the parse, including a null body, is only
					// printed, leaving nearbyPlaces null.
					data = ApiClient.fetchUrl(placesUrl);

					// Parsing the response data
	                JSONObject jObject = new JSONObject(data);
	                nearbyPlaces = parseNearbyLocJson(jObject);
	                return null;

				} catch (JSONException jsonE) {
					jsonE.printStackTrace();
				} catch(Exception e) {
					e.printStackTrace();
				}

				return null;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}


	/**
	 * Parse the json response and form the list of nearby location
	 * @param jObject json response data
	 * @return List of all nearby location
	 */
	public List<Location2> parseNearbyLocJson(JSONObject jObject) throws JSONException {
		// Builds one Location2 per entry of "results": name goes to timeInString, vicinity to
		// markerAddress and icon to date, each only when present.
		List<Location2> jList = new ArrayList<>();

		if(jObject.has("results")){
			JSONArray results = jObject.getJSONArray("results");

			for(int i=0; i<results.length(); i++){
				JSONObject object = results.getJSONObject(i);

				Location2 location = new Location2();
                if(object.has("name"))
				    location.setTimeInString(object.getString("name"));
                if(object.has("vicinity"))
				    location.setMarkerAddress(object.getString("vicinity"));
                if(object.has("icon"))
	                location.setDate(object.getString("icon"));

				// Every entry must have geometry.location or the JSONException ends the whole
				// parse; a missing lat or lng becomes NaN through optDouble.
				JSONObject jGeometry = object.getJSONObject("geometry");
				JSONObject jLocation = jGeometry.getJSONObject("location");

				location.setLatitude(jLocation.optDouble("lat"));
				location.setLongitude(jLocation.optDouble("lng"));
				jList.add(location);
			}
		}
		// Side effect: pageToken is set to next_page_token, or reset to null when absent, for the
		// next URL built by getNearbySearchUrl.
		if(jObject.has("next_page_token")){
			pageToken = jObject.getString("next_page_token");
		} else {
			pageToken = null;
		}
		return jList;
	}
	private void notifyDataSetChanged(){
		cardAdapter.notifyDataSetChanged();
	}

	/**
	 * POST the chosen check-in location to the server
	 */
	final void sendCheckInDataToServer(Location2 location) {
		// Does nothing once the fragment has been destroyed, since mActivity is then null.
		if (mActivity != null) {
			final ProgressDialog progressDialog = new ProgressDialog(mActivity);
			// Stored so onDestroy can dismiss it if the response has not come back yet.
			checkInDialog = progressDialog;
			progressDialog.show();
			// The dialog is shown before the network check and dismissed at once when offline.
			if (!ConnectivityReceiver.isNetworkAvailable(mActivity)) {
				AppUtils3.showInternetAlert(mActivity);
				progressDialog.dismiss();
				return;
			}

			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("parentId",parId);
				// memberId is left out of the body when no GroupMember was passed in the
				// arguments.
				if(groupMember!=null)
					jsonObject.put("memberId",groupMember.getMemberId());
				jsonObject.put("groupId",grpId);
				jsonObject.put("latitude",location.getLatitude());
				jsonObject.put("longitude",location.getLongitude());
				// Name and address joined by ", ": "Cafe" and "Main St" give "Cafe, Main St";
				// HOME and WORK have no address and go alone.
				jsonObject.put("addressType",location.getTimeInString()+(TextUtils.isEmpty(location.getMarkerAddress()) ? "" : ", "+location.getMarkerAddress()));
			} catch (JSONException e) {
				e.printStackTrace();
			}

            String url = "https://service.example/group/check-in";
            // A SUCCESS response whose body status is "SUCCESS" in any letter case finishes the
            // host with RESULT_OK; a body with err shows its errorMessage; a FAILURE status shows
            // the response message; other outcomes only close the dialog.
            ApiClient.getInstance(mActivity).post(url, jsonObject, new ApiClient.ResponseCallback2() {
                @Override
                public void onResponse(ApiClient.ApiResponse apiResponse) {

                    if (mActivity != null) {
                        if ((apiResponse != null)
                                && (apiResponse.statusCode == ApiClient.ApiResponse.SUCCESS)) {
                            try {
                                JSONObject data = new JSONObject(apiResponse.body);
                                if (data.has("status") && data.getString("status").equalsIgnoreCase("SUCCESS")) {
                                    AppUtils3.showToast(mActivity, "CheckIn Successful", Toast.LENGTH_LONG);
                                    Intent intent = new Intent();
                                    mActivity.setResult(Activity.RESULT_OK, intent);
                                    mActivity.finish();
                                } else if (data.has("err")) {
                                    JSONObject error = data.getJSONObject("err");
                                    String errorMessage = error.getString("errorMessage");
                                    AppUtils3.showToast(mActivity, errorMessage, Toast.LENGTH_LONG);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else if (apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.FAILURE) {
                            Toast.makeText(mActivity, apiResponse.message, Toast.LENGTH_SHORT).show();
                        }
                        // Closed after every response handled while mActivity is set, whether or
                        // not it succeeded.
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                    }
                }
            });
        }
	}

    @Override
	public void onDestroy() {
		super.onDestroy();
		// A response arriving after this point finds mActivity null and skips the UI, so the
		// dialog is dismissed here instead.
		if (checkInDialog != null && checkInDialog.isShowing())
			checkInDialog.dismiss();
		mActivity = null;
	}

    /**
     * Adapter for the nearby place cards
     */
    final class CardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * The fragment's mList itself, so changes to mList show once notifyDataSetChanged is
         * called.
         */
        private List<Location2> items;

        @Override
        public int getItemCount() {
            return items.size();
        }

        // Provide a reference to the type of views you're using
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView nameText;
            public TextView addressText;
            public ImageView icon;

            public MyViewHolder(View view) {
                super(view);

                icon = view.findViewById(R.id.iv_loc_pic);
                nameText = view.findViewById(R.id.tv_loc_name);
                addressText = view.findViewById(R.id.tv_loc_address);
            }
        }

        public CardAdapter(List<Location2> items) {
            this.items = items;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public CardAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent,
                                                           int viewType) {
            // create a new view
            View itemLayoutView = mActivity.getLayoutInflater().inflate(R.layout.check_in_item, parent, false);
            return new MyViewHolder(itemLayoutView);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder always returns a MyViewHolder.
            CardAdapter.MyViewHolder viewHolder = (CardAdapter.MyViewHolder) holder;
            final Location2 model = items.get(position);

            viewHolder.nameText.setText(model.getTimeInString());
            viewHolder.addressText.setText(model.getMarkerAddress());

	        // onlyScaleDown shrinks icons larger than 60 by 60 pixels and leaves smaller ones at
	        // their own size.
	        Picasso.with(MyApplication.getInstance()).load(model.getDate())
			        .resize(60, 60)
			        .onlyScaleDown()
			        .into(viewHolder.icon );
	        // A tap checks in at that row directly with no confirmation; HOME and WORK rows send
	        // the search centre coordinate.
	        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
			        sendCheckInDataToServer(model);
		        }
	        });
        }
    }
}
