package jp.co.fentenia.android.xml;

/**
 * XML解析のエラーEXCEPTION
 */
public class AapXmlParserException extends Exception {

	/** シリアルID */
	@SuppressWarnings("javadoc")
	private static final long serialVersionUID = 6140328451273619035L;

	/** エラー番号  */
	private int errno = 0;

	/**
	 * コンストラクタ
	 * @param errno エラー番号
	 * @param msg エラーメッセージ
	 */
	public AapXmlParserException(int errno, String msg){
		// The error number travels beside the message. AapXmlParser uses 4 for input setup and
		// response read failures.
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
