package com.daltano.app.senior.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.daltano.app.familyhawkutil.Logger
import com.daltano.app.senior.activity.CommonActivity
import com.daltano.app.senior.model.OrderItemModel
import com.daltano.app.senior.model.OrderModel
import com.daltano.app.views.CustomFontTextView
import com.vehicle.app.vd.R
import java.text.SimpleDateFormat
import java.util.Locale

class ViewOrdersFrag : Fragment() {

    private val TAG = Logger.makeLogTag(ViewOrdersFrag::class.java.simpleName)
    private var cardAdapter: SimpleItemRecyclerViewAdapter

    lateinit var rootView: View
    lateinit var mActivity: AppCompatActivity

    private val mList = ArrayList<OrderItemModel>()
    private var orderModel: OrderModel? = null
    private var selectedOrderItem: OrderItemModel? = null


    /**
     * The adapter is built at construction over mList, which is the same list later filled from
     * arguments and from edit results.
     */
    init {
        cardAdapter = SimpleItemRecyclerViewAdapter(mList)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.order_form_frag, container, false)
        return rootView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivity = activity as AppCompatActivity
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        orderModel = if (arguments != null)
            arguments!!.get("orderModel") as OrderModel? else null
        // A null orderList leaves the table with only its header.
        if (orderModel?.orderList != null) {
            mList.addAll(orderModel!!.orderList!!)
        }

        // The view is non-null here because onCreateView always returns the inflated root.
        val rcvOrders = view!!.findViewById<RecyclerView>(R.id.rcv_orders)!!
        setupRecyclerView(rcvOrders)

        // The order fields are shown read-only and submit is hidden, so this screen only displays
        // an existing order.
        view!!.findViewById<TextInputLayout>(R.id.til_order_number)!!.editText?.isEnabled = false
        view!!.findViewById<TextInputLayout>(R.id.til_name)!!.editText?.isEnabled = false
        view!!.findViewById<TextInputLayout>(R.id.til_mobile_number)!!.editText?.isEnabled = false
        view!!.findViewById<TextInputLayout>(R.id.til_order_number)!!.editText?.setText(orderModel?.orderNo)
        view!!.findViewById<TextInputLayout>(R.id.til_name)!!.editText?.setText(orderModel?.name)
        view!!.findViewById<TextInputLayout>(R.id.til_mobile_number)!!.editText?.setText(orderModel?.mobileNo)

        view!!.findViewById<CustomFontTextView>(R.id.tv_submit)!!.visibility = View.GONE
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun setupRecyclerView(recyclerView: RecyclerView) {
        recyclerView.adapter = cardAdapter
    }

    private fun notifyDataSetChanged() {
        cardAdapter.notifyDataSetChanged()
    }

    private fun goToAddOrEditOrderFrag() {
        val intent = Intent(mActivity, CommonActivity::class.java)
        intent.putExtra("frag_name", AddOrEditOrderFrag::class.java.simpleName)
        intent.putExtra("title", getString(R.string.add_order))
        intent.putExtra("orderItemModel", selectedOrderItem)
        startActivityForResult(intent, 100)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // requestCode is not checked, so any RESULT_OK result is treated as an order-item edit.
        if (resultCode == Activity.RESULT_OK) {
            val orderItemModel = data?.getSerializableExtra("orderItemModel") as OrderItemModel?
            selectedOrderItem?.productName = orderItemModel?.productName
            selectedOrderItem?.quantity = orderItemModel?.quantity
            selectedOrderItem?.price = orderItemModel?.price
            // A fresh item from the add row is appended; an item already in the list is only
            // updated in place.
            if (!mList.contains(selectedOrderItem) && selectedOrderItem != null) {
                mList.add(selectedOrderItem!!)
            }
            notifyDataSetChanged()
        }
    }

    inner class SimpleItemRecyclerViewAdapter(mValues: List<OrderItemModel>) :
            RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val items: List<OrderItemModel> = mValues
        private val dateFormat = SimpleDateFormat("hh:mm a", Locale.ENGLISH)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Header rows reuse ViewHolder, so item_order_header must contain all four TextView
            // ids. A missing id makes the non-null cast throw.
            return if (viewType == 0) {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_order_header, parent, false)
                ViewHolder(view)
            } else if (viewType == 1) {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_add, parent, false)
                AddNewViewHolder(view)
            } else {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_order, parent, false)
                ViewHolder(view)
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Position 0 is the header and keeps its layout text. Item i is bound at position i+1.
            if (holder is ViewHolder && position > 0) {
                holder.orderItem = items[position - 1]
                // The serial number is 1-based because of the header offset: position 1 shows
                // "1.".
                holder.serialNumberView.text = "$position."
                holder.prodNameView.text = holder.orderItem?.productName
                holder.quantityView.text = holder.orderItem?.quantity
                holder.priceView.text = holder.orderItem?.price
            }
        }

        // 0: header row, 1: add row, 2: order item row
        override fun getItemViewType(position: Int): Int {
            if (position == 0)
                return 0
            else if (position == items.size + 1)
                return 1
            return 2
        }

        override fun getItemCount(): Int {
            // The count is the header plus one row per item.
            return items.size + 1
        }

        inner class ViewHolder(private val mView: View) : RecyclerView.ViewHolder(mView) {

            var orderItem: OrderItemModel? = null
            val serialNumberView: TextView
            val prodNameView: TextView
            val quantityView: TextView
            val priceView: TextView

            init {
                serialNumberView = mView.findViewById<View>(R.id.tv_serial_number) as TextView
                prodNameView = mView.findViewById<View>(R.id.tv_prod_name) as TextView
                quantityView = mView.findViewById<View>(R.id.tv_quantity) as TextView
                priceView = mView.findViewById<View>(R.id.tv_price) as TextView
            }
        }

        inner class AddNewViewHolder(private val mView: View) : RecyclerView.ViewHolder(mView) {
            init {
                mView.setOnClickListener {
                    // A new model is used so the returned values are appended rather than
                    // overwriting an existing row.
                    selectedOrderItem = OrderItemModel()
                    goToAddOrEditOrderFrag()
                }
            }
        }
    }
}
