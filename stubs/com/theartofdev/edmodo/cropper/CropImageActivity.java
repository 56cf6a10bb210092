// Stand-in for Android Image Cropper (com.theartofdev.edmodo:android-image-cropper), which no
// reachable registry serves: the crop screen. It crops nothing: it finishes at once, having copied
// the source image (a file or content uri) to a file of its own in the app's cache, and returns
// RESULT_OK with that file's uri as the result, as the library hands back its cropped file (or the
// error code 204 when there is no source or it can't be read). Needs an <activity> entry in the
// manifest.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE);
        setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE);
        if (source != null) {
            File cropped = new File(getCacheDir(), "cropped_" + source.getLastPathSegment());
            try (InputStream in = getContentResolver().openInputStream(source);
                 OutputStream out = new FileOutputStream(cropped)) {
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                }
                setResult(RESULT_OK, new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(Uri.fromFile(cropped))));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
