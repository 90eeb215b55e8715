/*
 * Builds a map from an XML resource in one pass over the pull parser's events. Each entry start
 * tag opens a fresh list stored under its key attribute, and each item start tag appends its text
 * to the list opened last. A parse or read failure is logged and the map built so far is returned,
 * and the parser is closed either way.
 */
package android.util;

import android.content.Context;
import android.content.res.XmlResourceParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads an XML resource of the form
 * &lt;map&gt;&lt;entry key="US"&gt;&lt;item&gt;America/New_York&lt;/item&gt;...&lt;/entry&gt;...&lt;/map&gt;
 * into a map from each key to its items, in order.
 */
public class XmlMapVisitor
{
	private final Context context;
	private final int xmlRes;

	public XmlMapVisitor(Context context, int xmlRes)
	{
		this.context = context;
		this.xmlRes = xmlRes;
	}

	public HashMap<String, ArrayList<String>> convert()
	{
		HashMap<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();
		XmlResourceParser parser = context.getResources().getXml(xmlRes);
		try {
			ArrayList<String> items = null;
			for (int event = parser.getEventType(); event != XmlResourceParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlResourceParser.START_TAG)
					continue;
				if (parser.getName().equals("entry")) {
					items = new ArrayList<String>();
					// A repeated key replaces the earlier list in the map, and later items go to
					// the new list.
					map.put(parser.getAttributeValue(null, "key"), items);
				} else if (parser.getName().equals("item")) {
					items.add(parser.nextText());
				}
			}
		} catch (XmlPullParserException e) {
			Log.e("XmlMapVisitor", "bad map resource", e);
		} catch (IOException e) {
			Log.e("XmlMapVisitor", "bad map resource", e);
		} finally {
			parser.close();
		}
		return map;
	}
}
