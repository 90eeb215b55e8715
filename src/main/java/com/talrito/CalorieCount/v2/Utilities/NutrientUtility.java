/*
 * Nutrient-name constants and the lookups that use them. recommendedDailyAllowanceForNutrient maps
 * a name to a fixed daily amount, and the two conversion methods use that amount to turn a raw
 * quantity into a percentage and back. The array methods group the same names into detail, vitamin
 * and primary sets, and allNutrientsArray lists all three sets in that order. The fields are
 * public and not final, so reassigning one changes both the lookup matches and the arrays built
 * afterwards.
 */
package com.talrito.CalorieCount.v2.Utilities;

public class NutrientUtility {
	
	public static String NutrientNameFatSaturated = "fatSaturated";
	public static String NutrientNameFatTrans = "fatTrans";
	public static String NutrientNameCholesterol = "cholesterol";
	public static String NutrientNameSodium = "sodium";
	public static String NutrientNamePotassium = "potassium";
	public static String NutrientNameSugars = "sugars";
	public static String NutrientNameFiber = "fiber";
	public static String NutrientNameAlcohol = "alcohol";
	
	public static String NutrientNameVitA = "vitA";
	public static String NutrientNameVitC = "vitC";
	public static String NutrientNameCalcium = "calcium";
	public static String NutrientNameIron = "iron";
	public static String NutrientNameVitD = "vitD";
	public static String NutrientNameThiamin = "thiamin";
	public static String NutrientNameRiboflavin = "riboflavin";
	public static String NutrientNameVitE = "vitE";
	public static String NutrientNameNiacin = "niacin";
	public static String NutrientNameVitB6 = "vitB6";
	public static String NutrientNameVitB12 = "vitB12";
	public static String NutrientNamePantoAcid = "pantoAcid";
	public static String NutrientNamePhosphorus = "phosphorus";
	public static String NutrientNameMagnesium = "magnesium";
	public static String NutrientNameManganese = "manganese";
	public static String NutrientNameZinc = "zinc";
	public static String NutrientNameSelenium = "selenium";
	
	public static String NutrientNameFat = "fat";
	public static String NutrientNameCarbs = "carbs";
	public static String NutrientNameProtein = "protein";
	
	
	/**
	 * Matches names exactly and case-sensitively in a chain of equals calls. Any name with no
	 * branch, including fat, carbs, protein and unknown strings, falls through to 0.0, as does
	 * fatTrans through its own branch. A null name throws NullPointerException on the first equals
	 * call.
	 */
	public static Double recommendedDailyAllowanceForNutrient(String nutrientName) {
		Double rda = 0.0;
		if (nutrientName.equals(NutrientNameFatSaturated)) {
			rda = 20.0;
		} else if (nutrientName.equals(NutrientNameFatTrans)) {
			rda = 0.0;
		} else if (nutrientName.equals(NutrientNameCholesterol)) {
			rda = 300.0;
		} else if (nutrientName.equals(NutrientNameSodium)) {
			rda = 2400.0;
		} else if (nutrientName.equals(NutrientNamePotassium)) {
			rda = 3500.0;
		} else if (nutrientName.equals(NutrientNameSugars)) {
			rda = 40.0;
		} else if (nutrientName.equals(NutrientNameFiber)) {
			rda = 25.0;
		} else if (nutrientName.equals(NutrientNameAlcohol)) {
			rda = 40.0;
		} else if (nutrientName.equals(NutrientNameVitA)) {
			rda = 5000.0;
		} else if (nutrientName.equals(NutrientNameVitC)) {
			rda = 60.0;
		} else if (nutrientName.equals(NutrientNameCalcium)) {
			rda = 1000.0;
		} else if (nutrientName.equals(NutrientNameIron)) {
			rda = 18.0;
		} else if (nutrientName.equals(NutrientNameVitD)) {
			rda = 5.0;
		} else if (nutrientName.equals(NutrientNameVitE)) {
			rda = 30.0;
		} else if (nutrientName.equals(NutrientNameThiamin)) {
			rda = 1.5;
		} else if (nutrientName.equals(NutrientNameRiboflavin)) {
			rda = 2.0;
		} else if (nutrientName.equals(NutrientNameNiacin)) {
			rda = 20.0;
		} else if (nutrientName.equals(NutrientNameVitB6)) {
			rda = 2.0;
		} else if (nutrientName.equals(NutrientNameVitB12)) {
			rda = 6.0;
		} else if (nutrientName.equals(NutrientNamePantoAcid)) {
			rda = 10.0;
		} else if (nutrientName.equals(NutrientNamePhosphorus)) {
			rda = 1000.0;
		} else if (nutrientName.equals(NutrientNameMagnesium)) {
			rda = 400.0;
		} else if (nutrientName.equals(NutrientNameManganese)) {
			rda = 3.0;
		} else if (nutrientName.equals(NutrientNameZinc)) {
			rda = 15.0;
		} else if (nutrientName.equals(NutrientNameSelenium)) {
			rda = 60.0;
		}
		
		return rda;
	}
	
	/**
	 * Builds a new 28-entry array on each call, so a caller may change the returned array without
	 * affecting later calls. The entries are the 8 detail names, then the 17 vitamin names, then
	 * the 3 primary names, each set in the same order as its own method.
	 */
	public static String[] allNutrientsArray() {
		String[] nutrients = {NutrientNameFatSaturated,
				  NutrientNameFatTrans,
				  NutrientNameCholesterol,
				  NutrientNameSodium,
				  NutrientNamePotassium,
				  NutrientNameSugars,
				  NutrientNameFiber,
				  NutrientNameAlcohol,
				  NutrientNameVitA,
				  NutrientNameVitC,
				  NutrientNameCalcium,
				  NutrientNameIron,
				  NutrientNameVitD,
				  NutrientNameThiamin,
				  NutrientNameRiboflavin,
				  NutrientNameVitE,
				  NutrientNameNiacin,
				  NutrientNameVitB6,
				  NutrientNameVitB12,
				  NutrientNamePantoAcid,
				  NutrientNamePhosphorus,
				  NutrientNameMagnesium,
				  NutrientNameManganese,
				  NutrientNameZinc,
				  NutrientNameSelenium,
				  NutrientNameFat,
				  NutrientNameCarbs,
				  NutrientNameProtein
				};
		return nutrients;
	}
	
	/**
	 * Despite the method name, this set also holds minerals such as calcium, iron and zinc. It
	 * holds exactly the 17 names that have a nonzero value in recommendedDailyAllowanceForNutrient
	 * apart from the detail set.
	 */
	public static String[] vitaminNutrients() {
		String[] nutrients = {NutrientNameVitA,
								  NutrientNameVitC,
								  NutrientNameCalcium,
								  NutrientNameIron,
								  NutrientNameVitD,
								  NutrientNameThiamin,
								  NutrientNameRiboflavin,
								  NutrientNameVitE,
								  NutrientNameNiacin,
								  NutrientNameVitB6,
								  NutrientNameVitB12,
								  NutrientNamePantoAcid,
								  NutrientNamePhosphorus,
								  NutrientNameMagnesium,
								  NutrientNameManganese,
								  NutrientNameZinc,
								  NutrientNameSelenium
								};
			return nutrients;
	}
	
	public static String[] detailNutrients() {
		String[] nutrients = {NutrientNameFatSaturated,
				  NutrientNameFatTrans,
				  NutrientNameCholesterol,
				  NutrientNameSodium,
				  NutrientNamePotassium,
				  NutrientNameSugars,
				  NutrientNameFiber,
				  NutrientNameAlcohol
				};
		return nutrients;
	}
	
	/**
	 * None of these three names has a branch in recommendedDailyAllowanceForNutrient, so both
	 * conversion methods return 0.0 for them.
	 */
	public static String[] primaryNutrients() {
		String[] nutrients = {NutrientNameFat,
				  NutrientNameCarbs,
				  NutrientNameProtein
				};
		return nutrients;
	}
	
	
	/**
	 * Turns a raw amount into a percentage of the daily amount, for example sodium 1200 / 2400 *
	 * 100 = 50.0. When the daily amount is 0, as for fatTrans or any unmatched name, the result is
	 * 0.0 and actualValue is never unboxed.
	 */
	public static Double rdaValueFromActualValue(String nutrientName, Double actualValue) {
		
		Double calculatedValue = 0.0;
		Double rdaValue = recommendedDailyAllowanceForNutrient(nutrientName);
		if (rdaValue > 0) {
			calculatedValue = (actualValue / rdaValue) * 100;
		}
		return calculatedValue;
	}
	
	/**
	 * Inverse of rdaValueFromActualValue: 50 percent of sodium gives (50 / 100) * 2400 = 1200.0.
	 * The same zero rule applies, so a nutrient with no daily amount always gives 0.0.
	 */
	public static Double actualValueFromRDAAmount(String nutrientName, Double rdaAmount) {
		
		Double calculatedValue = 0.0;
		Double rdaValue = recommendedDailyAllowanceForNutrient(nutrientName);
		if (rdaValue > 0) {
			calculatedValue = (rdaAmount / 100) * rdaValue;
		}
		return calculatedValue;
	}
}
