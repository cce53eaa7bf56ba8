/*
 * Shared helper for the app's activities, built around one host Activity that every method uses
 * for resources, dialogs, preferences and navigation. The host is expected to implement the task
 * listener interfaces cast in startAnalysis, startInquiry and the "my menu" help entry, because
 * results arrive there and not here. The public OnClickListener fields handle the common menu
 * icons. The top icon reads the saved top-menu choice, which setTopMenu writes to user
 * preferences. The remaining methods start upload and inquiry tasks, list local recordings from
 * the SQLite voice table, and run the confirm-then-delete dialogs, reporting finished deletions
 * through CommonActListener.
 */
package jp.co.fentenia.android.app.SnoringCheckD;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;

import jp.co.fentenia.android.app.SnoringCheckD.adapter.RecVoiceInfo;
import jp.co.fentenia.android.app.SnoringCheckD.adapter.RecVoiceInfoArray;
import jp.co.fentenia.android.app.SnoringCheckD.sqlite.SqliteSASSection;
import jp.co.fentenia.android.app.SnoringCheckD.sqlite.SqliteSASVoice;
import jp.co.fentenia.android.app.SnoringCheckD.task.AnalyzeResultTask;
import jp.co.fentenia.android.app.SnoringCheckD.task.AnalyzeUploadTask;
import jp.co.fentenia.android.app.SnoringCheckD.task.WebRequestTask;
import jp.co.fentenia.android.app.SnoringCheckD.userinfo.AnalyzeRequestInfo;
import jp.co.fentenia.android.app.SnoringCheckD.userinfo.AnalyzeResultInfo;
import jp.co.fentenia.android.app.SnoringCheckD.util.SC4dConstants;
import jp.co.fentenia.android.app.SnoringCheckD.util.SC4dLogger;
import jp.co.fentenia.android.util.ExternalStrageUtil;
import jp.co.fentenia.android.xml.AapXmlWriterException;
import jp.co.fentenia.avm.AvmGpsInfo;
import jp.co.fentenia.util.FileManager;

/**
 *
 * Activityクラスの共通処理を持たせる
 *
 *
 */
public class CommonActivity {
	/**
	 * Host screen passed to every Intent, dialog and preference call; it is also cast to
	 * WebRequestTask.LoginListener, AnalyzeUploadTask.UploadListener and
	 * AnalyzeResultTask.InquiryListener, so a host lacking those interfaces throws
	 * ClassCastException when the matching feature is used.
	 */
	private Activity mActivity = null;
	/**
	 * Receiver of deleteDataSuccess; modifyActivityView checks it for null, but the history-delete
	 * dialog calls it directly, so setListener must run before that dialog is confirmed.
	 */
	private CommonActListener mListener = null;
	/**
	 * Reassigned on each use by setTopMenu and createRequestInfo, so it holds no state between
	 * calls beyond the last preferences handle fetched.
	 */
	private SharedPreferences mSharedPref = null;

	// アップロードタスク
	private AnalyzeUploadTask mUpload = null;
	// 結果問い合わせタスク
	private AnalyzeResultTask mInquiry = null;
	// ログインタスク
	private WebRequestTask mDocomoLogin = null;

	/**
	 * コンストラクタ
	 * @param activity
	 */
	public CommonActivity(Activity activity) {
		// Only stores the activity; the listener and preferences are filled in later by
		// setListener and the methods that need them.
		mActivity = activity;
	}

	/**
	 * リスナーの設定
	 * @param listener
	 */
	public void setListener(CommonActListener listener) {
		// Must be called before deleteInfoDialog is confirmed; modifyActivityView skips the
		// callback when this was never set.
		mListener = listener;
	}
	
	/**
	 * トップメニューのキー設定
	 * @param topMenu
	 */
	public void setTopMenu(int topMenu) {
		// Stores the chosen top screen under the user preferences key that getTopMenuIntent reads
		// back when the top icon is tapped.
		mSharedPref = mActivity.getSharedPreferences(
				mActivity.getString(R.string.preferences_user),Context.MODE_PRIVATE);
		SharedPreferences.Editor e = mSharedPref.edit();
		e.putInt(mActivity.getString(R.string.user_param_topmenu), topMenu);
		// commit writes synchronously, so the value is already stored when this method returns and
		// a later top-icon tap sees it.
		e.commit();
	}

	/**
	 * トップ画面メニューアイコン押下のリスナクラス
	 */
	public View.OnClickListener mButtonMenuTopListener = new View.OnClickListener() {
		@Override
		public void onClick(View sender) {
			// Same preferences file and suid key as createRequestInfo; a missing suid means no
			// logged-in user.
			SharedPreferences share = mActivity.getSharedPreferences(
					mActivity.getString(R.string.preferences_user),Context.MODE_PRIVATE);

			// ログイン情報の取得
			String suid = share.getString(mActivity.getString(R.string.user_param_suid), null);
			// Without a user id the screen is closed with ACTIVITY_RESULT_INVALID_USER, leaving
			// the previous activity to react to the result code.
			if (suid == null) {
				mActivity.setResult(SC4dConstants.ACTIVITY_RESULT_INVALID_USER, null);
				mActivity.finish();
			}
			else {
				// The target class comes from the saved top-menu type; the user id rides along as
				// an extra for the top screen.
				Intent intent = getTopMenuIntent(share);
				intent.putExtra(mActivity.getString(R.string.extra_userid), suid);
				intent.putExtra(mActivity.getString(R.string.extra_rectmpkey), "");
				// CLEAR_TOP removes screens stacked above an existing top screen instead of adding
				// a second copy, and this screen is finished right after with
				// ACTIVITY_RESULT_TO_TOP.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				mActivity.startActivity(intent);
				mActivity.setResult(SC4dConstants.ACTIVITY_RESULT_TO_TOP, null);
				mActivity.finish();
			}
		}
	};

	/**
	 * ヘルプメニューアイコン押下のリスナクラス
	 */
	public View.OnClickListener mButtonMenuHelpListener = new View.OnClickListener() {
		@Override
		public void onClick(View sender) {
			// Builds a list dialog whose item positions decide the action in the click handler
			// below.
			AlertDialog.Builder hlpDialog = new AlertDialog.Builder(mActivity);
			hlpDialog.setTitle(mActivity.getString(
					R.string.help_title));

			// メニューを生成 
			String[] menuList = {
					mActivity.getString(R.string.help_howto), 
					mActivity.getString(R.string.help_supervise), 
					mActivity.getString(R.string.help_mymenu), 
					mActivity.getString(R.string.help_compdelete), 
					mActivity.getString(R.string.help_lineup), 
					mActivity.getString(R.string.help_article), 
					mActivity.getString(R.string.help_privacy), 
					mActivity.getString(R.string.help_contact)
					};
			// which is the index into menuList, so cases 0 to 7 must stay in the same order as the
			// array; reordering one without the other opens the wrong page.
			hlpDialog.setItems(menuList, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 選択されたメニューによって処理を分岐
					Intent intent = new Intent(mActivity, AboutMenuActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					switch (which) {
					// お助けヘルプ
					case 0:
						intent.putExtra(mActivity.getString(R.string.extra_menu_url), 
								mActivity.getString(R.string.about_howto));
						break;
	
					// 見守りサービス
					case 1:
						intent.putExtra(mActivity.getString(R.string.extra_menu_url), 
								mActivity.getString(R.string.about_supervise));
						break;
			
					// マイメニュー
					case 2:
						// ログインタスクを実行する（結果は呼び出し元アクティビティのリスナで処理）
						mDocomoLogin = new WebRequestTask(mActivity);
						// The login result goes to the host activity's LoginListener, not to this
						// class.
						mDocomoLogin.setListener((WebRequestTask.LoginListener)mActivity);
						mDocomoLogin.execute(SC4dConstants.TASK_LOGIN);
						// Returns before startActivity, so the empty intent built above is dropped
						// for this entry and the caller stays open.
						return;

					// 完全削除
					case 3:
						// deletAppDir only shows the first confirmation dialog and returns at
						// once; the screen is rebuilt after the confirmed deletion.
						deletAppDir();
						// Also skips startActivity and closeCallerActivity; the screen is handled
						// later by the deletion dialogs.
						return; 
										
					// ラインナップ
					case 4:
						intent.putExtra(mActivity.getString(R.string.extra_menu_url), 
								mActivity.getString(R.string.about_lineup));
						break;
									
					// 事前登録記事
					case 5:
						intent.putExtra(mActivity.getString(R.string.extra_menu_url), 
								mActivity.getString(R.string.about_article));
						break;
									
					// 個人情報保護方針
					case 6:
						intent.putExtra(mActivity.getString(R.string.extra_menu_url), 
								mActivity.getString(R.string.about_privacy));
						break;
								
					// お問い合わせ
					case 7:
						intent.putExtra(mActivity.getString(R.string.extra_menu_url), 
								mActivity.getString(R.string.about_contact));
						break;
					}
					// Reached for cases 0, 1 and 4 to 7, each of which put a page URL extra for
					// AboutMenuActivity.
					mActivity.startActivity(intent);
					// Finishes the current screen only when it is one of the three menu screens,
					// so they do not pile up when moving between them.
					closeCallerActivity();

				}
			});
			hlpDialog.show();
		}
	};

	/**
	 * 情報メニューアイコン押下のリスナクラス
	 */
	public View.OnClickListener mButtonMenuInfoListener = new View.OnClickListener() {
		@Override
		public void onClick(View sender) {
			// Opens the archive page in AboutMenuActivity, then closes the caller under the same
			// rule as the help menu.
			Intent intent = new Intent(mActivity, AboutMenuActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra(mActivity.getString(R.string.extra_menu_url), 
					mActivity.getString(R.string.about_archive));
			mActivity.startActivity(intent);
			closeCallerActivity();
		}
	};

	/**
	 * ユーザメニューアイコン押下のリスナクラス
	 */
	public View.OnClickListener mButtonMenuUserListener = new View.OnClickListener() {
		@Override
		public void onClick(View sender) {
			Intent intent = new Intent(mActivity, UserInfoActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Started for a result with request code ACTIVITY_USERUPD; if the caller is itself a
			// closable menu screen it finishes right after and will not receive that result.
			mActivity.startActivityForResult(intent,SC4dConstants.ACTIVITY_USERUPD);
			closeCallerActivity();
		}
	};

	/**
	 * プライバシーポリシーボタン押下のリスナクラス
	 */
	public View.OnClickListener mButtonPrivacyListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// プライバシーポリシー表示
			Intent intent = new Intent(mActivity, AboutMenuActivity.class);
			// Unlike the menu icons, neither CLEAR_TOP nor closeCallerActivity is used, so the
			// caller stays underneath the policy page.
			intent.putExtra(mActivity.getString(R.string.extra_menu_url), 
					mActivity.getString(R.string.about_privacy));
			mActivity.startActivity(intent);
		}
	};

	/**
	 * 共通アクティビティのイベントリスナー
	 *
	 *
	 */
	public interface CommonActListener {
		/**
		 * Called after a history entry is deleted and after the full app-directory deletion when
		 * the host is a calendar or list screen, so the host can rebuild its view.
		 */
		public void deleteDataSuccess();
	}

	/**
	 * 初期プリファレンス値からIntentを生成する（内部向け）
	 * @param share
	 * @return
	 */
	private Intent getTopMenuIntent(SharedPreferences share){
		// Maps the saved top-menu type to a screen; a missing key defaults to the calendar type.
		Intent intent = null;
		
		// 0:カレンダー表示、1:リスト表示
		int topMenuType = share.getInt(mActivity.getString(R.string.user_param_topmenu), SC4dConstants.TOPMENU_TYPE_CALENDAR);
		// Any value other than the two known types also yields the calendar screen, for example a
		// stored 5 opens RecCalendarActivity.
		if (topMenuType == SC4dConstants.TOPMENU_TYPE_CALENDAR) {
			intent = new Intent(mActivity, RecCalendarActivity.class);
		}
		else if (topMenuType == SC4dConstants.TOPMENU_TYPE_LIST) {
			intent = new Intent(mActivity, RecListActivity.class);
		}
		else {
			intent = new Intent(mActivity, RecCalendarActivity.class);
		}
		
		return intent;
	}
	
	/**
	 * Only AboutMenuActivity, DocomoIFActivity and UserInfoActivity hosts are finished here;
	 * calendar and list screens stay on the back stack.
	 */
	private void closeCallerActivity(){
		if ((mActivity instanceof AboutMenuActivity) || 
			(mActivity instanceof DocomoIFActivity) || 
			(mActivity instanceof UserInfoActivity)) {
			mActivity.finish();
		}
	}

	/**
	 * 分析スタート
	 * @param voiceInfo
	 */
	public void startAnalysis(RecVoiceInfo voiceInfo) {
		// アップロード準備
		mUpload = new AnalyzeUploadTask(mActivity, voiceInfo.getVoiceId());
		// Upload results are delivered to the host's UploadListener.
		mUpload.setListener((AnalyzeUploadTask.UploadListener)mActivity);
		try {
			// The request XML is built before execute runs, so if createRequestInfo or getUserInfo
			// throws AapXmlWriterException the task is never started; the third argument is the
			// archive path of the recording's pow file.
			mUpload.execute("setPower", 
					createRequestInfo(voiceInfo).getUserInfo(), 
					FileManager.getArchiveFileName(mActivity, voiceInfo.getPowfileName()));
		}
		catch (AapXmlWriterException e) {
			// Writes the failure to both loggers, then tells the user with a one-button dialog.
			SC4dLogger.printlog(mActivity, "分析依頼エラー："+e.getMessage());
			SC4dLogger.InfoLog(mActivity, "分析依頼エラー："+e.getMessage());
			new AlertDialog.Builder(mActivity).setMessage("分析依頼に失敗しました").
						setPositiveButton("OK", null).create().show();
		}
	}

	/**
	 * 分析結果問い合わせ
	 * @param voiceInfo
	 */
	public void startInquiry(RecVoiceInfo voiceInfo) {
		// 結果問い合わせ準備
		mInquiry = new AnalyzeResultTask(mActivity, 
				voiceInfo.getVoiceId(), voiceInfo.getSaveName());
		// Inquiry results go to the host's InquiryListener; the task also gets the voice id and
		// save name of the recording.
		mInquiry.setListener((AnalyzeResultTask.InquiryListener)mActivity);
		try {
			// As with upload, the XML is built first, so a writer error leaves the task unexecuted
			// and only the dialog below appears.
			mInquiry.execute("getResult", 
					createResultInfo(voiceInfo).getUserInfo());
		}
		catch (AapXmlWriterException e) {
			SC4dLogger.printlog(mActivity, "結果問い合わせエラー："+e.getMessage());
			SC4dLogger.InfoLog(mActivity, "結果問い合わせエラー："+e.getMessage());
			new AlertDialog.Builder(mActivity).setMessage("分析結果の問合せに失敗しました").
					setPositiveButton("OK", null).create().show();
		}
	}

	// 分析依頼情報生成
	private AnalyzeRequestInfo createRequestInfo(RecVoiceInfo voiceInfo) {
		
		// Fetches the user preferences afresh, so profile edits made since the last call are used.
		mSharedPref = mActivity.getSharedPreferences(
				mActivity.getString(R.string.preferences_user),Context.MODE_PRIVATE);
		
		AnalyzeRequestInfo ari = new AnalyzeRequestInfo();
		// With no stored suid the device name becomes the user id sent with the request.
		ari.setUserId(mSharedPref.getString(mActivity.getString(R.string.user_param_suid), FileManager.getDeviceName()));
		ari.setLength(voiceInfo.getLength());
		// Position comes from the recording's GPS info, which getLocalVoices sets only for rows
		// whose _use_gps is 1.
		ari.setLatitude(voiceInfo.getGpsInfo().getLatitude());
		ari.setLongitude(voiceInfo.getGpsInfo().getLongitude());
		ari.setDate(voiceInfo.getDate());
		ari.setSleepStart(voiceInfo.getSleepStart());
		ari.setSleepEnd(voiceInfo.getSleepEnd());
		// Missing profile values fall back to fixed defaults: gender 0 and a birth date of 1
		// January 1970.
		ari.setGender(mSharedPref.getInt(
				mActivity.getString(R.string.user_param_gender), 0));
		ari.setBirthYear(mSharedPref.getInt(
				mActivity.getString(R.string.user_param_birth_year), 1970));
		ari.setBirthMonth(mSharedPref.getInt(
				mActivity.getString(R.string.user_param_birth_month), 1));
		ari.setBirthDate(mSharedPref.getInt(
				mActivity.getString(R.string.user_param_birth_date), 1));
		// Height and weight are stored as strings and parsed here; absent keys give 999, while a
		// stored non-numeric text throws NumberFormatException, which the catch in startAnalysis
		// does not handle.
		ari.setHeight(Integer.parseInt(mSharedPref.getString(
				mActivity.getString(R.string.user_param_height), "999")));
		ari.setWeight(Integer.parseInt(mSharedPref.getString(
				mActivity.getString(R.string.user_param_weight), "999")));

		return ari;
	}

	// 分析結果問い合わせ情報生成
	private AnalyzeResultInfo createResultInfo(RecVoiceInfo voiceInfo) {
		// An inquiry needs only the analysis id that the server gave the recording.
		AnalyzeResultInfo ari = new AnalyzeResultInfo();

		ari.setRequestId(voiceInfo.getAnalysisId());

		return ari;
	}

	/**
	 * 録音ファイル一覧の生成
	 * @param userid
	 * @return
	 */
	public RecVoiceInfoArray getLocalVoices(String userid){
		// The array returned is empty, not null, when external storage can't be used or the
		// archive directory doesn't exist.
		RecVoiceInfoArray voices = new RecVoiceInfoArray();
		
		// 端末のストレージ状態を確認
		if(ExternalStrageUtil.CanUse() == false){
			return voices;
		}
		else if(new File(FileManager.getArchiveDir(mActivity)).isDirectory() != true){
			return voices;
		}

		// DBを開く
		SqliteSASVoice mSqliteVoice = new SqliteSASVoice(mActivity, SqliteSASVoice.AVM_VOICE_LOCAL_DB);

		// DBにアクセスするためのCursorの生成
		Cursor cursor = mSqliteVoice.getCursor();
	
		// 情報が無ければCursorを閉じてDBを閉じる
		int row_count = cursor.getCount();
		// With no rows both cursor and database are closed at once and the empty array is
		// returned.
		if (row_count < 1) {
			cursor.close();
			mSqliteVoice.close();
		} else {
			// カーソルを先頭に移動
			cursor.moveToFirst();

			// 行数分調査
			for (int index = 0; cursor.moveToPosition(index); index++) {
				// Each row is visited in cursor order through moveToPosition, which returns false
				// after the last row and ends the loop.
				String voiceid = cursor.getString(cursor.getColumnIndex("_voice_id"));
				String savename = cursor.getString(cursor.getColumnIndex("_save_name"));
				// Rows with no save name are skipped, and the rest are listed only when their pow
				// file in the archive can be read, so records whose analysis file was deleted do
				// not appear.
				if (!savename.equals("")) {
					if (new File(FileManager.getArchiveFileName(mActivity, 
							savename, "pow")).canRead() == true) {
						// リストアイテムを作る
						RecVoiceInfo voice = new RecVoiceInfo();
	
						// The user id is the caller's argument, not a stored column.
						voice.setUserId(userid);
						voice.setVoiceId(voiceid);
						voice.setServiceId(cursor.getString(cursor.getColumnIndex("_service_id")));
						voice.setName(cursor.getString(cursor.getColumnIndex("_name")));
						voice.setDate(cursor.getString(cursor.getColumnIndex("_date")));
						voice.setLength(cursor.getLong(cursor.getColumnIndex("_length")));
						voice.setKind(cursor.getInt(cursor.getColumnIndex("_kind")));
						voice.setBit(cursor.getInt(cursor.getColumnIndex("_bit")));
						voice.setSamples(cursor.getInt(cursor.getColumnIndex("_samples")));
						voice.setChannel(cursor.getInt(cursor.getColumnIndex("_channel")));
						voice.setTired(cursor.getInt(cursor.getColumnIndex("_tired")));
						voice.setExercise(cursor.getInt(cursor.getColumnIndex("_exercise")));
						voice.setAlcohol(cursor.getInt(cursor.getColumnIndex("_alcohol")));
						voice.setMemo(cursor.getString(cursor.getColumnIndex("_memo")));
						voice.setAnalysisId(cursor.getString(cursor.getColumnIndex("_analysis_id")));
						voice.setAnalysisState(cursor.getInt(cursor.getColumnIndex("_analysis_state")));
						voice.setAnalysisRatio(cursor.getDouble(cursor.getColumnIndex("_analysis_ratio")));
						voice.setAnalysisGap(cursor.getInt(cursor.getColumnIndex("_analysis_gap")));
						voice.setAnalysisLevel(cursor.getInt(cursor.getColumnIndex("_analysis_level")));
						voice.setAnalysisSections(cursor.getInt(cursor.getColumnIndex("_analysis_sections")));
						voice.setSleepStart(cursor.getString(cursor.getColumnIndex("_sleep_start")));
						voice.setSleepEnd(cursor.getString(cursor.getColumnIndex("_sleep_end")));
						voice.setSaveName(cursor.getString(cursor.getColumnIndex("_save_name")));
						// Only rows flagged with 1 get a GpsInfo built from the stored latitude
						// and longitude; other rows leave it at whatever RecVoiceInfo holds by
						// default.
						if (cursor.getInt(cursor.getColumnIndex("_use_gps")) == 1) {
							double latitude = cursor.getDouble(cursor.getColumnIndex("_latitude"));
							double longitude = cursor.getDouble(cursor.getColumnIndex("_longitude"));
							voice.setGpsInfo(new AvmGpsInfo(latitude, longitude));
						}
						voices.add(voice);
					}
				}
			}

			// Closed after the loop so every column read above is done before the database is
			// released.
			cursor.close();
			mSqliteVoice.close();
		}

		return voices;
	}

	/**
	 * 分析結果アイコンのセット
	 * @param dialog
	 * @return
	 */
	public AlertDialog.Builder setStateIcon(RecVoiceInfo voiceInfo, AlertDialog.Builder dialog){

		// Picks the dialog icon from the analysis state and, once analyzed, from the level; the
		// same builder is returned for chaining.
		int analysisState = voiceInfo.getAnalysisState();
		
		if (analysisState == RecVoiceInfo.ANALYSYS_STATE_NON) {
			dialog.setIcon(R.drawable.icon_analyze_non_48);
		}
		// 未分析・分析中
		else if (analysisState == RecVoiceInfo.ANALYSYS_STATE_ANALYZING) {
			dialog.setIcon(R.drawable.icon_analyze_ing_48);
		}
		// 分析完了：レベルに応じたアイコン
		else if (analysisState == RecVoiceInfo.ANALYSYS_STATE_ANALYZED) {
			int analysisLevel = voiceInfo.getAnalysisLevel();
			// A level outside danger, attention and good leaves no icon set.
			if (analysisLevel == RecVoiceInfo.ANALYSYS_DANGER) {
				dialog.setIcon(R.drawable.level3);
			}
			else if (analysisLevel == RecVoiceInfo.ANALYSYS_ATTENTION) {
				dialog.setIcon(R.drawable.level2);
			}
			else if (analysisLevel == RecVoiceInfo.ANALYSYS_GOOD) {
				dialog.setIcon(R.drawable.level1);
			}
		}
		else if (analysisState == RecVoiceInfo.ANALYSYS_STATE_FAILED) {
			// A failed analysis shows the same icon as an unanalyzed one.
			dialog.setIcon(R.drawable.icon_analyze_non_48);
		}
		
		return dialog;
	}
	
	/**
	 * 履歴削除ダイアログ
	 * @param voiceInfo
	 */
	public void deleteInfoDialog(RecVoiceInfo voiceInfo){
		
		// Confirmation for removing a whole history entry; nothing is deleted unless the positive
		// button is pressed.
		AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
		dialog.setTitle(R.string.listactivity_alert_title_delete_history);
		// アイコンのセット
		dialog = setStateIcon(voiceInfo, dialog);
		// メッセージ文
		dialog.setMessage(R.string.listactivity_list_deletemsg_history);
				
		// 履歴削除ＯＫボタン押下
		dialog.setPositiveButton(R.string.listactivity_alert_btn_delete,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					
					// 録音済みの生音声を削除
					File wavfile = new File(FileManager.getArchiveFileName(mActivity, voiceInfo.getWavfileName()));
					if (wavfile.exists()) {
						wavfile.delete();
					}

					// 分析済みのファイルも削除
					File powfile = new File(FileManager.getArchiveFileName(mActivity, voiceInfo.getPowfileName()));
					if (powfile.exists()) {
						// powファイルの削除
						powfile.delete();
					}
					File snrfile = new File(FileManager.getArchiveFileName(mActivity, voiceInfo.getSnrfileName()));
					if (snrfile.exists()) {
						// snrファイルの削除
						snrfile.delete();
					}
					
					// データベースからも削除
					SqliteSASVoice sqliteVoice = new SqliteSASVoice(mActivity, SqliteSASVoice.AVM_VOICE_LOCAL_DB);
					// The voice row is keyed by voice id, while section rows below are keyed by
					// analysis id.
					sqliteVoice.delete(voiceInfo.getVoiceId());
					sqliteVoice.close();
					SqliteSASSection sqliteSection = new SqliteSASSection(mActivity, SqliteSASSection.AVM_SECTION_LOCAL_DB);
					sqliteSection.delete(voiceInfo.getAnalysisId());
					sqliteSection.close();
					// Notifies the host last, after files and both tables are cleared, so a view
					// rebuilt there no longer sees the entry.
					mListener.deleteDataSuccess();
				}
			});
		dialog.setNegativeButton(R.string.listactivity_alert_btn_cancel, null);
		
		dialog.show();
	}
	
	/**
	 * 音声削除
	 * @param voiceInfo
	 */
	public void deleteDataDialog(RecVoiceInfo voiceInfo){
		
		// Removes only the raw wav file; the database rows and the pow and snr files stay, so the
		// entry still appears in getLocalVoices, and no listener callback follows.
		AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
		dialog.setTitle(R.string.listactivity_alert_title_delete_wavfile);
		// アイコンのセット
		dialog = setStateIcon(voiceInfo, dialog);
		// メッセージ文
		dialog.setMessage(R.string.listactivity_list_deletemsg_wavfile);
						
		// 録音ファイル削除ＯＫボタン押下
		dialog.setPositiveButton(R.string.listactivity_alert_btn_delete,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
								
					// 生音声を削除
					File wavfile = new File(FileManager.getArchiveFileName(mActivity, voiceInfo.getWavfileName()));
					if (wavfile.exists()) { wavfile.delete(); }
				}
			});
		dialog.setNegativeButton(R.string.listactivity_alert_btn_cancel, null);
				
		dialog.show();
		
	}
		
	/**
	 * 情報入力：体調状態インジケータを初期化
	 *
	 */
	public void conditionButtonInit(ImageView offZero, ImageView offLow, ImageView offMid, ImageView offHigh, 
										ImageView onZero, ImageView onLow, ImageView onMid, ImageView onHigh) {
		// Each level has an off and an on image; this resets all four to off so
		// visibleSavedCondition can then switch one pair.
		offZero.setVisibility(View.VISIBLE);
		offLow.setVisibility(View.VISIBLE);
		offMid.setVisibility(View.VISIBLE);
		offHigh.setVisibility(View.VISIBLE);
		
		onZero.setVisibility(View.GONE);
		onLow.setVisibility(View.GONE);
		onMid.setVisibility(View.GONE);
		onHigh.setVisibility(View.GONE);
    }
	
	/**
     * 情報入力：選択された体調状態を取得
     *
     */
	public int getSelectedCondition(ImageView zero, ImageView low, ImageView mid, ImageView high) { 
		// Checks from high down and returns the first level whose image is visible, so if both mid
		// and high are visible it returns CONDITION_HIGH; with none visible the default
		// CONDITION_ZERO stands.
		int	slcCode = SqliteSASVoice.CONDITION_ZERO;
		
		if (high.getVisibility() == View.VISIBLE)	{ slcCode = SqliteSASVoice.CONDITION_HIGH; }
		else if (mid.getVisibility() == View.VISIBLE)	{ slcCode = SqliteSASVoice.CONDITION_MID; }
		else if (low.getVisibility() == View.VISIBLE)	{ slcCode = SqliteSASVoice.CONDITION_LOW; }
		else if (zero.getVisibility() == View.VISIBLE)	{ slcCode = SqliteSASVoice.CONDITION_ZERO; }
								
		return slcCode;
    }
	
	/**
     * 情報入力：保存された体調状態インジケータを表示
     *
     */
	public void visibleSavedCondition(int conditionId, ImageView offZero, ImageView offLow, ImageView offMid, ImageView offHigh, 
												ImageView onZero, ImageView onLow, ImageView onMid, ImageView onHigh) { 
		// Swaps exactly one off/on pair and assumes conditionButtonInit ran first; an unknown id
		// leaves every image as it was.
		switch (conditionId) {
			case SqliteSASVoice.CONDITION_ZERO:
				offZero.setVisibility(View.GONE);
				onZero.setVisibility(View.VISIBLE);
				break;
			case SqliteSASVoice.CONDITION_LOW:
				offLow.setVisibility(View.GONE);
				onLow.setVisibility(View.VISIBLE);
				break;
			case SqliteSASVoice.CONDITION_MID:
				offMid.setVisibility(View.GONE);
				onMid.setVisibility(View.VISIBLE);
				break;
			case SqliteSASVoice.CONDITION_HIGH:
				offHigh.setVisibility(View.GONE);
				onHigh.setVisibility(View.VISIBLE);
				break;
			default:
		}
    }
					
	// 「完全削除」
	private void deletAppDir(){
		// First of two confirmations; this dialog only opens the second one.
		AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
		dialog.setTitle(R.string.help_compdelete); // タイトルをセット
		dialog.setIcon(android.R.drawable.ic_dialog_alert);
		dialog.setMessage(R.string.sdcard_delete_appdir); // メッセージ文
					
		// OKボタン押下
		dialog.setPositiveButton(R.string.alert_ok_button,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 本当によろしいですか？
					confirmDeleteAll();
				}
			});
		dialog.setNegativeButton(R.string.alert_ccl_button, null);
					
		// ダイアログを表示
		dialog.show();
	}
			
	// 「本当によろしいですか？」
	private void confirmDeleteAll() {

		// Second confirmation; the app directory is deleted only after both dialogs are accepted.
		AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
		alert.setTitle(R.string.alert_title_confirm);
		alert.setIcon(android.R.drawable.ic_dialog_alert);
		alert.setMessage(R.string.sdcard_deleteall_really);
		alert.setPositiveButton(R.string.alert_ok_button,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// はい
						try {
							// Removes the whole app directory returned by FileManager, recordings
							// included, then asks the host to rebuild its view.
							FileManager.deleteDir(FileManager.getAppDir(mActivity));
							modifyActivityView();		// 画面を再構築
						} 	catch (IOException e) {
							new AlertDialog.Builder(mActivity).setMessage("完全削除に失敗しました").
									setPositiveButton("OK", null).create().show();
							// On IOException part of the directory may already be gone, so the
							// error is shown and the view is rebuilt anyway.
							modifyActivityView();		// 一部が削除されていても画面を再構築
						} 
					}
				});
		alert.setNegativeButton(R.string.alert_ccl_button, null);
		alert.create().show();
	}
	
	// 構築済のリストを更新させる
	private void modifyActivityView(){
		// Only calendar and list screens with a listener set are told to refresh; other hosts get
		// no callback after a full deletion.
		if(((mActivity instanceof RecCalendarActivity) || 
			(mActivity instanceof RecListActivity)) && (mListener != null)){
			mListener.deleteDataSuccess();
		}
	}
}
