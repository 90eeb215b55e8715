// Stands in for Twitter's OAuth 1.0a and REST endpoints that twitter4j calls (point its
// twitter4j.oauth.*URL and twitter4j.restBaseURL system properties here). The account it links, and
// the access token it hands out, are what a run sets with BackendServer.setTwitterAccount.
package backend;

import static backend.BackendServer.o;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Twitter
{
	/** token, secret, screen name, user id */
	static String[] account;
	/** request token -> {secret, callback, verifier} */
	static final Map<String, String[]> requests = new HashMap<String, String[]>();

	static boolean serve(HttpExchange x, String path, byte[] body) throws IOException {
		if (!path.startsWith("/oauth/") && !path.startsWith("/1.1/")) return false;
		Map<String, String> p = oauth(x.getRequestHeaders().getFirst("Authorization"));
		p.putAll(BackendServer.query(x.getRequestURI().getRawQuery()));
		p.putAll(BackendServer.query(new String(body, "UTF-8")));
		synchronized (BackendServer.class) {
			String[] req = requests.get(p.get("oauth_token"));
			if (path.equals("/oauth/request_token") && p.containsKey("oauth_consumer_key")) {
				String token = UUID.randomUUID().toString();
				String secret = UUID.randomUUID().toString();
				requests.put(token, new String[] { secret, p.get("oauth_callback"), UUID.randomUUID().toString() });
				text(x, 200, "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
			} else if (path.equals("/oauth/authenticate") && req != null && account != null) {
				// The user signs in and allows the app: back to the app's callback with the verifier.
				x.getResponseHeaders().set("Location", req[1] + "?oauth_token=" + p.get("oauth_token") + "&oauth_verifier=" + req[2]);
				x.sendResponseHeaders(302, -1);
				x.close();
			} else if (path.equals("/oauth/access_token") && req != null && req[2].equals(p.get("oauth_verifier"))) {
				requests.remove(p.get("oauth_token"));
				text(x, 200, "oauth_token=" + account[0] + "&oauth_token_secret=" + account[1] + "&user_id=" + account[3]
						+ "&screen_name=" + URLEncoder.encode(account[2], "UTF-8"));
			} else if (path.startsWith("/1.1/") && account != null && account[0].equals(p.get("oauth_token"))) {
				String json = BackendServer.json(o("id", Long.parseLong(account[3]), "id_str", account[3], "name", account[2],
						"screen_name", account[2], "profile_image_url", "http://" + x.getRequestHeaders().getFirst("Host")
								+ "/img/" + account[2] + "_normal.png", "created_at", "Mon Jan 07 10:00:00 +0000 2013"));
				x.getResponseHeaders().set("Content-Type", "application/json");
				byte[] b = json.getBytes("UTF-8");
				x.sendResponseHeaders(200, b.length);
				x.getResponseBody().write(b);
				x.close();
			} else {
				text(x, 401, "Invalid or expired token");
			}
		}
		return true;
	}

	/** The oauth_* values of an "OAuth k="v", ..." header. */
	private static Map<String, String> oauth(String header) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		if (header == null) return p;
		Matcher m = Pattern.compile("(oauth_\\w+)=\"([^\"]*)\"").matcher(header);
		while (m.find()) {
			p.put(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
		}
		return p;
	}

	private static void text(HttpExchange x, int status, String body) throws IOException {
		byte[] b = body.getBytes("UTF-8");
		x.sendResponseHeaders(status, b.length);
		x.getResponseBody().write(b);
		x.close();
	}
}
