package com.daltano.app.senior.fragments;

import android.widget.Toast;

/**
 * Posted to the UI thread only when mActivity was non-null at scheduling time; shows nothing if
 * the screen has closed since.
 */
final class PincodeLengthToast implements Runnable
{
	private PincodeCheckTask task;
	PincodeLengthToast(PincodeCheckTask task)
	{
		this.task=task;
	}

	@Override
	public void run()
	{
		// The screen may have closed between scheduling and running.
		if (task.owner.fragment.mActivity != null) {
			Toast.makeText(task.owner.fragment.mActivity, "Pincode must be 6 digits", Toast.LENGTH_SHORT).show();
		}
	}
	
}
