/*
 * Builds the about screen once from the about_us layout, fills a version label and an Android
 * level label, and hands back the same cached view on every later onCreateView call.
 */
package com.daltano.app.senior.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vehicle.app.vd.R;

public class AboutUs extends Fragment {


    View returnView;
    AppCompatActivity mActivity;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (returnView == null) {


            returnView = inflater.inflate(R.layout.about_us, container, false);

            // The version label below gets a fixed literal, and the Android label gets the
            // device's SDK_INT as decimal text (for example "28"); both are written only when the
            // view is first inflated.
            mActivity = (AppCompatActivity) getActivity();

            ((TextView) returnView.findViewById(R.id.tv_version_name)).setText("1.1.9");
            ((TextView) returnView.findViewById(R.id.tv_android_ver)).setText("" + Build.VERSION.SDK_INT);

        }

        return returnView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mActivity = null;
    }

}
