/*
 * Base for pull-parsing an XML response: a constructor only creates a UTF-8 XmlPullParser over a
 * stream, or over the content of an HTTP response, and turns any setup failure into
 * AapXmlParserException with error number 4. The protected helpers share that one parser cursor,
 * so each starts where the previous one stopped. findStartDocument checks the parser still sits at
 * the document start. findRootTag moves to the first start tag and records its depth.
 * findStatusTag then compares depths against mRootDepth, which only findRootTag sets, and stores
 * the status number in mStatus.
 */
package jp.co.fentenia.android.xml;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import jp.co.fentenia.android.http.AapHttpResponse;
import jp.co.fentenia.android.http.AapHttpResponseException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * XML解析の基底クラス<br>
 * コンストラクタではパーサーの準備のみ行い、解析はサブクラスのparseで行う。
 */
public abstract class AapXmlParser {

	/** XMLパーサー */
	protected XmlPullParser mParser;

	/** 現在の深さ */
	protected int mCurDepth = 0;

	/** rootタグの深さ */
	protected int mRootDepth = 0;

	/** ステータス(未解析:-1 / 正常:0) */
	protected int mStatus = -1;

	/**
	 * コンストラクタ
	 * @param content InputStream
	 * @throws AapXmlParserException
	 */
	public AapXmlParser(InputStream content) throws AapXmlParserException {
		init(content);
	}

	/**
	 * コンストラクタ
	 * @param response AapHttpResponse
	 * @throws AapXmlParserException
	 */
	public AapXmlParser(AapHttpResponse response) throws AapXmlParserException {
		// Failures reading the response content get the same error number 4 as a parser setup
		// failure, so callers cannot tell them apart by number.
		try {
			init(response.getContent());
		} catch (IllegalStateException e) {
			throw new AapXmlParserException(4, e.getMessage());
		} catch (IOException e) {
			throw new AapXmlParserException(4, e.getMessage());
		}
	}

	/**
	 * パーサーを生成して入力を設定する。
	 * @param content InputStream
	 * @throws AapXmlParserException
	 */
	private void init(InputStream content) throws AapXmlParserException {
		try {
			mParser = Xml.newPullParser();
			// Passing an encoding makes the parser read the stream as UTF-8 instead of detecting
			// it from the document.
			mParser.setInput(content, "UTF-8");
		} catch (XmlPullParserException e) {
			throw new AapXmlParserException(4, e.getMessage());
		}
	}

	/**
	 * ステータスを取得する
	 * @return ステータス
	 */
	public int getStatus() {
		// Stays -1 until findStatusTag reads a status, then holds whatever integer the status text
		// gave.
		return mStatus;
	}

	/**
	 * XMLの解析を行う。
	 * @exception AapXmlParserException
	 * @exception AapHttpResponseException
	 */
	public abstract void parse() throws AapXmlParserException, AapHttpResponseException;

	/**
	 * ドキュメントの開始を確認する。(パーサーは進めない)
	 * @throws XmlPullParserException
	 * @throws IOException
	 * @throws AapHttpResponseException
	 */
	protected void findStartDocument() throws XmlPullParserException, IOException, AapHttpResponseException {
		// Only looks at the current event, so it must run before any next() call moves the cursor.
		if (mParser.getEventType() != XmlPullParser.START_DOCUMENT) {
			throw new AapHttpResponseException(AapHttpResponseException.ERROR_XML_PARSER, "ドキュメントの開始が見つかりませんでした");
		}
	}

	/**
	 * rootタグを取得し、その深さを保持する。(rootの開始タグで止まる)
	 * @throws XmlPullParserException
	 * @throws IOException
	 * @throws AapHttpResponseException
	 */
	protected void findRootTag() throws XmlPullParserException, IOException, AapHttpResponseException {
		// Events before the first start tag are skipped and that tag is taken as the root; for
		// <response><status>0</status></response> the root depth is 1.
		int eventType = mParser.next();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				mRootDepth = mCurDepth = mParser.getDepth();
				return;
			}
			eventType = mParser.next();
		}
		// Reached when the document ends with no start tag at all, for example on empty input.
		throw new AapHttpResponseException(AapHttpResponseException.ERROR_XML_PARSER, "Rootタグが見つかりませんでした");
	}

	/**
	 * status要素を取得する。(status終了タグで止まる)
	 * @throws XmlPullParserException
	 * @throws IOException
	 * @throws AapHttpResponseException
	 */
	protected void findStatusTag() throws XmlPullParserException, IOException, AapHttpResponseException {

		// 開始タグが見つかったかどうか
		boolean isStartTag = false;

		// イベント取得してstatus要素を見つける
		int eventType = mParser.next();

		while (eventType != XmlPullParser.END_DOCUMENT) {

			// 現在の深さを取得しておく
			mCurDepth = mParser.getDepth();

			switch (eventType) {
			case XmlPullParser.START_TAG:
				// Nested start tags other than status are passed over at any depth, so a status
				// inside a deeper child also matches; a start tag not inside the root ends the
				// search with an error.
				if (mRootDepth < mCurDepth) {
					if ("status".equals(mParser.getName())) {
						isStartTag = true;
					}
				} else {
					throw new AapHttpResponseException(AapHttpResponseException.ERROR_XML_PARSER, "Rootタグの中に、status要素を見つけられませんでした");
				}
				break;
			case XmlPullParser.END_TAG:
				// The first end tag after a status start tag stops the scan, whatever its name;
				// forcing END_DOCUMENT and continuing leaves the while loop without another
				// next(), so the parser stays on that end tag.
				if (isStartTag) {
					eventType = XmlPullParser.END_DOCUMENT;
					continue;
				}
				break;
			case XmlPullParser.TEXT:
				// Integer.parseInt does not trim, so <status> 0 </status> fails here while
				// <status>0</status> sets mStatus to 0.
				if (isStartTag) {
					try {
						mStatus = Integer.parseInt(mParser.getText());
					} catch (NumberFormatException e) {
						throw new AapHttpResponseException(AapHttpResponseException.ERROR_XML_PARSER, "status要素が数値ではありません");
					}
				}
				break;
			}
			// 次のイベントに進む
			eventType = mParser.next();
		}
		// An empty status element produces no text event, so mStatus keeps -1 and this error is
		// raised as if status were missing.
		if (mStatus == -1) throw new AapHttpResponseException(AapHttpResponseException.ERROR_XML_PARSER, "status要素が見つかりませんでした");
	}
}
