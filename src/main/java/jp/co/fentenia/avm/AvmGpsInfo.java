package jp.co.fentenia.avm;

import java.io.Serializable;

/**
 * AVMの位置情報クラス
 */
public class AvmGpsInfo implements Serializable {

	/** シリアルID */
	private static final long serialVersionUID = -4718560163917248507L;

	/** 位置情報を使用しているか */
	private boolean mUsed = false;
	/** 緯度 */
	private double mLatitude = 0;
	/** 経度 */
	private double mLongitude = 0;

	/**
	 * コンストラクタ(位置情報未使用)
	 */
	public AvmGpsInfo() {
	}

	/**
	 * コンストラクタ(位置情報使用)
	 * @param latitude 緯度
	 * @param longitude 経度
	 */
	public AvmGpsInfo(double latitude, double longitude) {
		// Only this constructor sets the used flag. A no-argument instance reports not used even
		// though its coordinates read 0, 0.
		mUsed = true;
		mLatitude = latitude;
		mLongitude = longitude;
	}

	/**
	 * 位置情報を使用しているか
	 * @return 使用している場合true
	 */
	public boolean IsUsed() {
		return mUsed;
	}

	/**
	 * 緯度の取得
	 * @return 緯度
	 */
	public double getLatitude() {
		return mLatitude;
	}

	/**
	 * 経度の取得
	 * @return 経度
	 */
	public double getLongitude() {
		return mLongitude;
	}
}
