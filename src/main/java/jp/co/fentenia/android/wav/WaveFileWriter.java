/*
 * Creates a WAV file of raw PCM data and keeps its 44-byte header in step with the amount written.
 * Each constructor deletes any existing file, opens a fresh read-write RandomAccessFile, builds
 * the format and writes a header with data size 0 through updateHeader. The write methods append
 * bytes after the header and add their length to mHeaderDataSize. The sizes on disk are refreshed
 * only when updateHeader runs again, which close does before syncing and closing. mIsOpen guards
 * every write and header update, so calls after close throw IOException.
 */
package jp.co.fentenia.android.wav;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * WAVE形式のファイルを生成するためのクラスです。
 * 
 */
public class WaveFileWriter {

	// WAV形式ヘッダ
	private final byte[] mHeaderRiff = { 0x52, 0x49, 0x46, 0x46 }; // RIFF
	private final byte[] mHeaderWave = { 0x57, 0x41, 0x56, 0x45 }; // WAVE
	private final byte[] mHeaderFmt  = { 0x66, 0x6D, 0x74, 0x20 }; // fmt
	private final byte[] mHeaderData = { 0x64, 0x61, 0x74, 0x61 }; // data

	// ヘッダーサイズ
	private final int mHeaderSize      = 44;	// ヘッダサイズ
	/**
	 * Value of the fmt chunk size field; it matches the 16 bytes of fields updateHeader writes
	 * after it (2+2+4+4+2+2).
	 */
	private final int mHeaderFmtSize   = 16;	// PCMの場合は16が仕込まれる
	/**
	 * Running count of PCM bytes written; updateHeader uses it for both size fields and for the
	 * pointer position it leaves.
	 */
	private int       mHeaderDataSize     = 0;	// データサイズ

	/**
	 * True from construction until close; checked by each write method and by updateHeader.
	 */
	private boolean mIsOpen = false;
	private File    mFile;
	private RandomAccessFile mRaf;

	private WaveFileFormat mFormat;

	/**
	 * コンストラクタ
	 * 
	 * @param filename 音声ファイル
	 * @param format   形式
	 * @throws FileNotFoundException
	 *             ファイルを開くことができない場合
	 * @throws IOException
	 * @throws WaveFileFormatException
	 *             サポート範囲外のフォーマットを指定した場合
	 */
	public WaveFileWriter(String filename, WaveFileFormat format) throws FileNotFoundException, IOException, WaveFileFormatException {
		mFile = new File(filename);
		if (mFile.exists()) {
			// Any existing file is removed first, so nothing from it lingers past the bytes this
			// writer produces.
			mFile.delete();
		}
		mRaf = new RandomAccessFile(mFile, "rw");

		// The WaveFileFormat constructor called here may throw WaveFileFormatException, which then
		// leaves this constructor.
		mFormat = new WaveFileFormat(format);

		// mIsOpen must be true before updateHeader, which throws IOException otherwise; this first
		// header records a data size of 0.
		mIsOpen = true;
		updateHeader();
	}

	/**
	 * コンストラクタ
	 * 
	 * @param file 音声ファイル
	 * @param format  形式
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @throws WaveFileFormatException
	 */
	public WaveFileWriter(File file, WaveFileFormat format) throws FileNotFoundException, IOException, WaveFileFormatException {
		mFile = file;
		if (mFile.exists()) {
			mFile.delete();
		}
		mRaf = new RandomAccessFile(mFile, "rw");
		mFormat = new WaveFileFormat(format);
		mIsOpen = true;
		updateHeader();
	}

	@Override
	protected void finalize() {
		try {
			close();
		} catch (IOException e) {}
	}

	/**
	 * オープン状態を取得します。
	 * 
	 * @return オープンしている場合trueを返します。
	 */
	public boolean isOpen() {
		return mIsOpen;
	}

	/**
	 * PCMを書き込みます。
	 * 
	 * @param pcm     PCM
	 * @param offset  pcm内のオフセット位置
	 * @param len     書き込みサイズ
	 * @throws IOException
	 */
	public void write(byte[] pcm, int offset, int len) throws IOException {
		if (mIsOpen == false) {
			throw new IOException();
		}

		mRaf.write(pcm, offset, len);
		// Only the counter changes here; the header on disk keeps its previous sizes until
		// updateHeader or close.
		mHeaderDataSize += len;
	}

	/**
	 * PCMを書き込みます。
	 * 
	 * @param pcm PCM
	 * @throws IOException
	 */
	public void write(byte[] pcm) throws IOException {
		if (mIsOpen == false) {
			throw new IOException();
		}

		mRaf.write(pcm);
		mHeaderDataSize += pcm.length;
	}

	/**
	 * PCMの1サンプルを書き込みます。
	 * ステレオで書き出す場合は引数を(L-R)で書き出すこと。
	 * 
	 * @param sample
	 * @throws IOException
	 */
	public void write(short sample) throws IOException {
		if (mIsOpen == false) {
			throw new IOException();
		}

		// The sample is written as two little-endian bytes and counted as 2, regardless of the
		// configured bit depth.
		mRaf.write(shortToBytes(sample));
		mHeaderDataSize += 2;
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////
	// ・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・
	// ・対応フォーマットのチェックを行う。
	// ・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・
	// ///////////////////////////////////////////////////////////////////////////////////////////////
	@SuppressWarnings("unused")
	private boolean checkFormat(WaveFileFormat format) {
		// Accepts mono or stereo linear PCM at one of six listed sampling rates with 8 or 16 bits
		// per sample, returning false at the first field outside those sets.
		int channel    = format.GetChannel();
		int formatId   = format.GetFormatID();
		int sampling   = format.GetSamplingFreq();
		int bit        = format.GetSamplePerBit();

		if (channel != WaveFileFormat.CHANNEL_MONO && channel != WaveFileFormat.CHANNEL_STEREO) return false;
		if (formatId != WaveFileFormat.FORMAT_LINER_PCM) return false;
		
		if (sampling != WaveFileFormat.SAMPLING_FREQ_8000 &&
				sampling != WaveFileFormat.SAMPLING_FREQ_11025 &&
				sampling != WaveFileFormat.SAMPLING_FREQ_16000 &&
				sampling != WaveFileFormat.SAMPLING_FREQ_22050 &&
				sampling != WaveFileFormat.SAMPLING_FREQ_44100 &&
				sampling != WaveFileFormat.SAMPLING_FREQ_48000) {						
			return false;
		}
		if (bit != WaveFileFormat.SAMPLE_PER_BIT_08 && bit != WaveFileFormat.SAMPLE_PER_BIT_16) return false;
		return true;
	}

	/**
	 * ヘッダを更新します。
	 * 
	 * @throws IOException
	 */
	public void updateHeader() throws IOException {
		if (mIsOpen == false) {
			throw new IOException();
		}
		// The header is rewritten from offset 0 with the current counts, so it can be called
		// repeatedly while data is still being written.
		mRaf.seek(0);
		// Derived fields below: average bytes per second is rate × channels × bits / 8 and block
		// size is channels × bits / 8, so 44100 Hz stereo 16-bit gives 176400 and 4.
		mRaf.write(mHeaderRiff);
		// The RIFF size is the whole file minus 8 bytes for the marker and this field: with 1000
		// data bytes it is 1000 + 44 - 8 = 1036.
		mRaf.write(intToBytes(mHeaderDataSize + mHeaderSize - 8));

		// --- [ 'WAVE' ] ---
		mRaf.write(mHeaderWave);

		// ------------------- [フォーマットチャンク] ------------------------------------------
		// ------------ [ 'fmt ' ] ------------
		mRaf.write(mHeaderFmt);
		// -------------------------------------- [ Format Size ] -----------------------------------
		mRaf.write(intToBytes(mHeaderFmtSize));
        // -------------------------------------- [ format id ] -----------------------------------
		mRaf.write(shortToBytes((short) mFormat.GetFormatID()));
		// -------------------------------------- [ channel ] -----------------------------------------
		mRaf.write(shortToBytes((short) mFormat.GetChannel()));
		// -------------------------------------- [ sampling rate ] ---------------------------------------
		mRaf.write(intToBytes(mFormat.GetSamplingFreq()));
		// -------------------------------------- [ average_per_second ] ---------------------------------
		mRaf.write(intToBytes(mFormat.GetSamplingFreq() * mFormat.GetChannel() * mFormat.GetSamplePerBit() / 8));
		// -------------------------------------- [ block unit ] ---------------------------------
		mRaf.write(shortToBytes((short) (mFormat.GetChannel() * mFormat.GetSamplePerBit() / 8)));
		// -------------------------------------- [ sample bit ] ---------------------------------
		mRaf.write(shortToBytes((short) mFormat.GetSamplePerBit()));
		// -------------------------------------------------------------------------------------------------------

		// -------------------------- [データチャンク] -------------------------------------------
		// ------------ [ 'data' ] ------------
		mRaf.write(mHeaderData);
		// -------------------- [データチャンクサイズ] -------------------------------------------
		mRaf.write(intToBytes(mHeaderDataSize));
		// Leaves the pointer at the end of the written data, so later writes continue after the
		// last PCM byte rather than overwriting the header.
		mRaf.seek(mHeaderDataSize + mHeaderSize);
	}

	/**
	 * ファイルを閉じます。
	 * 
	 * @throws IOException
	 */
	public void close() throws IOException {
		if (mRaf != null) {
			// The header is finalized before the descriptor is synced and closed, so the size
			// fields on disk match the data written; nulling mRaf makes a second close a no-op.
			updateHeader();
			// Forces the file's buffered bytes to the storage device before the file is closed.
			mRaf.getFD().sync();
			mRaf.close();
			mRaf = null;
			mIsOpen = false;
		}
	}

	/**
	 * データサイズを取得します。
	 * 
	 * @return int
	 */
	public int getDataSize() {
		return mHeaderDataSize;
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////
	// ・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・
	// ・サンプリング周波数を取得します。
	// ・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・
	// ///////////////////////////////////////////////////////////////////////////////////////////////
	public int getSamplingFreq() {
		return(mFormat.GetSamplingFreq());
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////
	// ・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・
	// ・サンプリングビット数を取得します。
	// ・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・
	// ///////////////////////////////////////////////////////////////////////////////////////////////
	public int getSamplingBit() {
		return(mFormat.GetSamplePerBit());
	}
	
	// ///////////////////////////////////////////////////////////////////////////////////////////////
	// ・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・
	// ・int型データをbyte型４つに分解します。
	// ・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・
	// ///////////////////////////////////////////////////////////////////////////////////////////////
	private byte[] intToBytes(int val) {
		byte[] bt = new byte[4];

		// Splits val little-endian, lowest byte first: 1036 becomes {0x0C, 0x04, 0x00, 0x00}, the
		// order the reader's bytesToInt reassembles.
		bt[0] = (byte) (val & 0x000000ff);
		bt[1] = (byte) ((val & 0x0000ff00) >> 8);
		bt[2] = (byte) ((val & 0x00ff0000) >> 16);
		bt[3] = (byte) ((val & 0xff000000) >> 24);
		return bt;
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////
	// ・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・
	// ・short型データをbyte型２つに分解します。
	// ・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・
	// ///////////////////////////////////////////////////////////////////////////////////////////////
	private byte[] shortToBytes(short val) {
		byte[] bt = new byte[2];

		// Little-endian like intToBytes: 258 becomes {0x02, 0x01}.
		bt[0] = (byte) (val & 0x00FF);
		bt[1] = (byte) ((val & 0xFF00) >> 8);

		return bt;
	}
}
