/*
 * Shows a full-screen plan offer: it hides the action bar, fills the standard and premium price
 * labels from the PriceInfo arguments and routes to two follow-up screens. The start-trial button
 * and the terms link both open CommonActivity with request code 100. The first carries both
 * PriceInfo objects, each keyed by its own symbol, and the second carries the url argument for a
 * browser tab. Any RESULT_OK that comes back closes the host activity, so finishing either
 * follow-up screen closes this one too.
 */
package com.daltano.app.senior.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.senior.activity.CommonActivity;
import com.daltano.app.senior.model.PriceInfo;
import com.vehicle.app.vd.R;

public class AutoCareServiceCarFragment extends CustomFragment
{
	/**
	 * Host activity, cast once in onCreateView; the close button and any OK result both finish it.
	 */
	AppCompatActivity mActivity;

	PriceInfo premiumCar;
	PriceInfo standardCar;
	String url;

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle)
	{
		View view = layoutInflater.inflate(R.layout.locate_auto_service_frag, viewGroup, false);

		mActivity = (AppCompatActivity) getActivity();
		ActionBar actionBar = mActivity.getSupportActionBar();
		if (actionBar != null)
		{
			actionBar.hide();
		}

		// Arguments are optional; without them both price fields and url stay null, and the price
		// labels keep their layout text.
		if (getArguments() != null)
		{
			premiumCar = (PriceInfo) getArguments().getSerializable("premium");
			standardCar = (PriceInfo) getArguments().getSerializable("standard");
			url = getArguments().getString("url");
		}

		view.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener()
		{
			public final void onClick(View view)
			{
				mActivity.finish();
			}
		});

		view.findViewById(R.id.tv_start_trial).setOnClickListener(new View.OnClickListener()
		{
			public final void onClick(View view)
			{
				goToLocate365ProtectFeatureFrag(mActivity);
			}
		});

		TextView standardCarTV = view.findViewById(R.id.tv_standard_value);
		TextView premiumCarTV = view.findViewById(R.id.tv_premium_value);

		if (standardCar != null)
		{
			// The INR amount gets a "/- INR" suffix; if amountFor gives 499, the label reads
			// "499/- INR".
			standardCarTV.setText(standardCar.amountFor("INR") + "/- INR");
		}

		if (premiumCar != null)
		{
			premiumCarTV.setText(premiumCar.amountFor("INR") + "/- INR");
		}

		TextView termsTV = view.findViewById(R.id.tv_terms_n_conditions);
		termsTV.setMovementMethod(LinkMovementMethod.getInstance());

		termsTV.setOnClickListener(new View.OnClickListener()
		{
			public final void onClick(View view)
			{
				Intent intent = new Intent(mActivity, CommonActivity.class);
				intent.putExtra("frag_name", BrowserTab.class.getSimpleName());
				intent.putExtra("title", termsTV.getText().toString());
				intent.putExtra("TAB_TAG", "1");
				intent.putExtra("URL", url);
				startActivityForResult(intent, 100);
			}
		});

		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		// The request code is not checked, so an OK result from either the plan-type screen or the
		// terms browser ends this screen along with its child flow.
		if (resultCode == Activity.RESULT_OK)
		{
			mActivity.finish();
		}
	}

	private void goToLocate365ProtectFeatureFrag(AppCompatActivity activity)
	{
		Intent intent = new Intent(activity, CommonActivity.class);
		intent.putExtra("frag_name", AutoCareCarServicePlanTypeFragment.class.getSimpleName());
		// Each plan is stored under the key its getSymbol returns, so the receiver has to look
		// them up by those same symbols; if the two symbols were equal, the second plan would
		// overwrite the first.
		intent.putExtra(premiumCar.getSymbol(), premiumCar);
		intent.putExtra(standardCar.getSymbol(), standardCar);
		intent.putExtra("title", getResources().getString(R.string.app_name_title_logo));
		startActivityForResult(intent, 100);
	}
}
