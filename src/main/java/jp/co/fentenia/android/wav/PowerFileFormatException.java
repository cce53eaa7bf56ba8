/*
 * Checked exception for power file format errors; only the int constructor sets the error number,
 * so getErrorNo otherwise returns 0.
 */
package jp.co.fentenia.android.wav;

public class PowerFileFormatException extends Exception {
	private static final long serialVersionUID = 1L;
	protected int errorno = 0;

	public PowerFileFormatException() {
		super();
	}

	public PowerFileFormatException(Exception e) {
		super(e);
	}

	public PowerFileFormatException(int errorno) {
		super();
		this.errorno = errorno;
	}

	public PowerFileFormatException(String arg) {
		super(arg);
	}

	public int getErrorNo() {
		return errorno;
	}
}
