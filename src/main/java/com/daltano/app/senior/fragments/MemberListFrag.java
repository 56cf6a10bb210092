/*
 * Loads a list of members for a parent id from the server and, when one is tapped, asks the server
 * to create a single-member group for it, then hands the new group id back to the hosting
 * activity. onCreateView reads parentId, groupType and configList from the arguments, attaches
 * MemberAdapter to the RecyclerView and at once calls getBizMembersList, which appends parsed
 * members to the shared groupMembers list and refreshes the adapter. A row tap calls
 * sendDataToServer, whose success path sets RESULT_OK with the group id and finishes the activity.
 * listProgressDialog tracks the latest dialog so onDestroy can dismiss it, and onDestroy clears
 * mActivity so late server callbacks do nothing.
 */
package com.daltano.app.senior.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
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
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.junior.models.GroupMember;
import com.daltano.app.senior.client.ConnectivityReceiver;
import com.daltano.app.senior.custom.LifecycleActivity;
import com.vehicle.app.vd.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberListFrag extends CustomFragment {
    
    View returnView;
    AppCompatActivity mActivity;
    int mNum;
    
    AsyncTask<String, String, String> asyncTask=null;
    /**
     * Parent id from the "parentId" argument, sent in both the member-list and group-creation
     * requests.
     */
    Long parId;
    String groupType;
    /**
     * JSON array text from the arguments, parsed only when a group is created; text that does not
     * parse throws JSONException there, which is caught after every earlier key has been put, so
     * the request goes out without "configList".
     */
    String configList;
    /**
     * Backing list for MemberAdapter; entries are appended and never cleared, so each member-list
     * response adds to the rows already shown.
     */
    ArrayList<GroupMember> groupMembers= new ArrayList<>();
    MemberAdapter customAdapter;
    /**
     * Most recently shown progress dialog, from either request, kept only so onDestroy can dismiss
     * it.
     */
    ProgressDialog listProgressDialog;
    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        // Unlike onCreateView, this does not check getArguments() for null, so the fragment must
        // be created with an arguments bundle; a missing "num" key gives 0.
        mNum = getArguments().getInt("num");
    }
    
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        
        // The host must be a LifecycleActivity or the cast throws ClassCastException.
        mActivity = (LifecycleActivity) getActivity();
        returnView = inflater.inflate( R.layout.member_list_frag, container, false );
        returnView.findViewById(R.id.btn_proceed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
            
            }
        });
    
        // Without arguments parId, groupType and configList stay null; with a bundle that lacks
        // "parentId", getLong gives 0.
        if ( getArguments() != null ) {
    
            parId = getArguments().getLong("parentId");
            groupType=getArguments().getString("groupType");
            configList=getArguments().getString("configList");
        }
    
    
        RecyclerView recyclerView = returnView.findViewById( R.id.rcv_members );
    
        final LinearLayoutManager layoutManager = new LinearLayoutManager( mActivity );
    
        layoutManager.setOrientation( RecyclerView.VERTICAL );
        recyclerView.setLayoutManager( layoutManager );
    
        // The adapter is attached before the request starts so the callback's notifyDataSetChanged
        // has a target.
        customAdapter=new MemberAdapter();
        recyclerView.setAdapter( customAdapter );
        
        getBizMembersList();
        
        return returnView;
    }
    
    /**
     * A response counts as success only with a SUCCESS status code, a non-null body, a "status"
     * equal to SUCCESS ignoring case, and a "payLoad" JSON array; each array element becomes a
     * GroupMember through checkAndHandleJsonForSingleMember. An "err" object shows its
     * errorMessage as a long toast, FAILURE shows the response message, and any other response,
     * including null, shows the generic server error. The dialog is dismissed after every branch,
     * but only while mActivity is still set.
     */
    public void getBizMembersList(){
        final ProgressDialog progressDialog = new ProgressDialog( mActivity );
        // Stored before the request so onDestroy can dismiss the dialog if the fragment dies while
        // loading.
        listProgressDialog = progressDialog;
        progressDialog.setMessage( getResources().getString( R.string.loading_message ) );
        progressDialog.show();
    
        ApiClient apiClient = ApiClient.getInstance( mActivity );
    
    
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put( "parentId", parId);
    
        } catch ( JSONException e ) {
            e.printStackTrace();
        }
        apiClient.post( "https://app.tracker.example/eway/drivers", jsonObject, new ApiClient.ResponseCallback2() {
            @Override
            public void onResponse( ApiClient.ApiResponse apiResponse ) {
                // mActivity is null after onDestroy, so a response arriving later is ignored
                // entirely, dialog handling included.
                if ( mActivity != null ) {
                    if ( apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.SUCCESS ) {
    
                        if ( apiResponse.body != null ) {
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject( apiResponse.body );
                                if ( jsonObject.has( "status" ) && jsonObject.getString( "status" ).equalsIgnoreCase( "SUCCESS" ) ) {
    
                                    // A missing "payLoad", or one that is an object rather than an
                                    // array, leaves the list unchanged with no message.
                                    if ( jsonObject.has( "payLoad" ) && jsonObject.get( "payLoad" ) instanceof JSONArray ) {
                                        JSONArray array = jsonObject.getJSONArray( "payLoad" );
                                        for ( int i = 0; i < array.length(); i++ ){
                                            GroupMember groupMember = new GroupMember();
                                            // If an element is not an object, getJSONObject
                                            // throws; members added before it stay in the list,
                                            // but the notifyDataSetChanged below is skipped.
                                            checkAndHandleJsonForSingleMember( groupMember, array.getJSONObject( i ) );
                                            groupMembers.add( groupMember );
    
                                        }
                                        customAdapter.notifyDataSetChanged();
                                    }
                                    
    
                                } else if ( jsonObject.has( "err" ) ) {
    
    
                                    // An "err" object without "errorMessage" throws here, is
                                    // caught below, and no toast appears.
                                    String errorMsg = jsonObject.getJSONObject( "err" ).getString( "errorMessage" );
    
    
                                    AppUtils3.showToast( mActivity, errorMsg, Toast.LENGTH_LONG );
    
                                }
                            } catch ( JSONException e ) {
                                e.printStackTrace();
                            }
    
                        }
                    }
                    else if ( apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.FAILURE )
                    {
                        Toast.makeText( mActivity, apiResponse.message, Toast.LENGTH_SHORT ).show();
                    }
                    else {
                        Toast.makeText( mActivity, R.string.server_wrong_message, Toast.LENGTH_SHORT ).show();
                    }
                    // Runs after the parse try/catch, so the dialog is also dismissed when the
                    // body is malformed.
                    if ( progressDialog != null && progressDialog.isShowing() ) {
                        progressDialog.dismiss();
                    }
                }
            }
        } );
    
    
    }
    
    /**
     * Checks connectivity first; when offline it shows an alert, dismisses the dialog and sends
     * nothing. Otherwise it posts parentId, groupType, the member's id as driverId,
     * createSingleGroup true, the member's display name as groupName and the parsed configList. On
     * a SUCCESS status the new group id goes back as "selectedGrpId" with RESULT_OK and the
     * activity finishes; an "err" message shows only if non-empty, FAILURE shows the response
     * message, and other responses show nothing.
     */
    public void sendDataToServer(GroupMember groupMember) {
        final ProgressDialog progress = new ProgressDialog( mActivity );
        progress.setMessage( "Please wait" );
        progress.show();
        listProgressDialog = progress;
        if ( !ConnectivityReceiver.isNetworkAvailable( mActivity ) ) {
            AppUtils3.showInternetAlert( mActivity );
            progress.dismiss();
            return;
        }
        JSONObject jsonObject = new JSONObject();
    
        ApiClient apiClient = ApiClient.getInstance(mActivity);
    
        try {
            jsonObject.put( "parentId", parId);
            jsonObject.put( "groupType", groupType);
            // driverId is the member's parentId field, which checkAndHandleJsonForSingleMember
            // filled from the list item's "parentId".
            jsonObject.put( "driverId", groupMember.getParentId() );
            jsonObject.put( "createSingleGroup", true );
            jsonObject.put( "groupName", groupMember.checkAndGetName() );
            jsonObject.put( "configList", new JSONArray(configList));
        
            
        } catch ( JSONException e ) {
            e.printStackTrace();
        }
    
        apiClient.post( "https://app.tracker.example/eway/new-group", jsonObject, new ApiClient.ResponseCallback2() {
        
            @Override
            public void onResponse( ApiClient.ApiResponse apiResponse ) {
                if ( mActivity != null ) {
                    if ( apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.SUCCESS ) {
                    
                        // isEmpty rejects an empty body as well as null, so new JSONObject never
                        // sees "".
                        if ( !TextUtils.isEmpty( apiResponse.body ) ) {
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject( apiResponse.body );
                                if ( jsonObject.has( "status" ) && jsonObject.getString( "status" ).equalsIgnoreCase( "SUCCESS" ) ) {
    
    
                                    Intent intent=new Intent();
                                    // A success response without payLoad.groupId still finishes
                                    // the activity, returning 0 as the id.
                                    long newGroupId = getGroupId(jsonObject);
                                    intent.putExtra( "selectedGrpId", newGroupId );
                                    mActivity.setResult( Activity.RESULT_OK,intent );
                                    mActivity.finish();
                                } else if ( jsonObject.has( "err" ) ) {
                                
                                
                                    String errorMessage = jsonObject.getJSONObject( "err" ).getString( "errorMessage" );
                                    if ( !TextUtils.isEmpty( errorMessage ) )
                                        AppUtils3.showToast( mActivity, errorMessage, Toast.LENGTH_LONG );
                                
                                
                                }
                            } catch ( JSONException e ) {
                                e.printStackTrace();
                            }
                        
                        }
                    }
                    else if ( apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.FAILURE )
                    {
                        Toast.makeText( mActivity, apiResponse.message, Toast.LENGTH_SHORT ).show();
                    }
                    // Still reached after finish(), because mActivity stays set until onDestroy,
                    // so the dialog is dismissed before the activity goes away.
                    if ( progress != null && progress.isShowing() ) {
                        progress.dismiss();
                    }
                }
            }
        } );
    
    
    }
    /**
     * Returns payLoad.groupId, or 0 when either key is absent or groupId cannot be read as a
     * number; e.g. {"payLoad":{"groupId":42}} gives 42, {"payLoad":{}} gives 0. A payLoad that is
     * not an object throws to the caller, which then skips setResult and finish.
     */
    private long getGroupId( JSONObject jsonObject ) throws JSONException {
        long groupId = 0;
        if(jsonObject.has( "payLoad" ))
        {
            JSONObject payloadObject = jsonObject.getJSONObject( "payLoad" );
            if(payloadObject.has( "groupId" ))
            {
                groupId = payloadObject.optLong( "groupId" );
            }
        }
        return groupId;
    
    
    }
    
    /**
     * isNull is true both for an absent key and for JSON null, so such fields leave the member
     * untouched. memberId falls back to "routeId" and the name falls back to "emailId", which is
     * then also stored as the email id; e.g. {"routeId":7,"emailId":"e"} gives memberId 7 and name
     * "e". A non-string "firstName" is converted by getString rather than rejected.
     */
    public void checkAndHandleJsonForSingleMember( GroupMember groupMember, JSONObject jsonObject ) throws JSONException {
        if ( !jsonObject.isNull( "parentId" ) ) {
            groupMember.setParentId( jsonObject.optLong( "parentId" ) );
        }
        if ( !jsonObject.isNull( "memberId" ) ) {
            groupMember.setMemberId( jsonObject.optLong( "memberId" ) );
        }
        else if(!jsonObject.isNull( "routeId" ) ) {
            groupMember.setMemberId(jsonObject.optLong("routeId"));
        }
        
        if ( !jsonObject.isNull( "firstName" ) ) {
            groupMember.setName( jsonObject.getString( "firstName" ) );
        }
        else if(!jsonObject.isNull( "emailId" ) ) {
            groupMember.setName( jsonObject.getString( "emailId" ));
            groupMember.setEmailId( jsonObject.getString( "emailId" ) );
        }
        if ( !jsonObject.isNull( "mobileNo" ) ) {
            groupMember.setMobileNo( jsonObject.getString( "mobileNo" ) );
        }
    }
    
    
    /**
     * Shows one TextView row per entry in groupMembers and turns a row tap into a group-creation
     * request.
     */
    final class MemberAdapter extends RecyclerView.Adapter {
    
        final class MemberViewHolder extends RecyclerView.ViewHolder {
    
            TextView itemText;
        
            public MemberViewHolder( View itemView ) {
                super( itemView );
            
                this.itemText = itemView.findViewById( R.id.tv_item );
            }
        
        
        }
    
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType ) {
    
            LayoutInflater mInflater = ( LayoutInflater ) mActivity.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE );
            View v = mInflater.inflate( R.layout.simple_textview_item, parent, false );
            MemberViewHolder viewHolder = new MemberViewHolder( v );
            return viewHolder;
        }
    
        @Override
        public void onBindViewHolder( RecyclerView.ViewHolder holder, int position ) {
        
            MemberViewHolder mHolder = (MemberViewHolder) holder;
        
        
            final GroupMember member = groupMembers.get( position );
            mHolder.itemText.setText( member.checkAndGetName() );
            // The listener is set on every bind, so a recycled holder always targets the member it
            // currently shows.
            mHolder.itemView.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    sendDataToServer(member);
                
                }
            });
        
        }
    
        @Override
        public int getItemCount() {
            return groupMembers.size();
        }
    }
    

    @Override
    public void onDestroy() {
        super.onDestroy();
        if ( listProgressDialog != null && listProgressDialog.isShowing() ) {
            listProgressDialog.dismiss();
        }
        // Clearing the activity makes pending server callbacks skip all UI work.
        mActivity = null;
    }
}
