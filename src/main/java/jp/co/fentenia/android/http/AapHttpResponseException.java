package jp.co.fentenia.android.http;

/**
 * httpResponse のErrorエクセプション
 */
public class AapHttpResponseException extends Exception {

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
	public 	AapHttpResponseException () {
		super();
	}

	/**
	 * コンストラクタ
	 * @param errno エラー番号
	 */
	public 	AapHttpResponseException (int errno){
		// Uses the same number constants as AapHttpPostException, so values 1 to 4 mean the same
		// in both.
		this.errno = errno;
	}
	
	/**
	 * コンストラクタ
	 * @param errno エラー番号
	 * @param msg エラーメッセージ
	 */
	public 	AapHttpResponseException(int errno, String msg){
		super(msg);
		this.errno = errno;
	}

	/**
	 * コンストラクタ
	 * @param e エラー
	 */
	public 	AapHttpResponseException (Exception e){
		super(e);
	}
	
	/**
	 * コンストラクタ
	 * @param msg エラーメッセージ
	 */
	public 	AapHttpResponseException(String msg){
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
