/*
 * Captures a handwritten signature, writes it as a JPEG into the app cache and uploads it to S3
 * under a key built from the parent id, then returns the file name and key to the host activity.
 * Tapping save flattens the pad onto white, saves the file and starts a single background upload
 * task. The task's outcome is carried in the fileName and fileKey fields, not in its return value.
 * When offline, a retry prompt re-enters the upload step with the same path. onPostExecute
 * finishes the activity only when fileKey was set, and onDestroy cancels the task and nulls
 * mActivity so late work stops.
 */
package com.daltano.app.senior.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.daltano.app.familyhawkutil.AppUtils2;
import com.daltano.app.familyhawkutil.AppUtils3;
import com.daltano.app.familyhawkutil.Logger;
import com.daltano.app.familyhawkutil.MyApplication;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.junior.upload.S3ClientProvider;
import com.daltano.app.senior.callback.Lifecycle;
import com.daltano.app.senior.client.ConnectivityReceiver;
import com.daltano.app.signaturepad.views.SignaturePad;
import com.vehicle.app.vd.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SignatureFragment extends CustomFragment {

	private SignaturePad mSignaturePad;
	private Button mClearButton;
	private Button mSaveButton;
	/**
	 * Parent id from the "parentId" argument, 0 when absent; it becomes the first segment of the
	 * upload key.
	 */
	private long parId;
	AppCompatActivity mActivity;
	String fileName;
	/**
	 * Set only after the uploaded object is confirmed to exist, so an empty value in onPostExecute
	 * means the upload did not succeed.
	 */
	String fileKey;
	/**
	 * Non-null while an upload runs, which turns repeated save taps into no-ops until
	 * onPostExecute clears it.
	 */
	AsyncTask<String, String, String> imageProcessTask;
	private ProgressDialog mProgressDialog;
	private static String[] PERMISSIONS_STORAGE = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE};

	public SignatureFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.signature_activity, container, false);
		mActivity = (AppCompatActivity) getActivity();
		if (getArguments() != null) {
			parId = getArguments().getLong("parentId", 0);
		} else {
			parId = 0;
		}
		mSignaturePad = view.findViewById(R.id.signature_pad);
		// The listener uses mSaveButton and mClearButton, which are assigned just below; this
		// works because the callbacks fire only on later touch input. Both buttons are switched on
		// when strokes exist and off when the pad is cleared.
		mSignaturePad.setSignatureListener(new SignaturePad.SignatureListener() {
			@Override
			public void onSigned() {
				mSaveButton.setEnabled(true);
				mClearButton.setEnabled(true);
			}

			@Override
			public void onCleared() {
				mSaveButton.setEnabled(false);
				mClearButton.setEnabled(false);
			}
		});

		mClearButton = view.findViewById(R.id.clear_button);
		mSaveButton = view.findViewById(R.id.save_button);

		mClearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSignaturePad.clear();
			}
		});

		mSaveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bitmap signatureBitmap = mSignaturePad.getSignatureBitmap();
				// Draws the signature over an opaque white canvas so that transparent pixels turn
				// white in the JPEG instead of black.
				Bitmap output = Bitmap.createBitmap(signatureBitmap.getWidth(), signatureBitmap.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(output);
				canvas.drawColor(Color.WHITE);
				canvas.drawBitmap(signatureBitmap, 0f, 0f, null);
				// A true result means only that the file was written and the upload started; the
				// upload's outcome is reported later by onPostExecute.
				if (addJpgSignatureToGallery(output)) {

				} else {
					AppUtils3.showToast(mActivity, "Unable to store the signature", Toast.LENGTH_SHORT);
				}
			}
		});

		return view;

	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		switch (requestCode) {
			// For request code 1, an empty or denied result shows a toast; a grant needs no
			// further action here.
			case 1: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				} else {
					AppUtils3.showToast(mActivity, "Cannot write images to external storage", Toast.LENGTH_SHORT);
				}
				return;
			}

		}
	}

	/**
	 * Flattens the bitmap onto white again and writes it as JPEG at quality 80. Any IOException
	 * from opening or writing the file propagates to the caller.
	 */
	public void saveBitmapToJPG(Bitmap bitmap, File photo) throws IOException {
		Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newBitmap);
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(bitmap, 0, 0, null);
		OutputStream stream = new FileOutputStream(photo);
		newBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
		stream.close();
	}

	public boolean addJpgSignatureToGallery(Bitmap signatureBitmap) {
		boolean result = false;
		try {
			// The millisecond timestamp gives each save its own file name, e.g.
			// Signature_1700000000000.jpg.
			File photo = new File(getCacheFile(), String.format("Signature_%d.jpg", System.currentTimeMillis()));

			saveBitmapToJPG(signatureBitmap, photo);
			handleImageProcess(photo.getAbsolutePath());

			result = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;

	}

	/**
	 * Returns the "signature" folder under the app cache dir. A failed mkdirs is only logged, and
	 * a later write into the missing folder then fails with an IOException.
	 */
	private File getCacheFile() {
		File file = new File(mActivity.getCacheDir(), "signature");
		if (!file.exists()) {
			boolean result = file.mkdirs();
			Logger.log("SignaturePad", "Directory creation" + result);
		}
		return file;
	}

	public void handleImageProcess(final String filePath) {
		// When offline, start() on the retry prompt calls this method again with the same path,
		// while stop() closes the activity.
		if (!ConnectivityReceiver.isNetworkAvailable(mActivity)) {
			Lifecycle callback = new Lifecycle() {
				@Override
				public void start() {
					handleImageProcess(filePath);
				}

				@Override
				public void stop() {
					mActivity.finish();
				}
			};
			AppUtils3.showInternetRetry(mActivity, callback);
			return;
		}

		if (imageProcessTask == null) {
			// The dialog is kept in mProgressDialog so that onDestroy can dismiss it if the
			// fragment goes away mid-upload.
			final ProgressDialog dialog = new ProgressDialog(mActivity);
			mProgressDialog = dialog;
			dialog.setMessage("Please wait");
			dialog.show();
			imageProcessTask = new AsyncTask<String, String, String>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				protected String doInBackground(String... params) {
					return uploadSignature();
				}


				@Override
				protected void onPostExecute(String s) {
					super.onPostExecute(s);
					// Clearing the field lets a later save start a new upload.
					imageProcessTask = null;
					dialog.dismiss();
					// Skips UI work once the fragment is detached or onDestroy has cleared
					// mActivity.
					if (!isAdded() || mActivity == null) {
						return;
					}
					if (TextUtils.isEmpty(fileKey)) {
						AppUtils3.showToast(mActivity, "Upload of image failed. Please try again", Toast.LENGTH_LONG);
					} else {
						Intent intent = new Intent();
						intent.putExtra("fileName", fileName);
						intent.putExtra("fileKey", fileKey);
						mActivity.setResult(Activity.RESULT_OK, intent);
						mActivity.finish();
					}
				}

				// Always returns null; success is signalled only by fileKey being set inside
				// handleSingleFileEntry. Early exits on a cleared activity, an interrupt from
				// cancel(true) or a missing network leave fileKey unchanged.
				private String uploadSignature() {
					if (mActivity == null || Thread.interrupted()) return null;
					android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_MORE_FAVORABLE);
					MyApplication myApplication = MyApplication.getInstance();
					if (myApplication == null) {
						return null;
					}
					if (!AppUtils2.isNetworkConnected(myApplication)) {
						return null;
					}
					try {
						AmazonS3 s3 = S3ClientProvider.getClient();
						s3.setRegion(Region.getRegion(Regions.AP_SOUTH_1));

						amazonLogin(filePath, s3);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					return null;
				}
			};

			// THREAD_POOL_EXECUTOR runs the task in parallel with other AsyncTasks instead of on
			// the default serial executor.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				imageProcessTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				imageProcessTask.execute();
			}
		}
	}

	public void amazonLogin(String filePath, AmazonS3 s3) throws Exception {
		handleSingleFileEntry(s3, filePath);
	}

	/**
	 * Upload errors are swallowed, so the existence check is what decides success. Example: parId
	 * 42 and file Signature_1700000000000.jpg give key "42/signature/Signature_1700000000000.jpg",
	 * since Android's separator is '/'.
	 */
	public void handleSingleFileEntry(AmazonS3 s3, String filePath) throws Exception {
		File file = new File(filePath);
		if (file.exists()) {
			fileName = file.getName();
			String key = String.valueOf(parId) + File.separatorChar + "signature" + File.separatorChar + fileName;
			sendDataToAmazonS3(s3, key, filePath, fileName);
			boolean doesObjectExist = s3.doesObjectExist("example-bucket", key);
			if (doesObjectExist) {
				fileKey = key;
			}
		}
	}

	public void sendDataToAmazonS3(AmazonS3 s3Client, String key, String filePath, String file) {
		ObjectMetadata objectMetadata = new ObjectMetadata();
		objectMetadata.addUserMetadata("fileName", file);
		try {
			S3ClientProvider.uploadFile(s3Client, "example-bucket", key, new File(filePath));
			Logger.debug("SignatureFragment", "file uploaded to amazon");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Nulling mActivity first makes both the entry check in uploadSignature and the guard in
		// onPostExecute bail out. cancel(true) also interrupts the worker thread, and
		// uploadSignature checks for that on entry.
		mActivity = null;
		if (imageProcessTask != null) {
			imageProcessTask.cancel(true);
		}
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}


}
