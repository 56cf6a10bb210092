/*
 * Shows a three-column grid of images whose S3 object keys arrive in the "imageList" argument,
 * reusing copies already in the images directory and downloading the rest in the background.
 * onCreateView turns each key into a RecordingFile, marked synced when a local copy exists, then
 * sets up the grid and starts downloadFileAndSetPaths. The download task fills in file paths on
 * the same amazonImageList the adapter shows and posts a refresh after each file; a failed pass is
 * retried once before an error toast. Tapping a loaded image opens it in CommonActivity through
 * ZoomImageFrag.
 */
package com.daltano.app.senior.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazonaws.services.s3.AmazonS3;
import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.AppUtils2;
import com.daltano.app.familyhawkutil.MyApplication;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.junior.models.RecordingFile;
import com.daltano.app.junior.upload.S3ClientProvider;
import com.daltano.app.senior.activity.CommonActivity;
import com.squareup.picasso.Picasso;
import com.vehicle.app.vd.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is used for displaying images.
 * */

public class ViewImagesBizFrag extends CustomFragment {

    /**
     * Created in initRecyclerView; the download task notifies it, so the grid must be set up
     * before the task starts.
     */
    ImageAdapter cardAdapter;
    /**
     * Captured once in onCreateView; the background refresh checks that it is set before touching
     * the adapter.
     */
    AppCompatActivity mActivity;

    View returnView;
    /**
     * One entry per key, in argument order; the download task updates the entries in place from a
     * background thread while the adapter reads them.
     */
    List<RecordingFile> amazonImageList = new ArrayList<>();

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated and filled only on the first call; later calls return the kept view without
        // reloading.
        if (returnView == null) {
            returnView = inflater.inflate(R.layout.view_images_frag, container, false);
            mActivity = (AppCompatActivity) getActivity();

            // Without arguments or without an imageList, the grid gets no adapter and no download
            // starts.
            if (getArguments() != null) {

                List<String> seniorImages = getArguments().getStringArrayList("imageList");

                if (seniorImages != null) {

                    for (String key : seniorImages) {

                        RecordingFile file = new RecordingFile();
                        file.setFileKey(key);

                        // Stays null when the split yields no segments; for example the key "/"
                        // splits into an empty array, leaving the title null.
                        String thumbnailName = null;
                        // The last path segment is the title, and the whole key with "_" for "/"
                        // the local file name. For example, the key "trips/7/img_1.jpg" gives the
                        // title "img_1.jpg" and "trips_7_img_1.jpg" in the images directory.
                        String[] splitArr = key.split("/");
                        // Grab the latter one for the title.
                        if (splitArr != null && splitArr.length > 0) {
                            thumbnailName = splitArr[splitArr.length - 1];
                            file.setThumbnailPath(thumbnailName);
                            // Same naming as the download target in downloadImage, so a file saved
                            // earlier is found here and not fetched again.
                            File thumbnailFile = new File(AppUtils.getImagesDir(), key.replace('/', '_'));
                            if (thumbnailFile.exists()) {
                                file.setIsSynced(1);
                                file.setFilePath(thumbnailFile.getAbsolutePath());
                            } else {
                                // -1 marks the entry for download; its path stays empty, so its
                                // row shows the loading placeholder.
                                file.setIsSynced(-1);
                            }
                        }

                        file.setThumbnailPath(thumbnailName);
                        amazonImageList.add(file);
                    }
                    initRecyclerView(returnView);
                    // Starts the first attempt; 0 marks it as the one that may still be retried.
                    downloadFileAndSetPaths(0);
                }
            }
        }

        return returnView;
    }

    private void initRecyclerView(View view) {
        GridLayoutManager layoutManager = new GridLayoutManager(mActivity, 3, GridLayoutManager.VERTICAL, false);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        RecyclerView recyclerView = view.findViewById(R.id.rcv_image);
        recyclerView.setLayoutManager(layoutManager);
        cardAdapter = new ImageAdapter(amazonImageList);
        recyclerView.setAdapter(cardAdapter);
    }

    /**
     * k counts attempts: 0 is the first pass and 1 the retry. Each pass runs as an AsyncTask on
     * the shared thread pool, so it does not wait behind other tasks on the serial executor.
     */
    final void downloadFileAndSetPaths(final int k) {
        new AsyncTask<String, Void, String>() {
            private Handler handler;
            private int position = k;

            @Override
            protected final void onPreExecute() {
                super.onPreExecute();
                // Created in onPreExecute, which runs on the main thread, so refreshes posted from
                // the background loop run there.
                handler = new Handler();
            }

            @Override
            protected final String doInBackground(String[] params) {
                return downloadImage();
            }

            @Override
            protected final void onPostExecute(String result) {
                super.onPostExecute(result);

                // A null or empty result means no download failed. This also covers no network and
                // no S3 client.
                if (TextUtils.isEmpty(result)) {
                    // No error to report: refresh the list.
                    cardAdapter.notifyDataSetChanged();
                    return;
                }

                // The first attempt failed: retry once.
                if (position == 0) {
                    downloadFileAndSetPaths(position + 1);
                    return;
                }

                //If everything fails, show error and return
                AppUtils.showToast(mActivity, result);
            }

            //Done async
            private String downloadImage() {
                // Runs on a pool thread from doInBackground and raises its priority slightly.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_MORE_FAVORABLE);
                MyApplication myApp = MyApplication.getInstance();
                String errMsg = null;

                if (myApp == null) {
                    return null;
                }

                try {
                    // Without network, or when the thread was interrupted, nothing is downloaded
                    // and null is returned, which onPostExecute treats as success.
                    if (AppUtils2.isNetworkConnected(myApp) && !Thread.interrupted()) {
                        AmazonS3 amazonS3 = S3ClientProvider.getClient();
                        if (amazonS3 != null) {
                            // Download all images that are not on the device yet.
                            for (RecordingFile file : amazonImageList) {

                                // Entries found locally or saved by an earlier pass are skipped,
                                // so a retry fetches only what is still missing.
                                if (file.getIsSyncedBoolean()) {
                                    continue;
                                }

                                // Streams the S3 object into the images directory under the key
                                // with "/" replaced by "_", the name onCreateView checks for.
                                File targetFile = AppUtils.copyStreamToFile(
                                        AppUtils.downloadS3Stream(amazonS3, file.getFileKey()),
                                        AppUtils.getImagesDir(), file.getFileKey().replace('/', '_'));

                                //Downloaded? Set path
                                if (targetFile != null && targetFile.exists()) {
                                    file.setFilePath(targetFile.getAbsolutePath());
                                    file.setIsSynced(1);
                                } else {
                                    // A failed file sets the message but the loop moves on to the
                                    // next one; the message returned is the last one set.
                                    errMsg = "Download error, please try again";
                                }

                                //Notify handler to update list
                                handler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        if (mActivity != null) {
                                            cardAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }
                        }
                    }
                } catch (Exception ex) {
                    // An exception stops the loop, leaving later files unsynced for the retry
                    // pass.
                    ex.printStackTrace();
                    errMsg = "Download error, please try again";
                }

                return errMsg;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    final class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<RecordingFile> items;

        public ImageAdapter(List<RecordingFile> items) {
            this.items = items;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_item, parent, false);
            return new ImageViewHolder(view);
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ImageViewHolder) {
                final ImageViewHolder imageHolder = (ImageViewHolder) holder;
                final RecordingFile file = items.get(position);
                // No path yet: shows the placeholder, cancels any Picasso load still bound to this
                // recycled view so an older image cannot land in it, and disables clicks.
                if (TextUtils.isEmpty(file.getFilePath())) {
                    imageHolder.titleView.setText("Loading image");
                    Picasso.with(mActivity).cancelRequest(imageHolder.imageView);
                    imageHolder.imageView.setImageDrawable(null);
                    imageHolder.itemView.setOnClickListener(null);
                    return;
                }

                final File thumbnailFile = new File(file.getFilePath());

                if (thumbnailFile.exists()) {
                    Uri uri;
                    // From API 24 the URI comes from FileProvider under the app's provider
                    // authority; older versions use a plain file URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(mActivity, "com.vehicle.app.vd.provider",
                                thumbnailFile);
                    } else {
                        uri = Uri.fromFile(thumbnailFile);
                    }

                    // Use uri for showing image and show file name.
                    Picasso.with(mActivity).load(uri).resize(100, 100).centerCrop().into(imageHolder.imageView);

                    final Uri imageUri = uri;
                    imageHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes the URI as a string with the last key segment as the title.
                            goToFloatingImageActivity(imageUri.toString(),
                                    file.getThumbnailPath());
                        }
                    });

                } else {
                    // The path is set but its file no longer exists: clears the image and the
                    // click, while the title below is still shown.
                    Picasso.with(mActivity).cancelRequest(imageHolder.imageView);
                    imageHolder.imageView.setImageDrawable(null);
                    imageHolder.itemView.setOnClickListener(null);
                }

                imageHolder.titleView.setText(file.getThumbnailPath());
            }
        }

        @Override
        public final int getItemCount() {
            return items.size();
        }

        final class ImageViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;
            public TextView titleView;

            public ImageViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.iv_image);
                titleView = itemView.findViewById(R.id.tv_title);
            }
        }

    }

    /**
     * Opens CommonActivity naming ZoomImageFrag by its simple class name, with the title and image
     * URI as extras; request code 100.
     */
    private void goToFloatingImageActivity(String uri, String title) {
        Intent intent = new Intent(mActivity, CommonActivity.class);
        intent.putExtra("frag_name", ZoomImageFrag.class.getSimpleName());
        intent.putExtra("title", title);
        intent.putExtra("url", uri);
        startActivityForResult(intent, 100);
    }
}
