// Stands in for the backend's activity, weight, water and analysis methods.
package backend;

import static backend.BackendServer.alert;
import static backend.BackendServer.o;
import static backend.Catalog.N;

import backend.BackendServer.Fail;
import backend.BackendServer.Req;
import backend.Store.Act;
import backend.Store.Entry;
import backend.Store.Fav;
import backend.Store.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class Logs
{
	static Map<String, Object> call(String m, Req r) {
		User u = r.user;
		if (m.equals("activity_search")) {
			final String q = r.s("search_string");
			List<String[]> hits = new ArrayList<String[]>();
			for (String[] a : Catalog.ACTIVITIES.values()) {
				if (Catalog.score(q, a[3] + " " + a[4]) > 0) hits.add(a);
			}
			Collections.sort(hits, new Comparator<String[]>() {
				public int compare(String[] a, String[] b) {
					return Double.compare(Catalog.score(q, b[3] + " " + b[4]), Catalog.score(q, a[3] + " " + a[4]));
				}
			});
			List<Object> list = new ArrayList<Object>();
			for (String[] a : hits.subList(0, Math.min(hits.size(), r.i("limit", 50)))) list.add(activity(a));
			return o("activities", list);
		} else if (m.equals("activity_get")) {
			return activity(Catalog.activity(r.s("activity_id")));
		} else if (m.equals("get_alog_data")) {
			List<Object> days = new ArrayList<Object>();
			for (String d : days(r.day("date_start"), r.day("date_end"))) {
				Map<String, Object> day = alog(u, d);
				if (r.s("show_all").equals("true") || (Integer) day.get("total_rows") > 0) days.add(day);
			}
			Map<String, Object> o = u.header();
			o.put("days", days);
			return o;
		} else if (m.equals("log_activity_add")) {
			Act a = new Act();
			a.date = r.day("date");
			a.min = r.i("min", 0);
			if (r.has("activity_id")) {
				String[] c = Catalog.activity(r.s("activity_id"));
				a.activityId = Integer.parseInt(c[0]);
				a.desc = c[3] + ", " + c[4];
				a.cal = calories(u, c, a.min);
			} else {
				a.custom = true;
				a.desc = r.s("description");
				a.cal = r.i("calories", 0);
			}
			return o("alog_id", add(u, a));
		} else if (m.equals("log_activity_delete")) {
			for (Iterator<Act> i = u.acts.iterator(); i.hasNext();) {
				if (i.next().id == r.i("alog_id", 0)) {
					i.remove();
					return o();
				}
			}
			throw new Fail(1302, "No such activity log entry");
		} else if (m.equals("log_activity_tag")) {
			int n = 0;
			for (Fav f : Foods.favs(u, "activity", null, r.s("tag"))) {
				String[] c = Catalog.activity(f.id);
				Act a = new Act();
				a.date = r.day("date");
				a.min = f.mins > 0 ? f.mins : 60;
				a.activityId = Integer.parseInt(c[0]);
				a.desc = c[3] + ", " + c[4];
				a.cal = calories(u, c, a.min);
				add(u, a);
				n++;
			}
			return o("total_rows", n);
		} else if (m.equals("get_wlog_data")) {
			String a = r.day("date_start"), b = r.day("date_end");
			List<Object> days = new ArrayList<Object>();
			double trend = 0;
			for (Map.Entry<String, Double> w : u.weights.entrySet()) {
				trend = trend == 0 ? w.getValue() : trend + 0.1 * (w.getValue() - trend);
				if (w.getKey().compareTo(a) >= 0 && w.getKey().compareTo(b) <= 0) {
					days.add(o("date", w.getKey(), "weight", u.wOut(w.getValue()), "trend", u.wOut(trend), "comments", ""));
				}
			}
			Map<String, Object> o = u.header();
			o.put("days", days);
			return o;
		} else if (m.equals("get_wlog_img")) {
			String size = r.has("size") ? r.s("size") : "medium";
			int w = size.equals("small") ? 240 : size.equals("large") ? 800 : 480, h = w * 2 / 3;
			return o("img", r.base + "/img/wlog/" + u.id + ".png?w=" + w + "&h=" + h + "&v=" + u.weights.hashCode(),
					"size", size, "width", w, "height", h);
		} else if (m.equals("log_weight_update")) {
			String d = r.day("date");
			if (r.d("weight", 0) <= 0) throw new Fail(1310, "Please enter a weight");
			if (u.weights.containsKey(d) && !r.s("force").equals("true")) {
				return alert("error", "A weight is already logged for " + d);
			}
			u.weights.put(d, u.wIn(r.d("weight", 0)));
			return o("last_weight", u.wOut(u.lastKg()));
		} else if (m.equals("log_weight_delete")) {
			u.weights.remove(r.day("date"));
			return o("last_weight", u.wOut(u.lastKg()));
		} else if (m.equals("log_water_add")) {
			String d = r.day("date");
			int ml = Math.max(0, (u.water.containsKey(d) ? u.water.get(d) : 0) + r.i("ml", 0));
			u.water.put(d, ml);
			return o("ml", ml);
		} else if (m.equals("get_water_data")) {
			List<Object> days = new ArrayList<Object>();
			for (String d : days(r.day("date_start"), r.day("date_end"))) {
				days.add(o("date", d, "ml", u.water.containsKey(d) ? u.water.get(d) : 0));
			}
			return o("days", days);
		} else if (m.equals("get_user_analysis")) {
			double[] t = new double[N.length + 1];
			int rows = 0, graded = 0;
			Map<String, Object> days = o();
			for (String d : days(r.day("date_start"), r.day("date_end"))) {
				double[] dt = u.dayTotals(d);
				int n = 0;
				for (Entry e : u.foods) {
					if (d.equals(e.date)) {
						n++;
						graded += e.grade().length() > 0 ? 1 : 0;
					}
				}
				for (int i = 0; i < t.length; i++) t[i] += dt[i];
				rows += n;
				if (n > 0 || u.complete.contains(d)) {
					Map<String, Object> day = o("total_rows", n, "complete", u.complete.contains(d), "grams",
							(int) dt[N.length]);
					day.putAll(Catalog.nutrients(dt));
					day.put("breakdown", Catalog.breakdown(dt, r.base));
					day.put("alog_data", alog(u, d));
					days.put(d, day);
				}
			}
			Map<String, Object> analysis = o("total_rows", rows, "grade_rows", graded, "points", Catalog.points(t),
					"grade", Catalog.grade(t), "grams", t[N.length]);
			analysis.putAll(Catalog.nutrients(t));
			analysis.put("breakdown", Catalog.breakdown(t, r.base));
			Map<String, Object> o = u.header();
			o.putAll(o("analysis", analysis, "days", days.isEmpty() ? new ArrayList<Object>() : days,
					"premium_service_type", u.paid ? "premium" : "", "premium_service", u.paid, "security_ary",
					o("1", o("description", "Everyone", "default", 1), "2", o("description", "Supporters only",
							"default", 0), "3", o("description", "Only me", "default", 0))));
			return o;
		} else if (m.equals("get_analysis_limits")) {
			double c = u.dailyCals();
			String[] names = { "Carbohydrates", "Protein", "Fats", "Saturated Fats", "Cholesterol", "Sodium", "Fiber",
					"Vitamin A", "Vitamin C", "Calcium", "Iron" };
			double[][] v = { { c * .45 / 4, c * .55 / 4, c * .65 / 4 }, { c * .1 / 4, c * .2 / 4, c * .35 / 4 },
					{ c * .2 / 9, c * .275 / 9, c * .35 / 9 }, { 0, c * .05 / 9, c * .1 / 9 }, { 0, 150, 300 },
					{ 500, 1500, 2300 }, { c * .007, c * .014, c * .028 }, { 2500, 5000, 10000 }, { 45, 90, 2000 },
					{ 700, 1000, 2500 }, { 8, 18, 45 } };
			Map<String, Object> o = o();
			for (int i = 0; i < names.length; i++) {
				double ml = v[i][1];
				o.put(String.valueOf(i), o("nutrient_name", names[i], "min_val", 0.0, "ll_val", v[i][0], "ml_val", ml,
						"ul_val", v[i][2], "max_val", v[i][2] * 1.5, "min_pct", 0.0, "ll_pct", v[i][0] * 100 / ml,
						"ml_pct", 100.0, "ul_pct", v[i][2] * 100 / ml, "max_pct", v[i][2] * 150 / ml));
			}
			return o;
		} else if (m.equals("log_day_complete")) {
			if (r.s("complete").equals("0")) u.complete.remove(r.day("date"));
			else u.complete.add(r.day("date"));
			return o("complete", u.complete.contains(r.day("date")));
		}
		return null;
	}

	static Map<String, Object> activity(String[] a) {
		return o("activity_id", Integer.parseInt(a[0]), "activity_group_id", Integer.parseInt(a[1]), "description", a[3],
				"description2", a[4], "met", Double.parseDouble(a[5]));
	}

	static int calories(User u, String[] activity, int min) {
		return (int) Math.round(Double.parseDouble(activity[5]) * (u.lastKg() > 0 ? u.lastKg() : 70) * min / 60);
	}

	static int add(User u, Act a) {
		a.id = Store.db.nextId++;
		u.acts.add(a);
		return a.id;
	}

	/** A day of the activity log: logged minutes and calories, the rest of the day at the resting rate. */
	static Map<String, Object> alog(User u, String d) {
		List<Object> entries = new ArrayList<Object>();
		int mins = 0, cals = 0;
		for (Act a : u.acts) {
			if (d.equals(a.date)) {
				mins += a.min;
				cals += a.cal;
				entries.add(o("min", a.min, "calories", a.cal, "activity_id", a.activityId, "description", a.desc,
						"alog_id", a.id, "user_defined", a.custom));
			}
		}
		int otherMins = Math.max(0, 1440 - mins), otherCals = (int) Math.round(u.bmr() * otherMins / 1440);
		return o("other_cals", otherCals, "log_cals", cals, "calories", cals + otherCals, "total_rows", entries.size(),
				"other_mins", otherMins, "log_mins", mins, "date", d, "entries", entries);
	}

	/** The days from a to b (at most a year). */
	static List<String> days(String a, String b) {
		List<String> l = new ArrayList<String>();
		for (String d = a; d.compareTo(b) <= 0 && l.size() < 366; d = Store.addDays(d, 1)) l.add(d);
		return l;
	}
}
