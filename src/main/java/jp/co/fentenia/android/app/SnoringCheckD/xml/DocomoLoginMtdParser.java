/*
 * Reads a login-method XML response and pulls out the text of the first url element after the
 * status element. parse calls the inherited findStartDocument, findRootTag and findStatusTag in
 * that order on the shared pull parser mParser. findForwardUrlTag then carries on from wherever
 * those steps left the parser. The caller reads the result with getForwardUrl once parse returns.
 * Pull-parser and I/O errors become AapXmlParserException with code 4, and
 * AapHttpResponseException passes through unchanged.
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
 * Docomo認証方式のレスポンスの解析を行うクラス。
 */
public class DocomoLoginMtdParser extends AapXmlParser {

	/* Forward URL */
    private String mForwardUrl = null;
    
	/**
	 * コンストラクタ
	 * 
	 * @param content InputStream
	 * @throws AapXmlParserException
	 */
	public DocomoLoginMtdParser(InputStream content) throws AapXmlParserException {
		super(content);
	}

	/**
	 * コンストラクタ
	 * 
	 * @param response AapHttpResponse
	 * @throws AapXmlParserException
	 */
	public DocomoLoginMtdParser(AapHttpResponse response) throws AapXmlParserException {
		super(response);
	}

	/**
	 * Forward URLを取得する。
	 * 
	 * @return Forward URL
	 */
	public String getForwardUrl() {
		// Stays null until parse finds a url element that has text; if the base-class mStatus is
		// nonzero, parse can succeed with this still null.
		return mForwardUrl;
	}
	
	/**
	 * XMLの解析を行う。
	 *
	 * @throws AapXmlParserException
	 * @throws AapHttpResponseException
	 */
	@Override
	public void parse() throws AapXmlParserException, AapHttpResponseException {
		// The order matters because every step advances the same mParser, and each search starts
		// at the event where the previous one stopped.
		try {
			super.findStartDocument();
			super.findRootTag();
			super.findStatusTag();
			findForwardUrlTag();
		} catch (XmlPullParserException e) {
			throw new AapXmlParserException(4, e.getMessage());
		} catch (IOException e) {
			throw new AapXmlParserException(4, e.getMessage());
		} catch (AapHttpResponseException e) {
			throw e;
		}
	}

	/**
	 * forward url要素を取得する。
	 * 
	 * @throws XmlPullParserException
	 * @throws IOException
	 * @throws AapHttpResponseException
	 */
	private void findForwardUrlTag() throws XmlPullParserException,
			IOException, AapHttpResponseException {
		
		// 開始タグが見つかったかどうか
		boolean isStartTag = false;
		
		// イベント取得してurl要素を見つける
		int eventType = mParser.next();

		// Each pass handles one event; the loop ends at the real end of the document or, earlier,
		// once the url element closes.
		while (eventType != XmlPullParser.END_DOCUMENT) {

			// 現在の深さを取得しておく
			mCurDepth = mParser.getDepth();

			// 見つけたイベント別の操作
			switch (eventType) {
				// 開始タグの場合
				case XmlPullParser.START_TAG:

					// rootタグ内にあるかどうかチェックする。
					if (mRootDepth < mCurDepth) {
						// forward url要素に進む
						if ("url".equals(mParser
								.getName())) {
							isStartTag = true;
						}
					} else {
						// A start tag at or above the root's depth ends the search with an error,
						// so url has to sit somewhere below the root element.
						throw new AapHttpResponseException(
								AapHttpResponseException.ERROR_XML_PARSER,
								"Rootタグの中に、url要素を見つけられませんでした");
					}
					break;
					// 終了タグの場合
				case XmlPullParser.END_TAG:
					// 開始タグが見つかっている場合は終了
					if (isStartTag) {
						// Setting END_DOCUMENT and skipping next() exits the loop and leaves the
						// parser on the closing tag; for <url>x</url> it stops at </url> with
						// mForwardUrl set to x.
						eventType = XmlPullParser.END_DOCUMENT;
						continue;
					}
					break;
					// テキストの場合
				case XmlPullParser.TEXT:
					// url要素を見つける
					if (isStartTag) {
						/* Forward URL */
						mForwardUrl = mParser.getText();
					}
					break;
			}
			// 次のイベントに進む
			eventType = mParser.next();
		}
		// A missing url is an error only when mStatus is 0. An empty <url></url> produces no TEXT
		// event, so it also counts as missing.
		if (mForwardUrl == null && mStatus == 0)
			throw new AapHttpResponseException(
					AapHttpResponseException.ERROR_XML_PARSER,
					"url要素が見つかりませんでした");
	}
}
