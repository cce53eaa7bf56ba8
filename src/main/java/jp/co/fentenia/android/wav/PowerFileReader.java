/*
 * Opens a power file read-only, checks its 44-byte header in the constructor and exposes the
 * stored parameters and the data bytes that follow. readHeader reads the fields in file order
 * through little-endian helpers that advance mDataPos, so mDataPos ends at the first data byte;
 * seek and seekMsec treat it as the base offset. getPower decodes values from the current file
 * pointer to the end of the file, so it starts wherever the header read or an earlier seek or read
 * left the pointer. If the header fails a check, the constructor closes the file before
 * rethrowing.
 */
package jp.co.fentenia.android.wav;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class PowerFileReader {
	private File mFile;
	private RandomAccessFile mRaf;

	/** Header information */
	private final byte[] mHeaderAff = { 0x41, 0x4E, 0x49, 0x4D, 0x4F, 0x46,
			0x46, 0x20 };
	private final byte[] mHeaderPow = { 0x50, 0x4F, 0x57, 0x20 };
	private final byte[] mHeaderFmt = { 0x66, 0x6D, 0x74, 0x20 };
	private final byte[] mHeaderData = { 0x64, 0x61, 0x74, 0x61 };

	/**
	 * Fixed header length: 8+4+4+4+2+4+4+4+2+4+4 bytes, which is also the offset where the data
	 * begins.
	 */
	private final int mHeaderSize = 44;
	private long mFileSize = 0;
	private int mDataSize = 0;
	/**
	 * Offset of the data start, summed by the header read helpers; seek offsets are relative to
	 * it.
	 */
	private long mDataPos = 0;
	private int mShiftWidth = 0;
	private int mFrameWidth = 0;
	private int mSamplingFreq = 0;
	private short mSampleBit = 0;
	/**
	 * Bytes per stored value; getPower decodes only 1 or 2.
	 */
	private int mBaseSize = 0;

	public PowerFileReader(String filename) throws IOException,
			PowerFileFormatException {
		mFile = new File(filename);
		if (!mFile.exists()) {
			throw new FileNotFoundException();
		}
		mRaf = new RandomAccessFile(mFile, "r");

		try {
			readHeader();
		} catch (IOException | PowerFileFormatException e) {
			// Close the handle before rethrowing so a rejected file is not left open.
			close();
			throw e;
		}
	}

	public short[] getPower() throws IOException, PowerFileFormatException {
		// One slot per stored value, e.g. 600 data bytes with base 2 give 300; a base size of 0
		// throws ArithmeticException here.
		short[] sPower = new short[mDataSize / mBaseSize];
		int iPower;
		byte[] buff = new byte[4096];
		int i, pCnt = 0, len;

		while ((len = read(buff)) > 0) {
			// The pCnt bound stops at the count derived from the header even if more bytes follow;
			// i advances one value per step.
			for (i = 0; i < len && pCnt < (mDataSize / mBaseSize); pCnt++, i += mBaseSize) {

				if (mBaseSize == 1) {
					// One-byte values keep their sign, so 0xF0 yields -16.
					iPower = buff[i];
					sPower[pCnt] = (short) iPower;
				}else if(mBaseSize == 2){
					// Two-byte values are big-endian, unlike the little-endian header fields,
					// matching the order PowerFileWriter writes them.
					sPower[pCnt] = (short) (((buff[i+0] & 0xff) << 8) | ((buff[i+1] & 0xff) << 0));
				}else{
					// Any other base size fails on the first value.
					throw new PowerFileFormatException();
				}
			}
		}
		return sPower;
	}

	public void close() throws IOException {
		if (mRaf != null) {
			mRaf.close();
			// Nulling the handle makes a second close a no-op; reads and seeks after close throw
			// NullPointerException.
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

	public int read(final byte[] pcm, final int offset, final int count)
			throws IOException {
		return mRaf.read(pcm, offset, count);
	}

	public int read(final byte[] pcm) throws IOException {
		return mRaf.read(pcm);
	}

	public boolean seek(final long pos) throws IOException {
		boolean result;
		// pos is a byte offset within the data; a value equal to the data size is accepted and
		// puts the pointer at end of data, while an out-of-range value leaves the pointer where it
		// was.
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
		// Example: msec 300, shift 10, base 2 gives (300/10)*2 = 60 bytes into the data. Throws
		// ArithmeticException if the shift width is 0.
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
		return (short) mBaseSize;
	}

	public int getShiftWidth() {
		return mShiftWidth;
	}

	public int getFrameWidth() {
		return mFrameWidth;
	}

	public int getSamplingFreq() {
		return mSamplingFreq;
	}

	public short getSampleBit() {
		return mSampleBit;
	}

	public int getDataSize() {
		return mDataSize;
	}

	public long getDataMsec() {
		// Integer division first: 600 bytes, base 2, shift 10 give 300 values times 10 = 3000 ms.
		return (mDataSize / mBaseSize) * mShiftWidth;
	}

	private void readHeader() throws IOException, PowerFileFormatException {
		byte[] buf1;
		byte[] buf4 = new byte[4];
		byte[] buf8 = new byte[8];

		// Files shorter than the fixed header fail before any field is read.
		if (mRaf.length() < mHeaderSize) {
			Log.v(getClass().getName(), "readHeader() total file size error");
			throw new PowerFileFormatException();
		}
		buf1 = buf8;
		readByteArray(buf1);
		if (!compareBytes(buf1, mHeaderAff)) {
			Log.v(getClass().getName(), "readHeader() file format error");
			throw new PowerFileFormatException();
		}
		// The size field excludes the leading 8-byte tag and itself, so it must equal the file
		// length minus 12.
		mFileSize = readInt();
		if (mFileSize != (mRaf.length() - 12)) {
			Log.v(getClass().getName(), "readHeader() file size error");
			throw new PowerFileFormatException();
		}
		buf1 = buf4;
		readByteArray(buf1);
		if (!compareBytes(buf1, mHeaderPow)) {
			Log.v(getClass().getName(), "readHeader() file type error");
			throw new PowerFileFormatException();
		}
		buf1 = buf4;
		readByteArray(buf1);
		if (!compareBytes(buf1, mHeaderFmt)) {
			Log.v(getClass().getName(), "readHeader() format chunk error");
			throw new PowerFileFormatException();
		}
		// Format fields follow in fixed order and widths: base size (2), shift width (4), frame
		// width (4), sampling frequency (4), sample bits (2).
		mBaseSize = readShort();
		mShiftWidth = readInt();
		mFrameWidth = readInt();
		mSamplingFreq = readInt();
		mSampleBit = readShort();
		Log.v(getClass().getName(), "基本サイズ: " + mBaseSize + "シフト幅: " + mShiftWidth + "フレーム幅: " + mFrameWidth + "サンプリング周波数: " + mSamplingFreq + "サンプルビット数: " + mSampleBit);
		buf1 = buf4;
		readByteArray(buf1);
		if (!compareBytes(buf1, mHeaderData)) {
			Log.v(getClass().getName(), "readHeader() data chunk error");
			throw new PowerFileFormatException();
		}
		mDataSize = readInt();
		// Data size must equal the file length minus 44; e.g. a 644-byte file carries size field
		// 632 and data size 600.
		if (mDataSize != (mFileSize + 12 - mHeaderSize)) {
			Log.v(getClass().getName(), "readHeader() data size error");
			throw new PowerFileFormatException();
		}
	}

	private int readByteArray(final byte[] buff) throws IOException {
		int readed = mRaf.read(buff);
		// Adds the bytes actually read, so after the full header mDataPos is 44.
		mDataPos += readed;
		return readed;
	}

	private short readShort() throws IOException {
		byte[] buff = new byte[2];
		int readed = mRaf.read(buff);
		// A short read throws instead of returning a partial value.
		if (readed != 2) {
			throw new IOException();
		}
		mDataPos += readed;
		return bytesToShort(buff);
	}

	private int readInt() throws IOException {
		byte[] buff = new byte[4];
		int readed = mRaf.read(buff);
		if (readed != 4) {
			throw new IOException();
		}
		mDataPos += readed;
		return bytesToInt(buff);
	}

	private boolean compareBytes(final byte[] a, final byte[] b) {
		boolean result = false;
		if (a.length == b.length) {
			for (int i = 0; i < a.length; i++) {
				if (a[i] != b[i]) {
					return false;
				}
			}
			result = true;
		}
		return result;
	}

	private short bytesToShort(final byte[] bytes) {
		short value = 0;

		if (bytes.length != 2) {
			value = -1;
		} else {

			// Little-endian, bytes[0] is the low byte; readShort always passes 2 bytes, so the -1
			// branch is not reached from it.
			value = (short) (value + (short) (bytes[0] & 0x00ff));
			value = (short) (value + (short) ((bytes[1] << 8) & 0xff00));
		}
		return value;

	}

	private int bytesToInt(final byte[] bytes) {
		int value = 0;

		if (bytes.length != 4) {
			value = -1;
		} else {
			// Each shifted byte is masked to drop sign extension; bytes 0x58, 0x02, 0, 0 give 600.
			value += (bytes[0] & 0x000000ff);
			value += (bytes[1] << 8) & 0x0000ff00;
			value += (bytes[2] << 16) & 0x00ff0000;
			value += (bytes[3] << 24) & 0xff000000;
		}
		return value;
	}
}
