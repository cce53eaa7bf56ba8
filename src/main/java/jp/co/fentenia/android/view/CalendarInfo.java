/*
 * Holds one calendar day with a status that selects its background colour. Constructors take a
 * 1-based month, or copy only the year, month and day of a Calendar into a fresh instance, and
 * compare matches on those same three fields.
 */
package jp.co.fentenia.android.view;

import java.util.Calendar;

public class CalendarInfo {
    public enum Status { NONE, WAIT, LOW, MIDDLE, HIGH; }

    private Calendar mCalendar = null;
    private Status   mStatus   = Status.NONE;

    public CalendarInfo(int year,int month,int day) {
        mCalendar = Calendar.getInstance();
        // Calendar months are 0-based, so month 1 is stored as Calendar.MONTH 0, and getMonth adds
        // the 1 back.
        mCalendar.set(year, month-1, day);
    }
    public CalendarInfo(int year,int month,int day,Status status) {
        mCalendar = Calendar.getInstance();
        mCalendar.set(year, month-1, day);
        mStatus   = status;
    }
    public CalendarInfo(Calendar calendar) {
        mCalendar = Calendar.getInstance();
        // Only the date fields are copied; the time of day comes from getInstance, and the status
        // stays NONE.
        mCalendar.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
    }

    public CalendarInfo(Calendar calendar,Status status) {
        mCalendar = Calendar.getInstance();
        mCalendar.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
        mStatus   = status;
    }

    public CalendarInfo(CalendarInfo val) {
        // Builds a separate Calendar from the source's date, so the copy does not share its
        // Calendar object.
        this(val.getCalendar());
        this.mStatus = val.getStatus();
    }

    //カレンダー情報を取得
    public Calendar getCalendar() {
        // Returns the internal instance itself, so changing it changes this object's date.
        return mCalendar;
    }

    //年を取得
    public int getYear() {
        return mCalendar.get(Calendar.YEAR);
    }

    //月を取得
    public int getMonth() {
        return mCalendar.get(Calendar.MONTH)+1;
    }

    //日を取得
    public int getDay() {
        return mCalendar.get(Calendar.DAY_OF_MONTH);
    }

    //背景色の状態を取得
    public Status getStatus() {
        return mStatus;
    }

    //背景色の状態を設定
    public void setColor(Status status) {
        mStatus = status;
    }

    public void setCalendar(Calendar val) {
        mCalendar = Calendar.getInstance();
        mCalendar.set(val.get(Calendar.YEAR),val.get(Calendar.MONTH), val.get(Calendar.DAY_OF_MONTH));
    }

    public boolean compare(Calendar val) {
        // Ignores the time of day, so two instances built at different moments on the same date
        // compare equal.
        return (mCalendar.get(Calendar.YEAR) == val.get(Calendar.YEAR) &&
                mCalendar.get(Calendar.MONTH) == val.get(Calendar.MONTH) &&
                mCalendar.get(Calendar.DAY_OF_MONTH) == val.get(Calendar.DAY_OF_MONTH) );
    }
}
