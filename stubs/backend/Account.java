// Stands in for the backend's account, billing and misc methods.
package backend;

import static backend.BackendServer.o;

import backend.BackendServer.Fail;
import backend.BackendServer.Req;
import backend.Store.User;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class Account
{
	private static final String[] TEXT = { "name1", "name2", "email", "country", "timezone", "gender" };
	/** The ad unit the server hands out to show a banner. */
	static final String AD_UNIT = "banner";
	private static final String[] DATES = { "goal_date", "start_date", "birthdate" };

	static Map<String, Object> call(String m, Req r) {
		Store db = Store.db;
		User u = r.user;
		if (m.equals("register_user")) {
			if (!r.has("userpassword")) throw new Fail(2122, "Please choose a password");
			r.user = db.newUser(r.s("membername"), Store.md5(r.s("userpassword")), r.s("email"), r.s("birthdate"));
			return o("userid", r.user.id);
		} else if (m.equals("check_username")) {
			db.checkFree(r.s("username"));
			return o();
		} else if (m.equals("get_userid")) {
			r.user = db.byName(r.s("membername"));
			if (r.user == null) throw new Fail(230, "Invalid user name or password");
			return o("userid", r.user.id);
		} else if (m.equals("facebook_login") || m.equals("gplus_login")) {
			String[] t = BackendServer.tokens.get(r.s("access_token"));
			if (t == null) throw new Fail(1501, "Invalid access token");
			String id = db.identities.get(t[0]);
			if (id == null && !r.s("register").equals("true")) {
				Fail f = new Fail(1502, "Please sign up");
				if (t[3] == null) f.add(1503, "Please enter your birthdate");
				f.extra.put("suggested_username", t[1]);
				throw f;
			}
			if (id == null) {
				id = db.newUser(r.s("username"), Store.md5(UUID.randomUUID().toString()),
						r.has("email") ? r.s("email") : t[2], r.has("birthdate") ? r.s("birthdate") : t[3]).id;
				db.identities.put(t[0], id);
			}
			r.user = db.users.get(id);
			return o("username", r.user.name, "PWToken", r.user.secret, "userid", id);
		} else if (m.equals("get_user")) {
			Map<String, Object> o = o("userid", u.id, "membername", u.name, "username", u.name);
			for (String k : new String[] { "name1", "name2", "email", "country", "timezone", "gender", "birthdate",
					"signup_date", "start_date", "goal_date" }) {
				o.put(k, u.s(k));
			}
			o.putAll(o("daily_cals", u.dailyCals(), "goal_weight", u.wOut(u.goalKg), "start_weight", u.wOut(u.startKg),
					"last_weight", u.wOut(u.lastKg()), "weight", u.wOut(u.lastKg()), "height", u.hOut(), "diet_type",
					u.dietType, "activity_level", u.activityLevel, "body_type", u.bodyType, "units", u.units, "picid",
					u.pic, "noads", u.noads ? 1 : 0, "age", u.age(), "and_show_promoted_food", false));
			if (r.has("promoted") && !u.noads) o.put("and_ad_request_id", AD_UNIT);
			return o;
		} else if (m.equals("update_user")) {
			if (r.has("units")) u.units = r.s("units");
			for (String k : TEXT) {
				if (r.has(k)) u.f.put(k, r.s(k));
			}
			for (String k : DATES) {
				if (r.has(k)) u.f.put(k, r.day(k));
			}
			if (r.d("height", 0) > 0) u.heightCm = u.si() ? r.d("height", 0) : r.d("height", 0) * 2.54;
			if (r.d("goal_weight", 0) > 0) u.goalKg = u.wIn(r.d("goal_weight", 0));
			if (r.d("start_weight", 0) > 0) {
				// The profile screen (new_user sent) sends the current weight under start_weight.
				if (r.has("new_user")) {
					u.weights.put(Store.today(), u.wIn(r.d("start_weight", 0)));
				}
				if (!r.has("new_user") || u.startKg <= 0 || r.s("new_user").equals("true")) {
					u.startKg = u.wIn(r.d("start_weight", 0));
				}
			}
			u.dailyCals = r.has("daily_cals") ? r.i("daily_cals", 0) : u.dailyCals;
			u.dietType = r.i("diet_type", u.dietType);
			u.activityLevel = r.i("activity_level", u.activityLevel);
			u.bodyType = r.i("body_type", u.bodyType);
			return o();
		} else if (m.equals("get_bmr")) {
			return o("bmr", Math.round(r.s("amr").equals("true") ? u.amr() : u.bmr()));
		} else if (m.equals("share_val")) {
			u.f.put("share_facebook", r.s("facebook"));
			u.f.put("share_twitter", r.s("twitter"));
			return o("facebook", u.s("share_facebook"), "twitter", u.s("share_twitter"));
		} else if (m.equals("premium_details")) {
			return o("messages", o("title", "Premium membership", "upsell",
					"Go ad-free and get the full nutrient analysis.", "upsell_image", ""), "plans", Arrays.asList(
					plan("Free", "free", "free", 0, false), plan("Premium", "$4.99 / month", "premium_monthly", 4.99, true)));
		} else if (m.equals("premium_signup") || m.equals("iap_verify")) {
			if (!u.paid) throw new Fail(1601, "Payment was not accepted: billing is not available");
			return o("premium_service", true);
		} else if (m.equals("get_app_version")) {
			return o("version", BackendServer.appVersion);
		} else if (m.equals("echo")) {
			Map<String, Object> o = o();
			o.putAll(r.p);
			o.keySet().removeAll(Arrays.asList("method", "api_key", "api_sig", "api_version", "format"));
			return o;
		}
		return null;
	}

	private static Map<String, Object> plan(String name, String price, String id, double amount, boolean premium) {
		List<Object> features = Arrays.<Object> asList(o("name", "Food and activity log", "color", "orange", "display", true),
				o("name", "Nutrient analysis", "color", "orange", "display", premium),
				o("name", "No ads", "color", "orange", "display", premium));
		return o("name", name, "price", price, "product_id", id, "item_name", id, "amount", amount, "features", features);
	}
}
