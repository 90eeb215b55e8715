package com.talrito.CalorieCount.v2.Fragments;

/**
 * The custom-food form opened from the add-food screen's own menu, without a barcode.
 */
public class AddCustomFoodFragment extends CustomFoodFragment
{
	public static AddCustomFoodFragment newInstance()
	{
		AddCustomFoodFragment fragment = new AddCustomFoodFragment();
		fragment.setArguments(arguments(false, ""));
		return fragment;
	}
}
