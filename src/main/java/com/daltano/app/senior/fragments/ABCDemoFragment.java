/*
 * Inflates the item_speedo_meter layout on the first onCreateView call and returns that same view
 * on later calls, keeping the host activity in a field that onDestroy clears.
 */
package com.daltano.app.senior.fragments;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daltano.app.junior.browser.custom.CustomFragment;
import com.vehicle.app.vd.R;

public class ABCDemoFragment extends CustomFragment {


    View returnView;
    AppCompatActivity mActivity;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // Only the first call inflates, so the view tree and anything set on it survive when the
        // fragment's view is rebuilt.
        if (returnView == null) {


            returnView = inflater.inflate(R.layout.item_speedo_meter, container, false);

            mActivity = (AppCompatActivity) getActivity();


        }

        return returnView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mActivity = null;
    }

}
