/*
 * Shows one day's nutrition analysis for the selected date: calorie totals, a letter grade, a
 * macronutrient pie chart and a bar chart with a verdict for each of eleven nutrients. Each resume
 * first shows any cached analysis for the date, then requests the analysis limits; only when the
 * limits reply arrives is the day's analysis requested, so every freshly fetched analysis is
 * judged against limits already stored. One handler receives both replies and tells them apart by
 * response type. A fetched analysis is kept in a field, drawn into the views, and cached by date
 * through the calorie bar step. A missing burned-calorie log falls back to a stored AMR
 * preference, which is fetched from the server and saved when absent.
 */
package com.talrito.CalorieCount.v2.Fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.ConversionUtil;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.talrito.CalorieCount.Activities.AbstractCalorieCountActivity;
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
import com.talrito.CalorieCount.v2.Utilities.NumberUtility;
import com.talrito.CalorieCount.v2.Utilities.WeightUtil;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;

/**
 * Inherits the selected date and the shared fields mRootView and mActivity from
 * AbstractDateFragment; every view lookup and handler callback here depends on those.
 */
public class AnalysisFragment extends AbstractDateFragment
{
	/**
	 * Tag string for this class; no log call in this class passes it.
	 */
	private String TAG = "AnalysisFragment";
    //views
    private TextView summaryFoodTextView = null;
    /**
     * The summary TextViews show the day's food, exercise, other, burned and net calories; all are
     * bound in bindViews and filled in updateDisplay.
     */
    private TextView summaryExerciseTextView = null;
    private TextView summaryOtherTextView = null;
    private TextView sumamryBurnedTextView = null;
    private TextView summaryNetTextView = null;
    private TextView analysisGradeTextView = null;
    /**
     * The pie chart and the eleven nutrient rows (a bar chart, a verdict TextView and an amount
     * TextView each) are filled by updateDisplay through updateAnalysisDisplay.
     */
    private PieChartView analysisPieChartView = null;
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
    
    //Fields
    private UserAnalysisData analysisData = null;
    /**
     * Stays null until a limits reply is processed; while null, every nutrient row uses the
     * built-in formulas based on daily calories and the RDA constants, otherwise it uses the
     * server limits looked up by nutrient name.
     */
    private HashMap<String, AnalysisLimitData> analysisLimitsHash = null;
    
    /**
     * One handler serves both the limits request and the analysis request; it is created in
     * bindViews, so onCreateView has to run before onResume sends anything.
     */
    private GetAnalysisDataHandler getAnalysisDataHandler = null;
    
    
    @Override
	public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		
		// Without this call the fragment's menu callbacks are never invoked.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		// Clearing first removes any items the host or an earlier fragment added, so only the info
		// item from menu_info is shown.
		menu.clear();
		inflater.inflate(R.menu.menu_info, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuitem)
	{
		switch (menuitem.getItemId())
		{
			case android.R.id.home:
				// The home button toggles the host activity's navigation instead of going back.
				mActivity.toggle();
				break;
			case R.id.menu_info: {
				// The {actLevel} placeholder is always replaced below; each level name carries its
				// own trailing space, so the unknown case leaves no double space.
				String message = "Estimated Activities is the number of calories we estimate you will burn in a day based upon your {actLevel}activity level.";
				
				// Stays -1 when no analysis has arrived yet, which lands in the else branch and
				// removes the placeholder.
				int activityLevel = -1;
				if (analysisData != null)
					activityLevel = analysisData.getActivityLevel();
				
				// Levels 1 to 4 map to Sedentary, Light, Moderate and Very Active; any other
				// value, including 0 or 5, gives the message with no level word.
				if (activityLevel == 1) {
					message = message.replace("{actLevel}", "Sedentary ");
				}
				else if (activityLevel == 2) {
					message = message.replace("{actLevel}", "Light ");
				}
				else if (activityLevel == 3) {
					message = message.replace("{actLevel}", "Moderate ");
				}
				else if (activityLevel == 4) {
					message = message.replace("{actLevel}", "Very Active ");
				}
				else {
					message = message.replace("{actLevel}", "");
				}
				
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
				alertDialogBuilder.setTitle(R.string.information);
				alertDialogBuilder
						.setMessage(message)
						.setCancelable(false)
						.setPositiveButton(R.string.text_done, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						}).create().show();
				} break;
			default:
				break;
		}

		// Handled items also fall through to the superclass, so its result is returned for every
		// item, not true for the ones handled here.
		return super.onOptionsItemSelected(menuitem);
	}

	/**
	 * No arguments bundle is set; all data is loaded at resume time from the current selected
	 * date.
	 */
	public static AnalysisFragment newInstance()
    {
        AnalysisFragment fragment = new AnalysisFragment();
        return fragment;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The root is stored in the inherited mRootView before bindViews runs, because every
		// lookup there and in updateConsumptionBar goes through it.
		mRootView = (ViewGroup)inflater.inflate(R.layout.fragment_analysis, container, false);

		bindViews();

		return mRootView;
	}

	/**
	 * Binds every view field once per view creation and creates the shared response handler; the
	 * IDs must exist in fragment_analysis or the fields stay null and the later setText calls
	 * fail.
	 */
	private void bindViews()
	{
		//Bind views
		summaryFoodTextView = (TextView) mRootView.findViewById(R.id.analysis_summary_food);
		summaryExerciseTextView = (TextView) mRootView.findViewById(R.id.analysis_summary_exercise);
		summaryOtherTextView = (TextView) mRootView.findViewById(R.id.analysis_summary_other);
		sumamryBurnedTextView = (TextView) mRootView.findViewById(R.id.analysis_summary_burned);
		summaryNetTextView = (TextView) mRootView.findViewById(R.id.analysis_summary_net);
		
		analysisPieChartView = (PieChartView) mRootView.findViewById(R.id.analysis_pieChart);
		analysisGradeTextView = (TextView) mRootView.findViewById(R.id.analysis_grade);
		
		//Pie Chart
		analysisPieChartView = (PieChartView) mRootView.findViewById(R.id.analysis_pieChart);
		
		// Each nutrient row is three views: bar chart, verdict text and amount text, passed
		// together to updateAnalysisDisplay.
		analysisCarbsBarChartView = (BarChartView) mRootView.findViewById(R.id.analysis_chart_carbsBarGraph);
		analysisCarbsTrendTextView = (TextView) mRootView.findViewById(R.id.analysis_chart_carbsTrend);
		analysisCarbsAmountTextView = (TextView) mRootView.findViewById(R.id.analysis_chart_carbsAmount);
		
		analysisProteinBarChartView = (BarChartView) mRootView.findViewById(R.id.analysis_chart_proteinBarGraph);
		analysisProteinTrendTextView = (TextView) mRootView.findViewById(R.id.analysis_chart_proteinTrend);
		analysisProteinAmountTextView = (TextView) mRootView.findViewById(R.id.analysis_chart_proteinAmount);
		
		analysisFatBarChartView = (BarChartView) mRootView.findViewById(R.id.analysis_chart_fatBarGraph);
		analysisFatTrendTextView = (TextView) mRootView.findViewById(R.id.analysis_chart_fatTrend);
		analysisFatAmountTextView = (TextView) mRootView.findViewById(R.id.analysis_chart_fatAmount);
		
		analysisSatFatBarChartView = (BarChartView) mRootView.findViewById(R.id.analysis_chart_satFatBarGraph);
		analysisSatFatTrendTextView = (TextView) mRootView.findViewById(R.id.analysis_chart_satFatTrend);
		analysisSatFatAmountTextView = (TextView) mRootView.findViewById(R.id.analysis_chart_satFatAmount);
		
		analysisCholesterolBarChartView = (BarChartView) mRootView.findViewById(R.id.analysis_chart_cholesterolBarGraph);
		analysisCholesterolTrendTextView = (TextView) mRootView.findViewById(R.id.analysis_chart_cholesterolTrend);
		analysisCholesterolAmountTextView = (TextView) mRootView.findViewById(R.id.analysis_chart_cholesterolAmount);
		
		analysisSodiumBarChartView = (BarChartView) mRootView.findViewById(R.id.analysis_chart_sodiumBarGraph);
		analysisSodiumTrendTextView = (TextView) mRootView.findViewById(R.id.analysis_chart_sodiumTrend);
		analysisSodiumAmountTextView = (TextView) mRootView.findViewById(R.id.analysis_chart_sodiumAmount);

		analysisFiberBarChartView = (BarChartView) mRootView.findViewById(R.id.analysis_chart_fiberBarGraph);
		analysisFiberTrendTextView = (TextView) mRootView.findViewById(R.id.analysis_chart_fiberTrend);
		analysisFiberAmountTextView = (TextView) mRootView.findViewById(R.id.analysis_chart_fiberAmount);
		
		analysisVitaminABarChartView = (BarChartView) mRootView.findViewById(R.id.analysis_chart_vitABarGraph);
		analysisVitaminATrendTextView = (TextView) mRootView.findViewById(R.id.analysis_chart_vitATrend);
		analysisVitaminAAmountTextView = (TextView) mRootView.findViewById(R.id.analysis_chart_vitAAmount);

		analysisVitaminCBarChartView = (BarChartView) mRootView.findViewById(R.id.analysis_chart_vitCBarGraph);
		analysisVitaminCTrendTextView = (TextView) mRootView.findViewById(R.id.analysis_chart_vitCTrend);
		analysisVitaminCAmountTextView = (TextView) mRootView.findViewById(R.id.analysis_chart_vitCAmount);
		
		analysisCalciumBarChartView = (BarChartView) mRootView.findViewById(R.id.analysis_chart_calciumBarGraph);
		analysisCalciumTrendTextView = (TextView) mRootView.findViewById(R.id.analysis_chart_calciumTrend);
		analysisCalciumAmountTextView = (TextView) mRootView.findViewById(R.id.analysis_chart_calciumAmount);
		
		analysisIronBarChartView = (BarChartView) mRootView.findViewById(R.id.analysis_chart_ironBarGraph);
		analysisIronTrendTextView = (TextView) mRootView.findViewById(R.id.analysis_chart_ironTrend);
		analysisIronAmountTextView = (TextView) mRootView.findViewById(R.id.analysis_chart_ironAmount);
		
		// Created here rather than in onCreate, so a recreated view also gets a fresh handler
		// before onResume uses it.
		getAnalysisDataHandler = new GetAnalysisDataHandler();
	}

    @Override
    public void onResume () {
        super.onResume();
        // Starts the request chain: the limits reply triggers processAnalysisLimits, which then
        // requests the analysis for the selected date.
        retrieveAnalysisLimits();
        // A cached reply for the same date is drawn at once, so the screen is filled before the
        // network chain finishes; with no cache entry the views keep whatever they held until the
        // reply arrives.
        final GetUserAnalysisResponse cached = GetUserAnalysisRequest.getCachedAnalysis(getCurrentSelectedDate());
        if (cached != null) {
            updateData(cached.getUserAnalysisData());
            updateDisplay();
            updateConsumptionBar(cached, getCurrentSelectedDate());
        }
        // The calorie bar is drawn from the same reply as the analysis: a second request with the
        // same parameters would be dropped by the API while the first is still running.
    }
    
	/**
	 * The response is cached for the date before anything is drawn, so onResume can show it at
	 * once next time.
	 */
	private void updateConsumptionBar (final GetUserAnalysisResponse analResponse, final Date date) {
	    // Stores the reply under the given date before any view is touched, so a later exception
	    // while drawing does not lose the cache entry.
	    GetUserAnalysisRequest.setCache(analResponse, date);
        int foodCals = 0;
        int exerciseCals = 0;
        int totalCals = 0;
        int remainingCals = 0;

        
        final UserAnalysisData userAnalysisData = analResponse.getUserAnalysisData();
        if (userAnalysisData != null)
        {
            // The daily calorie target; with no day entries the bar shows zero food, exercise and
            // total and the full target as remaining.
            final int target = userAnalysisData.getDailyCals();
            remainingCals = target;
            // Only the first day is read because retrieveAnalysisData asks for a range whose start
            // and end are the same date.
            if (!userAnalysisData.getDays().isEmpty())
            {
                UserAnalysisDayData day = userAnalysisData.getDays().get(0);
                foodCals = day.getCalories();
                // Exercise calories come from the activity log total, cast to int, so any fraction
                // is dropped, e.g. 312.8 becomes 312.
                exerciseCals = (int) day.getAlogData().getLogCals();
                // Worked example: target 2000, food 1800 and logged exercise 300 give total 1500
                // and remaining 500; eating past the target makes remaining negative.
                totalCals = foodCals-exerciseCals;
                remainingCals = target-totalCals;
            }
        }
		
        ((TextView)mRootView.findViewById(R.id.nav_actionbar_stat_food)).setText("+"+ConversionUtil.toString(foodCals));
        ((TextView)mRootView.findViewById(R.id.nav_actionbar_stat_activity)).setText("-"+ConversionUtil.toString(exerciseCals));
        ((TextView)mRootView.findViewById(R.id.nav_actionbar_stat_total)).setText(ConversionUtil.toString(totalCals));
        ((TextView)mRootView.findViewById(R.id.nav_actionbar_stat_remaining)).setText(ConversionUtil.toString(remainingCals));
	}
    /**
     * Sends the limits request with the shared handler; its GetAnalysisLimitsResponse reaches
     * processAnalysisLimits, which sends the analysis request next.
     */
    public void retrieveAnalysisLimits() {
        GetAnalysisLimitsRequest galRequest = new GetAnalysisLimitsRequest(getAnalysisDataHandler);
        galRequest.send();
    }

	/**
	 * The only writer of analysisData; the menu info dialog and updateDisplay both read it
	 * afterwards.
	 */
	private void updateData(UserAnalysisData data) {
		analysisData = data;
	}
	
	/**
	 * Draws analysisData into every view; it does nothing while analysisData is null or the
	 * fragment is detached, and the inner isAdded check guards getResources, which needs an
	 * attached fragment.
	 */
	private void updateDisplay()	{
		//check for existing data and show it if available
		if (analysisData != null && !this.isDetached()) {
			// With no analysis block nothing is drawn, not even the summary.
			UserAnalysisAnalysisData analysis = analysisData.getAnalysis();
			
	        if (analysis != null) {
    	        UserAnalysisBreakdownData breakdown = analysis.getBreakdown();
				ArrayList<UserAnalysisDayData> temp_list = analysisData.getDays();
				UserAnalysisDayData dayData = null;
				UserAnalysisDayAlogData alogData = null;
				
				// Only the first day is used, matching the single-date request; its activity log
				// supplies burned and exercise calories.
				if (temp_list != null && temp_list.size() > 0) {
				    dayData = temp_list.get(0);
				    if (dayData != null)
				    {
				        alogData = dayData.getAlogData();
				    }
				}
				
				if (dayData == null)
				{
					dayData = new UserAnalysisDayData();
				}
				
				// With no activity log, an empty log is filled from the stored AMR; if none is
				// stored yet, a BMR request is sent and its value is only saved, so it shows up
				// the next time this method runs.
				if (alogData == null)
				{
					alogData = new UserAnalysisDayAlogData();
					setCaloriesFromAmr(alogData);
				}
				
				// Burned calories come from the log's total, not from its exercise part, so net is
				// consumed minus everything burned.
				double caloriesFromActivity = alogData.getCalories();
				double caloriesConsumed = analysis.getCalories();
				// Named bmr, but it holds the daily calorie target from the analysis; all fallback
				// macro targets below scale with it.
				double bmr = analysisData.getDailyCals();
				// Worked example: 1800 consumed and 2100 burned give a net of -300, shown in
				// green; zero or any positive net is shown in red.
				double caloriesNet = caloriesConsumed - caloriesFromActivity;
				
				
				//populate data values into summary area
				if (!this.isDetached() && this.isAdded()) {
    				summaryFoodTextView.setText(NumberUtility.AnalysisDisplayDecimalFormat.format(caloriesConsumed));
    				// Exercise shows the log's logged calories and Other its remaining calories,
    				// while Burned shows the log total.
    				summaryExerciseTextView.setText(NumberUtility.AnalysisDisplayDecimalFormat.format(alogData.getLogCals()));
    				summaryOtherTextView.setText(NumberUtility.AnalysisDisplayDecimalFormat.format(alogData.getOtherCals()));
    				sumamryBurnedTextView.setText(NumberUtility.AnalysisDisplayDecimalFormat.format(alogData.getCalories()));
    				summaryNetTextView.setText(NumberUtility.AnalysisDisplayDecimalFormat.format(caloriesNet));
    				if (caloriesNet < 0) {
    				    summaryNetTextView.setTextColor(getResources().getColor(R.color.green_font));
    				}
    				else {
    				    summaryNetTextView.setTextColor(Color.RED);
    				}
    				
    				//grade
    				String tempString = analysis.getGrade();
    				// The grade may come through as the literal text "null", so that and a real
    				// null both show "?".
    				if (tempString == null || tempString.trim().equals("null")) {
    				    tempString = "?";
    				}
    				analysisGradeTextView.setText(tempString);
				

				//pie chart
				if (breakdown != null) {
				// Each breakdown share is multiplied by 100 here; the block below sets the slices
				// again with the unscaled shares.
				float[] pieChartValues = new float[5];
                pieChartValues[0] = ((float) breakdown.getCarbs()) * 100;
				pieChartValues[1] = ((float) breakdown.getFat()) * 100;
				pieChartValues[2] = ((float) breakdown.getProtein()) * 100;
				pieChartValues[3] = ((float) breakdown.getAlcohol()) * 100;
				pieChartValues[4] = ((float) breakdown.getOther()) * 100;
				analysisPieChartView.setSlices(pieChartValues);
				}
				// Colors are applied even when breakdown is null, so a chart keeps its earlier
				// slices with the fixed color array.
				analysisPieChartView.setColors(NumberUtility.PIE_CHART_COLOR_ARRAY);
				
				if (breakdown != null) {
    				float[] slices = new float[5];
    				slices[0] = (float)breakdown.getCarbs();
    				slices[1] = (float)breakdown.getFat();
    				slices[2] = (float)breakdown.getProtein();
    				slices[3] = (float)breakdown.getAlcohol();
    				slices[4] = (float)breakdown.getOther();
    				analysisPieChartView.setSlices(slices);
				}
				
				//carbs
				//check for existance of analysis limits before showing the chart box
				//if analysis limits is null, then go with suggested values
				double targetAmount, trendValue;
				// Both locals are reused by every nutrient block below; each block resets
				// goodOrNot to false before its range test.
				boolean goodOrNot;
				// Without limits, carbs aim at half the daily calories at 4 kcal per gram and pass
				// between 30% and 70% of them: at 2000 kcal the target is 250 g and the passing
				// range is 150 to 350 g.
				if (analysisLimitsHash == null) {
					//don't have analysis limits, so just go with the suggested
					targetAmount = (0.5*bmr)/4.0;
					goodOrNot = false;
					trendValue = analysis.getCarbs() - targetAmount;
					if (analysis.getCarbs() >= ((bmr/4.0)*0.3) && analysis.getCarbs() <= ((bmr/4.0)*0.7))
					    goodOrNot = true;
					updateAnalysisDisplay(this.analysisCarbsBarChartView, this.analysisCarbsTrendTextView, this.analysisCarbsAmountTextView, analysis.getCarbs(), targetAmount, "g", trendValue, goodOrNot);
				} else {
					//have limits, use the middle value
					AnalysisLimitData analysisLimitData = analysisLimitsHash.get("Carbohydrates");
					// With limits the bar target is the middle value, and a pass needs the amount
					// within lower and upper inclusive; the entry is dereferenced directly, so the
					// hash must hold this key whenever it is non-null.
					targetAmount = analysisLimitData.middleValue;
					trendValue = analysis.getCarbs() - targetAmount;
					goodOrNot = false;
					if ((analysis.getCarbs() >= analysisLimitData.lowerLimitValue) && (analysis.getCarbs() <= analysisLimitData.upperLimitValue))
						goodOrNot = true;
					updateAnalysisDisplay(this.analysisCarbsBarChartView, this.analysisCarbsTrendTextView, this.analysisCarbsAmountTextView, analysis.getCarbs(), targetAmount, "g", trendValue, goodOrNot); 
				}

				//protein
				if (analysisLimitsHash == null) {
					//don't have analysis limits, so just go with the suggested
					targetAmount = (0.2*bmr)/4.0;
					// Fallback protein aims at 20% of calories at 4 kcal per gram: at 2000 kcal
					// the target is 100 g and the passing range is 50 to 175 g (10% to 35%).
					goodOrNot = false;
					trendValue = analysis.getProtein() - targetAmount;
					if (analysis.getProtein() >= ((bmr/4.0)*0.1) && analysis.getProtein() <= ((bmr/4.0)*0.35))
					    goodOrNot = true;
					updateAnalysisDisplay(this.analysisProteinBarChartView, this.analysisProteinTrendTextView, this.analysisProteinAmountTextView, analysis.getProtein(), targetAmount, "g", trendValue, goodOrNot);
				} else {
					//have limits, use the middle value
					AnalysisLimitData analysisLimitData = analysisLimitsHash.get("Protein");
					targetAmount = analysisLimitData.middleValue;
					trendValue = analysis.getProtein() - targetAmount;
					goodOrNot = false;
					// Same limits rule as carbs, looked up under "Protein".
					if ((analysis.getProtein() >= analysisLimitData.lowerLimitValue) && (analysis.getProtein() <= analysisLimitData.upperLimitValue))
						goodOrNot = true;
					updateAnalysisDisplay(this.analysisProteinBarChartView, this.analysisProteinTrendTextView, this.analysisProteinAmountTextView, analysis.getProtein(), targetAmount, "g", trendValue, goodOrNot); 
				}
				
				//fat
				//check for existance of analysis limits before showing the chart box
				//if analysis limits is null, then go with suggested values
				if (analysisLimitsHash == null) {
					//don't have analysis limits, so just go with the suggested
					targetAmount = (0.3*bmr)/9.0;
					goodOrNot = false;
					trendValue = analysis.getFat() - targetAmount;
					// Fallback fat uses 9 kcal per gram and aims at 30% of calories: at 2000 kcal
					// the target is about 66.7 g and the passing range is about 33.3 to 88.9 g
					// (15% to 40%).
					if (analysis.getFat() >= ((bmr/9.0)*0.15) && analysis.getFat() <= ((bmr/9.0)*0.4))
					    goodOrNot = true;
					updateAnalysisDisplay(this.analysisFatBarChartView, this.analysisFatTrendTextView, this.analysisFatAmountTextView, analysis.getFat(), targetAmount, "g", trendValue, goodOrNot);
				} else {
					//have limits, use the middle value
					AnalysisLimitData analysisLimitData = analysisLimitsHash.get("Fats");
					targetAmount = analysisLimitData.middleValue;
					trendValue = analysis.getFat() - targetAmount;
					goodOrNot = false;
					// Same limits rule, looked up under "Fats".
					if ((analysis.getFat() >= analysisLimitData.lowerLimitValue) && (analysis.getFat() <= analysisLimitData.upperLimitValue))
						goodOrNot = true;
					updateAnalysisDisplay(this.analysisFatBarChartView, this.analysisFatTrendTextView, this.analysisFatAmountTextView, analysis.getFat(), targetAmount, "g", trendValue, goodOrNot); 
				}
				
				//Saturated Fat
				//check for existance of analysis limits before showing the chart box
				//if analysis limits is null, then go with suggested values
				if (analysisLimitsHash == null) {
					//don't have analysis limits, so just go with the suggested
					targetAmount = (0.1*bmr)/9.0;
					goodOrNot = false;
					trendValue = analysis.getFatSaturated() - targetAmount;
					// Fallback saturated fat passes from 0 up to 10% of calories at 9 kcal per
					// gram, which is also its target: at 2000 kcal, up to about 22.2 g.
					if (analysis.getFatSaturated() >= 0 && analysis.getFatSaturated() <= ((bmr/9.0)*0.1))
					    goodOrNot = true;
					updateAnalysisDisplay(this.analysisSatFatBarChartView, this.analysisSatFatTrendTextView, this.analysisSatFatAmountTextView, analysis.getFatSaturated(), targetAmount, "g", trendValue, goodOrNot);
				} else {
					//have limits, use the middle value
					AnalysisLimitData analysisLimitData = analysisLimitsHash.get("Saturated Fats");
					targetAmount = analysisLimitData.middleValue;
					trendValue = analysis.getFatSaturated() - targetAmount;
					goodOrNot = false;
					// Same limits rule, looked up under "Saturated Fats".
					if ((analysis.getFatSaturated() >= analysisLimitData.lowerLimitValue) && (analysis.getFatSaturated() <= analysisLimitData.upperLimitValue))
						goodOrNot = true;
					updateAnalysisDisplay(this.analysisSatFatBarChartView, this.analysisSatFatTrendTextView, this.analysisSatFatAmountTextView, analysis.getFatSaturated(), targetAmount, "g", trendValue, goodOrNot); 
				}

				//cholesterol
				//check for existance of analysis limits before showing the chart box
				//if analysis limits is null, then go with suggested values
				if (analysisLimitsHash == null) {
					//don't have analysis limits, so just go with the suggested
					targetAmount = RDA.CHOLESTEROL;
					goodOrNot = false;
					trendValue = analysis.getCholesterol() - targetAmount;
					// Fallback cholesterol is an upper bound only: any amount at or below the RDA
					// constant passes, so a result can only be Good or Too High.
					if (analysis.getCholesterol() <= targetAmount)
					    goodOrNot = true;
					updateAnalysisDisplay(this.analysisCholesterolBarChartView, this.analysisCholesterolTrendTextView, this.analysisCholesterolAmountTextView, analysis.getCholesterol(), targetAmount, "mg", trendValue, goodOrNot);
				} else {
					//have limits, use the middle value
					AnalysisLimitData analysisLimitData = analysisLimitsHash.get("Cholesterol");
					targetAmount = analysisLimitData.middleValue;
					trendValue = analysis.getCholesterol() - targetAmount;
					goodOrNot = false;
					// Same limits rule, looked up under "Cholesterol"; with limits a too-low
					// amount can fail too.
					if ((analysis.getCholesterol() >= analysisLimitData.lowerLimitValue) && (analysis.getCholesterol() <= analysisLimitData.upperLimitValue))
						goodOrNot = true;
					updateAnalysisDisplay(this.analysisCholesterolBarChartView, this.analysisCholesterolTrendTextView, this.analysisCholesterolAmountTextView, analysis.getCholesterol(), targetAmount, "mg", trendValue, goodOrNot); 
				}

				//sodium
				//check for existance of analysis limits before showing the chart box
				//if analysis limits is null, then go with suggested values
				if (analysisLimitsHash == null) {
					//don't have analysis limits, so just go with the suggested
					targetAmount = RDA.SODIUM;
					goodOrNot = false;
					trendValue = analysis.getSodium() - targetAmount;
					// Fallback sodium passes from 20% of the RDA constant up to the full value, so
					// both very low and high intake fail.
					if (analysis.getSodium() >= (0.2*targetAmount) && analysis.getSodium() <= targetAmount)
					    goodOrNot = true;
					updateAnalysisDisplay(this.analysisSodiumBarChartView, this.analysisSodiumTrendTextView, this.analysisSodiumAmountTextView, analysis.getSodium(), targetAmount, "mg", trendValue, goodOrNot);
				} else {
					//have limits, use the middle value
					AnalysisLimitData analysisLimitData = analysisLimitsHash.get("Sodium");
					targetAmount = analysisLimitData.middleValue;
					trendValue = analysis.getSodium() - targetAmount;
					goodOrNot = false;
					// Same limits rule, looked up under "Sodium".
					if ((analysis.getSodium() >= analysisLimitData.lowerLimitValue) && (analysis.getSodium() <= analysisLimitData.upperLimitValue))
						goodOrNot = true;
					updateAnalysisDisplay(this.analysisSodiumBarChartView, this.analysisSodiumTrendTextView, this.analysisSodiumAmountTextView, analysis.getSodium(), targetAmount, "mg", trendValue, goodOrNot); 
				}

				//fiber
				//check for existance of analysis limits before showing the chart box
				//if analysis limits is null, then go with suggested values
				if (analysisLimitsHash == null) {
					//don't have analysis limits, so just go with the suggested
					targetAmount = RDA.FIBER;
					goodOrNot = false;
					trendValue = analysis.getFiber() - targetAmount;
					// Fallback fiber is a lower bound only: reaching the RDA constant passes and
					// there is no upper limit, so a failing amount is always below target and
					// shows Too Low.
					if (analysis.getFiber() >= targetAmount)
					    goodOrNot = true;
					updateAnalysisDisplay(this.analysisFiberBarChartView, this.analysisFiberTrendTextView, this.analysisFiberAmountTextView, analysis.getFiber(), targetAmount, "g", trendValue, goodOrNot);
				} else {
					//have limits, use the middle value
					AnalysisLimitData analysisLimitData = analysisLimitsHash.get("Fiber");
					targetAmount = analysisLimitData.middleValue;
					trendValue = analysis.getFiber() - targetAmount;
					goodOrNot = false;
					// Same limits rule, looked up under "Fiber".
					if ((analysis.getFiber() >= analysisLimitData.lowerLimitValue) && (analysis.getFiber() <= analysisLimitData.upperLimitValue))
						goodOrNot = true;
					updateAnalysisDisplay(this.analysisFiberBarChartView, this.analysisFiberTrendTextView, this.analysisFiberAmountTextView, analysis.getFiber(), targetAmount, "g", trendValue, goodOrNot); 
				}

				//vit a
				//check for existance of analysis limits before showing the chart box
				//if analysis limits is null, then go with suggested values
				if (analysisLimitsHash == null) {
					//don't have analysis limits, so just go with the suggested
					targetAmount = RDA.VIT_A;
					goodOrNot = false;
					trendValue = analysis.getVitA() - targetAmount;
					// Fallback vitamin A, in IU, passes at or above the RDA constant with no upper
					// limit.
					if (analysis.getVitA() >= targetAmount)
					    goodOrNot = true;
					updateAnalysisDisplay(this.analysisVitaminABarChartView, this.analysisVitaminATrendTextView, this.analysisVitaminAAmountTextView, analysis.getVitA(), targetAmount, "IU", trendValue, goodOrNot);
				} else {
					//have limits, use the middle value
					AnalysisLimitData analysisLimitData = analysisLimitsHash.get("Vitamin A");
					targetAmount = analysisLimitData.middleValue;
					trendValue = analysis.getVitA() - targetAmount;
					goodOrNot = false;
					// Same limits rule, looked up under "Vitamin A".
					if ((analysis.getVitA() >= analysisLimitData.lowerLimitValue) && (analysis.getVitA() <= analysisLimitData.upperLimitValue))
						goodOrNot = true;
					updateAnalysisDisplay(this.analysisVitaminABarChartView, this.analysisVitaminATrendTextView, this.analysisVitaminAAmountTextView, analysis.getVitA(), targetAmount, "IU", trendValue, goodOrNot); 
				}

				//vit c
				//check for existance of analysis limits before showing the chart box
				//if analysis limits is null, then go with suggested values
				if (analysisLimitsHash == null) {
					//don't have analysis limits, so just go with the suggested
					targetAmount = RDA.VIT_C;
					goodOrNot = false;
					trendValue = analysis.getVitC() - targetAmount;
					// Fallback vitamin C passes at or above the RDA constant with no upper limit.
					if (analysis.getVitC() >= targetAmount)
					    goodOrNot = true;
					updateAnalysisDisplay(this.analysisVitaminCBarChartView, this.analysisVitaminCTrendTextView, this.analysisVitaminCAmountTextView, analysis.getVitC(), targetAmount, "mg", trendValue, goodOrNot);
				} else {
					//have limits, use the middle value
					AnalysisLimitData analysisLimitData = analysisLimitsHash.get("Vitamin C");
					targetAmount = analysisLimitData.middleValue;
					trendValue = analysis.getVitC() - targetAmount;
					goodOrNot = false;
					// Same limits rule, looked up under "Vitamin C".
					if ((analysis.getVitC() >= analysisLimitData.lowerLimitValue) && (analysis.getVitC() <= analysisLimitData.upperLimitValue))
						goodOrNot = true;
					updateAnalysisDisplay(this.analysisVitaminCBarChartView, this.analysisVitaminCTrendTextView, this.analysisVitaminCAmountTextView, analysis.getVitC(), targetAmount, "mg", trendValue, goodOrNot); 
				}

				//calcium
				//check for existance of analysis limits before showing the chart box
				//if analysis limits is null, then go with suggested values
				if (analysisLimitsHash == null) {
					//don't have analysis limits, so just go with the suggested
					targetAmount = RDA.CALCIUM;
					goodOrNot = false;
					trendValue = analysis.getCalcium() - targetAmount;
					// Fallback calcium passes from the RDA constant up to 2.5 times it; with an
					// RDA of 1000 mg, 1000 to 2500 mg passes.
					if (analysis.getCalcium() >= targetAmount && analysis.getCalcium() <= 2.5*targetAmount)
					    goodOrNot = true;
					updateAnalysisDisplay(this.analysisCalciumBarChartView, this.analysisCalciumTrendTextView, this.analysisCalciumAmountTextView, analysis.getCalcium(), targetAmount, "mg", trendValue, goodOrNot);
				} else {
					//have limits, use the middle value
					AnalysisLimitData analysisLimitData = analysisLimitsHash.get("Calcium");
					targetAmount = analysisLimitData.middleValue;
					trendValue = analysis.getCalcium() - targetAmount;
					goodOrNot = false;
					// Same limits rule, looked up under "Calcium".
					if ((analysis.getCalcium() >= analysisLimitData.lowerLimitValue) && (analysis.getCalcium() <= analysisLimitData.upperLimitValue))
						goodOrNot = true;
					updateAnalysisDisplay(this.analysisCalciumBarChartView, this.analysisCalciumTrendTextView, this.analysisCalciumAmountTextView, analysis.getCalcium(), targetAmount, "mg", trendValue, goodOrNot); 
				}

				//iron
				//check for existance of analysis limits before showing the chart box
				//if analysis limits is null, then go with suggested values
				if (analysisLimitsHash == null) {
					//don't have analysis limits, so just go with the suggested
					targetAmount = RDA.IRON;
					goodOrNot = false;
					trendValue = analysis.getIron() - targetAmount;
					// Fallback iron uses the same window as calcium: from the RDA constant to 2.5
					// times it.
					if (analysis.getIron() >= targetAmount && analysis.getIron() <= 2.5*targetAmount)
					    goodOrNot = true;
					updateAnalysisDisplay(this.analysisIronBarChartView, this.analysisIronTrendTextView, this.analysisIronAmountTextView, analysis.getIron(), targetAmount, "mg", trendValue, goodOrNot);
				} else {
					//have limits, use the middle value
					AnalysisLimitData analysisLimitData = analysisLimitsHash.get("Iron");
					targetAmount = analysisLimitData.middleValue;
					trendValue = analysis.getIron() - targetAmount;
					goodOrNot = false;
					// Same limits rule, looked up under "Iron".
					if ((analysis.getIron() >= analysisLimitData.lowerLimitValue) && (analysis.getIron() <= analysisLimitData.upperLimitValue))
						goodOrNot = true;
					updateAnalysisDisplay(this.analysisIronBarChartView, this.analysisIronTrendTextView, this.analysisIronAmountTextView, analysis.getIron(), targetAmount, "mg", trendValue, goodOrNot); 
				}
				}
	        }
		}
	}

	/**
	 * Fills one nutrient row; the verdict comes from goodOrNot first, and only a failing row looks
	 * at the sign of trendValue.
	 */
	private void updateAnalysisDisplay(BarChartView chartView, TextView trendView, TextView amountView,
			double amount, double targetAmount, String units, double trendValue, boolean goodOrNot) {
		// Shows amount over target with the unit glued on, both formatted by the same shared
		// format, e.g. amount 120 and target 250 in grams read as "120/250g" if the format drops
		// decimals.
		amountView.setText(NumberUtility.AnalysisDisplayDecimalFormat.format(amount)+"/"+NumberUtility.AnalysisDisplayDecimalFormat.format(targetAmount)+units);
		chartView.setAmount((float)amount);
		chartView.setTarget((float)targetAmount);
		// The chart gets the same pass flag as the text, so bar styling and verdict always agree.
		chartView.setGood(goodOrNot);
		if (goodOrNot) {
			trendView.setText("Good");
		}
		else {
			// trendValue is amount minus target; a failing row above target reads Too High, and
			// one at or below target, including exactly zero difference, reads Too Low.
			if (trendValue > 0) {
				trendView.setText("Too High");
			}
			else {
				trendView.setText("Too Low");
			}
		}
	}

	
	/**
	 * Dispatches by response type: errors become a toast, the analysis reply is drawn, the limits
	 * reply starts the analysis request; any other type is ignored.
	 */
	private class GetAnalysisDataHandler implements APIResponseHandler {

		@Override
		public void handleResponse(APIResponse response) {
			if (response instanceof ErrorResponse) {
				ErrorResponse err = (ErrorResponse) response;
				// The toast shows the error object's toString text, and nothing is drawn for this
				// reply.
				Toast.makeText(mActivity.getApplicationContext(), err.toString(), Toast.LENGTH_LONG).show();
			}
			else if (response instanceof GetUserAnalysisResponse) {
				GetUserAnalysisResponse tResponse = (GetUserAnalysisResponse) response;
				
				// Weight and height both have to be known; otherwise the user is sent to the
				// profile screen and the host activity is finished, so nothing is drawn or cached
				// for this reply.
				if (!UserController.hasUserFullInfo(tResponse.getUserAnalysisData().getLastWeight(), tResponse.getUserAnalysisData().getHeight())) {
					Toast.makeText(mActivity.getApplicationContext(), R.string.require_more_info, Toast.LENGTH_LONG).show();
					Intent intent = new Intent(mActivity.getApplicationContext(), UpdateProfileActivity.class);
					mActivity.startActivity(intent);
					mActivity.finish();
				} else {
					// Saves the last weight and units before drawing, so other screens reading
					// them through WeightUtil see the values from this reply.
					WeightUtil.setLastRecordedWeight(mActivity, tResponse.getUserAnalysisData().getLastWeight());
					WeightUtil.setUnits(mActivity, tResponse.getUserAnalysisData().getUnits());
					updateData(tResponse.getUserAnalysisData());
					updateDisplay();
					// Drawing uses the date selected when the reply arrives, which is also the
					// date the reply is cached under.
					updateConsumptionBar(tResponse, getCurrentSelectedDate());
				}
			}
			else if (response instanceof GetAnalysisLimitsResponse) {
				// Limits go through processAnalysisLimits, which stores them and requests the
				// analysis, so limits are always set before a freshly fetched analysis is drawn.
				processAnalysisLimits((GetAnalysisLimitsResponse)response);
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
	}
	
	/**
	 * Fills an empty activity log from the stored AMR preference; a value of zero or below counts
	 * as missing and starts a BMR request instead.
	 */
	private void setCaloriesFromAmr(UserAnalysisDayAlogData alogData) {
		//calories from amr
		SharedPreferences prefs = CalorieCountApplication.getInstance().getCredentialPreferences();
		float amr = prefs.getFloat("com.talrito.calorieCount.android.amr", 0);	//0 - default value
		if (amr > 0) {
			alogData.setCalories(amr);
            // The signup date check runs only when an AMR is already stored.
            checkForSignupDate(prefs);
		}
		else {
			// Without a stored user id the fallback constant is sent as the id.
			String userid = prefs.getString("com.talrito.caloriecount.android.userid", "com.talrito.caloriecount.android.api.emptyvalue");
			API.get_bmr(userid, new GetAmrDataHandler());
		}
	}
	
	/**
	 * Asks the server for the user only when the ratings nag has no signup date yet; the reply
	 * sets it, so later calls make no request.
	 */
	public void checkForSignupDate(final SharedPreferences prefs) {
        final RatingsNag nag = new RatingsNag();
        if (!nag.hasSignupDate()) {
            String userid = prefs.getString("com.talrito.caloriecount.android.userid", "com.talrito.caloriecount.android.api.emptyvalue");
            APIResponseHandler handler = new APIResponseHandler() {
                @Override
                public void handleResponse(APIResponse response) {
                    if (response instanceof GetUserResponse) {
                        final GetUserResponse userResponse = (GetUserResponse) response;
                        try {
                            final UserAccountData user = userResponse.getUserAccountData();
                            final Date signupdate = user.getSignUpDate();
                            Calendar cal = Calendar.getInstance();
                            // Date.getYear counts years from 1900, hence the +1900; month and day
                            // are copied as they are, while the time of day keeps the current
                            // clock time from Calendar.getInstance.
                            cal.set(Calendar.YEAR, signupdate.getYear()+1900);
                            cal.set(Calendar.MONTH, signupdate.getMonth());
                            cal.set(Calendar.DAY_OF_MONTH, signupdate.getDate());
                            
                            nag.setUserSignupDate(cal);
                        } catch (JSONException e) {
                            // A reply that fails to parse is only reported to analytics, so the
                            // nag stays without a date and the next check asks again.
                            CalorieCountApplication.logAnalyticsEvent("parsing user response", e);
                        }
                    }
                    else {
                        // Error replies and any other type only log a warning; nothing is retried
                        // here.
                        Log.w("apiError", "trying to get the user's signup date, but did not get a known response");
                    }
                
                }

                @Override
                public AbstractCalorieCountActivity getActivity() { return mActivity; }

                @Override
                public Context getContext() { return mActivity.getApplicationContext(); }
            };
            API.get_user(userid, handler);
	    }
	}
	
	/**
	 * Saves the server BMR under the AMR preference key read by setCaloriesFromAmr; no view is
	 * redrawn, so the value is used on the next display pass.
	 */
	private class GetAmrDataHandler implements APIResponseHandler {

		@Override
		public void handleResponse(APIResponse response) {
			// Any reply other than GetBmrResponse, including an error, saves 0, and since
			// setCaloriesFromAmr only accepts values above 0, the next pass requests again.
			float bmr = (float)0.0;	//default value
			if (response instanceof GetBmrResponse) {
				GetBmrResponse bmrresponse = (GetBmrResponse) response;
				bmr = bmrresponse.getBmr();
			}
			
			SharedPreferences prefs = CalorieCountApplication.getInstance().getCredentialPreferences();
			SharedPreferences.Editor prefEdit = prefs.edit();
			prefEdit.putFloat("com.talrito.calorieCount.android.amr", bmr);
			// commit writes the preference synchronously on the calling thread rather than in the
			// background.
			prefEdit.commit();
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
	}
	
	/**
	 * Replaces any earlier limits, so from here on every nutrient row uses the server ranges
	 * instead of the fallback formulas.
	 */
	public void processAnalysisLimits(GetAnalysisLimitsResponse response) {
		analysisLimitsHash = response.getAnalysisLimitDataHash();
		retrieveAnalysisData();
	}
	
	/**
	 * Requests a single day, start and end both set to the selected date, which is why display
	 * code reads only the first day entry.
	 */
	private void retrieveAnalysisData() {
		GetUserAnalysisRequest request = new GetUserAnalysisRequest(getAnalysisDataHandler);
        request.setDateStart(getCurrentSelectedDate());
        request.setDateEnd(getCurrentSelectedDate());
        request.send();
	}
	
}
