// Stands in for the backend's image hosts: uploaded pictures, nutrient pie charts and weight graphs (PNG).
package backend;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

class Charts
{
	private static final Color[] PIE = { new Color(0xE8A33D), new Color(0xC0504D), new Color(0x4F81BD),
			new Color(0x8064A2), new Color(0xBBBBBB) };

	/** The image at path, or null. */
	static byte[] image(String path, Map<String, String> q) throws IOException {
		System.setProperty("java.awt.headless", "true");
		synchronized (BackendServer.class) {
			Matcher m = Pattern.compile("/(meals/(full|thumbs)|img/u)/(\\d+)\\.jpg").matcher(path);
			if (m.matches()) return Store.db.images.get(m.group(3));
			if (path.equals("/img/pie.png")) return pie(q);
			m = Pattern.compile("/img/badge/(\\d+)(_gray)?(_hd)?\\.png").matcher(path);
			if (m.matches()) return badge(m.group(1), m.group(2) != null, m.group(3) != null ? 160 : 80);
			m = Pattern.compile("/img/wlog/(\\w+)\\.png").matcher(path);
			Store.User u = m.matches() ? Store.db.users.get(m.group(1)) : null;
			return u == null ? null : weights(u, num(q, "w", 480), num(q, "h", 320));
		}
	}

	private static double num(Map<String, String> q, String k, double def) {
		try {
			return Double.parseDouble(q.get(k));
		} catch (Exception e) {
			return def;
		}
	}

	private static byte[] pie(Map<String, String> q) throws IOException {
		BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = start(img);
		double[] v = { num(q, "f", 0), num(q, "p", 0), num(q, "c", 0), num(q, "a", 0), 0 };
		v[4] = Math.max(0, 1 - v[0] - v[1] - v[2] - v[3]);
		int angle = 90;
		for (int i = 0; i < v.length; i++) {
			int arc = i == v.length - 1 ? 450 - angle : (int) Math.round(v[i] * 360);
			g.setColor(PIE[i]);
			g.fillArc(4, 4, 112, 112, angle, arc);
			angle += arc;
		}
		return png(img);
	}

	private static byte[] badge(String id, boolean gray, int size) throws IOException {
		BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = start(img);
		g.setColor(gray ? Color.LIGHT_GRAY : new Color(0xE8A33D));
		g.fillOval(2, 2, size - 4, size - 4);
		g.setColor(Color.WHITE);
		g.setFont(g.getFont().deriveFont(size / 2f));
		g.drawString(id, size / 2 - g.getFontMetrics().stringWidth(id) / 2, size * 2 / 3);
		return png(img);
	}

	private static byte[] weights(Store.User u, double w, double h) throws IOException {
		BufferedImage img = new BufferedImage((int) w, (int) h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = start(img);
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		List<Double> ws = new ArrayList<Double>();
		for (double kg : u.weights.values()) ws.add(u.wOut(kg));
		g.setColor(Color.LIGHT_GRAY);
		g.drawRect(20, 10, (int) w - 30, (int) h - 30);
		if (!ws.isEmpty()) {
			double min = ws.get(0), max = ws.get(0);
			for (double x : ws) {
				min = Math.min(min, x);
				max = Math.max(max, x);
			}
			double pad = Math.max(1, (max - min) * 0.1);
			int px = 0, py = 0;
			g.setStroke(new BasicStroke(2));
			g.setColor(new Color(0x4F81BD));
			for (int i = 0; i < ws.size(); i++) {
				int x = 20 + (int) ((w - 30) * (ws.size() == 1 ? 0.5 : i / (ws.size() - 1.0)));
				int y = 10 + (int) ((h - 30) * (max + pad - ws.get(i)) / (max - min + 2 * pad));
				if (i > 0) g.drawLine(px, py, x, y);
				g.fillOval(x - 3, y - 3, 6, 6);
				px = x;
				py = y;
			}
			g.setColor(Color.DARK_GRAY);
			g.drawString(String.valueOf(ws.get(ws.size() - 1)) + (u.si() ? " kg" : " lb"), 24, (int) h - 4);
		}
		return png(img);
	}

	private static Graphics2D start(BufferedImage img) {
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		return g;
	}

	private static byte[] png(BufferedImage img) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
