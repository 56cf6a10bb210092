/*
 * Shows one image from a URL passed in the launching intent, inside a centred floating window of
 * fixed size. setupViews reads the url extra and the optional windowwidth and windowheight extras,
 * which default to 500 dp each, and loads the image with Picasso. It then converts the size to
 * pixels and caps each side to the screen. onAttachedToWindow applies that size and centring to
 * the decor view, so it relies on setupViews having set the fields first.
 */
package com.daltano.app.senior.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltano.app.familyhawkutil.ViewUtils;
import com.daltano.app.senior.custom.LifecycleActivity;
import com.squareup.picasso.Picasso;
import com.vehicle.app.vd.R;

public class FloatingMediaImageActivity extends LifecycleActivity {
    private LifecycleActivity activity;
    private ImageView imageView;
    /**
     * Held in dp until setupViews converts them, then in pixels, which is how onAttachedToWindow
     * uses them.
     */
    private int windowWidth, windowHeight;

    @Override
    public final void setupViews() {
        setContentView(R.layout.imageview_layout);
        activity = this;
        windowWidth = 500;
        windowHeight = 500;

        Bundle extras = getIntent().getExtras();
        String fragName = null;

        String imageUrl = null;
        if (extras != null) {
            fragName = extras.getString("frag_name");
            // getInt returns 0 for a missing key, so an absent, zero or negative extra keeps the
            // 500 default.
            int width = extras.getInt("windowwidth");
            if (width > 0) windowWidth = width;
            imageUrl = extras.getString("url");
            int height = extras.getInt("windowheight");
            if (height > 0) windowHeight = height;
        }
        imageView = findViewById(R.id.iv_image);

        Uri uri = Uri.parse(imageUrl);
        Picasso.with(activity).load(uri).into(imageView);
        TextView tv;
        tv = findViewById(R.id.tv_title);
        tv = findViewById(R.id.tv_creationTime);
        tv = findViewById(R.id.tv_ogPath);
        // keep the window within the screen size
        windowWidth = ViewUtils.dpToPx(windowWidth);
        windowHeight = ViewUtils.dpToPx(windowHeight);
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        // A side larger than the screen becomes the screen size minus 50 pixels. For example, if
        // 500 dp converts to 1500 px on a 1080 px wide screen, the width becomes 1030; a side that
        // already fits is left as it is.
        if (windowWidth > displayMetrics.widthPixels) {
            windowWidth = displayMetrics.widthPixels - 50;
        }
        if (windowHeight > displayMetrics.heightPixels) {
            windowHeight = displayMetrics.heightPixels - 50;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        View decorView = getWindow().getDecorView();
        // These width and height values replace the window's own size, and updateViewLayout pushes
        // the change to the window that is already attached.
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) decorView.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = windowWidth;
        layoutParams.height = windowHeight;
        getWindowManager().updateViewLayout(decorView, layoutParams);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public final void handleActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public final void startRefresh() {

    }

    @Override
    public final void stopRefresh() {

    }

    @Override
    public final void releaseResources() {

    }
}
