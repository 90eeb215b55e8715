/*
 * Generic mutable holder for two public values of independent types.
 */
package com.talrito.CalorieCount;

public class TupleTwo <T, K>{
	
	public T First;
	public K Second;
	
}
