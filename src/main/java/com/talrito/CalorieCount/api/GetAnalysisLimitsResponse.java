package com.talrito.CalorieCount.api;

import com.talrito.CalorieCount.data.AnalysisLimitData;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Parses the data passed back from get_analysis_limits. We return this as a hash, so we can
 * quickly access the data by using the nutrient name provided by the server.
 */
public class GetAnalysisLimitsResponse extends APIResponse {
	private static final String TAG = GetAnalysisLimitsResponse.class.getName();
	/**
	 * Keyed by nutrient_name. A repeated name keeps the later entry.
	 */
	private HashMap<String, AnalysisLimitData> analysisLimitHash = null;

	public GetAnalysisLimitsResponse(JSONObject json) {
		analysisLimitHash = new HashMap<String, AnalysisLimitData>();

		// Entries are keyed "0".."10"; stop at the first missing or malformed one
		int i = 0;
		// At most eleven entries, "0" to "10". Any higher keys are ignored.
		while(i <= 10) {
			try {
				// json is read only here and never stored. A null json throws, is caught, and
				// leaves the map empty.
				JSONObject obj = json.getJSONObject(Integer.toString(i));
				AnalysisLimitData data = new AnalysisLimitData();
				
				data.nutrientName = obj.getString("nutrient_name");
				// A missing limit reads as 0.0, not NaN.
				data.maxValue = obj.optDouble("max_val", 0.0d);
				data.middleValue = obj.optDouble("ml_val", 0.0d);
				data.maxPercent = obj.optDouble("max_pct", 0.0d);
				data.upperLimitPercent = obj.optDouble("ul_pct", 0.0d);
				data.minPercent = obj.optDouble("min_pct", 0.0d);
				data.minValue = obj.optDouble("min_val", 0.0d);
				data.upperLimitValue = obj.optDouble("ul_val", 0.0d);
				data.lowerLimitValue = obj.optDouble("ll_val", 0.0d);
				data.lowerLimitPercent = obj.optDouble("ll_pct", 0.0d);
				data.middlePercent = obj.optDouble("ml_pct", 0.0d);
				analysisLimitHash.put(data.nutrientName, data);
				// Only reached after a successful put. Any failure exits through the catch, so the
				// loop cannot spin.
				i++;
			} catch(Exception e) {
				break;
			}		
		}
	}
	
	@Override
	public String apiMethod() {
		return "get_analysis_limits";
	}

	/**
	 * Gets a hash of the AnalysisLimitData objects. This will allow us to quickly find
	 * the information we are looking for. 
	 * 
	 * @return Hash of the analysis limits returned from get_analysis_limits
	 */
	public HashMap<String, AnalysisLimitData> getAnalysisLimitDataHash() {
		return analysisLimitHash;
	}

}
