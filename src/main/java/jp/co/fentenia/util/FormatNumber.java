/*
 * Reports whether a string parses as an int; null, decimals and out-of-range values give false.
 */
package jp.co.fentenia.util;

public class FormatNumber {

	public boolean IsNumeric(String str){

		//Integer.parseIntで変換できる文字列のみ数値とする
		try {
			Integer.parseInt(str);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
