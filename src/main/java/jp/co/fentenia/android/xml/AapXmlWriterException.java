/*
 * Checked exception that carries only a message, with no error number, for failures while writing
 * XML.
 */
package jp.co.fentenia.android.xml;

/**
 * XML出力のエラーEXCEPTION
 */
public class AapXmlWriterException extends Exception {

	/** シリアルID */
	@SuppressWarnings("javadoc")
	private static final long serialVersionUID = 2817554409283376216L;

	/**
	 * コンストラクタ
	 * @param msg エラーメッセージ
	 */
	public AapXmlWriterException(String msg) {
		super(msg);
	}
}
