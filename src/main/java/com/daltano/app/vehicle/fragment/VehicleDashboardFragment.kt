/*
 * Shows a vehicle driving-score dashboard of four counts (hard acceleration, hard braking,
 * speeding and idling), each as a number label and a progress bar. onCreate keeps the host
 * activity and onCreateView inflates the layout. onViewCreated then runs three steps in a fixed
 * order: fill the model, tint the bars, then write the values. The bars are scaled against a
 * shared ceiling derived from the largest count, so their lengths compare with each other. Tapping
 * the idling bar opens CommonActivity with extras naming the health fragment.
 */
package com.daltano.app.vehicle.fragment

import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import com.daltano.app.familyhawkutil.Logger
import com.daltano.app.senior.activity.CommonActivity
import com.daltano.app.vehicle.model.SingleVehicleDashboardModel
import com.daltano.app.views.CustomFontTextView
import com.vehicle.app.vd.R

class VehicleDashboardFragment : Fragment() {
    private val TAG = Logger.makeLogTag(VehicleDashboardFragment::class.java.simpleName)
    /**
     * Captured in onCreate and used as the Context for the Intent started from the idling bar's
     * click listener.
     */
    var mActivity: AppCompatActivity? = null
        private set
    /**
     * Null until createDummyData runs; setValues does nothing while it is null.
     */
    private var singleVehicleDashboardModel: SingleVehicleDashboardModel? = null
    /**
     * Assigned in onCreateView; reading it earlier throws because it is lateinit.
     */
    lateinit var rootView:View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.item_vehicle_score_dashboard,container,false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before setValues, which returns early on a null model.
        createDummyData()
        initProgressbars()
        setValues()
    }
    /**
     * mutate() gives each bar its own drawable state, so a color filter applied to one bar does
     * not tint other views that share the same drawable resource; SRC_IN recolors the drawable's
     * pixels while keeping their shape.
     */
    private fun initProgressbars() {
        val hard_accel = view!!.findViewById<ProgressBar>(R.id.pb_hard_accel)!!
        hard_accel.progressDrawable.mutate()
        var hard_bar = view!!.findViewById<ProgressBar>(R.id.pb_hard_braking)!!
        var colorfulDrawable = hard_bar.progressDrawable.mutate()
        colorfulDrawable.setColorFilter(resources.getColor(R.color.theme_dark_green_dark), PorterDuff.Mode.SRC_IN)
        hard_bar = view!!.findViewById<ProgressBar>(R.id.pb_hard_braking)!!
        hard_bar.progressDrawable = colorfulDrawable

        hard_bar = view!!.findViewById<ProgressBar>(R.id.pb_speeding)!!
        colorfulDrawable = hard_bar.progressDrawable.mutate()
        // The ARGB literal exceeds Int.MAX_VALUE, so Kotlin types it as Long and toInt() is
        // needed.
        colorfulDrawable.setColorFilter(0xFFFF00FF.toInt(), PorterDuff.Mode.SRC_IN)
        hard_bar = view!!.findViewById<ProgressBar>(R.id.pb_speeding)!!
        hard_bar.progressDrawable = colorfulDrawable

        hard_bar = view!!.findViewById<ProgressBar>(R.id.pb_idling)!!
        colorfulDrawable = hard_bar.progressDrawable.mutate()
        colorfulDrawable.setColorFilter(0xFF0000FF.toInt(), PorterDuff.Mode.SRC_IN)
        hard_bar = view!!.findViewById<ProgressBar>(R.id.pb_idling)!!
        hard_bar.progressDrawable = colorfulDrawable
    }

    private fun setValues() {
        if (singleVehicleDashboardModel == null) return

        val hBraking = singleVehicleDashboardModel!!.hardBreaking
        val speeding = singleVehicleDashboardModel!!.speeding
        val idling = singleVehicleDashboardModel!!.idling
        val hAccel = singleVehicleDashboardModel!!.hardAcceleration

        // With the model's counts 25, 50, 75 and 125, max is 125 and integer division gives 125 /
        // 25 + 1 = 6, so roundoff is 150 and factor is 1.5. Progress then becomes 16, 50, 33 and
        // 83. Roundoff is always the next multiple of 25 strictly above max, so the largest bar
        // stays below 100. A max of 0 still gives a factor of 0.25 rather than a division by zero.
        var max = Math.max(hBraking, Math.max(speeding, idling))
        max = Math.max(hAccel, max)
        val roundoff = (max / 25 + 1) * 25
        val factor = roundoff / 100.0f  // normalising to be out of 100

        var header_tv = view!!.findViewById<CustomFontTextView>(R.id.tv_header_hard_accel_value)!!
        header_tv.text = singleVehicleDashboardModel!!.hardAcceleration.toString()
        var progressbar = view!!.findViewById<ProgressBar>(R.id.pb_hard_accel)!!
        progressbar.progress = (singleVehicleDashboardModel!!.hardAcceleration / factor).toInt()
        progressbar = view!!.findViewById<ProgressBar>(R.id.pb_hard_accel)!!
        // Secondary progress is half the truncated primary value, 8 in the example above, and only
        // the hard acceleration bar gets one.
        progressbar.secondaryProgress = (singleVehicleDashboardModel!!.hardAcceleration / factor).toInt() / 2
        header_tv = view!!.findViewById<CustomFontTextView>(R.id.tv_header_hard_braking_value)!!
        header_tv.text = singleVehicleDashboardModel!!.hardBreaking.toString()
        progressbar = view!!.findViewById<ProgressBar>(R.id.pb_hard_braking)!!
        progressbar.progress = (singleVehicleDashboardModel!!.hardBreaking / factor).toInt()
        header_tv = view!!.findViewById<CustomFontTextView>(R.id.tv_header_hard_speeding_value)!!
        header_tv.text = singleVehicleDashboardModel!!.speeding.toString()
        progressbar = view!!.findViewById<ProgressBar>(R.id.pb_speeding)!!
        progressbar.progress = (singleVehicleDashboardModel!!.speeding / factor).toInt()
        header_tv = view!!.findViewById<CustomFontTextView>(R.id.tv_header_hard_idling_value)!!
        header_tv.text = singleVehicleDashboardModel!!.idling.toString()
        progressbar = view!!.findViewById(R.id.pb_idling)!!
        progressbar.progress = (singleVehicleDashboardModel!!.idling / factor).toInt()

        // Attached on each setValues call, replacing any earlier listener.
        view!!.findViewById<ProgressBar>(R.id.pb_idling)!!.setOnClickListener(){
            val commonIntent = Intent(mActivity, CommonActivity::class.java)
            // The extras carry the caller's class name, the simple name of the fragment to host
            // and the title string.
            commonIntent.putExtra("caller",VehicleDashboardFragment::class.java.simpleName)
            commonIntent.putExtra("frag_name",SingleVehicleHealthFragment::class.java.simpleName)
            commonIntent.putExtra("title",resources.getString(R.string.vehicle_health))
            startActivity(commonIntent)
        }
    }

    /**
     * Creates the model only if it is absent, then overwrites all four counts with fixed values on
     * each view creation.
     */
    private fun createDummyData() {
        if (this.singleVehicleDashboardModel == null)
            this.singleVehicleDashboardModel = SingleVehicleDashboardModel()
        this.singleVehicleDashboardModel?.hardAcceleration = 25
        this.singleVehicleDashboardModel?.speeding = 50
        this.singleVehicleDashboardModel?.hardBreaking = 75
        this.singleVehicleDashboardModel?.idling = 125
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws ClassCastException if the host is not an AppCompatActivity.
        mActivity = activity as AppCompatActivity

        arguments?.getString("")
    }
}
