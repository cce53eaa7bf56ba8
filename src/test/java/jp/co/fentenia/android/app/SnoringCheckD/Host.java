/*
 * Static helpers for the Robolectric tests. member prepares storage and the stored member id, and
 * open starts a screen with the same extras the launch screen gives. idleUntil drains the main
 * looper in a polling loop so posted work and async callbacks get to run. nextStarted and
 * nextStartedForResult use it to wait for, then take, the next intent a screen started. The rest
 * press dialog buttons, send a back key, draw a view and tap a point.
 */
package jp.co.fentenia.android.app.SnoringCheckD;

import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/** テスト用: ホスト (Robolectric) 側の操作。端末を用意し、画面を開いて操作し、非同期処理を待ち、アプリが開いた次の画面を受け取る */
class Host {

	/** メインルーパーを回しながら条件が成り立つまで待つ (最大 millis ミリ秒) */
	static boolean idleUntil(long millis, BooleanSupplier done) throws InterruptedException {
		// The looper is idled and the condition tried before the deadline check, so even millis 0
		// gives one try; polls every 20 ms.
		for (long end = System.currentTimeMillis() + millis; ; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return true;
			if (System.currentTimeMillis() > end) return false;
		}
	}

	/** アプリが次に開いた画面のインテント (millis ミリ秒以内に開かなければ null) */
	static Intent nextStarted(Activity activity, long millis) throws InterruptedException {
		// Peeking leaves the intent in place for the get below to take; on timeout get returns
		// null.
		idleUntil(millis, () -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** アプリが次に結果を求めて開いた画面 (millis ミリ秒以内に開かなければ null) */
	static IntentForResult nextStartedForResult(Activity activity, long millis) throws InterruptedException {
		idleUntil(millis, () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	/** 利用者設定 */
	static SharedPreferences preferences(Context ctx) {
		return ctx.getSharedPreferences(ctx.getString(R.string.preferences_user), Context.MODE_PRIVATE);
	}

	/** 外部ストレージをマウント済みにし、会員 id を利用者設定に保存して (null なら会員 id なし) アプリを返す */
	static Application member(String suid) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		// A null suid removes the key; commit writes at once, so the value is readable as soon as
		// this returns.
		preferences(app).edit().putString(app.getString(R.string.user_param_suid), suid).commit();
		return app;
	}

	/** 起動画面と同じ付加情報 (会員 id と空の一時キー) で画面を開く */
	static <T extends Activity> T open(Class<T> screen, String suid) {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, screen).putExtra(app.getString(R.string.extra_userid), suid)
				.putExtra(app.getString(R.string.extra_rectmpkey), "");
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** ダイアログのボタンを押し、メインルーパーを回す */
	static void press(Dialog dialog, int button) {
		((AlertDialog) dialog).getButton(button).performClick();
		// Idling lets the click's handlers run before the caller checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** ダイアログで戻るキーを一度押す (押して離す) */
	static void back(Dialog dialog) {
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Sends the down and up pair that a real key press makes.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** ビューをビットマップに描く */
	static Bitmap drawn(View view) {
		// The view must already be laid out, since a zero width or height makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** 指で (x, y) を叩く */
	static void tap(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down and up hit the same point 50 ms apart, so the view sees a short tap rather than a
		// long press.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}
}
