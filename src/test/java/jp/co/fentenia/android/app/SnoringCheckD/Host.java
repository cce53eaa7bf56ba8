package jp.co.fentenia.android.app.SnoringCheckD;

import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

/** テスト用: ホスト (Robolectric) 側の操作。非同期処理を待ち、アプリが開いた次の画面を受け取る */
class Host {

	/** メインルーパーを回しながら条件が成り立つまで待つ (最大 millis ミリ秒) */
	static boolean idleUntil(long millis, BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + millis; ; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return true;
			if (System.currentTimeMillis() > end) return false;
		}
	}

	/** アプリが次に開いた画面のインテント (millis ミリ秒以内に開かなければ null) */
	static Intent nextStarted(Activity activity, long millis) throws InterruptedException {
		idleUntil(millis, () -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}
}
