/*
 * Lets the user take a photo or pick one from the library, crops it, then hands the result to a
 * listener, an ImageView and a Base64 string. pickImageSource checks camera and storage
 * permissions first. If any is missing it asks the host for them with request code 4 and shows
 * nothing; otherwise it shows a three-item dialog that PickerOptionListener handles. That listener
 * starts the camera (code 5) or a chooser (code 6). The host must pass its results on to
 * handleActivityResult, which starts the cropper and, on the crop result, stores the path and
 * encodes the image. context and host must both be set before pickImageSource is called.
 */
package com.daltano.app.senior.custom;

import android.app.Activity;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.ImageView;

import com.daltano.app.familyhawkutil.AppUtils;
import com.daltano.app.familyhawkutil.Logger;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.senior.callback.MessageSink;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.vehicle.app.vd.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class ImagePickerHelper {

    /**
     * Path of the image in progress. PickerOptionListener sets it to the camera output file, it is
     * read back on code 5, and a crop result replaces it with the cropped file's path.
     */
    String photoPath;
    private ImageView imageView;
    private MessageSink listener;
    Context context;
    /**
     * Expected to be a support Fragment or an AppCompatActivity; for any other type, permission
     * requests and picker launches are skipped.
     */
    Object host;
    /**
     * Base64 of the last JPEG built from a code 7 or crop result; null until one succeeds.
     */
    private String base64Image;

    public final void setListener(MessageSink listener) {
        this.listener = listener;
    }

    public final void setContext(Context context) {
        this.context = context;
    }

    public final void setHost(Object host) {
        this.host = host;
    }

    public final void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public final String getBase64Image() {
        return this.base64Image;
    }

    /**
     * Gathers only the missing permissions into the set, so after a partial grant a second call
     * asks just for the rest. The request is made only on API 23 or higher; below that, a
     * non-empty set makes the method return with nothing shown.
     */
    public final void pickImageSource(boolean needCropImage, boolean needBase64) {
        Set permissions = new HashSet();
        if(!AppUtils3.hasPermission("android.permission.CAMERA", this.context)) {
            permissions.add("android.permission.CAMERA");
        }

        if(!AppUtils3.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE", this.context)) {
            permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
        }

        if(!AppUtils3.hasPermission("android.permission.READ_EXTERNAL_STORAGE", this.context)) {
            permissions.add("android.permission.READ_EXTERNAL_STORAGE");
        }

        if(!permissions.isEmpty()) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if(this.host instanceof Fragment) {
                    ((Fragment)this.host).requestPermissions((String[])permissions.toArray(new String[permissions.size() ]), 4);
                } else if(this.host instanceof AppCompatActivity) {
                    ((AppCompatActivity)this.host).requestPermissions((String[])permissions.toArray(new String[permissions.size()] ), 4);
                }
            }

        } else {
            // The labels also act as identifiers: PickerOptionListener compares the tapped label
            // with these same strings to pick its action.
            final CharSequence[] items = new CharSequence[]{this.context.getString(R.string.take_photo), this.context.getString(R.string.choose_from_library), this.context.getString(R.string.cancel)};
            AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
            builder.setTitle(R.string.add_photo);
            builder.setItems(items, new PickerOptionListener(this, items));
            builder.show();
        }
    }

    /**
     * Request codes: 5 is camera capture, 6 is library pick, 7 is a returned file URI, and 203 is
     * the crop result. Any exception is caught below and not rethrown.
     */
    public final void handleActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Camera result. photoPath still holds the file the camera was told to write, set when
            // the intent was launched. On API 24 and above the file is wrapped in a FileProvider
            // content URI, otherwise in a file URI.
            if(requestCode == 5 && resultCode == Activity.RESULT_OK) {
                File file = new File(this.photoPath);
                Uri selectedUri;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    selectedUri = FileProvider.getUriForFile(this.context, "com.vehicle.app.vd.provider", file);
                } else {
                    selectedUri = Uri.fromFile(file);
                }

                // The cropper starts from context when that is an Activity, else from the host.
                // Its result returns to this method with code 203.
                if(this.context instanceof Activity) {
                    CropImage.activity(selectedUri).setGuidelines(CropImageView.Guidelines.ON).start((Activity)this.context);
                } else if(this.host instanceof Fragment) {
                    CropImage.activity(selectedUri).setGuidelines(CropImageView.Guidelines.ON).start(((Fragment)this.host).getActivity());
                } else if(this.host instanceof AppCompatActivity) {
                    CropImage.activity(selectedUri).setGuidelines(CropImageView.Guidelines.ON).start((AppCompatActivity)this.host);
                }
            } else if(requestCode == 6 && resultCode == Activity.RESULT_OK) {
                if(data != null) {
                    Uri uri = data.getData();
                    // Queries the picked URI for the _data column to get a file path. If the
                    // column is absent, getColumnIndexOrThrow throws and the outer catch logs it.
                    String[] projection = new String[]{"_data"};
                    CursorLoader loader = new CursorLoader(this.context, uri, projection, (String)null, (String[])null, (String)null);
                    // Calling loadInBackground directly runs the query on the current thread.
                    Cursor cursor = loader.loadInBackground();
                    if(cursor != null) {
                        try {
                        int dataColumn = cursor.getColumnIndexOrThrow("_data");
                        cursor.moveToFirst();
                        String photoPath = cursor.getString(dataColumn);
                        // An empty path skips the crop with no message; only a null cursor shows
                        // the toast.
                        if(!TextUtils.isEmpty(photoPath)) {
                            File photoFile = new File(photoPath);
                            Uri fileUri;
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                fileUri = FileProvider.getUriForFile(this.context, "com.vehicle.app.vd.provider", photoFile);
                            } else {
                                fileUri = Uri.fromFile(photoFile);
                            }

                            if(this.context instanceof Activity) {
                                CropImage.activity(fileUri).setGuidelines(CropImageView.Guidelines.ON).start((Activity)this.context);
                            } else if(this.host instanceof Fragment) {
                                CropImage.activity(fileUri).setGuidelines(CropImageView.Guidelines.ON).start(((Fragment)this.host).getActivity());
                            } else if(this.host instanceof AppCompatActivity) {
                                CropImage.activity(fileUri).setGuidelines(CropImageView.Guidelines.ON).start((AppCompatActivity)this.host);
                            }
                        }
                        } finally {
                            // Closed in finally so the cursor is released even when reading the
                            // column throws.
                            cursor.close();
                        }
                    } else {
                        AppUtils.showToast(this.context, "We couldn\'t read the file. Please try again");
                    }
                }
            } else if(requestCode == 7 && resultCode == Activity.RESULT_OK) {
                Logger.log("checkExtras", "--22---->" + data.getExtras() + "-" + data.getData());
                Uri uri = data.getData();
                if(uri != null) {
                    // The displayed bitmap and the Base64 copy are decoded from the URI path. The
                    // listener receives the stored photoPath, not this URI.
                    Bitmap extras = AppUtils.decodeSampledBitmap(new File(uri.getPath()));
                    if(extras != null) {
                        if(this.imageView != null) {
                            this.imageView.setImageBitmap(extras);
                        }

                        if(this.listener != null) {
                            this.listener.send(this.photoPath);
                        }

                        Bitmap rotatedThumbnailImage = AppUtils.decodeSampledBitmap(new File(uri.getPath().toString()));
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // JPEG at quality 100. Base64.DEFAULT inserts line breaks
                        // every 76 characters.
                        rotatedThumbnailImage.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        this.base64Image = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                    }
                }
            }

            // Tested apart from the chain above, so every code 203 result reaches here whatever
            // the earlier branches did.
            if(requestCode == 203) {
                CropImage.ActivityResult result = null;
                if(data != null) {
                    result = (CropImage.ActivityResult)data.getParcelableExtra("CROP_IMAGE_EXTRA_RESULT");
                }

                Logger.log("checkExtras", "---111--->");
                // On success the cropped file's absolute path replaces photoPath before the
                // listener runs, so listeners get the cropped copy rather than the original.
                if(resultCode == Activity.RESULT_OK) {
                    Uri croppedUri = result.getUri();
                    if(this.imageView != null) {
                        this.imageView.setImageURI(croppedUri);
                    }

                    File f = new File(croppedUri.getPath().toString());
                    this.photoPath = f.getAbsolutePath();
                    if(this.listener != null) {
                        this.listener.send(this.photoPath);
                    }

                    // Decoded again from the cropped file, then compressed as JPEG at quality 100
                    // into the Base64 string.
                    Bitmap rotatedThumbnail = AppUtils.decodeSampledBitmap(f);
                    ByteArrayOutputStream jpegBytes = new ByteArrayOutputStream();
                    rotatedThumbnail.compress(Bitmap.CompressFormat.JPEG, 100, jpegBytes);
                    this.base64Image = Base64.encodeToString(jpegBytes.toByteArray(), Base64.DEFAULT);
                }
            }

        } catch (Exception e) {
            // Fields set before the exception, such as photoPath after a crop, keep their new
            // values.
            e.printStackTrace();
            com.crashlytics.android.Crashlytics.logException(e);
        }

    }
}
