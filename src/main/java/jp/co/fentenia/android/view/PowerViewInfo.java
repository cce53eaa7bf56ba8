package jp.co.fentenia.android.view;

/**
 * いびきなどのイベント情報クラス
 *
 */
public class PowerViewInfo {
    /** イメージリソースID */
    private int mResourceId = 0;
    /** イベント開始位置 */
    private long mStartPosMillis = 0;
    /** イベント終了位置 */
    private long mEndPosMillis = 0;

    /**
     * コンストラクタ。
     * PowerViewInfoを生成しイメージ情報の初期値を設定します。
     *
     * @param resourceId リソースID
     * @param startPosMillis イベント開始位置（ミリ秒）
     * @param endPosMillis イベント終了位置（ミリ秒）
     */
    public PowerViewInfo(int resourceId, long startPosMillis, long endPosMillis) {
        // Positions are offsets in milliseconds. PowerView compares them with the view start
        // offset and the one-hour window.
        setResourceId(resourceId);
        setPosition(startPosMillis, endPosMillis);
    }

    /**
     * イメージリソースID
     *
     * @param resourceId イメージリソース
     */
    public void setResourceId(int resourceId) {
        // Stored only; PowerView always draws the same fixed icon and never reads this value.
        mResourceId = resourceId;
    }

    /**
     * イメージリソースID
     *
     * @return イメージリソース
     */
    public int getResourceId() {
        return mResourceId;
    }

    /**
     * イベントの開始時間(オフセット)、終了時間(オフセット)を設定します。
     *
     * @param startPosMillis イベント開始位置（ミリ秒）
     * @param endPosMillis イベント終了位置（ミリ秒）
     */
    public void setPosition(long startPosMillis, long endPosMillis) {
        // Start and end are not checked against each other; the end is only passed on to the
        // listener.
        this.mStartPosMillis = startPosMillis;
        this.mEndPosMillis = endPosMillis;
    }

    /**
     * イベント開始位置（ミリ秒）の取得を行います。
     * @return イベント開始位置（ミリ秒）
     */
    public long getStartPosition() {
        return this.mStartPosMillis;
    }

    /**
     * イベント終了位置（ミリ秒）の取得を行います。
     * @return イベント終了位置（ミリ秒）
     */
    public long getEndPosition() {
        return this.mEndPosMillis;
    }
}
