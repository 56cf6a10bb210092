/*
 * Shows an order form: name, mobile number, a prefilled order number, and a RecyclerView with a
 * header row, one row per order item and a trailing "add" row. Tapping the add row or an item row
 * stores the target item in selectedOrderItem and starts CommonActivity for a result.
 * onActivityResult copies the returned fields into that same object and appends it to mList if it
 * is new. The submit button runs checkAndValidate and, if that passes, sendDataToServer posts the
 * form and mList as JSON; a success status finishes the host activity with RESULT_OK. The adapter
 * holds the same mList instance, so list changes show only after notifyDataSetChanged.
 */
package com.daltano.app.senior.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import com.daltano.app.familyhawkutil.ApiClient
import com.daltano.app.familyhawkutil.AppUtils
import com.daltano.app.familyhawkutil.Logger
import com.daltano.app.familyhawkutil.ChildPreferences
import com.daltano.app.junior.models.CheckInModel
import com.daltano.app.junior.models.ParentUser
import com.daltano.app.senior.activity.CommonActivity
import com.daltano.app.senior.model.OrderItemModel
import com.daltano.app.views.CustomFontTextView
import com.vehicle.app.vd.R

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

class CreateOrderFormFrag : Fragment() {

    private val TAG = Logger.makeLogTag(CreateOrderFormFrag::class.java.simpleName)
    private var checkInModel: CheckInModel? = null
    /**
     * Backing list for the adapter, which is given this same instance, so adding to or clearing it
     * here changes what the adapter reads.
     */
    private val mList = ArrayList<OrderItemModel>()

    lateinit var rootView: View
    /**
     * Created during field initialization, before onCreate; it is an inner class so its click
     * handlers can set selectedOrderItem and call goToAddOrEditOrderFrag.
     */
    private var cardAdapter: SimpleItemRecyclerViewAdapter = SimpleItemRecyclerViewAdapter(mList)
    lateinit var mActivity: AppCompatActivity
    /**
     * The item being added or edited in the child screen; it is set before launch and read back in
     * onActivityResult, so it must still point at the same object when the result arrives.
     */
    private var selectedOrderItem: OrderItemModel? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.order_form_frag, container, false)
        return rootView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws ClassCastException unless the host is an AppCompatActivity.
        mActivity = activity as AppCompatActivity
    }

    /**
     * Runs after onCreateView, so view is non-null for the !! lookups below.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val args = arguments
        // checkInModel stays null when arguments are absent, and the later safe calls then yield
        // null meeting and route values.
        checkInModel = args?.get("checkInModel") as CheckInModel?
        val recyclerView = view!!.findViewById<RecyclerView>(R.id.rcv_orders)!!
        setupRecyclerView(recyclerView)
        val parentUser : ParentUser = AppUtils.getParentUser()
        // The generated number is only put into the editable field; submit reads that field back,
        // so a user edit is what gets sent.
        val orderNo = AppUtils.buildOrderNumber(parentUser.mobileNo, parentUser.parentId)
        val et = view!!.findViewById<TextInputLayout>(R.id.til_order_number)!!.editText
        et?.setText(orderNo)
        val tvSubmit = view!!.findViewById<CustomFontTextView>(R.id.tv_submit)!!
        tvSubmit.setOnClickListener {
            if(checkAndValidate()) {
                sendDataToServer()
            }

        }
    }


    /**
     * Serializes each item with toJson in list order; an empty list gives an empty array, though
     * checkAndValidate stops submit before that.
     */
    private fun getJsonArrayOfOrders(): JSONArray {
        val jsonArray = JSONArray()
        for (item in mList) {
            jsonArray.put(item.toJson())
        }
        return jsonArray
    }

    /**
     * Checks the name, then the mobile number, then at least one product, stopping at the first
     * failure. Each later step clears the errors of the earlier fields, so only the failing field
     * shows an error. TextUtils.isEmpty treats both null and "" as empty.
     */
    private fun checkAndValidate(): Boolean {
        var nameStr =  view!!.findViewById<TextInputLayout>(R.id.til_name)!!.editText?.text?.toString()
        if(TextUtils.isEmpty(nameStr)) {
            view!!.findViewById<TextInputLayout>(R.id.til_name)!!.error = mActivity!!.getString(R.string.compulsory_field)
            return false
        }
        var mobNumStr =  view!!.findViewById<TextInputLayout>(R.id.til_mobile_number)!!.editText?.text.toString()
        if(TextUtils.isEmpty(mobNumStr)) {
            view!!.findViewById<TextInputLayout>(R.id.til_name)!!.error = null
            view!!.findViewById<TextInputLayout>(R.id.til_mobile_number)!!.error = mActivity!!.getString(R.string.compulsory_field)
            return false
        }
        // Unlike the text fields, a missing product is reported with a toast instead of a field
        // error.
        if(mList.size == 0) {
            view!!.findViewById<TextInputLayout>(R.id.til_name)!!.error = null
            view!!.findViewById<TextInputLayout>(R.id.til_mobile_number)!!.error = null
            AppUtils.showToast(mActivity, getString(R.string.please_add_products) )
            return false
        }
        view!!.findViewById<TextInputLayout>(R.id.til_name)!!.error = null
        view!!.findViewById<TextInputLayout>(R.id.til_mobile_number)!!.error = null
        return true
    }



    /**
     * Any exception while building the body is caught and printed, so nothing is posted and the
     * user sees no message.
     */
    private fun sendDataToServer() {
        try{
            val params = JSONObject()
            val sessionManager = ChildPreferences.getInstance(mActivity)
            val parentId = sessionManager.parentId
            params.put("parentId", parentId)
            // Android's org.json removes a key when put is given null, so a missing checkInModel
            // leaves meetingId, routeId and companyName out of the body.
            params.put("meetingId", checkInModel?.meetingId)
            params.put("routeId", checkInModel?.routeId)
            params.put("orderList", getJsonArrayOfOrders())
            val nameField = view!!.findViewById<TextInputLayout>(R.id.til_name)!!.editText
            params.put("name",  if (nameField != null) nameField.text.toString() else null)
            val mobileField = view!!.findViewById<TextInputLayout>(R.id.til_mobile_number)!!.editText
            params.put("mobileNo",  if (mobileField != null) mobileField.text.toString() else null)
            val orderNoField = view!!.findViewById<TextInputLayout>(R.id.til_order_number)!!.editText
            params.put("orderNo",  if (orderNoField != null) orderNoField.text.toString() else null)
            params.put("companyName", checkInModel?.meetingName)

            // Always sent as the fixed value "ALL".
            params.put("type", "ALL")

            // The response arrives later, possibly after the user has left this screen.
            val callback = object : ApiClient.ResponseCallback2 {
                override fun onResponse(response: ApiClient.ApiResponse?) {
                    try {

                        // Responses with another status code, or arriving after the fragment is
                        // detached, are dropped, so setResult and finish are never called on a
                        // host that is no longer attached.
                        if (response?.statusCode == ApiClient.ApiResponse.SUCCESS && isAdded) {
                            Logger.debug(TAG)
                            val resJsonObject = JSONObject(response.body)
                            // A body without "status", or with a null one, leaves the screen
                            // unchanged.
                            if(!resJsonObject.isNull("status")) {
                                // Status is compared ignoring case; success empties the list,
                                // hands RESULT_OK to the caller and closes the host activity. A
                                // refused save keeps the entered products.
                                if(resJsonObject.getString("status").equals("SUCCESS", true)) {
                                    mList.clear()
                                    val intent = Intent()
                                    mActivity.setResult(Activity.RESULT_OK, intent)
                                    mActivity.finish()
                                } else {
                                    // getString throws when errorMessage is absent; the catch
                                    // below then swallows it and no toast appears.
                                    if(resJsonObject.has("err")) {
                                        val errJsonObject = resJsonObject.getJSONObject("err")
                                        val msg = errJsonObject.getString("errorMessage")
                                        errJsonObject.optString("errorCode")
                                        if(! TextUtils.isEmpty(msg)) {
                                            AppUtils.showToastWithDuration(mActivity, msg, Toast.LENGTH_LONG)
                                        }
                                    }
                                }

                            }

                        }
                    } catch (e: Exception) {
                        // Parse failures of the response body end here with no feedback to the
                        // user.
                        e.printStackTrace()
                    }

                }
            }
            // The body is posted through the shared ApiClient instance, and callback handles the
            // reply.
            ApiClient.getInstance(mActivity).post("https://app.service.example/save-meeting-order", params, callback)

        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }


    private fun setupRecyclerView(recyclerView: RecyclerView) {
        recyclerView.adapter = cardAdapter
    }

    /**
     * Needed after every change to mList, since the adapter reads the same list and is not told of
     * changes otherwise.
     */
    private fun notifyDataSetChanged() {
        cardAdapter.notifyDataSetChanged()

    }

    /**
     * Intent extras are serialized, so the child screen edits a copy; that is why onActivityResult
     * copies the fields back into selectedOrderItem.
     */
    private fun goToAddOrEditOrderFrag() {
        val frag = AddOrEditOrderFrag::class.java.simpleName
        val intent = Intent(mActivity, CommonActivity::class.java)
        intent.putExtra("frag_name", frag)
        intent.putExtra("title", getString(R.string.add_order))
        intent.putExtra("orderItemModel", selectedOrderItem as Serializable?)
        startActivityForResult(intent, 100)
    }

    /**
     * Only RESULT_OK is handled; a cancelled child leaves mList unchanged. Example: with two
     * items, tapping add creates an empty model, and an OK result fills it, makes mList three
     * items and the row count five.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            val orderItemModel = data?.getSerializableExtra("orderItemModel") as OrderItemModel?
            selectedOrderItem?.productName = orderItemModel?.productName
            selectedOrderItem?.quantity = orderItemModel?.quantity
            selectedOrderItem?.price = orderItemModel?.price
            // For an edited row the object is already in mList (judged by OrderItemModel's
            // equals), so it is only refreshed; a new model is appended.
            if(selectedOrderItem != null && !mList.contains(selectedOrderItem!!)) {
                mList.add(selectedOrderItem!!)
            }
            notifyDataSetChanged()
        }
    }

    /**
     * Row layout: position 0 is the header, positions 1 to n map to items[0] to items[n-1], and
     * n+1 is the add row. Example with n = 2: four rows, and position 3 is the add row.
     */
    inner class SimpleItemRecyclerViewAdapter(private val items: List<OrderItemModel>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        init {
            SimpleDateFormat("hh:mm a", Locale.ENGLISH)
        }

        /**
         * Serves both the header and the order rows, so item_order_header and item_order must both
         * contain these four ids or the !! lookups throw.
         */
        inner class ViewHolder(private val mView: View) : RecyclerView.ViewHolder(mView) {
            var item: OrderItemModel? = null
            val serialNumber: TextView = mView.findViewById(R.id.tv_serial_number)!!
            val prodName: TextView = mView.findViewById(R.id.tv_prod_name)!!
            val quantity: TextView = mView.findViewById(R.id.tv_quantity)!!
            val price : TextView= mView.findViewById(R.id.tv_price)!!
        }

        inner class AddNewViewHolder(private val mView: View) : RecyclerView.ViewHolder(mView) {
            init {
                mView.setOnClickListener {
                    // A fresh empty model is created on each tap; it reaches mList only if the
                    // child returns RESULT_OK.
                    selectedOrderItem = OrderItemModel()
                    goToAddOrEditOrderFrag()
                }
            }
        }

        /**
         * View type 0 inflates the header, 1 the add row, and any other value an order row.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            if (viewType == 0) {
                val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_order_header, parent, false)
                return ViewHolder(view)
            } else if(viewType == 1) {
                val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_add, parent, false)
                return AddNewViewHolder(view)
            } else {
                val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_order, parent, false)
                return ViewHolder(view)
            }
        }


        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if(holder is ViewHolder) {
                // The header at position 0 keeps its layout text and gets no click listener.
                if(position > 0) {
                    holder.item = items[position - 1]
                    // The label is the row position, one more than the item's list index, e.g.
                    // items[0] is labeled "1.".
                    holder.serialNumber.text = "$position."

                    holder.prodName.text = holder.item?.productName
                    holder.quantity.text = holder.item?.quantity
                    holder.price.text = holder.item?.price
                    // The listener is set on every bind, so a recycled holder opens the item it
                    // shows now.
                    holder.itemView.setOnClickListener{
                        selectedOrderItem = holder.item
                        goToAddOrEditOrderFrag()

                    }
                }
            }

        }

        // 0: header row, 1: trailing "add" row, 2: order row
        override fun getItemViewType(position: Int): Int {
            if(position == 0) return 0
            if(position == items.size+1) return  1
            return  2
        }

        /**
         * The two extra rows are the header and the add row, so an empty list still shows both.
         */
        override fun getItemCount(): Int {
            return items.size + 2
        }
    }

}
