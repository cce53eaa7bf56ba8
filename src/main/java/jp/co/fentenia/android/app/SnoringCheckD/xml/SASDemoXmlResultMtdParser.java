/*
 * Reads an analysis-result XML response into a request id, an integer analysis status and, when
 * that status is done, ratio, gapcount and level texts plus a list of start/end sections. parse
 * runs the inherited document, root and status steps, and then a chain of private find methods.
 * Each of these advances the same mParser and starts where the previous one stopped, so the calls
 * must follow the element order of the response. The request id and status are read only when the
 * base-class mStatus is 0. The remaining elements are read only when the status value equals
 * ANALISIS_STATUS_DONE. The caller reads the results through the getters after parse returns.
 */
package jp.co.fentenia.android.app.SnoringCheckD.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import jp.co.fentenia.android.app.SnoringCheckD.userinfo.AnalyzeSectionInfo;
import jp.co.fentenia.android.http.AapHttpResponse;
import jp.co.fentenia.android.http.AapHttpResponseException;
import jp.co.fentenia.android.xml.AapXmlParser;
import jp.co.fentenia.android.xml.AapXmlParserException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 分析結果取得型の解析クラス
 */
public class SASDemoXmlResultMtdParser extends AapXmlParser {

	/* 分析状態名(分析中:doing / 分析完了:done / エラー:failed) */
	public final static int ANALISIS_STATUS_DOING	=	0;
	/**
	 * Compared with the integer text of the status element read by findAlzStatusTag. Only DONE
	 * makes parse go on to ratio, gapcount, level and the sections.
	 */
	public final static int ANALISIS_STATUS_DONE		=	1;
	public final static int ANALISIS_STATUS_FAILED	=	2;
	
	/*
	 * リクエストID
	 */
	private String mReqId = null;
	/*
	 * 分析状態名(分析中:doing/分析完了:done/エラー:failed)
	 */
	private int		mAlzStatus = -1;
	/*
	 * いびき判断数値データ
	 */
	private String mRatio = null;
	/*
	 * 分析ステータスデータ
	 */
	private String mGapcount = null;
	/*
	 * いびきレベルデータ
	 */
	private String mLevel = null;
	/*
     * sections要素の属性セクション数
     */
    private int mCntSection = -1;
	/*
	 * sections要素の中の配列
	 */
	private ArrayList<AnalyzeSectionInfo> mSectionArray = new ArrayList<AnalyzeSectionInfo>();
	
	/**
	 * コンストラクタ1
	 * 
	 * @param content InputStream
	 * @throws AapXmlParserException
	 */
	public SASDemoXmlResultMtdParser(
			InputStream content) throws AapXmlParserException {
		super(content);
	}

	/**
	 * コンストラクタ2
	 * 
	 * @param response AapHttpResponse
	 * @throws AapXmlParserException
	 */
	public SASDemoXmlResultMtdParser(
			AapHttpResponse response) throws AapXmlParserException {
		super(response);
	}

	/**
	 * リクエストIDを取得する
	 * 
	 * @return リクエストID
	 */
	public String getRequestId() {		
		// null if mStatus was nonzero, because the request_id search is then skipped; otherwise
		// parse throws rather than leave it null.
		return mReqId;
	}
	/**
	 * 分析状態(エラー)を取得する
	 * 
	 * @return 分析の状態(分析中:0/分析完了:1/エラー:2)
	 */
	public int getAlzStatus() {
		// -1 until a status element is read; it stays -1 when mStatus is nonzero, because the
		// search is skipped.
		return mAlzStatus;
	}
	/**
	 * いびき判断数値データを取得する
	 * 
	 * @return いびき判断数値データ:文字列
	 */
	public String getRatio() {
		// null unless the analysis status was DONE. The same holds for getGapcount and getLevel.
		return mRatio;
	}
	/**
	 * 分析ステータスデータを取得する
	 * 
	 * @return 分析ステータスデータ:文字列
	 */
	public String getGapcount() {
		return mGapcount;
	}
	/**
	 * いびきレベルデータを取得する
	 * 
	 * @return いびきレベルデータ:文字列
	 */
	public String getLevel() {
		return mLevel;
	}
	/**
	 * sections要素のセクション数を取得する
	 * 
	 * @return セクション数
	 */
	public int getCntSection() {
		// -1 unless a sections element with a count attribute was read. That happens only when the
		// status was DONE.
		return mCntSection;
	}
	/**
	 * AnalyzeSectionInfoクラスの配列を取得する
	 * 
	 * @return mSectionArray ArrayList<AnalyzeSectionInfo>
	 */
	public ArrayList<AnalyzeSectionInfo> getSectionArray() {
		// Returns the list that parse appends to, not a copy. It is empty unless the status was
		// DONE and count is above 0.
		return mSectionArray;
	}
	/**
	 * 本メソッドは、AapXmlParserクラスのparseをオーバライドして
	 * XMLの解析を行う。
	 * 解析中に不具合が発生した場合は
	 * AapHttpResponseExceptionまたはAapXmlParserExceptionを
	 * throwする。不具合が発生しなかった場合は、
	 * 分析結果を取得できる。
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
			/* 通信が正常な場合 */
			if (mStatus == 0) {
				// These two run only for mStatus 0, so with another status the parse succeeds with
				// mReqId null and mAlzStatus -1.
				findRequestIdTag();
				findAlzStatusTag();
				// 分析状態(分析完了:1の場合のみ)
				if (mAlzStatus == ANALISIS_STATUS_DONE) {
					// Each of the next four calls throws if its element is missing, so a DONE
					// result must carry ratio, gapcount, level and sections in that order.
					findRatioTag();
					findGapcountTag();
					findLevelTag();
					findSectionsTag();
					// Worked example: with count 2 the sequence section, start, end runs twice.
					// Each findSectionTag skips the previous </section> and stops on the next
					// <section>, and every AnalyzeSectionInfo gets its start and end values before
					// it is added. With count 0 the list stays empty.
					for (int i = 0; i < mCntSection; i++) {
						AnalyzeSectionInfo asi = new AnalyzeSectionInfo();
						findSectionTag();
						findSectionStartTag(asi);
						findSectionEndTag(asi);
						mSectionArray.add(asi);
					}
				}
			}	
		} catch (XmlPullParserException e) {
			// Only these three exception types are handled here; a NumberFormatException from
			// Integer.parseInt in the find methods is not among them and leaves parse unwrapped.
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

		// One event per pass, ending at the end of the document or when request_id closes.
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
					// A start tag at or above root depth means the root has been left without a
					// match.
					throw new AapHttpResponseException(AapHttpResponseException.ERROR_XML_PARSER, "Rootタグの中に、request_id要素を見つけられませんでした");
				}
				break;
			
			// 終了タグの場合
			case XmlPullParser.END_TAG:
				// 開始タグが見つかっている場合は終了
				if (isStartTag) {
					// Exiting without next() leaves the parser on </request_id>, which is where
					// findAlzStatusTag resumes.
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
		// Unlike in the analyze parser, no mStatus check is needed here, because parse calls this
		// only when mStatus is 0.
		if (mReqId == null)	throw new AapHttpResponseException(AapHttpResponseException.ERROR_XML_PARSER, "request_id要素が見つかりませんでした");
	}
	/**
     * 分析状態(status)要素を取得する。
     * 
     * @throws XmlPullParserException
	 * @throws IOException
	 * @throws AapHttpResponseException
     */
	private void findAlzStatusTag() throws XmlPullParserException, IOException, AapHttpResponseException {
	
		// 開始タグが見つかったかどうか
		boolean isStartTag = false;

		// イベント取得してアルゴリズムステータス(status)要素を見つける
		int eventType = mParser.next();

		// Finds the next status element after request_id; the status read by the inherited
		// findStatusTag was consumed earlier and is not seen again.
		while (eventType != XmlPullParser.END_DOCUMENT) {

			// 現在の深さを取得しておく
			mCurDepth = mParser.getDepth();

			// 見つけたイベント別の操作
			switch (eventType) {
				// 開始タグの場合
				case XmlPullParser.START_TAG:

					// rootタグ内にあるかどうかチェックする。
					if (mRootDepth < mCurDepth) {
						// status要素に進む
						if ("status".equals(mParser.getName())) {
							isStartTag = true;
						}
					} else {
						// Any start tag not below the root stops the search with this error.
						throw new AapHttpResponseException(AapHttpResponseException.ERROR_XML_PARSER, "Rootタグの中に、info-status要素を見つけられませんでした");
					}
					break;
					
				// 終了タグの場合
				case XmlPullParser.END_TAG:
					// 開始タグが見つかっている場合は終了
					if (isStartTag) {
						eventType = XmlPullParser.END_DOCUMENT;
						continue;
					}
					break;
					
				// テキストの場合
				case XmlPullParser.TEXT:
					// status要素を見つける
					if (isStartTag) {
						// The text must be a bare integer such as 1. Extra whitespace or words
						// make Integer.parseInt throw NumberFormatException.
						mAlzStatus = Integer.parseInt(mParser.getText());
					}
					break;
			}
			// 次のイベントに進む
			eventType = mParser.next();
		}
		// -1 doubles as the not-found marker, so a status text of -1 is rejected as well.
		if (mAlzStatus == -1) throw new AapHttpResponseException(AapHttpResponseException.ERROR_XML_PARSER, "info-status要素が見つかりませんでした");
	}
	/**
     * いびき判断数値データを取得する。
     * 
     * @throws XmlPullParserException
	 * @throws IOException
	 * @throws AapHttpResponseException
     */
	private void findRatioTag() throws XmlPullParserException, IOException, AapHttpResponseException {
	
		// 開始タグが見つかったかどうか
		boolean isStartTag = false;

		// イベント取得してratio要素を見つける
		int eventType = mParser.next();

		// Same scan pattern: note the start tag, take its text, and stop on its end tag.
		while (eventType != XmlPullParser.END_DOCUMENT) {

			// 現在の深さを取得しておく
			mCurDepth = mParser.getDepth();

			// 見つけたイベント別の操作
			switch (eventType) {
				// 開始タグの場合
				case XmlPullParser.START_TAG:

					// rootタグ内にあるかどうかチェックする。
					if (mRootDepth < mCurDepth) {
						// ratio要素に進む
						if ("ratio".equals(mParser.getName())) {
							isStartTag = true;
						}
					} else {
						// A start tag at or above root depth ends the search before ratio is
						// found.
						throw new AapHttpResponseException(AapHttpResponseException.ERROR_XML_PARSER, "Rootタグの中に、ratio要素を見つけられませんでした");
					}
					break;
					
				// 終了タグの場合
				case XmlPullParser.END_TAG:
					// 開始タグが見つかっている場合は終了
					if (isStartTag) {
						eventType = XmlPullParser.END_DOCUMENT;
						continue;
					}
					break;
					
				// テキストの場合
				case XmlPullParser.TEXT:
					// ratio要素を見つける
					if (isStartTag) {
						// Kept as the raw text; nothing here converts it to a number.
						mRatio = mParser.getText();
					}
					break;
			}
			// 次のイベントに進む
			eventType = mParser.next();
		}
		// Missing ratio, or an empty one with no TEXT event, is an error, since this runs only for
		// a DONE result.
		if (mRatio == null) throw new AapHttpResponseException(AapHttpResponseException.ERROR_XML_PARSER, "ratio要素が見つかりませんでした");
	}
	/**
     * 分析ステータスデータを取得する。
     * 
     * @throws XmlPullParserException
	 * @throws IOException
	 * @throws AapHttpResponseException
     */
	private void findGapcountTag() throws XmlPullParserException, IOException, AapHttpResponseException {
	
		// 開始タグが見つかったかどうか
		boolean isStartTag = false;

		// イベント取得してgapcount要素を見つける
		int eventType = mParser.next();

		// Resumes after </ratio> and looks for the next gapcount element.
		while (eventType != XmlPullParser.END_DOCUMENT) {

			// 現在の深さを取得しておく
			mCurDepth = mParser.getDepth();

			// 見つけたイベント別の操作
			switch (eventType) {
				// 開始タグの場合
				case XmlPullParser.START_TAG:

					// rootタグ内にあるかどうかチェックする。
					if (mRootDepth < mCurDepth) {
						// gapcount要素に進む
						if ("gapcount".equals(mParser.getName())) {
							isStartTag = true;
						}
					} else {
						// Leaving the root's subtree without a match throws.
						throw new AapHttpResponseException(AapHttpResponseException.ERROR_XML_PARSER, "Rootタグの中に、gapcount要素を見つけられませんでした");
					}
					break;
					
				// 終了タグの場合
				case XmlPullParser.END_TAG:
					// 開始タグが見つかっている場合は終了
					if (isStartTag) {
						eventType = XmlPullParser.END_DOCUMENT;
						continue;
					}
					break;
					
				// テキストの場合
				case XmlPullParser.TEXT:
					// gapcount要素を見つける
					if (isStartTag) {
						// Stored as text, unconverted.
						mGapcount = mParser.getText();
					}
					break;
			}
			// 次のイベントに進む
			eventType = mParser.next();
		}
		// An absent or empty gapcount throws.
		if (mGapcount == null) throw new AapHttpResponseException(AapHttpResponseException.ERROR_XML_PARSER, "gapcount要素が見つかりませんでした");
	}
	/**
     * いびきレベルデータを取得する。
     * 
     * @throws XmlPullParserException
	 * @throws IOException
	 * @throws AapHttpResponseException
     */
	private void findLevelTag() throws XmlPullParserException, IOException, AapHttpResponseException {
	
		// 開始タグが見つかったかどうか
		boolean isStartTag = false;

		// イベント取得してlevel要素を見つける
		int eventType = mParser.next();

		// Resumes after </gapcount> and looks for the next level element.
		while (eventType != XmlPullParser.END_DOCUMENT) {

			// 現在の深さを取得しておく
			mCurDepth = mParser.getDepth();

			// 見つけたイベント別の操作
			switch (eventType) {
				// 開始タグの場合
				case XmlPullParser.START_TAG:

					// rootタグ内にあるかどうかチェックする。
					if (mRootDepth < mCurDepth) {
						// level要素に進む
						if ("level".equals(mParser.getName())) {
							isStartTag = true;
						}
					} else {
						// Leaving the root's subtree without a match throws.
						throw new AapHttpResponseException(AapHttpResponseException.ERROR_XML_PARSER, "Rootタグの中に、level要素を見つけられませんでした");
					}
					break;
					
				// 終了タグの場合
				case XmlPullParser.END_TAG:
					// 開始タグが見つかっている場合は終了
					if (isStartTag) {
						eventType = XmlPullParser.END_DOCUMENT;
						continue;
					}
					break;
					
				// テキストの場合
				case XmlPullParser.TEXT:
					// level要素を見つける
					if (isStartTag) {
						// Stored as text, unconverted.
						mLevel = mParser.getText();
					}
					break;
			}
			// 次のイベントに進む
			eventType = mParser.next();
		}
		// An absent or empty level throws, which ends parse before any section is read.
		if (mLevel == null) throw new AapHttpResponseException(AapHttpResponseException.ERROR_XML_PARSER, "level要素が見つかりませんでした");
	}
	/**
     * sections要素のcount属性を取得する。
     * 
     * @throws XmlPullParserException
	 * @throws IOException
	 * @throws AapHttpResponseException
     */
	private void findSectionsTag() throws XmlPullParserException, IOException, AapHttpResponseException {
		
		// イベント取得してsections要素を見つける
		int eventType = mParser.next();

		// Only start tags are handled here; text and end tags are skipped until a sections tag
		// with a count attribute appears.
		while (eventType != XmlPullParser.END_DOCUMENT) {

			// 現在の深さを取得しておく
			mCurDepth = mParser.getDepth();

			// 見つけたイベント別の操作
			switch (eventType) {
				// 開始タグの場合
				case XmlPullParser.START_TAG:

					// rootタグ内にあるかどうかチェックする。
					if (mRootDepth < mCurDepth) {
						// sections要素に進む
						if ("sections".equals(mParser.getName())) {
							// sections要素の属性取得
							int attributeCount = mParser.getAttributeCount();

							// Attributes are matched by name, so count can be in any position
							// among the attributes of sections.
							for (int i = 0; i < attributeCount; i++) {
								if ("count".equals(mParser.getAttributeName(i))) {
									// For count="3", mCntSection becomes 3 and parse reads three
									// sections. Non-numeric text throws NumberFormatException.
									mCntSection = Integer.parseInt(mParser.getAttributeValue(i));
									// Returning here leaves the parser on the <sections> start
									// tag, so the first findSectionTag begins inside it.
									return;
								}
							}
						}
					} else {
						throw new AapHttpResponseException(AapHttpResponseException.ERROR_XML_PARSER, "Rootタグの中に、sections要素を見つけられませんでした");
					}
					break;
			}
			// 次のイベントに進む
			eventType = mParser.next();
		}
		// Reached only when the document ends first. A sections element without count is passed
		// over, and the scan runs to the end. An explicit count of -1 returns above without this
		// check, and the loop in parse then does nothing.
		if (mCntSection == -1)
			throw new AapHttpResponseException(AapHttpResponseException.ERROR_XML_PARSER, "sections-count属性が見つかりませんでした");
	}
	/**
     * section要素を取得する。
     * 
     * @throws XmlPullParserException
	 * @throws IOException
	 * @throws AapHttpResponseException
     */
	private void findSectionTag() throws XmlPullParserException, IOException, AapHttpResponseException {
		
		// 開始タグが見つかったかどうか
		boolean isStartTag = false;
		
		// イベント取得してsection要素を見つける
		int eventType = mParser.next();

		// Stops on the next section start tag, skipping whitespace and the previous </section>.
		while (eventType != XmlPullParser.END_DOCUMENT) {

			// 現在の深さを取得しておく
			mCurDepth = mParser.getDepth();

			// 見つけたイベント別の操作
			switch (eventType) {
				// 開始タグの場合
				case XmlPullParser.START_TAG:

					// rootタグ内にあるかどうかチェックする。
					if (mRootDepth < mCurDepth) {
						// section要素に進む
						if ("section".equals(mParser.getName())) {
							// Leaving isStartTag true and exiting without next() keeps the parser
							// on <section>, so findSectionStartTag resumes inside it.
							isStartTag = true;
							// section開始タグの直後で終了する
							eventType = XmlPullParser.END_DOCUMENT;
							continue;
						}
					} else {
						// Running past the root without a section start tag throws. This happens
						// when count is larger than the number of section elements.
						throw new AapHttpResponseException(AapHttpResponseException.ERROR_XML_PARSER, "Rootタグの中に、section要素を見つけられませんでした");
					}
					break;
			}
			// 次のイベントに進む
			eventType = mParser.next();
		}
		// Also reached when the document ends before another section appears.
		if (isStartTag == false) throw new AapHttpResponseException(AapHttpResponseException.ERROR_XML_PARSER, "sections-sectionタグが見つかりませんでした");
	}
	/**
     * section start要素を取得する。
     * 
     * @param section         AnalyzeSectionInfo
     * @throws XmlPullParserException
	 * @throws IOException
	 * @throws AapHttpResponseException
     */	
	private void findSectionStartTag(AnalyzeSectionInfo section)
			throws XmlPullParserException, IOException,
			AapHttpResponseException {

		// 開始タグが見つかったかどうか
		boolean isStartTag = false;
		// -1 is the not-found marker, so a start value of -1 in the response is treated as
		// missing.
		int sectionStart = -1;

		// イベント取得してstart要素を見つける
		int eventType = mParser.next();

		// Reads events from just after <section> until </start>.
		while (eventType != XmlPullParser.END_DOCUMENT) {

			// 現在の深さを取得しておく
			mCurDepth = mParser.getDepth();

			// 見つけたイベント別の操作
			switch (eventType) {
			// 開始タグの場合
			case XmlPullParser.START_TAG:

				// rootタグ内にあるかどうかチェックする。
				if (mRootDepth < mCurDepth) {
					// start要素に進む
					if ("start".equals(mParser.getName())) {
						// This does not check that start is a direct child of the current section;
						// the first start tag below the root is taken.
						isStartTag = true;
					}
				} else {
					// Leaving the root's subtree without a start element throws.
					throw new AapHttpResponseException(
							AapHttpResponseException.ERROR_XML_PARSER,
							"Rootタグの中に、section-start要素を見つけられませんでした");
				}
				break;
			// 終了タグの場合
			case XmlPullParser.END_TAG:
				// 開始タグが見つかっている場合は終了
				if (isStartTag) {
					// Stops on </start> without advancing, so findSectionEndTag picks up after it.
					eventType = XmlPullParser.END_DOCUMENT;
					continue;
				}
				break;
			// テキストの場合
			case XmlPullParser.TEXT:
				// start要素を見つける
				if (isStartTag) {
					// The text must be a plain integer; otherwise Integer.parseInt throws
					// NumberFormatException.
					sectionStart = Integer.parseInt(mParser.getText());
				}
				break;
			}
			// 次のイベントに進む
			eventType = mParser.next();
		}
		// An empty <start></start> has no TEXT event and leaves -1, so it fails here too.
		if (sectionStart == -1)
			throw new AapHttpResponseException(
					AapHttpResponseException.ERROR_XML_PARSER,
					"section-startタグが見つかりませんでした");
		// The value is stored on the caller's object, which parse then adds to mSectionArray.
		section.setStart(sectionStart);
	}
	/**
     * section end要素を取得する。
     * 
     * @param section         AnalyzeSectionInfo
     * @throws XmlPullParserException
	 * @throws IOException
	 * @throws AapHttpResponseException
     */
	private void findSectionEndTag(AnalyzeSectionInfo section)
			throws XmlPullParserException, IOException,
			AapHttpResponseException {

		// 開始タグが見つかったかどうか
		boolean isStartTag = false;
		// The same -1 sentinel as in findSectionStartTag, so an end value of -1 counts as missing.
		int sectionEnd = -1;

		// イベント取得してend要素を見つける
		int eventType = mParser.next();

		// Reads events from just after </start> until </end>.
		while (eventType != XmlPullParser.END_DOCUMENT) {

			// 現在の深さを取得しておく
			mCurDepth = mParser.getDepth();

			// 見つけたイベント別の操作
			switch (eventType) {
			// 開始タグの場合
			case XmlPullParser.START_TAG:

				// rootタグ内にあるかどうかチェックする。
				if (mRootDepth < mCurDepth) {
					// end要素に進む
					if ("end".equals(mParser.getName())) {
						// The first end tag below the root is taken, wherever it sits.
						isStartTag = true;
					}
				} else {
					// Leaving the root's subtree without an end element throws.
					throw new AapHttpResponseException(
							AapHttpResponseException.ERROR_XML_PARSER,
							"Rootタグの中に、section-end要素を見つけられませんでした");
				}
				break;
			// 終了タグの場合
			case XmlPullParser.END_TAG:
				// 開始タグが見つかっている場合は終了
				if (isStartTag) {
					// Stops on </end>; the next findSectionTag skips the rest of this section.
					eventType = XmlPullParser.END_DOCUMENT;
					continue;
				}
				break;
			// テキストの場合
			case XmlPullParser.TEXT:
				// end要素を見つける
				if (isStartTag) {
					// Needs plain integer text, or NumberFormatException follows.
					sectionEnd = Integer.parseInt(mParser.getText());
				}
				break;
			}
			// 次のイベントに進む
			eventType = mParser.next();
		}
		// Missing or empty end elements throw before setEnd is called.
		if (sectionEnd == -1)
			throw new AapHttpResponseException(
					AapHttpResponseException.ERROR_XML_PARSER,
					"section-endタグが見つかりませんでした");
		// Called only after a successful read, so the section is never given the sentinel value.
		section.setEnd(sectionEnd);
	}
}
