/*
 * Shows a driver profile screen whose photo and rating are set to fixed values every time the view
 * is created, with nothing read from arguments or the network.
 */
package com.daltano.app.senior.fragments

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RatingBar
import com.daltano.app.familyhawkutil.Logger
import com.daltano.app.junior.browser.custom.CustomFragment
import com.daltano.app.senior.custom.AvatarBuilder
import com.vehicle.app.vd.R

class DriverProfileFrag : CustomFragment() {
    private val TAG = Logger.makeLogTag(DriverProfileFrag::class.java.simpleName)
    private lateinit var returnView: View
    lateinit var mActivity: AppCompatActivity;


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        returnView = inflater.inflate(R.layout.driver_profile_frag, container, false)!!
        // The cast throws ClassCastException if the host is not an AppCompatActivity, so this
        // fragment can only be placed in one.
        mActivity = activity as AppCompatActivity

        val image: ImageView = returnView.findViewById(R.id.iv_user_profile_photo)!!
        // The avatar colour is resolved through mActivity, so the assignment above must come
        // first.
        val avatar = AvatarBuilder.builder().buildRound("G", ContextCompat.getColor(mActivity, R.color.red_400))
        image.setImageDrawable(avatar)

        val ratingBar = returnView.findViewById<RatingBar>(R.id.ratingBar)!!
        ratingBar.numStars = 5
        ratingBar.rating = 4.0f



        return returnView
    }


    override fun onDestroyView() {
        super.onDestroyView()

    }



    companion object {

    }
}
