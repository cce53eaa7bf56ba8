/*
 * Builds a five-record list from fixed timestamp strings and checks the list operations the
 * screens use: keeping the records whose date starts with a given prefix, sorting by date in both
 * directions with ties kept in insertion order, and finding a record by voice id. Each test calls
 * records() for a fresh list, so changing a record in one test cannot affect another.
 */
package jp.co.fentenia.android.app.SnoringCheckD.adapter;

import static org.junit.Assert.*;

import android.content.res.Resources;

import jp.co.fentenia.util.HashCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of the record list that the calendar and list screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class RecVoiceInfoArrayTest {

	/**
	 * The timestamps are out of order. Three fall in one month, one sits in the last millisecond
	 * of the month before and one falls in the month after, so a prefix filter must keep exactly
	 * three.
	 */
	private static final String[] DATES = { "2024-05-02 23:10:00.000", "2024-06-01 00:30:00.000",
			"2024-05-20 22:00:00.000", "2024-04-30 23:59:59.999", "2024-05-11 01:00:00.000" };

	/**
	 * Each record's id is HashCode.crypt of its own timestamp, so a test can recompute any
	 * record's id from the string. The name keeps the first 19 characters, with the space turned
	 * into '_' and the colons into '-', which drops the milliseconds.
	 */
	private static RecVoiceInfoArray records() throws Exception {
		RecVoiceInfoArray voices = new RecVoiceInfoArray();
		for (String date : DATES) {
			RecVoiceInfo voice = new RecVoiceInfo();
			voice.setVoiceId(HashCode.crypt(date));
			voice.setName(date.substring(0, 19).replace(' ', '_').replace(':', '-'));
			voice.setDate(date);
			voices.add(voice);
		}
		return voices;
	}

	@Test
	public void monthShowsItsRecordsNewestFirst() throws Exception {
		// The "%1$02d" format pads 5 to "05", so the prefix matches the zero-padded month in the
		// timestamps; an unpadded "5" would match nothing. Filtering happens first, so only the
		// three in-month records get sorted.
		RecVoiceInfoArray month = records().getListLikeDate("2024-" + String.format("%1$02d", 5))
				.getListOrderByDateDesc();
		assertEquals(3, month.size());
		assertEquals("2024-05-20 22:00:00.000", month.get(0).getDateOfStr());
		assertEquals("2024-05-11 01:00:00.000", month.get(1).getDateOfStr());
		assertEquals("2024-05-02 23:10:00.000", month.get(2).getDateOfStr());
	}

	@Test
	public void recordsOfTheSameTimeKeepTheirOrderInBothSorts() throws Exception {
		RecVoiceInfoArray voices = records();
		// Giving the last record the timestamp of index 2 creates a tie. Descending gives indexes
		// 1, 2, 4, 0, 3 and ascending gives 3, 0, 2, 4, 1, so in both sorts index 2 comes before
		// index 4, as it did in the list. assertSame checks that the sorted lists hold the same
		// objects.
		voices.get(4).setDate(DATES[2]);
		RecVoiceInfoArray desc = voices.getListOrderByDateDesc();
		assertSame(voices.get(2), desc.get(1));
		assertSame(voices.get(4), desc.get(2));
		assertSame(voices.get(2), voices.getListOrderByDateAsc().get(2));
		assertSame(voices.get(4), voices.getListOrderByDateAsc().get(3));
	}

	@Test
	public void lookUpByVoiceIdFindsTheRecordOrThrows() throws Exception {
		RecVoiceInfoArray voices = records();
		// The lookup returns a one-element list rather than the record itself.
		RecVoiceInfoArray found = voices.getListSelectByVoiceID(HashCode.crypt("2024-05-20 22:00:00.000"));
		assertEquals(1, found.size());
		assertEquals("2024-05-20_22-00-00", found.get(0).getName());
		// An id that matches no record throws Resources.NotFoundException instead of giving an
		// empty list, so callers have to catch it.
		assertThrows(Resources.NotFoundException.class,
				() -> voices.getListSelectByVoiceID(HashCode.crypt("2024-05-21 22:00:00.000")));
	}
}
