package jp.co.fentenia.android.app.SnoringCheckD;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Calendar;

import android.app.Activity;
import android.content.Context;
import jp.co.fentenia.android.app.SnoringCheckD.sqlite.SqliteSASVoice;
import jp.co.fentenia.util.FileManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher removes archived recordings older than the data store term. */
@RunWith(RobolectricTestRunner.class)
public class DataRetentionTest {
	private Context ctx;

	@Before
	public void setUp() {
		ctx = Host.member("member1");
	}

	private String record(int daysAgo) throws Exception {
		Calendar date = Calendar.getInstance();
		date.add(Calendar.DATE, -daysAgo);
		// A two-second recording with an empty silent span. Only its date matters here.
		return Records.make(ctx, "member1", date.getTime(), Records.snoring(2, 0, 0),
				SqliteSASVoice.SAS_ANALYSIS_STATE_NON, "", 0, 0, 0, 0);
	}

	private boolean exists(String saveName, String extension) {
		return new File(FileManager.getArchiveFileName(ctx, saveName, extension)).exists();
	}

	/** 今月ログイン済み・登録済みの会員として、保存期間 term 日で起動し、トップメニューへ進むまで (最大5秒) 待つ */
	private void launch(int term) throws InterruptedException {
		// Logged in now and enabled, so the launcher goes on to the top menu. Otherwise the
		// start-for-result check below would see another screen.
		Host.preferences(ctx).edit().putLong(ctx.getString(R.string.user_param_lastlogin), System.currentTimeMillis())
				.putBoolean(ctx.getString(R.string.user_param_enabled), true)
				.putInt(ctx.getString(R.string.user_param_datastore_term), term).commit();
		Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		assertEquals(RecCalendarActivity.class.getName(),
				Host.nextStartedForResult(launcher, 5000).intent.getComponent().getClassName());
	}

	@Test
	public void launcherRemovesWavesOlderThanTheTermAndKeepsNewer() throws Exception {
		String old = record(10);
		String recent = record(2);
		launch(7);
		// Past the term only the .wav goes and the .pow stays. With a term of 7, 10 days old is
		// removed and 2 days old is kept.
		assertFalse(exists(old, "wav"));
		assertTrue(exists(old, "pow"));
		assertTrue(exists(recent, "wav"));
	}

	@Test
	public void termZeroKeepsAll() throws Exception {
		String old = record(400);
		// A term of 0 turns removal off, so even a recording 400 days old is kept.
		launch(0);
		assertTrue(exists(old, "wav"));
	}

	@Test
	public void aFileWhereTheArchiveFolderShouldBeDoesNotStopTheLaunch() throws Exception {
		// A plain file sits where the archive folder goes. The launch must still reach the top
		// menu, which launch asserts.
		File archive = new File(FileManager.getArchiveDir(ctx));
		archive.getParentFile().mkdirs();
		assertTrue(archive.createNewFile());
		launch(7);
	}
}
