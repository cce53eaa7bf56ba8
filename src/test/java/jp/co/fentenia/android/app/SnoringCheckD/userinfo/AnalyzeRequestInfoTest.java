/*
 * Checks the XML text that getUserInfo builds. The document has a fixed declaration and a sas
 * root, and each set value sits in its own element. Timestamps are formatted to the millisecond
 * and markup characters are escaped. The second test checks that asking for the text again gives a
 * single document of the current values, not one added to the last.
 */
package jp.co.fentenia.android.app.SnoringCheckD.userinfo;

import static org.junit.Assert.assertEquals;

import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The userinfo document the app posts with setPower. */
@RunWith(RobolectricTestRunner.class)
public class AnalyzeRequestInfoTest {

	@Test
	public void userInfoIsTheSasDocumentWithTheValuesSet() throws Exception {
		// GregorianCalendar counts months from zero, so 4 is the fifth month. The added 250 ms
		// must appear as ".250" in every formatted timestamp.
		long date = new GregorianCalendar(2024, 4, 1, 23, 30, 15).getTimeInMillis() + 250;
		AnalyzeRequestInfo ari = new AnalyzeRequestInfo();
		// The '<', '>' and '&' in the id must come back as &lt;, &gt; and &amp;.
		ari.setUserId("suid<1>&2");
		ari.setLength(3600000);
		ari.setLatitude(35.5);
		ari.setLongitude(139.25);
		ari.setDate(date);
		ari.setSleepStart(date);
		// One hour later crosses midnight, so sleepend shows the following day.
		ari.setSleepEnd(date + 3600000);
		ari.setGender(1);
		ari.setBirthYear(1970);
		ari.setBirthMonth(3);
		ari.setBirthDate(21);
		ari.setHeight(170);
		ari.setWeight(65);
		assertEquals("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?><sas version=\"1.0\">"
				+ "<service_id>YOUR_SERVICE_ID</service_id><info><user_id>suid&lt;1&gt;&amp;2</user_id>"
				+ "<date>2024-05-01 23:30:15.250</date><length>3600000</length>"
				+ "<latitude>35.5</latitude><longitude>139.25</longitude>"
				+ "<sleepstart>2024-05-01 23:30:15.250</sleepstart><sleepend>2024-05-02 00:30:15.250</sleepend>"
				+ "<gender>1</gender><birthyear>1970</birthyear><birthmonth>3</birthmonth><birthdate>21</birthdate>"
				+ "<height>170</height><weight>65</weight></info></sas>", ari.getUserInfo());
	}

	@Test
	public void userInfoAskedAgainIsOneDocumentOfTheNewValues() throws Exception {
		AnalyzeRequestInfo ari = new AnalyzeRequestInfo();
		// Even with no values set, two calls must give equal text, so a second call does not add
		// to the first.
		String first = ari.getUserInfo();
		assertEquals(first, ari.getUserInfo());
		// getUserInfo is called once before setRequestId. The expected text after it holds only
		// request_id, in one document, so the earlier call leaves nothing behind.
		AnalyzeResultInfo info = new AnalyzeResultInfo();
		info.getUserInfo();
		info.setRequestId("r0002");
		assertEquals("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?><sas version=\"1.0\">"
				+ "<service_id>YOUR_SERVICE_ID</service_id><info><request_id>r0002</request_id></info></sas>", info.getUserInfo());
	}
}
