package jp.co.fentenia.android.srv;

interface IWavePlayerListener {
	void playerStoped();
	void updateTime(int position);
	void reachedEndpoint(int playpos);
}
