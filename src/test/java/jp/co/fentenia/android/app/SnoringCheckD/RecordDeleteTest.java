/*
 * Drives the record screens through their row and help menus and checks what each delete leaves on
 * disk, in the voice and section tables, and in the list. setUp builds two analysed records for
 * member1, ten seconds apart. Each test therefore starts with six archive files, two voice rows
 * and one section row per analysis id. The two SQLite helpers are opened only for checking and are
 * closed after each test. rowMenu and completeDelete chain taps on the latest dialog, so each step
 * relies on the previous one having opened a new dialog.
 */
package jp.co.fentenia.android.app.SnoringCheckD;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.Calendar;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import jp.co.fentenia.android.app.SnoringCheckD.adapter.RecVoiceInfo;
import jp.co.fentenia.android.app.SnoringCheckD.sqlite.SqliteSASSection;
import jp.co.fentenia.android.app.SnoringCheckD.sqlite.SqliteSASVoice;
import jp.co.fentenia.util.FileManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Deleting a record's history or its audio from the row menu, and the help menu's complete delete. */
@RunWith(RobolectricTestRunner.class)
public class RecordDeleteTest {
	private static final String[] EXTENSIONS = { "wav", "pow", "snr" };
	private Context ctx;
	private String older;
	private String newer;
	private SqliteSASVoice voices;
	private SqliteSASSection sections;

	@Before
	public void setUp() throws Exception {
		ctx = Host.member("member1");
		// Both records fall on the current day, at 00:00:10 and 00:00:20. Save names have second
		// resolution, so the ten-second step keeps their files apart.
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 10);
		older = Records.makeAnalysed(ctx, "member1", day.getTime(), "req1");
		day.add(Calendar.SECOND, 10);
		newer = Records.makeAnalysed(ctx, "member1", day.getTime(), "req2");
		voices = new SqliteSASVoice(ctx, 1);
		sections = new SqliteSASSection(ctx, 1);
	}

	@After
	public void tearDown() {
		voices.close();
		sections.close();
	}

	/** 行をタップしてメニューの which 番を選び、出てきた確認ダイアログを返す */
	private static AlertDialog rowMenu(ListActivity screen, int row, int which) {
		// Tapping the row opens its menu as the latest dialog. The item click then opens the
		// confirmation, which becomes the new latest dialog that is returned.
		screen.getListView().performItemClick(null, row, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static int rows(Cursor cursor) {
		int count = cursor.getCount();
		// The cursor is closed here so the count helper leaves no cursor open.
		cursor.close();
		return count;
	}

	private boolean exists(String saveName, String extension) {
		return new File(FileManager.getArchiveFileName(ctx, saveName, extension)).exists();
	}

	@Test
	public void deleteHistoryRemovesFilesRowAndSections() {
		RecCalendarActivity calendar = Host.open(RecCalendarActivity.class, "member1");
		RecVoiceInfo record = (RecVoiceInfo) calendar.getListAdapter().getItem(0);
		// Row 0 of the calendar list holds the newer record.
		assertEquals(newer, record.getSaveName());
		// Menu entry 2 is the history delete, and confirming it removes only the newer record.
		Host.press(rowMenu(calendar, 0, 2), DialogInterface.BUTTON_POSITIVE);
		for (String extension : EXTENSIONS) {
			assertFalse(exists(newer, extension));
			assertTrue(exists(older, extension));
		}
		// The voice row for that id and its req2 section row are gone, while the older record's
		// req1 section is kept.
		assertEquals(0, rows(voices.getCursorByVoiceID(record.getVoiceId())));
		assertEquals(0, rows(sections.getCursor("req2")));
		assertEquals(1, rows(sections.getCursor("req1")));
		assertEquals(1, calendar.getListAdapter().getCount());
	}

	@Test
	public void deleteAudioKeepsTheRecordAndThenNoLongerOffersIt() {
		RecListActivity list = Host.open(RecListActivity.class, "member1");
		// Row 1 holds the older record, and menu entry 3 deletes only its audio.
		Host.press(rowMenu(list, 1, 3), DialogInterface.BUTTON_POSITIVE);
		assertFalse(exists(older, "wav"));
		assertTrue(exists(older, "pow"));
		assertTrue(exists(older, "snr"));
		// The voice row and both list rows stay.
		assertEquals(1, rows(voices.getCursorByVoiceID(((RecVoiceInfo) list.getListAdapter().getItem(1)).getVoiceId())));
		assertEquals(2, list.getListAdapter().getCount());
		list.getListView().performItemClick(null, 1, 0);
		// Once the audio is gone, the row menu shows three entries. It had at least four before,
		// since index 3 was used above.
		assertEquals(3, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
	}

	/** ヘルプメニューの「完全削除」を選び、確認ダイアログで OK を ok 回押し、次に button を押す */
	private RecListActivity completeDelete(int ok, int button) {
		RecListActivity list = Host.open(RecListActivity.class, "member1");
		// Help menu entry 3 is the complete delete, which asks for two confirmations.
		list.findViewById(R.id.menu_help).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		for (int i = 0; i < ok; i++) {
			Host.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		}
		Host.press(ShadowAlertDialog.getLatestAlertDialog(), button);
		return list;
	}

	@Test
	public void completeDeleteEmptiesTheAppFolderAfterBothConfirmations() {
		RecListActivity list = completeDelete(1, DialogInterface.BUTTON_POSITIVE);
		// With both confirmations accepted, the app folder has no entries and the list is empty.
		assertEquals(0, new File(FileManager.getAppDir(ctx)).list().length);
		assertEquals(0, list.getListAdapter().getCount());
	}

	@Test
	public void cancellingEitherConfirmationKeepsEverything() {
		// ok=0 cancels the first confirmation, and ok=1 accepts the first and cancels the second.
		// Each pass opens a new list screen.
		for (int ok = 0; ok < 2; ok++) {
			RecListActivity list = completeDelete(ok, DialogInterface.BUTTON_NEGATIVE);
			// The six files are the .wav, .pow and .snr of the two records from setUp.
			assertEquals(6, new File(FileManager.getArchiveDir(ctx)).list().length);
			assertEquals(2, list.getListAdapter().getCount());
		}
	}
}
