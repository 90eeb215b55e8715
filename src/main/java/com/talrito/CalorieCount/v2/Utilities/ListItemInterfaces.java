/*
 * Holds a callback through which a list reports the clicked position.
 */
package com.talrito.CalorieCount.v2.Utilities;

public class ListItemInterfaces {
	
	public static interface OnCustomItemClickListener {
		public void onItemClicked(int position);
	}

}
