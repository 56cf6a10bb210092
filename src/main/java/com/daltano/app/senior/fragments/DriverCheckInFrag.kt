/*
 * Lets a driver record a check-in for one group member. onActivityCreated reads the member, the
 * driver's own entry and the group id from the arguments, then intializeViews shows only the
 * status buttons that fit the member's last check-in. Each button posts one status to the
 * member-checkin endpoint through sendDataToServer, and the activity finishes once the reply says
 * SUCCESS. The options menu offers a call to the member. onActivityCreated must run before any
 * button or menu item is used, because it sets mActivity and memberInfo.
 */
package com.daltano.app.senior.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.daltano.app.familyhawkutil.ApiClient
import com.daltano.app.familyhawkutil.AppConstants
import com.daltano.app.familyhawkutil.AppUtils
import com.daltano.app.familyhawkutil.Logger
import com.daltano.app.familyhawkutil.AppUtils3
import com.daltano.app.familyhawkutil.ChildPreferences
import com.daltano.app.familyhawkutil.ViewBinder.Companion.bindView
import com.daltano.app.junior.browser.custom.CustomFragment
import com.daltano.app.junior.models.GroupInfo
import com.daltano.app.junior.models.GroupMember
import com.daltano.app.senior.callback.Session
import com.daltano.app.senior.client.LocationTracker2
import com.vehicle.app.vd.R

import org.json.JSONObject

class DriverCheckInFrag:CustomFragment(){
    /**
     * Used only to tag the debug log of a successful reply's payload.
     */
    private val TAG: String = Logger.makeLogTag(DriverCheckInFrag::class.java.simpleName)
    /**
     * intializeViews shows or hides each of these four buttons, and each one posts a single
     * check-in status when tapped.
     */
    private val btn_reached_dropped:TextView by bindView(R.id.btn_reached_dropped)
    private val btn_start_journey:TextView by bindView(R.id.btn_start_journey)
    private val btn_picked_up:TextView by bindView(R.id.btn_picked_up)
    private val btn_unavailable:TextView by bindView(R.id.btn_unavailable)
    /**
     * Set in onActivityCreated. Strings, preferences, ApiClient and finish() all go through it, so
     * touching it earlier throws because it is lateinit.
     */
    lateinit var mActivity:AppCompatActivity
    private lateinit var returnView: View
    /**
     * The member being checked in. intializeViews dereferences it with !!, so the "memberInfo"
     * argument must be present.
     */
    private var memberInfo: GroupMember?=null
    /**
     * The driver's own entry, which supplies the caller's mobile number and the jetDriverId that
     * is sent.
     */
    private var selfInfo: GroupMember?=null
    /**
     * Bundle.getLong returns 0 for a missing key, so this is null only when there are no arguments
     * at all.
     */
    private var grpId:Long?=null
    private var groupInfo: GroupInfo?=null
    private var adminId:Long?=null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        returnView=inflater.inflate(R.layout.driver_check_in_frag,container,false)!!
        // Without this flag, onCreateOptionsMenu and onOptionsItemSelected are never called for
        // this fragment.
        setHasOptionsMenu(true)
        return returnView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Throws ClassCastException if the host activity is not an AppCompatActivity.
        mActivity=activity as AppCompatActivity
        memberInfo= arguments?.get("memberInfo") as GroupMember?
        selfInfo = arguments?.get("selfInfo") as GroupMember?
        grpId=arguments?.getLong("groupId")
        groupInfo=arguments?.get("groupInfo") as GroupInfo?
        adminId=arguments?.getLong("adminId")
        intializeViews()
    }
    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        // Clearing first removes items added by the activity or other fragments, so only this
        // menu's items remain.
        menu!!.clear()
        inflater!!.inflate(R.menu.location_member_detail_menu,menu)
        super.onCreateOptionsMenu(menu, inflater)
    }
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Only member_call is handled here, and only when the member has a number. Every other
        // case, including an empty number, falls through to super.
        if (item!!.itemId == R.id.member_call) {
            if (!TextUtils.isEmpty(memberInfo?.mobileNo)) {
                AppUtils3.logEvent("MEMBER_CALL")
                // With our own number known the call goes through the confirm dialog, otherwise the dialer opens
                if(!TextUtils.isEmpty(selfInfo?.mobileNo)){
                    callDialogForCapacityViolation(selfInfo!!.mobileNo,memberInfo!!.mobileNo,memberInfo!!.name)
                }else {
                    // The trim removes leading and trailing characters at or below a space, so "
                    // 5551234\n" becomes "tel:5551234".
                    val url = "tel:" + memberInfo?.mobileNo?.trim { it <= ' ' }
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call.
                    val intent = Intent(Intent.ACTION_DIAL).apply {
                        data = Uri.parse(url)
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    startActivityForResult(intent, 999)
                }
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
    /**
     * showConfirmDialog gets two texts through the Session object: getToken returns call_alert,
     * and getUser returns call_alert_pre_msg followed by the member name. open passes both numbers
     * to AppUtils.runInBackground, and close does nothing.
     */
    private fun callDialogForCapacityViolation(selfMobile:String, memberMobile:String, memberName:String){
        AppUtils.showConfirmDialog(
                mActivity,
                object : Session {
                    override fun open() {
                        AppUtils.runInBackground(selfMobile,memberMobile)
                    }

                    override fun close() { }
                    override fun getToken(): String {
                        return mActivity.getString(R.string.call_alert)
                    }
                    override fun getUser(): String {
                        return mActivity.getString(R.string.call_alert_pre_msg) +memberName
                    }
                }
        )
    }
    override fun onPrepareOptionsMenu(menu: Menu?) {
        super.onPrepareOptionsMenu(menu)
    }

    // Shows the buttons that fit the member's last check-in status; drop is the status the reached/dropped button sends
    private fun intializeViews(){
        // The status the reached/dropped button sends, chosen here from the last check-in.
        var drop=AppConstants.CheckInStatus.REACHED
        // For a jet-drop member, the reached/dropped button becomes "drop" and sends
        // FORCE_DROPPED. Picked up and unavailable are hidden, and start journey is also hidden
        // once the journey has started.
        if(memberInfo!!.isAssignedJetDrop) {
            drop=AppConstants.CheckInStatus.FORCE_DROPPED
            if(memberInfo?.checkInModel?.chkType!=null){
                if(AppConstants.CheckInStatus.getCheckInFromString(memberInfo?.checkInModel?.chkType).equals(AppConstants.CheckInStatus.START_JOURNEY))
                    btn_start_journey.visibility= View.GONE
            }
            btn_reached_dropped.setText(mActivity.getString(R.string.drop))
            btn_picked_up.visibility=View.GONE
            btn_unavailable.visibility=View.GONE

        } else{
            // If chkType is null or READY, all four buttons stay visible and drop stays REACHED.
            // START_JOURNEY hides only the start button, and the later statuses each narrow the
            // buttons further.
            if(memberInfo?.checkInModel?.chkType!=null){
                if(!AppConstants.CheckInStatus.getCheckInFromString(memberInfo?.checkInModel?.chkType).equals(AppConstants.CheckInStatus.READY)){
                    if(AppConstants.CheckInStatus.getCheckInFromString(memberInfo?.checkInModel?.chkType).equals(AppConstants.CheckInStatus.START_JOURNEY))
                        btn_start_journey.visibility=View.GONE
                    else{
                        // After REACHED only picked up and unavailable remain visible.
                        if(AppConstants.CheckInStatus.getCheckInFromString(memberInfo?.checkInModel?.chkType).equals(AppConstants.CheckInStatus.REACHED)) {
                            drop = AppConstants.CheckInStatus.PICKED_UP
                            btn_reached_dropped.visibility = View.GONE
                            btn_start_journey.visibility = View.GONE
                        }
                        else if(AppConstants.CheckInStatus.getCheckInFromString(memberInfo?.checkInModel?.chkType).equals(AppConstants.CheckInStatus.PICKED_UP)) {
                            // After PICKED_UP only the "drop" button remains visible, and it sends
                            // FORCE_DROPPED.
                            drop = AppConstants.CheckInStatus.FORCE_DROPPED
                            btn_reached_dropped.setText(mActivity.getString(R.string.drop))
                            btn_picked_up.visibility=View.GONE
                            btn_unavailable.visibility=View.GONE
                            btn_start_journey.visibility = View.GONE
                        }

                        else if(AppConstants.CheckInStatus.getCheckInFromString(memberInfo?.checkInModel?.chkType).equals(AppConstants.CheckInStatus.DROPPED)) {
                            // A member already dropped can only be force-dropped again.
                            drop = AppConstants.CheckInStatus.FORCE_DROPPED
                            btn_reached_dropped.setText(mActivity.getString(R.string.force_drop))
                            btn_picked_up.visibility=View.GONE
                            btn_unavailable.visibility=View.GONE
                            btn_start_journey.visibility = View.GONE
                        }
                        else if(AppConstants.CheckInStatus.getCheckInFromString(memberInfo?.checkInModel?.chkType).equals(AppConstants.CheckInStatus.FORCE_DROPPED)) {
                            // After FORCE_DROPPED every button is hidden and the activity is
                            // closed straight away.
                            drop = AppConstants.CheckInStatus.FORCE_DROPPED
                            btn_reached_dropped.setText(mActivity.getString(R.string.force_drop))
                            btn_picked_up.visibility=View.GONE
                            btn_unavailable.visibility=View.GONE
                            btn_reached_dropped.visibility = View.GONE
                            btn_start_journey.visibility = View.GONE
                            mActivity.finish()
                        }
                    }
                }
            }

        }
        // Listeners are attached after the status checks, so the reached/dropped lambda sends
        // whatever value drop holds at this point.
        btn_start_journey.setOnClickListener {
            sendDataToServer(AppConstants.CheckInStatus.START_JOURNEY)
        }
        btn_reached_dropped.setOnClickListener {
            sendDataToServer(drop)
        }
        btn_picked_up.setOnClickListener {
            sendDataToServer(AppConstants.CheckInStatus.PICKED_UP)
        }
        btn_unavailable.setOnClickListener {
            sendDataToServer(AppConstants.CheckInStatus.UNAVAILABLE)
        }
    }
    /**
     * Builds the check-in body from the arguments, the stored parentId and the current location,
     * then posts it. If currentLocation is null, latitude and longitude are put as null, and
     * JSONObject.put removes a key for a null value, so both are left out.
     */
    private fun  sendDataToServer(type:AppConstants.CheckInStatus){
        try {
            val json= JSONObject()
            json.put("parentId", ChildPreferences.getInstance(mActivity).parentId)
            json.put("memberId", memberInfo?.memberId)
            json.put("groupId", grpId)
            json.put("type",type.toString())
            json.put("jetCheckInId",memberInfo?.jetCheckInId)
            json.put("jetDriverId",selfInfo?.jetDriverId)
            json.put("latitude", LocationTracker2.currentLocation?.latitude)
            json.put("longitude",LocationTracker2.currentLocation?.longitude)
            json.put("checkinBy","D")
            // Device clock in epoch milliseconds.
            json.put("time",System.currentTimeMillis())
            val responseCallback=object:ApiClient.ResponseCallback2{
                override fun onResponse(response: ApiClient.ApiResponse?) {
                    try {
                        // Nothing happens unless both the HTTP result and the body's "status" say
                        // success. In any other case no message is shown and the screen stays
                        // open.
                        if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                            val result = JSONObject(response?.body)
                            var status: String? = null
                            if (!result.isNull("status"))
                                status = result.getString("status")
                            // A missing status leaves status null, and Kotlin's String?.equals
                            // returns false for null, so that reply is ignored.
                            if (status.equals("SUCCESS", true)) {
                                var payload: JSONObject? = null
                                // The payload is only logged, and the activity finishes whether or
                                // not a payload is present.
                                if (!result.isNull("payLoad")) {
                                    payload = result.getJSONObject("payLoad")
                                    Logger.logDebug(TAG, payload)
                                }
                                mActivity.finish()
                            }
                        }
                    } catch (e:Exception){
                        e.printStackTrace()
                    }
                }

            }
            ApiClient.getInstance(mActivity).post("https://server.example/jet/member-checkin", json, responseCallback)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object
}
