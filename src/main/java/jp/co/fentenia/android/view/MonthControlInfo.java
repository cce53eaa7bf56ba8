/*
 * Holds a year and a 1-based month for MonthControl. The setters accept only years 1970 through
 * 10000 and months 1 through 12, while the constructors store their values unchecked.
 */
package jp.co.fentenia.android.view;

import java.util.Calendar;

public class MonthControlInfo {
    private static final int MAX_YEAR   = 10000;
    private static final int MIN_YEAR   = 1970;
    private static final int MAX_MONTH  = 12;
    private static final int MIN_MONTH  = 1;

    private int mYear = 0;
    private int mMonth = 0;

    public MonthControlInfo(int year,int month) {
        mYear = year;
        mMonth = month;
    }
    public MonthControlInfo(Calendar val) {
        mYear = val.get(Calendar.YEAR);
        // Stores Calendar.MONTH as it is, without adding 1.
        mMonth = val.get(Calendar.MONTH);
    }

    public int getYear() {
        return mYear;
    }

    public int getMonth() {
        return mMonth;
    }

    public boolean setYear(int year) {
        boolean is = true;

        // When the year is out of range it returns false and the current year stays as it was.
        if( year < MIN_YEAR || year > MAX_YEAR ) {
            is = false;
        }else {
            mYear = year;
        }
        return is;
    }

    public boolean setMonth(int month) {
        boolean is = true;

        if( month < MIN_MONTH || month > MAX_MONTH ) {
            is = false;
        }else {
            mMonth = month;
        }
        return is;
    }

    public boolean compare(MonthControlInfo val) {
        // Two instances are equal when both the year and the month match.
        return (mYear == val.getYear() &&
                mMonth == val.getMonth() );

    }
}
