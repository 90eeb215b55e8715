package com.talrito.CalorieCount;

import static com.talrito.CalorieCount.ActivityLogTest.profiledUser;
import static com.talrito.CalorieCount.ActivityLogTest.text;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.request.GetWlogDataRequest;
import com.talrito.CalorieCount.v2.Activities.WaterLogActivity;
import com.talrito.CalorieCount.v2.Activities.WeightLogActivity;
import com.talrito.CalorieCount.v2.Utilities.CacheUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

/** The weight log (weights, trend and graph) and the water log. */
public class WeightWaterTest extends AbstractAppTest {
	static void addWeight(WeightLogActivity a, String weight) throws Exception {
		waitForApi();
		a.findViewById(R.id.imgScale).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.txtWeight)).setText(weight);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> weight.equals(text(a, R.id.txtCurrentWeight)));
	}

	@Test
	public void logTwoWeightsAndSeeBothAndTheTrend() throws Exception {
		GetWlogDataRequest.clearCache();
		profiledUser("scale");
		final WeightLogActivity a = start(WeightLogActivity.class, null);
		waitFor(() -> "80".equals(text(a, R.id.txtCurrentWeight)));
		a.findViewById(R.id.btnDateDecrement).performClick();
		waitFor(() -> "--".equals(text(a, R.id.txtCurrentWeight)));
		addWeight(a, "81");

		a.findViewById(R.id.btnDateIncrement).performClick();
		waitFor(() -> "80".equals(text(a, R.id.txtCurrentWeight)));
		addWeight(a, "78.5");
		waitFor(() -> "Losing".equals(text(a, R.id.txtTrend)));
		assertEquals("1.5", text(a, R.id.txtTotalLoss));
		a.findViewById(R.id.btnDateDecrement).performClick();
		waitFor(() -> "81".equals(text(a, R.id.txtCurrentWeight)));

		// the server's graph (3:2), not the square stand-by icon
		final ImageView graph = (ImageView) a.findViewById(R.id.imgGraph);
		waitFor(() -> {
			Drawable g = graph.getDrawable();
			return g instanceof BitmapDrawable
					&& ((BitmapDrawable) g).getBitmap().getWidth() * 2 == ((BitmapDrawable) g).getBitmap().getHeight() * 3;
		});

		// An emptied weight field logs nothing: the day keeps its weight.
		final Dialog before = ShadowDialog.getLatestDialog();
		a.findViewById(R.id.imgScale).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != before);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.txtWeight)).setText("");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForApi();
		assertEquals("81", text(a, R.id.txtCurrentWeight));
	}

	@Test
	public void addTwoCupsAndSeeTheCount() throws Exception {
		signIn("drinker", "pw");
		final WaterLogActivity a = start(WaterLogActivity.class, null);
		// The day's count shows 0 until the server answers; a tap before that would be overwritten.
		waitForApi();
		assertEquals("0", text(a, R.id.water_count));
		assertEquals("8 oz Cups", text(a, R.id.water_cuplabel));
		for (int i = 0; i < 2; i++) {
			a.findViewById(R.id.btnWaterUp).performClick();
			waitFor(() -> a.findViewById(R.id.btnWaterUp).isEnabled());
		}
		assertEquals("2", text(a, R.id.water_count));
		assertEquals(2, CacheUtil.getWaterLog());

		ActivityLogTest.Reply reply = new ActivityLogTest.Reply();
		API.get_water(new Date(), reply);
		assertEquals(480, reply.await().getJson().getJSONArray("days").getJSONObject(0).getInt("ml"));
	}
}
