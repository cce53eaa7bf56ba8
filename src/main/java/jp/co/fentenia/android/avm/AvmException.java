package jp.co.fentenia.android.avm;

/**
 * AVMのエラーEXCEPTION基底クラス
 */
public class AvmException extends Exception {

	/** シリアルID */
	@SuppressWarnings("javadoc")
	private static final long serialVersionUID = -8052090884033355513L;
	
	/** エラー番号  */
	protected int errno = 0;
	
	/**
	 * コンストラクタ
	 */
	public AvmException(){
		// Leaves the error number at 0 and the message null; callers reading getErrorNo() cannot
		// tell this apart from the wrapping or message-only forms.
		super();
	}

	/**
	 * コンストラクタ
	 * @param errno エラー番号
	 */
	public  AvmException(int errno){
		this.errno = errno;
	}
	
	/**
	 * コンストラクタ
	 * @param errno エラー番号
	 * @param msg エラーメッセージ
	 */
	public  AvmException(int errno, String msg){
		super(msg);
		this.errno = errno;
	}
	
	/**
	 * コンストラクタ
	 * @param e 例外
	 */
	public 	AvmException(Exception e) {
		// The cause's toString() becomes the message, while errno stays 0.
		super(e);
	}
	
	/**
	 * コンストラクタ
	 * @param msg エラーメッセージ
	 */
	public 	AvmException(String msg) {
		super(msg);
	}

	/**
	 * エラー番号の取得
	 * @return エラー番号
	 */
	public int getErrorNo()	{
		return errno;
	}
	
	/**
	 * エラーメッセージの取得
	 * @return エラーメッセージ
	 */
	@Override
	public String getMessage() {
		return super.getMessage();
	}
}
