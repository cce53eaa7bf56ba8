package jp.co.fentenia.android.srv;

interface IWaveRecorderListener {
	void recorderStoped();
	void updateTime(int timeInSec, int voiceLevel);
	void updateVoiceLevel(int voiceLevel);
	void errorNotification(int error);
}
