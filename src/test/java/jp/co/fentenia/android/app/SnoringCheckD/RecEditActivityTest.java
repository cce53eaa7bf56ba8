/*
 * Checks the record edit screen reached from the result screen's edit button. setUp makes an
 * analysed record that sleeps at 01:00 for 360 minutes, opens its result screen from the list,
 * clicks edit and builds the edit activity from the started intent. The tests change the times,
 * conditions and memo through the dialogs and buttons. They then read the stored row back and
 * return the edit result to the result screen.
 */
package jp.co.fentenia.android.app.SnoringCheckD;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.EditText;

import jp.co.fentenia.android.app.SnoringCheckD.adapter.RecVoiceInfo;
import jp.co.fentenia.android.app.SnoringCheckD.sqlite.SqliteSASVoice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** 記録の編集: 分析結果画面の「編集」から開く */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecEditActivityTest {

	private Context ctx;
	private RecAnalysisActivity analysis;
	/**
	 * The request the result screen started; it is reused when the edit result is delivered back.
	 */
	private IntentForResult toEdit;
	private RecEditActivity edit;

	@Before
	public void setUp() throws Exception {
		ctx = Host.member("member-1");
		// Sleep at 01:00 for 360 minutes, so wake-up is 07:00.
		RecAnalysisActivityTest.analysedRecord(ctx, 1, 360);
		analysis = RecAnalysisActivityTest.openFromList(Host.open(RecListActivity.class, "member-1"));
		analysis.findViewById(R.id.analysis_edit_btn).performClick();
		toEdit = shadowOf(analysis).getNextStartedActivityForResult();
		edit = Robolectric.buildActivity(RecEditActivity.class, toEdit.intent).setup().get();
	}

	private void setTime(int field, int hour, int minute) {
		edit.findViewById(field).performClick();
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Sets the picker directly and confirms with the positive button, as choosing a time
		// would.
		dialog.updateTime(hour, minute);
		Host.press(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	private String[] row() {
		// Reads the first row of the voice table; setUp makes exactly one record.
		SqliteSASVoice db = new SqliteSASVoice(ctx, 1);
		Cursor c = db.getCursor();
		c.moveToFirst();
		// Characters 11 to 15 of the stored start and end hold HH:mm, as in 01:30. Conditions and
		// memo come back as their stored strings.
		String[] row = { c.getString(c.getColumnIndex("_sleep_start")).substring(11, 16),
				c.getString(c.getColumnIndex("_sleep_end")).substring(11, 16), c.getString(c.getColumnIndex("_tired")),
				c.getString(c.getColumnIndex("_exercise")), c.getString(c.getColumnIndex("_alcohol")),
				c.getString(c.getColumnIndex("_memo")) };
		c.close();
		db.close();
		return row;
	}

	@Test
	public void editedTimesConditionsAndMemoUpdateTheRowAndGoBackToTheResult() {
		setTime(R.id.edit_value_sleep, 1, 30);
		setTime(R.id.edit_value_wakeup, 6, 45);
		edit.findViewById(R.id.edit_tired_low_off).performClick();
		edit.findViewById(R.id.edit_exercise_high_off).performClick();
		edit.findViewById(R.id.edit_alcohol_mid_off).performClick();
		((EditText) edit.findViewById(R.id.edit_value_memo)).setText("よく眠れた");
		edit.findViewById(R.id.edit_finish).performClick();

		assertTrue(edit.isFinishing());
		// Low tiredness, high exercise and mid alcohol are stored as 1, 3 and 2.
		assertArrayEquals(new String[] { "01:30", "06:45", "1", "3", "2", "よく眠れた" }, row());
		RecVoiceInfo back = (RecVoiceInfo) shadowOf(edit).getResultIntent()
				.getSerializableExtra(ctx.getString(R.string.extra_voiceinfo));
		assertEquals("01:30", back.getSleepStartHHMM());
		assertEquals(3, back.getExercise());
		// Delivering the result is what updates the result screen. 01:30 to 06:45 gives 05:15 of
		// sleep.
		shadowOf(analysis).receiveResult(toEdit.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("01:30:00", RecAnalysisActivityTest.text(analysis, R.id.analysis_bedintime_value));
		assertEquals("05:15:00", RecAnalysisActivityTest.text(analysis, R.id.analysis_sleeptime_value));
		assertEquals(R.drawable.condition_low_on, RecAnalysisActivityTest.background(analysis, R.id.analysis_tired_low));
		assertEquals("よく眠れた", RecAnalysisActivityTest.text(analysis, R.id.analysis_memo_value));
	}

	@Test
	public void aWakeUpBeforeTheSleepTimeShowsItsMessageAndChangesNothing() {
		// 00:30 is earlier than the 01:00 sleep time.
		setTime(R.id.edit_value_wakeup, 0, 30);
		((EditText) edit.findViewById(R.id.edit_value_memo)).setText("よく眠れた");
		edit.findViewById(R.id.edit_finish).performClick();

		assertEquals(ctx.getString(R.string.error_timerelation_sleep),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(edit.isFinishing());
		// The row still holds the setUp values, and the typed memo is not saved.
		assertArrayEquals(new String[] { "01:00", "07:00", "3", "1", "0", "メモ" }, row());
	}
}
