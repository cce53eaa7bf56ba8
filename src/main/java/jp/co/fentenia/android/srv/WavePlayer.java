/*
 * Plays a 16-bit linear PCM WAV file through an AudioTrack on the thread that calls run, with
 * optional gain and a changed speed. The constructor opens the file and rejects other formats. The
 * rate, gain, pause and playing setters share mMutex with the play loop. run seeks to mCurFrame
 * and builds a Tempo from the rate at that moment. It then reads one Tempo frame at a time,
 * amplifies it and writes it either directly or through Tempo, until the data ends or mIsPlaying
 * is cleared.
 */
package jp.co.fentenia.android.srv;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import jp.co.fentenia.android.jni.Tempo;
import jp.co.fentenia.android.wav.WaveFileFormat;
import jp.co.fentenia.android.wav.WaveFileFormatException;
import jp.co.fentenia.android.wav.WaveFileReader;

/**
 * 再生処理
 */
public class WavePlayer implements Runnable {
	/** オブジェクトロック用にも使用するミューテックス */
	private final Object mMutex = new Object();

	private volatile boolean mIsPlaying;
	private volatile boolean mIsPaused;
	/** 再生速度 */
	private double mRate = 1.0;
	/** 増幅 */
	private float mAmp = 1.0F;
	/** 再生速度変換 */
	private Tempo mTempo = null;

	/** wavファイル */
	private WaveFileReader mFile;
	/** wavフォーマット */
	private WaveFileFormat mFormat;
	/** チャンネル */
	private int mChannel;
	/** 量子化ビット */
	private int mAudioEncoding;
	/** 現在再生位置 */
	private long mCurFrame = 0;
	/** 再生バッファサイズ */
	private int mMinBufferSize;
	
	/** 入力バッファ */
	private byte[] mTempoInPcm = null;
	/** 出力バッファ */
	private short[] mTempoOutPcm = null;
	/** 出力バッファ */
	private short[] mTrackPcm = null;
	/** 出力カウンタ */
	private int mTrackPos;

	/** コールバック */
	private AudioTrack.OnPlaybackPositionUpdateListener mAudioTrackCallback = null;

	public WavePlayer(String filename) throws FileNotFoundException, IOException, WaveFileFormatException {

		mFile = new WaveFileReader(filename, false);
		this.mFormat = mFile.getWaveFileFormat();

		// MonoならMonoとして再生する
		if (mFormat.GetChannel() == WaveFileFormat.CHANNEL_MONO) {
			this.mChannel = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		} else {
			this.mChannel = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
		}
		
		if (mFormat.GetFormatID() != WaveFileFormat.FORMAT_LINER_PCM || mFormat.GetSamplePerBit() != WaveFileFormat.SAMPLE_PER_BIT_16) {
			throw new WaveFileFormatException();
		}
		mAudioEncoding = AudioFormat.ENCODING_PCM_16BIT;
		mTempoOutPcm = new short[2625];
		// 11552 bytes is twice Tempo's 5776-sample window, and 2625 matches Tempo.getBuffSize, so
		// one frame read or one converted frame fits.
		mTempoInPcm = new byte[11552];
		setPaused(false);
	}

	@Override
	public void run() {
		Log.v("***** Player.run()", "start");
		synchronized (mMutex) {
			mIsPlaying = true;
		}
		try {
			// The file is positioned from mCurFrame only here, so a seek made while the loop runs
			// changes mCurFrame but not what is read.
			mFile.seek((int) mCurFrame);
		} catch (IOException e) {
			mIsPlaying = false;
			return;
		}

		// スレッドプライオリティを設定する
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

		// 再生用バッファサイズを決定
		mMinBufferSize = AudioTrack.getMinBufferSize(mFormat.GetSamplingFreq(), mChannel, mAudioEncoding);
		Log.v(getClass().getName(), "Before Change MinBufferSize=" + String.valueOf(mMinBufferSize));
		if (mMinBufferSize < mFormat.GetSamplingFreq() * mFormat.GetBlockSize() * mFormat.GetChannel() / 10) {
			// At least a tenth of a second is buffered: 44100 Hz, block size 4 and 2 channels give
			// 44100*4*2/10 = 35280.
			mMinBufferSize = mFormat.GetSamplingFreq() * mFormat.GetBlockSize() * mFormat.GetChannel() / 10;
			Log.v(getClass().getName(), "After Change MinBufferSize=" + String.valueOf(mMinBufferSize));
		}
		mTrackPcm = new short[mMinBufferSize];
		mTrackPos = 0;

		synchronized (mMutex) {
			// The rate is read once per run, so setRate during playback takes effect only on the
			// next run.
			mTempo = new Tempo(mFormat.GetSamplingFreq(), mRate);
		}
		AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mFormat.GetSamplingFreq(), mChannel,
				mAudioEncoding, mMinBufferSize, AudioTrack.MODE_STREAM);
		audioTrack.setPlaybackPositionUpdateListener(mAudioTrackCallback);
		audioTrack.setPositionNotificationPeriod((mFormat.GetSamplingFreq() * mFormat.GetBlockSize() / 2) / 100 * 10); // 0.1秒毎にpositionUpdateListenerを呼ぶ
		Log.v("***** Player.run()", "Will Play");
		try {
			try {
				audioTrack.play();
			} catch (IllegalStateException e) {
				// 再生できないトラックには書き込まずに終える
				mIsPlaying = false;
				return;
			}

			// 再生開始
			while (mIsPlaying) {
				synchronized (mMutex) {
					if (mIsPaused) {
						try {
							// While paused, the loop wakes at least every 250 ms to recheck both
							// flags; setPlaying(true) can wake it sooner, but setPaused(false)
							// sends no notify.
							mMutex.wait(250);
						} catch (InterruptedException e) {
							throw new IllegalStateException("Wait() interrupted!", e);
						}
						continue;
					}
				}

				try {
					// 波形を1フレーム分読み込んで再生
					int readed;
					// Reads one Tempo frame in bytes; at normal rate the bytes are played directly,
					// at any other rate they pass through Tempo.
					readed = mFile.read(mTempoInPcm, 0, mTempo.getInputSize() * 2);
					// mCurFrame advances by bytes, not frames, and the seek and position
					// conversions assume this.
					mCurFrame += readed;
					upperVolume(mTempoInPcm);
					if (mTempo.getRate() == 1.0) {
						audioTrack.write(mTempoInPcm, 0, readed);
					}
					
					ByteBuffer bb = ByteBuffer.wrap(mTempoInPcm, 0, readed);
					bb.order(ByteOrder.LITTLE_ENDIAN);
					// Tempo returns 0 until it releases a frame, so nothing is written for those
					// samples.
					while (mTempo.getRate() != 1.0 && bb.remaining() >= 2) {
						int converted = mTempo.convert(bb.getShort(), mTempoOutPcm);
						if (converted > 0) {
							audioTrack.write(mTempoOutPcm, 0, converted);
						}
					}

					if (mFile.getDataSize() <= mCurFrame) {
						if (mAudioTrackCallback != null) {
							// At the end of the data, the listener's marker callback is called
							// directly on this thread, not by AudioTrack.
							mAudioTrackCallback.onMarkerReached(audioTrack);
						}
						synchronized (mMutex) {
							mIsPlaying = false;
						}
					}
				} catch (IOException e) {
					continue;
				}
			}
			audioTrack.stop();
		} finally {
			audioTrack.release();
		}
	}

	/**
	 * Scales each little-endian 16-bit sample by mAmp and clamps it to the short range. The cast
	 * to short restores the sign: bytes 0x00,0x80 give 32768, which becomes -32768.
	 */
	private void upperVolume(byte[] buff) {
		int len = buff.length;
		for (int i = 0; i < len; i += 2) {
			short vol = (short) Math.abs(((buff[i + 1] & 0xff) << 8) + (buff[i] & 0xff));
			float tmpVol = vol * mAmp;
			short uppVol;
			if (tmpVol > Short.MAX_VALUE) {
				uppVol = Short.MAX_VALUE;
			} else if (tmpVol < Short.MIN_VALUE) {
				uppVol = Short.MIN_VALUE;
			} else {
				uppVol = (short) tmpVol;
			}
			buff[i] = (byte) (uppVol & 0xff);
			buff[i + 1] = (byte) ((uppVol & 0xff00) >> 8);
		}
	}

	/**
	 * シーク処理　
	 */
	public void setSeekToMsec(long msec) {
		if (msec >= 0) {
			// Converts milliseconds to a byte offset: 44100 Hz, block size 4 and 1500 ms give
			// 264600. An odd result is rounded up by one, and an offset past the data size is
			// ignored.
			long frameSize = (mFormat.GetSamplingFreq() * msec * mFormat.GetBlockSize() / 1000);

			if (frameSize <= mFile.getDataSize()) {
				frameSize = frameSize + (frameSize % 2);
				mCurFrame = frameSize;
			}
		}
	}
	
	/**
	 * 現在再生位置の取得
	 * @return 現在再生位置
	 */
	public int getCurPosition() {
		if (mCurFrame > 0) {
			// The inverse of setSeekToMsec: 264600 bytes at 44100 Hz and block size 4 give 1500
			// ms.
			return (int) (mCurFrame * 1000 / mFormat.GetSamplingFreq() / mFormat.GetBlockSize());
		} else {
			return 0;
		}
	}
	
	/**
	 * コールバック
	 * @param callback コールバック
	 */
	public void setCallback(AudioTrack.OnPlaybackPositionUpdateListener callback) {
		this.mAudioTrackCallback = callback;
	}

	
	/**
	 * 再生中フラグのセット
	 * @param bPlaying 
	 */
	public void setPlaying(boolean bPlaying) {
		synchronized (mMutex) {
			mIsPlaying = bPlaying;
			if (mIsPlaying) {
				// Wakes a run loop that is waiting while paused.
				mMutex.notify();
			}
		}
	}
	
	/**
	 * 再生中フラグの状態判定
	 */
	public boolean isPlaying() {
		synchronized (mMutex) {
			return mIsPlaying;
		}
	}
	
	/**
	 * 一時停止フラグのセット
	 * @param bPaused 
	 */
	public void setPaused(boolean bPaused) {
		synchronized (mMutex) {
			mIsPaused = bPaused;
		}
	}
	
	/**
	 * 再生速度のセット
	 * @param rate 再生速度
	 */
	public void setRate(double rate) {
		synchronized (mMutex) {
			mRate = rate;
		}
	}

	/**
	 * 増幅率のセット
	 * @param amp 増幅率
	 */
	public void setAmplification(float amp) {
		synchronized (mMutex) {
			mAmp = amp;
		}
	}
	
	/**
	 * 一時停止フラグの状態判定
	 * @return 一時停止中ならtrue
	 */
	public boolean isPaused() {
		synchronized (mMutex) {
			return mIsPaused;
		}
	}
}
