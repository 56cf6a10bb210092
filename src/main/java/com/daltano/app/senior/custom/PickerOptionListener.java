/*
 * Handles a tap in the photo-source dialog built by ImagePickerHelper. It launches the camera or
 * an image chooser through the helper's host, or closes the dialog on cancel. The tapped label is
 * matched against the same string resources used to build the items. Results return with request
 * codes 5 and 6 to ImagePickerHelper.handleActivityResult.
 */
package com.daltano.app.senior.custom;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.vehicle.app.vd.R;

import java.io.File;

final class PickerOptionListener implements DialogInterface.OnClickListener {

    private ImagePickerHelper picker;
    private CharSequence[] options;

    PickerOptionListener(ImagePickerHelper imagePickerHelper, CharSequence[] options) {
        this.picker = imagePickerHelper;
        this.options = options;
    }

    public final void onClick(DialogInterface dialog, int which) {
        try {
            if(options[which].equals(picker.context.getString(R.string.take_photo))) {
                // Names the file by whole seconds since the epoch, e.g. 1700000000123 ms gives
                // 1700000000.jpg; two captures in the same second get the same name.
                String ex = System.currentTimeMillis() / 1000L + ".jpg";
                // Set before launch because the camera result carries no path;
                // handleActivityResult reads it back on code 5.
                picker.photoPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + ex;
                File newFile = new File(picker.photoPath);
                Uri intent;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent = FileProvider.getUriForFile(picker.context, "com.vehicle.app.vd.provider", newFile);
                } else {
                    intent = Uri.fromFile(newFile);
                }

                Intent captureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                // output is the MediaStore.EXTRA_OUTPUT key, which tells the camera app where to
                // write the full-size image.
                captureIntent.putExtra("output", intent);
                // A host that is neither Fragment nor AppCompatActivity launches nothing, though
                // photoPath is already set.
                if(!(picker.host instanceof Fragment)) {
                    if(!(picker.host instanceof AppCompatActivity)) {
                        return;
                    }

                    ((AppCompatActivity)picker.host).startActivityForResult(captureIntent, 5);
                } else {
                    ((Fragment)picker.host).startActivityForResult(captureIntent, 5);
                }
            } else if(options[which].equals(picker.context.getString(R.string.choose_from_library))) {
                Intent contentIntent = new Intent("android.intent.action.GET_CONTENT");
                contentIntent.setType("image/*");
                Intent galleryIntent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                galleryIntent.setType("image/*");
                // The chooser wraps GET_CONTENT and adds the gallery PICK intent as an extra first
                // option.
                Intent chooserIntent = Intent.createChooser(contentIntent, "Select Image");
                chooserIntent.putExtra("android.intent.extra.INITIAL_INTENTS", new Intent[]{galleryIntent});
                if(!(picker.host instanceof Fragment)) {
                    if(!(picker.host instanceof AppCompatActivity)) {
                        return;
                    }

                    ((AppCompatActivity)picker.host).startActivityForResult(chooserIntent, 6);
                } else {
                    ((Fragment)picker.host).startActivityForResult(chooserIntent, 6);
                }
            } else if(options[which].equals(picker.context.getString(R.string.cancel))) {
                dialog.dismiss();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // On any failure photoPath is cleared and a generic error toast is shown.
            picker.photoPath = null;
            Toast.makeText(picker.context, R.string.server_wrong_message, Toast.LENGTH_SHORT).show();
        }
    }
}
