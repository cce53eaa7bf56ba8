package jp.co.fentenia.android.http;

/**
 * httpPost通信のErrorエクセプション
 */
public class AapHttpPostException extends Exception {

	/** シリアルID */
	@SuppressWarnings("javadoc")
	private static final long serialVersionUID = -2934409345507098353L;
	
	/** エラー番号  */
	private int errno = 0;

	/** エラー番号  Entity */
	public static final int ERROR_HTTP_POST_ENTITY = 1;
	
	/** エラー番号  File */
	public static final int ERROR_HTTP_POST_FILE_READ = 2;
	
	/** エラー番号  HTTP基本*/
	public static final int ERROR_HTTP_POST_CLIENT = 3;

	/** エラー番号  XMLParser*/
	public static final int ERROR_XML_PARSER = 4;
	
	/**
	 * コンストラクタ
	 */
	public 	AapHttpPostException () {
		super();
	}

	/**
	 * コンストラクタ
	 * @param errno エラー番号
	 */
	public 	AapHttpPostException (int errno){
		// The message stays null on this form; only the number identifies the cause.
		this.errno = errno;
	}
	
	/**
	 * コンストラクタ
	 * @param errno エラー番号
	 * @param msg エラーメッセージ
	 */
	public 	AapHttpPostException(int errno, String msg){
		// Numbers used here are the ERROR_* constants above, e.g. ERROR_HTTP_POST_CLIENT (3) for
		// every send failure in AapHttpPost.execute().
		super(msg);
		this.errno = errno;
	}

	/**
	 * コンストラクタ
	 * @param e エラー
	 */
	public 	AapHttpPostException (Exception e){
		// errno stays 0 when wrapping, so 0 means no specific number was assigned.
		super(e);
	}
	
	/**
	 * コンストラクタ
	 * @param msg エラーメッセージ
	 */
	public 	AapHttpPostException(String msg){
		super(msg);
	}

	/**
	 * エラー番号を返す
	 * @return エラー番号
	 */
	public int getErrorNo()	{
		return errno;
	}

	/**
	 * エラーメッセージを返す
	 * @return エラーメッセージ
	 */
	@Override
	public String getMessage() {
		return super.getMessage();
	}

}
