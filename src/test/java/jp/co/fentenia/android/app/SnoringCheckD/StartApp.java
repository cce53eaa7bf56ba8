/*
 * Starts the stub servers, launches LauncherActivity and follows each screen it opens, up to ten.
 * Each screen's drawn window is saved as a numbered PNG under target/screens. Native graphics mode
 * makes drawing the decor view produce real pixels.
 */
package jp.co.fentenia.android.app.SnoringCheckD;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import jp.co.fentenia.stubs.StubServers;

/**
 * アプリの起動 (README の Start): スタブサーバーを立て、LauncherActivity から
 * アプリが開く画面を順にたどり、各画面を target/screens/ に PNG で保存する
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		File dir = new File("target/screens");
		dir.mkdirs();
		StubServers.start();
		try {
			Activity activity = Robolectric.setupActivity(LauncherActivity.class);
			// The walk stops when a screen opens nothing within the wait, or after ten screens.
			// Each next activity is built from the class named in its intent.
			for (int n = 1; activity != null && n <= 10; n++) {
				Intent next = Host.nextStarted(activity, 10000);
				// The image is saved after the wait, so it shows the screen as it stood when it
				// started the next one.
				save(activity, new File(dir, n + "-" + activity.getClass().getSimpleName() + ".png"));
				activity = next == null ? null : Robolectric.buildActivity(
						Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			}
		} finally {
			// Called in finally so the servers are stopped even when a step fails.
			StubServers.stop();
		}
	}

	private static void save(Activity activity, File png) throws Exception {
		try (FileOutputStream out = new FileOutputStream(png)) {
			Host.drawn(activity.getWindow().getDecorView()).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + png);
	}
}
