/*
 * Records 16-bit PCM from the microphone into a WAV file and a power file on its own thread. run()
 * first waits on mMutex until setRecording(true) signals it, then recreates both files, opens the
 * writers, sets up an AudioRecord and loops reading buffers. Each buffer goes first to the
 * Observer objects added through setBufferObserver and then to both writers. Pausing skips reads
 * and polls every 250 ms. The loop ends only once mIsRecording is false, when the record is
 * stopped and both headers are updated and closed. Frequency, channel and period settings are read
 * after the wait, so they must be set before recording is switched on. Errors and position events
 * reach the WaveRecorderListener.
 */
package jp.co.fentenia.android.srv;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Observer;

import jp.co.fentenia.android.app.SnoringCheckD.util.SC4dLogger;
import jp.co.fentenia.android.wav.PowerFileWriter;
import jp.co.fentenia.android.wav.WaveFileFormat;
import jp.co.fentenia.android.wav.WaveFileFormatException;
import jp.co.fentenia.android.wav.WaveFileWriter;

/**
 * 録音インスタンスの生成。ファイル名を渡した形で。
 * チャンネル指定やサンプリング周波数指定はオプション（省略時はモノラル、１１０２５Ｈｚ）
 * 
 * 一時停止に対応（スレッドイベントループにより）
 * 録音停止イベントについてはイベントリスナのアタッチ
 * 実際の録音停止については…一応両ファイルクローズ＋２つのライタが解放される場合。
 * 最大録音時間の指定に対応
 */
public class WaveRecorder implements Runnable
{
    /* オーディオレコードに指定する定数値 */
    private static final int audioEncoding     = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Codes passed to errorNotification: ERROR_IO for file creation, opening or writing,
     * ERROR_ILLEGAL_SATE for a format error or a failed start, ERROR_NOT_STARTED when the record
     * is still stopped after starting, and the other two for the matching read results.
     */
    public static final int ERROR_BAD_VALUE        = 4;
    public static final int ERROR_ILLEGAL_SATE     = 2;
    public static final int ERROR_INVALID_OPERATION= 3;
    public static final int ERROR_IO               = 1;
    public static final int ERROR_NOT_STARTED      = 5;

    /* 録音周波数 */
    private int mFrequency      = WaveFileFormat.SAMPLING_FREQ_11025;

    /* チャンネル構成 */
    private int mChannelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_DEFAULT;

    /* 一時停止フラグ */
    private volatile boolean mIsPaused  = false;
    
    /* WAVEファイルの保存先 */
    private File mWavFile       = null;
    /**
     * Fixed at construction; run() deletes and recreates both files before writing.
     */
    private File mPowFile       = null;

    /* 録音／待機フラグ */
    private volatile boolean mIsRecording       = false;

    /* Mutex */
    private final Object mMutex     = new Object();

    /* 最大録音時間：初期値１０秒*/
    private long mMaxRecPeriodMillis    = 10 * 1000;

    /* レコード時のコールバック呼び出し周期（ミリ秒） */
    private int mNotificationPeriodMillis   = 1 * 1000;

    /* 出力先WAVEファイル */
    private WaveFileWriter mOutWaveFile     = null;
    /**
     * Both writers exist only from the start of run() onward; getTotalTimeMillis needs
     * mOutWaveFile set.
     */
    private PowerFileWriter mOutPowerFile   = null;

    /* コールバックリスナ */
    private WaveRecorderListener mListener  = null;

    /* アプリケーション起動シーケンス */
    private String mLaunchMode  = null;

    /* Bufferの中身をIOTasker側に受け渡す際に使う */
    private WaveBufferObservable mBufObservable = new WaveBufferObservable();
    
    /**
     * A null file throws IllegalStateException, and the channel is reset to mono over the field
     * default.
     */
    public WaveRecorder (File wavfile,
            File powfile) throws IllegalStateException {

        if (wavfile == null) {

            throw new IllegalStateException();
        }
        mWavFile        = wavfile;

        if (powfile == null) {

            throw new IllegalStateException();
        }

        mPowFile        = powfile;
        setChannelConfiguration(AudioFormat.CHANNEL_CONFIGURATION_MONO);
        setPaused(false);
    }

    /**
     * Works like the File constructor, building the File objects from the two path names.
     */
    public WaveRecorder (String wavfilename,
            String powfilename) throws IllegalStateException {

        if (wavfilename == null) {

            throw new IllegalStateException();
        }

        mWavFile        = new File(wavfilename);

        if (powfilename == null) {

            throw new IllegalStateException();
        }

        mPowFile       = new File(powfilename);
        setChannelConfiguration(AudioFormat.CHANNEL_CONFIGURATION_MONO);
        setPaused(false);
    }

    public void run () {

        AudioRecord recordInstance  = null;

        SC4dLogger.printlog(mLaunchMode, "WaveRecorder : rec start");
        
        synchronized (mMutex) {

            // Because the flag is tested before waiting, a setRecording(true) made before this
            // thread starts is not lost, and the loop also absorbs spurious wakeups.
            while(mIsRecording == false) {

                try {

                    mMutex.wait();
                } catch (InterruptedException e) {

                }
            }

        }

        //  録音開始
        WaveFileFormat waveFormat   = null;

        // Deleting and recreating both files makes each recording start from empty files.
        if (mWavFile.exists()) {
            
            mWavFile.delete();
        }
        
        if (mPowFile.exists()) {
            
            mPowFile.delete();
        }
        
        try {
            
            mWavFile.createNewFile();
            mPowFile.createNewFile();
        } catch (IOException e) {
            
            //  ファイル生成時エラー
            errorListener(ERROR_IO);
            return;
        }

        try {

            // If writer creation fails the error is reported and recording does not start.
            waveFormat      = new WaveFileFormat(WaveFileFormat.FORMAT_LINER_PCM, WaveFileFormat.CHANNEL_MONO, WaveFileFormat.SAMPLE_PER_BIT_16, getFrequency());

            mOutWaveFile    =
                new WaveFileWriter(mWavFile, waveFormat);

            //　電力用ファイルの生成
            mOutPowerFile   = 
                new PowerFileWriter(mPowFile, waveFormat, 8, mNotificationPeriodMillis);
        } catch (WaveFileFormatException e) {

            //  ファイルフォーマット生成エラー
            errorListener(ERROR_ILLEGAL_SATE);
            return;
        } catch (IOException e) {

            //  入出力ファイルオープンエラー
            errorListener(ERROR_IO);
            return;
        }

        // Raises the priority of the current thread, which is the one doing the reads below.
        android.os.Process.setThreadPriority(
                android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        
        // The same minimum size in bytes sets both the AudioRecord buffer and the largest size of
        // each read.
        int bufferRecordingSize = 
            AudioRecord.getMinBufferSize(getFrequency(),
                getChannelConfiguration(),
                getAudioEncoding());

        //RAWモードのインスタンス生成
        recordInstance  = new AudioRecord(MediaRecorder.AudioSource.MIC, 
                getFrequency(), 
                getChannelConfiguration(),
                getAudioEncoding(), 
                bufferRecordingSize);
        
        byte[] tempBuffer   =   new byte[bufferRecordingSize];
        
        if (mCallback != null) {

            //  セットされていれば
            recordInstance.setRecordPositionUpdateListener(mCallback);
            // Periods are converted from milliseconds to frames; at 11025 Hz and the default 1000
            // ms this is 11025 frames.
            recordInstance.setPositionNotificationPeriod(
                    (int)(getFrequency() * mNotificationPeriodMillis / 1000f));
            // With the default 10000 ms the marker is at 11025 × 10000 / 1000 = 110250 frames;
            // reaching it only calls finishRecording, and recording continues until
            // setRecording(false).
            recordInstance.setNotificationMarkerPosition(
                    (int) ((getFrequency() * mMaxRecPeriodMillis / 1000f)));
        }

        try {
            
            //  録音開始…IllegalSateException
            recordInstance.startRecording();
        } catch (IllegalStateException e) {
            
            //  録音開始に失敗
            recordInstance.release();
            // Both writers are closed without updating headers, since recording never started.
            try {
                mOutWaveFile.close();
                mOutPowerFile.close();
            } catch (IOException ex) {
            }
            errorListener(ERROR_ILLEGAL_SATE);   //  録音動作エラー
            return;
        }
        
        // The error is only reported here; the loop still runs and reads until recording is
        // switched off.
        if (recordInstance.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
            
            //  録音状態になっていなければエラー
            errorListener(ERROR_NOT_STARTED);   //  録音動作エラー
        }

        LOOP: for (;;) {

            // Checked before the pause test, so a stop made while paused takes effect within one
            // 250 ms wait.
            if (mIsRecording == false) {

                SC4dLogger.printlog(mLaunchMode, "WaveRecorder : rec end");

                //  録音停止
                try {

                    try {
                        recordInstance.stop();
                    } catch (IllegalStateException e) {
                        
                        SC4dLogger.printlog(mLaunchMode, "WaveRecorder : " + e.getMessage());
                    }
                    recordInstance.release();
                } finally {
                    
                    // Being in finally, the headers are still updated and files closed if stop or
                    // release throws unchecked.
                    try {
                        mOutWaveFile.updateHeader();
                        mOutWaveFile.close();
                        //　電力ファイルクローズ
                        mOutPowerFile.updateHeader();
                        mOutPowerFile.close();
                    } catch (IOException e) {
                        SC4dLogger.printlog(mLaunchMode, "WaveRecorder : " + e.getMessage());
                    }
                }

                //  ループ終り
                break LOOP;
            }
            
            
            synchronized (mMutex) {

                if (mIsPaused == true) {

                    try {

                        // The timed wait releases mMutex so setPaused and setRecording can run; no
                        // read happens while paused.
                        mMutex.wait(250);
                    } catch (InterruptedException e) {}

                    continue LOOP;
                }
            }

            //  録音
            int nSize   =
                recordInstance.read(tempBuffer, 0, bufferRecordingSize);

            // On a read error the loop goes back to the stop path, which stops the record and
            // updates the headers.
            if (nSize == AudioRecord.ERROR_INVALID_OPERATION) {

                SC4dLogger.printlog(mLaunchMode, "WaveRecorder : 3");
                errorListener(ERROR_INVALID_OPERATION);   //  録音動作エラー
                // Clearing the flag sends the next pass into the stop path, so the files still get
                // their headers.
                setRecording(false);
                continue;
            }
            
            if (nSize == AudioRecord.ERROR_BAD_VALUE) {

                SC4dLogger.printlog(mLaunchMode, "WaveRecorder : 4");
                errorListener(ERROR_BAD_VALUE);   //  録音動作エラー
                setRecording(false);
                continue;
            }

            // Observers get the buffer before it is written; a write failure is reported and also
            // routed to the stop path.
            try {

                //  バッファ通知と書き込み
                mBufObservable.setBuffer(tempBuffer, nSize);
                mOutWaveFile.write(tempBuffer, 0, nSize);
                //　電力書き込み
                mOutPowerFile.write(tempBuffer, 0, nSize);

            } catch (IOException e) {

                SC4dLogger.printlog(mLaunchMode, "WaveRecorder : " + e.getMessage());
                //  書き込みエラー
                errorListener(ERROR_IO);
                setRecording(false);
                continue;
            }

        }
    }

    /**
     * ファイル読み込み側のインスタンスが作成された時点でセットされるのが自然
     * nullで解除可
     */
    public void setListener (WaveRecorderListener listener) {

        mListener   = listener;
    }

    /**
     * 録音ファイルを返す
     * @throws FileNotFoundException 拡張子がwav/pow以外の場合
     */
    public File getFileName (String aExt) throws FileNotFoundException {

        File result = null;

        // Only the exact strings wav and pow match; a null argument throws NullPointerException
        // from equals.
        if (aExt.equals("wav")) {
            
            result  = mWavFile.getAbsoluteFile();
        } else if (aExt.equals("pow")) {
            
            result  = mPowFile.getAbsoluteFile();            
        } else {
            
            throw new FileNotFoundException();
        }

        return result;
    }

    /**
     * 渡されたフラグにより録音開始・停止をスイッチ
     */
    public void setRecording (boolean record) {

        // Only switching on calls notify, since the run thread waits on the mutex solely before
        // recording starts.
        synchronized (mMutex) {

            mIsRecording = record;

            if (mIsRecording) {

                mMutex.notify();
            }
        }
    }

    public boolean isRecording () {

        synchronized (mMutex) {

            return mIsRecording;
        }
    }

    /**
     * 録音周波数を設定
     */
    public void setFrequency (int frequency) {

        mFrequency  = frequency;
    }

    /**
     * 録音周波数を返す
     */
    public int getFrequency () {

        return mFrequency;
    }

    /**
     * チャンネル構成（モノラル／ステレオ）
     */
    public void setChannelConfiguration (int channel) {

        mChannelConfiguration   = channel;
    }

    public int getChannelConfiguration () {

        return mChannelConfiguration;
    }

    public int getAudioEncoding () {

        return audioEncoding;
    }

    /**
     * Takes effect on the run loop's next pass, at most about 250 ms later while paused.
     */
    public void setPaused (boolean pause) {

        synchronized (mMutex) {

            mIsPaused   = pause;
        }
    }

    public boolean isPaused () {

        synchronized (mMutex) {

            return mIsPaused;
        }
    }

    /**
     * Read only when run() sets the notification marker, so later changes do not affect a running
     * recording.
     */
    public void setMaxRecPeriod (long maxRecPeriodMillis) {

        mMaxRecPeriodMillis = maxRecPeriodMillis;
    }

    /**
     * 最大録音時間を返す
     */
    public long getMaxRecPeriod () {

        return mMaxRecPeriodMillis;
    }

    /**
     * Also passed to PowerFileWriter when it is created, so it must be set before recording
     * starts.
     */
    public void setNotificationPeriod (int notificationPeriodMillis) {

        mNotificationPeriodMillis   = notificationPeriodMillis;
    }

    public int getNotificationPeriod () {

        return mNotificationPeriodMillis;
    }

    /**
     * 音声録音開始からの時間
     * ＝録音時間
     */
    public long getTotalTimeMillis () {

        // Divides bytes by bytes per second; 22050 bytes at 11025 Hz and 16 bits gives 22050 ×
        // 1000 / 11025 / 2 = 1000 ms.
        synchronized (mMutex) {
            /* データ長(ミリ秒単位) = なんか桁溢れする可能性があるので型を考慮した計算式 */
            return (int)((double)(mOutWaveFile.getDataSize() * 1000) / 
                    (double)mOutWaveFile.getSamplingFreq()/(mOutWaveFile.getSamplingBit() / 8));
        }
    }

    /**
     * バッファの中身を取得したいと考える場合のリスナ設定
     */
    public void setBufferObserver (Observer o) {
        
        // Observers receive each buffer handed to setBuffer in the read loop.
        mBufObservable.addObserver(o);
    }
    
    /**
     * Callbacks run on the recording thread for errors found in run() and on the AudioRecord
     * callback thread for position events.
     */
    public static interface WaveRecorderListener {

        //  通知間隔が来た
        public void periodicNotification ();

        //  録音が終わった
        public void finishRecording ();

        public void errorNotification (int errorCode);
    }

    /**
     * Registered in run() together with the period and marker set on the AudioRecord.
     */
    private AudioRecord.OnRecordPositionUpdateListener mCallback
        = new AudioRecord.OnRecordPositionUpdateListener () {

        //  一定時間が来た
        public void onMarkerReached(AudioRecord recorder) {

            if (mListener != null) {

                mListener.finishRecording();
            }
        }

        public void onPeriodicNotification(AudioRecord recorder) {

            if (mListener != null) {

                mListener.periodicNotification();
            }
        }

    };

    /**
     * Errors are dropped when no listener is set.
     */
    private void errorListener (int errorCode) {

        if (mListener != null) {

            mListener.errorNotification(errorCode);
        }
    }

    /**
     *  起動シーケンスのログ出力用に
     */
    public void setLaunchMode (String launchmode) {

        mLaunchMode = launchmode;
    }

    public String getLaunchMode () {

        return mLaunchMode;
    }
}
