/*
 * Formats durations as zero-padded hh:mm:ss text, splitting seconds or milliseconds into fields by
 * integer division.
 */
package jp.co.fentenia.util;

public class FormatTime {

	public static String secToString(int seconds){

		//整数値に置換
		int hrs = (seconds / (60 * 60));
		int mins = (seconds - (hrs * 60 * 60)) / 60;
		// Example: 3725 gives 1 h, 2 min and 5 s, printed as 01:02:05; hours above 99 print more
		// digits.
		int secs = seconds - (hrs * 60 * 60) - (mins * 60);

		StringBuffer sb = new StringBuffer();
		sb.append(String.format("%02d:%02d:%02d", hrs, mins, secs));

		return sb.toString();
	}
	
	public static String secToStringWithMinus(int seconds){

		//整数値に置換
		int hrs = (seconds / (60 * 60));
		int mins = (seconds - (hrs * 60 * 60)) / 60;
		int secs = seconds - (hrs * 60 * 60) - (mins * 60);

		StringBuffer sb = new StringBuffer();
		// Division truncates toward zero, so for negative input every field is zero or negative;
		// e.g. -65 gives 0, -1 and -5 and prints -00:01:05.
		if(hrs >= 0 && mins >= 0 && secs >= 0) sb.append(String.format("%02d:%02d:%02d", hrs, mins, secs));
		else sb.append(String.format("-%02d:%02d:%02d", Math.abs(hrs), Math.abs(mins), Math.abs(secs)));

		return sb.toString();
	}
	
	public static String millisToString(long millis){

		//整数値に置換
		int hrs = (int)(millis / (60 * 60 * 1000));
		int mins = (int)((millis - (hrs * 60 * 60 * 1000L)) / (60 * 1000));
		int secs = (int)((millis - (hrs * 60 * 60 * 1000L) - (mins * 60 * 1000)) / 1000);
		// The last field is hundredths of a second; e.g. 3,725,340 ms prints 01:02:05.34.
		int milli = (int)((millis - (hrs * (60 * 60 * 1000L)) - (mins * 60 * 1000) - (secs * 1000)) / 10);

		StringBuffer sb = new StringBuffer();
		sb.append(String.format("%02d:%02d:%02d.%02d", hrs, mins, secs, milli));

		return sb.toString();
	}	
}
