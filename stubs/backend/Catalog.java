// Stands in for the backend's food and activity databases: a small list of each, searched by words.
package backend;

import static backend.BackendServer.o;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Catalog
{
	/** Nutrient keys; Store.Entry.n and Food.n follow this order. */
	static final String[] N = { "calories", "fat", "fat_saturated", "fat_trans", "fat_poly", "fat_mono", "cholesterol",
			"sodium", "carbs", "sugars", "fiber", "protein", "alcohol", "calcium", "iron", "manganese", "magnesium",
			"niacin", "panto_acid", "phosphorus", "potassium", "riboflavin", "selenium", "thiamin", "vit_a", "vit_b6",
			"vit_b12", "vit_c", "vit_d", "vit_e", "zinc" };
	static final int CAL = 0, FAT = 1, SAT = 2, CHOL = 6, SOD = 7, CARB = 8, SUG = 9, FIB = 10, PROT = 11, ALC = 12,
			CALC = 13, IRON = 14, VITA = 24, VITC = 27;
	/** The N indices of the numbers in a food line. */
	private static final int[] COLS = { CAL, FAT, SAT, 4, 5, CHOL, SOD, CARB, FIB, SUG, PROT, VITA, VITC, CALC, IRON, ALC };
	static final String[] GROUPS = { "", "Dairy and Egg Products", "Fruits and Fruit Juices", "Vegetables",
			"Baked Products", "Poultry Products", "Beef Products", "Finfish and Shellfish", "Cereal Grains and Pasta",
			"Beverages", "Sweets", "Nut and Seed Products", "Fast Foods" };
	/**
	 * The foods of the app's asset database (seed list), then the server's food group and UPC codes:
	 * id|description|description2|grade|per 100 g: kcal,fat,sat-fat,poly-fat,mono-fat,cholesterol(mg),sodium(mg),
	 * carbs,fiber,sugars,protein,vit-A(IU),vit-C(mg),calcium(mg),iron(mg),alcohol|servings|group|upc codes
	 */
	static final String[] FOOD_LINES = {
		"10001|Apple|raw, with skin|A|52,0.17,0.03,0.05,0.01,0,1,13.81,2.4,10.39,0.26,54,4.6,6,0.12,0|1 x medium (3\" dia) = 182 g; 1 x cup, sliced = 109 g|2|",
		"10002|Banana|raw|A|89,0.33,0.11,0.07,0.03,0,1,22.84,2.6,12.23,1.09,64,8.7,5,0.26,0|1 x medium (7\" long) = 118 g; 1 x cup, sliced = 150 g|2|",
		"10003|Orange|raw, navel|A|49,0.15,0.02,0.03,0.03,0,1,12.54,2.2,8.5,0.91,247,59.1,43,0.13,0|1 x fruit (2-7/8\" dia) = 140 g|2|",
		"10004|Strawberries|raw|A|32,0.3,0.02,0.16,0.04,0,1,7.68,2.0,4.89,0.67,12,58.8,16,0.41,0|1 x cup, halves = 152 g|2|",
		"10005|Broccoli|raw|A|34,0.37,0.04,0.04,0.01,0,33,6.64,2.6,1.7,2.82,623,89.2,47,0.73,0|1 x cup, chopped = 91 g|3|",
		"10006|Carrots|raw|A|41,0.24,0.04,0.12,0.01,0,69,9.58,2.8,4.74,0.93,16706,5.9,33,0.3,0|1 x medium = 61 g; 1 x cup, chopped = 128 g|3|",
		"10007|Spinach|raw|A|23,0.39,0.06,0.17,0.01,0,79,3.63,2.2,0.42,2.86,9377,28.1,99,2.71,0|1 x cup = 30 g|3|",
		"10008|Potato|baked, flesh and skin|B+|93,0.13,0.03,0.06,0.0,0,10,21.15,2.2,1.18,2.5,10,9.6,15,1.08,0|1 x medium = 173 g|3|",
		"10009|Rice, white|long-grain, cooked|B-|130,0.28,0.08,0.08,0.09,0,1,28.17,0.4,0.05,2.69,0,0,10,1.2,0|1 x cup = 158 g|8|",
		"10010|Rice, brown|long-grain, cooked|B+|111,0.9,0.18,0.32,0.33,0,5,22.96,1.8,0.35,2.58,0,0,10,0.42,0|1 x cup = 195 g|8|",
		"10011|Oatmeal|cooked with water|A-|71,1.52,0.24,0.56,0.44,0,4,12.0,1.7,0.27,2.54,0,0,9,0.9,0|1 x cup = 234 g|8|",
		"10012|Bread, whole-wheat|commercially prepared|B+|247,3.4,0.74,1.4,0.7,0,450,41.3,6.8,5.6,13.0,5,0,161,2.5,0|1 x slice = 32 g|4|400123000046",
		"10013|Bread, white|commercially prepared|C+|266,3.29,0.72,1.37,0.6,0,490,49.2,2.7,5.0,8.85,0,0,151,3.74,0|1 x slice = 25 g|4|400123000053",
		"10014|Egg|whole, hard-boiled|B|155,10.61,3.27,1.41,4.08,373,124,1.12,0,1.12,12.58,587,0,50,1.19,0|1 x large = 50 g|1|",
		"10015|Milk, whole|3.25% milkfat|B|61,3.25,1.87,0.2,0.81,10,43,4.8,0,5.05,3.15,162,0,113,0.03,0|1 x cup = 244 g|1|400123000015",
		"10016|Milk, nonfat|skim|A-|34,0.08,0.06,0.0,0.02,2,42,4.96,0,5.09,3.37,204,0,122,0.03,0|1 x cup = 245 g|1|400123000022",
		"10017|Yogurt, plain|low fat|A-|63,1.55,1.0,0.04,0.43,6,70,7.04,0,7.04,5.25,51,0.8,183,0.08,0|1 x container (8 oz) = 227 g|1|400123000039",
		"10018|Cheese, cheddar||C|403,33.14,21.09,0.94,9.39,105,621,1.28,0,0.52,24.9,1002,0,721,0.68,0|1 x slice (1 oz) = 28 g; 1 x cup, shredded = 113 g|1|400123000060",
		"10019|Chicken breast|meat only, roasted|A-|165,3.57,1.01,0.77,1.24,85,74,0,0,0,31.02,21,0,15,1.04,0|0.5 x breast, bone removed = 86 g; 1 x oz = 28.35 g|5|",
		"10020|Beef, ground|85% lean, pan-broiled|C|250,15.0,5.9,0.4,6.6,88,72,0,0,0,26.0,0,0,18,2.6,0|3 x oz = 85 g|6|",
		"10021|Salmon, Atlantic|farmed, cooked|A-|206,12.35,2.5,4.43,4.43,63,61,0,0,0,22.1,50,3.7,15,0.34,0|3 x oz = 85 g|7|",
		"10022|Tuna, light|canned in water, drained|A-|116,0.82,0.23,0.34,0.16,30,247,0,0,0,25.5,56,0,11,1.53,0|1 x can = 165 g; 3 x oz = 85 g|7|400123000077",
		"10023|Peanut butter|smooth style|C+|588,50.0,10.3,14.2,24.7,0,459,20.0,6.0,9.2,25.0,0,0,43,1.9,0|2 x tbsp = 32 g|11|400123000084",
		"10024|Almonds|raw|B+|579,49.93,3.8,12.33,31.55,0,1,21.55,12.5,4.35,21.15,2,0,269,3.71,0|1 x oz (23 whole kernels) = 28 g; 1 x cup, whole = 143 g|11|400123000169",
		"10025|Pasta|spaghetti, cooked|B|158,0.93,0.18,0.32,0.13,0,1,30.9,1.8,0.56,5.8,0,0,7,1.28,0|1 x cup = 140 g|8|",
		"10026|Orange juice|chilled|B|45,0.2,0.02,0.04,0.04,0,1,10.4,0.2,8.4,0.7,200,50.0,11,0.2,0|1 x cup = 248 g|2|400123000091",
		"10027|Cola|carbonated|D|37,0,0,0,0,0,4,9.56,0,8.97,0.07,0,0,2,0.11,0|1 x can (12 fl oz) = 368 g|9|400123000107",
		"10028|Beer|regular|C-|43,0,0,0,0,0,4,3.55,0,0,0.46,0,0,4,0.02,3.9|1 x can or bottle (12 fl oz) = 356 g|9|400123000152",
		"10029|Pizza, cheese|regular crust, frozen, cooked|C|266,10.0,4.5,1.8,2.8,17,598,33.0,2.3,3.6,11.4,350,0.5,188,2.5,0|1 x slice = 107 g|12|400123000121",
		"10030|Cookies, chocolate chip|commercially prepared|D+|488,24.0,8.0,2.6,11.5,0,386,64.0,2.4,33.0,5.4,0,0,26,2.8,0|1 x cookie = 16 g|10|400123000138",
		"10031|Avocado|raw|A-|160,14.66,2.13,1.82,9.8,0,7,8.53,6.7,0.66,2.0,146,10.0,12,0.55,0|1 x fruit = 201 g; 1 x cup, sliced = 146 g|2|",
		"10032|Cereal, corn flakes|ready-to-eat|B-|357,0.4,0.1,0.2,0.1,0,729,84.0,3.3,9.6,7.5,1667,21.0,5,28.9,0|1 x cup = 28 g|8|400123000114",
		"10033|Coffee|brewed|A|1,0.02,0.0,0.0,0.02,0,2,0,0,0,0.12,0,0,2,0.01,0|1 x cup (8 fl oz) = 237 g|9|",
		"10034|Butter|salted|D|717,81.11,51.37,3.04,21.02,215,643,0.06,0,0.06,0.85,2499,0,24,0.02,0|1 x tbsp = 14.2 g; 1 x pat = 5 g|1|400123000145",
		"10035|Toast|white, commercially prepared|C+|293,3.97,0.86,1.65,0.83,0,586,54.4,2.5,4.83,9.0,0,0,166,3.4,0|1 x slice = 22 g|4|" };
	/** The app's activity list: id|group|group name|description|description2|MET */
	static final String[] ACTIVITY_LINES = {
		"101|1|Bicycling|Bicycling|leisure, less than 10 mph|4.0",
		"102|1|Bicycling|Bicycling|12-13.9 mph, moderate effort|8.0",
		"103|1|Bicycling|Bicycling|14-15.9 mph, vigorous effort|10.0",
		"104|1|Bicycling|Bicycling|mountain, general|8.5",
		"105|1|Bicycling|Bicycling, stationary|moderate effort|6.8",
		"201|2|Conditioning|Aerobics|general|7.3",
		"202|2|Conditioning|Calisthenics|push ups, sit ups, vigorous effort|8.0",
		"203|2|Conditioning|Elliptical trainer|moderate effort|5.0",
		"204|2|Conditioning|Rowing, stationary|moderate effort|7.0",
		"205|2|Conditioning|Weight lifting|light or moderate effort|3.5",
		"206|2|Conditioning|Weight lifting|vigorous effort|6.0",
		"207|2|Conditioning|Yoga|hatha|2.5",
		"208|2|Conditioning|Pilates|general|3.0",
		"209|2|Conditioning|Rope jumping|moderate pace|11.8",
		"210|2|Conditioning|Stretching|mild|2.3",
		"301|3|Dancing|Dancing|ballroom, slow|3.0",
		"302|3|Dancing|Dancing|ballroom, fast|5.5",
		"401|4|Home|Cleaning|house, general|3.3",
		"402|4|Home|Cooking|food preparation|2.0",
		"501|5|Lawn and garden|Gardening|general|3.8",
		"502|5|Lawn and garden|Mowing lawn|walking, power mower|5.0",
		"503|5|Lawn and garden|Shoveling snow|by hand|5.3",
		"601|6|Running|Jogging|general|7.0",
		"602|6|Running|Running|5 mph (12 min/mile)|8.3",
		"603|6|Running|Running|6 mph (10 min/mile)|9.8",
		"604|6|Running|Running|7 mph (8.5 min/mile)|11.0",
		"605|6|Running|Running|8 mph (7.5 min/mile)|11.8",
		"606|6|Running|Running|10 mph (6 min/mile)|14.5",
		"607|6|Running|Running|stairs, up|15.0",
		"701|7|Sports|Basketball|general|6.5",
		"702|7|Sports|Baseball|general|5.0",
		"703|7|Sports|Golf|walking and carrying clubs|4.3",
		"704|7|Sports|Soccer|casual, general|7.0",
		"705|7|Sports|Tennis|general|7.3",
		"706|7|Sports|Volleyball|non-competitive|3.0",
		"707|7|Sports|Racquetball|general|7.0",
		"801|8|Walking|Walking|2.0 mph, slow pace|2.8",
		"802|8|Walking|Walking|3.0 mph, moderate pace|3.5",
		"803|8|Walking|Walking|3.5 mph, brisk pace|4.3",
		"804|8|Walking|Walking|4.0 mph, very brisk pace|5.0",
		"805|8|Walking|Walking|the dog|3.0",
		"806|8|Walking|Hiking|cross country|6.0",
		"901|9|Water|Swimming|freestyle, slow to moderate|5.8",
		"902|9|Water|Swimming|freestyle, fast, vigorous effort|9.8",
		"903|9|Water|Swimming|backstroke, general|4.8",
		"904|9|Water|Swimming|breaststroke, general|5.3",
		"905|9|Water|Swimming|butterfly, general|13.8",
		"906|9|Water|Swimming|leisurely, not lap swimming|6.0",
		"907|9|Water|Water aerobics|general|5.3",
		"908|9|Water|Kayaking|moderate effort|5.0",
		"1001|10|Winter|Skiing, downhill|moderate effort|5.3",
		"1002|10|Winter|Skiing, cross country|moderate effort|9.0",
		"1003|10|Winter|Ice skating|general|7.0" };

	static class Food {
		String id, desc, desc2, grade, upc;
		int group;
		final double[] n = new double[N.length];
		final List<String> sdesc = new ArrayList<String>();
		final List<Double> sgrams = new ArrayList<Double>(), samount = new ArrayList<Double>();

		String text() {
			return desc + " " + desc2;
		}
	}

	static final Map<String, Food> FOODS = new LinkedHashMap<String, Food>();
	static final Map<String, String[]> ACTIVITIES = new LinkedHashMap<String, String[]>();

	static {
		for (String line : FOOD_LINES) {
			String[] p = line.split("\\|", -1);
			Food f = new Food();
			f.id = p[0];
			f.desc = p[1];
			f.desc2 = p[2];
			f.grade = p[3];
			String[] v = p[4].split(",");
			for (int i = 0; i < COLS.length; i++) {
				f.n[COLS[i]] = Double.parseDouble(v[i]);
			}
			for (String s : p[5].split("; ")) {
				Matcher m = Pattern.compile("([\\d.]+) x (.*) = ([\\d.]+) g").matcher(s);
				m.matches();
				f.samount.add(Double.valueOf(m.group(1)));
				f.sdesc.add(m.group(2));
				f.sgrams.add(Double.valueOf(m.group(3)));
			}
			f.group = Integer.parseInt(p[6]);
			f.upc = "," + p[7] + ",";
			FOODS.put(f.id, f);
		}
		for (String line : ACTIVITY_LINES) {
			ACTIVITIES.put(line.split("\\|")[0], line.split("\\|"));
		}
	}

	static Food food(String id) {
		Food f = FOODS.get(id);
		if (f == null) throw new BackendServer.Fail(1201, "No such food: " + id);
		return f;
	}

	static String[] activity(String id) {
		String[] a = ACTIVITIES.get(id);
		if (a == null) throw new BackendServer.Fail(1301, "No such activity: " + id);
		return a;
	}

	static String[] words(String s) {
		return s.toLowerCase().replaceAll("[^a-z0-9]+", " ").trim().split(" ");
	}

	private static String stem(String w) {
		return w.length() > 3 && w.endsWith("s") ? w.substring(0, w.length() - 1) : w;
	}

	/** The share of the query's words that start a word of text. */
	static double score(String query, String text) {
		String[] q = words(query), t = words(text);
		int hits = 0;
		for (String w : q) {
			for (String x : t) {
				if (w.length() > 0 && stem(x).startsWith(stem(w))) {
					hits++;
					break;
				}
			}
		}
		return hits / (double) q.length;
	}

	/** The query with each word no catalog word starts with replaced by the nearest catalog word; "" if none changed. */
	static String spell(String query, Iterable<String> texts) {
		String[] q = words(query);
		boolean changed = false;
		for (int i = 0; i < q.length; i++) {
			String best = null;
			int bestD = 3;
			for (String text : texts) {
				for (String x : words(text)) {
					if (x.startsWith(q[i])) bestD = -1;
					int d = distance(q[i], x);
					if (d < bestD) {
						bestD = d;
						best = x;
					}
				}
			}
			if (bestD > 0 && best != null) {
				q[i] = best;
				changed = true;
			}
		}
		return changed ? String.join(" ", q) : "";
	}

	private static int distance(String a, String b) {
		int[] d = new int[b.length() + 1];
		for (int j = 0; j <= b.length(); j++) d[j] = j;
		for (int i = 1; i <= a.length(); i++) {
			int prev = d[0];
			d[0] = i;
			for (int j = 1; j <= b.length(); j++) {
				int t = d[j];
				d[j] = Math.min(Math.min(d[j] + 1, d[j - 1] + 1), prev + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
				prev = t;
			}
		}
		return d[b.length()];
	}

	static double[] scale(double[] n, double factor) {
		double[] r = new double[N.length];
		for (int i = 0; i < N.length; i++) r[i] = n[i] * factor;
		return r;
	}

	static Map<String, Object> nutrients(double[] n) {
		Map<String, Object> m = o("calories", (int) Math.round(n[CAL]));
		for (int i = 1; i < N.length; i++) m.put(N[i], n[i]);
		return m;
	}

	/** A nutrient-density score per 100 kcal: protein, fibre and vitamins up; saturated fat, sugar and salt down. */
	static double points(double[] n) {
		double k = Math.max(n[CAL], 20) / 100;
		return Math.round((n[PROT] * 0.5 + n[FIB] * 1.5 + n[VITC] * 0.05 + n[CALC] * 0.01 - n[SAT] * 0.7 - n[SUG] * 0.15
				- n[SOD] * 0.003) / k * 10) / 10.0;
	}

	static String grade(double[] n) {
		double p = points(n), known = 0;
		for (int i = 1; i < N.length; i++) known += Math.abs(n[i]);
		return known == 0 ? "" : p >= 4 ? "A" : p >= 2 ? "B" : p >= 0 ? "C" : p >= -2 ? "D" : "F";
	}

	/** Energy shares of fat, protein, carbs and alcohol, with a pie chart the server draws. */
	static Map<String, Object> breakdown(double[] n, String base) {
		double fat = n[FAT] * 9, prot = n[PROT] * 4, carb = n[CARB] * 4, alc = n[ALC] * 7;
		double sum = Math.max(fat + prot + carb + alc, n[CAL]);
		double[] v = sum <= 0 ? new double[4] : new double[] { fat / sum, prot / sum, carb / sum, alc / sum };
		return o("fat", v[0], "protein", v[1], "carbs", v[2], "alcohol", v[3], "other",
				sum <= 0 ? 1.0 : 1 - v[0] - v[1] - v[2] - v[3], "img", String.format(java.util.Locale.US,
						"%s/img/pie.png?f=%.3f&p=%.3f&c=%.3f&a=%.3f", base, v[0], v[1], v[2], v[3]));
	}

	static List<Object> comments(double[] n, boolean good) {
		double k = Math.max(n[CAL], 20) / 100;
		List<Object> c = new ArrayList<Object>();
		if (good) {
			if (n[PROT] / k >= 5) c.add("High in protein");
			if (n[FIB] / k >= 2) c.add("Good source of dietary fiber");
			if (n[VITC] / k >= 10) c.add("High in vitamin C");
			if (n[VITA] / k >= 500) c.add("High in vitamin A");
			if (n[SAT] / k < 0.5) c.add("Low in saturated fat");
			if (n[SOD] / k < 20) c.add("Low in sodium");
		} else {
			if (n[SAT] / k >= 3) c.add("High in saturated fat");
			if (n[SUG] / k >= 10) c.add("High in sugar");
			if (n[SOD] / k >= 300) c.add("High in sodium");
			if (n[CHOL] / k >= 50) c.add("High in cholesterol");
			if (n[ALC] > 0) c.add("Contains alcohol");
		}
		return c;
	}
}
