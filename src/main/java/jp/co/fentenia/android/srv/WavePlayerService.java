/*
 * Exposes WAV playback to bound clients through the IWavePlayerService binder stub, with prepare()
 * building a WavePlayer that the other stub calls then drive. The AudioTrack position callbacks in
 * mTrackListener advance mCurPos and post messages to mHandler, which broadcasts time, stop and
 * endpoint events to the registered IWavePlayerListener objects. mPlayer, mCurPos, mEndPos and
 * mRate are shared between binder calls and those callbacks. pause, stop, the seeks, setSpeed and
 * setAmplification dereference mPlayer directly, so they need a successful prepare() first.
 */
package jp.co.fentenia.android.srv;

import android.app.Service;
import android.content.Intent;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

import jp.co.fentenia.android.wav.WaveFileFormatException;

public class WavePlayerService extends Service {

    private double mRate        = 1.0;      //再生速度
    private double mCurPos      = 0;        //現在位置
    private double mEndPos      = 0;        //2点間再生終点位置
    private WavePlayer mPlayer  = null;     //プレイヤー

    /**
     * Listeners are added by prepare() and removed by release(), or right after they receive a
     * stop or endpoint event, so each one gets at most one of those two events.
     */
    private RemoteCallbackList<IWavePlayerListener> mListeners =
        new RemoteCallbackList<IWavePlayerListener>();

    private static final int MSG_UPDATE_TIME1    = 1;
    private static final int MSG_STOP            = 2;
    private static final int MSG_REACHED_ENDPOINT= 3;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the service, so
     * listener callbacks run there rather than on the AudioTrack callback thread.
     */
    private Handler mHandler    = new Handler() {

        @Override
        public void handleMessage (Message msg)
        {
            if (msg.what == MSG_UPDATE_TIME1) {

                // Every beginBroadcast() here is matched by finishBroadcast() after the loop; a
                // RemoteException from a dead client only skips that client.
                int N = mListeners.beginBroadcast();

                for (int i=0; i<N; i++) {

                    try {

                        mListeners.getBroadcastItem(i).updateTime(msg.arg1);

                    } catch (RemoteException e) {

                        //Неподключенные
                    }
                }
                mListeners.finishBroadcast();

            } else if (msg.what == MSG_STOP) {

                int N = mListeners.beginBroadcast();

                for (int i=0; i<N; i++) {

                    try {

                        mListeners.getBroadcastItem(i).playerStoped();
                        // Unregistering during the loop is allowed because the broadcast works on
                        // the snapshot taken by beginBroadcast(), so index i stays valid.
                        mListeners.unregister(mListeners.getBroadcastItem(i));

                    } catch (RemoteException e) {

                    }
                }
                //一応、再生フラグfalseにして終了
                if (mPlayer != null) {
                    // Clearing the flag here also covers playback that ended at the track marker
                    // rather than through stop().
                    mPlayer.setPlaying(false);
                }

                mListeners.finishBroadcast();

            } else if (msg.what == MSG_REACHED_ENDPOINT) {

                int N = mListeners.beginBroadcast();

                for (int i=0; i<N; i++) {

                    try {

                        mListeners.getBroadcastItem(i).reachedEndpoint(msg.arg1);
                        mListeners.unregister(mListeners.getBroadcastItem(i));

                    } catch (RemoteException e) {

                        //Неподключенные
                    }
                }
                mListeners.finishBroadcast();

            } else {

                super.dispatchMessage(msg);
            }
        }
    };

    /**
     * Attached to the player in prepare() through setCallback().
     */
    private AudioTrack.OnPlaybackPositionUpdateListener mTrackListener
        = new AudioTrack.OnPlaybackPositionUpdateListener() {

            //最後まで鳴ったら
            public void onMarkerReached(AudioTrack track){

                //プレイヤー停止
                mHandler.sendMessage(mHandler.obtainMessage(MSG_STOP, 1, 0));
            }

            //定期的に
            public void onPeriodicNotification(AudioTrack track){

                // Each notification adds 70 scaled by the speed; at rate 1.5 from position 0,
                // three notifications give 105, 210 and 315.
                mCurPos += (70 * mRate);

                //最大値で打ち切らせて
                if (mEndPos > 0 && mCurPos >= mEndPos) {

                    // mEndPos stays 0 without seekMsec2, and then playback runs to the end of the
                    // data with time updates only.
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_REACHED_ENDPOINT, (int)mCurPos, 0));

                } else {

                    mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_TIME1, (int)mCurPos, 0));
                }
            }
    };

    private final IWavePlayerService.Stub stub = new IWavePlayerService.Stub() {

        // On any of the three exceptions mPlayer is left null, the listener is not registered and
        // false is returned.
        public boolean prepare(String filename, IWavePlayerListener listener)
            throws RemoteException {

                try {

                    mPlayer     = new WavePlayer(filename);

                } catch (WaveFileFormatException e) {

                    mPlayer     = null;
                    return false;

                } catch (FileNotFoundException e) {

                    mPlayer     = null;
                    return false;

                } catch (IOException e) {

                    mPlayer     = null;
                    return false;
                }

                //コールバックのセット
                mPlayer.setCallback(mTrackListener);
                //リスナのセット
                mListeners.register(listener);

                return true;
        }
        public void release (IWavePlayerListener listener) {

            // A running player thread is stopped before the reference is dropped.
            if (mPlayer != null) {
                mPlayer.setPlaying(false);
            }
            mPlayer     = null;

            //リスナのアンセット
            mListeners.unregister(listener);
        }

        // A player that is not playing gets a new thread running it; a playing but paused one is
        // resumed; a playing, unpaused one is left alone.
        public void start() throws RemoteException {

            if (mPlayer != null) {

                if (!mPlayer.isPlaying()) {

                    //再生を行うので、スレッドの開始とフラグの設定
                    new Thread(mPlayer).start();
                    mPlayer.setPlaying(true);

                } else if (mPlayer.isPaused()) {

                    //一時停止解除
                    mPlayer.setPaused(false);
                }
            }
        }

        public void pause() throws RemoteException {

            // Any other state, including not playing, clears the pause flag.
            if ((mPlayer.isPlaying()) && (!mPlayer.isPaused())) {

                //再生中なら一時停止フラグを立てる
                mPlayer.setPaused(true);

            } else {

                //一時停止中なら一時停止解除
                mPlayer.setPaused(false);
            }
        }
        
        // Only clears the playing flag; listeners are told through the stop message when the track
        // marker fires.
        public void stop() throws RemoteException {

            //停止
            mPlayer.setPlaying(false);
        }

        // Ignored while playing; setting mCurPos makes later periodic reports count on from the
        // new start.
        public void seekMsec(long msec) {

            if (!mPlayer.isPlaying()) {

                mPlayer.setSeekToMsec(msec);
                mCurPos = msec;
            }
        }

        // Ignored while playing; mEndPos is kept until the next seekMsec2, so later plays also
        // stop there.
        public void seekMsec2(long strmsec, long endmsec) {

            if (!mPlayer.isPlaying()) {

                //開始位置と停止位置をPlayerにセット
                mPlayer.setSeekToMsec(strmsec);
                mCurPos = strmsec;
                mEndPos = endmsec;
            }            
        }

        // The stored rate also scales the position step in onPeriodicNotification.
        public void setSpeed(double rate) {

            mRate = rate;

            //プレイヤーにセット
            mPlayer.setRate(mRate);
        }

        public void setAmplification(float amp) {

            mPlayer.setAmplification(amp);
        }

        // The fractional part of the counted position is dropped.
        public int getCurPosition() {
            return (int)mCurPos;
        }
    };

    @Override
    public void onCreate () {

        mPlayer = null;
    }

    @Override
    public void onDestroy () {
    }

    @Override
    public IBinder onBind (Intent intent) {

        Log.i(getClass().getName(), "onBind()");
        return stub;
    }

    /**
     * Returning false asks the system not to call onRebind for later binds.
     */
    @Override
    public boolean onUnbind (Intent intent) {

        Log.i(getClass().getName(), "onUnbind()");

        if (mPlayer != null) {

            mPlayer.setPlaying(false);
            mPlayer = null;
        }

        return false;        
    }
}
