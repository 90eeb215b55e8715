package com.talrito.CalorieCount.api;

import com.talrito.CalorieCount.data.CalCampReportItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reply of camp_dashboard: "reports", an array of report objects as camp_user sends them.
 */
public class CalCampFeedResponse extends APIResponse {

	public CalCampFeedResponse(JSONObject json) {
		this.json = json;
	}

	@Override
	public String apiMethod() {
		return "camp_dashboard";
	}

	/**
	 * Empty when the reply (or an empty cached one) has no reports.
	 */
	public CalCampReportItem[] getItems() {
		JSONArray reports = json.optJSONArray("reports");
		return reports == null ? new CalCampReportItem[0] : parse(reports);
	}

	/**
	 * Each entry is parsed as CalCampReportResponse parses one report; non-objects are skipped.
	 */
	public static CalCampReportItem[] parse(JSONArray reports) {
		ArrayList<CalCampReportItem> items = new ArrayList<CalCampReportItem>();
		for (int i = 0; i < reports.length(); i++) {
			JSONObject report = reports.optJSONObject(i);
			if (report != null)
				items.add(CalCampReportResponse.parse(report));
		}
		return items.toArray(new CalCampReportItem[items.size()]);
	}
}
