/*
 * Exposes an audio recorder to bound clients through the IWaveRecorderService binder stub and
 * relays the recorder's events back to them. A client calls prepare to register its listener and
 * build a WaveRecorder, then applies settings and calls start, which posts a foreground
 * notification and runs the recorder on its own Thread. The recorder's callbacks and buffer
 * observer do not call clients directly: they post messages to one Handler, which broadcasts them
 * to every registered IWaveRecorderListener. stop or release clear the recording flag and end the
 * thread, and mLaunchMode is shared state used to tag log lines.
 */
package jp.co.fentenia.android.srv;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import java.util.Observable;
import java.util.Observer;

import jp.co.fentenia.android.app.SnoringCheckD.R;
import jp.co.fentenia.android.app.SnoringCheckD.RecRecordingActivity;
import jp.co.fentenia.android.app.SnoringCheckD.util.SC4dLogger;

public class WaveRecorderService extends Service
{
    /**
     * Message codes posted to handler; arg1 carries the volume for MSG_UPDATE_VOICE_LEVEL and the
     * recorder's error code for MSG_ERROR.
     */
    private static final int MSG_UPDATE_TIME1              = 1; //録音時間+1秒
    private static final int MSG_STOP                = 2; //録音停止
    private static final int MSG_UPDATE_VOICE_LEVEL        = 3; //デシベル値の更新
    private static final int MSG_ERROR                    = 4; //録音エラー

    /**
     * Volatile because the binder thread assigns or clears it in prepare and release while the
     * recorder's callbacks read it from another thread.
     */
    private volatile WaveRecorder mRecorder = null;
    private Thread mThread = null;

    //LaunchModeを格納しておくための変数
    private String mLaunchMode = null;

    //RecorderServiceの動作を通知するlistener
    private RemoteCallbackList<IWaveRecorderListener> mListeners = new RemoteCallbackList<IWaveRecorderListener>();

    int mTempTime = 0;
    int mTempVoiceLevel = 0;

    /**
     * Built without a Looper, so it runs on the thread that constructs the service, and every
     * client callback is made from there; each branch pairs beginBroadcast with finishBroadcast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what== MSG_UPDATE_VOICE_LEVEL){
                final int N = WaveRecorderService.this.mListeners.beginBroadcast();
                for (int i=0;i<N;i++){
                    try {
                        mListeners.getBroadcastItem(i).updateVoiceLevel(msg.arg1);
                    } catch (RemoteException e) {
                        SC4dLogger.printlog(mLaunchMode, "WaveRecorderService : UPDATE_VOICE_LEVEL " + e.getMessage());
                    }
                }
                mListeners.finishBroadcast();
            }else if(msg.what==MSG_STOP){
                final int N = WaveRecorderService.this.mListeners.beginBroadcast();
                for (int i=0;i<N;i++){
                    try {
                        // A stop ends each listener's registration, so the next recording needs a
                        // new prepare call to register again.
                        mListeners.getBroadcastItem(i).recorderStoped();
                        mListeners.unregister(mListeners.getBroadcastItem(i));
                    } catch (RemoteException e) {
                        SC4dLogger.printlog(mLaunchMode, "WaveRecorderService : MSG_STOP " + e.getMessage());
                    }
                }
                // Null when release has already run, or when no recorder was ever built before a
                // failed prepare sent MSG_STOP.
                if (mRecorder != null) {
                    mRecorder.setRecording(false);
                }
                mListeners.finishBroadcast();
            }else if(msg.what==MSG_ERROR){
                final int N = WaveRecorderService.this.mListeners.beginBroadcast();
                for (int i=0;i<N;i++){
                    try {
                        // An error also unregisters the listener, like a stop does.
                        mListeners.getBroadcastItem(i).errorNotification(msg.arg1);
                        mListeners.unregister(mListeners.getBroadcastItem(i));
                    } catch (RemoteException e) {
                        SC4dLogger.printlog(mLaunchMode, "WaveRecorderService : MSG_ERROR " + e.getMessage());
                    }
                }
                mListeners.finishBroadcast();
            } else{
                SC4dLogger.printlog(mLaunchMode, "WaveRecorderService : OTHER_HANDLE_MESSAGE");
                super.dispatchMessage(msg);
            }
        }
    };
    private WaveRecorder.WaveRecorderListener mWaveRecorderListener = new WaveRecorder.WaveRecorderListener() {
        @Override
        public void finishRecording() {
            // arg1 is 1 for a normal finish and 2 for a failed prepare, though the MSG_STOP branch
            // does not read it.
            handler.sendMessage(handler.obtainMessage(MSG_STOP, 1, 0));
        }

        @Override
        public void periodicNotification() {
            mTempTime++;
            mTempVoiceLevel++;
        }

        @Override
        public void errorNotification(int err) {
            // Recording is cleared on the recorder's thread first, so it stops before the error
            // reaches listeners on the handler thread. release may clear the field meanwhile.
            WaveRecorder recorder = mRecorder;
            if (recorder != null) {
                recorder.setRecording(false);
            }
            handler.sendMessage(handler.obtainMessage(MSG_ERROR, err, 0));
        }
    };


    private final IWaveRecorderService.Stub stub = new IWaveRecorderService.Stub() {
        @Override
        public void prepare(String dmyWavPath, String dmyPowPath, IWaveRecorderListener listener) throws RemoteException {
            // Registering first lets the listener receive the MSG_STOP sent when the WaveRecorder
            // constructor throws IllegalStateException.
            mListeners.register(listener);
            try {
                mRecorder = new WaveRecorder(dmyWavPath, dmyPowPath);
            }catch (IllegalStateException e){
                handler.sendMessage(handler.obtainMessage(MSG_STOP, 2, 0));
            }
        }

        @Override
        public void release(IWaveRecorderListener listener) throws RemoteException {
            // The recording flag is cleared before the reference is dropped and the thread
            // interrupted, so the recorder loop can exit.
            if (mRecorder!= null) {
                mRecorder.setRecording(false);
                mRecorder = null;
            }
            if (mThread != null){
                mThread.interrupt();
                mThread = null;
            }
            mListeners.unregister(listener);
        }

        @Override
        public void start() throws RemoteException {
            Log.v(getClass().toString(), getClass().getName() + ":start()");
            // Requires a successful prepare, since mRecorder is used without a null check; the
            // observer and listener are attached before the thread starts.
            mRecorder.setBufferObserver(mBufferObserver);
            mRecorder.setListener(mWaveRecorderListener);

            Notification n = new Notification(R.drawable.icon,getString(R.string.app_name), System.currentTimeMillis());
            n.flags = Notification.FLAG_ONGOING_EVENT;
            //タップ時に遷移するActivityの設定
            Intent intent = new Intent(getApplicationContext(), RecRecordingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(WaveRecorderService.this, 0, intent, 0);
            n.setLatestEventInfo(getApplicationContext(), getString(R.string.app_name), getString(R.string.notification_recording_message), contentIntent);
            // Uses the app_name resource id as the notification id and keeps the service in the
            // foreground while recording.
            startForeground(R.string.app_name, n);

            mThread = new Thread(mRecorder);
            mThread.start();
            mRecorder.setRecording(true);
        }

        @Override
        public void pause() throws RemoteException {
            Log.v(getClass().toString(), getClass().getName() + ":pause()");
            SC4dLogger.printlog(mLaunchMode, "WaveRecorderService : rec pause");
            if (mRecorder!=null){
                // Each call toggles the state: the first pauses and the next resumes.
                if (mRecorder.isPaused())
                    mRecorder.setPaused(false);
                else
                    mRecorder.setPaused(true);
            }
        }

        @Override
        public void stop() throws RemoteException {
            Log.v(getClass().toString(), getClass().getName() + ":stop()");
            SC4dLogger.printlog(mLaunchMode, "WaveRecorderService : rec stop");
            // Requires start to have run, as mThread is read without a null check; the binder call
            // blocks, polling once a second until the thread ends.
            mRecorder.setRecording(false);
            while(mThread.isAlive()){
                try{Thread.sleep(1000);}catch(Exception e){}
            }
            // Passing false leaves the notification shown after the service leaves the foreground.
            stopForeground(false);
        }

        @Override
        public void setSamplingFrequency(int freq) {
            // This setter and the ones below forward to the recorder and need a prior successful
            // prepare.
            mRecorder.setFrequency(freq);
        }

        @Override
        public void setMaxRecPeriod(long max) {
            mRecorder.setMaxRecPeriod(max);
        }

        @Override
        public void setNotificationPeriod(int period) {
            mRecorder.setNotificationPeriod(period);
        }

        @Override
        public void setLaunchMode(String launch_mode) {
            mRecorder.setLaunchMode(launch_mode);
            // Kept here too, so this class's log lines carry the same launch mode.
            mLaunchMode = launch_mode;
        }

        @Override
        public long getTotalTimeMillis(){
            return mRecorder.getTotalTimeMillis();
        }
    };
    private Observer mBufferObserver = new Observer() {
        WaveBufferObservable wbo;

        @Override
        public void update(Observable observable, Object data) {
            wbo = (WaveBufferObservable) observable;
            // The buffer's volume travels in arg1 to the handler, so clients see it on the
            // handler's thread.
            handler.sendMessage(handler.obtainMessage(MSG_UPDATE_VOICE_LEVEL, wbo.getVolume(), 0));
        }

    };

    @Override
    public void onCreate() {
        Log.v(getClass().toString(), getClass().getName() + ":onCreate()");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return stub;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.v(getClass().toString(), getClass().getName() + ":onUnbind()");
        // Returning false means the system will not call onRebind when a client binds again.
        return false;
    }

    @Override
    public void onDestroy() {
        Log.v(getClass().toString(), getClass().getName() + ":onDestroy()");
    }
}
