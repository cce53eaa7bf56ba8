/*
 * Checked exception for rejected wave formats; only the int constructor sets the error number, so
 * getErrorNo otherwise returns 0.
 */
package jp.co.fentenia.android.wav;

public class WaveFileFormatException extends Exception {
	private static final long serialVersionUID = 1L;
	protected int errorno = 0;

	public WaveFileFormatException() {
		super();
	}

	public WaveFileFormatException(Exception e) {
		super(e);
	}

	public WaveFileFormatException(int errorno) {
		super();
		this.errorno = errorno;
	}

	public WaveFileFormatException(String arg) {
		super(arg);
	}

	public int getErrorNo() {
		return errorno;
	}
}
