/*
 * Lists RSA history entries fetched from a server and opens a detail screen when an entry is
 * tapped. onCreateView posts a request carrying the stored parentId and the type "rsaHistory". The
 * callback parses payLoad.rsaHistory into RsaPolicyModel objects in mList and refreshes the
 * adapter, which reads that same list. onActivityCreated attaches the adapter to the RecyclerView.
 * A tap starts CommonActivity with the RSAHistoryDetails fragment name and the tapped model under
 * the "rsaModel" key that RSAHistoryDetails reads.
 */
package com.daltano.app.senior.fragments

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.daltano.app.familyhawkutil.ApiClient
import com.daltano.app.familyhawkutil.ChildPreferences
import com.daltano.app.familyhawkutil.ViewBinder.Companion.bindView
import com.daltano.app.junior.browser.custom.CustomFragment
import com.daltano.app.senior.activity.CommonActivity
import com.daltano.app.senior.model.RsaPolicyModel
import com.vehicle.app.vd.R
import org.json.JSONObject
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Locale

class RSAHistoryFrag : CustomFragment() {
    private val TAG =
        com.daltano.app.familyhawkutil.Logger.makeLogTag(RSAHistoryFrag::class.java.simpleName)
    private lateinit var returnView: View
    private val rcv_rsa_history: RecyclerView by bindView(R.id.rcv_rsa_history)
    /**
     * Set in onCreateView and onActivityCreated and cleared in onDestroy, so every use goes
     * through safe calls.
     */
    var mActivity: AppCompatActivity? = null
        private set
    /**
     * The adapter holds this same list instance, so rows appear only after notifyDataSetChanged.
     * Each successful reply replaces the entries.
     */
    private val mList: ArrayList<RsaPolicyModel> = ArrayList()
    var cardAdapter = SimpleItemRecyclerViewAdapter(mList)
        private set

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        returnView = inflater.inflate(R.layout.rsa_history_frag, container, false)!!
        setHasOptionsMenu(true);
        // Must be set before getData, which passes it as the context to ChildPreferences and
        // ApiClient.
        mActivity = activity as AppCompatActivity?
        getData()
        return returnView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mActivity = activity as AppCompatActivity?
        val rcvContacts = rcv_rsa_history
        rcvContacts.adapter = cardAdapter
    }


    private fun getData() {
        try {
            val parentData = JSONObject()
            val childId =
                ChildPreferences.getInstance(mActivity).parentId
            parentData.put("parentId", childId)
            parentData.put("type", "rsaHistory")

            ApiClient.getInstance(mActivity)
                .post("https://app.tracker.example/vehicle-details", parentData, object :
                    ApiClient.ResponseCallback2 {
                    override fun onResponse(response: ApiClient.ApiResponse?) {
                        try {
                            // The reply can arrive after the fragment is detached, and this check
                            // keeps the list and adapter untouched in that case.
                            if (isAdded) {
                                // The list changes only when statusCode is SUCCESS, the body's
                                // "status" equals "SUCCESS" ignoring case, and "payLoad" is
                                // non-null. Any other reply keeps the previous rows.
                                if (response != null && response.statusCode == ApiClient.ApiResponse.SUCCESS) {
                                    // A null or malformed body throws JSONException, which the
                                    // catch below only prints.
                                    val answer = JSONObject(response?.body)
                                    if (!answer.isNull("status")) {

                                        val status = answer.getString("status")
                                        if (status.equals("SUCCESS", true)) {
                                            if (!answer.isNull("payLoad")) {
                                                val jsonObject = answer.getJSONObject("payLoad")
                                                // Clearing before parsing stops a repeated request
                                                // from appending duplicate rows.
                                                mList.clear()
                                                checkAndHandleJson(jsonObject)
                                                // A reply with no "rsaHistory" key leaves the list
                                                // empty but still refreshes.
                                                cardAdapter.notifyDataSetChanged()
                                            }
                                        }
                                    }
                                }

                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                })

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun checkAndHandleJson(jsonObject: JSONObject) {

        if (jsonObject.has("rsaHistory")) {
            val jsonArray = jsonObject.getJSONArray("rsaHistory")
            // Entries are added in array order, so row positions follow the server's order.
            for (i in 0 until jsonArray.length()) {
                val itemJson = jsonArray.getJSONObject(i)
                val rsaModel = RsaPolicyModel()
                rsaModel.parseJson(itemJson)
                mList.add(rsaModel)
            }
        }
    }

    inner class SimpleItemRecyclerViewAdapter(
        private val mValues: List<RsaPolicyModel>
    ) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val Sfd = SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.ENGLISH);
        /**
         * Every position reports this one type, so the single row layout is used for each item.
         */
        private val itemViewType = 1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_rsa_request_short_info, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount() = mValues.size

        override fun getItemViewType(position: Int): Int {
            return itemViewType
        }

        override fun onBindViewHolder(vh: RecyclerView.ViewHolder, position: Int) {
            val holder = vh as ViewHolder
            holder.model = mValues[position]
            holder.nameView.text =holder.model?.firstName
            // isActive is read only for a non-null model, and a null model is shown as inactive.
            if (holder.model != null && holder.model!!.isActive) {
                holder.statusView.text = mActivity?.getString(R.string.active)
            } else {
                holder.statusView.text = mActivity?.getString(R.string.inactive)
            }
            holder.vehicleNumberView.text = holder.model?.vehicleNo

            // holder.model is read when the click happens, so a recycled holder opens the model it
            // was most recently bound to.
            holder.itemView.setOnClickListener {
                val intent = Intent(mActivity, CommonActivity::class.java)
                intent.putExtra("frag_name", RSAHistoryDetails::class.java.simpleName)
                // The model is sent under the same "rsaModel" key that RSAHistoryDetails reads,
                // and its caseNo becomes the screen title.
                intent.putExtra("rsaModel", holder.model as Serializable?)
                intent.putExtra("title", holder.model?.caseNo)
                // Called on the enclosing fragment, so any result is delivered to this fragment
                // with request code 100.
                startActivityForResult(intent, 100)

            }
        }

        inner class ViewHolder(private val mView: View) : RecyclerView.ViewHolder(mView) {
            var model: RsaPolicyModel? = null
            val nameView: TextView = mView.findViewById(R.id.tv_name)!!
            val statusView: TextView = mView.findViewById(R.id.tv_status)!!
            val vehicleNumberView: TextView = mView.findViewById(R.id.tv_vehicle_number)!!

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dropping the reference here means the adapter's safe calls produce null text if they run
        // afterwards.
        mActivity = null;
    }

    companion object
}
