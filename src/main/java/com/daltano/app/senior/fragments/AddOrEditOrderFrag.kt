/*
 * Shows a form for one order item (product name, price, quantity) and returns the filled item to
 * whatever started the host activity. onCreateView inflates the layout, and then onActivityCreated
 * reads an optional "orderItemModel" argument, fills the fields from it and wires the add button.
 * The bound views and mActivity are only usable after that order of calls. On a valid submit, the
 * model is updated or newly created, put into a result Intent under the same key, set as
 * RESULT_OK, and the host activity is finished.
 */
package com.daltano.app.senior.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.daltano.app.familyhawkutil.Logger
import com.daltano.app.familyhawkutil.ViewBinder.Companion.bindView
import com.daltano.app.junior.browser.custom.CustomFragment
import com.daltano.app.senior.model.OrderItemModel
import com.vehicle.app.vd.R
import java.io.Serializable

class AddOrEditOrderFrag : CustomFragment() {
    private val TAG = Logger.makeLogTag(AddOrEditOrderFrag::class.java.simpleName)

    companion object {

    }
    lateinit var mActivity: AppCompatActivity
    private var returnView: View? = null
    var orderItemModel: OrderItemModel? = null

    private val til_product_name: TextInputLayout by bindView(R.id.til_product_name)
    private val til_price: TextInputLayout by bindView(R.id.til_price)
    private val til_quantity: TextInputLayout by bindView(R.id.til_quantity)
    private val btn_add: TextView by bindView(R.id.btn_add)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        returnView = inflater.inflate(R.layout.add_or_edit_order, container, false)
        setHasOptionsMenu(true)
        return returnView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mActivity = activity as AppCompatActivity
        // When there are no arguments or no such entry, this is null and the form acts as "add":
        // the fields start blank and a new model is made on submit.
        orderItemModel = arguments?.get("orderItemModel") as OrderItemModel?
        btn_add.setOnClickListener {
            // When a model was passed in, that same instance has its fields overwritten before it
            // is sent back.
            if (checkAndValidate()) {
                if (orderItemModel == null)
                    orderItemModel = OrderItemModel()
                orderItemModel?.productName = til_product_name.editText?.text?.toString()
                orderItemModel?.price = til_price.editText?.text?.toString()
                orderItemModel?.quantity = til_quantity.editText?.text?.toString()
                val resultIntent = Intent()
                // The result uses the same key as the incoming argument, so the caller reads the
                // item back under one name.
                resultIntent.putExtra("orderItemModel", orderItemModel as Serializable?)
                mActivity?.setResult(Activity.RESULT_OK, resultIntent)
                mActivity?.finish()
            }
        }
        // Filled after the listener is set, so in edit mode the user starts from the existing
        // values.
        til_product_name.editText?.setText(orderItemModel?.productName)
        til_price.editText?.setText(orderItemModel?.price)
        til_quantity.editText?.setText(orderItemModel?.quantity)
    }

    /**
     * Checks name, then price, then quantity, and stops at the first empty one. That field gets
     * the compulsory-field error and the other two are cleared. For example, with a name but no
     * price, the name and quantity errors are cleared, the price error is set, and the result is
     * false.
     */
    private fun checkAndValidate(): Boolean {
        val productName = til_product_name.editText?.text?.toString()
        if (TextUtils.isEmpty(productName)) {
            til_price?.error = null
            til_quantity?.error = null
            til_product_name?.error = mActivity.getString(R.string.compulsory_field)
            return false
        }
        if (TextUtils.isEmpty(til_price?.editText?.text.toString())) {
            til_product_name?.error = null
            til_quantity?.error = null
            til_price?.error = mActivity.getString(R.string.compulsory_field)
            return false
        }
        if (TextUtils.isEmpty(til_quantity?.editText?.text.toString())) {
            til_product_name?.error = null
            til_price?.error = null
            til_quantity?.error = mActivity.getString(R.string.compulsory_field)
            return false
        }
        return true
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
