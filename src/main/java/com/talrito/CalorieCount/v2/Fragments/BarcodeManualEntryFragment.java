/*
 * A screen holding an editable barcode field filled from the fragment arguments. The options menu
 * shows the scan action only when the host can scan. The home item toggles the FoodActivity menu
 * and the scan item starts a new scan. The host activity is cast to FoodActivity when the view is
 * created, and the menu handlers use that reference.
 */
package com.talrito.CalorieCount.v2.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.talrito.CalorieCount.Activities.AbstractCalorieCountActivity;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.v2.Activities.FoodActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

public class BarcodeManualEntryFragment extends AbstractDateFragment {
	private EditText mTxtEditBarcode;
	private Button mBtnAddCustomFood;
	private ViewGroup mRootView;
	/**
	 * Set only in onCreateView, so the menu handlers depend on the view having been created.
	 */
	private FoodActivity mActivity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		menu.clear();
		AbstractCalorieCountActivity myActivity = (AbstractCalorieCountActivity) getActivity();
		// On devices that cannot scan the menu stays empty after the clear.
		if (myActivity.canBarcodeScan(myActivity)) {
			inflater.inflate(R.menu.menu_addfood, menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
			case android.R.id.home:
				mActivity.menuToggle();
				break;
			case R.id.menuScan:
				mActivity.BarcodeScan();
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * The barcode is stored in the arguments and copied into the edit field in onCreateView.
	 */
	public static BarcodeManualEntryFragment newInstance(String barcode) {
		BarcodeManualEntryFragment manualEntryFragment = new BarcodeManualEntryFragment();
		Bundle data = new Bundle();
		data.putString("barcode", barcode);
		manualEntryFragment.setArguments(data);
		return manualEntryFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewgroup, Bundle bundle) {
		// The host activity must be a FoodActivity, or this cast throws.
		mActivity = (FoodActivity)getActivity();
		mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_manual_upc_entry, null);
		
		mTxtEditBarcode= (EditText)mRootView.findViewById(R.id.txtEditBarcode);
		// A null barcode argument leaves the field empty.
		mTxtEditBarcode.setText(getArguments().getString("barcode"));
		
		mBtnAddCustomFood = (Button)mRootView.findViewById(R.id.btnAddCustomFood);
		mBtnAddCustomFood.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		return mRootView;
	}
}
