/*
 * Shows the details of one RsaPolicyModel handed over in the fragment arguments under the
 * "rsaModel" key. onCreateView only inflates the layout. onActivityCreated then reads the model,
 * and setValues copies its fields into the bound text views. Every field is read through safe
 * calls, so without a model the views are given null text, except the policy number, which falls
 * back to fixed text.
 */
package com.daltano.app.senior.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.daltano.app.familyhawkutil.Logger
import com.daltano.app.familyhawkutil.ViewBinder.Companion.bindView
import com.daltano.app.junior.browser.custom.CustomFragment
import com.daltano.app.senior.model.RsaPolicyModel
import com.vehicle.app.vd.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class RSAHistoryDetails : CustomFragment() {
    private val TAG = Logger.makeLogTag(RSAHistoryDetails::class.java.simpleName)
    private lateinit var returnView: View
    private var rsaModel:RsaPolicyModel? = null
    private val tv_policy_no: TextView by bindView(R.id.tv_policy_no)
    private val tv_service_value: TextView by bindView(R.id.tv_service_value)
    private val tv_request_time_value: TextView by bindView(R.id.tv_request_time_value)
    private val tv_status: TextView by bindView(R.id.tv_status)
    private val tv_amount: TextView by bindView(R.id.tv_amount)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        returnView = inflater.inflate(R.layout.item_rsa_pfu_history, container, false)!!
        setHasOptionsMenu(true);
        return returnView
    }

    /**
     * The bound view properties such as tv_policy_no resolve only once onCreateView has
     * returned, so the values are filled in here.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A missing argument yields null, while a value of any other type makes the cast throw
        // ClassCastException.
        rsaModel = arguments?.get("rsaModel") as RsaPolicyModel?
        setValues()
    }

    fun setValues() {
        // A null policy number, including the case where no model was passed, is shown as "On
        // Demand".
        if(rsaModel?.policyNo == null) {
            tv_policy_no.text = "On Demand"
        }else{
            tv_policy_no.text = rsaModel?.policyNo
        }
        tv_service_value.text = rsaModel?.service
        // Null and zero timestamps are skipped, leaving whatever the layout already shows. Other
        // values are taken as epoch milliseconds, as Date expects, and are formatted as
        // day-month-year with 24-hour time in the default time zone, since the formatter sets
        // none.
        if(rsaModel?.requestedDate != null && rsaModel?.requestedDate != 0L) {
            val date = Date(rsaModel?.requestedDate!!)
            val sfd = SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.ENGLISH)

            tv_request_time_value.text = sfd.format(date)
        }
        tv_status.text = rsaModel?.providerStatus
        // A null amount skips toString and sets null text, so the field is cleared.
        tv_amount.text = rsaModel?.amount?.toString()
    }
}
