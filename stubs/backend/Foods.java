// Stands in for the backend's food methods: search, food data, the food log, custom foods, meals, notes, favourites.
package backend;

import static backend.BackendServer.alert;
import static backend.BackendServer.o;
import static backend.Catalog.N;

import backend.BackendServer.Fail;
import backend.BackendServer.Req;
import backend.Catalog.Food;
import backend.Store.Entry;
import backend.Store.Fav;
import backend.Store.Meal;
import backend.Store.Note;
import backend.Store.Pic;
import backend.Store.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Foods
{
	static Map<String, Object> call(String m, Req r) {
		Store db = Store.db;
		User u = r.user;
		if (m.equals("food_search")) {
			String q = r.s("search_string");
			final Map<Food, Double> score = new HashMap<Food, Double>();
			List<Food> hits = new ArrayList<Food>();
			for (Food f : Catalog.FOODS.values()) {
				double s = Catalog.score(q, f.text());
				if (s > 0 && (r.i("food_group", 0) <= 0 || f.group == r.i("food_group", 0)) && r.i("manu_id", 0) <= 0) {
					hits.add(f);
					score.put(f, s);
				}
			}
			Collections.sort(hits, new Comparator<Food>() {
				public int compare(Food a, Food b) {
					return Double.compare(score.get(b), score.get(a));
				}
			});
			hits = hits.subList(0, Math.min(hits.size(), r.i("limit", 50)));
			Map<Integer, Integer> groups = new TreeMap<Integer, Integer>();
			List<Object> items = new ArrayList<Object>();
			for (Food f : hits) {
				groups.put(f.group, groups.containsKey(f.group) ? groups.get(f.group) + 1 : 1);
				items.add(o("food_id", f.id, "food_group_id", f.group, "food_group_name", Catalog.GROUPS[f.group],
						"manu_id", 0, "manu_name", "", "points", Catalog.points(f.n), "grade", f.grade, "description", f.desc, "description2", f.desc2, "tagEntryCount",
						logged(f.id, -1)));
			}
			List<Object> gs = new ArrayList<Object>();
			for (Map.Entry<Integer, Integer> g : groups.entrySet()) {
				gs.add(o("food_group", g.getKey(), "food_group_name", Catalog.GROUPS[g.getKey()], "match_percent",
						100.0 * g.getValue() / hits.size()));
			}
			List<String> texts = new ArrayList<String>();
			for (Food f : Catalog.FOODS.values()) texts.add(f.text());
			return o("spell_suggest", hits.isEmpty() && r.s("check_misspells").equals("true") ? Catalog.spell(q, texts)
					: "", "group_suggest", gs, "manu_suggest", new ArrayList<Object>(), "items", items);
		} else if (m.equals("food_info")) {
			Map<String, Object> o = o();
			for (String id : r.s("food_ids").split(",")) {
				Food f = Catalog.FOODS.get(id.trim());
				if (f != null) {
					o.put(f.id, o("Energ_Kcal", f.n[0], "description", f.desc, "weights", weights(f, false)));
				}
			}
			return o;
		} else if (m.equals("food_get")) {
			Entry c = saved(r.s("food_id"));
			if (c != null) {
				int g = c.grams > 0 ? c.grams : 100;
				double[] per = Catalog.scale(c.n, 100.0 / g);
				return o("food_id", String.valueOf(c.id), "food_group", 0, "description", c.desc, "description2", "",
						"manu_id", 0, "manu_name", "", "grade", c.grade(), "points", Catalog.points(per), "confidence", 1.0,
						"breakdown", Catalog.breakdown(per, r.base), "nutrients", Catalog.nutrients(per), "weights",
						Arrays.asList(o("amount", 1, "msre_desc", "serving", "hidden", false, "gm_wgt", g, "logged_count", 0,
								"display_amount", "1")));
			}
			return food(Catalog.food(r.s("food_id")), r.base);
		} else if (m.equals("food_search_upc")) {
			for (Food f : Catalog.FOODS.values()) {
				if (r.has("upc") && f.upc.contains("," + r.s("upc") + ",")) {
					Map<String, Object> o = food(f, r.base);
					o.put("nutrients_available", true);
					o.put("servings", weights(f, true));
					return o;
				}
			}
			throw new Fail(1210, "Invalid or missing UPC code");
		} else if (m.equals("ufood_get")) {
			Entry e = entry(u, r.i("ufood_id", 0));
			Map<String, Object> o;
			if (Catalog.FOODS.containsKey(e.foodId)) {
				o = food(Catalog.FOODS.get(e.foodId), r.base);
				o.put("servings", weights(Catalog.FOODS.get(e.foodId), true));
			} else {
				int g = e.grams > 0 ? e.grams : 100;
				o = o("food_id", e.foodId, "food_group", 0, "description", e.desc, "description2", "", "manu_id", 0,
						"manu_name", "", "grade", e.grade(), "confidence", 1.0, "breakdown",
						Catalog.breakdown(e.n, r.base), "nutrients", Catalog.nutrients(Catalog.scale(e.n, 100.0 / g)),
						"servings", Arrays.asList(o("amount", 1, "desc", "serving", "hidden", false, "grams", g,
								"logged_count", 1, "famount", 1)));
			}
			o.put("ufood_id", e.id);
			return o;
		} else if (m.equals("parse_recipe")) {
			return recipe(r.has("spoken_recipe") ? r.s("spoken_recipe") : r.s("recipe"), Math.max(1, r.i("servings", 1)));
		} else if (m.equals("get_flog_data")) {
			String a = r.day("date_start"), b = r.day("date_end");
			TreeSet<String> days = new TreeSet<String>(u.complete);
			for (Entry e : u.foods) if (e.date != null) days.add(e.date);
			for (Note n : u.notes) days.add(n.date);
			for (Pic p : u.pics) days.add(p.date);
			List<Object> list = new ArrayList<Object>();
			for (String d : days.subSet(a, true, b, true)) {
				List<Object> entries = new ArrayList<Object>();
				Map<String, List<Object>> images = new TreeMap<String, List<Object>>(), notes = new TreeMap<String, List<Object>>();
				for (Entry e : u.foods) {
					if (d.equals(e.date)) entries.add(entry(u, e));
				}
				for (Pic p : u.pics) {
					if (d.equals(p.date)) add(images, p.meal, o("_picid", o("small", p.url, "full", p.url), "caption", p.caption));
				}
				for (Note n : u.notes) {
					if (d.equals(n.date)) add(notes, n.meal, o("id", n.id, "title", n.title, "description", n.desc,
							"calories", n.cal));
				}
				list.add(o("log_cals", (int) Math.round(u.dayTotals(d)[0]), "total_rows", entries.size(), "date", d,
						"complete", u.complete.contains(d), "entries", entries, "meal_images", images, "meal_notes", notes));
			}
			Map<String, Object> o = u.header();
			o.put("days", list);
			return o;
		} else if (m.equals("log_food_add")) {
			Entry c = saved(r.s("food_id")), e;
			if (c != null) {
				e = new Entry();
				e.id = db.nextId++;
				e.custom = true;
				e.desc = c.desc;
				e.grams = r.i("grams", c.grams);
				e.n = Catalog.scale(c.n, c.grams > 0 ? (double) e.grams / c.grams : 1);
			} else {
				e = r.has("food_id") && !r.s("food_id").equals("-1") ? logged(Catalog.food(r.s("food_id")),
						r.i("grams", -1)) : custom(r);
			}
			e.date = r.day("date");
			e.meal = r.i("mealtime", 1);
			u.foods.add(e);
			return o("flog_id", e.id);
		} else if (m.equals("log_food_delete")) {
			u.foods.remove(entry(u, r.i("flog_id", 0)));
			return o();
		} else if (m.equals("log_food_tag")) {
			int n = 0;
			for (Fav f : favs(u, "food", null, r.s("tag"))) {
				Entry e = logged(Catalog.food(f.id), f.grams);
				e.date = r.day("date");
				e.meal = r.i("mealtime", 1);
				u.foods.add(e);
				n++;
			}
			return o("total_rows", n);
		} else if (m.equals("add_user_custom")) {
			Entry c = custom(r);
			c.meal = r.i("mealtime", 0);
			u.foods.add(c);
			if (r.s("log_immediately").equals("1")) {
				Entry e = custom(r);
				e.date = r.day("date");
				e.meal = r.i("mealtime", 1);
				u.foods.add(e);
			}
			return o("ufood_id", c.id);
		} else if (m.equals("get_user_custom")) {
			List<Object> list = new ArrayList<Object>();
			for (Entry e : u.foods) {
				if (e.custom && e.date == null) list.add(o("flog_id", e.id, "description", e.desc, "mealtime", e.meal,
						"calories", (int) Math.round(e.n[0]), "grams", e.grams, "date_added", e.added));
			}
			return o("total", list.size(), "custom_foods", list);
		} else if (m.equals("log_custom_delete")) {
			for (Iterator<Entry> i = u.foods.iterator(); i.hasNext();) {
				Entry e = i.next();
				if (e.custom && e.date == null && e.id == r.i("flog_id", 0)) {
					i.remove();
					return o();
				}
			}
			return alert("error", "No such custom food");
		} else if (m.equals("get_user_meals")) {
			List<Object> list = new ArrayList<Object>();
			for (Meal ml : u.meals) {
				double[] t = totals(ml);
				list.add(o("meal_id", String.valueOf(ml.id), "grams", t[N.length], "calories", (int) Math.round(t[0]),
						"points", Catalog.points(t), "mealtime", ml.meal, "meal_name", ml.name, "date_added", ml.added,
						"grade", Catalog.grade(t)));
			}
			return o("total_meals", list.size(), "meals", list);
		} else if (m.equals("meal_get")) {
			Meal ml = meal(u, r.s("meal_id"));
			double[] t = totals(ml);
			List<Object> foods = new ArrayList<Object>();
			for (int i = 0; i < ml.foods.length; i++) {
				Food f = Catalog.food(ml.foods[i]);
				foods.add(o("food_key", f.id, "u_key", ml.id + "-" + i, "description", f.desc, "calories",
						(int) Math.round(f.n[0] * ml.grams[i] / 100), "grams", ml.grams[i], "manu_name", "",
						"manufacturer", 0));
			}
			Map<String, Object> nutrients = Catalog.nutrients(t);
			nutrients.put("grams", (int) t[N.length]);
			nutrients.put("Vit_K", 0.0);
			return o("meal_id", String.valueOf(ml.id), "userid", u.id, "meal_name", ml.name, "description2",
					ml.foods.length + " foods", "mealtime", ml.meal, "grams", (int) t[N.length], "grade", Catalog.grade(t),
					"points", Catalog.points(t), "foods", foods, "nutrients", nutrients, "breakdown",
					Catalog.breakdown(t, r.base), "good_comments", Catalog.comments(t, true), "bad_comments",
					Catalog.comments(t, false));
		} else if (m.equals("log_meal_add")) {
			Meal ml = meal(u, r.s("meal_id"));
			double factor = r.i("grams", 0) > 0 ? r.i("grams", 0) / totals(ml)[N.length] : 1;
			String key = null;
			for (int i = 0; i < ml.foods.length; i++) {
				Entry e = logged(Catalog.food(ml.foods[i]), (int) Math.round(ml.grams[i] * factor));
				e.date = r.day("date");
				e.meal = r.i("mealtime", ml.meal);
				u.foods.add(e);
				key = key == null ? ml.id + "-" + e.id : key;
			}
			return o("u_key", key);
		} else if (m.equals("log_meal_delete")) {
			u.meals.remove(meal(u, r.s("meal_id")));
			return o();
		} else if (m.equals("save_meal_note")) {
			Note n = new Note();
			n.id = db.nextId++;
			n.date = r.day("day");
			n.meal = r.i("mealtime", 1);
			n.title = r.s("title");
			n.desc = r.s("description");
			n.cal = r.s("calories");
			u.notes.add(n);
			return o("id", n.id);
		} else if (m.equals("delete_meal_note")) {
			for (Iterator<Note> i = u.notes.iterator(); i.hasNext();) {
				if (i.next().id == r.i("id", 0)) {
					i.remove();
					return o();
				}
			}
			throw new Fail(1204, "No such note");
		} else if (m.equals("get_user_tags")) {
			List<Object> list = new ArrayList<Object>();
			for (Fav f : favs(u, r.s("object_type"), r.s("object_id"), r.s("tag"))) {
				list.add(o("object_type", f.type, "object_id", f.id, "object_name", f.name, "notes", "", "serving_desc",
						"", "serving_grams", f.grams, "activity_mins", f.mins, "serving_met", f.met, "date_added", f.added,
						"tags", f.tags));
			}
			return o("total_objects", list.size(), "objects", list);
		} else if (m.equals("get_user_tags_count") || m.equals("get_popular_tags")) {
			List<Fav> all = new ArrayList<Fav>();
			for (User x : m.equals("get_popular_tags") ? db.users.values() : Arrays.asList(u)) {
				all.addAll(favs(x, r.s("object_type"), r.s("object_id"), ""));
			}
			final Map<String, Integer> count = new TreeMap<String, Integer>();
			for (Fav f : all) {
				for (String t : f.tags) count.put(t, count.containsKey(t) ? count.get(t) + 1 : 1);
			}
			List<String> tags = new ArrayList<String>(count.keySet());
			Collections.sort(tags, new Comparator<String>() {
				public int compare(String a, String b) {
					return count.get(b) - count.get(a);
				}
			});
			List<Object> list = new ArrayList<Object>();
			for (String t : tags) list.add(o("tag", t, "count", count.get(t)));
			return o("tags", list);
		} else if (m.equals("tag_object_add")) {
			String type = type(r.s("object_type")), id = r.s("object_id");
			List<Fav> found = favs(u, type, id, "");
			Fav f = found.isEmpty() ? new Fav() : found.get(0);
			if (found.isEmpty()) {
				f.type = type;
				f.id = id;
				f.added = Store.today();
				if (type.equals("activity")) {
					String[] a = Catalog.activity(id);
					f.name = a[3] + ", " + a[4];
					f.met = (int) Math.round(Double.parseDouble(a[5]));
				} else {
					f.name = Catalog.food(id).desc;
				}
				u.favs.add(f);
			}
			for (String t : r.s("tags").split(",")) {
				if (t.trim().length() > 0 && !f.tags.contains(t.trim())) f.tags.add(t.trim());
			}
			f.grams = r.i("serving_grams", f.grams);
			f.mins = r.i("activity_mins", f.mins);
			return o("total_objects", 1);
		} else if (m.equals("tag_object_delete")) {
			u.favs.removeAll(favs(u, r.s("object_type"), r.s("object_id"), ""));
			return o();
		}
		return null;
	}

	static String type(String t) {
		return t.equals("foods") ? "food" : t.equals("activities") ? "activity" : t;
	}

	/** The user's favourites of a type, optionally one object and one tag; every tagged object counts as "favorite". */
	static List<Fav> favs(User u, String type, String id, String tag) {
		List<Fav> l = new ArrayList<Fav>();
		for (Fav f : u.favs) {
			if (f.type.equals(type(type)) && (id == null || id.length() == 0 || f.id.equals(id))
					&& (tag.length() == 0 || tag.equals("favorite") || f.tags.contains(tag))) {
				l.add(f);
			}
		}
		return l;
	}

	static Map<String, Object> food(Food f, String base) {
		return o("food_id", f.id, "food_group", f.group, "fgroup", Catalog.GROUPS[f.group], "fgroup_val",
				String.valueOf(f.group), "description", f.desc, "description2", f.desc2, "manu_id", 0,
				"manu_name", "", "grade", f.grade, "points", Catalog.points(f.n), "confidence", 1.0,
				"breakdown", Catalog.breakdown(f.n, base), "good_comments", Catalog.comments(f.n, true), "bad_comments",
				Catalog.comments(f.n, false), "nutrients", Catalog.nutrients(f.n), "weights", weights(f, false));
	}

	/** The food's servings as weights[] (msre_desc, gm_wgt) or, for upc/ufood replies, servings[] (desc, grams). */
	static List<Object> weights(Food f, boolean servings) {
		List<Object> l = new ArrayList<Object>();
		for (int i = 0; i < f.sdesc.size(); i++) {
			double a = f.samount.get(i);
			double g = f.sgrams.get(i);
			int n = logged(f.id, (int) Math.round(g));
			String text = a == Math.rint(a) ? String.valueOf((long) a) : String.valueOf(a);
			l.add(servings ? o("amount", a, "desc", f.sdesc.get(i), "hidden", false, "grams", g, "logged_count", n,
					"famount", a) : o("amount", a, "msre_desc", f.sdesc.get(i), "hidden", false, "gm_wgt", g,
					"logged_count", n, "display_amount", text));
		}
		return l;
	}

	/** How often any user logged the food (at this weight, if grams >= 0). */
	static int logged(String foodId, int grams) {
		int n = 0;
		for (User u : Store.db.users.values()) {
			for (Entry e : u.foods) {
				if (e.date != null && e.foodId.equals(foodId) && (grams < 0 || e.grams == grams)) n++;
			}
		}
		return n;
	}

	static Entry logged(Food f, int grams) {
		Entry e = new Entry();
		e.id = Store.db.nextId++;
		e.foodId = f.id;
		e.desc = f.desc + (f.desc2.length() > 0 ? ", " + f.desc2 : "");
		e.grams = grams >= 0 ? grams : (int) Math.round(f.sgrams.get(0));
		e.n = Catalog.scale(f.n, e.grams / 100.0);
		return e;
	}

	static Entry custom(Req r) {
		Entry e = new Entry();
		e.id = Store.db.nextId++;
		e.custom = true;
		e.desc = r.has("description") ? r.s("description") : "Just Calories";
		e.grams = r.i("grams", 0);
		for (int i = 0; i < N.length; i++) e.n[i] = r.d(N[i], 0);
		return e;
	}

	/** A saved custom food of any user by its id (ids are unique), or null; catalog ids come first. */
	static Entry saved(String id) {
		for (User u : Store.db.users.values()) {
			for (Entry e : u.foods) {
				if (e.custom && e.date == null && String.valueOf(e.id).equals(id) && !Catalog.FOODS.containsKey(id)) return e;
			}
		}
		return null;
	}

	static Entry entry(User u, int id) {
		for (Entry e : u.foods) {
			if (e.id == id) return e;
		}
		throw new Fail(1202, "No such food log entry");
	}

	static Map<String, Object> entry(User u, Entry e) {
		Map<String, Object> o = o("flog_id", e.id, "is_favorited", !favs(u, "food", e.foodId, "").isEmpty(),
				"user_defined", e.custom, "food_id", e.foodId, "mealtime", e.meal, "points", Catalog.points(e.n),
				"grade", e.grade(), "description", e.desc, "grams", e.grams, "serving_size", e.grams);
		o.putAll(Catalog.nutrients(e.n));
		return o;
	}

	static void add(Map<String, List<Object>> m, int meal, Object v) {
		String k = String.valueOf(meal);
		if (!m.containsKey(k)) m.put(k, new ArrayList<Object>());
		m.get(k).add(v);
	}

	static Meal meal(User u, String id) {
		for (Meal ml : u.meals) {
			if (String.valueOf(ml.id).equals(id)) return ml;
		}
		throw new Fail(1203, "No such meal");
	}

	/** Nutrient totals of a meal, with its weight in grams at index N.length. */
	static double[] totals(Meal ml) {
		double[] t = new double[N.length + 1];
		for (int i = 0; i < ml.foods.length; i++) {
			double[] n = Catalog.scale(Catalog.food(ml.foods[i]).n, ml.grams[i] / 100.0);
			for (int j = 0; j < N.length; j++) t[j] += n[j];
			t[N.length] += ml.grams[i];
		}
		return t;
	}

	private static final Map<String, Double> AMOUNTS = new LinkedHashMap<String, Double>();
	static {
		String[] w = { "a", "an", "one", "two", "three", "four", "five", "half" };
		double[] v = { 1, 1, 1, 2, 3, 4, 5, 0.5 };
		for (int i = 0; i < w.length; i++) AMOUNTS.put(w[i], v[i]);
	}

	/** Reads "2 slices of bread and a cup of milk" item by item into foods from the catalog. */
	static Map<String, Object> recipe(String text, int servings) {
		List<Object> ingredients = new ArrayList<Object>();
		double[] t = new double[N.length];
		int grams = 0, missing = 0;
		for (String item : text.toLowerCase().split(",|;|\\n|\\band\\b|\\bwith\\b|\\bplus\\b")) {
			Matcher mt = Pattern.compile("^\\s*(\\d+(?:\\.\\d+)?|[a-z]+)?\\s*(.*)$").matcher(item);
			if (!mt.matches() || item.trim().length() == 0) continue;
			String a = mt.group(1) == null ? "1" : mt.group(1), rest = mt.group(2);
			Double amount = a.matches("[\\d.]+") ? Double.valueOf(a) : AMOUNTS.get(a);
			if (amount == null) {
				amount = 1.0;
				rest = item.trim();
			}
			List<Food> best = new ArrayList<Food>();
			double top = 0.5;
			for (Food f : Catalog.FOODS.values()) {
				double s = Catalog.score(f.desc, rest);
				s += s < 0.5 ? 0 : 0.1 * Catalog.score(f.desc2, rest);
				if (s > top) best.clear();
				if (s >= top) {
					best.add(f);
					top = s;
				}
			}
			if (best.isEmpty()) {
				missing++;
				ingredients.add(o("parsed", false, "calories", 0, "grams", 0, "amount", a, "desc", "", "name", rest.trim(),
						"food_id", "null", "search_ary", new ArrayList<Object>()));
				continue;
			}
			List<Object> search = new ArrayList<Object>();
			for (Food f : best.subList(0, Math.min(3, best.size()))) {
				int si = -1;
				for (int i = 0; i < f.sdesc.size() && si < 0; i++) {
					if (rest.contains(Catalog.words(f.sdesc.get(i))[0])) si = i;
				}
				si = Math.max(si, 0);
				int g = (int) Math.round(amount * f.sgrams.get(si) / f.samount.get(si));
				search.add(o("calories", f.n[0] * g / 100, "grams", g, "food_id", f.id, "manufacturer_name", "",
						"description", f.desc, "msre_desc", f.sdesc.get(si), "weights", o("0", o("logged_count",
								logged(f.id, g), "msre_desc", f.sdesc.get(si), "amount",
								f.samount.get(si), "gm_wgt", f.sgrams.get(si), "seq", 1))));
			}
			@SuppressWarnings("unchecked")
			Map<String, Object> first = (Map<String, Object>) search.get(0);
			Food f = Catalog.FOODS.get(first.get("food_id"));
			int g = (Integer) first.get("grams");
			double[] n = Catalog.scale(f.n, g / 100.0);
			for (int i = 0; i < N.length; i++) t[i] += n[i];
			grams += g;
			ingredients.add(o("parsed", true, "calories", n[0], "grams", g, "amount", a, "desc", first.get("msre_desc"),
					"name", f.desc, "food_id", f.id, "search_ary", search));
		}
		if (missing == ingredients.size()) throw new Fail(1400, "Unable to parse any recipe ingredients");
		double[] per = Catalog.scale(t, 1.0 / servings);
		return o("items_missing", missing, "servings", servings, "grade", Catalog.grade(per), "points",
				Catalog.points(per), "grams", grams / servings, "nutrients", Catalog.nutrients(per), "ingredients",
				ingredients);
	}
}
