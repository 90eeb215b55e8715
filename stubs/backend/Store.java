// Stands in for the backend's database: users and all they log, kept in memory (weights in kg, heights in cm).
package backend;

import static backend.BackendServer.o;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Store
{
	static Store db = new Store();

	int nextId = 100;
	final Map<String, User> users = new LinkedHashMap<String, User>();
	final Map<String, String> identities = new HashMap<String, String>();
	final List<Report> reports = new ArrayList<Report>();
	final Map<String, byte[]> images = new HashMap<String, byte[]>();

	static class User {
		String id, name, secret, units = "EN", pic = "";
		/** name1, name2, email, country, timezone, gender, birthdate, signup_date, start_date, goal_date */
		final Map<String, String> f = new HashMap<String, String>();
		double heightCm, startKg, goalKg;
		int dailyCals, dietType = 1, activityLevel = 1, bodyType = 1;
		boolean paid, noads;
		final TreeMap<String, Double> weights = new TreeMap<String, Double>();
		final TreeMap<String, Integer> water = new TreeMap<String, Integer>();
		final Set<String> complete = new HashSet<String>();
		/** dated entries are the food log; undated custom ones are saved custom foods */
		final List<Entry> foods = new ArrayList<Entry>();
		final List<Act> acts = new ArrayList<Act>();
		final List<Note> notes = new ArrayList<Note>();
		final List<Pic> pics = new ArrayList<Pic>();
		final List<Fav> favs = new ArrayList<Fav>();
		final List<Meal> meals = new ArrayList<Meal>();
		final Set<String> supporters = new LinkedHashSet<String>(), supporting = new LinkedHashSet<String>();

		String s(String k) {
			String v = f.get(k);
			return v == null ? "" : v;
		}

		boolean si() {
			return !units.equalsIgnoreCase("EN");
		}

		double wOut(double kg) {
			return Math.round((si() ? kg : kg / 0.45359237) * 10) / 10.0;
		}

		double wIn(double v) {
			return si() ? v : v * 0.45359237;
		}

		int hOut() {
			return (int) Math.round(si() ? heightCm : heightCm / 2.54);
		}

		double lastKg() {
			return weights.isEmpty() ? startKg : weights.lastEntry().getValue();
		}

		int age() {
			String b = s("birthdate");
			if (b.length() < 10) return 0;
			int age = Integer.parseInt(today().substring(0, 4)) - Integer.parseInt(b.substring(0, 4));
			return today().substring(5).compareTo(b.substring(5)) < 0 ? age - 1 : age;
		}

		double bmr() {
			double kg = lastKg() > 0 ? lastKg() : 70, cm = heightCm > 0 ? heightCm : 170;
			return 10 * kg + 6.25 * cm - 5 * age() + (s("gender").toLowerCase().startsWith("f") ? -161 : 5);
		}

		double amr() {
			double[] factor = { 1.2, 1.375, 1.55, 1.725, 1.9 };
			return bmr() * factor[Math.max(0, Math.min(4, activityLevel - 1))];
		}

		int dailyCals() {
			if (dailyCals > 0) return dailyCals;
			double c = amr() + (goalKg <= 0 ? 0 : goalKg < lastKg() ? -500 : goalKg > lastKg() ? 250 : 0);
			return (int) Math.max(1200, Math.round(c));
		}

		/** The profile fields that flog, alog and analysis replies start with. */
		Map<String, Object> header() {
			return o("daily_cals", dailyCals(), "goal_date", s("goal_date"), "last_weight", wOut(lastKg()),
					"diet_type", dietType, "goal_weight", wOut(goalKg), "start_weight", wOut(startKg), "units", units,
					"height", hOut(), "activity_level", activityLevel, "age", age(), "gender", s("gender"),
					"start_date", s("start_date"));
		}

		double[] dayTotals(String day) {
			double[] t = new double[Catalog.N.length + 1];
			for (Entry e : foods) {
				if (day.equals(e.date)) {
					for (int i = 0; i < e.n.length; i++) t[i] += e.n[i];
					t[Catalog.N.length] += e.grams;
				}
			}
			return t;
		}

		int burned(String day) {
			int c = 0;
			for (Act a : acts) {
				if (day.equals(a.date)) c += a.cal;
			}
			return c;
		}
	}

	static class Entry {
		int id, meal, grams;
		String date, foodId = "-1", desc, added = today();
		/** totals for the entry, in Catalog.N order */
		double[] n = new double[Catalog.N.length];
		boolean custom;

		String grade() {
			Catalog.Food f = Catalog.FOODS.get(foodId);
			return f != null ? f.grade : Catalog.grade(n);
		}
	}

	static class Act {
		int id, activityId, min, cal;
		String date, desc;
		boolean custom;
	}

	static class Note {
		int id, meal;
		String date, title, desc, cal;
	}

	static class Pic {
		int id, meal;
		String date, caption, url;
	}

	static class Fav {
		String type, id, name, added;
		int grams = -1, mins = -1, met = -1;
		final List<String> tags = new ArrayList<String>();
	}

	static class Meal {
		int id, meal;
		String name, added;
		String[] foods;
		int[] grams;
	}

	static class Report {
		int id;
		String userid, date, content, privacy, created;
		final Set<String> likes = new LinkedHashSet<String>();
		final List<String[]> comments = new ArrayList<String[]>();
	}

	User byName(String name) {
		for (User u : users.values()) {
			if (u.name.equalsIgnoreCase(String.valueOf(name).trim())) return u;
		}
		return null;
	}

	User user(String id) {
		User u = users.get(id);
		if (u == null) throw new BackendServer.Fail(1001, "No such user");
		return u;
	}

	/** Checks the CCDigest header: PasswordDigest = B64(md5hex(nonce + created + secret)). */
	User auth(String header) {
		Map<String, String> h = new HashMap<String, String>();
		Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(String.valueOf(header));
		while (m.find()) {
			h.put(m.group(1), m.group(2));
		}
		User u = byName(h.get("Username"));
		try {
			Base64.Decoder d = Base64.getDecoder();
			if (u != null && new String(d.decode(h.get("PasswordDigest")), "UTF-8").equals(
					md5(new String(d.decode(h.get("Nonce")), "UTF-8") + h.get("Created") + u.secret))) {
				return u;
			}
		} catch (Exception e) {
		}
		throw new BackendServer.Fail(230, "Invalid user name or password");
	}

	User newUser(String name, String secret, String email, String birthdate) {
		if (name.trim().length() == 0) throw new BackendServer.Fail(2120, "Please choose a user name");
		checkFree(name);
		String b = day(String.valueOf(birthdate));
		if (b == null) throw new BackendServer.Fail(1503, "Please enter your birthdate");
		User u = new User();
		u.id = String.valueOf(nextId++);
		u.name = name.trim();
		u.secret = secret;
		u.f.put("email", email);
		u.f.put("birthdate", b);
		u.f.put("signup_date", today());
		u.f.put("start_date", today());
		users.put(u.id, u);
		return u;
	}

	void checkFree(String name) {
		if (byName(name) == null) return;
		List<String> s = new ArrayList<String>();
		for (int i = 1; s.size() < 3; i++) {
			if (byName(name.trim() + i) == null) s.add(name.trim() + i);
		}
		BackendServer.Fail f = new BackendServer.Fail(2121, "That user name is taken");
		f.extra.put("suggestions", s);
		throw f;
	}

	static String md5(String s) {
		try {
			String h = new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))).toString(16);
			while (h.length() < 32) {
				h = "0" + h;
			}
			return h;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static String fmt(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(d);
	}

	static String today() {
		return fmt(new Date());
	}

	/** A sent date in any of the forms the client may use, as yyyy-MM-dd; null if none. */
	static String day(String s) {
		if (s.matches("\\d{4}-\\d{1,2}-\\d{1,2}.*")) {
			String[] p = s.split("\\D");
			return String.format("%s-%02d-%02d", p[0], Integer.parseInt(p[1]), Integer.parseInt(p[2]));
		}
		if (s.matches("\\d{9,13}")) {
			return fmt(new Date(s.length() > 11 ? Long.parseLong(s) : Long.parseLong(s) * 1000));
		}
		for (String f : new String[] { "MM/dd/yyyy", "MMM d, yyyy", "EEE MMM dd HH:mm:ss zzz yyyy", "dd.MM.yyyy" }) {
			try {
				return fmt(new SimpleDateFormat(f, Locale.US).parse(s));
			} catch (ParseException e) {
			}
		}
		return null;
	}

	static Calendar cal(String day) {
		Calendar c = Calendar.getInstance(Locale.US);
		c.clear();
		c.set(Integer.parseInt(day.substring(0, 4)), Integer.parseInt(day.substring(5, 7)) - 1,
				Integer.parseInt(day.substring(8, 10)));
		return c;
	}

	static String addDays(String day, int n) {
		Calendar c = cal(day);
		c.add(Calendar.DATE, n);
		return fmt(c.getTime());
	}

	/** The Monday that starts the week of day. */
	static String monday(String day) {
		return addDays(day, -((cal(day).get(Calendar.DAY_OF_WEEK) + 5) % 7));
	}
}
