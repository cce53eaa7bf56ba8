package jp.co.fentenia.android.srv;

import jp.co.fentenia.android.srv.IWavePlayerListener;

interface IWavePlayerService {
	boolean prepare(String filename, IWavePlayerListener listener);
	void release(IWavePlayerListener listener);
	void start();
	void pause();
	void stop();
	void seekMsec(long msec);
	void seekMsec2(long strmsec, long endmsec);
	void setSpeed(double rate);
	void setAmplification(float amp);
	int getCurPosition();
}
