package com.talrito.CalorieCount;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.talrito.CalorieCount.Activities.DispatchActivity;
import com.talrito.CalorieCount.v2.Activities.SignInActivity;
import com.talrito.CalorieCount.v2.Activities.SignUpActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The program's start, as its host does it: the backend stand-in on 127.0.0.1, the launcher, then every activity
 * the app starts, each screen written as a PNG to target/screens. With -Duser and -Dpassword the user is signed up
 * through the sign-up screen (the stand-in keeps its state in memory only).
 * mvn test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false [-Duser=NAME -Dpassword=PASS]
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram extends AbstractAppTest {
	private int shots;

	@Test
	public void run() throws Exception {
		String user = System.getProperty("user"), password = System.getProperty("password");
		Activity a = show(DispatchActivity.class, null);
		for (int i = 0; i < 5; i++) {
			Intent next = nextIntent();
			if (next == null) break;
			a = show(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
			if (a instanceof SignInActivity && user != null) {
				a = show(SignUpActivity.class, null);
				type(a, R.id.txtUserName, user);
				type(a, R.id.txtPassword, password);
				type(a, R.id.txtEmail, user + "@example.com");
				type(a, R.id.txtBirthdate, "1980-01-01");
				a.findViewById(R.id.btnSignUp).performClick();
				user = null;
			}
		}
	}

	private Intent nextIntent() throws Exception {
		for (int i = 0; i < 250; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) return next;
			Thread.sleep(20);
		}
		return null;
	}

	private Activity show(Class<? extends Activity> type, Intent intent) throws Exception {
		Activity a = Robolectric.buildActivity(type, intent).setup().get();
		for (int i = 0; i < 50; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		View root = a.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, (++shots) + "-" + type.getSimpleName() + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen: " + type.getName());
		return a;
	}
}
