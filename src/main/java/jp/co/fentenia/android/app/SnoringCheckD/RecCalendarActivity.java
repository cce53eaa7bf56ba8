/*
 * Shows a month calendar of the user's locally stored snoring recordings and, below it, a list of
 * the recordings on the selected day, and sends list actions to analysis, inquiry, editing and
 * deletion. localSearchVoices is the central refresh: it reloads the user's voices, gives each day
 * of the month held in mCalendarDisp an icon status, selects that day's cell and rebuilds the list
 * adapter for that day. Calendar taps, month changes, returns from child screens, upload and
 * inquiry callbacks and deletions first change mCalendarDisp or the stored data, then call it
 * again. After a recording session returns, a pending flag makes the next key release, touch or
 * list tap write wakeup times to the database before anything else happens.
 */
package jp.co.fentenia.android.app.SnoringCheckD;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import jp.co.fentenia.android.app.SnoringCheckD.adapter.RecVoiceInfo;
import jp.co.fentenia.android.app.SnoringCheckD.adapter.RecVoiceInfoAdapter;
import jp.co.fentenia.android.app.SnoringCheckD.adapter.RecVoiceInfoArray;
import jp.co.fentenia.android.app.SnoringCheckD.sqlite.SqliteSASSection;
import jp.co.fentenia.android.app.SnoringCheckD.sqlite.SqliteSASVoice;
import jp.co.fentenia.android.app.SnoringCheckD.task.AnalyzeResultTask;
import jp.co.fentenia.android.app.SnoringCheckD.task.AnalyzeUploadTask;
import jp.co.fentenia.android.app.SnoringCheckD.task.WebRequestTask;
import jp.co.fentenia.android.app.SnoringCheckD.userinfo.AnalyzeSectionInfo;
import jp.co.fentenia.android.app.SnoringCheckD.util.SC4dConstants;
import jp.co.fentenia.android.app.SnoringCheckD.util.SC4dLogger;
import jp.co.fentenia.android.app.SnoringCheckD.util.SC4dManager;
import jp.co.fentenia.android.app.SnoringCheckD.xml.SASDemoXmlResultMtdParser;
import jp.co.fentenia.android.util.ExternalStrageUtil;
import jp.co.fentenia.android.view.CalendarInfo;
import jp.co.fentenia.android.view.CalendarView;
import jp.co.fentenia.android.view.MonthControl;
import jp.co.fentenia.android.view.MonthControlInfo;
import jp.co.fentenia.util.FileManager;

/**
 * Implements the callback interfaces of the calendar view, month control, upload and inquiry
 * tasks, login request and the shared helper, so each of them reports back into this screen.
 */
public class RecCalendarActivity extends ListActivity implements
		CalendarView.CalendarViewListener, AnalyzeUploadTask.UploadListener, AnalyzeResultTask.InquiryListener,
		WebRequestTask.LoginListener, MonthControl.MonthControlListener, CommonActivity.CommonActListener {

	// 画面項目
	private ImageButton mButtonRecord;
	private ImageButton mButtonViewListActivity;

	private ImageButton mImgBtnTop;
	private ImageButton mImgBtnHelp;
	private ImageButton mImgBtnInfo;
	private ImageButton mImgBtnUser;

	private MonthControl mMonthCtrl;
	private CalendarView mView;

	private SharedPreferences mSharedPref;
	// 選択日付保存用
	private Calendar mCalendarDisp;

	// 共通処理クラス
	private CommonActivity mCommonAct;

	// 外部ストレージ利用可否
	private boolean mExtStrage;
	// ローカルのディレクトリ名
	private String mLocalDirname;
	// 一時保存ファイルのファイルキー
	private String mRecTmpkey;
	// ユーザーID
	private String mUserId;

	private RecVoiceInfoAdapter mAdapter = null;
	/**
	 * mVoiceInfoArray holds every local voice of the user and is replaced on each
	 * localSearchVoices call; mAdapter shows only the subset for the selected day.
	 */
	private RecVoiceInfoArray mVoiceInfoArray = null;

	// 録音終了フラグ
	private boolean mFlgRecordingEnded = false;
	// 録音完了したVOICEID
	private String mRecordedVoiceId = null;
	// 録音終了時のVOICEID一覧
	private ArrayList<String> mRecordedAryVoiceId = new ArrayList<String>();
	// 録音終了時の起床時刻一覧
	private ArrayList<String> mAryWakeupTime = new ArrayList<String>();

	// 問い合わせの結果状態
	// 0:解析中 1:完了 2:エラー -1:なし
	private int mInqStatus = -1;
	// 問い合わせのVOICEID
	private String mInqVoiceId;
	// 問い合わせの結果
	private SASDemoXmlResultMtdParser mInqResultInfo;

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult to
	 * decide how to refresh.
	 */
	private static final int REQUEST_RECORD = 2;
	private static final int REQUEST_EDIT = 3;
	private static final int REQUEST_ANALYSIS = 4;
	private static final int ACT_VIEW_LIST = 3;
	
	private static final int LOGOUT_NON = 0;
	private static final int LOGOUT_DONE = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, otherwise Android throws, so
		// this runs first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 前画面引き渡し情報取得
		Intent intent = getIntent();
		// Both extras are later passed on to the recording and editing screens under the same
		// string-resource keys.
		mRecTmpkey = intent.getStringExtra(getString(R.string.extra_rectmpkey));
		mUserId = intent.getStringExtra(getString(R.string.extra_userid));
		Log.v("***************", "UserID is " + mUserId);
		SC4dLogger.InfoLog(this, "UserID is " + mUserId);

		// The helper is created before activityInit because the footer buttons there take their
		// click listeners from it.
		this.mCommonAct = new CommonActivity(this);
		this.mCommonAct.setListener(this);
		this.mCommonAct.setTopMenu(SC4dConstants.TOPMENU_TYPE_CALENDAR);

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.calendar_activity);

		// Storage is checked before activityInit because activityInit reads mExtStrage to decide
		// whether the record button stays enabled.
		this.initExternalStrage();
		this.activityInit();

	}

	@Override
	public void onStart() {
		super.onStart();

		// Checked on every start, including returns from child screens, so a user who is no longer
		// enabled leaves this screen at once.
		if (!SC4dManager.isEnabledUser(this)) {
			finish();
		}
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Releases the voice lists, adapter and calendar view; each field is null-checked because
		// it may already have been replaced or never set.
		super.onDestroy();

		this.mCommonAct = null;
		
		if (mRecordedAryVoiceId != null) {
			mRecordedAryVoiceId.clear();
			mRecordedAryVoiceId = null;
		}
		if (mView != null) {
			mView.terminate();
			mView = null;
		}
		if (mAdapter != null) {
			mAdapter.clear();
			mAdapter = null;
		}
		if (mVoiceInfoArray != null) {
			mVoiceInfoArray.clear();
			mVoiceInfoArray = null;
		}
		if (mAryWakeupTime != null) {
			mAryWakeupTime.clear();
			mAryWakeupTime = null;
		}

		finish();
	}

	/**
	 * 外部ストレージのディレクトリ初期化
	 */
	private void initExternalStrage() {
		//外部ストレージの状態を確認
		mExtStrage = ExternalStrageUtil.CanUse();
		// Without storage the alert is shown, but the path is still built; only the directory
		// creation below is skipped.
		if (false == mExtStrage) {	// 未装着
			// アラートダイアログ表示
			this.showFinalAlert(this.getResources().getText(R.string.sdcard_warn));
		}
		// アーカイブ用のディレクトリ
		mLocalDirname = ExternalStrageUtil.getAbsolutePath() + "/" +
				this.getApplicationContext().getPackageName() + "/" + this.getResources().getText(R.string.path_archive) + "/";
		if (mExtStrage) {
			// ディレクトリ作成
			File dir = new File(mLocalDirname);
			// mkdirs also creates any missing parent folders of the archive path.
			if (!dir.isDirectory()) {
				dir.mkdirs();
			}
		}
	}
	
	/**
	 * アラートダイアログ表示
	 * @param message 表示メッセージ
	 */
	private void showFinalAlert(CharSequence message) {
		// The dialog cannot be cancelled with back or an outside tap, and OK has no listener, so
		// it only closes and the screen stays open.
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle(getResources().getText(R.string.alert_title_failure))
			.setMessage(message)
			.setPositiveButton(R.string.alert_ok_button, null)
			.setCancelable(false)
			.show();
	}

	/**
	 * 画面初期化
	 */
	private void activityInit() {
		mButtonViewListActivity = (ImageButton) this.findViewById(R.id.list_image_btn);
		mButtonViewListActivity.setOnClickListener(mButtonViewListActivityListener);

		mButtonRecord = (ImageButton) this.findViewById(R.id.calendaractivity_record);
		mButtonRecord.setOnClickListener(mButtonRecordClickListener);
		// Recording needs the archive directory, so the button is disabled when storage is
		// unusable.
		if(this.mExtStrage == false){
			// 外部ストレージ状態が悪ければ録音ボタン非活性化
			mButtonRecord.setEnabled(false);
		}

		mMonthCtrl = (MonthControl) this.findViewById(R.id.monthControl);
		mMonthCtrl.setListener(this);

		mView = (CalendarView) this.findViewById(R.id.CalendarView);
		mView.setListener(this);

		// Starts at the current time, so the first display shows the current month with today's
		// cell selected.
		mCalendarDisp = Calendar.getInstance();

		// フッターメニュー
		mImgBtnTop = (ImageButton) findViewById(R.id.menu_top);
		mImgBtnTop.setOnClickListener(this.mCommonAct.mButtonMenuTopListener);
		mImgBtnHelp = (ImageButton) findViewById(R.id.menu_help);
		mImgBtnHelp.setOnClickListener(this.mCommonAct.mButtonMenuHelpListener);
		mImgBtnInfo = (ImageButton) findViewById(R.id.menu_info);
		mImgBtnInfo.setOnClickListener(this.mCommonAct.mButtonMenuInfoListener);
		mImgBtnUser = (ImageButton) findViewById(R.id.menu_user);
		mImgBtnUser.setOnClickListener(this.mCommonAct.mButtonMenuUserListener);

		this.localSearchVoices();
	}

	/**
	 * Rebuilds calendar and list from the database: one CalendarInfo per day of mCalendarDisp's
	 * month, e.g. a 30-day month gives cells for days 1 to 30, then the selected day's voices,
	 * newest first.
	 */
	public void localSearchVoices() {
		mVoiceInfoArray = new RecVoiceInfoArray(this.mCommonAct.getLocalVoices(this.mUserId));

		CalendarInfo selectCellInfo = null;

		ArrayList<CalendarInfo> infoList = new ArrayList<CalendarInfo>();
		int cntDays = mCalendarDisp.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 1; i <= cntDays; i++) {
			// A clone is changed instead of mCalendarDisp, whose day must stay intact for the
			// selection test and the list filter below.
			Calendar cal = (Calendar) mCalendarDisp.clone();
			cal.set(Calendar.DATE, i);
			Date filterDate = cal.getTime();
			// The yyyy-MM-dd text is the key passed to getListLikeDate to pick that day's
			// recordings.
			String filterStr = (new SimpleDateFormat("yyyy-MM-dd").format(filterDate));
			RecVoiceInfoArray filterVoices = mVoiceInfoArray.getListLikeDate(filterStr);

			// アイコン表示
			CalendarInfo.Status snrlevel = this.getCellInfo(filterVoices);
			CalendarInfo cellInfo = new CalendarInfo(cal, snrlevel);

			// The day always lies within the month just iterated, so exactly one cell matches and
			// becomes the selection.
			if (mCalendarDisp.get(Calendar.DATE) == i) {
				selectCellInfo = cellInfo;
			}

			infoList.add(cellInfo);
		}

		this.mView.setCellInfoList(infoList);
		// 選択セルの設定
		this.mView.selectCell(selectCellInfo);


		// The list uses the same date key as the selected cell, so calendar selection and list
		// stay in step.
		Date filterDate = mCalendarDisp.getTime();
		String filterStr = (new SimpleDateFormat("yyyy-MM-dd").format(filterDate));
		// 録音ファイル一覧を初期化
		this.initAdapter(this.mVoiceInfoArray.getListLikeDate(filterStr)
				.getListOrderByDateDesc());
	}
	/**
	 * 指定日の録音履歴レベル取得
	 * @param filterVoices 指定日の録音情報
	 * @return 表示ステータス
	 */
	private CalendarInfo.Status getCellInfo(RecVoiceInfoArray filterVoices) {
		// Finds the highest analysis level among the day's voices, starting at -1 so any level
		// replaces it, then maps it: no voices gives NONE, the GOOD, ATTENTION and DANGER
		// constants give LOW, MIDDLE and HIGH, and any other highest value gives WAIT. Example: a
		// day whose single voice has a level equal to none of the three constants shows WAIT.
		CalendarInfo.Status status = CalendarInfo.Status.NONE;
		int cnt = filterVoices.size();
		int wstlevel = -1;
		
		for(int j=0 ; j<cnt ; j++){
			RecVoiceInfo voice = filterVoices.get(j);
			int tmplevel = voice.getAnalysisLevel();
			if(tmplevel > wstlevel){
				wstlevel = tmplevel; 
			}
		}
		
		if(cnt == 0){
			status = CalendarInfo.Status.NONE;
		}else if(wstlevel == RecVoiceInfo.ANALYSYS_GOOD){
			status = CalendarInfo.Status.LOW;
		}else if(wstlevel == RecVoiceInfo.ANALYSYS_ATTENTION){
			status = CalendarInfo.Status.MIDDLE;
		}else if(wstlevel == RecVoiceInfo.ANALYSYS_DANGER){
			status = CalendarInfo.Status.HIGH;
		}else{
			status = CalendarInfo.Status.WAIT;
		}

		return status;
	}

	/**
	 * 指定日の録音ファイル件数・ステータス取得
	 * @param filterVoices 指定日の録音情報
	 * @return 文字色・背景色・件数表示
	 */
	private String[] getCellInfoOld(RecVoiceInfoArray filterVoices) {
		// Returns three strings: text colour, background colour and a count label such as "2件";
		// any voice not yet analysed switches to the yellow text colour.
		String[] cellDetails = new String[3];
		int cnt = filterVoices.size();

		if (cnt == 0) {
			cellDetails[0] = "#666666";
			cellDetails[1] = "#000000";
			cellDetails[2] = "";
		} else {
			cellDetails[0] = "#000000";
			cellDetails[1] = "#00CC00";
			cellDetails[2] = cnt + "件";
		}

		for(int j=0 ; j<cnt ; j++){
			RecVoiceInfo voice = filterVoices.get(j);
			if (voice.getAnalysisState() == RecVoiceInfo.ANALYSYS_STATE_NON) {
				cellDetails[0] = "#cccc66";
				cellDetails[1] = "#000000";
			}
		}

		return cellDetails;
	}

	/**
	 * アダプタの初期化
	 * 
	 * @param voiceInfoArray
	 */
	private void initAdapter(RecVoiceInfoArray voiceInfoArray) {
		// A new adapter replaces the list contents on each call, and the click listener is set
		// again with it.
		mAdapter = new RecVoiceInfoAdapter(this.getApplicationContext(), 0,
				voiceInfoArray);
		setListAdapter(mAdapter);
		getListView().setItemsCanFocus(true);
		getListView().setSelector(new PaintDrawable(Color.WHITE));
		getListView().setOnItemClickListener(mListItemClickListener);
	}
	
	/**
	 * メニューリスト取得
	 * 
	 * @param voiceInfo
	 * @return
	 */
	private String[] getMenuList(RecVoiceInfo voiceInfo) {

		String ListAnalyze = null;

		// 解析状態に応じたメニュー名
		int analysisStatus = voiceInfo.getAnalysisState();
		// The first menu label follows the same state tests as the click handler, so the label
		// always matches the action run for index 0.
		if (analysisStatus == RecVoiceInfo.ANALYSYS_STATE_NON
				|| analysisStatus == RecVoiceInfo.ANALYSYS_STATE_FAILED) {
			ListAnalyze = this
					.getString(R.string.listactivity_list_start_analyze);
		} else if (analysisStatus == RecVoiceInfo.ANALYSYS_STATE_ANALYZING) {
			ListAnalyze = this.getString(R.string.listactivity_list_analyze);
		} else {
			ListAnalyze = this.getString(R.string.listactivity_list_analyzed);
		}

		String[] list = null;
		// The fourth item, deleting the audio file, is offered only while the archive file can be
		// read, so index 3 can only be chosen then.
		File wavfile = new File(FileManager.getArchiveFileName(this, voiceInfo.getSaveName()));
		if (wavfile.canRead()) {
			list = new String[] {
					ListAnalyze, 
					this.getString(R.string.listactivity_list_edit),
					this.getString(R.string.listactivity_list_delete_history),
					this.getString(R.string.listactivity_list_delete_wavfile) };
		} else {
			list = new String[] { ListAnalyze,
					this.getString(R.string.listactivity_list_edit),
					this.getString(R.string.listactivity_list_delete_history),
			};
		}

		return list;
	}

	/**
	 * リストの項目押下時リスナ
	 */
	private AdapterView.OnItemClickListener mListItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			// Pending wakeup times are written first, which also refreshes the list before the
			// tapped item is read.
			if (mFlgRecordingEnded) {
				// 録音終了後はWakeupTimeを更新して、元に戻す
				updateWakeupTime();
			}

			final RecVoiceInfo voiceInfo = mAdapter
					.getItem(position);
			String [] menuList = getMenuList(voiceInfo);
			
			AlertDialog.Builder dialog = new AlertDialog.Builder(parent.getContext());
			dialog.setTitle(voiceInfo.getName());
			// The helper adds a state icon to the builder and returns it, so its return value must
			// be used.
			dialog = mCommonAct.setStateIcon(voiceInfo, dialog);
			dialog.setItems(menuList, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Indices follow the order built in getMenuList: 0 analysis, 1 edit, 2 delete
					// record, 3 delete audio and record.
					if (which == 0) {
						// 解析
						int analysisStatus = voiceInfo.getAnalysisState();
						if (analysisStatus == RecVoiceInfo.ANALYSYS_STATE_NON
								|| analysisStatus == RecVoiceInfo.ANALYSYS_STATE_FAILED) {
							// Not analysed or failed starts an upload; analysing asks the server
							// for progress; analysed opens the result screen.
							mCommonAct.startAnalysis(voiceInfo);
						} else if (analysisStatus == RecVoiceInfo.ANALYSYS_STATE_ANALYZING) {
							mCommonAct.startInquiry(voiceInfo);
						} else if (analysisStatus == RecVoiceInfo.ANALYSYS_STATE_ANALYZED) {
							transResultView(RecCalendarActivity.this, voiceInfo);
						}
					} else if (which == 1) {
						// 編集
						editInfoDialog(RecCalendarActivity.this, voiceInfo);
					} else if (which == 2) {
						// 履歴の削除
						mCommonAct.deleteInfoDialog(voiceInfo);
					} else if (which == 3) {
						// 音声データときろくの削除
						mCommonAct.deleteDataDialog(voiceInfo);
					}
				}
			});
			dialog.show();
		}
	};


	/**
	 * アップロード成功時
	 */
	@Override
	public void uploadSuccess(int status, String reqId, String voiceId) {
		// データの更新
		SqliteSASVoice sqliteVoice = new SqliteSASVoice(this, SqliteSASVoice.AVM_VOICE_LOCAL_DB);
		// Stores the request id and status for the voice, then refreshes so the day's icon and
		// list reflect the request.
		sqliteVoice.updateAnalysisRequest(voiceId, status, reqId);
		sqliteVoice.close();
		this.localSearchVoices();
	}
	/**
	 * アップロード失敗時
	 */
	@Override
	public void uploadFaile() {
	}

	/**
	 * 問い合わせ成功時
	 */
	@Override
	public void inquirySuccess(int status, String voiceId, SASDemoXmlResultMtdParser resInfo) {

		// Reset to -1 first so an unknown status leaves it at -1 and the OK listener writes
		// nothing; the voice id and result are kept because OK is pressed later.
		mInqStatus = -1;
		mInqVoiceId = voiceId;
		mInqResultInfo = resInfo;

		AlertDialog.Builder dialog = new AlertDialog.Builder(RecCalendarActivity.this);
		dialog.setTitle(R.string.inquiry_msg_title);
		switch (resInfo.getAlzStatus()) {
		case SASDemoXmlResultMtdParser.ANALISIS_STATUS_DOING: // 解析中
			dialog.setMessage(R.string.inquiry_msg_doing);
			mInqStatus = SASDemoXmlResultMtdParser.ANALISIS_STATUS_DOING;
			break;
		case SASDemoXmlResultMtdParser.ANALISIS_STATUS_DONE: // 済み
			dialog.setMessage(R.string.inquiry_msg_done);
			mInqStatus = SASDemoXmlResultMtdParser.ANALISIS_STATUS_DONE;
			break;
		case SASDemoXmlResultMtdParser.ANALISIS_STATUS_FAILED: // エラー
			dialog.setMessage(R.string.inquiry_msg_failed);
			mInqStatus = SASDemoXmlResultMtdParser.ANALISIS_STATUS_FAILED;
			break;
		default:
			dialog.setMessage(R.string.inquiry_msg_failed);
		}
		// The database work waits for OK, which runs mModifyInquiryInfo with the values saved
		// above.
		dialog.setPositiveButton("OK", mModifyInquiryInfo);
		dialog.show();
	}

	/**
	 * 問い合わせ成功時の確認ダイアログ・ボタン押下リスナ
	 */
	private DialogInterface.OnClickListener mModifyInquiryInfo = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only finished or failed results change the database; "still analysing" merely
			// informs the user.
			if (mInqStatus == SASDemoXmlResultMtdParser.ANALISIS_STATUS_DONE || mInqStatus == SASDemoXmlResultMtdParser.ANALISIS_STATUS_FAILED) {
				// データベースの更新
				SqliteSASVoice sqliteVoice = new SqliteSASVoice(RecCalendarActivity.this, SqliteSASVoice.AVM_VOICE_LOCAL_DB);
				if (mInqStatus == SASDemoXmlResultMtdParser.ANALISIS_STATUS_DONE) {
					// The ratio text is divided by 10, e.g. "455" becomes 45.5; non-numeric ratio,
					// gap count or level text makes the parse methods throw NumberFormatException.
					sqliteVoice.updateAnalysisInquiry(mInqVoiceId, mInqResultInfo.getRequestId(), 
							mInqResultInfo.getAlzStatus(),
							(Double.parseDouble(mInqResultInfo.getRatio()) / 10D),
							Integer.parseInt(mInqResultInfo.getGapcount()),
							Integer.parseInt(mInqResultInfo.getLevel()),
							mInqResultInfo.getCntSection());
					sqliteVoice.close();
					
					// セクション情報の保存
					SqliteSASSection sqliteSection = new SqliteSASSection(RecCalendarActivity.this, SqliteSASSection.AVM_SECTION_LOCAL_DB);
					// One section row is inserted per analysed section, each keyed by the request
					// id.
					ArrayList<AnalyzeSectionInfo> sections = mInqResultInfo.getSectionArray();
					for (int i = 0; i < sections.size(); i++) {
						AnalyzeSectionInfo secInfo = sections.get(i);
						sqliteSection.insert(mInqResultInfo.getRequestId(), secInfo.getStart(), secInfo.getEnd());
					}
					sqliteSection.close();
					// The refresh comes before the lookup so mVoiceInfoArray holds the updated
					// record that is handed to the result screen.
					localSearchVoices();

					// 自動的に解析結果表示画面へ遷移する
					RecVoiceInfoArray info = mVoiceInfoArray.getListSelectByVoiceID(mInqVoiceId);
					Intent intent = new Intent(RecCalendarActivity.this, RecAnalysisActivity.class);
					intent.putExtra(getString(R.string.extra_voiceinfo), info.get(0));
					startActivityForResult(intent, REQUEST_ANALYSIS);

				} else if (mInqStatus == SASDemoXmlResultMtdParser.ANALISIS_STATUS_FAILED) {
					// A failed analysis stores only the request id and status, then refreshes so
					// the day shows the new state.
					sqliteVoice.updateAnalysisInquiryFailure(mInqVoiceId,
							mInqResultInfo.getRequestId(), mInqResultInfo.getAlzStatus());
					sqliteVoice.close();
					localSearchVoices();
				}
			}
		}
	};
	/**
	 * 問い合わせ失敗時
	 */
	@Override
	public void inquiryFaile() {
		// An inquiry failure is only logged; no dialog is shown and no data changes.
		SC4dLogger.printlog(this, "InquiryFaile");
	}

	// 解析結果表示画面へ遷移
	private void transResultView(Context context, RecVoiceInfo voiceInfo) {
		
		// Returning from this screen reaches onActivityResult with REQUEST_ANALYSIS, which
		// refreshes the display.
		Intent intent = new Intent(context, RecAnalysisActivity.class);
		intent.putExtra(getString(R.string.extra_voiceinfo), voiceInfo);
		startActivityForResult(intent, REQUEST_ANALYSIS);
	}
	
	/**
	 * 編集画面表示
	 * 
	 * @param context
	 * @param voiceInfo
	 */
	private void editInfoDialog(Context context, RecVoiceInfo voiceInfo) {
		
		// The temporary file key goes along with the voice, as for the recording screen.
		Intent intent = new Intent(context, RecEditActivity.class);
		intent.putExtra(this.getString(R.string.extra_voiceinfo), voiceInfo);
		intent.putExtra(this.getString(R.string.extra_rectmpkey), mRecTmpkey);
		startActivityForResult(intent, REQUEST_EDIT);
	}

	@Override
	public void selectedCell(CalendarInfo info) {
		// 選択日付を保存し、再読込でも選択した日の一覧を表示する
		mCalendarDisp = (Calendar) info.getCalendar().clone();
		Date filterDate = info.getCalendar().getTime();
		String filterStr = (new SimpleDateFormat("yyyy-MM-dd")
				.format(filterDate));
		
		// Filters the voices cached by the last localSearchVoices call; the calendar cells
		// themselves are not rebuilt here.
		this.initAdapter(this.mVoiceInfoArray.getListLikeDate(filterStr)
				.getListOrderByDateDesc());
		
		CalendarInfo currentCell = this.mView.getCellInfo();
		String.format("CurrentCell\uff1a%d\u5e74%d\u6708%d\u65e5\ncomment=%s\n", currentCell.getYear(),
				currentCell.getMonth(), currentCell.getDay(), 
				currentCell.getStatus());
		
		if (this.mVoiceInfoArray == null) {
			return;
		}
	}

	@Override
	public void movedMonth(int year, int month) {
		mCalendarDisp = Calendar.getInstance();
		// When the chosen month is the current one, the current date is kept, so today's cell is
		// selected. Otherwise the date moves to the 1st, so the first day is selected.
		if (month != (mCalendarDisp.get(Calendar.MONTH) + 1) || year != mCalendarDisp.get(Calendar.YEAR)) {
			// Calendar months are zero-based, so month 3 becomes index 2, and the day is set to
			// the 1st.
			mCalendarDisp.set(year, (month - 1), 1);
		}
		this.localSearchVoices();
	}

	/**
	 * Same selection rule as movedMonth, with year and month read from the control's info object.
	 */
	@Override
	public void changedMonth(MonthControlInfo info) {
		int year = info.getYear();
		int month = info.getMonth();
		mCalendarDisp = Calendar.getInstance();
		if (month != (mCalendarDisp.get(Calendar.MONTH) + 1) || year != mCalendarDisp.get(Calendar.YEAR)) {
			mCalendarDisp.set(year, (month - 1), 1);
		}
		this.localSearchVoices();
	}

	/***************************************************************
	 * Listener
	 ***************************************************************/

	/**
	 * 記録ボタン押下時の処理
	 */
	private View.OnClickListener mButtonRecordClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			// 空き容量チェック
			int minSpace = Integer
					.parseInt(getString(R.string.minimum_freespace));
			// Recording starts only when this free space is at least the minimum_freespace
			// resource; a non-numeric resource value would make parseInt throw.
			long free = FileManager.getFreeSpace();
			if (free >= minSpace) {
				// 録音画面に遷移
				Intent intent = new Intent();
				intent.setClass(RecCalendarActivity.this,
						RecRecordingActivity.class);
				intent.putExtra(
						RecCalendarActivity.this
								.getString(R.string.extra_rectmpkey),
						mRecTmpkey);
				intent.putExtra(
						RecCalendarActivity.this
								.getString(R.string.extra_userid),
						mUserId);
				// The result arrives in onActivityResult under REQUEST_RECORD.
				startActivityForResult(intent, REQUEST_RECORD);
						
			} else {
				// 空き容量不足の旨を表示
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						RecCalendarActivity.this);
				dialog.setTitle(R.string.dlg_ttl_no_freespace);
				dialog.setMessage(R.string.dlg_msg_no_freespace);
				dialog.setPositiveButton("OK", null);
				dialog.show();
			}
		}
	};

	/**
	 * リスト画面表示ボタン押下時イベントリスナ
	 */
	private View.OnClickListener mButtonViewListActivityListener = new View.OnClickListener() {
		@Override
		public void onClick(View sender) {
			Intent intent = new Intent(sender.getContext(), RecListActivity.class);
			intent.putExtra(RecCalendarActivity.this.getString(R.string.extra_userid), RecCalendarActivity.this.mUserId);
			RecCalendarActivity.this.startActivity(intent);
			// The list screen replaces this one, so this activity is finished rather than left on
			// the back stack.
			RecCalendarActivity.this.finish();
		}
	};
	
	
	/**
	 * アクティビティ復帰時のイベント
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Recording results: codes 2 and RESULT_CANCELED return without refreshing, 3 stores the
		// session's wakeup data, 4 finishes the screen, and the remaining cases refresh the
		// display; edits refresh only on RESULT_OK, results always refresh, and an invalid-user
		// result from the login screen clicks the top-menu button.
		if (requestCode == REQUEST_RECORD) { // 録音画面

			if (resultCode == Activity.RESULT_OK) {
				// ●OKで戻ってきた場合
				
			} else if (resultCode == 2) {
				return;
			} else if (resultCode == 3) {
				// ●録音処理完了で戻ってきた場合
				mFlgRecordingEnded = data.getBooleanExtra(getString(R.string.extra_recended), false);
				mRecordedVoiceId = data.getStringExtra(getString(R.string.extra_voiceid));
				// Both lists are unchecked casts and are read together by index in
				// updateWakeupTime.
				mAryWakeupTime = (ArrayList<String>) data.getSerializableExtra(getString(R.string.extra_wakeup_time));
				mRecordedAryVoiceId = (ArrayList<String>) data.getSerializableExtra(getString(R.string.extra_array_voiceid));
				
			} else if (resultCode == Activity.RESULT_CANCELED) {
				// ●キャンセルで戻ってきた場合
				return;
			} else if (resultCode == 4) {
				// finish does not return from this method, so the refresh below still runs.
				finish();
			}
			
			// 最新データを表示
			this.localSearchVoices();		
			
		} else if (requestCode == REQUEST_EDIT) { // 編集画面

			if (resultCode == Activity.RESULT_OK) {
				// ●OKで戻ってきた場合
				// 最新データを表示（念のためだが）
				this.localSearchVoices();
			}			
		} else if(requestCode == REQUEST_ANALYSIS){ // 解析結果表示画面
			
			// 最新データを表示
			this.localSearchVoices();		 
			
		} else if (requestCode == SC4dConstants.ACTIVITY_DOCOMO_IF && resultCode == SC4dConstants.ACTIVITY_RESULT_INVALID_USER) {
			// トップページに戻る
			this.mImgBtnTop.performClick();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Any key release flushes pending wakeup times before the normal key handling.
		if (mFlgRecordingEnded) {
			updateWakeupTime();
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves the touch unconsumed; the flush happens only once thanks to the
		// flag reset in updateWakeupTime.
		if (mFlgRecordingEnded) {
			updateWakeupTime();
		}
		return false;
	}

	/**
	 * WakeupTimeを更新して、元に戻す
	 */
	private void updateWakeupTime() {
		// WakeupTimeが入っていなかったら、現在時刻を入れる
		if (this.mRecordedVoiceId != null && this.mRecordedAryVoiceId != null) {
			// For each recorded voice id, the wakeup time at the same index is written, or the
			// current time with milliseconds when the list or entry is null; e.g. a null at index
			// 1 gets the current time. The wakeup list must be at least as long as the id list.
			SqliteSASVoice sqliteVoice = new SqliteSASVoice(this.getApplicationContext(), SqliteSASVoice.AVM_VOICE_LOCAL_DB);
			for (int i = 0; i < mRecordedAryVoiceId.size(); i++) {
				String wakeupTime = "";
				if (mAryWakeupTime == null || mAryWakeupTime.get(i) == null) {
					Date dtWakeup = new Date(System.currentTimeMillis());
					wakeupTime = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")).format(dtWakeup);
				} else {
					wakeupTime = mAryWakeupTime.get(i);
				}
				sqliteVoice.updateWakeupTime(mRecordedAryVoiceId.get(i), wakeupTime);
			}
			sqliteVoice.close();

			this.localSearchVoices();
		}
		// Cleared even when nothing was written, so the flush runs at most once per recording
		// return.
		mFlgRecordingEnded = false;
		mRecordedVoiceId = null;
	}


	/**
	 * ログイン処理成功時
	 */
	@Override
	public void requestSuccess(String html) {
		// The login page HTML is shown in a separate screen whose result code is checked in
		// onActivityResult.
		Intent intent = new Intent(this, DocomoIFActivity.class);
		intent.putExtra(this.getString(R.string.extra_showhtml), html);
		this.startActivityForResult(intent, SC4dConstants.ACTIVITY_DOCOMO_IF); 
	}
	/**
	 * ログイン処理失敗時
	 */
	@Override
	public void requestError() {
	}

	/**
	 * Deletions change the stored voices, so calendar icons and list are rebuilt.
	 */
	@Override
	public void deleteDataSuccess() {
		// 再描画
		this.localSearchVoices();
	}

}
