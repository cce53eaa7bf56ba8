/*
 * Reads an analysis-request XML response and pulls out the text of the first request_id element
 * after the status element. parse runs the inherited findStartDocument, findRootTag and
 * findStatusTag in order on the shared mParser, and findRequestIdTag then continues from that
 * position. The caller reads the value through getRequestId afterwards. XmlPullParserException and
 * IOException are wrapped as AapXmlParserException code 4, and AapHttpResponseException is
 * rethrown as is.
 */
package jp.co.fentenia.android.app.SnoringCheckD.xml;

import java.io.IOException;
import java.io.InputStream;

import jp.co.fentenia.android.http.AapHttpResponse;
import jp.co.fentenia.android.http.AapHttpResponseException;
import jp.co.fentenia.android.xml.AapXmlParser;
import jp.co.fentenia.android.xml.AapXmlParserException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 分析受付型の解析クラス
 */
public class SASDemoXmlAnalyzeMtdParser extends AapXmlParser {

	/*
	 * リクエストID
	 */
	private String mReqId = null;
	
	/**
	 * コンストラクタ1
	 * 
	 * @param content InputStream
	 * @throws AapXmlParserException
	 */
	public SASDemoXmlAnalyzeMtdParser(InputStream content) throws AapXmlParserException {
		super(content);
	}

	/**
	 * コンストラクタ2
	 * 
	 * @param response AapHttpResponse
	 * @throws AapXmlParserException
	 */
	public SASDemoXmlAnalyzeMtdParser(AapHttpResponse response) throws AapXmlParserException {
		super(response);
	}

	/**
	 * リクエストIDを取得する
	 * 
	 * @return リクエストID
	 */
	public String getRequestId() {
		// null until parse reads request_id text; it may stay null when mStatus is nonzero,
		// because then a missing element is not an error.
		return mReqId;
	}

	/**
	 * XMLの解析を行う。
	 * 解析中に不具合が発生した場合は
	 * AapHttpResponseExceptionまたはAapXmlParserExceptionを
	 * throwする。不具合が発生しなかった場合は
	 * リクエストIDを取得できる。
	 * 
	 * @exception AapXmlParserException
	 * @exception AapHttpResponseException
	 */
	@Override
	public void parse() throws AapXmlParserException, AapHttpResponseException {
		try {
			super.findStartDocument();
			super.findRootTag();
			super.findStatusTag();
			// Must come after findStatusTag, because the search resumes from the event where the
			// inherited steps left mParser.
			findRequestIdTag();
		} catch (XmlPullParserException e) {
			throw new AapXmlParserException(4, e.getMessage());
		} catch (IOException e) {
			throw new AapXmlParserException(4, e.getMessage());
		} catch (AapHttpResponseException e) {
			throw e;
		}
	}

	/**
	 * request_id要素を取得する。
	 *
	 * @throws XmlPullParserException
	 * @throws IOException
	 * @throws AapHttpResponseException
	 */
	private void findRequestIdTag() throws XmlPullParserException, IOException, AapHttpResponseException {
	
		// 開始タグが見つかったかどうか
		boolean isStartTag = false;

		// イベント取得してrequest_id要素を見つける
		int eventType = mParser.next();

		// One event per pass; the loop stops at the end of the document, or earlier when the
		// request_id element closes.
		while (eventType != XmlPullParser.END_DOCUMENT) {

			// 現在の深さを取得しておく
			mCurDepth = mParser.getDepth();

			// 見つけたイベント別の操作
			switch (eventType) {
			// 開始タグの場合
			case XmlPullParser.START_TAG:

				// rootタグ内にあるかどうかチェックする。
				if (mRootDepth < mCurDepth) {
					// request_id要素に進む
					if ("request_id".equals(mParser.getName())) {
						isStartTag = true;
					}
				} else {
					// Reaching a start tag that is not deeper than the root aborts the search, so
					// request_id must be a descendant of the root.
					throw new AapHttpResponseException(AapHttpResponseException.ERROR_XML_PARSER, "Rootタグの中に、request_id要素を見つけられませんでした");
				}
				break;
			
			// 終了タグの場合
			case XmlPullParser.END_TAG:
				// 開始タグが見つかっている場合は終了
				if (isStartTag) {
					// Forcing END_DOCUMENT and continuing skips the trailing next(), so the parser
					// stays on </request_id>.
					eventType = XmlPullParser.END_DOCUMENT;
					continue;
				}
				break;
			// テキストの場合
			case XmlPullParser.TEXT:
				// request_id要素を見つける
				if (isStartTag) {
					mReqId = mParser.getText();
				}
				break;
			}
			// 次のイベントに進む
			eventType = mParser.next();
		}
		// Absence is tolerated when mStatus is nonzero. With status 0, a request_id that is
		// missing or empty (no TEXT event) throws.
		if (mReqId == null && mStatus == 0)
			throw new AapHttpResponseException(AapHttpResponseException.ERROR_XML_PARSER, "request_id要素が見つかりませんでした");
	}
}
