/*
 * Draws one hour of recorded power levels as a bar chart with dB and clock gridlines, marks event
 * icons over it, and reports taps on those icons. A caller opens the level data with setPowerFile
 * and may then call setSnrFile, which needs the power reader already open. It may also supply
 * events with setPowerViewInfoList and a listener with setListener. Each onDraw runs
 * drawDecibelGrid first because it computes the height and width scales that drawPower and
 * drawInfo use. drawInfo rebuilds mBmpList on every frame, and onTouchEvent hit-tests against that
 * list. terminate closes both readers and drops both lists.
 */
package jp.co.fentenia.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import jp.co.fentenia.android.app.SnoringCheckD.R;
import jp.co.fentenia.android.wav.PowerFileFormatException;
import jp.co.fentenia.android.wav.PowerFileReader;
import jp.co.fentenia.android.wav.SnrFileReader;

/**
 * パワーチャート、及び解析結果情報の表示を行うView
 *
 */
public class PowerView extends ImageView {
    
    /**
     * Screen rectangle and event span of one icon as laid out by the last drawInfo pass; mIndex is
     * the item's position in mInfoList.
     */
    private static class BmpInfo {
        public Bitmap mBmp;
        public long mStartPosMillis;
        public long mEndPosMillis;
        public float mStartX;
        public float mEndX;
        public float mStartY;
        public float mEndy;
        public int mIndex;
    }
    
    private int mMeasuredWidth;
    private int mMeasuredHeight;
    private float mScaleDip;
    private float mTextHeight;
    private DisplayMetrics mMetrics;
    private Paint mGridPaint;
    private Paint mGridSnrPaint;
    private Paint mTextPaint;
    private Paint.FontMetrics mFontMetrics;
    private float mPowerHeightScale;
    private float mPowerWidthScale;
    private PowerFileReader mPowFile = null;
    private SnrFileReader mSnrFile = null;
    /**
     * Width of the visible window in milliseconds: 1000 * 60 * 60 = 3,600,000, one hour.
     */
    private int mViewTimeWidth = 1000 * 60 * 60;
    private long mStartTimeMsec = 0;
    /**
     * Offset into the recording, in milliseconds, where the visible window begins.
     */
    private long mStartViewPosMsec = 0;
    /**
     * Index of the icon under the finger, or -1 when none is picked.
     */
    private int mPickupBmp = -1;

    private PowerViewListener mListener = null;

    private ArrayList<PowerViewInfo> mInfoList = new ArrayList<PowerViewInfo>();
    private ArrayList<BmpInfo> mBmpList = new ArrayList<BmpInfo>();

    public PowerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPowerView(context);
    }
    
    @Override
    protected void finalize() {
        terminate();
    }
    
    /**
     * 内部で利用を行っている情報等を開放します。
     */
    public void terminate() {
        // A failed close is ignored and leaves the reader field set; nulling happens only after a
        // successful close.
        if(mPowFile != null) {
            try {
                mPowFile.close();
                mPowFile = null;
            } catch (IOException e) {
            }
        }
        if(mSnrFile != null) {
            try {
                mSnrFile.close();
                mSnrFile = null;
            } catch (IOException e) {
            }
        }
        if(mInfoList != null) {
            mInfoList.clear();
            mInfoList = null;
        }
        if(mBmpList != null) {
            mBmpList.clear();
            mBmpList = null;
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // DOWN picks the first icon whose x-range holds the touch. MOVE drops the pick once the
        // finger strays or picks one if none is held. UP reports the held icon to the listener and
        // clears it. Returning true in every case keeps the view receiving the rest of the
        // gesture.
        switch(event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // 1度めの点を判定
            for(int i = 0;i < mBmpList.size();i++) {
                BmpInfo info = mBmpList.get(i);
                if(event.getX() >= info.mStartX &&
                   event.getX() <= info.mEndX) {
                        mPickupBmp = info.mIndex;
                        invalidate();
                        break;
                   }
            }
            break;
        case MotionEvent.ACTION_UP:
            if(mPickupBmp != -1 && mListener != null) {
                // drawInfo adds one entry per mInfoList item in order, even for icons outside the
                // window, so the picked index is also a valid mBmpList index.
                BmpInfo info = mBmpList.get(mPickupBmp);
                mListener.powerViewInfo(this, info.mIndex, info.mStartPosMillis, info.mEndPosMillis);
            }
            mPickupBmp = -1;
            invalidate();
            break;
        case MotionEvent.ACTION_MOVE:
            BmpInfo info;
            if(mPickupBmp != -1) {
                info = mBmpList.get(mPickupBmp);
                // The pick survives small drift: it is only dropped after the finger leaves the
                // icon by more than 5 scaled pixels on either side.
                if(event.getX() < info.mStartX - 5 * mScaleDip ||
                   event.getX() > info.mEndX + 5 * mScaleDip) {
                    mPickupBmp = -1;
                    invalidate();
                }
            } else {
                for(int i = 0;i < mBmpList.size();i++) {
                    info = mBmpList.get(i);
                    if(event.getX() >= info.mStartX &&
                       event.getX() <= info.mEndX) {
                            mPickupBmp = info.mIndex;
                            invalidate();
                            break;
                       }
                }
            }
            break;
        }
        return true;
    }
    
    /**
     * パワーデータを設定します。
     *
     * @param filename パワーファイル名
     * @return true:成功、false:失敗
     */
    public boolean setPowerFile(String filename) {
        return setPowerFile(filename, 0, 0);
    }

    /**
     * パワーデータを設定します。
     *
     * @param filename パワーファイル名
     * @param startTimeMsec ファイルの開始時間（ミリ秒）
     * @return true:成功、false:失敗
     */
    public boolean setPowerFile(String filename, long startTimeMsec) {
        return setPowerFile(filename, startTimeMsec, 0);
    }

    /**
     * パワーデータを設定します。
     *
     * @param filename パワーファイル名
     * @param startTimeMsec ファイルの開始時間（ミリ秒）
     * @param startViewPosMsec 表示開始位置（ミリ秒）
     * @return true:成功、false:失敗
     */
    public boolean setPowerFile(String filename, long startTimeMsec, long startViewPosMsec) {
        // Succeeds only if the reader opens and its data reaches startViewPosMsec. The start times
        // are stored only then, but mPowFile keeps the new reader even when the length check
        // fails.
        boolean ret = false;

        try {
            mPowFile = new PowerFileReader(filename);
            if(mPowFile.getDataMsec() >= startViewPosMsec) {
                mStartTimeMsec = startTimeMsec;
                mStartViewPosMsec = startViewPosMsec;
                ret = true;
            }
        } catch (PowerFileFormatException e1) {
        } catch (IOException e1) {
        }
        return ret;
    }

    /**
     * いびき判定後のパワーデータを設定します。
     *
     * @param filename いびきパワーファイル名
     * @return true:成功、false:失敗
     */
    public boolean setSnrFile(String filename) {
        boolean ret = false;

        try {
            // The snore reader takes the power file's shift width and base size, so its buffer in
            // drawPower lines up sample for sample with the power levels.
            if(mPowFile != null) {
                mSnrFile = new SnrFileReader(filename, 
                                mPowFile.getShiftWidth(), mPowFile.getBaseSize());
                if(mSnrFile.getDataMsec() >= mStartViewPosMsec) {
                    ret = true;
                }
            }
        } catch (IOException e1) {
        }
        return ret;
    }

    /**
     * 表示アイコン情報を指定します。
     *
     * @param infoList アイコン（コメントなど）情報
     * @return true:成功、false:失敗
     */
    public boolean setPowerViewInfoList(ArrayList<PowerViewInfo> infoList) {
        boolean ret = true;

        // A null list clears the current icons. An empty list returns false and leaves them
        // unchanged. Otherwise the items are copied into a new list.
        if(infoList == null) {
            if(mInfoList != null) mInfoList.clear();
        } else if(infoList.size() <= 0){
            ret = false;
        } else {
            if(mInfoList != null) mInfoList.clear();
            mInfoList = new ArrayList<PowerViewInfo>(infoList);
        }
        return ret;
    }

    /**
     * 表示アイコンリスナーを設定します。
     *
     * @param listener アイコン(コメント)選択時のリスナー情報
     */
    public void setListener(PowerViewListener listener) {
        mListener = listener;
    }

    /**
     * パワーチャート表示を初期化します。
     * @param context コンテキスト情報
     */
    private void initPowerView(Context context) {
        if(mInfoList != null) mInfoList.clear();

        mMetrics = context.getResources().getDisplayMetrics();
        // scaledDensity sizes both the 9-unit label text and the small margins used throughout.
        mScaleDip = mMetrics.scaledDensity;
        mGridPaint = new Paint();
        mGridPaint.setAntiAlias(true);
        mGridPaint.setColor(getResources().getColor(R.drawable.powerview_grid_line));
        mGridSnrPaint = new Paint();
        mGridSnrPaint.setAntiAlias(true);
        mGridSnrPaint.setColor(getResources().getColor(R.drawable.powerview_grid_snr_line));
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(getResources().getColor(R.drawable.powerview_text));
        mTextPaint.setTextSize(9 * mScaleDip);
        mFontMetrics = mTextPaint.getFontMetrics();
        // Text height is the distance from the font's top (negative, above the baseline) to its
        // bottom.
        mTextHeight = Math.abs(mFontMetrics.top) + mFontMetrics.bottom;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 縦横の表示幅取得
        mMeasuredWidth = getMeasuredWidth();
        mMeasuredHeight = getMeasuredHeight();

        // グリッド表示
        drawDecibelGrid(canvas);
        drawTimeGrid(canvas);

        // パワーデータ表示処理
        drawPower(canvas);

        // アイコンデータ表示処理
        drawInfo(canvas);
    }

    /**
     * 電力グリッド線表示処理
     * @param canvas キャンバス
     */
    private void drawDecibelGrid(Canvas canvas) {
        // The 0 dB line sits two text heights down, the -60 dB line half a text height above the
        // bottom, and -30 dB midway between. mPowerHeightScale is the pixels per dB across that 60
        // dB span, since the half-height terms cancel to (lHeight - sHeight) / 60.
        // mPowerWidthScale is milliseconds per pixel: a 360 px plot gives 3,600,000 / 360 = 10,000
        // ms per pixel.
        float sHeight = mTextHeight * 2;
        float mHeight = sHeight + (mMeasuredHeight - mTextHeight) / 2 - mTextHeight / 2;
        float lHeight = mMeasuredHeight;
        float sWidth = mTextPaint.measureText(" 00dB") + mScaleDip * 2 +
                     mTextPaint.measureText("00:00") / 2;
        float lWidth = mMeasuredWidth - mTextPaint.measureText("00:00") / 2 - mScaleDip;
        mPowerHeightScale = (lHeight - mTextHeight / 2 - (sHeight - mTextHeight / 2)) / 60;
        mPowerWidthScale = mViewTimeWidth / (lWidth - sWidth);

        canvas.drawText(" 00dB", mScaleDip, sHeight - mFontMetrics.bottom, mTextPaint);
        canvas.drawLine(sWidth, sHeight - mTextHeight / 2, 
                        lWidth, sHeight - mTextHeight / 2, mGridPaint);
        canvas.drawText("-30dB", mScaleDip, mHeight - mFontMetrics.bottom, mTextPaint);
        canvas.drawLine(sWidth, mHeight - mTextHeight / 2, 
                        lWidth, mHeight - mTextHeight / 2, mGridPaint);
        canvas.drawText("-60dB", mScaleDip, lHeight - mFontMetrics.bottom, mTextPaint);
        canvas.drawLine(sWidth, lHeight - mTextHeight / 2, 
                        lWidth, lHeight - mTextHeight / 2, mGridPaint);
    }

    /**
     * 時間グリッド線表示処理
     * @param canvas キャンバス
     */
    private void drawTimeGrid(Canvas canvas) {
        // Seven labels at 10-minute steps cover the hour. The spare width after seven label widths
        // is split into six gaps, and one label width is added back, so label i starts at sWidth +
        // i * mWidth.
        float sHeight = mTextHeight - mFontMetrics.bottom;
        float sWidth = mTextPaint.measureText(" 00dB") + mScaleDip * 2;
        float mWidth = mMeasuredWidth - sWidth - mScaleDip - mTextPaint.measureText("00:00") * 7;
        mWidth = mWidth / 6 + mTextPaint.measureText("00:00");

        for(int i = 0;i < 7;i++) {
            long rawOffset = 0;
            // With no start time, subtracting the zone's raw offset makes the local-time formatter
            // show elapsed time. In a UTC+9 zone, Date(-9h) formats as 00:00.
            if(mStartTimeMsec == 0) {
                rawOffset =  TimeZone.getDefault().getRawOffset();
            }
            final Date date = new Date(mStartTimeMsec + 1000 * 60 * 10 * i - rawOffset 
                                            + mStartViewPosMsec);
            SimpleDateFormat fmt = new SimpleDateFormat("HH:mm");
            canvas.drawText(fmt.format(date), i * mWidth + sWidth, sHeight, mTextPaint);
        }
    }

    /**
     * 電力グラフを表示します。
     * @param canvas キャンバス
     */
    private void drawPower(Canvas canvas) {
        // The buffer holds base size times the number of shift-width steps in one hour. Reading
        // begins at the window's start position. Snore levels are kept only if their seek succeeds
        // and the read returns the same count as the power read.
        if(mPowFile != null) {
            int powerShift = mPowFile.getShiftWidth();
            float sWidth = mTextPaint.measureText(" 00dB") + mScaleDip * 2 +
                    mTextPaint.measureText("00:00") / 2;
            float lWidth = mMeasuredWidth - mTextPaint.measureText("00:00") / 2 - mScaleDip;
            byte[] levels = new byte[mPowFile.getBaseSize() * 
                                (mViewTimeWidth / mPowFile.getShiftWidth())];
            byte[] snrLevels = null;
            int rsize;
            try {
                mPowFile.seekMsec(mStartViewPosMsec);
                rsize = mPowFile.read(levels);
                if(mSnrFile != null) {
                    snrLevels = new byte[mSnrFile.getBaseSize() * 
                                        (mViewTimeWidth / mSnrFile.getShiftWidth())];
                    // A failed seek makes snrLevels null, and then nothing is read into it.
                    if(!mSnrFile.seekMsec(mStartViewPosMsec)) snrLevels = null;
                    else if(mSnrFile.read(snrLevels) != rsize) snrLevels = null;
                }
            } catch (IOException e) {
                return;
            }

            float sum = 0;
            // Samples per pixel, split into whole and fractional parts. At 10,000 ms per pixel and
            // a shift of 64, this is 156.25: roundXValue 156 and scaleFraction 0.25.
            int roundXValue = (int)(mPowerWidthScale / powerShift);
            float scaleFraction = (mPowerWidthScale / powerShift) % 1;   // 1未満

            // Drawing stops at the plot's right edge, or when the next pixel's samples would run
            // past the data actually read.
            for(int i = 0;i + sWidth < lWidth && rsize > i * (roundXValue + scaleFraction) + roundXValue;i++) {
                // Starts at the -60 dB floor so a pixel with only quieter samples draws as an
                // empty bar.
                int ptsLevel = -60;
                boolean isIbiki = false;
                // The pixel's first sample, counting the fractions of the pixels before it.
                int start = (int)(i * (roundXValue + scaleFraction));
                // 1ポイント分の最大レベルを求める
                sum += scaleFraction;
                // The fractions collect in sum, so a pixel takes one extra sample whenever sum
                // reaches 1. With 0.25, sum runs 0.25, 0.5, 0.75, 1.0, so every fourth pixel reads
                // 157 samples.
                for(int j = 0;j < (int)sum + roundXValue;j++) {
                    if(ptsLevel < levels[start + j])
                        ptsLevel = levels[start + j];

                    if(snrLevels != null && snrLevels[start + j] > 0) {
                        isIbiki = true;
                    }
                }
                // Once sum has reached 1, that whole sample was spent in this pixel, so one is
                // removed and only the fraction carries over.
                sum -= (int)(sum / 1.0) > 0 ? 1.0 : 0;
                // A pixel is coloured as snoring if any of its snore samples is positive. The bar
                // rises from the bottom, and a -60 level ends exactly on the -60 dB gridline.
                if(isIbiki) {
                    canvas.drawLine(sWidth + i, 
                                    mMeasuredHeight, 
                                    sWidth + i, 
                                    mMeasuredHeight - (ptsLevel + 60) * mPowerHeightScale - mTextHeight / 2,
                                    mGridSnrPaint);
                } else {
                    canvas.drawLine(sWidth + i, 
                                    mMeasuredHeight, 
                                    sWidth + i, 
                                    mMeasuredHeight - (ptsLevel + 60) * mPowerHeightScale - mTextHeight / 2,
                                    mGridPaint);
                }
            }
        }
    }

    /**
     * アイコン情報を表示します。
     * @param canvas キャンバス
     */
    private void drawInfo(Canvas canvas) {
        // oldLeft holds the x of the previous drawn icon so touching icons can be pushed apart.
        int oldLeft = -1;

        mBmpList.clear();
        float sWidth = mTextPaint.measureText(" 00dB") + mScaleDip * 2 +
        mTextPaint.measureText("00:00") / 2;
        for(int i = 0;i < mInfoList.size();i++) {
            PowerViewInfo info = mInfoList.get(i);
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon_1_30);
            // Pixel offset of the event from the window start: an event 30 minutes in, at 10,000
            // ms per pixel, lands at 1,800,000 / 10,000 = 180 px.
            int left = (int)((info.getStartPosition() - mStartViewPosMsec) / mPowerWidthScale);
            float top = (mMeasuredHeight / 2 - bmp.getHeight() / 2);
            BmpInfo bmpinfo = new BmpInfo();
            bmpinfo.mIndex = i;
            if(mStartViewPosMsec <= info.getStartPosition() &&
               (mStartViewPosMsec + mViewTimeWidth) >= info.getStartPosition()) {
                // An icon at or left of the previous one is nudged 3 px right. This is a single
                // nudge and does not guarantee the icons are fully separated.
                if(oldLeft >= left) left += 3;
                oldLeft = left;
                
                bmpinfo.mBmp = bmp;
                bmpinfo.mStartPosMillis = info.getStartPosition();
                bmpinfo.mEndPosMillis = info.getEndPosition();
                bmpinfo.mStartX = left + sWidth; 
                bmpinfo.mEndX = left + sWidth + bmp.getWidth();
                bmpinfo.mStartY = top;
                bmpinfo.mEndy = top + bmp.getHeight();
                mBmpList.add(bmpinfo);

                // The picked icon is raised near the top. Halving its density makes the canvas
                // scale it up to twice its size. The bitmap is decoded anew on each pass, so the
                // change does not carry into later frames.
                if(i == mPickupBmp) {
                    top = 5 * mScaleDip;
                    int desity = bmp.getDensity();
                    bmp.setDensity(desity / 2);
                }
                
                canvas.drawBitmap(bmp, left + sWidth, top, mGridPaint);
            }  else {
                // Off-window events still get an entry, with only mIndex set, to keep mBmpList
                // aligned with mInfoList.
                mBmpList.add(bmpinfo);
            }
        }
    }
    
    /**
     * アイコンやコメントなどの表示コールバックインターフェイス。
     */
    public interface PowerViewListener {
        /**
         * アイコンやコメントがクリックされたときにコールされます。
         *
         * @param powerView パワー画面イメージ画面
         * @param index アイコン(コメント)のインデックス
         * @param startPosMillis このアイコンの開始時刻
         * @param endPosMillis このアイコンの終了時刻
         */
        void powerViewInfo(View powerView, int index, long startPosMillis, long endPosMillis);
    }
}
