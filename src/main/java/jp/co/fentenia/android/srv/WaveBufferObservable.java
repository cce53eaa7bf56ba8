package jp.co.fentenia.android.srv;

import java.util.Observable;

/**
 * オーディオバッファ監視
 */
class WaveBufferObservable extends Observable {
	
	/** ボリュームレベル (最大振幅) */
	int mVolume = 0;

	/**
	 * オーディオバッファ
	 * @param buf バッファ
	 * @param numData データNo.
	 */
	public void setBuffer(byte[] buf, int numData) {
		int len = buf.length;
		int maxVal = 0;
		for (int i = 0; i < len; i += 2) {
			// Reads 16-bit little-endian samples; the high byte keeps its sign. buf must have even
			// length, otherwise buf[i + 1] is out of bounds.
			int val = Math.abs((buf[i + 1] << 8) + (buf[i] & 0xff));
			if (val > maxVal) {
				maxVal = val;
			}
		}
		
		mVolume = maxVal;
		setChanged();
		notifyObservers();
	}

	/**
	 * ボリュームの取得
	 * @return ボリューム
	 */
	public int getVolume() {
		return mVolume;
	}
}
