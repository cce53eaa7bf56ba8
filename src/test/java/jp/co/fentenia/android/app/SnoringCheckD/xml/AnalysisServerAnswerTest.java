/*
 * Feeds fixed XML bodies to the two response parsers through an AapHttpResponse that wraps a 200
 * Apache response, then reads what parse() exposes. That includes the outer status, the request
 * id, the analysis status and values, the sections, and the error number for an unusable body.
 * upload() and result() call parse() before they return, so the getters are always read after
 * parsing.
 */
package jp.co.fentenia.android.app.SnoringCheckD.xml;

import static org.junit.Assert.*;

import java.util.ArrayList;

import jp.co.fentenia.android.app.SnoringCheckD.userinfo.AnalyzeSectionInfo;
import jp.co.fentenia.android.http.AapHttpResponse;
import jp.co.fentenia.android.http.AapHttpResponseException;
import jp.co.fentenia.android.xml.AapXmlParserException;

import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The analysis server's answers (setPower, getResult) as the upload and result tasks read them. */
@RunWith(RobolectricTestRunner.class)
public class AnalysisServerAnswerTest {

	private static final String DECL = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";

	/**
	 * The status is always 200 and the body is UTF-8 text, so any failure here comes from the body
	 * alone.
	 */
	private static AapHttpResponse response(String body) {
		BasicHttpResponse res = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
		res.setEntity(new StringEntity(body, "UTF-8"));
		return new AapHttpResponse(res);
	}

	private static SASDemoXmlAnalyzeMtdParser upload(String body) throws Exception {
		SASDemoXmlAnalyzeMtdParser psr = new SASDemoXmlAnalyzeMtdParser(response(body));
		psr.parse();
		return psr;
	}

	/**
	 * Wraps the given inner elements in a body with outer status 0 and request id r0001. Each
	 * result test then changes only the analysis part. Two status elements exist: the outer one
	 * under sas and the inner one under info.
	 */
	private static SASDemoXmlResultMtdParser result(String info) throws Exception {
		SASDemoXmlResultMtdParser psr = new SASDemoXmlResultMtdParser(response(DECL
				+ "<sas version=\"1.0\">\n  <status>0</status>\n  <info>\n    <request_id>r0001</request_id>\n"
				+ info + "  </info>\n</sas>\n"));
		psr.parse();
		return psr;
	}

	@Test
	public void acceptedUploadGivesRequestId() throws Exception {
		SASDemoXmlAnalyzeMtdParser psr = upload(DECL
				+ "<sas version=\"1.0\"><status>0</status><info><request_id>r0001</request_id></info></sas>");
		assertEquals(0, psr.getStatus());
		assertEquals("r0001", psr.getRequestId());
	}

	@Test
	public void refusedUploadGivesItsStatusWithoutId() throws Exception {
		// A non-zero outer status such as 12 parses without error and leaves the request id null.
		SASDemoXmlAnalyzeMtdParser psr = upload(DECL + "<sas version=\"1.0\"><status>12</status></sas>");
		assertEquals(12, psr.getStatus());
		assertNull(psr.getRequestId());
	}

	@Test
	public void acceptedUploadWithoutRequestIdFails() {
		// Outer status 0 with no request_id is treated as an error: AapHttpResponseException with
		// error number 4.
		AapHttpResponseException e = assertThrows(AapHttpResponseException.class,
				() -> upload(DECL + "<sas version=\"1.0\"><status>0</status></sas>"));
		assertEquals(4, e.getErrorNo());
	}

	@Test
	public void bodyThatIsNotXmlFails() {
		// A body that is not XML throws AapXmlParserException instead, also with error number 4.
		AapXmlParserException e = assertThrows(AapXmlParserException.class,
				() -> upload("Internal Server Error"));
		assertEquals(4, e.getErrorNo());
	}

	@Test
	public void finishedAnalysisGivesEveryValueAndSection() throws Exception {
		// Inner status 1 maps to ANALISIS_STATUS_DONE. Ratio, gapcount and level come back as
		// strings, while section bounds come back as numbers.
		SASDemoXmlResultMtdParser psr = result("    <status>1</status>\n    <ratio>180</ratio>\n"
				+ "    <gapcount>30</gapcount>\n    <level>2</level>\n    <sections count=\"2\">\n"
				+ "      <section><start>1000</start><end>5000</end></section>\n"
				+ "      <section><start>3700000</start><end>3720000</end></section>\n    </sections>\n");
		// getStatus gives the outer status 0, not the inner 1.
		assertEquals(0, psr.getStatus());
		assertEquals("r0001", psr.getRequestId());
		assertEquals(SASDemoXmlResultMtdParser.ANALISIS_STATUS_DONE, psr.getAlzStatus());
		assertEquals("180", psr.getRatio());
		assertEquals("30", psr.getGapcount());
		assertEquals("2", psr.getLevel());
		assertEquals(2, psr.getCntSection());
		ArrayList<AnalyzeSectionInfo> sections = psr.getSectionArray();
		assertEquals(2, sections.size());
		assertEquals(1000, sections.get(0).getStart());
		assertEquals(5000, sections.get(0).getEnd());
		assertEquals(3700000, sections.get(1).getStart());
		assertEquals(3720000, sections.get(1).getEnd());
	}

	@Test
	public void runningAnalysisGivesOnlyItsStatus() throws Exception {
		// Inner status 0 maps to ANALISIS_STATUS_DOING. A missing value gives null, and the
		// section list is empty rather than null.
		SASDemoXmlResultMtdParser psr = result("    <status>0</status>\n");
		assertEquals(SASDemoXmlResultMtdParser.ANALISIS_STATUS_DOING, psr.getAlzStatus());
		assertNull(psr.getRatio());
		assertTrue(psr.getSectionArray().isEmpty());
	}

	@Test
	public void moreSectionsCountedThanGivenFails() {
		// count="2" with only one section element must fail with error number 4.
		AapHttpResponseException e = assertThrows(AapHttpResponseException.class,
				() -> result("    <status>1</status><ratio>180</ratio><gapcount>30</gapcount><level>2</level>\n"
						+ "    <sections count=\"2\"><section><start>1000</start><end>5000</end></section></sections>\n"));
		assertEquals(4, e.getErrorNo());
	}
}
