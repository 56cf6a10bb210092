/*
 * A debug screen where an entered parent id can be made the app's parent id; the screen then waits
 * for a SerializableModel published through SharedObservable and lists its fields as "key = value"
 * rows. The fragment registers as an observer when its view is first built and unregisters in
 * onDestroy. Pressing done clears the rows, applies the id if the checkbox is ticked, and
 * schedules a snackbar 10 seconds later; an update that comes first cancels it. update fills
 * keyValues, and the adapter refresh is posted through handler, which is bound to the looper of
 * the thread that builds the fragment.
 */
package com.daltano.app.senior.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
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
import com.daltano.app.familyhawkutil.ChildPreferences;
import com.daltano.app.familyhawkutil.GlobalState;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.junior.models.ParentUser;
import com.daltano.app.senior.custom.SharedObservable;
import com.daltano.app.senior.model.SerializableModel;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.vehicle.app.vd.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

public class AdminDebugFrag extends CustomFragment implements Observer{
    View returnView;
    AppCompatActivity mActivity;
    long carParentId, createdTime;
    /**
     * Rows shown by KeyValueAdapter, read directly by it; update replaces the content and the done
     * button empties it.
     */
    List<String> keyValues = new ArrayList<>();
    KeyValueAdapter adapter;
    /**
     * Used both to delay the not-available snackbar and to move adapter refreshes out of update.
     */
    Handler handler=new Handler();
    /**
     * A single instance is kept so the same Runnable can be posted and later removed by
     * removeCallbacks.
     */
    Runnable locationNotAvailable;

    public AdminDebugFrag(){
        locationNotAvailable = new Runnable() {
            @Override
            public void run() {
                // Reads mActivity when it runs, not when it is built; onDestroy removes the
                // pending post before it clears mActivity.
                AppUtils.showSnackbar(mActivity,
                        "This member is not available on network");
            }
        };
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The edit item counts as handled but triggers nothing; every other item returns false.
        return (item.getItemId() == R.id.item_edit);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first, so from here on it holds only the items from edit_menu.
        menu.clear();
        inflater.inflate(R.menu.edit_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null == returnView) {
            returnView = inflater.inflate(R.layout.admin_debug_frag, container, false);
            mActivity = (AppCompatActivity) getActivity();
            // Registered inside the one-time setup block, so it is added once per instance and
            // matched by deleteObserver in onDestroy.
            SharedObservable.getInstance().addObserver(this);
            if (getArguments() != null) {
                carParentId = getArguments().getLong("parentId");
                createdTime = getArguments().getLong("createdTime");
            }
            initRecyclerView(returnView);
                final TextView etParentId = returnView.findViewById(R.id.et_par_id);

                View done = returnView.findViewById(R.id.btn_done);
                final AppCompatCheckBox cbParentId = returnView.findViewById(R.id.cb_parent_id);
                done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The old rows are emptied at once, so the list stays blank until a new
                        // update arrives.
                        keyValues.clear();
                        notifyDataSetChanged();
                        try {
                            // Empty or non-numeric text makes parseLong throw, which lands in the
                            // catch below and skips both the save and the timer.
                            long parId = Long.parseLong(etParentId.getText().toString());
                            // Unticked, the stored parent id is left as it is, but the timer is
                            // still started.
                            if (cbParentId.isChecked()) {
                                // The id is written to three places: the in-memory GlobalState,
                                // the saved ParentUser, and ChildPreferences under "parentID".
                                GlobalState.getInstance().parentId = parId;
                                ParentUser parentUser = AppUtils.getParentUser();
                                parentUser.setParentId(parId);
                                parentUser.save();
                                ChildPreferences.getInstance(mActivity).saveLong("parentID", parId);
                                final List<String> parentIds = new ArrayList<>(); parentIds.add(parId+"");

                            }
                            // Wait 10000 ms; if update has not removed this post by then, the
                            // snackbar shows. Pressing done again adds another post, and
                            // removeCallbacks clears all of them.
                            handler.postDelayed(locationNotAvailable, 10000);
                        }catch (NumberFormatException e){
                            e.printStackTrace();
                            AppUtils.showSnackbar(mActivity, "Id must not be 0");
                        }
                    }
                });
        }
        return returnView;
    }


    /**
     * Vertical list backed by keyValues; it must run before any update so that adapter is set when
     * the refresh is posted.
     */
    private void initRecyclerView(View returnView) {
        RecyclerView rcvIgnition = returnView.findViewById(R.id.rcv_car_ignition);
        LinearLayoutManager llManager = new LinearLayoutManager(mActivity);
        llManager.setOrientation(LinearLayoutManager.VERTICAL);
        rcvIgnition.setLayoutManager(llManager);
        adapter = new KeyValueAdapter();
        rcvIgnition.setAdapter(adapter);
    }



    /**
     * Does nothing if the list was never set up.
     */
    private void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        SharedObservable.getInstance().deleteObserver(this);
        // Stops a snackbar still pending from running after the fragment is gone.
        handler.removeCallbacks(locationNotAvailable);
        mActivity = null;
    }

    @Override
    public void update(Observable o, final Object data) {
        // Notifications from other observables, or with other payload types, are ignored.
        if (o instanceof SharedObservable && data instanceof SerializableModel) {
            final SerializableModel serializableModel = (SerializableModel) data;
            // Gson turns the model into a JSON tree, and each top-level field becomes one row.
            JsonObject obj = new Gson().toJsonTree(serializableModel).getAsJsonObject();
            Set<Map.Entry<String, JsonElement>> entrySet = obj.entrySet();
            Iterator<Map.Entry<String, JsonElement>> iterator = entrySet.iterator();
            keyValues.clear();

            System.out.println("Traversing over Set using Iterator");
            while (iterator.hasNext()) {
                Map.Entry<String, JsonElement> mapping = iterator.next();
                // The value is rendered as JSON text, so a string field appears quoted, e.g. name
                // = "abc", and a nested object appears as its full JSON.
                StringBuilder strKeyValue = new StringBuilder(mapping.getKey()).append(" = ").append(mapping.getValue().toString());
                keyValues.add(strKeyValue.toString());
            }
            // The list change is only announced on the handler's thread; this also cancels the
            // pending not-available snackbar.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                    handler.removeCallbacks(locationNotAvailable);
                }
            });

        }
    }

    /**
     * Plain list of text rows; each row shows one keyValues entry.
     */
    final class KeyValueAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
        private KeyValueAdapter(){
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.large_textview_item, parent, false);
            final KeyValueViewHolder viewHolder = new KeyValueViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            ((KeyValueViewHolder) holder).textView.setText(keyValues.get(position));
        }

        @Override
        public int getItemCount() {
            return keyValues.size();
        }

        @Override
        public long getItemId(int position) {
            // The id is the row index, so it changes whenever the list is rebuilt.
            return position;
        }

        final class KeyValueViewHolder extends RecyclerView.ViewHolder {
            public TextView textView;
            public KeyValueViewHolder(View view) {
                super(view);
                textView = view.findViewById(R.id.tv_item);
            }
        }
    }

}
