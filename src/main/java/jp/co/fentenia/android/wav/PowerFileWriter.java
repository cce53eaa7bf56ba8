/*
 * Builds a power file in which each frame of 16-bit little-endian samples becomes one logarithmic
 * level, scaled and stored as a 1- or 2-byte big-endian value after a 44-byte header. Frames
 * overlap: after each frame the last two thirds of the samples stay buffered, so one value is
 * written per third of a frame. Setting the format writes the header with a zero data size, and
 * updateHeader rewrites it with the current count and moves the pointer back to the end of the
 * data. The filename-only constructor sets no format, so write and updateHeader throw until create
 * sets one from a wave file and copies its samples through.
 */
package jp.co.fentenia.android.wav;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class PowerFileWriter {
	private File mFile;
	private RandomAccessFile mRaf;

	/** Header information */
	private final byte[] mHeaderAff = { 0x41, 0x4E, 0x49, 0x4D, 0x4F, 0x46,
			0x46, 0x20 };
	private final byte[] mHeaderPow = { 0x50, 0x4F, 0x57, 0x20 };
	private final byte[] mHeaderFmt = { 0x66, 0x6D, 0x74, 0x20 };
	private final byte[] mHeaderData = { 0x64, 0x61, 0x74, 0x61 };

	/**
	 * Header length shared with PowerFileReader; the size field written is the data size plus 32.
	 */
	private final int mHeaderSize = 44;

	private int mDataSize;
	/**
	 * Shift and frame times are in milliseconds; mFrame is the frame length in samples.
	 */
	private int mShiftTime;
	private int mFreq;
	private int mSampleBit;
	/**
	 * Samples currently buffered in mBufPower; kept across write calls so frames can span buffers.
	 */
	private int mFrameCnt;
	private int mFrame;
	private int mBaseSize;
	private int mFrameTime;
	private short[] mBufPower;

	private boolean mIsOpen = false;

	/**
	 * Indexed in log() by the position of the highest set bit, 0 to 31.
	 */
	private int[] log_tbl0 = { 0, 301, 602, 903, 1204, 1505, 1806, 2107,
			2408, 2709, 3010, 3311, 3612, 3913, 4214, 4515, 4816, 5117,
			5418, 5719, 6020, 6321, 6622, 6923, 7224, 7525, 7826, 8127,
			8428, 8729, 9030, 9331 };

	/**
	 * Indexed in log() by the five bits just below the highest set bit.
	 */
	private int[] log_tbl1 = { 0, 13, 26, 38, 51, 63, 74, 85, 96, 107, 118,
			128, 138, 148, 157, 166, 176, 185, 193, 202, 210, 219, 227,
			235, 243, 250, 258, 265, 272, 280, 287, 294 };

	/**
	 * Level of a full-scale frame, subtracted in computePower so each level is relative to it.
	 */
	private int mMaxLogPower;

	public PowerFileWriter(String filename) throws FileNotFoundException {
		mFile = new File(filename);
		if (mFile.exists()) {
			// Any existing file is deleted so no stale bytes remain beyond the new data.
			mFile.delete();
		}
		mRaf = new RandomAccessFile(mFile, "rw");
	}

	public PowerFileWriter(String filename, WaveFileFormat format, int baseSize, int frame)
			throws IOException {
		mFile = new File(filename);
		if (mFile.exists()) {
			mFile.delete();
		}
		mRaf = new RandomAccessFile(mFile, "rw");
		init(format, baseSize, frame);
		mIsOpen = true;
		// Writes the header with data size 0 and leaves the pointer at byte 44.
		updateHeader();
		Log.v(getClass().getName(), "PWFormat is " + mFreq + " " + mSampleBit + " " + mBaseSize + " " + frame);
	}
	
	public PowerFileWriter(File file, WaveFileFormat format, int baseSize, int frame)
			throws IOException {
		mFile = file;
		if (mFile.exists()) {
			mFile.delete();
		}
		mRaf = new RandomAccessFile(mFile, "rw");
		init(format, baseSize, frame);
		mIsOpen = true;
		updateHeader();
		Log.v(getClass().getName(), "PWFormat is " + mFreq + " " + mSampleBit + " " + mBaseSize + " " + frame);
	}

	@Override
	protected void finalize() {
		try {
			close();
		} catch (Exception e) {
		}
	}

	public void create(String fromFileName, int baseSize, int frame)
			throws FileNotFoundException, IOException,
			WaveFileFormatException {
		WaveFileReader wfr = new WaveFileReader(fromFileName, false);
		try {
			WaveFileFormat wavFmt = wfr.getWaveFileFormat();
			// The format comes from the source wave file, so this path needs no WaveFileFormat
			// from the caller.
			this.init(wavFmt, baseSize, frame);
			mIsOpen = true;
			updateHeader();
			Log.v(getClass().getName(), "***** PWFormat is " + mFreq + " " + mSampleBit + " " + mBaseSize + " " + frame + "*****");

			byte[] buff = new byte[4096];
			int length;

			while ((length = wfr.read(buff)) > 0) {
				write(buff, 0, length);
			}
			// Rewrite the header with the final data size before closing; the source reader is
			// closed in every case.
			updateHeader();
			close();
		} finally {
			wfr.close();
		}
	}

	private void init(WaveFileFormat format, int baseSize, int frame) {
		mFreq = format.GetSamplingFreq();
		mSampleBit = format.GetSamplePerBit();
		// baseSize is given in bits, so 16 yields 2 bytes per value.
		mBaseSize = baseSize / 8;
		// Example: 8000 Hz and 30 ms give mFrame 240 samples and mShiftTime 10 ms, so after the
		// first frame a value follows every 80 samples.
		mFrame = (mFreq * frame) / 1000;
		mFrameTime = frame;
		mShiftTime = frame / 3;
		// A full-scale sample of 32768 squared and divided by 1024 is 1024*1024, so this is a full
		// frame on the computePower scale; mFrame below 2048 keeps the product within int range.
		mMaxLogPower = log(mFrame * 1024 * 1024);
		mBufPower = new short[mFrame];
		mFrameCnt = 0;
	}

	public void write(final byte[] pcm, final int offset, final int len)
			throws IOException {
		if (!mIsOpen) {
			throw new IOException();
		}
		double dPower;
		int iPower;

		byte[] bPower;

		// Two bytes per sample, low byte first.
		for (int i = 0; i < len; i += 2) {
			mBufPower[mFrameCnt] = (short) Math.abs(((pcm[(i + 1)] & 0xff) << 8)
					| ((pcm[i] & 0xff) << 0));
			mFrameCnt += 1;
			// Each full buffer yields one value; computePower then leaves mFrameCnt at mFrame
			// minus mFrame/3, e.g. 160 of 240.
			if (mFrameCnt == mFrame) {
				dPower = computePower();

				if (mBaseSize == 1) {
					iPower = (int) dPower / 1000;
					bPower = new byte[mBaseSize];
					bPower[0] = (byte) ((iPower >> 0) & 0xff);
				} else if (mBaseSize == 2) {
					iPower = (int) dPower / 10;
					bPower = new byte[mBaseSize];
					// Big-endian, the order PowerFileReader.getPower decodes.
					bPower[0] = (byte) ((iPower >> 8) & 0xff);
					bPower[1] = (byte) ((iPower >> 0) & 0xff);
				} else {
					throw new IOException();
				}

				mRaf.write(bPower, 0, mBaseSize);
				// Only the data count grows here; the header is rewritten only by updateHeader.
				mDataSize += mBaseSize;
			}
		}
	}

	private double computePower() {
		double logPower;
		int sample;
		int power = 0;
		int i, j;

		for (i = 0; i < mFrameCnt; i++) {
			sample = (int) mBufPower[i];
			// Dividing each square by 1024 puts the sum on the same scale as mMaxLogPower.
			power += (sample * sample) / 1024;
		}
		logPower = log(power);
		logPower = (logPower - mMaxLogPower) * 10;

		// keep the samples after the first third of the frame for the next frame
		mFrameCnt = 0;
		for (j = (mFrame / 3); j < mBufPower.length; j++) {
			mBufPower[mFrameCnt] = mBufPower[j];
			mFrameCnt += 1;
		}

		return logPower;
	}

	private short log(final int val) {
		int rval = val;
		int i, j;
		short result;

		// Zero maps to 0; otherwise log_tbl0 supplies the whole-bit part and log_tbl1 refines it
		// with five more bits.
		if (rval == 0) {
			result = 0;
		} else {
			// Shifts left until the sign bit is set; i then holds the index of the highest set bit
			// of rval.
			for (j = rval, i = 31; j >= 0; j <<= 1, i--)
				;
			// Moves the leading one to bit 5 so the octal mask keeps the five bits below it; e.g.
			// 1024 has i 10, shifts to 32, masks to 0, giving 3010 + 0.
			if (i > 5) {
				rval >>= (i - 5);
			} else {
				rval <<= (5 - i);
			}
			rval &= 037;
			result = (short) (log_tbl0[i] + log_tbl1[rval]);
		}
		return result;
	}

	public void updateHeader() throws IOException {
		if (!mIsOpen) {
			throw new IOException();
		}
		mRaf.seek(0);

		mRaf.write(mHeaderAff);
		// Data size plus 32 equals the file length minus 12, as PowerFileReader checks.
		mRaf.write(intToBytes(mDataSize + mHeaderSize - 12));
		mRaf.write(mHeaderPow);
		mRaf.write(mHeaderFmt);
		mRaf.write(shortToBytes((short) mBaseSize));
		mRaf.write(intToBytes(mShiftTime));
		mRaf.write(intToBytes(mFrameTime));
		mRaf.write(intToBytes(mFreq));
		mRaf.write(shortToBytes((short) mSampleBit));
		mRaf.write(mHeaderData);
		mRaf.write(intToBytes(mDataSize));
		// Return to the end of the data so later writes append after existing values.
		mRaf.seek(mDataSize + mHeaderSize);
	}

	public void close() throws IOException {
		if (mRaf != null) {
			// Syncing pushes written bytes to the device before closing; nulling the handle makes
			// a second close a no-op.
			mRaf.getFD().sync();
			mRaf.close();
			mRaf = null;
		}
	}

	private byte[] intToBytes(int val) {
		// Little-endian, the order PowerFileReader.bytesToInt reads.
		final byte[] bytes = { (byte) (val & 0x000000ff),
				(byte) ((val & 0x0000ff00) >> 8),
				(byte) ((val & 0x00ff0000) >> 16),
				(byte) ((val & 0xff000000) >> 24) };

		return bytes;
	}

	private byte[] shortToBytes(short val) {
		final byte[] bytes = { (byte) (val & 0x00ff),
				(byte) ((val & 0xff00) >> 8) };

		return bytes;
	}

}
