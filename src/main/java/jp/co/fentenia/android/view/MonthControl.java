/*
 * Draws a centred year-and-month label such as "2024年 3月" with a triangular arrow button on each
 * side, and moves to the previous or next month when an arrow is tapped. initView reads the text
 * size and colour from the layout attributes. onMeasure builds the Paint through initPaint and
 * sets the height, and onDraw lays out the text and arrows. The arrow bounds are set while
 * drawing, so onTouchEvent hit-tests against the last drawn layout. Month changes replace the
 * MonthDisplayHelper and report a 1-based MonthControlInfo to the listener.
 */
package jp.co.fentenia.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.MonthDisplayHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;

public class MonthControl extends View {
    public interface MonthControlListener {
        void changedMonth(MonthControlInfo info);
    }

    /**
     * Hit area, base colour and pressed state of one arrow; rect stays empty until the first draw.
     */
    private static class BtnInfo {
        public Rect rect = new Rect();
        public int color;
        public boolean selected = false;

        public boolean contains(float x, float y) {
            return rect.contains((int)x, (int)y);
        }
    }

    private static final String DEFAULT_TEXT_COLOR      = "#ff4682b4";   //年月表示文字色の初期値
    private static final String DEFAULT_YEAR_MONTH_FORMAT = "%4d年%2d月";//年月表示文字列

    private MonthDisplayHelper mHelper;
    private MonthControlListener mListener;

    private Paint mYearMonthPaint;

    private String mYearMonthColor  = DEFAULT_TEXT_COLOR;    // 表示文字色（年月）
    private float  mYearMonthFontSize     = 24;// 表示文字サイズ（年月）
    private float  mYearMonthHeight       = 0;

    private BtnInfo mPrevBtn;
    private BtnInfo mNextBtn;

    private Calendar mNowCalendar;

    private int mMeasuredWidth;
    private int mMeasuredHeight;

    private float mScaleDip;
    private DisplayMetrics mMetrics;

    /****************************************************************
     * コンストラクタ
     ****************************************************************/
    public MonthControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs);
    }

    /****************************************************************
     * 終了処理
     ****************************************************************/
    public void terminate() {
    }

    /****************************************************************
     * 現在表示しているのカレンダー情報を取得
     * @return カレンダー情報
     ****************************************************************/
    public MonthControlInfo getInfo() {
        // MonthDisplayHelper months are 0-based, so 1 is added to give the 1-based month that
        // MonthControlInfo holds.
        return new MonthControlInfo(mHelper.getYear(),mHelper.getMonth()+1);
    }

    /****************************************************************
     * 現在表示しているのカレンダー情報を設定
     * @param info カレンダー情報
     ****************************************************************/
    public void setInfo(MonthControlInfo info) {
        // Expects a 1-based month and converts it back for the helper; the listener is not called.
        mHelper = new MonthDisplayHelper(info.getYear(),info.getMonth()-1);
        invalidate();
    }

    /****************************************************************
     * 今月に設定
     ****************************************************************/
    public void setThisMonth() {
        mNowCalendar = Calendar.getInstance();
        mHelper = new MonthDisplayHelper(
                mNowCalendar.get(Calendar.YEAR),
                mNowCalendar.get(Calendar.MONTH));
        invalidate();
    }

    /****************************************************************
     * リスナーを設定
     *
     * @param listener リスナー
     ****************************************************************/
    public void setListener( MonthControlListener listener ) {
        mListener = listener;
    }

    /****************************************************************
     * タッチ処理
     *
     * @param event イベント
     * @return boolean 結果
     ****************************************************************/
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        boolean isInvalidate = false;

        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press selects at most one arrow, and the previous arrow is checked first.
                if( mPrevBtn.contains(x,y) ) {
                    isInvalidate = true;
                    mPrevBtn.selected = true;
                } else {
                    if( mNextBtn.contains(x,y)) {
                        isInvalidate = true;
                        mNextBtn.selected = true;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                isInvalidate = true;
                // 前月処理
                if( mPrevBtn.selected && mPrevBtn.contains(x, y)) {
                    prevMonth();
                }
                // 次月処理
                else if( mNextBtn.selected && mNextBtn.contains(x, y)) {
                    nextMonth();
                }
                mPrevBtn.selected = false;
                mNextBtn.selected = false;
                break;

            case MotionEvent.ACTION_CANCEL:
                isInvalidate = true;
                mPrevBtn.selected = false;
                mNextBtn.selected = false;
                break;
        }

        if( isInvalidate ) {
            invalidate();
        }

        // Always returns true, so the view keeps receiving the rest of each gesture after
        // ACTION_DOWN.
        return true;
    }

    /****************************************************************
     * 描画
     *
     * @param canvas Canvas
     ****************************************************************/
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The measured size is read on each draw, so the text centre and arrow positions follow
        // the current width.
        mMeasuredWidth  = this.getMeasuredWidth();
        mMeasuredHeight = this.getMeasuredHeight();

        drawYearMonth(canvas);
    }

    /****************************************************************
     * サイズ調整
     *
     * @param widthMeasureSpec widthMeasureSpec
     * @param heightMeasureSpec heightMeasureSpec
     ****************************************************************/
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width  = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        initPaint();

        ViewGroup.LayoutParams layout = getLayoutParams();
        // With wrap_content the height is the text height plus one scaled dip above and one below,
        // for example 40 + 2×2 = 44 px.
        if( layout.height ==  ViewGroup.LayoutParams.WRAP_CONTENT ) {
            height = (int)(mYearMonthHeight+(mScaleDip*2) );
        }
        setMeasuredDimension(width, height);
    }

    /****************************************************************
     * 初期化
     *
     * @param context
     * @param attrs
     ****************************************************************/
    private void initView(Context context,AttributeSet attrs) {
        //メトリック情報取得
        mMetrics    = context.getResources().getDisplayMetrics();
        mScaleDip   = mMetrics.scaledDensity;

        if( attrs != null ) {
            // When attributes exist, a missing textSize yields 0, which makes initPaint derive the
            // size from the width, and a given size is multiplied by the scale.
            mYearMonthFontSize = attrs.getAttributeIntValue(null,"textSize",0);
            String color = attrs.getAttributeValue(null,"textColor");
            if( color != null ) {
                mYearMonthColor = color;
            }
        }
        // Scales the value to pixels, so the default of 24 becomes 48 px when scaledDensity is 2.
        mYearMonthFontSize  *= mScaleDip;

        mNowCalendar = Calendar.getInstance();
        mHelper = new MonthDisplayHelper(
                mNowCalendar.get(Calendar.YEAR),
                mNowCalendar.get(Calendar.MONTH));

        //前月・次月ボタン情報
        mPrevBtn = new BtnInfo();
        mPrevBtn.color = Color.parseColor(mYearMonthColor);
        mNextBtn = new BtnInfo();
        mNextBtn.color = Color.parseColor(mYearMonthColor);
    }

    /**************************************************************************************************************
     * 描画用Paint初期化
     **************************************************************************************************************/
    private void initPaint() {
        ViewGroup.LayoutParams layout = getLayoutParams();
        // Once set, the size is kept, so later calls from onMeasure reuse it.
        if( mYearMonthFontSize == 0 ) {
            if( layout.width < 0 ) {
                // Without an explicit size, fill_parent and wrap_content take one fourteenth of the
                // screen width. For example, a 720px wide screen gives about 51px.
                mYearMonthFontSize   = mMetrics.widthPixels/14;
            } else {
                // Integer division, so a 300 px wide layout gives a 21 px font.
                mYearMonthFontSize   = layout.width/14;
            }
        }
        mYearMonthPaint = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.FAKE_BOLD_TEXT_FLAG|Paint.SUBPIXEL_TEXT_FLAG);
        mYearMonthPaint.setColor(Color.parseColor(mYearMonthColor));
        mYearMonthPaint.setTextSize(mYearMonthFontSize);
        mYearMonthPaint.setTextAlign(Paint.Align.CENTER);

        // The full line height, from the top of the tallest glyph to the lowest descent, is used
        // for the measured height and for placing the arrows.
        mYearMonthHeight = Math.abs(mYearMonthPaint.getFontMetrics().top)+mYearMonthPaint.getFontMetrics().bottom;
    }

    /**************************************************************************************************************
     * 年月描画
     *
     * @param canvas
     **************************************************************************************************************/
    private void drawYearMonth(Canvas canvas) {
        String strFormat = DEFAULT_YEAR_MONTH_FORMAT;
        Paint.FontMetrics fm = mYearMonthPaint.getFontMetrics();

        //年月文字を描画
        String str = String.format(strFormat,
                mHelper.getYear(),
                mHelper.getMonth()+1);
        // The baseline is the height minus the bottom, which equals the absolute top, so the
        // tallest glyphs touch the top edge.
        canvas.drawText(str, (mMeasuredWidth/2), mYearMonthHeight-fm.bottom, mYearMonthPaint);

        //前月矢印を描画
        Paint pp = new Paint(Paint.ANTI_ALIAS_FLAG);
        if( mPrevBtn.selected ) {
            int c = mPrevBtn.color;
            // The XOR flips the RGB bits and keeps the alpha, so the default 0xff4682b4 is drawn
            // as 0xffb97d4b while pressed.
            c = (0xffffff ^ c);
            pp.setColor(c);
        } else {
            pp.setColor(mPrevBtn.color);
        }
        Path p  = new Path();

        float w  = mYearMonthPaint.measureText(str);
        // h is the altitude of an equilateral triangle whose side is the line height minus two
        // dips, which gives that triangle's width.
        float h  = (float)((mYearMonthHeight-(mScaleDip*2))*Math.sqrt(3) /2);
        // Puts the arrow's right edge half an arrow's width left of the text. For example, with
        // width 720, text width 200 and h 31.2, the arrow spans from 213.2 to 244.4.
        float tx = ((mMeasuredWidth-w)/2)-h-(h/2);
        mPrevBtn.rect.left   = (int)tx;
        mPrevBtn.rect.top    = (int)(mScaleDip);
        mPrevBtn.rect.right  = (int)(tx+h);
        mPrevBtn.rect.bottom = (int)(mYearMonthHeight-mScaleDip);

        // The tip sits at the vertical centre, pointing left, and the base is the vertical edge at
        // tx+h.
        p.moveTo(tx, mYearMonthHeight/2);
        p.lineTo(tx+h, mScaleDip);
        p.lineTo(tx+h, mYearMonthHeight-mScaleDip);
        canvas.drawPath(p, pp);

        //次月矢印を描画
        Paint np = new Paint(Paint.ANTI_ALIAS_FLAG);
        if( mNextBtn.selected ) {
            int c = mNextBtn.color;
            c = (0xffffff ^ c);
            np.setColor(c);
        } else {
            np.setColor(mPrevBtn.color);
        }
        Path n  = new Path();
        // This mirrors the left arrow: the tip is at tx, pointing right, half an arrow's width
        // beyond the end of the text.
        tx = ((mMeasuredWidth+w)/2)+h+(h/2);
        mNextBtn.rect.left   = (int)(tx-h);
        mNextBtn.rect.top    = (int)(mScaleDip);
        mNextBtn.rect.right  = (int)(tx);
        mNextBtn.rect.bottom = (int)(mYearMonthHeight-(mScaleDip));
        n.moveTo(tx, mYearMonthHeight/2);
        n.lineTo(tx-h, mScaleDip);
        n.lineTo(tx-h, mYearMonthHeight-(mScaleDip));
        canvas.drawPath(n, np);
    }

    /**************************************************************************************************************
     * 次月に変更
     **************************************************************************************************************/
    private void nextMonth() {
        // A fresh helper is built from the current year and month before it is advanced; no
        // invalidate is needed here because onTouchEvent redraws on ACTION_UP.
        mHelper = new MonthDisplayHelper(
                mHelper.getYear(),
                mHelper.getMonth());
        mHelper.nextMonth();

        if( mListener != null ) {
            mListener.changedMonth(new MonthControlInfo(
                    mHelper.getYear(),mHelper.getMonth()+1));
        }
    }
    /**************************************************************************************************************
     * 前月に変更
     **************************************************************************************************************/
    private void prevMonth() {
        mHelper = new MonthDisplayHelper(
                mHelper.getYear(),
                mHelper.getMonth());
        // previousMonth moves back across a year boundary, so the helper's month 0 becomes month
        // 11 of the year before.
        mHelper.previousMonth();

        if( mListener != null ) {
            mListener.changedMonth(new MonthControlInfo(
                    mHelper.getYear(),mHelper.getMonth()+1));
        }
    }
}
