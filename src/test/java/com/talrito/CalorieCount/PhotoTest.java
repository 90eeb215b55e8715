/*
 * Runs two photo flows end to end against BackendServer. A meal photo starts at the food log's
 * camera button and passes through UploadPhotoActivity, where a caption, a Twitter link and a
 * rotation are added. UploadPhotoService then uploads it, and its finishing notification reopens
 * the log showing the picture. An avatar is first picked from the gallery and then taken with the
 * camera, and each upload is confirmed by a toast and by the picid that get_user returns.
 * MediaProvider is registered under the media store authority so the capture flow can resolve the
 * file it wrote.
 */
package com.talrito.CalorieCount;

import static com.talrito.CalorieCount.AddFoodTest.call;
import static com.talrito.CalorieCount.AddFoodTest.menu;
import static com.talrito.CalorieCount.AddFoodTest.row;
import static com.talrito.CalorieCount.AddFoodTest.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;

import com.talrito.CalorieCount.v2.Activities.FoodActivity;
import com.talrito.CalorieCount.v2.Activities.UploadPhotoActivity;
import com.talrito.CalorieCount.v2.Activities.ViewPhotoActivity;
import com.talrito.CalorieCount.v2.Activities.WaterLogActivity;
import com.talrito.CalorieCount.v2.Services.UploadPhotoService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** Meal photos from the log's camera button, and a new avatar from the menu's user area. */
public class PhotoTest extends AbstractAppTest {
	@Test
	public void mealPhotoWithCaptionComesBackInTheLog() throws Exception {
		signIn("snapper", "pw1");
		FoodActivity a = start(FoodActivity.class, null);
		// Registered before the camera click, so any media store call made after the capture
		// reaches this provider.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		row(waitText(a, "+Lunch")).findViewById(R.id.btnCamera).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The app chooses the output file, and the test writes a 40x30 JPEG there as a camera
		// would.
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", new File(out.getPath()));
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());

		UploadPhotoActivity u = next(UploadPhotoActivity.class);
		type(u, R.id.txtDescription, "Sunday roast");
		// Twitter is linked from this screen: the box ticks once the user allows the app.
		BackendServer.setTwitterAccount("42-photo", "secret42", "snapper42");
		final CheckBox twitter = (CheckBox) u.findViewById(R.id.chkTwitter);
		// Clears the queued activity starts so that the TwitterAuthActivity started by the click
		// is the next one allowTwitter picks up.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		twitter.performClick();
		SettingsTest.allowTwitter(u);
		waitFor(() -> twitter.isChecked());
		// Rotating turns the 40 wide by 30 high shot into 30 wide by 40 high, which the server's
		// copy shows below.
		u.findViewById(R.id.btnRotate).performClick();
		menu(u, R.id.menu_done);
		assertTrue(u.isFinishing());
		Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("42-photo", upload.getStringExtra("share_twitter_access_token"));
		// The service is created and started by hand with start id 1; the stopSelf id checked
		// below has to match it.
		UploadPhotoService service = Robolectric.buildService(UploadPhotoService.class, upload).create().startCommand(0, 1).get();
		final NotificationManager nm = (NotificationManager) u.getSystemService(Context.NOTIFICATION_SERVICE);
		// The upload finishes after this call returns, so the test polls for the finished
		// notification.
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return shadowOf(nm).getNotification(UploadPhotoService.FINISHUPLOADINGNOTIFICATION) != null; }
		});
		Notification done = shadowOf(nm).getNotification(UploadPhotoService.FINISHUPLOADINGNOTIFICATION);
		assertEquals("Finished Uploading", shadowOf(done).getContentTitle());
		// Its upload done, the service stops.
		assertEquals(1, shadowOf(service).getStopSelfId());

		// Meal images are keyed by mealtime; key "2" holds the photo taken from the Lunch row.
		JSONObject pic = call("get_flog_data", "date_start", AddFoodTest.TODAY, "date_end", AddFoodTest.TODAY)
				.getJSONArray("days").getJSONObject(0).getJSONObject("meal_images").getJSONArray("2").getJSONObject(0);
		assertEquals("Sunday roast", pic.getString("caption"));
		// Fetches the full-size image from the server to check the stored dimensions.
		BufferedImage sent = ImageIO.read(new URL(pic.getJSONObject("_picid").getString("full")));
		assertEquals(30, sent.getWidth());
		assertEquals(40, sent.getHeight());

		// Starting the log from the notification's own saved intent also clears the notification.
		FoodActivity log = start(FoodActivity.class, shadowOf(done.contentIntent).getSavedIntent());
		assertNull(shadowOf(nm).getNotification(UploadPhotoService.FINISHUPLOADINGNOTIFICATION));
		// The log shows its cached day first, then redraws from the server's reply.
		waitForApi();
		final View header = row(waitText(log, "+Lunch"));
		// The first picture slot becomes visible only once the server's reply has redrawn the row,
		// so it is polled.
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return header.findViewById(R.id.imgPicture1).isShown(); }
		});
		header.findViewById(R.id.btnImages).performClick();
		next(ViewPhotoActivity.class);
	}

	@Test
	public void newAvatarFromGalleryOrCameraComesBackInGetUser() throws Exception {
		signIn("face", "pw1");
		WaterLogActivity a = start(WaterLogActivity.class, null);
		a.findViewById(R.id.wrapperUserInfo).performClick();
		// In the user-area dialog, item 0 is the gallery and item 1 is the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult gallery = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		// A real temp file, deleted when the JVM exits, gives the picked Uri something the app can
		// read.
		File picked = File.createTempFile("avatar", ".jpg");
		picked.deleteOnExit();
		ImageIO.write(new BufferedImage(24, 24, BufferedImage.TYPE_INT_RGB), "jpg", picked);
		shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return ShadowToast.showedToast("Successfully uploaded picture"); }
		});

		String url = call("get_user").getString("picid");
		assertEquals(24, ImageIO.read(new URL(url)).getWidth());

		// Reset so that the second wait cannot pass on the first upload's toast.
		ShadowToast.reset();
		a.findViewById(R.id.wrapperUserInfo).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Bitmap shot = Bitmap.createBitmap(20, 16, Bitmap.Config.ARGB_8888);
		// The camera branch receives a Bitmap in the data extra rather than a file.
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", shot));
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return ShadowToast.showedToast("Successfully uploaded picture"); }
		});
		// The new picid now serves the 20-pixel-wide camera bitmap, not the 24-pixel gallery
		// image.
		assertEquals(20, ImageIO.read(new URL(call("get_user").getString("picid"))).getWidth());
	}

	/** The device's media store, as far as a camera run needs it: a scanned file keeps its own Uri. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Whatever the method, returns the file Uri for the path in arg under EXTRA_STREAM, so a
		 * scan resolves to the file itself.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		/**
		 * onCreate reports success so the provider can be used; the query, type, insert, delete
		 * and update methods return null or 0.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}
}
