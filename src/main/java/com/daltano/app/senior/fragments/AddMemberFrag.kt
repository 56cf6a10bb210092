/*
 * Collects a new member's name, mobile number, bill number, product and supplier details plus one
 * or two map-picked locations, validates them, and posts them as JSON to a tracking server. Each
 * location button launches LocationChooseMapsActivity for a result, and onActivityResult copies
 * the returned Address into pickupLocLog or startJourneyLocLog and the matching text field, chosen
 * by request code 681 or 680. The add button runs checkAndValidate and calls sendDataToServer only
 * when it passes. The start-address section is shown, and its location required, only when the
 * "sendStartJourney" argument is true. A SUCCESS status in the server reply finishes the host
 * activity.
 */
package com.daltano.app.senior.fragments

import android.app.Activity
import android.content.Intent
import android.location.Address
import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.daltano.app.familyhawkutil.ApiClient
import com.daltano.app.familyhawkutil.ChildPreferences
import com.daltano.app.familyhawkutil.Logger
import com.daltano.app.familyhawkutil.ViewBinder.Companion.bindView
import com.daltano.app.junior.browser.custom.CustomFragment
import com.daltano.app.junior.models.GroupInfo
import com.daltano.app.junior.models.LocationLogParent
import com.daltano.app.senior.activity.LocationChooseMapsActivity
import com.vehicle.app.vd.R
import org.json.JSONObject

class AddMemberFrag : CustomFragment() {
    private val TAG = Logger.makeLogTag(AddMemberFrag::class.java.simpleName)
    /**
     * Holds the inflated layout; it is assigned in onCreateView, so it cannot be read before that
     * runs.
     */
    private lateinit var returnView: View
    lateinit var mActivity: AppCompatActivity
    private var groupInfo: GroupInfo? = null
    /**
     * Filled from the map picker result for request code 681; checkAndValidate needs hasLocation()
     * to be true here before anything is posted.
     */
    private var pickupLocLog = LocationLogParent()
    /**
     * Filled from request code 680; its coordinates are sent only when it has a location, and it
     * is required only when sendStartJourney is true.
     */
    private var startJourneyLocLog = LocationLogParent()
    private val et_name: TextInputLayout by bindView(R.id.et_name)
    private val et_mobile_number: TextInputLayout by bindView(R.id.et_mobile_number)
    private val et_address: TextInputLayout by bindView(R.id.et_address)
    private val btn_edit_location_pick: TextView by bindView(R.id.btn_edit_location_pick)
    private val et_eway_bill_number: TextInputLayout by bindView(R.id.et_eway_bill_number)
    private val et_product_name: TextInputLayout by bindView(R.id.et_product_name)
    private val et_supplier_email: TextInputLayout by bindView(R.id.et_supplier_email)
    private val et_supplier_mobile: TextInputLayout by bindView(R.id.et_supplier_mobile)
    private val rl_start_address: View by bindView(R.id.rl_start_address)
    private val et_start_address: TextInputLayout by bindView(R.id.et_start_address)
    private val btn_start_location_pick: View by bindView(R.id.btn_start_location_pick)
    private val btn_add: TextView by bindView(R.id.btn_add)
    /**
     * Becomes null when the fragment has no arguments; every check compares it with true, so null
     * behaves like false.
     */
    private var sendStartJourney: Boolean? = false

    companion object {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val inflate = inflater.inflate(R.layout.add_member, container, false)!!
        returnView = inflate
        setHasOptionsMenu(true)
        return returnView
    }

    override fun onActivityCreated(bundle: Bundle?) {
        super.onActivityCreated(bundle)
        // The cast throws ClassCastException if the host is not an AppCompatActivity.
        mActivity = activity as AppCompatActivity
        groupInfo = arguments?.get("groupInfo") as GroupInfo?
        sendStartJourney = arguments?.getBoolean("sendStartJourney")
        // Otherwise the section keeps the visibility set in the layout.
        if(sendStartJourney == true)rl_start_address.visibility = View.VISIBLE
        btn_edit_location_pick.setOnClickListener {
            val intent =
                    Intent(
                            mActivity,
                            LocationChooseMapsActivity::class.java
                    )
            // Request code 681 routes the picked address to the pickup location in
            // onActivityResult.
            startActivityForResult(intent, 681)
        }
        btn_start_location_pick.setOnClickListener {
            val intent =
                    Intent(
                            mActivity,
                            LocationChooseMapsActivity::class.java
                    )
            // Request code 680 routes the picked address to the start location in
            // onActivityResult.
            startActivityForResult(intent, 680)
        }
        btn_add.setOnClickListener {
            val isValidate=checkAndValidate()
            if(isValidate){
                //send data to the server
                sendDataToServer()

            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick, or a result without a "Message" Address, leaves the earlier location
        // and text unchanged.
        if (Activity.RESULT_OK == resultCode) {
            val address = data?.extras?.getParcelable<Address>("Message")
            address?.let {
                // Only the first address line is shown, and it is what gets sent; the coordinates,
                // not this text, decide hasLocation().
                val addressString = it.getAddressLine(0)
                val lat = it.latitude
                val lng = it.longitude
                if (requestCode == 681) {
                    pickupLocLog.latitude = lat;
                    pickupLocLog.longitude = lng;
                    et_address.editText?.setText(addressString)
                }
                if (requestCode == 680) {
                    startJourneyLocLog.latitude = lat;
                    startJourneyLocLog.longitude = lng;
                    et_start_address.editText?.setText(addressString)
                }
            }

        }
    }

    /**
     * Checks the fields in a fixed order and reports only the first failure: an empty mobile
     * number (null text counts as empty), then a missing pickup location, then, when
     * sendStartJourney is true, a missing start location. Each failing branch sets its own error
     * and clears some of the other fields' errors. For example, with mobile filled but no pickup
     * picked, the mobile error is cleared, et_address shows please_select_location, and the result
     * is false.
     */
    private fun checkAndValidate():Boolean{
        val mob=et_mobile_number.editText?.text?.toString()
        if(TextUtils.isEmpty(mob)){
            et_address.error = null
            et_start_address.error = null
            et_mobile_number.error  = mActivity.getString(R.string.please_enter_mobile_number)
            return false
        }
        else if(!pickupLocLog.hasLocation()){
            et_mobile_number.error = null
            et_address.error  = mActivity.getString(R.string.please_select_location)
            return false
        }
        else if (sendStartJourney==true&&!startJourneyLocLog.hasLocation()){
            et_mobile_number.error = null
            et_address.error = null
            et_start_address.error  = mActivity.getString(R.string.please_select_location)
            return false
        }
        return true
    }
    private fun sendDataToServer() {
        try {
            // Text fields are sent as their current strings, which may be empty for the optional
            // fields.
            val jsonObject = JSONObject()
            val childPreferences=ChildPreferences.getInstance(mActivity)
            val parentId=childPreferences.getParentId()
            jsonObject.put("parentId", parentId)
            // org.json drops a key whose value is null, so "groupId" is left out when no groupInfo
            // argument was passed.
            jsonObject.put("groupId", groupInfo?.groupId)
            jsonObject.put("mobile", et_mobile_number.editText?.text?.toString())
            jsonObject.put("name", et_name.editText?.text?.toString())
            jsonObject.put("billNumber", et_eway_bill_number.editText?.text?.toString())
            jsonObject.put("address", et_address.editText?.text?.toString())
            jsonObject.put("latitude", pickupLocLog.latitude)
            jsonObject.put("longitude", pickupLocLog.longitude)
            jsonObject.put("name", et_name.editText?.text?.toString())
            // This depends on whether start coordinates were picked, not on sendStartJourney.
            if(startJourneyLocLog.hasLocation()){
                jsonObject.put("officeAddress", et_start_address.editText?.text?.toString())
                jsonObject.put("officeLatitude", startJourneyLocLog.latitude)
                jsonObject.put("officeLongitude", startJourneyLocLog.longitude)
            }
            jsonObject.put("name", et_name.editText?.text?.toString())
            jsonObject.put("supEmail", et_supplier_email.editText?.text?.toString())
            jsonObject.put("supMob", et_supplier_mobile.editText?.text?.toString())
            jsonObject.put("product", et_product_name.editText?.text?.toString())
            // The request is asynchronous, so the callback may run after the fragment has left its
            // activity.
            ApiClient.getInstance(mActivity).apply {
                this.post(
                        "https://tracking.example/eway/add-member",
                        jsonObject,
                        object : ApiClient.ResponseCallback2 {
                            override fun onResponse(ApiResponse: ApiClient.ApiResponse?) {
                                try {
                                    if (ApiResponse != null && ApiResponse.statusCode == ApiClient.ApiResponse.SUCCESS) {
                                        // Returns before mActivity is touched if the fragment is
                                        // no longer attached.
                                        if (!isAdded) return
                                        val response = JSONObject(ApiResponse?.body)
                                        if (!response.isNull("status")) {
                                            val status = response.getString("status");
                                            // The comparison ignores case, so "success" also
                                            // counts.
                                            if (status.equals("SUCCESS", true)) {
                                                if (!response.isNull("payLoad")) run {
                                                    response.getJSONObject("payLoad")
                                                    Logger.flush(TAG);
                                                }
                                                // Only a SUCCESS status closes the screen; any other
                                                // status, a missing status or a failed request
                                                // leaves it open and shows no message.
                                                mActivity.finish()
                                            }
                                        }

                                    }

                                } catch (e: Exception) {
                                    // A body that is not valid JSON ends up here and is only
                                    // printed.
                                    e.printStackTrace()

                                }
                            }

                        }
                );
            }
        } catch (e: Exception) {
            // Errors while building the JSON or starting the request are only printed and nothing
            // is shown to the user.
            e.printStackTrace()
        }
    }
}
