/*
 * Lets the user view and replace the secret key kept in ChildPreferences. The first onCreateView
 * inflates the layout, shows the stored key in an editable field and wires the save button. Saving
 * writes the field text back to preferences, shows a toast and finishes the host activity.
 */
package com.daltano.app.senior.fragments

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.daltano.app.familyhawkutil.AppUtils
import com.daltano.app.familyhawkutil.ChildPreferences
import com.daltano.app.familyhawkutil.ViewUtils
import com.daltano.app.junior.browser.custom.CustomFragment
import com.daltano.app.views.CustomFontButton
import com.vehicle.app.vd.R

class AddSecretKeyFragment : CustomFragment(), View.OnClickListener {
    private var parId : Long? = null

    internal var mActivity: AppCompatActivity? = null
    internal var returnView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view is cached, so inflation, the preference read and listener setup happen only
        // once. Later calls return the same view.
        if(returnView == null) {
            mActivity = activity as AppCompatActivity
            if(arguments!=null) {
                // Bundle.getLong gives 0 when "parentId" is absent but arguments exist.
                parId = arguments?.getLong("parentId")
            }

            returnView = inflater.inflate(R.layout.secret_key_frag,container,false)
            val etPassword = returnView!!.findViewById<View>(R.id.etPassword) as TextView
            val password = ChildPreferences.getInstance(mActivity).secretKey
            etPassword.text = password
            val btnSave = returnView!!.findViewById<CustomFontButton>(R.id.btn_save)
            // Whatever text is in the field replaces the stored key, with no check for an empty
            // entry.
            btnSave!!.setOnClickListener {
                // Hides the keyboard before the activity finishes.
                ViewUtils.hideKeyboard(returnView)
                val password = etPassword.text.toString()
                val prefs = ChildPreferences.getInstance(mActivity)
                prefs.secretKey = password
                AppUtils.showToast(mActivity,"SecretKey stored")
                mActivity?.finish() }
        }

        return returnView
    }

    override fun onClick(v: View?) {
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

}
