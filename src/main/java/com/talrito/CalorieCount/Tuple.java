/*
 * Generic mutable holder for three public values of independent types.
 */
package com.talrito.CalorieCount;

public class Tuple <T, K, C>{
	
	public T First;
	public K Second;
	public C Third;
	
}
