/*
 * Shows a one-day nutrition analysis: a calorie summary, a letter grade, a macronutrient pie chart
 * and eleven nutrient bars, each compared with a target. On resume it first shows any cached
 * analysis for the selected date, then requests the analysis limits. When the limits arrive, the
 * shared response handler stores them and requests the day's analysis; that response is stored in
 * analysisData and drawn by updateDisplay. Changing the date requests only the analysis again and
 * reuses the limits already held. While no limits map is held, each nutrient uses targets built
 * from the daily calorie goal or the RDA constants.
 */
package com.talrito.CalorieCount.Activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.talrito.CalorieCount.BarChartView;
import com.talrito.CalorieCount.CalorieCountApplication;
import com.talrito.CalorieCount.PieChartView;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.RatingsNag;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.ErrorResponse;
import com.talrito.CalorieCount.api.GetAnalysisLimitsResponse;
import com.talrito.CalorieCount.api.GetBmrResponse;
import com.talrito.CalorieCount.api.GetUserAnalysisResponse;
import com.talrito.CalorieCount.api.GetUserResponse;
import com.talrito.CalorieCount.data.AnalysisLimitData;
import com.talrito.CalorieCount.data.RDA;
import com.talrito.CalorieCount.data.UserAccountData;
import com.talrito.CalorieCount.data.UserAnalysisAnalysisData;
import com.talrito.CalorieCount.data.UserAnalysisBreakdownData;
import com.talrito.CalorieCount.data.UserAnalysisData;
import com.talrito.CalorieCount.data.UserAnalysisDayAlogData;
import com.talrito.CalorieCount.data.UserAnalysisDayData;
import com.talrito.CalorieCount.request.GetAnalysisLimitsRequest;
import com.talrito.CalorieCount.request.GetUserAnalysisRequest;
import com.talrito.CalorieCount.v2.Activities.UpdateProfileActivity;
import com.talrito.CalorieCount.v2.Controllers.UserController;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;

/**
 * Date selection, login, network-error display and navcontroller are inherited from the base
 * activity rather than declared here.
 */
public class AnalysisActivity extends AbstractCalorieCountLegacyActivity {
	
	final static String TAG = "AnalysisActivity";
	
	/* Graph formatting */
	static private DecimalFormat AnalysisDisplayDecimalFormat = new DecimalFormat("#");

	/* UI Members */
	private TextView currentDateTextView = null;
	/**
	 * Summary row: food eaten, logged exercise, other burned calories, total burned and net, all
	 * written as whole numbers.
	 */
	private TextView summaryFoodTextView = null;
	private TextView summaryExerciseTextView = null;
	private TextView summaryOtherTextView = null;
	private TextView sumamryBurnedTextView = null;
	private TextView summaryNetTextView = null;
	
	/**
	 * The grade text and pie chart are refreshed together in updateDisplay, next to the summary
	 * row.
	 */
	private TextView analysisGradeTextView = null;
	private PieChartView analysisPieChartView = null;
	
	
	/**
	 * Each nutrient has a bar chart, a trend label and an amount label, and the three are always
	 * passed together to updateAnalysisDisplay in that order.
	 */
	private BarChartView analysisCarbsBarChartView = null;
	private TextView analysisCarbsTrendTextView = null;
	private TextView analysisCarbsAmountTextView = null;
	
	private BarChartView analysisProteinBarChartView = null;
	private TextView analysisProteinTrendTextView = null;
	private TextView analysisProteinAmountTextView = null;
	
	private BarChartView analysisFatBarChartView = null;
	private TextView analysisFatTrendTextView = null;
	private TextView analysisFatAmountTextView = null;
	
	private BarChartView analysisSatFatBarChartView = null;
	private TextView analysisSatFatTrendTextView = null;
	private TextView analysisSatFatAmountTextView = null;
	
	private BarChartView analysisCholesterolBarChartView = null;
	private TextView analysisCholesterolTrendTextView = null;
	private TextView analysisCholesterolAmountTextView = null;
	
	private BarChartView analysisSodiumBarChartView = null;
	private TextView analysisSodiumTrendTextView = null;
	private TextView analysisSodiumAmountTextView = null;
	
	private BarChartView analysisFiberBarChartView = null;
	private TextView analysisFiberTrendTextView = null;
	private TextView analysisFiberAmountTextView = null;
	
	private BarChartView analysisVitaminABarChartView = null;
	private TextView analysisVitaminATrendTextView = null;
	private TextView analysisVitaminAAmountTextView = null;
	
	private BarChartView analysisVitaminCBarChartView = null;
	private TextView analysisVitaminCTrendTextView = null;
	private TextView analysisVitaminCAmountTextView = null;
	
	private BarChartView analysisCalciumBarChartView = null;
	private TextView analysisCalciumTrendTextView = null;
	private TextView analysisCalciumAmountTextView = null;
	
	private BarChartView analysisIronBarChartView = null;
	private TextView analysisIronTrendTextView = null;
	private TextView analysisIronAmountTextView = null;
	
	/* Data members */
	private UserAnalysisData analysisData = null;
	/**
	 * Limits keyed by nutrient name, such as "Carbohydrates" or "Saturated Fats". It stays null
	 * until the limits response arrives, and while it is null updateDisplay uses its built-in
	 * fallback targets.
	 */
	private HashMap<String, AnalysisLimitData> analysisLimitsHash = null;
	

	/* Private Members */
	private static final int HELP_BALOON_DIALOG = 1;
	/**
	 * A single handler shared by the limits request and the analysis request; it tells the replies
	 * apart by their response type.
	 */
	private GetAnalysisDataHandler getAnalysisDataHandler = null;
	
	/* Colors for pie chart */
	private static int PIE_CHART_COLOR_ARRAY[] = new int[] {	  Color.parseColor("#78C042")
																, Color.parseColor("#27BCEA") 
																, Color.parseColor("#FEAA02")
																, Color.parseColor("#079EDB")
																, Color.parseColor("#F3F9EF")
																};

	/* Overrides to CalorieCountActivity */
	@Override
	protected String getAnalyticsName() {
		// Name reported for this screen to analytics.
		return "dashboard";
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.analysis);
		navcontroller.addDates();
		navcontroller.addActionbar();
		navcontroller.initialize();
		
		// Get the UI views for the daily display.
		currentDateTextView = (TextView)findViewById(R.id.header_currentlySelectedDate);
		
		summaryFoodTextView = (TextView)findViewById(R.id.analysis_summary_food);
		summaryExerciseTextView = (TextView)findViewById(R.id.analysis_summary_exercise);
		summaryOtherTextView = (TextView)findViewById(R.id.analysis_summary_other);
		sumamryBurnedTextView = (TextView)findViewById(R.id.analysis_summary_burned);
		summaryNetTextView = (TextView)findViewById(R.id.analysis_summary_net);
		
		analysisPieChartView = (PieChartView) findViewById(R.id.analysis_pieChart);
		analysisGradeTextView = (TextView) findViewById(R.id.analysis_grade);
		
		analysisPieChartView = (PieChartView) this.findViewById(R.id.analysis_pieChart);
		
	    analysisCarbsBarChartView = (BarChartView) findViewById(R.id.analysis_chart_carbsBarGraph);
	    analysisCarbsTrendTextView = (TextView) findViewById(R.id.analysis_chart_carbsTrend);
	    analysisCarbsAmountTextView = (TextView) findViewById(R.id.analysis_chart_carbsAmount);
	    
	    analysisProteinBarChartView = (BarChartView) findViewById(R.id.analysis_chart_proteinBarGraph);
	    analysisProteinTrendTextView = (TextView) findViewById(R.id.analysis_chart_proteinTrend);
	    analysisProteinAmountTextView = (TextView) findViewById(R.id.analysis_chart_proteinAmount);
	    
	    analysisFatBarChartView = (BarChartView) findViewById(R.id.analysis_chart_fatBarGraph);
	    analysisFatTrendTextView = (TextView) findViewById(R.id.analysis_chart_fatTrend);
	    analysisFatAmountTextView = (TextView) findViewById(R.id.analysis_chart_fatAmount);
	    
	    analysisSatFatBarChartView = (BarChartView) findViewById(R.id.analysis_chart_satFatBarGraph);
	    analysisSatFatTrendTextView = (TextView) findViewById(R.id.analysis_chart_satFatTrend);
	    analysisSatFatAmountTextView = (TextView) findViewById(R.id.analysis_chart_satFatAmount);

	    analysisCholesterolBarChartView = (BarChartView) findViewById(R.id.analysis_chart_cholesterolBarGraph);
	    analysisCholesterolTrendTextView = (TextView) findViewById(R.id.analysis_chart_cholesterolTrend);
	    analysisCholesterolAmountTextView = (TextView) findViewById(R.id.analysis_chart_cholesterolAmount);

	    analysisSodiumBarChartView = (BarChartView) findViewById(R.id.analysis_chart_sodiumBarGraph);
	    analysisSodiumTrendTextView = (TextView) findViewById(R.id.analysis_chart_sodiumTrend);
	    analysisSodiumAmountTextView = (TextView) findViewById(R.id.analysis_chart_sodiumAmount);

	    analysisFiberBarChartView = (BarChartView) findViewById(R.id.analysis_chart_fiberBarGraph);
	    analysisFiberTrendTextView = (TextView) findViewById(R.id.analysis_chart_fiberTrend);
	    analysisFiberAmountTextView = (TextView) findViewById(R.id.analysis_chart_fiberAmount);

	    analysisVitaminABarChartView = (BarChartView) findViewById(R.id.analysis_chart_vitABarGraph);
	    analysisVitaminATrendTextView = (TextView) findViewById(R.id.analysis_chart_vitATrend);
	    analysisVitaminAAmountTextView = (TextView) findViewById(R.id.analysis_chart_vitAAmount);

	    analysisVitaminCBarChartView = (BarChartView) findViewById(R.id.analysis_chart_vitCBarGraph);
	    analysisVitaminCTrendTextView = (TextView) findViewById(R.id.analysis_chart_vitCTrend);
	    analysisVitaminCAmountTextView = (TextView) findViewById(R.id.analysis_chart_vitCAmount);

	    analysisCalciumBarChartView = (BarChartView) findViewById(R.id.analysis_chart_calciumBarGraph);
	    analysisCalciumTrendTextView = (TextView) findViewById(R.id.analysis_chart_calciumTrend);
	    analysisCalciumAmountTextView = (TextView) findViewById(R.id.analysis_chart_calciumAmount);

	    analysisIronBarChartView = (BarChartView) findViewById(R.id.analysis_chart_ironBarGraph);
	    analysisIronTrendTextView = (TextView) findViewById(R.id.analysis_chart_ironTrend);
	    analysisIronAmountTextView = (TextView) findViewById(R.id.analysis_chart_ironAmount);

		// Created at the end of onCreate, after the views are found, and needed before onResume
		// sends the first request through it.
		getAnalysisDataHandler = new GetAnalysisDataHandler(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Starts the fetch chain: the limits reply triggers the analysis request, so fresh
		// analysis data is requested only after the limits arrive.
		retrieveAnalysisLimits();
		
		// Show the cached analysis for the selected date, if any, until fresh data arrives
		GetUserAnalysisResponse response = GetUserAnalysisRequest.getCachedAnalysis(this.getCurrentSelectedDate());
		if (response != null) {
			// Shown right away; if the cached data has no analysis section, updateDisplay changes
			// only the date label.
			updateData(response.getUserAnalysisData());
			updateDisplay();
		}
	}
	
	@Override
	public void onClickDecrementDate(View sender) {
		// The date moves first so that retrieveAnalysisData asks for the new day; limits already
		// loaded are kept.
		decrementCurrentSelectedDate();
		retrieveAnalysisData();
	}
	
	@Override
	public void onClickIncrementDate(View sender) {
		incrementCurrentSelectedDate();
		retrieveAnalysisData();
	}
	
	public void onClickHelpBaloon(View sender) {
		// Managed dialog: onCreateDialog builds it once and onPrepareDialog rewrites its message
		// every time it is shown, so it reflects the latest activity level.
		showDialog(HELP_BALOON_DIALOG);
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		switch (id) {
		case HELP_BALOON_DIALOG:
			// {actLevel} is replaced below either by a label that ends in a space or by nothing,
			// so the sentence reads correctly in both cases.
			String baseMessage = "Estimated Activities is the number of calories we estimate you will burn in a day based upon your {actLevel}activity level.";			
			// -1 marks that no analysis is held yet, and it falls through to the branch that drops
			// the placeholder.
			int activityLevel = -1;
			if (analysisData != null) {
				activityLevel = analysisData.getActivityLevel();
			}
			
			// Levels 1 to 4 map to labels; any other value, for example 0 or 5, leaves the
			// sentence without a level word.
			if (activityLevel == 1) {
				baseMessage = baseMessage.replace("{actLevel}", "Sedentary ");
			} else if (activityLevel == 2) {
				baseMessage = baseMessage.replace("{actLevel}", "Light ");
			} else if (activityLevel == 3) {
				baseMessage = baseMessage.replace("{actLevel}", "Moderate ");
			} else if (activityLevel == 4) {
				baseMessage = baseMessage.replace("{actLevel}", "Very Active ");
			} else {
				baseMessage = baseMessage.replace("{actLevel}", "");
			}
			
			((AlertDialog) dialog).setMessage(baseMessage);
		}
	}
	
	@Override 
	protected Dialog onCreateDialog(int id) {
		Dialog retval = null;
		
		// The message is left empty here because onPrepareDialog sets it before each display.
		AlertDialog.Builder builder = new AlertDialog.Builder(getDialogContext());
		switch (id) {
			case HELP_BALOON_DIALOG:
				builder.setMessage("")
					.setPositiveButton("Close", null);
				retval = builder.create();
				break;						
			default:
				retval = super.onCreateDialog(id);
		}
		// This should only be hit when we didn't come for one of the preselected dialog ids above
		if (retval == null) {
			retval = super.onCreateDialog(id);
		}
		return retval;
	}
	
	
	/* Analysis Specific Functions */
	public void retrieveAnalysisLimits() {
		// The request replies through getAnalysisDataHandler, which passes the limits on to
		// processAnalysisLimits.
		GetAnalysisLimitsRequest galRequest = new GetAnalysisLimitsRequest(getAnalysisDataHandler);
		galRequest.send();
	}
	
	public void processAnalysisLimits(GetAnalysisLimitsResponse response) {
		// Storing the map before requesting the analysis makes the next updateDisplay use server
		// limits instead of the fallback formulas.
		analysisLimitsHash = response.getAnalysisLimitDataHash();
		retrieveAnalysisData();
	}
	
	private void updateDisplay() {
		// The date label is refreshed even when no analysis is held, so it follows date changes
		// before the data arrives.
		currentDateTextView.setText(getCurrentSelectedDateString());
		
		
		// Without an analysis section, the summary, grade and charts keep whatever they showed
		// before.
		if (analysisData != null && analysisData.getAnalysis() != null) {
			// Reference to different sets of data
			UserAnalysisAnalysisData analysis = analysisData.getAnalysis();
			UserAnalysisBreakdownData breakdown = analysis.getBreakdown();
			
			ArrayList<UserAnalysisDayData> tempList = analysisData.getDays();
			UserAnalysisDayData dayData = null;
			UserAnalysisDayAlogData alogData = null;
			// The request covers one date, so only the first day entry is read; an empty or
			// missing list leaves dayData null.
			if (tempList != null && tempList.size() > 0) {
				dayData = tempList.get(0);
				
				if (dayData != null) {
					alogData = dayData.getAlogData();
				}
			}
			
			if (dayData == null) {
				dayData = new UserAnalysisDayData();
			}
			
			// With no activity-log data for the day, burned calories come from the stored amr
			// value; if none is saved yet, this call does not set them.
			if (alogData == null) {
				alogData = new UserAnalysisDayAlogData();
				
				setCaloriesFromAmr(alogData);
			}

			
			// Update Summary
			double calsLoggedActivities = alogData.getCalories();
			// Food calories come from the analysis totals, while burned calories come from the
			// activity log.
			double calsConcumed = analysis.getCalories();
			// Daily calorie goal, used only by the fallback nutrient targets below.
			double dailyCalories = analysisData.getDailyCals();	
			// Net is food minus burned: 1800 eaten and 2100 burned gives -300, shown in green,
			// while a net of 0 or more is shown in red.
			double calsNet = calsConcumed - alogData.getCalories();
			
			
			// The "#" pattern prints no decimals, so 1234.6 is shown as 1235.
			summaryFoodTextView.setText(AnalysisDisplayDecimalFormat.format(calsConcumed));
			summaryExerciseTextView.setText(AnalysisDisplayDecimalFormat.format(alogData.getLogCals()));
			summaryOtherTextView.setText(AnalysisDisplayDecimalFormat.format(alogData.getOtherCals()));
			sumamryBurnedTextView.setText(AnalysisDisplayDecimalFormat.format(alogData.getCalories()));
			summaryNetTextView.setText(AnalysisDisplayDecimalFormat.format(calsNet));
			
			if (calsNet < 0) {
				summaryNetTextView.setTextColor(Color.GREEN);
			} else {
				summaryNetTextView.setTextColor(Color.RED);
			}
			
			// Update Grade Display
			String tempString = analysis.getGrade();
			// A missing grade, or the literal text "null" with surrounding spaces ignored, is
			// shown as "?".
			if ((tempString == null) || tempString.trim().equals("null")) {
				tempString = "?";
			}
			analysisGradeTextView.setText(tempString );
			 
			// Update the pie chart
			float firstSlicesConverted[] = new float[5];
			// Slices run in the order carbs, fat, protein, alcohol, other, matching the five
			// entries of PIE_CHART_COLOR_ARRAY.
			firstSlicesConverted[0] = ((float) breakdown.getCarbs() * 100);
			firstSlicesConverted[1] = ((float) breakdown.getFat() * 100);
			firstSlicesConverted[2] = ((float) breakdown.getProtein() * 100);
			firstSlicesConverted[3] = ((float) breakdown.getAlcohol() * 100);
			firstSlicesConverted[4] = ((float) breakdown.getOther() * 100);
			analysisPieChartView.setSlices(firstSlicesConverted);
			analysisPieChartView.setColors(PIE_CHART_COLOR_ARRAY);
			
			// When breakdown is present, these unscaled fractions replace the slices set just
			// above.
			if (breakdown != null) {
				// Update the breakdown display
				float slices[] = new float[5];
				slices[0] = (float) breakdown.getCarbs();
				slices[1] = (float) breakdown.getFat();
				slices[2] = (float) breakdown.getProtein();
				slices[3] = (float) breakdown.getAlcohol();
				slices[4] = (float) breakdown.getOther();
				analysisPieChartView.setSlices(slices);
			} 
			
			double tempAmount;
			double tempTrend;
			boolean tempTrendGood;
			AnalysisLimitData analysisLimitDataIn;
			// All eleven nutrient blocks follow one pattern: the target is the limit's middle
			// value or a fallback, the trend is actual minus target, and the bar counts as good
			// only inside the allowed range. Fallback example with 2000 daily calories: the carb
			// target is 0.5*2000/4 = 250 g and the good range is 150 to 350 g, so 180 g shows
			// "180/250g" and "Good".
			if (analysisLimitsHash == null) {
				// HACK :  USE OLD DEFAULT RDA
				tempAmount = (0.5 * dailyCalories / 4);
				tempTrend = analysis.getCarbs() - tempAmount;
				tempTrendGood = (analysis.getCarbs() >= (dailyCalories/4) * 0.3) && analysis.getCarbs() <= (dailyCalories/4) * 0.7;
				updateAnalysisDisplay(analysisCarbsBarChartView, analysisCarbsTrendTextView, analysisCarbsAmountTextView, analysis.getCarbs(), tempAmount, "g", tempTrend, tempTrendGood);
			} else {
				// With server limits of lower 130, middle 200 and upper 300, eating 320 g gives a
				// trend of +120, which is outside the range and reads "Too High".
				analysisLimitDataIn = analysisLimitsHash.get("Carbohydrates");
				tempAmount = analysisLimitDataIn.middleValue;
				tempTrend = analysis.getCarbs() - tempAmount;
				tempTrendGood = analysis.getCarbs() >= analysisLimitDataIn.lowerLimitValue && analysis.getCarbs() <= analysisLimitDataIn.upperLimitValue;
				updateAnalysisDisplay(analysisCarbsBarChartView, analysisCarbsTrendTextView, analysisCarbsAmountTextView, analysis.getCarbs(), tempAmount, "g", tempTrend, tempTrendGood);
			}
			
			if (analysisLimitsHash == null) {
				// Fallback protein for 2000 calories: the target is 100 g and the good range runs
				// from 50 to 175 g.
				tempAmount = (0.2 * dailyCalories / 4);
				tempTrend = analysis.getProtein() - tempAmount;
				tempTrendGood = (analysis.getProtein() >= (dailyCalories/4) * 0.1) && analysis.getProtein() <= (dailyCalories/4) * 0.35;
				updateAnalysisDisplay(analysisProteinBarChartView, analysisProteinTrendTextView, analysisProteinAmountTextView, analysis.getProtein(), tempAmount, "g", tempTrend, tempTrendGood);
			} else {
				analysisLimitDataIn = analysisLimitsHash.get("Protein");
				tempAmount = analysisLimitDataIn.middleValue;
				tempTrend = analysis.getProtein() - tempAmount;
				tempTrendGood = analysis.getProtein() >= analysisLimitDataIn.lowerLimitValue && analysis.getProtein() <= analysisLimitDataIn.upperLimitValue;
				updateAnalysisDisplay(analysisProteinBarChartView, analysisProteinTrendTextView, analysisProteinAmountTextView, analysis.getProtein(), tempAmount, "g", tempTrend, tempTrendGood);
			}
			
			if (analysisLimitsHash == null) {
				// Fallback fat divides by 9 instead of 4: for 2000 calories the target is about
				// 66.7 g, shown as 67, and the good range is about 33.3 to 88.9 g.
				tempAmount =  (0.3 * dailyCalories / 9);
				tempTrend = analysis.getFat() - tempAmount;
				tempTrendGood = (analysis.getFat() >= (dailyCalories/9) * 0.15) && analysis.getFat() <= (dailyCalories/9) * 0.4;
				updateAnalysisDisplay(analysisFatBarChartView, analysisFatTrendTextView, analysisFatAmountTextView, analysis.getFat(), tempAmount, "g", tempTrend, tempTrendGood);
			} else {
				analysisLimitDataIn = analysisLimitsHash.get("Fats");
				tempAmount = analysisLimitDataIn.middleValue;
				tempTrend = analysis.getFat() - tempAmount;
				tempTrendGood = analysis.getFat() >= analysisLimitDataIn.lowerLimitValue && analysis.getFat() <= analysisLimitDataIn.upperLimitValue;
				updateAnalysisDisplay(analysisFatBarChartView, analysisFatTrendTextView, analysisFatAmountTextView, analysis.getFat(), tempAmount, "g", tempTrend, tempTrendGood);
			}
			
			if (analysisLimitsHash == null) {
				// Fallback saturated fat: the target equals the upper bound, about 22.2 g for 2000
				// calories, and any amount from zero up to it counts as good.
				tempAmount =  (0.1 * dailyCalories / 9);
				tempTrend = analysis.getFatSaturated() - tempAmount;
				tempTrendGood = (analysis.getFatSaturated() >= 0.0) && analysis.getFatSaturated() <= (dailyCalories/9) * 0.1;
				updateAnalysisDisplay(analysisSatFatBarChartView, analysisSatFatTrendTextView, analysisSatFatAmountTextView, analysis.getFatSaturated(), tempAmount, "g", tempTrend, tempTrendGood);
			} else {
				analysisLimitDataIn = analysisLimitsHash.get("Saturated Fats");
				tempAmount = analysisLimitDataIn.middleValue;
				tempTrend = analysis.getFatSaturated() - tempAmount;
				tempTrendGood = analysis.getFatSaturated() >= analysisLimitDataIn.lowerLimitValue && analysis.getFatSaturated() <= analysisLimitDataIn.upperLimitValue;
				updateAnalysisDisplay(analysisSatFatBarChartView, analysisSatFatTrendTextView, analysisSatFatAmountTextView, analysis.getFatSaturated(), tempAmount, "g", tempTrend, tempTrendGood);
			}
			
			if (analysisLimitsHash == null) {
				// HACK :  USE OLD DEFAULT RDA
				tempAmount =  (RDA.CHOLESTEROL);
				tempTrend = analysis.getCholesterol() - tempAmount;
				tempTrendGood = (analysis.getCholesterol() <= tempAmount);
				updateAnalysisDisplay(analysisCholesterolBarChartView, analysisCholesterolTrendTextView, analysisCholesterolAmountTextView, analysis.getCholesterol(), tempAmount, "mg", tempTrend, tempTrendGood);
			} else {
				analysisLimitDataIn = analysisLimitsHash.get("Cholesterol");
				tempAmount = analysisLimitDataIn.middleValue;
				tempTrend = analysis.getCholesterol() - tempAmount;
				tempTrendGood = analysis.getCholesterol() >= analysisLimitDataIn.lowerLimitValue && analysis.getCholesterol() <= analysisLimitDataIn.upperLimitValue;
				updateAnalysisDisplay(analysisCholesterolBarChartView, analysisCholesterolTrendTextView, analysisCholesterolAmountTextView, analysis.getCholesterol(), tempAmount, "mg", tempTrend, tempTrendGood);
			}
			
			if (analysisLimitsHash == null) {
				// Fallback sodium is good from 20% of RDA.SODIUM up to the full value; because the
				// target equals the upper bound, amounts above it read "Too High" and amounts
				// below 20% read "Too Low".
				tempAmount =  (RDA.SODIUM);
				tempTrend = analysis.getSodium() - tempAmount;
				tempTrendGood = (analysis.getSodium() >= (0.2 * tempAmount)) && analysis.getSodium() <= (RDA.SODIUM);
				updateAnalysisDisplay(analysisSodiumBarChartView, analysisSodiumTrendTextView, analysisSodiumAmountTextView, analysis.getSodium(), tempAmount, "mg", tempTrend, tempTrendGood);
			} else {
				analysisLimitDataIn = analysisLimitsHash.get("Sodium");
				tempAmount = analysisLimitDataIn.middleValue;
				tempTrend = analysis.getSodium() - tempAmount;
				tempTrendGood = analysis.getSodium() >= analysisLimitDataIn.lowerLimitValue && analysis.getSodium() <= analysisLimitDataIn.upperLimitValue;
				updateAnalysisDisplay(analysisSodiumBarChartView, analysisSodiumTrendTextView, analysisSodiumAmountTextView, analysis.getSodium(), tempAmount, "mg", tempTrend, tempTrendGood);
			}
			
			if (analysisLimitsHash == null) {
				// Fallback fiber has only a lower bound at RDA.FIBER, so it never shows "Too
				// High".
				tempAmount =  (RDA.FIBER);
				tempTrend = analysis.getFiber() - tempAmount;
				tempTrendGood = (analysis.getFiber() >= RDA.FIBER);
				updateAnalysisDisplay(analysisFiberBarChartView, analysisFiberTrendTextView, analysisFiberAmountTextView, analysis.getFiber(), tempAmount, "g", tempTrend, tempTrendGood);
			} else {
				analysisLimitDataIn = analysisLimitsHash.get("Fiber");
				tempAmount = analysisLimitDataIn.middleValue;
				tempTrend = analysis.getFiber() - tempAmount;
				tempTrendGood = analysis.getFiber() >= analysisLimitDataIn.lowerLimitValue && analysis.getFiber() <= analysisLimitDataIn.upperLimitValue;
				updateAnalysisDisplay(analysisFiberBarChartView, analysisFiberTrendTextView, analysisFiberAmountTextView, analysis.getFiber(), tempAmount, "g", tempTrend, tempTrendGood);
			}
			
			if (analysisLimitsHash == null) {
				// The vitamin A fallback, like vitamin C below, counts any amount at or above its
				// RDA constant as good.
				tempAmount =  (RDA.VIT_A);
				tempTrend = analysis.getVitA() - tempAmount;
				tempTrendGood = (analysis.getVitA() >= (RDA.VIT_A));
				updateAnalysisDisplay(analysisVitaminABarChartView, analysisVitaminATrendTextView, analysisVitaminAAmountTextView, analysis.getVitA(), tempAmount, "IU", tempTrend, tempTrendGood);
			} else {
				analysisLimitDataIn = analysisLimitsHash.get("Vitamin A");
				tempAmount = analysisLimitDataIn.middleValue;
				tempTrend = analysis.getVitA() - tempAmount;
				tempTrendGood = analysis.getVitA() >= analysisLimitDataIn.lowerLimitValue && analysis.getVitA() <= analysisLimitDataIn.upperLimitValue;
				updateAnalysisDisplay(analysisVitaminABarChartView, analysisVitaminATrendTextView, analysisVitaminAAmountTextView, analysis.getVitA(), tempAmount, "IU", tempTrend, tempTrendGood);
			}
			
			
			if (analysisLimitsHash == null) {
				tempAmount =  (RDA.VIT_C);
				tempTrend = analysis.getVitC() - tempAmount;
				tempTrendGood = (analysis.getVitC() >= (RDA.VIT_C));
				updateAnalysisDisplay(analysisVitaminCBarChartView, analysisVitaminCTrendTextView, analysisVitaminCAmountTextView, analysis.getVitC(), tempAmount, "mg", tempTrend, tempTrendGood);
			} else {
				analysisLimitDataIn = analysisLimitsHash.get("Vitamin C");
				tempAmount = analysisLimitDataIn.middleValue;
				tempTrend = analysis.getVitC() - tempAmount;
				tempTrendGood = analysis.getVitC() >= analysisLimitDataIn.lowerLimitValue && analysis.getVitC() <= analysisLimitDataIn.upperLimitValue;
				updateAnalysisDisplay(analysisVitaminCBarChartView, analysisVitaminCTrendTextView, analysisVitaminCAmountTextView, analysis.getVitC(), tempAmount, "mg", tempTrend, tempTrendGood);
			}
			
			if (analysisLimitsHash == null) {
				// Fallback calcium is good from RDA.CALCIUM up to 2.5 times that value; an amount
				// of three times the RDA has a positive trend and reads "Too High".
				tempAmount =  (RDA.CALCIUM);
				tempTrend = analysis.getCalcium() - tempAmount;
				tempTrendGood = (analysis.getCalcium() >= (RDA.CALCIUM)) && analysis.getCalcium() <= (RDA.CALCIUM * 2.5);
				updateAnalysisDisplay(analysisCalciumBarChartView, analysisCalciumTrendTextView, analysisCalciumAmountTextView, analysis.getCalcium(), tempAmount, "mg", tempTrend, tempTrendGood);
			} else {
				analysisLimitDataIn = analysisLimitsHash.get("Calcium");
				tempAmount = analysisLimitDataIn.middleValue;
				tempTrend = analysis.getCalcium() - tempAmount;
				tempTrendGood = analysis.getCalcium() >= analysisLimitDataIn.lowerLimitValue && analysis.getCalcium() <= analysisLimitDataIn.upperLimitValue;
				updateAnalysisDisplay(analysisCalciumBarChartView, analysisCalciumTrendTextView, analysisCalciumAmountTextView, analysis.getCalcium(), tempAmount, "mg", tempTrend, tempTrendGood);
			}
			
			if (analysisLimitsHash == null) {
				// Iron uses the same fallback band as calcium, from RDA.IRON up to 2.5 times it.
				tempAmount =  (RDA.IRON);
				tempTrend = analysis.getIron() - tempAmount;
				tempTrendGood = (analysis.getIron() >= (RDA.IRON)) && analysis.getIron() <= (RDA.IRON * 2.5);
				updateAnalysisDisplay(analysisIronBarChartView, analysisIronTrendTextView, analysisIronAmountTextView, analysis.getIron(), tempAmount, "mg", tempTrend, tempTrendGood);
			} else {
				analysisLimitDataIn = analysisLimitsHash.get("Iron");
				tempAmount = analysisLimitDataIn.middleValue;
				tempTrend = analysis.getIron() - tempAmount;
				tempTrendGood = analysis.getIron() >= analysisLimitDataIn.lowerLimitValue && analysis.getIron() <= analysisLimitDataIn.upperLimitValue;
				updateAnalysisDisplay(analysisIronBarChartView, analysisIronTrendTextView, analysisIronAmountTextView, analysis.getIron(), tempAmount, "mg", tempTrend, tempTrendGood);
			}
		} 
	
	}
	
	/**
	 * A positive stored amr value becomes the day's burned calories. A zero or missing value
	 * starts a bmr request instead, and its handler saves the reply for later displays without
	 * redrawing this one.
	 */
	private void setCaloriesFromAmr(UserAnalysisDayAlogData alogData) {
		SharedPreferences prefs = CalorieCountApplication.getInstance().getCredentialPreferences();
		
		// 0 is the default when nothing has been saved, and GetAmrDataHandler also stores 0 for an
		// unexpected reply, so both cases trigger a new request.
		float amr = prefs.getFloat("com.talrito.calorieCount.android.amr", 0);
		
		if (amr > 0) {
			alogData.setCalories(amr);
			// The signup-date check runs only on this branch, once a stored amr value is present.
			checkForSignupDate(prefs);
		}
		else {
			
			// The user id falls back to a fixed placeholder string when none is stored.
			String userId = prefs.getString("com.talrito.caloriecount.android.userid", "com.talrito.caloriecount.android.api.emptyvalue");

			
			API.get_bmr(userId, new GetAmrDataHandler(this));
		}
	}
	
	/**
	 * Only when RatingsNag has no signup date yet, this fetches the user record and hands its
	 * signup date to the nag as a Calendar.
	 */
	public void checkForSignupDate(SharedPreferences prefs) {
		final RatingsNag nag = new RatingsNag();
		if (!nag.hasSignupDate()) {
			String userId = prefs.getString("com.talrito.caloriecount.android.userid", "com.talrito.caloriecount.android.api.emptyvalue");
			APIResponseHandler handler = new APIResponseHandler() {
				
				@Override
				public void handleResponse(APIResponse apiResponse) {
	
					if (apiResponse instanceof GetUserResponse) {
						GetUserResponse r = (GetUserResponse)apiResponse;
						try {
							UserAccountData user = r.getUserAccountData();
							
							Date signupdate = user.getSignUpDate();
							// Convert to calendar
							Calendar cal = Calendar.getInstance();
							// Date.getYear counts from 1900 and both Date and Calendar use 0-based
							// months, so 1900 is added and the month passes straight through.
							// Fields such as the hour keep the current time's values.
							cal.set(1900 + signupdate.getYear(), signupdate.getMonth(), signupdate.getDate());
							
							nag.setUserSignupDate(cal);
						
						} catch (JSONException e) {
							// A parse failure is logged as an analytics event and the nag keeps no
							// signup date, so a later check will request the user again.
							CalorieCountApplication.logAnalyticsEvent("parsing user response", e);
						}
					} else {
						// Any other response type, including an error, is only logged.
						Log.w("apiError", "trying to get the user's signup date, but did not get a known response");
					}
				}
	
				
				// Captures the outer activity once, when the handler is created, and returns it
				// from getActivity.
				AbstractCalorieCountActivity activity = (AbstractCalorieCountActivity)AnalysisActivity.this;

				@Override
				public AbstractCalorieCountActivity getActivity() {
					return activity;
				}
	
				@Override
				public Context getContext() {
					return ((AbstractCalorieCountActivity)AnalysisActivity.this).getApplicationContext();
				}
			};
			
			API.get_user(userId, handler);
		}
	}
	
	/**
	 * Receives the bmr reply requested by setCaloriesFromAmr and saves it under the same
	 * preference key that method reads.
	 */
	private class GetAmrDataHandler implements APIResponseHandler {

		private AbstractCalorieCountActivity activity = null;
		
		public GetAmrDataHandler(AbstractCalorieCountActivity activity) {
			this.activity = activity;
		}
		
		@Override
		public void handleResponse(APIResponse apiResponse) {
			// Stays 0 unless the reply is a GetBmrResponse.
			float bmr = 0;
			if (apiResponse instanceof GetBmrResponse) {
				GetBmrResponse bmrresponse = (GetBmrResponse)apiResponse;
				bmr = bmrresponse.getBmr();
			}
			
			SharedPreferences prefs = CalorieCountApplication.getInstance().getCredentialPreferences();
			
			SharedPreferences.Editor prefEdit = prefs.edit();
			prefEdit.putFloat("com.talrito.calorieCount.android.amr", bmr);	
			// commit writes synchronously, so the saved value can be read by the next
			// updateDisplay.
			prefEdit.commit();
		}
		
		@Override
		public AbstractCalorieCountActivity getActivity() {
			return activity;
		}
		
		@Override
		public Context getContext() {
			return null;
		}
	}
	
	/**
	 * Fills one nutrient row. The amount label reads "amount/target" plus units, so 180 and 250
	 * with "g" give "180/250g", and the bar gets the amount, the target and the good flag.
	 */
	private void updateAnalysisDisplay(BarChartView chartView, TextView trendView, TextView amountView, double amount, double targetAmount, String units, double trend, boolean goodBad) {
		amountView.setText(AnalysisDisplayDecimalFormat.format(amount) + "/" + AnalysisDisplayDecimalFormat.format(targetAmount) + units);
		
    	chartView.setAmount((float) amount);
    	chartView.setTarget((float) targetAmount);
    	chartView.setGood(goodBad);
    	
    	// A value outside the good range reads "Too High" when its trend is above zero, and "Too
    	// Low" when the trend is zero or below.
    	if (goodBad) {
    		trendView.setText("Good");
    	} else {
    		if (trend > 0) {
    			trendView.setText("Too High");
    		} else {
    			trendView.setText("Too Low");
    		}
    	}
	}
	
	// Functions directly update the watched variables
	// These functions are called when we get the information from the server
	private void updateData(UserAnalysisData data) {
		// Only stores the data; callers must call updateDisplay afterwards to redraw.
		analysisData = data;
	}

	/**
	 * Start and end are both the selected date, so the reply covers a single day; updateDisplay
	 * relies on this when it reads only the first day entry.
	 */
	private void retrieveAnalysisData() {
		GetUserAnalysisRequest request = new GetUserAnalysisRequest(getAnalysisDataHandler);
		request.setDateStart(getCurrentSelectedDate());
		request.setDateEnd(getCurrentSelectedDate());
		request.send();
	}
	
	
	/* APIResponseHandlers */
	private class GetAnalysisDataHandler implements APIResponseHandler {

		private AbstractCalorieCountActivity activity = null;
		
		public GetAnalysisDataHandler(AbstractCalorieCountActivity activity) {
			this.activity = activity;
		}
		
		@Override
		public void handleResponse(APIResponse apiResponse) {
			
			// Errors that need new credentials start a login, network errors show a message, and
			// any other error is dropped.
			if (apiResponse instanceof ErrorResponse) {
				ErrorResponse error = (ErrorResponse) apiResponse;
				if (error.needsNewCredentials()) {
					login();
				} else if (error.networkError()) {
					displayNetworkError();
				}
			} else if (apiResponse instanceof GetUserAnalysisResponse) {
				
				GetUserAnalysisResponse tResponse = (GetUserAnalysisResponse) apiResponse;
		
				// When hasUserFullInfo rejects the last weight and height, the user is sent to the
				// profile update screen, this activity closes, and the data is not stored.
				if (!UserController.hasUserFullInfo(tResponse.getUserAnalysisData().getLastWeight(),tResponse.getUserAnalysisData().getHeight())) {
					Toast.makeText(getApplicationContext(), R.string.require_more_info, Toast.LENGTH_LONG ).show();
					Intent intent = new Intent(getApplicationContext(), UpdateProfileActivity.class);
					navcontroller.navigate(intent);
					finish();
					return;
				}
		
				// Weight and units are saved on the base activity before the data is stored and
				// drawn.
				setLastRecordedWeight(tResponse.getUserAnalysisData().getLastWeight());
				setUnits(tResponse.getUserAnalysisData().getUnits());				
				updateData(tResponse.getUserAnalysisData());
				updateDisplay();
			} else if (apiResponse instanceof GetAnalysisLimitsResponse) {
				// A limits reply leads on to the analysis request through processAnalysisLimits.
				processAnalysisLimits((GetAnalysisLimitsResponse) apiResponse);
			}

		}

		@Override
		public AbstractCalorieCountActivity getActivity() {
			return activity;
		}
		
		@Override
		public Context getContext() {
			// Returns the application context of the activity passed in, not the activity itself.
			return activity.getApplicationContext();
		}

	}
}
