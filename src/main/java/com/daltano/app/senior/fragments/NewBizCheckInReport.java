/*
 * Shows a one-day check-in report: a child DateSelectionFragment reports a chosen range through a
 * Recorder, and its save call stores the start and runs getData. getData posts the parent id,
 * range, report type and day name, then rebuilds businessModels from the response and refreshes
 * CardAdapter and the "no record" view. The root view and its setup are created once and reused
 * whenever onCreateView runs again. Rows show a check-in time or a status label that depends on
 * type, and tapping one opens that member's location history in CommonActivity for the stored
 * startTime.
 */
package com.daltano.app.senior.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.daltano.app.familyhawkutil.ApiClient;
import com.daltano.app.familyhawkutil.AppConstants;
import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.ChildPreferences;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.junior.models.GroupMember;
import com.daltano.app.senior.activity.CommonActivity;
import com.daltano.app.senior.callback.Recorder;
import com.daltano.app.senior.client.LocationTracker2;
import com.daltano.app.senior.custom.members.GuestMember;
import com.daltano.app.senior.model.BusinessModel;
import com.vehicle.app.vd.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewBizCheckInReport extends CustomFragment {
    AppCompatActivity mActivity;
    View returnView;
    ArrayList<BusinessModel> businessModels;
    CardAdapter cardAdapter;
    /**
     * Starts from the "startTime" argument, is replaced by the start of each chosen range, and is
     * read back by the Recorder and sent to location history.
     */
    long startTime;
    /**
     * Report type, defaulting to "CHECKEDIN" when missing or empty; it is sent in the request and
     * picks the label for rows without a check-in time.
     */
    String type;


    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        // Reusing the cached view skips re-inflation and re-running setup, so the list, adapter
        // and date callback survive view re-creation.
        if ( returnView == null ) {
            returnView = inflater.inflate( R.layout.new_bizz_attendance, container, false );
            mActivity = (AppCompatActivity) getActivity();

            if(getArguments()!=null){
                startTime = getArguments().getLong( "startTime" );
                type = getArguments().getString( "type" );
            }
            if(TextUtils.isEmpty( type )){
                type = "CHECKEDIN";
            }
            initRecyclerView( returnView );
            initDateSelectionFrag( startTime );
        }
        return returnView;
    }

    @Override
    public void onClick( View v ) {

    }

    /**
     * Connects the date picker to this fragment: write shows messages as long toasts, save stores
     * the new start and loads that range, and read gives the current startTime. The layout must
     * hold a DateSelectionFragment with id frag_dateselection, or the cast result is null and the
     * next call throws.
     */
    private void initDateSelectionFrag( Long startTime) {
        Recorder recorder =  new Recorder() {
            @Override
            public void write( String mess ) {
                AppUtils.showToastWithDuration( mActivity, mess, Toast.LENGTH_LONG );
            }

            @Override
            public void save( String key, long start, long end ) {
                    NewBizCheckInReport.this.startTime=start;
                    getData(start,end);

            }

            @Override
            public Long read() {
                return NewBizCheckInReport.this.startTime;
            }
        };

        DateSelectionFragment dateFrag = (DateSelectionFragment) getChildFragmentManager().findFragmentById( R.id.frag_dateselection );
        // One day minus one second: 86,400,000 − 1,000 = 86,399,000 ms.
        dateFrag.setInterval( TimeUnit.DAYS.toMillis( 1 ) - 1000 );
        dateFrag.setErrorMessage( "Member was not part of the group" );
        dateFrag.setDateChangeCallback( recorder );
    }

    private void initRecyclerView( View returnView ) {
        // Keeps an existing list, so the adapter and checkJsonAndFillAdapter always share one list
        // instance that is refilled in place.
        if ( businessModels == null ) {
            businessModels = new ArrayList<>();
        }
        RecyclerView recyclerView = returnView.findViewById( R.id.rcv_attendance_report );

        final LinearLayoutManager layoutManager = new LinearLayoutManager( mActivity );

        layoutManager.setOrientation( RecyclerView.VERTICAL );
        recyclerView.setLayoutManager( layoutManager );

        cardAdapter = new CardAdapter( businessModels );
        recyclerView.setAdapter( cardAdapter );
    }
    /**
     * Posts the stored parent id from preferences, not from arguments, plus the range, type and
     * the day name of startTime. A null response shows the generic server error and FAILURE shows
     * its message; a success with a null body changes nothing, and the dialog is dismissed in
     * every case while mActivity is set.
     */
    public void getData( long startTime , long endTime){
        final ProgressDialog progressDialog = new ProgressDialog( mActivity );
        progressDialog.setMessage( getResources().getString( R.string.loading_message ) );
        progressDialog.show();
        ApiClient apiClient = ApiClient.getInstance( mActivity );
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put( "parentId", ChildPreferences.getInstance( mActivity ).getParentId() );
            jsonObject.put( "startTime", startTime );
            jsonObject.put( "endTime",endTime );
            jsonObject.put( "type", type );
            jsonObject.put( "day", AppUtils.getDayName( startTime ) );
        } catch ( JSONException e ) {
            e.printStackTrace();
        }

        apiClient.post( "https://app.tracker.example/new-bizz-report", jsonObject, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse( ApiClient.ApiResponse apiResponse ) {
                if ( mActivity != null ) {
                    if ( apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.SUCCESS ) {
                        if ( apiResponse.body != null ) {
                            // The list is cleared before parsing, so a malformed body leaves it
                            // empty and the refresh shows the no-record view.
                            checkJsonAndFillAdapter( apiResponse.body );
                            notifyDataSetChanged();
                        }
                    } else if ( apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.FAILURE ) {
                        Toast.makeText( mActivity, apiResponse.message, Toast.LENGTH_SHORT ).show();
                    } else {
                        Toast.makeText( mActivity, R.string.server_wrong_message, Toast.LENGTH_SHORT ).show();
                    }
                    if ( progressDialog != null && progressDialog.isShowing() ) {
                        progressDialog.dismiss();
                    }
                }
            }
        } );
    }

    /**
     * Clearing first keeps rows from an earlier range out of the new result; a missing "payLoad"
     * or "list" yields an empty list, and a parse error midway keeps only the items read before
     * it.
     */
    private void checkJsonAndFillAdapter( String body ) {
        businessModels.clear();
        try {
            JSONObject jsonObject = new JSONObject( body );
            if(jsonObject.has( "payLoad" )){
                JSONObject payLoad = jsonObject.getJSONObject( "payLoad" );
                if(payLoad.has( "list" )){
                    JSONArray jsonArray = payLoad.getJSONArray( "list" );
                    for(int i =0;i<jsonArray.length();i++){
                        JSONObject itemJson = jsonArray.getJSONObject( i );
                        BusinessModel businessModel = new BusinessModel();
                        businessModel.populate( itemJson );
                        businessModels.add( businessModel );
                    }
                }
            }

        } catch ( JSONException e ) {
            e.printStackTrace();
        }
    }
    private void notifyDataSetChanged() {
        if ( cardAdapter != null ) {
            cardAdapter.notifyDataSetChanged();
            checkAndHandleNoRecordException();
        }
    }
    /**
     * The no-record view is visible only when the list is empty and hidden otherwise, so it also
     * tracks a later non-empty result.
     */
    private void checkAndHandleNoRecordException() {
        View noRecordFound = returnView.findViewById( R.id.layout_no_record_found );

        if ( businessModels != null && businessModels.isEmpty() ) {
            noRecordFound.setVisibility( View.VISIBLE );
        } else {
            noRecordFound.setVisibility( View.GONE );
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mActivity = null;
    }

    final class CardAdapter extends RecyclerView.Adapter {

        private ArrayList<BusinessModel> models;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView timeText, nameText;

            public MyViewHolder( View view ) {
                super( view );
                timeText = view.findViewById( R.id.tv_time );
                nameText = view.findViewById( R.id.tv_mem_name );
            }
        }

        /**
         * Keeps the fragment's list itself, so clearing and refilling businessModels is enough
         * before notifyDataSetChanged.
         */
        public CardAdapter( ArrayList<BusinessModel> models ) {
            this.models = models;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType ) {
            View itemView = mActivity.getLayoutInflater()
                    .inflate( R.layout.item_biz_checkin, parent, false );
            return new MyViewHolder( itemView );
        }

        @Override
        public void onBindViewHolder( final RecyclerView.ViewHolder holder, final int position ) {
            MyViewHolder myViewHolder = (MyViewHolder) holder;
            final BusinessModel model = models.get( position );
            myViewHolder.nameText.setText( model.getEmployeeDetail() );
            // A positive check-in time is shown as 12-hour time in the default time zone; a
            // check-in at 14:05 local shows "02:05 PM". Without one, a CHECKEDIN report shows
            // "absent", other types show "late" when isNotPresent is true, and otherwise the text
            // is cleared.
            if(model.getCheckInTime()>0){
                SimpleDateFormat format = new SimpleDateFormat( "hh:mm a", Locale.ENGLISH );
                Date date = new Date(  model.getCheckInTime() );
                myViewHolder.timeText.setText( format.format( date ) );
            }else {
                if(type.equalsIgnoreCase( "CHECKEDIN" ))
                myViewHolder.timeText.setText( mActivity.getString( R.string.absent ) );
                else if(model.isNotPresent()){
                    myViewHolder.timeText.setText( mActivity.getString( R.string.late ) );
                }else {
                    // Clearing matters because holders are recycled and would otherwise keep an
                    // earlier row's time or label.
                    myViewHolder.timeText.setText( null );
                }
            }


            myViewHolder.itemView.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    // Only the member id is carried over, in a fresh GuestMember.
                    GroupMember member = new GuestMember();
                    member.setMemberId( model.getMemberId() );
                    goToLocationHistoryFragment( member );
                }
            } );

        }

        @Override
        public int getItemCount() {
            return models.size();
        }
    }

    /**
     * Opens CommonActivity on LocationHistoryMemberFragment, passing the parent id, the tapped
     * member, a fixed title, the NEW_BIZZ group type, the report's startTime and a self member
     * carrying the parent id and LocationTracker2's last log; request code 100 identifies the
     * result.
     */
    final void goToLocationHistoryFragment( GroupMember member ) {
        Intent i = new Intent( mActivity, CommonActivity.class );
        i.putExtra( "frag_name", LocationHistoryMemberFragment.class.getSimpleName() );
        i.putExtra( "parentId", ChildPreferences.getInstance( mActivity ).getParentId() );
        i.putExtra( "memberInfo", member );
        i.putExtra( "title", "Location History" );
        i.putExtra( "groupType", AppConstants.GroupType.NEW_BIZZ.toString() );
        GroupMember selfMember = new GuestMember();
        selfMember.setParentId( ChildPreferences.getInstance( mActivity ).getParentId() );
        selfMember.setLocationLog( LocationTracker2.lastLog );
        i.putExtra( "startTime",startTime );
        i.putExtra( "selfInfo", selfMember );
        startActivityForResult( i, 100 );


    }
}
