/*
 * Opens a WAV file read-only and parses its RIFF header once, during construction. After that it
 * serves raw PCM bytes from the data chunk. Every constructor opens a RandomAccessFile and calls
 * readHeader, and closes the file before rethrowing if parsing fails. The checkSize variants
 * decide whether size mismatches in the header throw, or are replaced by values computed from the
 * file length. readHeader reads through readInt, readShort, readByte and readByteArray, which all
 * advance mDataPos, so afterwards mDataPos holds the offset where PCM data begins and the file
 * pointer sits there. read returns bytes from the current pointer, and seek and seekMsec move it
 * relative to mDataPos.
 */
package jp.co.fentenia.android.wav;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * WAVE形式のファイルからPCMのデータを取得するためのクラスです。
 * 
 */
public class WaveFileReader {

	// WAV形式ヘッダ
	private final byte[] HEADER_RIFF = { 0x52, 0x49, 0x46, 0x46 };
	private final byte[] HEADER_WAVE = { 0x57, 0x41, 0x56, 0x45 };
	private final byte[] CHUNK_FMT = { 0x66, 0x6D, 0x74, 0x20 };
	private final byte[] CHUNK_DATA = { 0x64, 0x61, 0x74, 0x61 };

	private File mFile;
	private RandomAccessFile mRaf;

	/**
	 * Minimum file length accepted by readHeader; a shorter file is rejected before any field is
	 * read.
	 */
	private final int mHeaderSize = 44; // ヘッダサイズ
	private long mDataSize = 0; // データサイズ
	/**
	 * Duration in milliseconds, computed from the header's data size and its average bytes per
	 * second.
	 */
	private long mDataMsec = 0; // 再生時間
	/**
	 * Byte offset of the first PCM byte; it grows with each header read, is final once readHeader
	 * returns, and seek and seekMsec add their offsets to it.
	 */
	private long mDataPos = 0; // データ位置

	/**
	 * Value of the RIFF size field; it equals file length minus 8 when consistent, and is forced
	 * to that value when mIsCheckSize is false.
	 */
	private long mFileSize = 0;
	/**
	 * When true, header size mismatches throw WaveFileFormatException; when false they are
	 * corrected from the file length. Only the two-argument constructors change it.
	 */
	private boolean mIsCheckSize = true;

	/**
	 * Assigned at the end of readHeader, after all size checks have passed.
	 */
	private WaveFileFormat mFormat = null; // 形式

	/**
	 * コンストラクタ
	 * 
	 * @param filename
	 *            音声ファイル
	 * @throws FileNotFoundException
	 *             ファイルが存在しない
	 * @throws IOException
	 * @throws WaveFileFormatException
	 *             サポート範囲外のファイル形式
	 */
	public WaveFileReader(String filename) throws FileNotFoundException, IOException, WaveFileFormatException {
		// Existence is checked first so a missing path gives FileNotFoundException before any open
		// attempt; mIsCheckSize keeps its default of true.
		mFile = new File(filename);
		if (!mFile.exists()) {
			throw new FileNotFoundException();
		}
		mRaf = new RandomAccessFile(mFile, "r");
		// On a parse failure the file is closed before the exception propagates, because the
		// caller never receives the object and could not close it.
		try {
			readHeader();
		} catch (IOException | WaveFileFormatException e) {
			close();
			throw e;
		}
	}

	public WaveFileReader(String filename, boolean checkSize) throws FileNotFoundException, IOException, WaveFileFormatException {
		// Must be set before readHeader runs, since readHeader consults it when the size fields
		// disagree.
		mIsCheckSize = checkSize;
		mFile = new File(filename);
		if (!mFile.exists()) {
			throw new FileNotFoundException();
		}
		mRaf = new RandomAccessFile(mFile, "r");
		try {
			readHeader();
		} catch (IOException | WaveFileFormatException e) {
			close();
			throw e;
		}
	}
	
	/**
	 * コンストラクタ
	 * 
	 * @param file
	 *            音声ファイル
	 * @throws FileNotFoundException
	 *             ファイルが存在しない
	 * @throws IOException
	 * @throws WaveFileFormatException
	 *             サポート範囲外のファイル形式
	 */
	public WaveFileReader(File file) throws FileNotFoundException, IOException, WaveFileFormatException {
		mFile = file;
		if (!mFile.exists()) {
			throw new FileNotFoundException();
		}
		mRaf = new RandomAccessFile(mFile, "r");
		try {
			readHeader();
		} catch (IOException | WaveFileFormatException e) {
			close();
			throw e;
		}
	}

	/**
	 * コンストラクタ
	 * 
	 * @param file
	 *            音声ファイル
	 * @throws FileNotFoundException
	 *             ファイルが存在しない
	 * @throws IOException
	 * @throws WaveFileFormatException
	 *             サポート範囲外のファイル形式
	 */
	public WaveFileReader(File file, boolean checkSize) throws FileNotFoundException, IOException, WaveFileFormatException {
		mIsCheckSize = checkSize;
		mFile = file;
		if (!mFile.exists()) {
			throw new FileNotFoundException();
		}
		mRaf = new RandomAccessFile(mFile, "r");
		try {
			readHeader();
		} catch (IOException | WaveFileFormatException e) {
			close();
			throw e;
		}
	}

	/**
	 * ファイルを閉じます。
	 * 
	 * @throws IOException
	 */
	public void close() throws IOException {
		// Nulling mRaf makes a second call a no-op, which lets finalize call close after an
		// explicit close.
		if (mRaf != null) {
			mRaf.close();
			mRaf = null;
		}
	}

	@Override
	protected void finalize() {
		// Any exception from close during finalization is ignored.
		try {
			close();
		} catch (Exception e) {

		}
	}

	/**
	 * PCMのデータを読み出します。
	 * 
	 * @param pcm
	 *            PCMの格納先
	 * @param offset
	 *            pcm内の読み出し開始位置
	 * @param count
	 *            読み出しサイズ
	 * @return int 実際の読み出しサイズ
	 * @throws IOException
	 */
	public int read(byte[] pcm, int offset, int count) throws IOException {
		// Reads from wherever the file pointer is, which right after construction is the start of
		// the data chunk; count is not limited to the data size.
		return mRaf.read(pcm, offset, count);
	}

	/**
	 * PCMのデータを読み出します。
	 * 
	 * @param pcm
	 *            PCMの格納先
	 * @return int 実際の読み出しサイズ
	 * @throws IOException
	 */
	public int read(byte[] pcm) throws IOException {
		return mRaf.read(pcm);
	}

	/**
	 * WAV形式のフォーマットを取得します。
	 * 
	 * @return WaveFileFormat
	 */
	public WaveFileFormat getWaveFileFormat() {
		return mFormat;
	}

	/**
	 * PCMのデータサイズを取得します。
	 * 
	 * @return long
	 */
	public long getDataSize() {
		return mDataSize;
	}

	/**
	 * PCMの再生時間を取得します。
	 * 
	 * @return long
	 */
	public long getDataMsec() {
		return (mDataMsec);
	}

	/**
	 * 指定したmsecの位置へシークします。
	 * 
	 * @param msec
	 *            再生時間
	 * @return 指定時間が範囲外の場合はfalseを返します。
	 * @throws IOException
	 */
	public boolean seekMsec(long msec) throws IOException {
		// Both bounds are inclusive, so seeking to exactly the end of the data is accepted.
		if (msec < 0 || msec > mDataMsec) {
			return false;
		}

		long bps = mFormat.GetAveragePerSec();
		// The byte offset is the average bytes per second scaled to milliseconds. At 176400
		// bytes/s, 1500 ms gives 264600 bytes. The offset is rounded down to a block boundary.
		long size = (bps * msec) / 1000;
		// Example with 176400 bytes per second and block size 4: 3 ms gives 529 bytes, and 529 - 1
		// = 528 keeps the pointer off a partial frame.
		size -= size % mFormat.GetBlockSize();

		// The offset is relative to the data chunk, so the header bytes counted in mDataPos are
		// added back.
		mRaf.seek(mDataPos + size);

		return true;
	}

	/**
	 * 指定したバイト位置へシークします。
	 * 
	 * @param pos
	 *            バイト位置
	 * @return 指定位置が範囲外の場合はfalseを返します。
	 * @throws IOException
	 */
	public boolean seek(long pos) throws IOException {
		// pos is a byte offset inside the data chunk; pos equal to mDataSize puts the pointer at
		// the end of the data, and no block alignment is applied, unlike seekMsec.
		if (pos < 0 || pos > mDataSize) {
			return (false);
		}
		mRaf.seek(mDataPos + pos);
		return (true);
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////
	// ・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・
	// ・WAV形式のヘッダ情報を取得
	// ・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・
	// ///////////////////////////////////////////////////////////////////////////////////////////////
	private void readHeader() throws IOException, WaveFileFormatException {
		// ファイルヘッダサイズトータル
		int head_size = 0;

		// ヘッダ読み出し用バッファ
		byte[] buf4 = new byte[4];
		int formatID = 0;

		// ファイルサイズチェック
		if (mRaf.length() < mHeaderSize) {
			// A file shorter than 44 bytes cannot hold the full header, so it is rejected before
			// reading.
			throw new WaveFileFormatException();
		}

	
		// ヘッダを取得 --- [RIFFのチェック] ----------------------------------
		readByteArray(buf4);
		if (compareBytes(buf4, HEADER_RIFF) != true)
			throw new WaveFileFormatException();
		// The RIFF size field counts everything after the marker and itself, hence the comparison
		// with length minus 8.
		mFileSize = readInt(); // ファイルサイズ-8
		if (mFileSize != (mRaf.length()-8)) {
			Log.v(TAG, "WaveFileReader::readHeader() FileSize error");
			if( mIsCheckSize ) {
				Log.e(TAG, "WaveFileFormatException()");
				throw new WaveFileFormatException();
			} else {
				// In lenient mode the file length overrides the header, so the data size check
				// below is made against the real file.
				mFileSize = mRaf.length() - 8;
			}
		}
		// ------------------------------------------------------------------

		// ---[WAVEチャンクのチェック] -------------------------------
		readByteArray(buf4);
		if (compareBytes(buf4, HEADER_WAVE) != true)
			throw new WaveFileFormatException();
		// -----------------------------------------------------------------------------------

		// ---[フォーマットチャンクのチェック] -------------------------------
		readByteArray(buf4);
		if (compareBytes(buf4, CHUNK_FMT) != true)
			throw new WaveFileFormatException();
		// -----------------------------------------------------------------------------------

		// ---[フォーマットチャンクサイズ]
		// 型式差異により、読み出すバイト数を設定
		int reed_size_fmt = readInt();
		// -----------------------------------------------------------------------------------

		// ---[フォーマットID]
		formatID = readShort();
		// ---------------------------------------------------------------------------------------------

		head_size += 2;
		// head_size counts fmt chunk bytes consumed, starting with the two formatID bytes added
		// just above; after the six fields it reaches 16.
		int channel = readShort(); // チャンネル
		head_size += 2;

		int sampling = readInt(); // サンプリング周波数
		head_size += 4;

		int averagePerSec = readInt(); // データ速度
		head_size += 4;

		// The block alignment field is read only to advance the pointer.
		readShort();
		head_size += 2;

		int bitPerSample = readShort(); // 量子化ビット
		head_size += 2;

		// ---【読み飛ばし】--------------------------------------------
		for (; head_size < reed_size_fmt; head_size++) {
			// Skips fmt bytes beyond the 16 already parsed: an 18-byte fmt chunk causes two
			// single-byte reads, and a 16-byte one skips nothing.
			readByte();
		}
		// ---------------------------------------------------------------------------------------------
		
		// ---[データチャンクのチェック] --------------------------------
		readByteArray(buf4);

		if (compareBytes(buf4, CHUNK_DATA) != true)
			throw new WaveFileFormatException();

		// ---[データチャンクサイズのチェック]
		mDataSize = readInt(); // データサイズ
		// Example: 176400 data bytes at 176400 bytes per second gives 1000 ms; integer division
		// drops any fraction of a millisecond.
		mDataMsec = mDataSize*1000 / averagePerSec;
		
		// ---【データサイズ不正チェック】 ------------------------------------------
		if (mFileSize != (mDataSize + mDataPos - 8)) {
			// Reached when RIFF size differs from data size plus data offset minus 8; with a
			// 44-byte header and 1000 data bytes, a consistent 1044-byte file has 1036 on both
			// sides.
			Log.v(TAG, "WaveFileReader::readHeader() DataSize error");
			if (mIsCheckSize) {
				Log.e(TAG, "WaveFileFormatException()");
				throw new WaveFileFormatException();
			} else {
				// The lenient data size is everything from the data start to the end of the file
				// (the RIFF size plus its 8 bytes). mDataMsec keeps the value derived from the header
				// field.
				mDataSize = mFileSize + 8 - mDataPos;
			}
		}
		// --------------------------------------------------------------------------------------------------

		try {
			// The format object is built last, and its constructor may reject the field
			// combination with WaveFileFormatException.
			mFormat = new WaveFileFormat(formatID, channel, bitPerSample, sampling);
		} catch (WaveFileFormatException e) {
			throw e;
		}
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////
	// ・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・
	// ・バイト配列を比較
	// ・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・
	// ///////////////////////////////////////////////////////////////////////////////////////////////
	private boolean compareBytes(byte[] a, byte[] b) {
		// Returns true only when both arrays have the same length and identical bytes; used to
		// match the four-byte chunk markers.
		if (a.length != b.length)
			return false;
		for (int i = 0; i < a.length; i++) {
			if (a[i] != b[i])
				return false;
		}
		return true;
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////
	// ・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・
	// ・バイト配列を読み出し
	// ・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・
	// ///////////////////////////////////////////////////////////////////////////////////////////////
	private int readByteArray(byte[] buff) throws IOException {
		int readed;
		// mDataPos advances by the count the read reports, not by the buffer length.
		readed = mRaf.read(buff);
		mDataPos += readed;

		return readed;
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////
	// ・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・
	// ・int型データを読み出し
	// ・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・
	// ///////////////////////////////////////////////////////////////////////////////////////////////
	private int readInt() throws IOException {
		int readed;
		byte[] buff = new byte[4];
		readed = mRaf.read(buff);
		// A short read throws IOException, so each parsed int consumes exactly four bytes.
		if (readed != 4)
			throw new IOException();
		mDataPos += readed;

		return bytesToInt(buff);
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////
	// ・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・
	// ・short型データを読み出し
	// ・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・
	// ///////////////////////////////////////////////////////////////////////////////////////////////
	private short readShort() throws IOException {
		int readed;
		byte[] buff = new byte[2];
		readed = mRaf.read(buff);
		// A short read throws IOException, so each parsed short consumes exactly two bytes.
		if (readed != 2)
			throw new IOException();
		mDataPos += readed;

		return bytesToShort(buff);
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////
	// ・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・
	// ・byte型データを読み出し
	// ・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・
	// ///////////////////////////////////////////////////////////////////////////////////////////////
	private byte readByte() throws IOException {
		byte b;
		// RandomAccessFile.readByte throws EOFException at end of file, so the skip loop stops
		// with an exception rather than running past the end.
		b = mRaf.readByte();
		mDataPos++;

		return b;
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////
	// ・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・
	// ・４バイトbyte型データ１つをint型に変換
	// ・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・
	// ///////////////////////////////////////////////////////////////////////////////////////////////
	private int bytesToInt(byte[] bt) {
		int n = 0;

		// Any length other than 4 yields -1; the only caller here passes a four-byte buffer.
		if (bt.length != 4) {
			n = -1;
		} else {
			// Assembles little-endian, lowest address first: {0x10, 0x27, 0x00, 0x00} gives 10000.
			// Each byte is masked after sign extension, so a negative byte contributes only its
			// eight bits.
			n += ((0x000000FF & (int) bt[0]));
			n += ((0x0000FF00 & ((int) bt[1]) << 8));
			n += ((0x00FF0000 & ((int) bt[2]) << 16));
			n += ((0xFF000000 & ((int) bt[3]) << 24));
		}

		return n;
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////
	// ・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・
	// ・２バイトbyte型データ１つをshort型に変換
	// ・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・
	// ///////////////////////////////////////////////////////////////////////////////////////////////
	private short bytesToShort(byte[] bt) {
		short s = 0;

		if (bt.length != 2) {
			s = -1;
		} else {
			// Little-endian like bytesToInt: {0x02, 0x01} gives 0x0102, which is 258.
			s += ((((short) bt[0]) & 0x00FF));
			s += ((((short) bt[1]) << 8) & 0xFF00);
		}

		return s;
	}

	private static final String TAG = "AnimoRecorder";
}
