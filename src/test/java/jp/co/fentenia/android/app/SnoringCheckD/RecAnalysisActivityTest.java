/*
 * Exercises the analysis result screen, opened the way a user does. An analysed record is created
 * on day 3 of the current month, the list screen is opened, its first row is tapped and the first
 * menu item chosen, and the intent the list starts becomes the result activity. The tests check
 * the shown times, ratios, level icon, condition buttons and memo. They also check that the graph
 * draws the section icon, that the description dialogs open and close, that the sample button
 * opens the about page, and that a missing .snr file shows its error. A separate test draws
 * PowerView directly from a hand-built .pow file to check its time axis.
 */
package jp.co.fentenia.android.app.SnoringCheckD;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View.MeasureSpec;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import jp.co.fentenia.android.app.SnoringCheckD.sqlite.SqliteSASVoice;
import jp.co.fentenia.android.view.PowerView;
import jp.co.fentenia.util.FileManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** 分析結果画面: 分析済みの記録をリストから開く */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecAnalysisActivityTest {

	private Context ctx;

	@Before
	public void setUp() {
		// Context with member-1 set up, whose records the list shows.
		ctx = Host.member("member-1");
	}

	/** 今月3日 hour 時からの分析済み (危険) の記録: 20〜40秒の無呼吸区間1つと、.pow と同じ長さの .snr */
	static String analysedRecord(Context ctx, int hour, int wakeAfterMin) throws Exception {
		// monthsBack 0, day 3, the given hour, analysed state and level 2, waking wakeAfterMin
		// minutes later. For example, hour 23 with 425 minutes gives 23:00 to 06:05, which is 7 h
		// 5 min.
		String saveName = Records.saveName(Records.makeOn(ctx, "member-1", 0, 3, hour,
				SqliteSASVoice.SAS_ANALYSIS_STATE_ANALYZED, 2, wakeAfterMin));
		// Adds the apnoea section from 20000 to 40000 ms under request id req-3-hour.
		Records.analysed(ctx, saveName, "req-3-" + hour, 20000, 40000);
		return saveName;
	}

	/** リストの先頭の行メニュー「分析結果」から開く */
	static RecAnalysisActivity openFromList(RecListActivity list) {
		// Row 0 is the newest record. For an analysed record the first menu item is the result
		// entry, as RecListActivityTest checks.
		list.getListView().performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The list starts the result screen for a result, so the intent is taken from the
		// for-result queue.
		Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(RecAnalysisActivity.class, intent).setup().get();
	}

	static String text(android.app.Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	static int background(android.app.Activity act, int id) {
		// Compares resource ids because the condition buttons show their state only through the
		// background drawable.
		return shadowOf(act.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/**
	 * Clicks an info button, checks that the newest dialog is showing with the expected title,
	 * then checks that its OK button dismisses it.
	 */
	private void description(RecAnalysisActivity act, int button, int title) {
		act.findViewById(button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(ctx.getString(title), shadowOf(dialog).getTitle().toString());
		dialog.findViewById(R.id.btn_ok).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void anAnalysedRecordShowsItsValuesConditionsGraphsAndPages() throws Exception {
		analysedRecord(ctx, 23, 425);
		RecAnalysisActivity act = openFromList(Host.open(RecListActivity.class, "member-1"));

		assertEquals("23:00:00", text(act, R.id.analysis_bedintime_value));
		assertEquals("06:05:00", text(act, R.id.analysis_bedouttime_value));
		assertEquals("07:05:00", text(act, R.id.analysis_sleeptime_value));
		assertEquals("31.5％", text(act, R.id.analysis_snoringratio_value));
		assertEquals("12回", text(act, R.id.analysis_snoringgap_value));
		// A level-2 record is shown with the level3 drawable and the danger text.
		assertEquals(R.drawable.level3,
				shadowOf(((ImageView) act.findViewById(R.id.analysis_result_icon)).getDrawable()).getCreatedFromResId());
		assertEquals(ctx.getString(R.string.analysis_support_danger), text(act, R.id.analysis_result_value));
		assertEquals(R.drawable.condition_high_on, background(act, R.id.analysis_tired_high));
		assertEquals(R.drawable.condition_nothing_off, background(act, R.id.analysis_tired_zero));
		assertEquals(R.drawable.condition_few_on, background(act, R.id.analysis_exercise_low));
		assertEquals(R.drawable.condition_nothing_on, background(act, R.id.analysis_alcohol_zero));
		assertEquals("メモ", text(act, R.id.analysis_memo_value));

		// Pixel (5,5) of the section icon serves as its colour signature. Any graph pixel of
		// exactly that colour counts as the icon having been drawn.
		int icon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.icon_1_30).getPixel(5, 5);
		Bitmap graph = Host.drawn(act.findViewById(R.id.powerView1));
		int iconPixels = 0;
		for (int x = 0; x < graph.getWidth(); x++)
			for (int y = 0; y < graph.getHeight(); y++)
				if (graph.getPixel(x, y) == icon) iconPixels++;
		assertTrue(iconPixels > 0);

		description(act, R.id.analysis_snoringratio_threshold, R.string.analysis_snoringratio_description);
		description(act, R.id.analysis_snoringgap_threshold, R.string.analysis_snoringgap_description);
		act.findViewById(R.id.analysis_sample_btn).performClick();
		Intent sample = shadowOf(act).getNextStartedActivity();
		assertEquals(AboutMenuActivity.class.getName(), sample.getComponent().getClassName());
		assertEquals(ctx.getString(R.string.about_sample), sample.getStringExtra(ctx.getString(R.string.extra_menu_url)));
	}

	@Test
	public void aMissingSnrShowsItsMessage() throws Exception {
		String saveName = analysedRecord(ctx, 23, 425);
		// Only the .snr is removed; the record and its other files stay.
		new File(FileManager.getArchiveFileName(ctx, saveName, "snr")).delete();
		RecAnalysisActivity act = openFromList(Host.open(RecListActivity.class, "member-1"));

		assertEquals(ctx.getString(R.string.error_no_snrfile),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The values stay empty after the error, so nothing from the record is filled in.
		assertEquals("", text(act, R.id.analysis_bedintime_value));
	}

	/** 3秒ごとの1バイトの値を持つ .pow を書き、幅 800 のグラフに startMsec から描く (snr は長さ snrBytes の .snr、0 ならなし) */
	private Bitmap graph(byte[] values, long startMsec, int snrBytes) throws Exception {
		File pow = new File(ctx.getCacheDir(), "g.pow"), snr = new File(ctx.getCacheDir(), "g.snr");
		// A 44-byte header plus one byte per value, all little-endian. The header holds an 8-byte
		// tag, the chunk length (values plus 32), an 8-byte tag, then short 1, ints 3000, 9000 and
		// 8000, short 16, the data tag and the data length.
		ByteBuffer b = ByteBuffer.allocate(44 + values.length).order(ByteOrder.LITTLE_ENDIAN);
		b.put("ANIMOFF ".getBytes()).putInt(values.length + 32).put("POW fmt ".getBytes()).putShort((short) 1)
				.putInt(3000).putInt(9000).putInt(8000).putShort((short) 16).put("data".getBytes())
				.putInt(values.length).put(values);
		Files.write(pow.toPath(), b.array());
		Files.write(snr.toPath(), new byte[snrBytes]);
		PowerView view = new PowerView(ctx, null);
		// Offset 0 and startMsec place the first value on the time axis. False here would mean the
		// file was rejected.
		assertTrue(view.setPowerFile(pow.getPath(), 0, startMsec));
		if (snrBytes > 0) view.setSnrFile(snr.getPath());
		// A fixed 800 × 100 layout, so pixel columns map onto a known width.
		view.measure(MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY));
		view.layout(0, 0, 800, 100);
		return Host.drawn(view);
	}

	private static int lastDrawn(Bitmap g, int y) {
		// Returns the rightmost non-transparent column of row y. The row must hold one, because
		// the loop has no other stop.
		for (int x = g.getWidth() - 1; ; x--) if (g.getPixel(x, y) != 0) return x;
	}

	@Test
	public void aPowerGraphKeepsToItsTimeAxisAndDrawsPastAShortSnr() throws Exception {
		byte[] values = new byte[1200];
		// 1200 values at 3 s each span 60 minutes. The first 600 (30 minutes) are loud at -10 and
		// the rest are quiet at -60.
		for (int i = 0; i < values.length; i++) values[i] = (byte) (i < 600 ? -10 : -60);
		Bitmap g = graph(values, 0, 0);
		int first = 0;
		while (g.getPixel(first, 75) == 0) first++;
		// 前半30分の大きな音は、グラフの幅 (最下行の棒の並び) のちょうど半分まで
		assertEquals((lastDrawn(g, 99) - first) / 2.0, lastDrawn(g, 75) - first, 3);

		// Starts 30 minutes in with a .snr of only 100 bytes, shorter than the 1200 values.
		// setPowerFile must still return true and drawing must not throw.
		graph(values, 1800000, 100);
	}
}
