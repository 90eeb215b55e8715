/*
 * Lets the user say how much of a meal was eaten, as a number of servings or as grams, and returns
 * an edited copy through a listener. newInstance puts the copy in a static field, and
 * onCreateDialog builds the dialog around it. Each text field's watcher rewrites the copy's
 * serving size, weight and serving type from the other's rule: servings times the original weight
 * gives grams, and grams over the original weight gives servings. After each edit the header shows
 * the new calories and weight. The listener must be set before Done is pressed.
 */
package com.talrito.CalorieCount.v2.Fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.ConversionUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.v2.Models.MealData;
import com.talrito.CalorieCount.v2.Utilities.NumberUtility;

/**
 * Serving dialog for a meal, whose one serving is its original weight: the first tab sets the
 * number of servings (in quarter steps), the second the grams. Done passes the edited meal to
 * sListener; Cancel leaves it as it was.
 */
public class ServingSizeMealsSimpleDialogFragment extends DialogFragment {
	/**
	 * Static, so every instance shares it; Done calls it without a null check.
	 */
	static ServingSizeMealsDialogFragmentListener sListener;
	/**
	 * Shared between newInstance and onCreateDialog; a later newInstance replaces the copy an open
	 * dialog is editing.
	 */
	private static MealData mFoodData;
	private TextView mTxtWeight;
	private TextView mTxtCalories;

	/**
	 * The dialog edits a copy, kept in a static field like its food sibling.
	 */
	public static ServingSizeMealsSimpleDialogFragment newInstance(MealData mealdata) {
		mFoodData = new MealData(mealdata);
		return new ServingSizeMealsSimpleDialogFragment();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_simple_serving_size, null);
		ViewGroup headerView = (ViewGroup) inflater.inflate(R.layout.header_servingsizedialog, null);
		// Both header views must be found before bindData runs below.
		mTxtCalories = (TextView) headerView.findViewById(R.id.txtCalories);
		mTxtWeight = (TextView) headerView.findViewById(R.id.txtWeight);

		TabHost tabHost = (TabHost) rootView.findViewById(R.id.tabServingSizes);
		// A TabHost looked up by id needs setup() before any tab is added.
		tabHost.setup();
		addTab(tabHost, R.id.wrapperPredefined, "PREDEFINED");
		addTab(tabHost, R.id.wrapperCustom, "CUSTOM");

		// Used both as the visible label and as the serving type stored on the meal.
		final String servings = getString(R.string.servings);
		final EditText txtServingSize = (EditText) rootView.findViewById(R.id.txtServingSize);
		final EditText txtGrams = (EditText) rootView.findViewById(R.id.txtGrams);
		((TextView) rootView.findViewById(R.id.txtServingType)).setText(servings);
		txtServingSize.setText(String.valueOf(NumberUtility.roundOneDecimals(mFoodData.getServingSize())));
		txtGrams.setText(String.valueOf(NumberUtility.roundOneDecimals(mFoodData.getWeight())));
		// Fills the header with the starting values, since the watchers only react to later edits.
		bindData();

		rootView.findViewById(R.id.txtAddquarter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Rewriting the text fires the servings watcher, so the meal follows; 1.0 becomes
				// 1.25.
				txtServingSize.setText(String.valueOf(ConversionUtil.parseDouble(txtServingSize) + .25));
			}
		});
		rootView.findViewById(R.id.txtMinusquarter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clamped at zero: 0.1 becomes 0 rather than -0.15.
				txtServingSize.setText(String.valueOf(Math.max(0, ConversionUtil.parseDouble(txtServingSize) - .25)));
			}
		});

		// Attached after the fields are filled, so only the user's edits change the meal.
		txtServingSize.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// For example, 1.5 servings of a 400 g meal weigh 600 g.
				double servingSize = ConversionUtil.parseDouble(s);
				mFoodData.setServingSize(servingSize);
				// Only the header shows the new weight; the grams field keeps its old text.
				mFoodData.setWeight(servingSize * mFoodData.getOriginalWeight());
				mFoodData.setServingType(servings);
				bindData();
			}
			public void afterTextChanged(Editable s) {}
		});
		txtGrams.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				double grams = ConversionUtil.parseDouble(s);
				// For example, 200 g of a 400 g meal is 0.5 servings.
				mFoodData.setServingSize(grams / mFoodData.getOriginalWeight());
				mFoodData.setWeight(grams);
				// Whichever field was edited last sets the serving type.
				mFoodData.setServingType("grams");
				bindData();
			}
			public void afterTextChanged(Editable s) {}
		});

		return new AlertDialog.Builder(getActivity())
			.setCustomTitle(headerView)
			.setView(rootView)
			.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Hands over the static copy itself; Cancel has no listener and just closes.
					sListener.setFoodData(mFoodData);
				}
			})
			.setNegativeButton(R.string.text_cancel, null)
			.create();
	}

	/**
	 * Calories are rounded and the weight truncated, as in the food dialog.
	 */
	private void bindData() {
		mTxtCalories.setText(String.valueOf(Math.round(mFoodData.getCalories())));
		mTxtWeight.setText(String.valueOf((int) mFoodData.getWeight()));
	}

	public void setServingSizeDialogFragmentListener(ServingSizeMealsDialogFragmentListener sl) {
		sListener = sl;
	}

	/**
	 * The tab's tag and label are both tabName, and its content is a view already in the layout.
	 */
	private void addTab(TabHost tabHost, int tabContentId, String tabName) {
		View view = LayoutInflater.from(tabHost.getContext()).inflate(R.layout.custom_tabs_bg, null);
		((TextView) view.findViewById(R.id.tabsText)).setText(tabName);
		tabHost.addTab(tabHost.newTabSpec(tabName).setIndicator(view).setContent(tabContentId));
	}

	public interface ServingSizeMealsDialogFragmentListener {
		public void setFoodData(MealData data);
	}
}
