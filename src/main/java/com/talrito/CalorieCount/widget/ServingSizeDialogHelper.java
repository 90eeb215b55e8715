/*
 * Builds and drives a serving-size AlertDialog with two picker pages in a ViewFlipper: a preset
 * page (whole amount, fraction, and one of the food's serving strings) and a custom page of three
 * digit pickers for grams. Every picker is recorded in presetPickers or weightPickers. The
 * selection listeners read the pickers back by tag through findView, recompute weight and
 * calories, and write them into the shared FoodMeta and the dialog's info text views. The Set
 * button reads the displayed weight, remembers the preset selections for the next create call, and
 * fires INotifySizeChosen.onChanged. create must run first, since both listeners do nothing until
 * servingSizeDialog is set.
 */
package com.talrito.CalorieCount.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.talrito.CalorieCount.Activities.AbstractCalorieCountLegacyActivity;
import com.talrito.CalorieCount.Activities.FoodMeta;
import com.talrito.CalorieCount.Activities.FoodServing;
import com.talrito.CalorieCount.R;

import java.util.ArrayList;

public class ServingSizeDialogHelper
{
	/**
	 * Carries no data; the selection listeners write the choice into the FoodMeta given to create.
	 */
	public interface INotifySizeChosen
	{
		public void onChanged();
	}

	/**
	 * Pickers are split by page so notifyScrollPickers can re-fire just the visible page's
	 * listeners; nothing here clears the lists, so each create call adds to them.
	 */
	private ArrayList<ScrollPicker> presetPickers = new ArrayList<ScrollPicker>();
	private ArrayList<ScrollPicker> weightPickers = new ArrayList<ScrollPicker>();

	private AlertDialog servingSizeDialog;
	private FoodMeta meta;

	/**
	 * Updated by the Set button from the preset page and used as the starting indices when create
	 * builds the whole-number and fraction pickers.
	 */
	private int currentWeightSelection = 1; 		// default on serving size = 1
	private int currentWeightFractionSelection = 0; // default fraction = none
	private AbstractCalorieCountLegacyActivity activity;
	private INotifySizeChosen sizeChosenEvent;

	/**
	 * create builds the gram pickers from this value before it reassigns it from meta.chosenWeight
	 * at its end.
	 */
	private int foodWeight = 100;
	private int foodCalories = 0;

	public ServingSizeDialogHelper(AbstractCalorieCountLegacyActivity value, INotifySizeChosen event)
	{
		this.activity = value;
		this.sizeChosenEvent = event;
	}

	/**
	 * notifyScrollPickers sets this to the page it fires, and the toggle then resets it from its
	 * checked state.
	 */
	private Boolean isViewingPresetPickers = true;

	public AlertDialog create(final FoodMeta food)
	{
		this.meta = food;
		LayoutInflater Factory = activity.getLayoutInflater();

		AlertDialog.Builder builder = new AlertDialog.Builder(activity.getDialogContext());

		View dialogView = Factory.inflate(R.layout.food_serving_size, null);
		builder.setView(dialogView);

		builder.setTitle(food.name);

		LinearLayout preOptions = (LinearLayout) dialogView.findViewById(R.id.servingSize_preOptions);
		ServingSizePredefinedItemSelectedListener predefinedListener = new ServingSizePredefinedItemSelectedListener();

		// Both the predefined listener and the Set button take this picker's index as the whole
		// amount, so position i counts as amount i.
		ScrollPicker newscroll = createNewScrollPicker("servingSize_preWeightWhole", AbstractCalorieCountLegacyActivity.getStringArrayOfNumbers(0, 9), currentWeightSelection, predefinedListener, 100, true);
		preOptions.addView(newscroll);

		// Index 0 is empty so the predefined listener adds no fraction; every other entry must be
		// numerator/denominator, which the listener splits on '/'.
		String[] fractions = { "", "1/8", "1/4", "1/3", "3/8", "1/2", "5/8", "2/3", "3/4", "7/8" };

		newscroll = createNewScrollPicker("servingSize_preWeightFraction", fractions, currentWeightFractionSelection, predefinedListener, 100, true);
		preOptions.addView(newscroll);

		ArrayList<String> servingSizeList = new ArrayList<String>();

		// A null or empty servings array leaves the unit picker with no entries; its index is
		// later used directly to index meta.servings.
		if (food.servings != null && food.servings.length > 0)
		{
			for (int i = 0; i < food.servings.length; i++)
			{
				servingSizeList.add(food.servings[i].servingString);
			}
		}
		newscroll = createNewScrollPicker("servingSize_preWeightUnits", servingSizeList, 0, predefinedListener, -1, true);
		preOptions.addView(newscroll);

		LinearLayout customOptions = (LinearLayout) dialogView.findViewById(R.id.servingSize_customOptions);

		ArrayList<String> scrollBarValues100 = AbstractCalorieCountLegacyActivity.getStringArrayOfNumbers(0, 9);
		// gram scroll bars ...
		ServingSizeGramsItemSelectedListener gramsListener = new ServingSizeGramsItemSelectedListener();
		// Seeds the hundreds, tens and ones pickers from foodWeight's digits, e.g. 245 gives
		// indices 2, 4 and 5.
		newscroll = createNewScrollPicker("servingSize_customGrams1", scrollBarValues100, foodWeight / 100, gramsListener, 75, false);
		customOptions.addView(newscroll);
		newscroll = createNewScrollPicker("servingSize_customGrams2", scrollBarValues100, (foodWeight % 100) / 10, gramsListener, 75, false);
		customOptions.addView(newscroll);
		newscroll = createNewScrollPicker("servingSize_customGrams3", scrollBarValues100, (foodWeight % 100) % 10, gramsListener, 75, false);
		customOptions.addView(newscroll);
		// This units picker has no listener and only acts as a label, yet it still goes into
		// weightPickers.
		newscroll = createNewScrollPicker("serviceSize_customUnits", new String[] { " grams" }, 0, null, -1, false);
		customOptions.addView(newscroll);

		ToggleButton toggle = (ToggleButton) dialogView.findViewById(R.id.servingSize_weightMode);

		toggle.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				ToggleButton toggle = (ToggleButton) v;

				// The toggle's grandparent is cast to the TableLayout holding the flipper, so this
				// depends on that nesting in the layout.
				TableLayout container = (TableLayout) v.getParent().getParent();

				// Fires the listeners of the page about to appear before flipping, so its weight
				// and calories replace the ones from the page being left.
				notifyScrollPickers(!isViewingPresetPickers);

				ViewFlipper flipper = (ViewFlipper) container.findViewById(R.id.servingSize_optionsViewFlipper);

				flipper.showNext();

				// The final mode comes from the toggle's checked state, overriding the value
				// notifyScrollPickers just stored.
				if (toggle.isChecked())
				{
					isViewingPresetPickers = true;
				}
				else
				{
					isViewingPresetPickers = false;
				}
			}

		});

		builder.setPositiveButton("Set", new SetServingSizeListener());
		builder.setNegativeButton("Cancel", null);
		// Runs before builder.create(), so on the first call servingSizeDialog is still null and
		// the listeners' null checks skip their work.
		notifyScrollPickers(true);

		servingSizeDialog = builder.create();

		foodWeight = meta.chosenWeight;
		foodCalories = (int) meta.getCalories();
		return servingSizeDialog;
	}

	/**
	 * Copies the array into a list and delegates, so both overloads register the picker the same
	 * way.
	 */
	public ScrollPicker createNewScrollPicker(String tagName, String[] selections, int indexDefault, AdapterView.OnItemSelectedListener listener, int width,
			Boolean isPresetPicker)
	{
		ArrayList<String> list = new ArrayList<String>();
		for (String s : selections)
		{
			list.add(s);
		}
		return createNewScrollPicker(tagName, list, indexDefault, listener, width, isPresetPicker);
	}

	public ScrollPicker createNewScrollPicker(String tagName, ArrayList<String> selections, int indexDefault, AdapterView.OnItemSelectedListener listener,
			int width, Boolean isPresetPicker)
	{
		ScrollPicker newPicker = new ScrollPicker(activity.getDialogContext(), null);
		// The tag is how findView and the Set button locate this picker again.
		newPicker.setTag(tagName);
		newPicker.setAdapter(new ArrayAdapter<String>(activity.getDialogContext(), R.layout.cc_simple_spinner_item, selections));
		newPicker.setOnItemSelectedListener(listener);
		// An index past the list's end, such as 0 on an empty unit list, is logged and creation
		// continues.
		try
		{
			newPicker.setSelection(indexDefault);
		}
		catch (ArrayIndexOutOfBoundsException ex)
		{
			ex.printStackTrace();
		}

		// Width -1 equals ViewGroup.LayoutParams.MATCH_PARENT, so the unit pickers stretch while
		// the number pickers get fixed widths of 100 or 75.
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, 250); // height="250" vs "wrap_content" or "fill_parent"
		newPicker.setLayoutParams(layoutParams);
		newPicker.setPadding(1, 1, 1, 1);
		newPicker.setMinimumHeight(100); // contrast to height="250"
		if (isPresetPicker)
		{
			presetPickers.add(newPicker);
		}
		else
		{
			weightPickers.add(newPicker);
		}
		return newPicker;
	}

	/**
	 * Re-fires the visible page's listeners without changing mode.
	 */
	public void updateScrollPickers()
	{
		notifyScrollPickers(isViewingPresetPickers);
	}

	/**
	 * Also records the page as the current mode; an ArrayIndexOutOfBoundsException from one picker
	 * is swallowed so the rest still fire.
	 */
	private void notifyScrollPickers(Boolean isPresetPicker)
	{
		isViewingPresetPickers = isPresetPicker;
		if (isPresetPicker)
		{
			for (ScrollPicker p : presetPickers)
			{
				try
				{
					p.notifyListener();
				}
				catch (ArrayIndexOutOfBoundsException ex)
				{

				}
			}
		}
		else
		{
			for (ScrollPicker p : weightPickers)
			{
				try
				{
					p.notifyListener();
				}
				catch (ArrayIndexOutOfBoundsException ex)
				{

				}
			}
		}
	}

	/**
	 * Defaults the search container to the preset page.
	 */
	private View findView(AdapterView<?> adapterView, View view, String tagLookingFor)
	{
		return findView(adapterView, view, tagLookingFor, R.id.servingSize_preOptions);
	}

	/**
	 * Looks first inside the dialog view with the given id; if the tag is not there, it searches
	 * the AdapterView's parent LinearLayout when one is given, otherwise returns the event view
	 * itself when its tag matches, else searches its descendants. Returns null when the dialog is
	 * not yet created or the container id is absent.
	 */
	private View findView(AdapterView<?> adapterView, View view, String tagLookingFor, int layoutid)
	{
		View found = null;

		if (servingSizeDialog != null)
		{

			View layout = servingSizeDialog.findViewById(layoutid);

			if (layout != null)
			{
				String vtag = "";

				found = layout.findViewWithTag(tagLookingFor);
				if (found == null)
				{

					if (view.getTag() != null)
					{
						vtag = view.getTag().toString();
					}
					if (adapterView != null)
					{
						LinearLayout parentLayout = (LinearLayout) adapterView.getParent();
						found = parentLayout.findViewWithTag(tagLookingFor);
					}
					else if (adapterView == null && vtag.equals(tagLookingFor))
					{
						found = view;
					}
					else
					{
						found = view.findViewWithTag(tagLookingFor);
					}
				}
			}
		}

		return found;
	}

	/**
	 * Returns 0 for null or any view that is neither a Spinner nor a ScrollPicker, so a missing
	 * picker counts as index 0.
	 */
	public int getSpinnerSelectedIndex(View list)
	{
		int selectedIndex = 0;

		if (list instanceof Spinner)
		{
			Spinner s = (Spinner) list;
			selectedIndex = s.getSelectedItemPosition();
		}
		else if (list instanceof ScrollPicker)
		{
			ScrollPicker s = (ScrollPicker) list;
			selectedIndex = s.getSelectedItemPosition();
		}

		return selectedIndex;
	}

	/**
	 * Returns "" for null or unsupported views; for a Spinner the selected item's toString is
	 * used.
	 */
	public String getSpinnerSelectedValue(View list)
	{
		String selectedIndex = "";
		if (list instanceof Spinner)
		{
			Spinner s = (Spinner) list;
			selectedIndex = s.getSelectedItem().toString();
		}
		else if (list instanceof ScrollPicker)
		{
			ScrollPicker s = (ScrollPicker) list;
			selectedIndex = s.getSelectedItem();
		}
		return selectedIndex;
	}

	private class ServingSizeGramsItemSelectedListener implements AdapterView.OnItemSelectedListener
	{

		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
		{

			double calories = 0;
			double weight = 0.0;

			if (servingSizeDialog != null)
			{
				try
				{
					// Each digit uses the picker's index, not its label: indices 0, 8, 5 give
					// 0*100 + 8*10 + 5 = 85 g. A lookup that throws IndexOutOfBoundsException
					// leaves that digit out.
					View list = findView(adapterView, view, "servingSize_customGrams1", R.id.servingSize_customOptions);
					weight += getSpinnerSelectedIndex(list) * 100;
				}
				catch (IndexOutOfBoundsException e)
				{}
				try
				{
					View list = findView(adapterView, view, "servingSize_customGrams2", R.id.servingSize_customOptions);
					weight += getSpinnerSelectedIndex(list) * 10;
				}
				catch (IndexOutOfBoundsException e)
				{}
				try
				{
					View list = findView(adapterView, view, "servingSize_customGrams3", R.id.servingSize_customOptions);
					weight += getSpinnerSelectedIndex(list);
				}
				catch (IndexOutOfBoundsException e)
				{}
				// Calories are read as an int and scaled by weight/100, e.g. 250 and 85 g give
				// 250*85/100 = 212.5, shown with DisplayDecimalFormat but stored as 212 in
				// foodCalories.
				int nutrientsCalories = (int) meta.getCalories();
				calories = (((double) nutrientsCalories) * weight) / 100;

				foodWeight = (int) weight;
				foodCalories = (int) calories;
				// Writes straight into the shared FoodMeta, so the choice stays there even if the
				// dialog is then cancelled.
				meta.chosenWeight = foodWeight;
				meta.chosenServingSize = "grams";

				TextView txtCalories = (TextView) servingSizeDialog.findViewById(R.id.servingSize_infoCalories);
				TextView txtWeight = (TextView) servingSizeDialog.findViewById(R.id.servingSize_infoWeight);
				txtCalories.setText(AbstractCalorieCountLegacyActivity.DisplayDecimalFormat.format(calories));
				txtWeight.setText(AbstractCalorieCountLegacyActivity.DisplayDecimalFormat.format(weight));
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView)
		{
		}

	}

	private class SetServingSizeListener implements DialogInterface.OnClickListener
	{
		/**
		 * Returns 0 for any text Integer.parseInt rejects, such as a string with a decimal point.
		 */
		private int parseValue(String s)
		{
			int factor = 0;
			if (s != "N/A")
			{
				try
				{
					factor = Integer.parseInt(s);
				}
				catch (NumberFormatException e)
				{
					// pass
				}
			}
			return factor;
		}

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			// Takes the weight from the info text the listeners last wrote, not from the pickers.
			TextView weightView = (TextView) servingSizeDialog.findViewById(R.id.servingSize_infoWeight);

			String weightString = weightView.getText().toString();
			foodWeight = parseValue(weightString);

			Dialog d = (Dialog) dialog;
			ViewFlipper flipper = (ViewFlipper) d.findViewById(R.id.servingSize_optionsViewFlipper);

			if (flipper != null)
			{
				// Child 0 is the preset page; only then are the whole and fraction indices stored
				// for the next create.
				if (flipper.getDisplayedChild() == 0)
				{
					String weightWhole = "";
					int weightWholeNum = 0;

					View list = flipper.findViewWithTag("servingSize_preWeightWhole");
					// The remembered selection follows the chosen index, 0 included.
					currentWeightSelection = getSpinnerSelectedIndex(list);
					if (getSpinnerSelectedIndex(list) != 0)
					{
						weightWhole = getSpinnerSelectedValue(list) + " ";
						weightWholeNum = getSpinnerSelectedIndex(list);
					}
					String weightFraction = "";

					list = flipper.findViewWithTag("servingSize_preWeightFraction");
					currentWeightFractionSelection = getSpinnerSelectedIndex(list);
					if (getSpinnerSelectedIndex(list) != 0)
					{
						weightFraction = getSpinnerSelectedValue(list) + " ";
					}

					if (weightWhole.equals(weightFraction))
					{
					}

					String unitText = "";
					View preWeightUnitSpinner = flipper.findViewWithTag("servingSize_preWeightUnits");
					String preWeightUnitItem = getSpinnerSelectedValue(preWeightUnitSpinner);
					if (preWeightUnitItem != null)
					{
						unitText = preWeightUnitItem.toString();
					}

					double num1 = 0;
					double den1 = 0;
					double result = 0;

					// parse "12 3/4" or "8/12" into numerator double factor=num1/den1

					num1 = (double) weightWholeNum;

					if (weightFraction != null)
					{
						try
						{
							if (!weightFraction.trim().equals(""))
							{

								// For a fraction entry such as "3/4 " this parses 3 and 4 around
								// the slash, giving 0.75, then adds the whole amount.
								num1 = Double.parseDouble(weightFraction.substring(0, weightFraction.indexOf('/')).trim());
								den1 = Double.parseDouble(weightFraction.substring(weightFraction.indexOf('/') + 1).trim());
								result = num1 / den1; // decimal weight

								result += weightWholeNum;
							}
						}
						catch (Exception ex)
						{
							Log.e("", "Exception??? on factor2:  " + ex.getMessage());
						}
					}
				}
				// Fires whenever the flipper is found, from either page.
				sizeChosenEvent.onChanged();
			}
		}

	}

	public class ServingSizePredefinedItemSelectedListener implements AdapterView.OnItemSelectedListener
	{
		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
		{
			double calories = 0;
			double weight = 0;
			double amount = 0;

			if (servingSizeDialog != null)
			{
				try
				{
					View list = findView(adapterView, view, "servingSize_preWeightWhole");
					// The whole picker's index is the amount, so index 2 adds 2.0.
					amount += (double) (getSpinnerSelectedIndex(list));
					Log.d("serving", "_amount=" + Double.toString(amount));
				}
				catch (IndexOutOfBoundsException ex)
				{
				}

				String weightFraction = "";
				try
				{
					View preweightview = findView(adapterView, view, "servingSize_preWeightFraction");
					weightFraction = getSpinnerSelectedValue(preweightview);
				}
				catch (IndexOutOfBoundsException ex)
				{
				}

				// A fraction such as "3/8" adds 0.375, so index 2 with 3/8 gives amount 2.375; the
				// empty entry adds nothing.
				if (!weightFraction.equals(""))
				{
					String[] parts = weightFraction.split("/");
					amount += (Double.parseDouble(parts[0]) / Double.parseDouble(parts[1]));
				}
				View preWeightUnitSpinner = findView(adapterView, view, "servingSize_preWeightUnits");
				int preWeightUnitPosition = getSpinnerSelectedIndex(preWeightUnitSpinner);

				// A negative position (a Spinner reports -1 when nothing is selected) is only
				// logged and nothing is updated.
				if (preWeightUnitPosition < 0)
				{
					Log.d("serving", "preWeightUnitPosition=" + Integer.toString(preWeightUnitPosition));
				}
				else
				{
					FoodServing servingData = null;

					// The position indexes meta.servings in the same order the unit list was built
					// in create; an out-of-range position leaves servingData null.
					if (meta.servings.length > 0)
					{
						try
						{
							servingData = meta.servings[preWeightUnitPosition];
							// setDefaultServing runs before meta.getCalories() below, so calories
							// are read with this serving set as the default.
							meta.setDefaultServing(servingData);
						}
						catch (IndexOutOfBoundsException e)
						{
							// do nothing
						}
					}

					if (servingData != null)
					{
						// A serving with weight 0 falls back to 100 g and unscaled calories,
						// ignoring amount.
						if (servingData.weight == 0)
						{

							weight = 100;
							calories = meta.getCalories();
						}
						else
						{
							// Otherwise both scale by amount, e.g. normalized weight 40 and amount
							// 2.375 give 95.
							weight = servingData.getNormalizedWeight() * amount;
							calories = meta.getCalories() * (amount);
						}
						meta.chosenServingSize = servingData.servingString;
					}

					// Without a serving, weight stays 0, so chosenWeight is set to 0 while
					// chosenAmount keeps the picked amount.
					meta.chosenWeight = (int) weight;
					meta.chosenAmount = (double) amount;

					if (servingSizeDialog != null)
					{
						TextView txtCalories = (TextView) servingSizeDialog.findViewById(R.id.servingSize_infoCalories);
						TextView txtWeight = (TextView) servingSizeDialog.findViewById(R.id.servingSize_infoWeight);

						foodWeight = (int) weight;
						foodCalories = (int) calories;

						if (txtCalories != null)
						{
							txtCalories.setText(AbstractCalorieCountLegacyActivity.DisplayDecimalFormat.format(calories));
						}
						if (txtWeight != null)
						{
							txtWeight.setText(AbstractCalorieCountLegacyActivity.DisplayDecimalFormat.format(weight));
						}
					}
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView)
		{
		}

	}
}
