/*
 * Builds premium plan data from a JSON object: title and upsell texts from messages, then each
 * plan with id, name, price and its displayed features. The inner classes are non-static, so each
 * item is made through the owning instance. A missing messages, plans or features entry makes
 * fromJson return null.
 */
package com.talrito.CalorieCount.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class PremiumPlansData {

	public String title;
	public String upsell;
	public String upsellImage;
	
	public PlanItem[] plans;
	
	public class PlanItem {
		
		public String itemId;
		public String name;
		public String price;
		public PlanFeature[] features;
		
	}
	
	public class PlanFeature {
		
		public String color;
		public String name;
		
	}
	
	public static PremiumPlansData fromJson(JSONObject jObject) {
		
		if (jObject == null) {
			
			return null;
			
		}
		
		PremiumPlansData data = new PremiumPlansData();
		
		try {
		
			JSONObject jMessages = jObject.getJSONObject("messages");
			data.upsellImage = jMessages.optString("upsell_image", "");
			data.upsell = jMessages.optString("upsell", "");
			data.title = jMessages.optString("title", "");
			
			JSONArray jPlans = jObject.getJSONArray("plans");
			List<PlanItem> items = new ArrayList<PremiumPlansData.PlanItem>();
			
			for (int i = 0; i < jPlans.length(); i++) {
				
				JSONObject jPlan = jPlans.getJSONObject(i);
				
				PlanItem item = data.new PlanItem();
				
				item.itemId = jPlan.optString("product_id", "");
				item.name = jPlan.optString("name", "");
				// Missing keys fall back to defaults, so a plan without a price reads as free and
				// a feature without a color reads as orange.
				item.price = jPlan.optString("price", "free");
				
				// A plan without features throws here, turning the whole result into null instead
				// of skipping that plan.
				JSONArray jFeatures = jPlan.getJSONArray("features");
				List<PlanFeature> features = new ArrayList<PremiumPlansData.PlanFeature>();
				
				for (int a = 0; a < jFeatures.length(); a++) {
					
					JSONObject jFeature = jFeatures.getJSONObject(a);
					
					PlanFeature feature = data.new PlanFeature();
					
					feature.color = jFeature.optString("color", "orange");
					feature.name = jFeature.optString("name", "");
					// Features default to shown; only a false display value leaves one out of the
					// array.
					Boolean display = jFeature.optBoolean("display", true);
					
					if (display) {
						
						features.add(feature);
						
					}
					
				}
				
				item.features = features.toArray(new PlanFeature[] {});
				items.add(item);
				
			}
			
			data.plans = items.toArray(new PlanItem[] {});
			return data;
			
		} catch (JSONException e) {
			
			e.printStackTrace();
			return null;
			
		}
		
	}
	
}
