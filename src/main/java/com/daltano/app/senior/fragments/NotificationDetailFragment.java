/*
 * Shows one notification's image, title and description, plus a details link that opens the
 * details URL in a browser tab hosted by CommonActivity. The notification is read from the
 * "notificationModel" argument each time the view is created.
 */
package com.daltano.app.senior.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.junior.models.NotificationModel;
import com.daltano.app.senior.activity.CommonActivity;
import com.squareup.picasso.Picasso;
import com.vehicle.app.vd.R;

public class NotificationDetailFragment extends CustomFragment {

    AppCompatActivity mActivity;
    NotificationModel notificationModel;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notification_detail_frag, container, false);
        mActivity = (AppCompatActivity) getActivity();
        if(getArguments() != null) {
            notificationModel = (NotificationModel) getArguments().get("notificationModel");
        }

        DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();

        ImageView imageView  = view.findViewById(R.id.iv_image);
        TextView titleTextView = view.findViewById(R.id.tv_title);
        TextView descTextView = view.findViewById(R.id.tv_desc);

        // With no image URL, the image view is removed from the layout entirely.
        if(TextUtils.isEmpty(notificationModel.getImgUrl())) {
            imageView.setVisibility(View.GONE);
        } else {
            // The target box is the screen width by width/1.618. For example, 1080 px gives 1080
            // by 667 (1080/1.618 ≈ 667.5, cut down by the int cast). onlyScaleDown leaves smaller
            // images at their own size, and centerInside keeps the aspect ratio inside the box.
            Picasso.with(mActivity).load(notificationModel.getImgUrl())
                    .placeholder(R.drawable.png_material_bg)
                    .resize(dm.widthPixels, (int) (dm.widthPixels / 1.618))
                    .onlyScaleDown().centerInside()
                    .into(imageView);
        }

        titleTextView.setText(notificationModel.getTitle());
        descTextView.setText(notificationModel.getDesc());

        TextView detailsTextView = view.findViewById(R.id.tv_more);
        if(TextUtils.isEmpty(notificationModel.getDetailsUrl())) {
            // INVISIBLE rather than GONE keeps the link's space in the layout, so the rows around
            // it do not shift.
            detailsTextView.setVisibility(View.INVISIBLE);
        } else {
            detailsTextView.setMovementMethod(LinkMovementMethod.getInstance());
            detailsTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mActivity, CommonActivity.class);
                    intent.putExtra("frag_name", BrowserTab.class.getSimpleName());
                    // The browser screen's title is the details URL itself.
                    intent.putExtra("title", notificationModel.getDetailsUrl());
                    intent.putExtra("TAB_TAG", "1");
                    intent.putExtra("URL",notificationModel.getDetailsUrl());
                    startActivityForResult(intent, 100);
                }
            });
        }
        return view;
    }


}
