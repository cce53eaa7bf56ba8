/*
 * Checks the calendar screen over records made for member-1. Each day cell's status follows that
 * day's records, and tapping a day's cell lists its records. The month arrows are found by colour
 * in the rendered MonthControl and tapped where they are drawn, which moves the shown month. Other
 * tests open a recording from a tapped day after a recording result comes back, and check a
 * wrap-content MonthControl that has no text size. A last test checks that unmounted storage shows
 * a warning, disables recording and hides all records.
 */
package jp.co.fentenia.android.app.SnoringCheckD;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.MonthDisplayHelper;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import jp.co.fentenia.android.app.SnoringCheckD.adapter.RecVoiceInfo;
import jp.co.fentenia.android.app.SnoringCheckD.sqlite.SqliteSASVoice;
import jp.co.fentenia.android.view.CalendarInfo;
import jp.co.fentenia.android.view.CalendarView;
import jp.co.fentenia.android.view.MonthControl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** カレンダー画面: 日ごとの状態、日の選択、月送り */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecCalendarActivityTest {

	private Context ctx;
	/**
	 * Taken in setUp; days and months in the assertions are relative to it.
	 */
	private Calendar today;

	@Before
	public void setUp() {
		ctx = Host.member("member-1");
		today = Calendar.getInstance();
	}

	/** 今月の day 日 hour 時 (monthsBack か月前) の分析済み記録 */
	private void record(int monthsBack, int day, int hour, int level) throws Exception {
		// Each record has 420 minutes of sleep; level picks the status shown for its day.
		Records.makeOn(ctx, "member-1", monthsBack, day, hour, SqliteSASVoice.SAS_ANALYSIS_STATE_ANALYZED, level, 420);
	}

	/** 月送りの矢印 (年月の文字と同じ色の三角) を描かれた位置で押す */
	static void tapArrow(MonthControl control, boolean next) {
		Bitmap bmp = Host.drawn(control);
		// Scans the middle row of the rendered control, from the left for the previous arrow and
		// from the right for the next one.
		int y = bmp.getHeight() / 2, found = -1;
		for (int i = 0; i < bmp.getWidth(); i++) {
			int x = next ? bmp.getWidth() - 1 - i : i;
			// The first pixel in the arrow colour is the arrow's outermost point.
			if (bmp.getPixel(x, y) == 0xff4682b4) { found = x; break; }
		}
		// Taps 4 pixels inward from that outermost point, so the touch lands on the arrow itself.
		Host.tap(control, next ? found - 4 : found + 4, y);
	}

	static ArrayList<CalendarInfo> cells(RecCalendarActivity act) {
		return ((CalendarView) act.findViewById(R.id.CalendarView)).getCellInfoList();
	}

	@Test
	public void daysCarryTheirStatusTappingADayListsItAndArrowsMoveTheMonth() throws Exception {
		// Days 3 and 10, or 4 and 11 when today is that date, so neither marked day is today.
		int high = today.get(Calendar.DATE) == 3 ? 4 : 3, middle = today.get(Calendar.DATE) == 10 ? 11 : 10;
		record(0, high, 23, 2);
		// A second, level-0 record on the same day; the day still shows HIGH.
		record(0, high, 1, 0);
		record(0, middle, 22, 1);
		// Day 5, twelve months back, reached later by twelve presses of the previous arrow.
		record(12, 5, 22, 2);
		RecCalendarActivity act = Host.open(RecCalendarActivity.class, "member-1");

		for (CalendarInfo cell : cells(act)) {
			assertEquals(today.get(Calendar.YEAR), cell.getYear());
			assertEquals(cell.getDay() == high ? CalendarInfo.Status.HIGH
					: cell.getDay() == middle ? CalendarInfo.Status.MIDDLE : CalendarInfo.Status.NONE, cell.getStatus());
		}
		// No day has been tapped yet, so the list is empty.
		assertEquals(0, act.getListAdapter().getCount());

		tapDay(act, high);
		assertEquals(2, act.getListAdapter().getCount());
		// The 23 o'clock record is listed before the 1 o'clock record of the same day.
		assertEquals(23, hour((RecVoiceInfo) act.getListAdapter().getItem(0)));
		assertEquals(1, hour((RecVoiceInfo) act.getListAdapter().getItem(1)));

		MonthControl control = act.findViewById(R.id.monthControl);
		tapArrow(control, false);
		Calendar previous = Calendar.getInstance();
		previous.add(Calendar.MONTH, -1);
		// Calendar months are 0-based and cells are 1-based. If today is in January, the previous
		// month is 11 in Calendar and 12 in the cell.
		assertEquals(previous.get(Calendar.MONTH) + 1, cells(act).get(0).getMonth());
		// Eleven more presses make twelve in all, which lands on the same month last year.
		for (int i = 0; i < 11; i++) {
			tapArrow(control, false);
		}
		for (CalendarInfo cell : cells(act)) {
			assertEquals(today.get(Calendar.YEAR) - 1, cell.getYear());
			assertEquals(cell.getDay() == 5 ? CalendarInfo.Status.HIGH : CalendarInfo.Status.NONE, cell.getStatus());
		}
	}

	/** 今月の day 日のセルを叩く */
	private void tapDay(RecCalendarActivity act, int day) {
		CalendarView view = act.findViewById(R.id.CalendarView);
		// Draws the view before its width and height are used for the cell grid.
		Host.drawn(view);
		MonthDisplayHelper month = new MonthDisplayHelper(today.get(Calendar.YEAR), today.get(Calendar.MONTH));
		// Cells are width/7 wide (integer division) and 0.8 of that high, in six rows stacked up
		// from the bottom edge. For example, width 700 and height 600 put a day in row 0, column 2
		// at x 250 and y 600 - 5.5 × 80 = 160.
		float cellWidth = view.getWidth() / 7, cellHeight = view.getWidth() * 0.8f / 7;
		Host.tap(view, (month.getColumnOf(day) + 0.5f) * cellWidth,
				view.getHeight() - (6 - month.getRowOf(day) - 0.5f) * cellHeight);
	}

	@Test
	public void afterARecordingEndsARowOfTheTappedDayOpensThatRecording() throws Exception {
		int day = today.get(Calendar.DATE) == 3 ? 4 : 3;
		record(0, day, 23, 2);
		record(0, day, 1, 0);
		// Reports free blocks on external storage before the screen opens.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
		RecCalendarActivity act = Host.open(RecCalendarActivity.class, "member-1");
		act.findViewById(R.id.calendaractivity_record).performClick();
		ArrayList<String> ids = new ArrayList<>(Arrays.asList("voice-1"));
		// Returns the recording screen's result as code 3, with the ended flag, the new voice id
		// and the list of ids.
		shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivityForResult().intent, 3, new Intent()
				.putExtra(ctx.getString(R.string.extra_recended), true).putExtra(ctx.getString(R.string.extra_voiceid), "voice-1")
				.putExtra(ctx.getString(R.string.extra_array_voiceid), ids));

		tapDay(act, day);
		RecVoiceInfo second = (RecVoiceInfo) act.getListAdapter().getItem(1);
		// Clicks the second row; the dialog title must be that row's record name.
		act.getListView().performItemClick(null, 1, 1);
		assertEquals(second.getName(), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void aWrapContentMonthControlWithoutTextSizeShowsItsArrows() {
		// An empty attribute set leaves the text size unset.
		MonthControl control = new MonthControl(ctx, Robolectric.buildAttributeSet().build());
		control.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// At most 320 wide with unconstrained height, as a wrap-content view under a 320-pixel
		// parent is measured.
		control.measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		control.layout(0, 0, control.getMeasuredWidth(), control.getMeasuredHeight());
		int month = control.getInfo().getMonth();
		tapArrow(control, true);
		// Months are 1-based, so 12 wraps to 1.
		assertEquals(month % 12 + 1, control.getInfo().getMonth());
	}

	private static int hour(RecVoiceInfo voice) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(voice.getDate());
		return c.get(Calendar.HOUR_OF_DAY);
	}

	@Test
	public void withoutStorageTheCalendarWarnsDisablesRecordingAndShowsNoRecords() throws Exception {
		// A record on today's date, which must still not mark any cell.
		record(0, today.get(Calendar.DATE), 1, 2);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		RecCalendarActivity act = Host.open(RecCalendarActivity.class, "member-1");

		assertEquals(ctx.getString(R.string.sdcard_warn),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(act.findViewById(R.id.calendaractivity_record).isEnabled());
		for (CalendarInfo cell : cells(act)) {
			assertEquals(CalendarInfo.Status.NONE, cell.getStatus());
		}
		assertEquals(0, act.getListAdapter().getCount());
	}
}
