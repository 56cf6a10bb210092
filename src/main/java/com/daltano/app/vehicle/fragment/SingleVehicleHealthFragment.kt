/*
 * Shows the vehicle-health list in an expandable list and opens a detail screen for a tapped child
 * row. onCreateView inflates the layout and keeps the host activity. onViewCreated then loads the
 * group-to-children map from healthList, keeps its keys in order as the group list and hands both
 * to the adapter. A child click reads that row back from the adapter, copies its name, description
 * and url into a NotificationModel, and starts CommonActivity with it.
 */
package com.daltano.app.vehicle.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView

import com.daltano.app.familyhawkutil.Logger
import com.daltano.app.junior.models.NotificationModel
import com.daltano.app.senior.activity.CommonActivity
import com.daltano.app.senior.fragments.NotificationDetailFragment
import com.daltano.app.vehicle.adapter.VehicleHealthAdapter
import com.daltano.app.vehicle.model.VehicleHealthModel
import com.vehicle.app.vd.R

import java.io.Serializable

class SingleVehicleHealthFragment : Fragment() {

    /**
     * These lateinit fields are set in onCreateView and onViewCreated; reading any of them before
     * then throws UninitializedPropertyAccessException.
     */
    lateinit var rootView: View
    var mActivity:AppCompatActivity?=null
    private val TAG = Logger.makeLogTag(SingleVehicleHealthFragment::class.java.simpleName)
    lateinit var expandableListView: ExpandableListView
    lateinit var expandableListAdapter: VehicleHealthAdapter
    lateinit var expandableListTitle: List<VehicleHealthModel>
    lateinit var expandableListDetail: HashMap<VehicleHealthModel, List<VehicleHealthModel>>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.single_vehicle_health_fragment, container, false)
        // The host must be an AppCompatActivity, because any other host makes this cast throw.
        mActivity=activity as AppCompatActivity
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The !! throws if the inflated layout has no view with this id.
        expandableListView = view.findViewById<ExpandableListView>(R.id.expandableListView)!!
        expandableListDetail = VehicleHealthModel.healthList(view.context)
        // Groups keep the order healthList gives them.
        expandableListTitle = ArrayList(expandableListDetail.keys)
        // The adapter gets the keys in the same order as the map, so group positions follow
        // healthList's order.
        expandableListAdapter = VehicleHealthAdapter(activity, expandableListTitle as List<VehicleHealthModel>, expandableListDetail)
        expandableListView.setAdapter(expandableListAdapter)
        expandableListView.setOnGroupExpandListener { groupPosition ->

        }

        expandableListView.setOnGroupCollapseListener { groupPosition ->

        }
        expandableListView.setOnChildClickListener { parent, v, groupPosition, childPosition, id ->

            val model: VehicleHealthModel =expandableListAdapter.getChildItem(groupPosition,childPosition)
            // The url is copied as is; healthList leaves it at its constructor default.
            val notificationModel = NotificationModel()
            notificationModel.title=model.name
            notificationModel.desc=model.description
            notificationModel.detailsUrl=model.url
            val details_intent = Intent(mActivity, CommonActivity::class.java)
            // CommonActivity receives the detail fragment's simple class name, a title and the
            // model as a Serializable extra.
            details_intent.putExtra("frag_name", NotificationDetailFragment::class.java.simpleName)
            details_intent.putExtra("title",  getString(R.string.details))
            details_intent.putExtra("notificationModel", notificationModel as Serializable)
            // Started from the fragment, so the result is delivered to this fragment's
            // onActivityResult under request code 100.
            startActivityForResult(details_intent, 100)
            // Returning false tells the ExpandableListView that the click was not handled.
            false
        }
    }
    override fun onDestroyView() {
        super.onDestroyView()

    }

}
