/*
 * Reads a headerless file of fixed-size values whose shift width and value size the caller
 * supplies; the whole file counts as data and offsets start at byte 0. Seeking and duration work
 * as in PowerFileReader.
 */
package jp.co.fentenia.android.wav;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class SnrFileReader {
	private File mFile;
	private RandomAccessFile mRaf;

	private int mDataSize = 0;
	/**
	 * Stays 0 because there is no header, so seek positions are plain file offsets.
	 */
	private long mDataPos = 0;
	private int mShiftWidth = 0;
	private int mBaseSize = 0;

	public SnrFileReader(String filename, int shiftWidth, int baseSize) throws IOException {
		mFile = new File(filename);
		if (!mFile.exists()) {
			throw new FileNotFoundException();
		}
		mRaf = new RandomAccessFile(mFile, "r");
		mDataSize = (int)mFile.length();
		mShiftWidth = shiftWidth;
		mBaseSize = baseSize;
	}

	public void close() throws IOException {
		if (mRaf != null) {
			mRaf.close();
			mRaf = null;
		}
	}
	
	@Override
	protected void finalize() {
		try {
			close();
		} catch (Exception e) {
		}
	}

	public int read(final byte[] pcm) throws IOException {
		return mRaf.read(pcm);
	}

	public boolean seek(final long pos) throws IOException {
		boolean result;
		// Accepts 0 through the file length; an out-of-range value leaves the pointer unchanged.
		if ((pos < 0) || (pos > mDataSize)) {
			result = false;
		} else {
			mRaf.seek(mDataPos + pos);
			result = true;
		}
		return result;
	}

	public boolean seekMsec(final long msec) throws IOException {
		boolean result;
		// Example: msec 300, shift 10, base 2 gives byte 60. A shift width of 0 throws
		// ArithmeticException.
		int seekSize = (int) (msec / mShiftWidth) * mBaseSize;
		if (seekSize > mDataSize) {
			result = false;
		} else {
			mRaf.seek(mDataPos + seekSize);
			result = true;
		}
		return result;
	}

	public long getPos() {
		return mDataPos;
	}

	public short getBaseSize() {
		return (short)mBaseSize;
	}

	public int getShiftWidth() {
		return mShiftWidth;
	}

	public int getDataSize() {
		return mDataSize;
	}

	public long getDataMsec() {
		// 600 bytes, base 2, shift 10 give 3000 ms; a base size of 0 throws ArithmeticException.
		return (mDataSize / mBaseSize) * mShiftWidth;
	}
}
