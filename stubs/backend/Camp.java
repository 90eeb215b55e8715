// Stands in for the backend's community ("camp") methods and photo uploads.
package backend;

import static backend.BackendServer.alert;
import static backend.BackendServer.o;

import backend.BackendServer.Fail;
import backend.BackendServer.Req;
import backend.Store.Act;
import backend.Store.Entry;
import backend.Store.Pic;
import backend.Store.Report;
import backend.Store.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

class Camp
{
	private static final String[] MEALS = { "Others", "Breakfast", "Lunch", "Dinner", "Snack" };
	static final String[] BADGES = { "Logged a food", "Logged an activity", "Logged a weight", "Logged water",
			"Posted a report", "Posted 5 reports", "Supported a member" };

	static Map<String, Object> call(String m, Req r) {
		Store db = Store.db;
		User u = r.user;
		if (m.equals("camp_dashboard")) {
			String filter = r.s("filter");
			List<Object> list = new ArrayList<Object>();
			for (Report p : sorted(db.reports)) {
				User w = db.users.get(p.userid);
				if (visible(p, u) && (filter.equals("friends") ? u != null && u.supporting.contains(w.id)
						: filter.equals("supporters") ? u != null && u.supporters.contains(w.id) : true)) {
					list.add(p);
				}
			}
			return o("reports", page(list, r.i("start", 0), u, r.base));
		} else if (m.equals("camp_user")) {
			String week = r.has("weekid") ? r.s("weekid") : Store.monday(Store.today());
			TreeSet<String> weeks = new TreeSet<String>(Collections.reverseOrder());
			weeks.add(Store.monday(Store.today()));
			List<Object> reports = new ArrayList<Object>();
			int points = 0;
			for (Report p : sorted(db.reports)) {
				if (p.userid.equals(u.id)) {
					weeks.add(Store.monday(p.date));
					points += 10 * completed(goals(u, p.date));
				}
			}
			// Each day of the week up to today: its report, or only its day number when none was posted.
			for (String d : Logs.days(week, Store.addDays(week, 6))) {
				Report p = report(u, d);
				if (d.compareTo(Store.today()) <= 0) {
					reports.add(p == null ? o("weekday", weekday(d)) : report(p, u, r.base));
				}
			}
			List<Object> ws = new ArrayList<Object>();
			for (String w : weeks) ws.add(o("id", w, "date_start", w, "date_end", Store.addDays(w, 6)));
			return o("last_weight", u.wOut(u.lastKg()), "height", u.hOut(), "start_date", u.s("start_date"), "reports",
					reports, "username", u.name, "img", u.pic, "supporters_count", u.supporters.size(),
					"achievements_count", achieved(u).size(), "earndit_available_points", points, "week_level",
					weeks.size(), "achievements", achieved(u), "goals", goals(u, week), "weeks", ws);
		} else if (m.equals("camp_feed_get")) {
			if (r.has("feedid")) {
				Report p = report(r.i("feedid", 0));
				if (!visible(p, u)) throw new Fail(1420, "This report is private");
				return report(p, u, r.base);
			}
			Report p = report(u, r.day("day"));
			return p == null ? alert("error", "No report posted for this day") : report(p, u, r.base);
		} else if (m.equals("camp_report_new")) {
			String d = r.day("date");
			// Posting to a network needs the token its sign-in gave the app.
			if (r.s("share_facebook").equals("true") && !r.has("share_facebook_access_token")) {
				throw new Fail(1504, "Please connect Facebook");
			}
			if (r.s("share_twitter").equals("true")
					&& !(r.has("share_twitter_access_token") && r.has("share_twitter_access_secret"))) {
				throw new Fail(1505, "Please connect Twitter");
			}
			Report p = report(u, d);
			if (p == null) {
				p = new Report();
				p.id = db.nextId++;
				p.userid = u.id;
				p.date = d;
				p.created = now();
				db.reports.add(p);
			}
			p.content = r.s("comment");
			p.privacy = r.s("privacy");
			u.complete.add(d);
			return o("report_id", String.valueOf(p.id));
		} else if (m.equals("camp_feed_like")) {
			if (!report(r.i("feedid", 0)).likes.add(u.id)) return alert("message", "You already like this report");
			return o();
		} else if (m.equals("camp_comment_new")) {
			if (!r.has("comment")) throw new Fail(1421, "Please write a comment");
			report(r.i("feedid", 0)).comments.add(new String[] { u.id, r.s("comment"), now() });
			return o();
		} else if (m.equals("camp_friends") || m.equals("camp_supporters")) {
			boolean friends = m.equals("camp_friends");
			String of = r.s(friends ? "friends_of" : "supporters_of");
			User w = of.length() > 0 ? db.user(of) : u;
			List<Object> list = new ArrayList<Object>();
			for (String id : friends ? w.supporting : w.supporters) {
				User x = db.users.get(id);
				list.add(o("username", x.name, "userid", x.id, "picid", x.pic));
			}
			return o(friends ? "friends" : "supporters", list.subList(Math.min(list.size(), r.i("start", 0)),
					Math.min(list.size(), r.i("start", 0) + 20)));
		} else if (m.equals("add_friend")) {
			User w = db.user(r.s("friendid"));
			if (w == u) throw new Fail(1422, "You cannot support yourself");
			u.supporting.add(w.id);
			w.supporters.add(u.id);
			return o("supporters_count", w.supporters.size());
		} else if (m.equals("camp_achievements")) {
			List<Object> list = new ArrayList<Object>();
			for (int i = 1; i <= BADGES.length; i++) {
				String img = r.base + "/img/badge/" + i;
				list.add(o("id", i, "image", img + ".png", "image_gray", img + "_gray.png", "image_hd", img + "_hd.png",
						"image_hd_gray", img + "_gray_hd.png", "description", BADGES[i - 1]));
			}
			return o("achievements", list);
		} else if (m.equals("save_meal_image") || m.equals("update_picture")) {
			if (r.file == null || r.file.length == 0) throw new Fail(1500, "No image received");
			int id = db.nextId++;
			db.images.put(String.valueOf(id), r.file);
			if (m.equals("update_picture")) {
				u.pic = r.base + "/img/u/" + id + ".jpg";
				return o("picid", u.pic);
			}
			Pic p = new Pic();
			p.id = id;
			p.date = r.day("day");
			p.meal = r.i("mealtime", 1);
			p.caption = r.s("caption");
			p.url = r.base + "/meals/full/" + id + ".jpg";
			u.pics.add(p);
			return o("picid", String.valueOf(id), "img", p.url);
		}
		return null;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	static List<Report> sorted(Collection<Report> reports) {
		List<Report> l = new ArrayList<Report>(reports);
		Collections.sort(l, new Comparator<Report>() {
			public int compare(Report a, Report b) {
				int c = b.date.compareTo(a.date);
				return c != 0 ? c : b.id - a.id;
			}
		});
		return l;
	}

	/** Privacy "3" (security_ary "Only me") and "2" ("Supporters only"); anything else is public. */
	static boolean visible(Report p, User viewer) {
		User w = Store.db.users.get(p.userid);
		return w == viewer || !p.privacy.equals("2") && !p.privacy.equals("3") || p.privacy.equals("2")
				&& viewer != null && w.supporters.contains(viewer.id);
	}

	static List<Object> page(List<Object> reports, int start, User viewer, String base) {
		List<Object> l = new ArrayList<Object>();
		for (int i = start; i < reports.size() && i < start + 20; i++) l.add(report((Report) reports.get(i), viewer, base));
		return l;
	}

	static Report report(int id) {
		for (Report p : Store.db.reports) {
			if (p.id == id) return p;
		}
		throw new Fail(1423, "No such report");
	}

	static Report report(User u, String day) {
		for (Report p : Store.db.reports) {
			if (p.userid.equals(u.id) && p.date.equals(day)) return p;
		}
		return null;
	}

	/** Weekly goals for the week of day: food logged 7 days, exercise 3 days, days completed 5. */
	static List<Object> goals(User u, String day) {
		String monday = Store.monday(day);
		int food = 0, active = 0, complete = 0;
		for (String d : Logs.days(monday, Store.addDays(monday, 6))) {
			food += u.dayTotals(d)[0] > 0 ? 1 : 0;
			active += u.burned(d) > 0 ? 1 : 0;
			complete += u.complete.contains(d) ? 1 : 0;
		}
		List<Object> l = new ArrayList<Object>();
		String[] text = { "Log your food every day", "Exercise 3 days", "Complete 5 days" };
		int[] done = { food, active, complete }, days = { 7, 3, 5 };
		for (int i = 0; i < 3; i++) {
			l.add(o("description", text[i], "days_completed", Math.min(done[i], days[i]), "days", days[i], "taskvalue",
					done[i] + "/" + days[i], "completed", done[i] >= days[i] ? 1 : 0));
		}
		return l;
	}

	/** The ids of the BADGES the user has earned, from what the user holds. */
	static List<Integer> achieved(User u) {
		int reports = 0;
		for (Report p : Store.db.reports) reports += p.userid.equals(u.id) ? 1 : 0;
		boolean[] got = { !u.foods.isEmpty(), !u.acts.isEmpty(), !u.weights.isEmpty(), !u.water.isEmpty(),
				reports > 0, reports >= 5, !u.supporting.isEmpty() };
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < got.length; i++) {
			if (got[i]) ids.add(i + 1);
		}
		return ids;
	}

	/** The day's number in its camp week, Monday being 1. */
	static int weekday(String day) {
		return (Store.cal(day).get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
	}

	static int completed(List<Object> goals) {
		int n = 0;
		for (Object g : goals) n += (Integer) ((Map<?, ?>) g).get("completed");
		return n;
	}

	static Map<String, Object> report(Report p, User viewer, String base) {
		User w = Store.db.users.get(p.userid);
		double[] t = w.dayTotals(p.date);
		Map<String, List<Object>> foods = new LinkedHashMap<String, List<Object>>();
		for (Entry e : w.foods) {
			if (p.date.equals(e.date)) {
				String meal = MEALS[e.meal >= 1 && e.meal <= 4 ? e.meal : 0];
				if (!foods.containsKey(meal)) foods.put(meal, new ArrayList<Object>());
				foods.get(meal).add(o("calories", (int) Math.round(e.n[0]), "grade",
						e.grade(), "description", e.desc));
			}
		}
		List<Object> acts = new ArrayList<Object>(), comments = new ArrayList<Object>();
		for (Act a : w.acts) {
			if (p.date.equals(a.date)) acts.add(o("description", a.desc, "calories", a.cal, "time", a.min + " min"));
		}
		for (String[] c : p.comments) {
			User x = Store.db.users.get(c[0]);
			comments.add(o("comment", c[1], "img", x.pic, "username", x.name, "date_user", c[2]));
		}
		Map<String, List<Object>> images = new LinkedHashMap<String, List<Object>>();
		for (Pic pic : w.pics) {
			if (p.date.equals(pic.date)) Foods.add(images, pic.meal, o("picid", o("thumb", pic.url, "full", pic.url)));
		}
		List<Object> goals = goals(w, p.date);
		String grade = Catalog.grade(t);
		return o("id", String.valueOf(p.id), "userid", w.id, "username", w.name, "img", w.pic, "content", p.content,
				"grade", grade.length() > 0 ? grade : "-", "netcal", (int) Math.round(t[0]) - w.burned(p.date), "calories",
				(int) Math.round(t[0]), "weekday", weekday(p.date), "comments_count",
				p.comments.size(), "likes_count", p.likes.size(), "completed_goals_count", completed(goals),
				"earndit_points", 10 * completed(goals), "supporters_count", w.supporters.size(), "date_user", p.created,
				"goals", goals, "food_log", foods, "activity_log", acts, "achievements", achieved(w),
				"comments", comments, "meal_images", images.isEmpty() ? o() : o(p.date, images), "liked",
				viewer != null && p.likes.contains(viewer.id));
	}
}
