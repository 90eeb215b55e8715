/*
 * Shows a list of ingredients held as a JSON array and opens a food detail screen for the tapped
 * one. The array arrives as a string in the arguments written by newInstance and is parsed once in
 * onCreate. The list adapter and the click listener then share that same array, so a row's
 * position indexes the same JSON object in both. onCreateView assigns mActivity, which the menu
 * handlers depend on. Tapping a row reads its food_key and replaces the fragment container with
 * ViewFoodFragment, adding the change to the back stack.
 */
package com.talrito.CalorieCount.v2.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talrito.CalorieCount.Activities.AbstractCalorieCountActivity;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.v2.Activities.FoodActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IngredientFragment extends AbstractDateFragment {
	private JSONArray mIngridents;
	private ListView mLsvFood;
	private ViewGroup mRootView;
	private FoodActivity mActivity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		try {
			// Expects the "ingridents" argument that newInstance writes; a string that does not
			// parse as a JSON array leaves an empty list instead of failing the fragment.
			mIngridents = new JSONArray(getArguments().getString("ingridents"));
		} catch (JSONException e) {
			e.printStackTrace();
			mIngridents = new JSONArray();
		}
	}
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clearing first drops items added by the activity or other fragments, so the menu shows
		// only this screen's scan item, and only when barcode scanning is available.
		menu.clear();
		AbstractCalorieCountActivity myActivity = (AbstractCalorieCountActivity)getActivity(); 
		if(myActivity.canBarcodeScan(myActivity))
			inflater.inflate(R.menu.menu_addfood, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		// mActivity is assigned in onCreateView, so these cases assume the view has already been
		// created.
		switch(item.getItemId()) {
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
	 * The array is held in the arguments, so each instance keeps its own array across recreation.
	 */
	public static IngredientFragment newInstance(JSONArray ingridents) {
		IngredientFragment fragment = new IngredientFragment();
		Bundle args = new Bundle();
		args.putString("ingridents", ingridents.toString());
		fragment.setArguments(args);
        return fragment;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = (FoodActivity) getActivity();
		IngredientsArrayAdapter ingredientsArrayAdapter = new IngredientsArrayAdapter(mIngridents);
		mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_ingredient, null);
		mLsvFood = (ListView) mRootView.findViewById(R.id.lsvFood);
		mLsvFood.setAdapter(ingredientsArrayAdapter);
		
		mLsvFood.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// If the item is not an object or lacks food_key, a JSONException is thrown,
					// logged, and the screen stays as it is.
					String foodId = mIngridents.getJSONObject(position).getString("food_key");
					viewFood(foodId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	
		return mRootView;
    }
	
	public void viewFood(String foodId)	{
		ViewFoodFragment foodfragment = ViewFoodFragment.newInstance(foodId);
		// commitAllowingStateLoss lets the swap go through even after the activity has saved its
		// state, at the cost that the change can be lost when that state is restored.
		getFragmentManager().beginTransaction().replace(R.id.fragment_container, foodfragment).addToBackStack(null).commitAllowingStateLoss();
	}
	
	/**
	 * getItem and getItemId both return the position, so callers look objects up in the array
	 * themselves, as the click listener does.
	 */
	private class IngredientsArrayAdapter extends BaseAdapter {
		private JSONArray mData;
		   
	    public IngredientsArrayAdapter(JSONArray data){
	        mData = data;
	    }
    
	    @Override
	    public int getCount() { 	return mData.length(); }

	    @Override
	    public Object getItem(int position) { return position; }

	    @Override
	    public long getItemId(int position) { return position; }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View vi = convertView;
	        if (convertView == null) {
	            vi = LayoutInflater.from(parent.getContext()).inflate(R.layout.food_search_result, null);
	        }
	        
	        // A recycled row is reused, and each text view is cleared when its keys are missing.
	        try {
				JSONObject data = mData.getJSONObject(position);
				if(data!=null && data.has("description")) {
					TextView tvIngredientName = (TextView) vi.findViewById(R.id.foodSearch_resultDescription);
					tvIngredientName.setText(data.getString("description"));
				} else {
					((TextView) vi.findViewById(R.id.foodSearch_resultDescription)).setText("");
				}
				// Both keys are needed; for calories 120 and grams 30 the second line reads "120
				// <calories label> (30g)".
				if(data!=null && data.has("grams") && data.has("calories")) {
					String calories = data.getString("calories") + " " + getString(R.string.viewfood_calories);
					String grams = "(" + data.getString("grams") + "g)";
					TextView tvIngredientManu = (TextView) vi.findViewById(R.id.foodSearch_resultDescription2);
					tvIngredientManu.setText(calories + " " + grams);
				} else {
					((TextView) vi.findViewById(R.id.foodSearch_resultDescription2)).setText("");
				}
				
				// The shared row layout has a grade view, which is always hidden for ingredients.
				vi.findViewById(R.id.foodSearch_resultGrade).setVisibility(View.GONE);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	        return vi;
	    }
	}

}
