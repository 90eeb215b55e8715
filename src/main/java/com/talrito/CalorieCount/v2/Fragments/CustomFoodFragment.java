/*
 * Builds the form in code: a name field, a barcode field and one numeric field per FIELDS entry,
 * all inside a ScrollView. Done checks the name, hides the keyboard and sends one add_user_custom
 * call carrying every field's text, the selected date and the current meal time. The handler then
 * shows the error, or a success toast before popping this fragment off the back stack.
 */
package com.talrito.CalorieCount.v2.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.util.ConversionUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.talrito.CalorieCount.Activities.AbstractCalorieCountActivity;
import com.talrito.CalorieCount.CalorieCountApplication;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.ErrorResponse;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.HashMap;

/**
 * Form for a food of the user's own: name, barcode (shown when it comes from a scan) and the
 * nutrients of add_user_custom. Done saves it and logs it at once for the selected date and the
 * current meal, as the legacy custom-food screen does.
 */
public class CustomFoodFragment extends AbstractDateFragment
{
	/**
	 * add_user_custom parameters besides name and barcode, in form order; each also names its field.
	 */
	private static final String[] FIELDS = {"calories", "grams", "fat", "carbs", "protein", "fat_saturated", "fat_trans",
		"cholesterol", "sodium", "fiber", "sugars", "alcohol", "vit_a", "vit_b6", "vit_b12", "vit_c", "vit_d", "vit_e",
		"calcium", "iron", "magnesium", "manganese", "niacin", "panto_acid", "phosphorus", "potassium", "riboflavin",
		"selenium", "thiamin", "zinc"};
	private EditText mTxtName;
	private EditText mTxtBarcode;
	/**
	 * Filled in onCreateView and keyed by the FIELDS entries; save and value depend on it, so
	 * neither works before the view exists.
	 */
	private HashMap<String, EditText> mFields = new HashMap<String, EditText>();
	
	public static CustomFoodFragment newInstance(boolean isUpc, String upc)
	{
		CustomFoodFragment fragment = new CustomFoodFragment();
		fragment.setArguments(arguments(isUpc, upc));
		return fragment;
	}
	
	/**
	 * Protected so subclasses build the same arguments; isUpc decides whether the barcode field is
	 * shown, and upc is its prefilled text.
	 */
	protected static Bundle arguments(boolean isUpc, String upc)
	{
		Bundle args = new Bundle();
		args.putBoolean("isUpc", isUpc);
		args.putString("upc", upc);
		return args;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
		// called.
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		// Drops the host's items so only the Done item of menu_done remains.
		menu.clear();
		inflater.inflate(R.menu.menu_done, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				mActivity.onBackPressed();
				return true;
			case R.id.menu_done:
				save();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		LinearLayout form = new LinearLayout(mActivity);
		form.setOrientation(LinearLayout.VERTICAL);
		mTxtName = addField(form, "food name", InputType.TYPE_CLASS_TEXT);
		mTxtBarcode = addField(form, "barcode", InputType.TYPE_CLASS_NUMBER);
		mTxtBarcode.setText(getArguments().getString("upc"));
		// The barcode field is hidden, not removed, so its text (the passed upc) is still sent by
		// save.
		if (!getArguments().getBoolean("isUpc"))
			mTxtBarcode.setVisibility(View.GONE);
		// Hints replace underscores, so fat_saturated shows as "fat saturated"; a decimal number
		// keyboard is requested for every nutrient.
		for (String field : FIELDS)
			mFields.put(field, addField(form, field.replace('_', ' '), InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL));
		
		// Thirty-two stacked fields outgrow the screen, hence the scroll wrapper.
		ScrollView scroll = new ScrollView(mActivity);
		scroll.addView(form);
		return scroll;
	}
	
	private EditText addField(ViewGroup form, String hint, int inputType)
	{
		EditText field = new EditText(mActivity);
		field.setHint(hint);
		field.setInputType(inputType);
		form.addView(field);
		return field;
	}
	
	private String value(String field)
	{
		// Only names in FIELDS are in the map; any other name gives null, and the getText call
		// then throws a NullPointerException.
		return mFields.get(field).getText().toString();
	}
	
	/**
	 * Only the name is required; blank fields are left out of the call.
	 */
	private void save()
	{
		String name = mTxtName.getText().toString();
		// Trimmed, so a name of only spaces is rejected too.
		if (name.trim().length() == 0)
		{
			Toast.makeText(mActivity.getApplicationContext(), "Please enter a value for Food Name", Toast.LENGTH_LONG).show();
			return;
		}
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mTxtName.getWindowToken(), 0);
		
		// Arguments go in the API's parameter order, not the form's, each picked by name through
		// value; the date and the meal time are turned into strings by ConversionUtil.
		API.add_user_custom(mTxtBarcode.getText().toString(), name, value("calories"), value("grams"), "1",
				ConversionUtil.toString(getCurrentSelectedDate()), value("vit_e"), value("cholesterol"), value("magnesium"),
				value("vit_c"), value("panto_acid"), value("fiber"), value("vit_a"), value("iron"), value("calcium"),
				value("fat"), value("sodium"), value("niacin"), value("thiamin"), value("fat_trans"), value("fat_saturated"),
				value("sugars"), value("riboflavin"), value("vit_b6"), value("vit_b12"), value("vit_d"), value("carbs"),
				value("potassium"), ConversionUtil.toString(CalorieCountApplication.getCurrentMealTime()), value("phosphorus"),
				value("zinc"), value("alcohol"), value("protein"), value("selenium"), value("manganese"),
				new APIResponseHandler()
				{
					@Override
					public void handleResponse(APIResponse response)
					{
						// Errors keep the form open with the response's text, so the user can
						// correct it and press Done again.
						if (response instanceof ErrorResponse)
						{
							Toast.makeText(mActivity.getApplicationContext(), response.toString(), Toast.LENGTH_LONG).show();
						}
						else
						{
							Toast.makeText(mActivity.getApplicationContext(), R.string.viewfood_added, Toast.LENGTH_LONG).show();
							// Pops the top back-stack entry, returning to the screen that opened
							// the form.
							mActivity.getSupportFragmentManager().popBackStack();
						}
					}
					
					@Override
					public AbstractCalorieCountActivity getActivity()
					{
						return mActivity;
					}
					
					@Override
					public Context getContext()
					{
						return mActivity.getApplicationContext();
					}
				});
	}
}
