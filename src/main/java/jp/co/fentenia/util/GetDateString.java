/*
 * Cuts year, month and day from fixed offsets 0, 5 and 8 of a date string without checking
 * separators; input under 10 characters gives an empty string.
 */
package jp.co.fentenia.util;

public class GetDateString {

	public static String getYearString(String str){
		String retStr="";
		if(str.length() < 10) return retStr;
		retStr = str.substring(0,4);
		return retStr;
	}

	public static String getMonthString(String str){
		String retStr="";
		if(str.length() < 10) return retStr;
		retStr = str.substring(5,7);
		return retStr;
	}

	public static String getMonthOfDayString(String str){
		String retStr="";
		if(str.length() < 10) return retStr;
		retStr = str.substring(8,10);
		return retStr;
	}
	
}
