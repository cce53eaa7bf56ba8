package jp.co.fentenia.android.srv;

import jp.co.fentenia.android.srv.IWaveRecorderListener;

interface IWaveRecorderService {
	void prepare(String wavPath, String powPath, IWaveRecorderListener listener);
	void release(IWaveRecorderListener listener);
	void start();
	void pause();
	void stop();
	void setSamplingFrequency(int freq);
	void setMaxRecPeriod(long max);
	void setNotificationPeriod(int period);
	void setLaunchMode(String launchMode);
	long getTotalTimeMillis();
}
