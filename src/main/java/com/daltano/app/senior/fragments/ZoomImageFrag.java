/*
 * Displays one image, loaded with Picasso from the url argument, in a view that is built once and
 * reused on later onCreateView calls.
 */
package com.daltano.app.senior.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.daltano.app.junior.browser.custom.CustomFragment;
import com.squareup.picasso.Picasso;
import com.vehicle.app.vd.R;

public class ZoomImageFrag extends CustomFragment {

    View returnView;
    AppCompatActivity mActivity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (returnView == null) {
            returnView = inflater.inflate(R.layout.zoom_image_frag, container, false);
            mActivity = (AppCompatActivity) getActivity();

            ImageView iv_img = returnView.findViewById(R.id.iv_image);
            // The url string is used as given. Picasso fetches it asynchronously and sets it on
            // the ImageView when it arrives.
            Uri imageUri = Uri.parse(getArguments() != null ? getArguments().getString("url") : null);
            Picasso.with(mActivity).load(imageUri).into(iv_img);
        }
        return returnView;
    }
}
