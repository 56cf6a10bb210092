package com.daltano.app.senior.fragments

import android.app.ProgressDialog
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import com.daltano.app.familyhawkutil.ApiClient
import com.daltano.app.familyhawkutil.AppUtils
import com.daltano.app.familyhawkutil.ChildPreferences
import com.daltano.app.familyhawkutil.ViewUtils
import com.daltano.app.junior.browser.custom.CustomFragment
import com.daltano.app.junior.models.GroupMember
import com.daltano.app.senior.model.KeyValueModel
import com.vehicle.app.vd.R
import org.json.JSONException
import org.json.JSONObject

class ViewEncrptedDataFrag : CustomFragment() {

    private var returnView: View? = null
    internal var mActivity: AppCompatActivity? = null
    private var parentId: Long = 0
    private var groupId: Long = 0
    private var memberInfo: GroupMember? = null

    private var cardAdapter: CardAdapter? = null
    private val businessModels = ArrayList<KeyValueModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (null == returnView) {
            returnView = inflater.inflate(R.layout.view_images_frag, container, false)
            mActivity = activity as AppCompatActivity
            // Missing arguments leave the ids at 0 and memberInfo null. A null memberId then
            // leaves routeId out of the request body.
            parentId = if (arguments != null) arguments!!.getLong("parentId") else 0
            groupId = if (arguments != null) arguments!!.getLong("groupId") else 0
            memberInfo = if (arguments != null) arguments!!.get("memberInfo") as GroupMember? else null
            initRecyclerView(returnView!!)
            // With no stored secret key nothing is requested: the user is told where to set it and
            // the host activity closes.
            val secretKey = ChildPreferences.getInstance(mActivity).secretKey
            if (!TextUtils.isEmpty(secretKey)) {
                getData(secretKey)
            } else {
                AppUtils.showToast(mActivity, "Please set secret key from manage passwords.")
                mActivity?.finish()
            }
        }
        return returnView
    }

    private fun initRecyclerView(view: View) {
        val rcvImage = view.findViewById<View>(R.id.rcv_image) as RecyclerView
        val layoutManager = LinearLayoutManager(mActivity)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        rcvImage.layoutManager = layoutManager
        cardAdapter = CardAdapter(businessModels)
        rcvImage.adapter = cardAdapter
    }

    /**
     * The parameter is the stored secret key; it is sent as "key".
     */
    fun getData(type: String) {
        ViewUtils.hideKeyboard(returnView)
        val progressDialog = ProgressDialog(mActivity)
        progressDialog.setMessage(resources.getString(R.string.loading_message))
        progressDialog.show()
        val apiClient = ApiClient.getInstance(mActivity)
        val o = JSONObject()
        try {
            o.put("parentId", parentId)
            o.put("key", type)
            o.put("routeId", memberInfo?.memberId)
            o.put("groupId", groupId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        apiClient.post("https://backend.example/encrypted-info", o, object : ApiClient.ResponseCallback2 {
            override fun onResponse(apiResponse: ApiClient.ApiResponse?) {
                // mActivity is cleared in onDestroy, so a response arriving after that is ignored.
                if (mActivity == null) {
                    return
                }
                // Code 100 means success, and -100 carries a server message worth showing. Any
                // other code, or no response at all, gets the generic error.
                if (apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.SUCCESS) {
                    val response = apiResponse.body
                    if (response != null) {
                        checkJsonAndFillAdapter(response)
                        progressDialog.dismiss()
                        notifyDataSetChanged()
                    }
                } else if (apiResponse != null && apiResponse.statusCode == ApiClient.ApiResponse.FAILURE) {
                    Toast.makeText(mActivity, apiResponse.message, Toast.LENGTH_SHORT).show()
                    if (progressDialog != null && progressDialog.isShowing) {
                        progressDialog.dismiss()
                    }
                } else {
                    Toast.makeText(mActivity, R.string.server_wrong_message, Toast.LENGTH_SHORT).show()
                    if (progressDialog != null && progressDialog.isShowing) {
                        progressDialog.dismiss()
                    }
                }
            }
        })
    }

    private fun checkJsonAndFillAdapter(response: String) {
        // Clearing first makes a repeated load replace the list instead of appending to it. A
        // JSONException part way through keeps the entries added before it.
        businessModels.clear()
        try {
            val `object` = JSONObject(response)
            // Without "payLoad" the list stays empty and the no-record view is shown.
            if (`object`.has("payLoad")) {
                val objPayLoad = `object`.getJSONObject("payLoad")
                val keys = objPayLoad.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    // getString coerces non-string values, so numbers and booleans are shown as
                    // text.
                    val value = objPayLoad.getString(key)
                    val keyValueModel = KeyValueModel(key, value)
                    businessModels.add(keyValueModel)
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private fun notifyDataSetChanged() {
        if (cardAdapter != null) {
            cardAdapter!!.notifyDataSetChanged()
            // The empty-state view is re-evaluated after every refresh, so it also hides again
            // once data arrives.
            checkAndHandleNoRecordException()
        }
    }

    private fun checkAndHandleNoRecordException() {
        if (businessModels.isEmpty()) {
            AppUtils.showNoRecordFound(returnView as ViewGroup)
        } else {
            AppUtils.hideNoRecordFound(returnView as ViewGroup)
        }
    }


    override fun onClick(view: View) {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Nulling mActivity is what makes pending request callbacks return early.
        ViewUtils.hideKeyboard(returnView)
        mActivity = null
    }

    /**
     * The adapter holds the fragment's own businessModels list, so changes made in
     * checkJsonAndFillAdapter appear after notifyDataSetChanged.
     */
    private inner class CardAdapter(private val mList: ArrayList<KeyValueModel>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val layoutInflater = mActivity!!.layoutInflater
            val view = layoutInflater.inflate(R.layout.item_key_value, parent, false)
            return HeadHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val keyValueModel = mList[position]
            val headHolder = holder as HeadHolder
            headHolder.keyView.text = keyValueModel.key
            headHolder.valueView.text = keyValueModel.value
        }

        override fun getItemCount(): Int {
            return mList.size
        }

        inner class HeadHolder internal constructor(view: View) : RecyclerView.ViewHolder(view) {
            val keyView: TextView
            val valueView: TextView

            init {
                keyView = view.findViewById<View>(R.id.tv_key) as TextView
                valueView = view.findViewById<View>(R.id.tv_value) as TextView
            }
        }
    }
}
