/*
 * Gets an HTTP response ready for reading as a raw byte stream next to a directory path. The
 * constructor creates the directory if needed and keeps the response's input stream and reported
 * content length. Callers then pull bytes with readContent and read the path and length through
 * getters. Nothing is parsed or written here. Failures to get or read the stream become
 * AapFileParserException with code 6.
 */
package jp.co.fentenia.android.app.SnoringCheckD.xml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import jp.co.fentenia.android.http.AapHttpResponse;
import jp.co.fentenia.android.xml.AapFileParserException;

public class SnoringDataAnalyzeMtdParser {

	/* 保存先パス */
	private String mPathName = null;

	/* レスポンスの入力ストリーム */
	private InputStream mInputStream = null;

	/* レスポンスのサイズ */
	private long mContentLength = 0;

	/**
	 * コンストラクタ
	 * 
	 * @param response
	 * @param pathName
	 * @throws AapFileParserException
	 */
	public SnoringDataAnalyzeMtdParser(AapHttpResponse response, String pathName)
			throws AapFileParserException {
		// The stream and length are taken at construction, so a failure there means no instance is
		// created.
		initContent(response, pathName);
	}

	/**
	 * 保存先パスを用意し、レスポンスの入力ストリームとサイズを取得して保持する。
	 * 
	 * @param response
	 *            レスポンス
	 * @param pathName
	 *            保存先パス
	 * @throws AapFileParserException
	 *             レスポンスの内容を取得できなかった場合
	 */
	private void initContent(AapHttpResponse response, String pathName)
			throws AapFileParserException {

		mPathName = pathName;
		File pathFile = new File(mPathName);
		// mkdirs also creates missing parent directories; an existing path is left as it is.
		if (!pathFile.exists()) {
			// パスがない場合は生成する。
			pathFile.mkdirs();
		}
		try {

			// IllegalStateException from the response is caught below along with IOException, and
			// both are wrapped with code 6.
			mInputStream = response.getContent();
			mContentLength = response.getContentLength();

		} catch (IllegalStateException e) {
			throw new AapFileParserException(
					6, e.getMessage());
		} catch (IOException e) {
			throw new AapFileParserException(
					6, e.getMessage());
		}
	}

	/**
	 * レスポンスのストリームからバッファへ読み込む。
	 * 
	 * @param buffer
	 *            読み込み先のバッファ
	 * @return 読み込んだバイト数
	 * @throws AapFileParserException
	 *             ストリームの読み込みに失敗した場合
	 */
	public int readContent(byte[] buffer) throws AapFileParserException {

		try {
			// Returns the number of bytes read this time, which can be less than buffer.length, or
			// -1 at end of stream, as InputStream.read specifies; callers loop until -1.
			return mInputStream.read(buffer);
		} catch (IOException e) {
			throw new AapFileParserException(6, e.getMessage());
		}
	}

	public String getPathName() {
		return mPathName;
	}

	public long getContentLength() {
		// The length the response reported when the object was built; readContent does not change
		// it.
		return mContentLength;
	}

}
