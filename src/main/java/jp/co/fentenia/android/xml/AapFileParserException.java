package jp.co.fentenia.android.xml;

/**
 * ファイル解析のエラーEXCEPTION
 */
public class AapFileParserException extends Exception {

	/** シリアルID */
	@SuppressWarnings("javadoc")
	private static final long serialVersionUID = -3327951086620743189L;

	/** エラー番号  */
	private int errno = 0;

	/**
	 * コンストラクタ
	 * @param errno エラー番号
	 * @param msg エラーメッセージ
	 */
	public AapFileParserException(int errno, String msg){
		// The error number is kept beside the message and returned unchanged by getErrorNo.
		super(msg);
		this.errno = errno;
	}

	/**
	 * エラー番号の取得
	 * @return エラー番号
	 */
	public int getErrorNo()	{
		return errno;
	}
}
