/*
 * Checks that a new SqliteVoice helper on the temp voice database sees no rows, even though the
 * previous helper inserted one and was closed. Robolectric's application context backs both
 * helpers.
 */
package jp.co.fentenia.android.app.SnoringCheckD.sqlite;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The temp voice database starts empty with each new helper. */
@RunWith(RobolectricTestRunner.class)
public class SqliteVoiceTest {

	@Test
	public void aNewTempHelperDropsTheRowsOfTheLastOne() {
		Context ctx = RuntimeEnvironment.getApplication();
		SqliteVoice temp = new SqliteVoice(ctx, SqliteVoice.AVM_VOICE_TEMP_DB);
		// The insert has to report true, so that the zero count later shows the row was dropped
		// and not that it was never written.
		assertTrue(temp.insert("v1", "title", "2024-05-01 23:30:15.000", 1000, 0, 16, 8000, 1, null, 0, 0, 0, 0, 0, 0, 0, null));
		temp.close();
		// Same context and database name as before; the only difference is that the helper is new.
		temp = new SqliteVoice(ctx, SqliteVoice.AVM_VOICE_TEMP_DB);
		Cursor cursor = temp.getCursor();
		assertEquals(0, cursor.getCount());
		cursor.close();
		temp.close();
	}
}
