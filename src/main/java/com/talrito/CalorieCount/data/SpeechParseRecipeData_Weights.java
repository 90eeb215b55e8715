/*
 * Serializable record of one weight option for a search result: a logged count and extra
 * description as strings, an amount, a gram weight and a sequence number. Instances are held in
 * the weights list of SpeechParseRecipeData_Search_Ary.
 */
package com.talrito.CalorieCount.data;

import java.io.Serializable;

public class SpeechParseRecipeData_Weights implements Serializable
{
	private static final long serialVersionUID = 274625491245095596L;
    /**
     * The count is kept as a string, not a number, and starts empty rather than null.
     */
    private String weightsLoggedCount = "";
    private String weightsMoreDescription = "";
    private double weightsAmount = 0.0;
    private double weightsGramWeight = 0.0;
    /**
     * Stays 0 until setWeightsSeq assigns a value.
     */
    private int weightsSeq = 0;
    
    public String getWeightsLoggedCount() {
		return weightsLoggedCount;
	}
	public void setWeightsLoggedCount(String weightsLoggedCount) {
		this.weightsLoggedCount = weightsLoggedCount;
	}
	public String getWeightsMoreDescription() {
		return weightsMoreDescription;
	}
	public void setWeightsMoreDescription(String weightsMoreDescription) {
		this.weightsMoreDescription = weightsMoreDescription;
	}
	public double getWeightsAmount() {
		return weightsAmount;
	}
	public void setWeightsAmount(double weightsAmount) {
		this.weightsAmount = weightsAmount;
	}
	public double getWeightsGramWeight() {
		return weightsGramWeight;
	}
	public void setWeightsGramWeight(double weightsGramWeight) {
		this.weightsGramWeight = weightsGramWeight;
	}
	public int getWeightsSeq() {
		return weightsSeq;
	}
	public void setWeightsSeq(int weightsSeq) {
		this.weightsSeq = weightsSeq;
	}
    
}
