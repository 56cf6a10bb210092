/*
 * Shows the service plans passed in as arguments as horizontally paged cards, and opens a detail
 * screen when one is bought. onCreateView reads up to four PriceInfo values keyed by VehicleTier
 * names into mList and sets isCar when a car tier is present. PlanAdapter draws them, and scroll
 * and layout listeners scale the cards so the centred one is largest. A purchase starts
 * CommonActivity for a result, and an OK result closes the host activity.
 */
package com.daltano.app.senior.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltano.app.familyhawkutil.AppConstants;
import com.daltano.app.junior.browser.custom.CustomFragment;
import com.daltano.app.senior.activity.CommonActivity;
import com.daltano.app.senior.model.PriceInfo;
import com.daltano.app.views.RecyclerViewPager;
import com.vehicle.app.vd.R;

import java.util.ArrayList;

public class AutoCareCarServicePlanTypeFragment extends CustomFragment {

	AppCompatActivity mActivity;
	
	/**
	 * Plan order is fixed by the argument reads below: car premium, car standard, bike premium,
	 * bike standard, with absent ones skipped.
	 */
	ArrayList<PriceInfo> mList = new ArrayList<>();
	/**
	 * True when either car tier was passed. When false, the adapter overwrites the towing and fuel
	 * texts with the bike wording.
	 */
	boolean isCar = false;
	
	public AutoCareCarServicePlanTypeFragment(){
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.auto_car_service_plan_details,
				container, false);

		mActivity = (AppCompatActivity)getActivity();

		if (getArguments() != null) {

			PriceInfo carPremium = (PriceInfo)getArguments().getSerializable(AppConstants.VehicleTier.CAR_PREMIUM.toString());
			if(null != carPremium){
				mList.add(carPremium);
				isCar = true;
			}

			PriceInfo carStandard = (PriceInfo)getArguments().getSerializable(AppConstants.VehicleTier.CAR_STANDARD.toString());
			if(null != carStandard){
				mList.add(carStandard);
				isCar = true;
			}

			PriceInfo bikePremium = (PriceInfo)getArguments().getSerializable(AppConstants.VehicleTier.BIKE_PREMIUM.toString());
			if(null != bikePremium){
				mList.add(bikePremium);
			}

			PriceInfo bikeStandard = (PriceInfo)getArguments().getSerializable(AppConstants.VehicleTier.BIKE_STANDARD.toString());
			if(null != bikeStandard){
				mList.add(bikeStandard);
			}
		}
		
		initRecyclerView(root);
		return root;
	}
	
	private void initRecyclerView(View root) {
		RecyclerViewPager rcv_plans = root.findViewById(R.id.rcv_plans);
		LinearLayoutManager llm = new LinearLayoutManager(mActivity);
		llm.setOrientation(LinearLayoutManager.HORIZONTAL);
		rcv_plans.setLayoutManager(llm);

		final RecyclerViewPager finalRcv_plans = rcv_plans;
		PlanAdapter ca = new PlanAdapter(mList);
		rcv_plans.setAdapter(ca);

		rcv_plans.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

				int childCount = finalRcv_plans.getChildCount();
				int width = finalRcv_plans.getChildAt(0).getWidth();
				// padding is the left edge of a centred card. A 1080 px pager with 800 px cards
				// gives (1080 - 800) / 2 = 140. The width of child 0 is used for every card.
				int padding = (finalRcv_plans.getWidth() - width) / 2;

				for (int i = 0; i < childCount; i++) {
					View v = recyclerView.getChildAt(i);
					// Cards at or left of centre shrink linearly from 1.0 at the centre to 0.9 one
					// card width away: left -260 gives 1 - 400/800 * 0.1 = 0.95. Cards farther
					// left stay at 0.9.
					if (v.getLeft() <= padding) {
						if (v.getLeft() >= padding - v.getWidth()) {
							float currentScale = (float)(padding - v.getLeft())/(float)v.getWidth() * 0.1f;
							v.setScaleY(1 - currentScale);
							v.setScaleX(1 - currentScale);
						} else {
							v.setScaleY(0.9f);
							v.setScaleX(0.9f);
						}
					} else {
						// Cards right of centre grow from 0.9 at left = pager width - padding (940
						// above) to 1.0 at the centre: left 540 gives 0.9 + 400/800 * 0.1 = 0.95.
						// Cards beyond that stay at 0.9.
						if (v.getLeft() <= recyclerView.getWidth() - padding) {
							float currentScale = (0.9f + (float)(recyclerView.getWidth() - padding - v.getLeft())/(float) v.getWidth() * 0.1f);
							v.setScaleY(currentScale);
							v.setScaleX(currentScale);
						} else {
							v.setScaleY(0.9f);
							v.setScaleX(0.9f);
						}
					}
				}
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {

			}
		});

		rcv_plans
				.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
					@Override
					public void onLayoutChange(View v, int left, int top,
							int right, int bottom, int oldLeft, int oldTop,
							int oldRight, int oldBottom) {
						// onScrolled has not run after a layout, so side cards are set to 0.9
						// here. With fewer than three children this is the one not at the current
						// position; otherwise children 0 and 2 shrink and the middle one stays
						// full size.
						if (finalRcv_plans.getChildCount() < 3) {
							if (finalRcv_plans.getChildAt(1) != null) {
								if (finalRcv_plans.getCurrentPosition() == 0) {
									View card = finalRcv_plans.getChildAt(1);
									card.setScaleY(0.9f);
									card.setScaleX(0.9f);
								} else {
									View card = finalRcv_plans.getChildAt(0);
									card.setScaleY(0.9f);
									card.setScaleX(0.9f);
								}
							}
						} else {
							if (finalRcv_plans.getChildAt(0) != null) {
								View card = finalRcv_plans.getChildAt(0);
								card.setScaleY(0.9f);
								card.setScaleX(0.9f);
							}

							if (finalRcv_plans.getChildAt(2) != null) {
								View card = finalRcv_plans.getChildAt(2);
								card.setScaleY(0.9f);
								card.setScaleX(0.9f);
							}

						}
					}
				});
	} 

	final class PlanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		
		private ArrayList<PriceInfo> plans;		
		
		public PlanAdapter(ArrayList<PriceInfo> plans){
			
			this.plans = plans;
		}
		
		@Override
		public int getItemCount() {
			return plans.size();
		}

		@Override
		public int getItemViewType(int position) {
			// Returning the position makes the type 0 only for the first item. The first plan in
			// mList therefore gets the premium layout and every later one the standard layout,
			// whatever its tier: with only CAR_STANDARD passed, it sits at 0 and is drawn as
			// premium.
			return position;
		}
		
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {			
			
			if (viewType == 0) {
				final View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.service_plan_premium, parent, false);
				return new PremiumHolder(row);
			} else {
				final View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.service_plan_standard, parent, false);
				return new StandardHolder(row);
			}
		}
		
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			
			if(holder instanceof StandardHolder){
				
				final StandardHolder standardHolder = (StandardHolder)holder;
				final PriceInfo priceInfo = plans.get(position);

				// The amount shows as the rupee string, a space, then getInrAmount.
				standardHolder.amountView.setText(mActivity.getString(R.string.rupee_text) + " " + priceInfo.getInrAmount());
				standardHolder.buyButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						goToAutoServiceUserDetailFrag(mActivity,  priceInfo);
					}
				});

				// Only bike plans override the layout's condition texts; car plans keep what the
				// layout defines.
				if(!isCar){
					standardHolder.towingConditionView.setText(mActivity.getString(R.string.upto_10_kms_once));
					standardHolder.fuelConditionView.setText(mActivity.getString(R.string.free_upto_1_litre_once));
				}
			}else{ // PremiumHolder
				
				PremiumHolder premiumHolder = (PremiumHolder)holder;
				final PriceInfo priceInfo = plans.get(position);

				premiumHolder.amountView.setText(mActivity.getString(R.string.rupee_text) + " " + priceInfo.getInrAmount());
				premiumHolder.buyButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						goToAutoServiceUserDetailFrag(mActivity,  priceInfo);
					}
				});

				if(!isCar){
					// The premium bike wording differs from the standard one only in the towing
					// distance string.
					premiumHolder.towingConditionView.setText(mActivity.getString(R.string.upto_50_kms_once));
					premiumHolder.fuelConditionView.setText(mActivity.getString(R.string.free_upto_1_litre_once));
				}
			}			
		}
		
		final class PremiumHolder extends RecyclerView.ViewHolder {
			
			TextView amountView, towingConditionView, fuelConditionView;
			View buyButton;
			
			public PremiumHolder(View itemView) {
				super(itemView);
				
				amountView = itemView.findViewById(R.id.tv_amount);
				buyButton = itemView.findViewById(R.id.btn_buy);
				towingConditionView = itemView.findViewById(R.id.tv_towing_condition);
				fuelConditionView = itemView.findViewById(R.id.tv_fuel_condition);
			}
			
		}
		
		final class StandardHolder extends RecyclerView.ViewHolder {

			TextView amountView, towingConditionView, fuelConditionView;
			View buyButton;
			
			public StandardHolder(View itemView) {
				super(itemView);
				
				amountView = itemView.findViewById(R.id.tv_amount);
				buyButton = itemView.findViewById(R.id.btn_buy);
				towingConditionView = itemView.findViewById(R.id.tv_towing_condition);
				fuelConditionView = itemView.findViewById(R.id.tv_fuel_condition);
			}
			
		}
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any OK result closes the host activity; the request code is not checked.
		if (resultCode == Activity.RESULT_OK) {
			mActivity.finish();
		}
	}

	/**
	 * Passes the chosen plan under the "licenseModel" extra and names AutoServiceUserDetailFrag
	 * for CommonActivity to host. Request code 100 returns through onActivityResult above.
	 */
	private void goToAutoServiceUserDetailFrag(AppCompatActivity activity, PriceInfo licenceModel){

		Intent intent = new Intent(activity, CommonActivity.class);
		intent.putExtra("frag_name", AutoServiceUserDetailFrag.class.getSimpleName());
		intent.putExtra("title", getResources().getString(R.string.locate_protect));
		intent.putExtra("licenseModel", licenceModel);
		startActivityForResult(intent, 100);
	}

}
