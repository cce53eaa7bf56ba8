/*
 * Shared integer and string constants for top-menu kinds, condition kinds, activity identifiers,
 * the login task key and activity result codes; it holds no state and has no methods.
 */
package jp.co.fentenia.android.app.SnoringCheckD.util;

import android.app.Activity;

public class SC4dConstants {

	// トップ画面のメニュー種別
	// カレンダー/リスト
	public static final int TOPMENU_TYPE_CALENDAR = 0;
	public static final int TOPMENU_TYPE_LIST = 1;

	// 条件種別
	// 割合/回数
	public static final int CONDITION_TYPE_RATIO = 1;
	public static final int CONDITION_TYPE_AMOUNT = 2;

	// 起動Activity
	public static final int ACTIVITY_LAUNCHER = 0;
	public static final int ACTIVITY_DOCOMO_IF = 10;

	public static final int ACTIVITY_CALENDAR = 20;
	public static final int ACTIVITY_LIST = 21;
	public static final int ACTIVITY_EDIT = 40;

	public static final int ACTIVITY_USERINFO = 30; // ユーザー情報系
	public static final int ACTIVITY_USERREG = 31;
	public static final int ACTIVITY_USERUPD = 32;

	public static final int ACTIVITY_RECORDING = 50; // 録音系
	public static final int ACTIVITY_ANALYSIS = 60; // 解析系
	public static final int ACTIVITY_ABOUTMENU = 70; // Aboutメニュー

	// ログインタスクのキーワード
	public static final String TASK_LOGIN = "login";
	
	// Activityの結果コード
	public static final int ACTIVITY_RESULT_OK = Activity.RESULT_OK;
	/**
	 * These custom result codes are negative, so they differ from the platform's RESULT_OK (-1)
	 * and RESULT_CANCELED (0), and a returned result can be compared against each of them.
	 */
	public static final int ACTIVITY_RESULT_TO_TOP = -11;
	public static final int ACTIVITY_RESULT_INVALID_USER = -99;
}
