/*
 * Draws a month calendar as a six-by-seven grid under a row of weekday labels, and lets the user
 * select a day or step to another month. Construction reads scale, font sizes, weekday names, the
 * current month and the button images. onMeasure rebuilds the paints and derives the header
 * heights from them. Each onDraw draws the weekday row and then rebuilds all 42 cells for the
 * month in mHelper, marking today, the selected date and each date's status from the supplied
 * list. onTouchEvent hit-tests the cells and button rectangles kept from the last draw, updates
 * mSelectCell or mHelper, and notifies the listener with 1-based months.
 */
package jp.co.fentenia.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.MonthDisplayHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.fentenia.android.app.SnoringCheckD.R;

/**
 * カレンダービュークラス
 */
public class CalendarView extends View{

	// 一週間の日数
	private static int WEEKLY_COUNT = 7;
	/**
	 * Six rows fit any month: a 31-day month whose first day falls in the last column needs 6 + 31
	 * = 37 cells, more than five rows of seven.
	 */
	private static int WEEKLY_OF_MONTH_COUNT = 6;

	/**
	 * コンストラクタ
	 * 
	 * @param context : コンテキスト
	 * @param attrs
	 */
	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Entries stay null until drawCells fills them on the first draw.
		mCells = new CalendarCell[WEEKLY_OF_MONTH_COUNT][WEEKLY_COUNT];
		mSelectCell = null;

		// Starting with an empty list lets drawCells' status lookup run zero times before
		// setCellInfoList is called.
		mCellInfoList = new ArrayList<CalendarInfo>();
		
		// initView overwrites the default font sizes from the attributes. A size that ends up 0 is
		// computed later from the width in initPaint.
		initView(context, attrs);
	}

	@Override
	protected void finalize() {
		// Delegates to terminate, which nulls the shared fields.
		terminate();
	}

	/**
	 * 終了処理
	 */
	public void terminate() {
		// After this runs, mCells and mCellInfoList are null, so the view must not be drawn or
		// touched again.
		if (mCells != null) {
			for (int i = 0; i < WEEKLY_OF_MONTH_COUNT; i++) {
				for (int j = 0; j < WEEKLY_COUNT; j++) {
					mCells[i][j] = null;
				}
			}
			mCells = null;
		}
		if (mCellInfoList != null) {
			mCellInfoList.clear();
			mCellInfoList = null;
		}
		mListener = null;
		mSelectCell = null;
	}
	
	/**
	 * セル数を取得する。
	 * 
	 * @return セル数
	 */
	public int getCellSize() {
		// Always 6 × 7 = 42, matching the positions accepted by getCellInfo(int).
		return WEEKLY_OF_MONTH_COUNT * WEEKLY_COUNT;
	}

	/**
	 * セル情報を取得
	 * 
	 * @return セル情報
	 */
	public CalendarInfo getCellInfo() {
		// Builds a new CalendarInfo from the selected cell's date and status, or returns null
		// while nothing is selected.
		return (mSelectCell != null) ? new CalendarInfo(mSelectCell.mCalendar,
				                                        mSelectCell.mStatus) : null;
	}

	/**
	 * セルを選択する。
	 * 
	 * @param info : 選択するセル情報
	 */
	public void selectCell(CalendarInfo info) {
		// The info month is 1-based but MonthDisplayHelper is 0-based, so month 3 becomes 2. The
		// view then shows the selected date's month.
		mHelper = new MonthDisplayHelper(info.getYear(), info.getMonth() - 1);		
		// This cell has no rect or paints and carries only the date and status. The next drawCells
		// matches it by date and replaces it with the drawn cell. Nothing is invalidated here.
		mSelectCell = new CalendarCell(info.getCalendar(), 
				                       null, 
				                       null, 
				                       null,
				                       info.getStatus(),
				                       false);		
	}
	
	/**
	 * セル情報を取得
	 * 
	 * @param position : セルの位置(X座標:0-6、Y座標:0-41がインクリメントされる)
	 *                   範囲外はnullを返す。
	 * @return セル情報
	 */
	public CalendarInfo getCellInfo(int position) {
		// Any position outside 0 to 41 yields null.
		if (position < 0 || position >= getCellSize()) {
			return null;
		}
		// Row-major lookup into the last drawn grid: position 9 maps to row 9/7 = 1, column 9%7 =
		// 2.
		CalendarCell cell = mCells[position/WEEKLY_COUNT][position%WEEKLY_COUNT];
		return new CalendarInfo(cell.mCalendar, cell.mStatus);
	}
	
	/**
	 * カレンダーセル情報を取得
	 * 
	 * @return 全てのカレンダーセル情報
	 */	
	public ArrayList<CalendarInfo> getCellInfoList() {
		// Returns the internal list itself, not a copy.
		return mCellInfoList;
	}

	/**
	 * カレンダーセル情報をセット
	 * 
	 * @param cellInfoList : カレンダーセル情報リスト
	 */
	public void setCellInfoList(ArrayList<CalendarInfo> cellInfoList) {
		// Copies the caller's list so later changes to it do not alter drawing, then redraws to
		// show the statuses.
		mCellInfoList = new ArrayList<CalendarInfo>(cellInfoList);
		invalidate();
	}

	/**
	 * リスナーを設定する。
	 * 
	 * @param listener
	 */
	public void setListener(CalendarViewListener listener) {
		mListener = listener;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Coordinates are relative to the view, the same space as the cell and button rects.
		float x = event.getX();
		float y = event.getY();
		boolean invalidateFlag = false;
		
		switch (event.getAction()){
			case MotionEvent.ACTION_DOWN:
				// A press on a button swaps in the pressed image and sets mSelectMonthIcon, so
				// MOVE and UP treat the gesture as a button press. contains returns false until
				// drawYear has set the rect.
				if( mLeftBtn.contains(x, y) ){
					mLeftBtn.bmpRes = R.drawable.left_btn2;
					invalidateFlag = true;
					mSelectMonthIcon = true;
				}else if( mRitghtBtn.contains(x, y) ){
					mRitghtBtn.bmpRes = R.drawable.right_btn2;
					invalidateFlag = true;
					mSelectMonthIcon = true;
				}else{
					// A press elsewhere selects a current-month cell under the finger. Cells of
					// the previous or next month are ignored.
					for (CalendarCell[] week : mCells) {
						for (CalendarCell day : week) {
							if(day.mIsThisMonth){
								// 押された日付取得
								if (day.contains((int) event.getX(),(int) event.getY())) {
									// 日付変更
									mSelectCell = day;
									invalidateFlag = true;
									break;
								}
							}
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// Releasing outside a button press reports mSelectCell, as last set by DOWN or
				// MOVE, only when the release lands on a current-month cell.
				if( !mSelectMonthIcon ){
					for (CalendarCell[] week : mCells) {
						for (CalendarCell day : week) {
							if(day.mIsThisMonth){
								// 押された日付取得
								if (day.contains((int) event.getX(),(int) event.getY())) {
									if (mListener != null) {
										// カレンダーセル情報取得
										CalendarInfo info = new CalendarInfo(
												                    mSelectCell.mCalendar,
												                    mSelectCell.mStatus);
										mListener.selectedCell(info);
									}
									break;
								}
							}
						}
					}
				}else{					
					// After a button press, both images and the flag are reset. The month moves
					// only if the release is inside a button, and the button hit at release
					// decides the direction.
					invalidateFlag = true;
					mLeftBtn.bmpRes = R.drawable.left_btn;
					mRitghtBtn.bmpRes = R.drawable.right_btn;
					mSelectMonthIcon = false;
					
					if( mLeftBtn.contains(x, y) ){
						prevMonth();
					}else if( mRitghtBtn.contains(x, y) ){
						nextMonth();
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Dragging moves the selection across current-month cells. Other-month cells keep
				// the previous selection.
				if( !mSelectMonthIcon ){
					for (CalendarCell[] week : mCells) {
						for (CalendarCell day : week) {
							if(day.mIsThisMonth){
								// 押された日付取得
								if (day.contains((int) event.getX(),(int) event.getY())) {
									// 日付変更
									mSelectCell = day;
									invalidateFlag = true;
									break;
								}
							}
						}
					}
				}
				break;
		}
				
		if( invalidateFlag ){
			invalidate();
		}
		
		// Consuming every event keeps the later MOVE and UP events coming to this view.
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Cached for the draw helpers, which derive column widths from mMeasuredWidth.
		mMeasuredWidth = getMeasuredWidth();
		mMeasuredHeight = getMeasuredHeight();
		
		// 週描画
		drawWeekly(canvas);

		// セル描画
		drawCells(canvas);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width and height start as the spec sizes.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthRet = MeasureSpec.getSize(widthMeasureSpec);
		int heightRet = MeasureSpec.getSize(heightMeasureSpec);

		// Paints are rebuilt on every measure. Font sizes that were 0 are computed once and then
		// kept.
		initPaint();
		
		ViewGroup.LayoutParams lp = getLayoutParams();
		// For wrap_content, the height is the header heights plus six rows, each 0.8 of a column
		// width. For example, width 700 with header heights 0 and 40 gives 40 + (700 × 0.8 / 7) ×
		// 6 = 520.
		if (lp.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
			// 表示領域の高さを算出
			heightRet = (int) (mYearHeight + mWeeklyHeight
					+ (widthRet * 0.8 / WEEKLY_COUNT) * WEEKLY_OF_MONTH_COUNT);
		}

		setMeasuredDimension(widthRet, heightRet);
	}

	/**
	 * ペイントを初期化する。
	 */
	private void initPaint(){

		ViewGroup.LayoutParams lp = getLayoutParams();
		
		// フォントサイズが指定されていなければ自動で算出
		if (mYearMonthFontSize == 0) {
			// A fill_parent width uses the screen width; otherwise lp.width is used. With integer
			// division, a 720 px width gives 720/14 = 51 for the year font, 720/18 = 40 for days
			// and 720/26 = 27 for comments.
			if (lp.width == ViewGroup.LayoutParams.FILL_PARENT) {
				mYearMonthFontSize = mMetrics.widthPixels 
					/ (WEEKLY_COUNT * 2);
			} else {
				mYearMonthFontSize = lp.width / (WEEKLY_COUNT * 2);
			}
		}
		if (mDayWeeklyFontSize == 0) {
			if (lp.width == ViewGroup.LayoutParams.FILL_PARENT) {
				mDayWeeklyFontSize = mMetrics.widthPixels 
					/ 18;
			} else {
				mDayWeeklyFontSize = lp.width / 18;
			}
		}
		if (mCommentFontSize == 0) {
			if (lp.width == ViewGroup.LayoutParams.FILL_PARENT) {
				mCommentFontSize = mMetrics.widthPixels
					/ 26;
			} else {
				mCommentFontSize = lp.width / 26;
			}
		}

		// 年描画用ペイント
		mYearPaint = new Paint(Paint.ANTI_ALIAS_FLAG
				| Paint.FAKE_BOLD_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		mYearPaint.setColor(getResources().getColor(
				R.drawable.calendarview_text));
		mYearPaint.setShadowLayer(5, 2 * mScaleDip, 2 * mScaleDip,
				getResources().getColor(R.drawable.calendarview_shadow));
		mYearPaint.setTextSize(mYearMonthFontSize);
		mYearPaint.setTextAlign(Align.CENTER);
		// mYearHeight is reset to 0 here, so the weekday row and the cells, which add it as an
		// offset, start at the top of the view.
		mYearHeight = 0;

		// 週描画用ペイント
		mWeeklyPaint = new Paint(Paint.ANTI_ALIAS_FLAG 
				| Paint.FAKE_BOLD_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		mWeeklyPaint.setColor(getResources().getColor(
				R.drawable.calendarview_weekday_text));
		mWeeklyPaint.setTextSize(mDayWeeklyFontSize);
		mWeeklyPaint.setTextAlign(Align.CENTER);
		// Row height is the text height (|top| + bottom) plus 3 dp of padding above and below.
		mWeeklyHeight = Math.abs(mWeeklyPaint.getFontMetrics().top)
				+ mWeeklyPaint.getFontMetrics().bottom + 3 * 2 * mScaleDip;

		// 週のセルの背景色ペイント
		mWeeklyCellPaint = new Paint(Paint.ANTI_ALIAS_FLAG 
				| Paint.SUBPIXEL_TEXT_FLAG);
		mWeeklyCellPaint.setColor(getResources().getColor(R.drawable.calendarview_weekly_background));

		// 日描画用ペイント
		mDayPaint = new Paint(Paint.ANTI_ALIAS_FLAG 
				| Paint.FAKE_BOLD_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		mDayPaint.setColor(getResources().getColor(R.drawable.calendarview_font_weekday_color));
		mDayPaint.setTextSize(mDayWeeklyFontSize);
		mDayPaint.setTextAlign(Align.CENTER);

		// コメント描画用ペイント
		mCommentPaint = new Paint(Paint.ANTI_ALIAS_FLAG 
				| Paint.SUBPIXEL_TEXT_FLAG);
		mCommentPaint.setColor(getResources().getColor(R.drawable.calendarview_comment));
		mCommentPaint.setTextSize(mCommentFontSize);
		mCommentPaint.setTextAlign(Align.CENTER);
		mCommentHeight = Math.abs(mCommentPaint.getFontMetrics().top)
				+ mCommentPaint.getFontMetrics().bottom;
		
		// セル描画用ペイント
		mCellsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Cells default to the this-month color. drawCells copies this paint and recolors the copy
		// for other months.
		mCellsPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mCellsPaint.setColor(getResources().getColor(R.drawable.calendarview_cell_this_month));
	}
		
	// 年月サイズ
	private float mYearMonthFontSize = 24;

	// 年描画ペイント
	private Paint mYearPaint;

	// 年描画の高さ
	private float mYearHeight;

	// 月送りのボタン
	private BmpInfo mLeftBtn;
	private BmpInfo mRitghtBtn;	
	/**
	 * True from a DOWN on a month button until the next UP.
	 */
	private boolean mSelectMonthIcon = false;

	/**
	 * 年描画
	 */
	private void drawYear(Canvas canvas) {

		float xPos, yPos;
		// The format receives the year and the 1-based month.
		String yearMonthFormat = getResources().getString(
				R.string.calendarview_year_monthview_format);
		FontMetrics fm = mYearPaint.getFontMetrics();

		// 年描画
		xPos = mMeasuredWidth / 2;
		// Puts the baseline so the text's bottom sits on mYearHeight.
		yPos = mYearHeight - fm.bottom;
		canvas.drawText(String.format(yearMonthFormat, mHelper.getYear(),
				(mHelper.getMonth() + 1)), xPos, yPos, mYearPaint);

		Paint lPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), mLeftBtn.bmpRes);
		// Scales the bitmap by mYearHeight / (height − 2 dp). For example, a 60 px image with
		// scale 2 and mYearHeight 56 gives rate 1 and a 60 px tall button.
		float rate = (bmp.getHeight()-mScaleDip*2)/mYearHeight;
		mLeftBtn.rect = new Rect();
		// The left button starts half a column in from the left edge: 700/7/2 = 50 for width 700.
		mLeftBtn.rect.left = mMeasuredWidth / WEEKLY_COUNT / 2;
		mLeftBtn.rect.right =  (int) (mLeftBtn.rect.left+bmp.getWidth()/rate);
		mLeftBtn.rect.top = (int)mScaleDip;
		mLeftBtn.rect.bottom = (int) (mLeftBtn.rect.top+bmp.getHeight()/rate);
		canvas.drawBitmap(bmp, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), mLeftBtn.rect, lPaint);
		
		Bitmap bmp2 = BitmapFactory.decodeResource(getResources(), mRitghtBtn.bmpRes);
		mRitghtBtn.rect = new Rect();
		// The right button ends at the centre of the last column (650 for width 700), extending
		// left by its scaled width. These rects are what onTouchEvent hit-tests.
		mRitghtBtn.rect.left = (int)(mMeasuredWidth / WEEKLY_COUNT * 6 + mMeasuredWidth / WEEKLY_COUNT/2 - bmp2.getWidth()/ rate);
		mRitghtBtn.rect.right = (int) (mRitghtBtn.rect.left+bmp2.getWidth()/rate);		
		mRitghtBtn.rect.top = (int)mScaleDip;
		mRitghtBtn.rect.bottom = (int) (mRitghtBtn.rect.top+bmp2.getHeight()/rate);
		
		canvas.drawBitmap(bmp2, new Rect(0, 0, bmp2.getWidth(), bmp2.getHeight()), mRitghtBtn.rect, lPaint);	
	}

	// 週描画サイズ
	private float mDayWeeklyFontSize = 18;

	// 週描画ペイント
	private Paint mWeeklyPaint;

	// 週のセルの背景色
	private Paint mWeeklyCellPaint;
	
	// 週描画高さ
	private float mWeeklyHeight;

	// 週名(Strings.xml参照)
	private String[] mStrWeekly;

	/**
	 * 週名描画
	 */
	private void drawWeekly(Canvas canvas) {
		FontMetrics fm = mWeeklyPaint.getFontMetrics();
		float xPos;
		// Integer division happens before the float conversion, so width 705 still gives 100.
		float cellWidth = (mMeasuredWidth / WEEKLY_COUNT);

		// Half the inner column width. With width 700 and scale 2, padding = (100 − 4)/2 = 48, so
		// column 0's label is centred at x = 100 − 48 = 52.
		float padding = (cellWidth-(2*mScaleDip))/2;

		int holidayColor = getResources().getColor(R.drawable.calendarview_holiday_text);
		int weekdayColorColor = getResources().getColor(R.drawable.calendarview_weekday_text);

		float top = mScaleDip;
		float bottom = mWeeklyHeight-mScaleDip;
		float centerHeight  = (bottom-top)/2;
		
		for (int i = 0; i < WEEKLY_COUNT; i++) {
			// Outlines a downward-pointing pentagon: flat top, sides down to mid-height, and a
			// point at the bottom centre. Filling closes the path.
			Path path = new Path();
			float left = i * cellWidth + mScaleDip;
			float right = (i + 1) * cellWidth - mScaleDip;
			float centerWidth = (right-left)/2;
			path.moveTo(left, top);
			path.lineTo(left, top+centerHeight);
			path.lineTo(left+centerWidth, bottom);			
			path.lineTo(right, top+centerHeight);
			path.lineTo(right, top);
			
			canvas.drawPath(path, mWeeklyCellPaint);
			
			// The first and last columns use the holiday colour, which depends on the string
			// array's order.
			if (i == 0 || i == 6) {
				mWeeklyPaint.setColor(holidayColor);
			} else {
				mWeeklyPaint.setColor(weekdayColorColor);
			}

			xPos = ((i + 1) * cellWidth) - padding;
			// The baseline at mYearHeight + |top| aligns the text's top with the row's top.
			canvas.drawText(mStrWeekly[i], xPos, mYearHeight + Math.abs(fm.top),
					mWeeklyPaint);

		}
	}

	// セルペイント
	private Paint mCellsPaint;

	// 日サイズ
	private float mDayHeight;

	// 日ペイント
	private Paint mDayPaint;

	private float mCommentHeight;

	// コメント描画ペイント
	private Paint mCommentPaint;
		
	private CalendarCell mSelectCell;

	/**
	 * セル描画
	 */
	private void drawCells(Canvas canvas) {
		float cellWidth = (mMeasuredWidth / WEEKLY_COUNT);
		// Row height is 0.8 of a column width, the same factor onMeasure uses.
		float cellHeight = (float) (mMeasuredWidth * 0.8 / WEEKLY_COUNT);
		// Recomputes all 42 dates for the displayed month on every draw.
		Calendar[][] calendars = getCalendar(mHelper.getYear(), mHelper
				.getMonth());
		int thisMonth = mHelper.getMonth();
		int holidayColor = getResources().getColor(R.drawable.calendarview_font_holiday_color);
		int lastMonth = getResources().getColor(R.drawable.calendarview_cell_other_month);
		for (int i = 0; i < WEEKLY_OF_MONTH_COUNT; i++) {
			for (int j = 0; j < WEEKLY_COUNT; j++) {
				Rect rect = new Rect();
				boolean selectFlag = false;
				boolean IsThisMonth = true;
				rect.left = (int) (j * cellWidth + mScaleDip);
				rect.top = (int) (mYearHeight + mWeeklyHeight + i * cellHeight + mScaleDip);
				rect.right = (int) ((j + 1) * cellWidth - mScaleDip);
				rect.bottom = (int) (mYearHeight + mWeeklyHeight
						+ (i + 1) * cellHeight - mScaleDip);

				// セルの背景色を今月(通常の白色)か、選択月か、先月の灰色か設定
				Paint cellPaint = new Paint(mCellsPaint);
				// 日の色を設定(土日祝色か)
				Paint dayPaint = new Paint(mDayPaint);
				// 土日色
				if (j == 0 || j == 6) {
					dayPaint.setColor(holidayColor);
				}

				// 他月色
				if(calendars[i][j].get(Calendar.MONTH) != thisMonth){
					IsThisMonth = false;
					cellPaint.setColor(lastMonth);
				}
				
				// 選択
				if (mSelectCell == null) {
					// 今日
					if (calendars[i][j].get(Calendar.YEAR) == mNowCalendar
							.get(Calendar.YEAR)
							&& calendars[i][j].get(Calendar.MONTH) == mNowCalendar
									.get(Calendar.MONTH)
							&& calendars[i][j].get(Calendar.DAY_OF_MONTH) == mNowCalendar
									.get(Calendar.DAY_OF_MONTH)) {
						selectFlag = true;	// 今日
					}
					// 1日
					else if (calendars[i][j].get(Calendar.YEAR) == mNowCalendar
							.get(Calendar.YEAR)
							&& calendars[i][j].get(Calendar.MONTH) == mNowCalendar
									.get(Calendar.MONTH)) {
						// 選択しない(今日を選択)
					}
					// １日を選択しない
					else if (calendars[i][j].get(Calendar.DAY_OF_MONTH) == 1) {
						// 選択しない(1日を選択しない)
					}
				} else if (mSelectCell.compare(calendars[i][j])) {
					selectFlag = true;
				}

				// 下線
				if (calendars[i][j].get(Calendar.YEAR) == mNowCalendar
						.get(Calendar.YEAR)
						&& calendars[i][j].get(Calendar.MONTH) == mNowCalendar
								.get(Calendar.MONTH)
						&& calendars[i][j].get(Calendar.DAY_OF_MONTH) == mNowCalendar
								.get(Calendar.DAY_OF_MONTH)) {
					dayPaint.setUnderlineText(true);
				}

				// 一致する履歴情報の収得
				CalendarInfo info = null;
				// Linear search for the first entry with the same date. Resetting info to null
				// each miss leaves null when nothing matches, and the first duplicate wins.
				for( int dataList=0; dataList < mCellInfoList.size(); dataList++ ){
					info = mCellInfoList.get(dataList);
					if (info.compare(calendars[i][j])) {
						break;
					}
					info = null;
				}
				// Dates without an entry get NONE, so drawCell skips their outline.
				CalendarInfo.Status status = CalendarInfo.Status.NONE;
				if( info != null ){
					status = info.getStatus();
				}

				// A fresh cell replaces the previous draw's entry, with its own copies of the rect
				// and paints.
				mCells[i][j] = new CalendarCell(calendars[i][j], rect,
						cellPaint, dayPaint, status, IsThisMonth);

				// 選択済み
				if (selectFlag) {
					// Swapping in the drawn cell gives later touches and getCellInfo a rect and
					// status. A date appears at most once among the 42 cells.
					mSelectCell = mCells[i][j];
				}
				// セルの描画
				drawCell(canvas, mCells[i][j], selectFlag);
			}
		}
	}

	/**
	 * セル描画
	 * 
	 * @param cell
	 */
	private void drawCell(Canvas canvas, CalendarCell cell, boolean selectFlag) {

		Rect rect = cell.mRect;
		float padding = 0;
		FontMetrics fm = cell.mDayPaint.getFontMetrics();
		// padding is the spare vertical room, and half of it above the text centres it. For
		// example, an 80 px cell with 40 px text gives a baseline at top + |top| + 20.
		float height = Math.abs(fm.top) + fm.bottom;
		float temp = rect.bottom - rect.top;
		if (temp > height) {
			padding = temp - height;
		}

		// セルの背景色描画
		canvas.drawRect(new RectF(rect), cell.mCellPaint);

		// 選択した場合マスク
		if (selectFlag) {
			// Each of the four passes fills the whole cell with a gradient running from one corner
			// toward a third of the cell. CLAMP holds the end colours beyond that span.
			int colorStart = getResources().getColor(R.drawable.calendarview_select_layer_start_color);
			int colorEnd = getResources().getColor(R.drawable.calendarview_select_layer_end_color);
			Paint cellPaint;

			// 内側
			{
				cellPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				cellPaint.setStyle(Paint.Style.FILL);

				// 左上（内側）
				LinearGradient lg = new LinearGradient(rect.left, rect.top,
						rect.left + (rect.right - rect.left) / 3, rect.top
								+ (rect.bottom - rect.top) / 3, colorStart,
						colorEnd, Shader.TileMode.CLAMP);
				cellPaint.setShader(lg);
				canvas.drawRect(new RectF(rect), cellPaint);

				// 右下（内側）
				lg = new LinearGradient(rect.right - (rect.right - rect.left)
						/ 3, rect.bottom - (rect.bottom - rect.top) / 3,
						rect.right, rect.bottom, colorEnd, colorStart,
						Shader.TileMode.CLAMP);
				cellPaint.setShader(lg);
				canvas.drawRect(new RectF(rect), cellPaint);

				// 左下（内側）
				lg = new LinearGradient(rect.left, rect.bottom, rect.left
						+ (rect.right - rect.left) / 3, rect.bottom
						- (rect.bottom - rect.top) / 3, colorStart, colorEnd,
						Shader.TileMode.CLAMP);
				cellPaint.setShader(lg);
				canvas.drawRect(new RectF(rect), cellPaint);

				// 右上（内側）
				lg = new LinearGradient(rect.right - (rect.right - rect.left)
						/ 3, rect.top + (rect.bottom - rect.top) / 3,
						rect.right, rect.top, colorEnd, colorStart,
						Shader.TileMode.CLAMP);
				cellPaint.setShader(lg);
				canvas.drawRect(new RectF(rect), cellPaint);
			}
		}

		// 日描画
		canvas.drawText(String.format("%d", cell.getDayOfMonth()),
				rect.centerX(), rect.top + Math.abs(fm.top) + padding / 2,
				cell.mDayPaint);

		// ステータス描画
		if (cell.mStatus != CalendarInfo.Status.NONE) {
			// 枠線の描画
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(3 * mScaleDip);

			// LOW, MIDDLE and HIGH have their own colours, and any other status except NONE uses
			// the wait colour.
			if (cell.mStatus == CalendarInfo.Status.LOW) {
				paint.setColor(getResources().getColor(
						R.drawable.calendarview_status_low));
			} else if (cell.mStatus == CalendarInfo.Status.MIDDLE) {
				paint.setColor(getResources().getColor(
						R.drawable.calendarview_status_middle));
			} else if (cell.mStatus == CalendarInfo.Status.HIGH) {
				paint.setColor(getResources().getColor(
						R.drawable.calendarview_status_high));
			} else {
				paint.setColor(getResources().getColor(
						R.drawable.calendarview_status_wait));
			}

			// Insets the 3 dp stroke by 1 dp on each side from the cell rect.
			Rect mainRect = new Rect(rect);
			mainRect.left += mScaleDip;
			mainRect.top += mScaleDip;
			mainRect.bottom -= mScaleDip;
			mainRect.right -= mScaleDip;
			canvas.drawRect(new RectF(mainRect), paint);

		}
	}

	// 現在時間
	private Calendar mNowCalendar;

	// セル
	private CalendarCell[][] mCells;

	// 年月日ヘルパクラス
	private MonthDisplayHelper mHelper;

	// タッチ時に呼ばれるリスナー
	private CalendarViewListener mListener;

	// カレンダーセル情報
	private ArrayList<CalendarInfo> mCellInfoList;

	/**
	 * 表示周を取得する。
	 * 
	 * @param year
	 *            : 年
	 * @param month
	 *            : 月
	 * @return 月のカレンダー
	 */
	private Calendar[][] getCalendar(int year, int month) {
		// Builds the 42 dates from MonthDisplayHelper's digits. The only caller passes mHelper's
		// year and month, so the in-month branch, which reads mHelper, agrees with helper.
		Calendar[][] calendars = new Calendar[WEEKLY_OF_MONTH_COUNT][WEEKLY_COUNT];
		MonthDisplayHelper helper = new MonthDisplayHelper(year, month);
		for (int i = 0; i < calendars.length; i++) {
			int[] digits = helper.getDigitsForRow(i);
			for (int j = 0; j < digits.length; j++) {
				if (helper.isWithinCurrentMonth(i, j)) {
					// getInstance keeps the current time of day. That does no harm because compare
					// checks only year, month and day.
					calendars[i][j] = Calendar.getInstance();
					calendars[i][j].set(mHelper.getYear(), mHelper.getMonth(),
							digits[j]);
				} else {
					// Out-of-month digits in row 0 belong to the previous month and those in later
					// rows to the next, so a copy of the helper is stepped one month.
					MonthDisplayHelper buf = new MonthDisplayHelper(helper
							.getYear(), helper.getMonth());
					if (i > 0) {
						buf.nextMonth();
					} else {
						buf.previousMonth();
					}
					calendars[i][j] = Calendar.getInstance();
					calendars[i][j].set(buf.getYear(), buf.getMonth(),
							digits[j]);
				}
			}
		}
		return calendars;
	}

	/**
	 * 次の月を取得する。
	 */
	private void nextMonth() {
		// Steps a copy so the year wraps through MonthDisplayHelper: December 2023 becomes January
		// 2024. The listener gets a 1-based month, and the redraw comes from the invalidate in
		// onTouchEvent.
		mHelper = new MonthDisplayHelper(mHelper.getYear(), mHelper.getMonth());
		mHelper.nextMonth();
		if (mListener != null) {
			mListener.movedMonth(mHelper.getYear(), mHelper.getMonth() + 1);
		}
	}

	/**
	 * 前の月を取得する。
	 */
	private void prevMonth() {
		// Mirrors nextMonth, stepping back; January wraps to December of the previous year.
		mHelper = new MonthDisplayHelper(mHelper.getYear(), mHelper.getMonth());
		mHelper.previousMonth();
		if (mListener != null) {
			mListener.movedMonth(mHelper.getYear(), mHelper.getMonth() + 1);
		}
	}
	
	/**
	 * ビュー生成
	 * 
	 * @param context : コンテキスト
	 * @param attrs : 属性
	 */
	private void initView(Context context, AttributeSet attrs) {

		// ディスプレイ情報取得
		mMetrics = context.getResources().getDisplayMetrics();
		// scaledDensity includes the user's font scale, and it is used for every dp-like offset in
		// this view.
		mScaleDip = mMetrics.scaledDensity;

		if (attrs != null) {
			// Attributes are read without a namespace. A missing one gives 0, which initPaint
			// later replaces. For example, 20 with scaledDensity 2 becomes 40 px.
			mYearMonthFontSize = attrs.getAttributeIntValue(null,
					"textSize_yearMonth_sp", 0)
					* mScaleDip;
			mDayWeeklyFontSize = attrs.getAttributeIntValue(null,
					"textSize_DayWeekly_sp", 0) * mScaleDip;
			mCommentFontSize = attrs.getAttributeIntValue(null,
					"textSize_comment_sp", 0) * mScaleDip;
		}

		// 週の変数処理
		mStrWeekly = getResources()
				.getStringArray(R.array.calendarview_weekly_name);
		// A mismatch is only logged. drawWeekly reads indices 0 to 6, so the array needs at least
		// seven names.
		if (WEEKLY_COUNT != mStrWeekly.length) {
			Log.e("CalendarView", "Different num of weeks");
		}

		// 現在時間取得
		mNowCalendar = Calendar.getInstance();
		// 現在時間の月のカレンダー生成
		mHelper = new MonthDisplayHelper(mNowCalendar.get(Calendar.YEAR),
				mNowCalendar.get(Calendar.MONTH));

		// Normal images; onTouchEvent swaps in the pressed ones while a button is held.
		mLeftBtn = new BmpInfo();
		mLeftBtn.bmpRes = R.drawable.left_btn;
		mRitghtBtn = new BmpInfo();
		mRitghtBtn.bmpRes = R.drawable.right_btn;
	}

	// サイズ
	private DisplayMetrics mMetrics;
	// dip換算
	private float mScaleDip;
	// 計測領域の横幅
	private int mMeasuredWidth;
	// 計測領域の高さ
	private int mMeasuredHeight;

	// コメントサイズ
	private float mCommentFontSize = 12;

	/**
	 * Pairs the image resource currently shown with the rect where it was last drawn, which stays
	 * null until the first drawYear.
	 */
	private static class BmpInfo {
		public int bmpRes;
		public Rect rect;
		public boolean contains(float x, float y){
			if (rect == null) {
				return false;
			}
			return rect.contains((int)x, (int)y);
		}
	}
	
	/**
	 * セル情報
	 */
	private static class CalendarCell {
		/**
		 * 年取得
		 * 
		 * @return
		 */
		public int getYear() {
			return this.mCalendar.get(Calendar.YEAR);
		}

		/**
		 * 月取得
		 * 
		 * @return
		 */
		public int getMonth() {
			return this.mCalendar.get(Calendar.MONTH);
		}

		/**
		 * 日取得
		 * 
		 * @return
		 */
		public int getDayOfMonth() {
			return this.mCalendar.get(Calendar.DAY_OF_MONTH);
		}

		/**
		 * タッチ対象取得
		 * 
		 * @param x
		 * @param y
		 * @return
		 */
		public boolean contains(int x, int y) {
			return mRect.contains(x, y);
		}

		/**
		 * カレンダー比較
		 * 
		 * @param calendar
		 * @return
		 */
		public boolean compare(Calendar calendar) {
			// Ignores time of day, so dates built at different times still match.
			return (this.mCalendar.get(Calendar.YEAR) == calendar
					.get(Calendar.YEAR)
					&& this.mCalendar.get(Calendar.MONTH) == calendar
							.get(Calendar.MONTH) && this.mCalendar
					.get(Calendar.DAY_OF_MONTH) == calendar
					.get(Calendar.DAY_OF_MONTH));
		}
		
		// 範囲
		public Rect mRect = null;
		// セルペイント
		public Paint mCellPaint = null;
		// 日付ペイント
		public Paint mDayPaint = null;
		// カレンダー情報
		public Calendar mCalendar = null;
		
		// 今月か
		private boolean mIsThisMonth = false;
		
		// ステータス
		public CalendarInfo.Status mStatus = CalendarInfo.Status.NONE;

		/**
		 * コンストラクタ
		 * 
		 * @param calendar
		 * @param rect
		 * @param cellPaint
		 * @param dayPaint
		 */
		public CalendarCell(Calendar calendar, Rect rect, Paint cellPaint,
				Paint dayPaint, CalendarInfo.Status status, boolean isThisMonth) {
			// Cloning and copying isolates the cell from drawCells' locals and from the caller's
			// Calendar. The rect and paints stay null for cells built by selectCell, which serve
			// only for date comparison.
			mCalendar = (Calendar) calendar.clone();

			if (rect != null) {
				mRect = new Rect(rect);
			}
			if (cellPaint != null) {
				mCellPaint = new Paint(cellPaint);
			}
			if (dayPaint != null) {
				mDayPaint = new Paint(dayPaint);
			}
			mStatus = status;

			mIsThisMonth = isThisMonth;
		}
		
	}
	
	/**
	 * リスナー
	 */
	public interface CalendarViewListener {
		/**
		 * 月が変わった際に呼ばれる。
		 * 
		 * @param year
		 *            : 年
		 * @param month
		 *            : 月
		 */
		void movedMonth(int year, int month);

		/**
		 * セルが選択された際に呼ばれる。
		 * 
		 * @param calendar
		 *            : 選択されたセル情報
		 */
		void selectedCell(CalendarInfo calendar);
	}

}
