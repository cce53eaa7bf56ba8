package jp.co.fentenia.android.avm;

/**
 * AVMのAVMで使うエラーEXCEPTION
 */
public class AvmInputException extends AvmException {

	/** エラー番号：文字入力 未入力 */
	public static final int ERROR_TEXTBOX_COMPULSORY_INPUT = 1;
	
	/** エラー番号：パスワード 不一致 */
	public static final int ERROR_TEXTBOX_PASSWORD_DISAGREEMENT = 2;
	
	/**
	 * コンストラクタ
	 */
	public AvmInputException () {
		super();
	}

	/**
	 * コンストラクタ
	 * @param e 例外
	 */
	public AvmInputException (Exception e){
		super(e);	
	}
	
	/**
	 * コンストラクタ
	 * @param msg エラーメッセージ
	 */
	public AvmInputException(String msg){
		super(msg);
	}
	
	/**
	 * コンストラクタ
	 * @param errno エラー番号
	 */
	public AvmInputException(int errno){
		// Callers are expected to pass ERROR_TEXTBOX_COMPULSORY_INPUT or
		// ERROR_TEXTBOX_PASSWORD_DISAGREEMENT; 0 stays the "no number" value inherited from the
		// base class.
		super(errno);
	}
	
	/**
	 * コンストラクタ
	 * @param errno エラー番号
	 * @param msg エラーメッセージ
	 */
	public AvmInputException(int errno, String msg){
		super(errno, msg);
	}

}
