/*
 * Serializable pair linking a UPC code string to a food id; both start null and are set
 * independently.
 */
package com.talrito.CalorieCount.data;

import java.io.Serializable;

public class FoodsUpcData implements Serializable {
	
	private static final long serialVersionUID = -6505765725516672209L;
	
	private String upc = null;
	
	private String food_id = null;
	
	public void setUpc (final String upc) {
		this.upc = upc;
		
	}

	public String getUpc() {
		
		return upc;
		
	}
	
	public void setFood_id (final String food_id) {
		
		this.food_id = food_id;
		
	}
	
	public String getFood_id() {
		
		return food_id;
		
	}

}
