/*
 * Checks the record list screen for member-1. Only the selected month's records are shown, newest
 * first, each row with its date, sleep time and a state or level icon. A tapped row offers menu
 * items that depend on the record's state and on whether its wave file exists. The previous-month
 * arrow switches to last month's records, and unmounted storage shows a warning, disables
 * recording and shows no rows.
 */
package jp.co.fentenia.android.app.SnoringCheckD;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.co.fentenia.android.app.SnoringCheckD.sqlite.SqliteSASVoice;
import jp.co.fentenia.android.view.MonthControl;
import jp.co.fentenia.util.FileManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** リスト画面: 選んだ月の記録を新しい順に、記録の状態に応じた行メニュー */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecListActivityTest {

	private Context ctx;

	@Before
	public void setUp() {
		ctx = Host.member("member-1");
	}

	private String[] menuOf(RecListActivity act, int position) {
		ListView list = act.getListView();
		list.performItemClick(null, position, 0);
		// Items of the menu dialog that the row click opens, as strings.
		return toStrings(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
	}

	private static String[] toStrings(CharSequence[] items) {
		String[] out = new String[items.length];
		for (int i = 0; i < items.length; i++) out[i] = items[i].toString();
		return out;
	}

	private void assertRow(RecListActivity act, int position, Date date, String sleep, int icon) {
		// Builds the row view directly from the adapter, without scrolling the list.
		View row = act.getListAdapter().getView(position, null, act.getListView());
		// Month, day and Japanese weekday, in the same format the row uses.
		assertEquals(new SimpleDateFormat("M月d日(EEE)", Locale.JAPANESE).format(date),
				((TextView) row.findViewById(R.id.list_item_date)).getText().toString());
		assertEquals(sleep, ((TextView) row.findViewById(R.id.list_item_sleepingtime)).getText().toString());
		assertEquals(icon, shadowOf(((ImageView) row.findViewById(R.id.list_icon)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void theMonthsRecordsNewestFirstWithTheMenuTheirStateAllows() throws Exception {
		Date analysed = Records.makeOn(ctx, "member-1", 0, 3, 23, SqliteSASVoice.SAS_ANALYSIS_STATE_ANALYZED, 2, 425);
		Date analysing = Records.makeOn(ctx, "member-1", 0, 3, 1, SqliteSASVoice.SAS_ANALYSIS_STATE_ANALYZING, 0, 300);
		Date notAnalysed = Records.makeOn(ctx, "member-1", 0, 10, 22, SqliteSASVoice.SAS_ANALYSIS_STATE_NON, 0, 480);
		// Removes the not-analysed record's wave file, which drops the delete-wave entry from its
		// menu.
		new File(FileManager.getArchiveFileName(ctx, Records.saveName(notAnalysed))).delete();
		// Last month, day 15, hour 0, level 1, 61 minutes; it is not listed until the month
		// changes.
		Date lastMonth = Records.makeOn(ctx, "member-1", 1, 15, 0, SqliteSASVoice.SAS_ANALYSIS_STATE_ANALYZED, 1, 61);
		RecListActivity act = Host.open(RecListActivity.class, "member-1");

		// Only the three records of this month.
		assertEquals(3, act.getListAdapter().getCount());
		// Day 10 comes first, then day 3 at 23 before day 3 at 1.
		assertRow(act, 0, notAnalysed, "8時間0分", R.drawable.icon_analyze_non_48);
		assertRow(act, 1, analysed, "7時間5分", R.drawable.level3);
		assertRow(act, 2, analysing, "5時間0分", R.drawable.icon_analyze_ing_48);
		String edit = ctx.getString(R.string.listactivity_list_edit);
		String history = ctx.getString(R.string.listactivity_list_delete_history);
		String wav = ctx.getString(R.string.listactivity_list_delete_wavfile);
		// Not analysed and without a wave file: start analysis, edit and delete history.
		assertArrayEquals(new String[] { ctx.getString(R.string.listactivity_list_start_analyze), edit, history },
				menuOf(act, 0));
		// Analysed: the result entry first, then edit and both deletes.
		assertArrayEquals(new String[] { ctx.getString(R.string.listactivity_list_analyzed), edit, history, wav },
				menuOf(act, 1));
		// Analysing: analyse, edit and both deletes.
		assertArrayEquals(new String[] { ctx.getString(R.string.listactivity_list_analyze), edit, history, wav },
				menuOf(act, 2));

		// Reuses the colour-based arrow tap from the calendar tests.
		RecCalendarActivityTest.tapArrow((MonthControl) act.findViewById(R.id.monthControl), false);
		assertEquals(1, act.getListAdapter().getCount());
		// 61 minutes shows as 1時間1分, and level 1 uses the level2 icon.
		assertRow(act, 0, lastMonth, "1時間1分", R.drawable.level2);
	}

	@Test
	public void withoutStorageTheListWarnsDisablesRecordingAndShowsNoRecords() throws Exception {
		Records.makeOn(ctx, "member-1", 0, 3, 23, SqliteSASVoice.SAS_ANALYSIS_STATE_ANALYZED, 2, 425);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		RecListActivity act = Host.open(RecListActivity.class, "member-1");

		assertEquals(ctx.getString(R.string.sdcard_warn),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(act.findViewById(R.id.listactivity_record).isEnabled());
		assertEquals(0, act.getListAdapter().getCount());
	}
}
