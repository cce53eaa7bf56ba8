/*
 * Shows one user's recorded voice entries from the local database, filtered to the month picked in
 * the month control (or by title and memo text) and ordered newest first. Every change to the
 * data, such as an upload, inquiry, edit, delete or return from a child screen, calls
 * localSearchVoices, which reloads all entries and rebuilds the adapter. Tapping an entry opens a
 * menu whose first item depends on its analysis state and which leads to analysis, inquiry,
 * result, edit or delete actions. After recording, the returned voice ids and wake-up times are
 * held in fields until the next touch, key-up or item tap, when updateWakeupTime writes them to
 * the database and clears the flag. Inquiry results are held in the mInq fields between
 * inquirySuccess and the dialog's OK handler.
 */
package jp.co.fentenia.android.app.SnoringCheckD;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
import jp.co.fentenia.android.app.SnoringCheckD.xml.SASDemoXmlResultMtdParser;
import jp.co.fentenia.android.util.ExternalStrageUtil;
import jp.co.fentenia.android.view.MonthControl;
import jp.co.fentenia.android.view.MonthControlInfo;
import jp.co.fentenia.util.FileManager;

/**
 * リストアクティビティ クラス
 */
public class RecListActivity extends ListActivity implements
TextWatcher, AnalyzeUploadTask.UploadListener, AnalyzeResultTask.InquiryListener, WebRequestTask.LoginListener,
MonthControl.MonthControlListener, CommonActivity.CommonActListener {

	/* resultCode */
	private static final int LOGOUT_DONE = 0x01;

	/**
	 * Request codes given to startActivityForResult; onActivityResult branches on them to decide
	 * whether the list must be reloaded.
	 */
	private static final int REQUEST_RECORD = 2;
	private static final int REQUEST_EDIT = 3;
	private static final int REQUEST_ANALYSIS = 4;

	// コンテキスト
	private CommonActivity mCommonAct;

	/**
	 * Set from ExternalStrageUtil.CanUse() before activityInit reads it; when false, the archive
	 * directory is not created and the record button is disabled.
	 */
	private boolean mExtStrage;
	/**
	 * Both values come from the launching intent and are passed on to the recording, edit and
	 * calendar screens; mUserId also selects which local voices are loaded.
	 */
	private String mRecTmpkey;
	private String mUserId;

	/** リストに表示する音声情報の全データ */
	private RecVoiceInfoArray mVoiceInfoArray = null;
	/** リストアダプタ */
	private RecVoiceInfoAdapter mAdapter = null;

	/** 録音終了して録音一覧画面に戻ったかを判断するフラグ */
	private boolean mFlgRecordingEnded = false;
	/** 録音終了を知らせるための音声id */
	private String mRecordedVoiceId = null;
	/** 録音終了を知らせるための音声id群 */
	private ArrayList<String> mRecordedAryVoiceId = new ArrayList<String>();
	/**
	 * Parallel to mRecordedAryVoiceId: the time at index i belongs to the voice id at index i, and
	 * a null entry makes updateWakeupTime use the current time.
	 */
	private ArrayList<String> mAryWakeupTime = new ArrayList<String>();

	/** 問い合わせ結果情報 */
	private int mInqStatus = -1;
	/**
	 * Filled by inquirySuccess and read by mModifyInquiryInfo when OK is pressed; mInqStatus stays
	 * -1 for an unrecognised status, so OK then writes nothing.
	 */
	private String mInqVoiceId = null;
	private SASDemoXmlResultMtdParser mInqResultInfo = null;

	/**
	 * Supplies the year and month for the list filter, so it must be looked up in activityInit
	 * before localSearchVoices runs.
	 */
	private MonthControl mMonthCtrl;

	// ボタン
	private ImageButton mButtonViewCalendarActivity;

	// ヘッダボタン
	private ImageButton mImgBtnTop;
	private ImageButton mImgBtnHelp;
	private ImageButton mImgBtnInfo;
	private ImageButton mImgBtnUser;
	private ImageButton mButtonRecord;

	//************************************************************
	//	画面の表示
	//************************************************************
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before any content is set, so this
		// comes before super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// データ取得
		final Intent data = getIntent();
		// getStringExtra returns null when the extra is absent, and that null is passed on to
		// later screens and to the voice query.
		mRecTmpkey = data.getStringExtra(getString(R.string.extra_rectmpkey));
		mUserId = data.getStringExtra(getString(R.string.extra_userid));

		// Created before activityInit because the header buttons are wired to click listeners that
		// this object holds.
		mCommonAct = new CommonActivity(this);
		mCommonAct.setListener(this);
		
		mCommonAct.setTopMenu(SC4dConstants.TOPMENU_TYPE_LIST);

		// 外部ストレージの利用可能判断
		mExtStrage = ExternalStrageUtil.CanUse();  
		// メッセージ表示
		if(!mExtStrage){
			// The alert only informs the user; the activity stays open, and activityInit disables
			// recording.
			showFinalAlert(getResources().getText(R.string.sdcard_warn));
		}

		// アーカイブ用ディレクトリ作成（存在しない場合）
		if (mExtStrage) {
			// The archive directory holds the saved recordings whose files getMenuList later
			// checks for.
			File dir = new File(FileManager.getArchiveDir(this));
			if(!dir.isDirectory()){
				dir.mkdirs();
			}
		}

		// Must run before localSearchVoices, which reads mMonthCtrl and that field is only set
		// here after setContentView.
		activityInit();

		// リストデータの読み込み＆表示
		localSearchVoices();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// Storage is checked again on every return to this screen because the card can be removed
		// while the activity is in the background; onCreate already warned for the first start.
		mExtStrage = ExternalStrageUtil.CanUse();
		if(!mExtStrage){
			showFinalAlert(getResources().getText(R.string.sdcard_warn));
		}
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
		super.onDestroy();

		// Drops the list data, recorded ids, wake-up times and helper so nothing keeps them
		// reachable after the activity is gone.
		if (mAdapter != null) {
			mAdapter.clear();
			mAdapter = null;
		}
		if (mRecordedAryVoiceId != null) {
			mRecordedAryVoiceId.clear();
			mRecordedAryVoiceId = null;
		}
		if(mAryWakeupTime != null) {
			mAryWakeupTime.clear();
			mAryWakeupTime = null;
		}
		if (mVoiceInfoArray != null) {
			mVoiceInfoArray.clear();
			mVoiceInfoArray = null;
		}
		mCommonAct = null;

		finish();
	}

	/**
	 * The dialog cannot be cancelled, so only the OK button, which has no listener and just
	 * dismisses, closes it.
	 */
	private void showFinalAlert(CharSequence message) {
		new AlertDialog.Builder(
				this).setTitle(
						getResources().getText(R.string.alert_title_failure))
						.setMessage(message).setPositiveButton(
								R.string.alert_ok_button, null).setCancelable(
										false).show();
	}

	/**
	 * Activity初期化
	 */
	private void activityInit() {

		/* softkeyboard非表示 */
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		/* layout init */
		setContentView(R.layout.list_activity);


		/*************************************
		 *  カレンダ表示ボタン
		 *************************************/
		mButtonViewCalendarActivity = (ImageButton)findViewById(R.id.calendar_image_btn);
		mButtonViewCalendarActivity.setOnClickListener(mButtonViewCalendarActivityListener);

		mMonthCtrl = (MonthControl)findViewById(R.id.monthControl);
		mMonthCtrl.setListener(this);

		mButtonRecord = (ImageButton)findViewById(R.id.listactivity_record);
		mButtonRecord.setOnClickListener(mButtonRecordClickListener);
		// Recording needs external storage, so the button stays disabled when the check in
		// onCreate failed.
		if (!mExtStrage) {
			mButtonRecord.setEnabled(false);
		}

		// ヘッダのメニューボタン
		mImgBtnTop = (ImageButton)findViewById(R.id.menu_top);
		// The four header buttons share behaviour kept in CommonActivity, which is why mCommonAct
		// must exist first.
		mImgBtnTop.setOnClickListener(mCommonAct.mButtonMenuTopListener);
		
		mImgBtnHelp = (ImageButton)findViewById(R.id.menu_help);
		mImgBtnHelp.setOnClickListener(mCommonAct.mButtonMenuHelpListener);
		
		mImgBtnInfo = (ImageButton)findViewById(R.id.menu_info);
		mImgBtnInfo.setOnClickListener(mCommonAct.mButtonMenuInfoListener);
		
		mImgBtnUser = (ImageButton)findViewById(R.id.menu_user);
		mImgBtnUser.setOnClickListener(mCommonAct.mButtonMenuUserListener);
	}

	/**
	 * 音声情報DBから音声情報を読み出し、リストに表示するデータを更新する。<br>
	 * また、アダプタの張替えと、リストの再表示を行う。
	 */
	private void localSearchVoices() {
		// 音声情報IDDBから音声情報リスト取得
		mVoiceInfoArray = new RecVoiceInfoArray(mCommonAct.getLocalVoices(mUserId));

		// フィルター
		initAdapter(mVoiceInfoArray.getListLikeDate(
				mMonthCtrl.getInfo().getYear()+ "-"
				+ String.format("%1$02d", mMonthCtrl.getInfo().getMonth())).getListOrderByDateDesc());
	}

	/**
	 * リストアダプタの張替えを行う。<br>
	 * 引数の情報でリストアダプタを作成しリストビューの再描画を行う。<br>
	 * @param recVoiceInfoArray
	 */
	private void initAdapter(RecVoiceInfoArray recVoiceInfoArray) {
		// A new adapter is built on every reload or filter, so item positions in the click
		// listener always refer to the list now shown.
		mAdapter = new RecVoiceInfoAdapter(this.getApplicationContext(), 0, recVoiceInfoArray);
		setListAdapter(mAdapter);

		// リストビュー表示用の設定
		getListView().setItemsCanFocus(true);
		// A plain white selector replaces the default highlight, and the click listener is set
		// again each time the adapter changes.
		getListView().setSelector(new PaintDrawable(Color.WHITE));
		getListView().setOnItemClickListener(mListItemClickListener);
	}

	/** -------------------------------------------------------------- <br>
	 * 録音ボタン
	 * -------------------------------------------------------------- */
	private View.OnClickListener mButtonRecordClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// 最低動作可能空き容量を確認する。
			int minSpace = Integer.parseInt(RecListActivity.this.getString(R.string.minimum_freespace));
			// The threshold is a string resource parsed as an int, so a non-numeric resource would
			// throw NumberFormatException here.
			if(FileManager.getFreeSpace() >= minSpace){
				final Intent intent = new Intent(v.getContext(), RecRecordingActivity.class);
				intent.putExtra(RecListActivity.this.getString(R.string.extra_rectmpkey), mRecTmpkey);
				intent.putExtra(RecListActivity.this.getString(R.string.extra_userid), mUserId);

				// Started for a result so onActivityResult receives the recorded voice ids and
				// wake-up times in the REQUEST_RECORD branch.
				RecListActivity.this.startActivityForResult(intent, REQUEST_RECORD);
			}else{
				// ダイアログの生成
				AlertDialog.Builder dialog = new AlertDialog.Builder(v.getContext());
				dialog.setTitle(R.string.dlg_ttl_no_freespace);
				dialog.setMessage(R.string.dlg_msg_no_freespace);
				dialog.setPositiveButton("OK", null);
				dialog.show();
			}
		}
	};

	/**
	 * カレンダーActivity に遷移するボタン
	 */
	private View.OnClickListener mButtonViewCalendarActivityListener= new View.OnClickListener() {
		@Override
		public void onClick(View sender) {
			
			// Finishing after the calendar starts removes this list from the back stack, so no
			// result comes back here.
			Intent intent = new Intent(sender.getContext(), RecCalendarActivity.class);
			intent.putExtra(getString(R.string.extra_userid), mUserId);
			startActivity(intent);
			finish();
		}
	};

	/**
	 * ListViewのListItem(表示音声情報1肢分)をクリックしたときのリスナ
	 */
	private AdapterView.OnItemClickListener mListItemClickListener = new AdapterView.OnItemClickListener() {

		// A tap on an entry also counts as the user returning after recording, so pending wake-up
		// times are written first.
		@Override
		public void onItemClick(final AdapterView<?> parent, final View view,
				final int position, final long id) {

			//***** 録音終了の判定 *****
			if (mFlgRecordingEnded) {
				// 解析リストの一つを選択したイベントをフックした場合、録音Activityが終了したものと判断する。
				updateWakeupTime();
			}

			// 選択した音声情報を取得する。
			final RecVoiceInfo voiceInfo = mAdapter.getItem(position);
			// Menu positions are fixed: 0 is the analysis action, 1 edit, 2 delete history and 3
			// delete the sound file, which exists only when that file is readable.
			final String[] menuList = getMenuList(voiceInfo);

			// ダイアログの生成
			// 選択された音声情報により表示するダイアログの項目を変更する。
			AlertDialog.Builder dialog = new AlertDialog.Builder(parent.getContext());
			dialog.setTitle(voiceInfo.getName());

			// アイコンを設定する
			dialog = mCommonAct.setStateIcon(voiceInfo, dialog);

			dialog.setItems(menuList, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// `which` matches the order built in getMenuList, so position 3 can only be
					// chosen when the fourth item was shown.
					if (which == 0) {

						final int analysisState = voiceInfo.getAnalysisState();

						// Not analysed or failed starts a new analysis, analysing asks the server
						// for progress, and analysed opens the result; any other state does
						// nothing here.
						if (analysisState == RecVoiceInfo.ANALYSYS_STATE_NON || analysisState == RecVoiceInfo.ANALYSYS_STATE_FAILED) {
							// 解析がキャンセルまたは失敗したので問い合わせはせず解析を開始する
							mCommonAct.startAnalysis(voiceInfo);
						} else if (analysisState == RecVoiceInfo.ANALYSYS_STATE_ANALYZING) {
							// The answer comes back through inquirySuccess, which shows the status
							// dialog.
							mCommonAct.startInquiry(voiceInfo);
						} else if (analysisState == RecVoiceInfo.ANALYSYS_STATE_ANALYZED) {
							// 解析済みの結果を表示する（Activityへ遷移する）
							transResultView(RecListActivity.this, voiceInfo);
						}

					} else if (which == 1) {
						editInfoDialog(RecListActivity.this, voiceInfo);
					} else if (which == 2) {
						mCommonAct.deleteInfoDialog(voiceInfo);
					} else if (which == 3) {
						mCommonAct.deleteDataDialog(voiceInfo);
					}
				}});

			dialog.show();
		}
	};

	/**
	 * リストアイテムを選択した時のメニュー項目一覧を生成して取得する。
	 * @param voiceInfo 表示するメニュー項目を選択した音声情報
	 * @return メニュー項目一覧
	 */
	private String[] getMenuList(RecVoiceInfo voiceInfo) {
		// The first label tracks the analysis state: start analysis for not analysed or failed,
		// analysing for analysing, and analysed for every other value.
		String ListAnalyze = null;
		switch (voiceInfo.getAnalysisState()) {
		case RecVoiceInfo.ANALYSYS_STATE_NON:
		case RecVoiceInfo.ANALYSYS_STATE_FAILED:
			// キャンセルまたは失敗の場合は解析開始にする
			ListAnalyze = getString(R.string.listactivity_list_start_analyze);
			break;
		case RecVoiceInfo.ANALYSYS_STATE_ANALYZING:
			ListAnalyze = getString(R.string.listactivity_list_analyze);
			break;
		default:
			// 完了済みを解析済みへ文字列変更
			ListAnalyze = getString(R.string.listactivity_list_analyzed);
			break;
		}
		String[] list = null;
		// Whether the archived sound file can be read decides between a three-item and a four-item
		// menu.
		final File wavfile = new File(FileManager.getArchiveFileName(this, voiceInfo.getSaveName()));
		if (wavfile.canRead()) {
			list = new String[] {
					ListAnalyze,
					getString(R.string.listactivity_list_edit),
					getString(R.string.listactivity_list_delete_history),
					getString(R.string.listactivity_list_delete_wavfile),};
		}
		else {
			list = new String[] {
					ListAnalyze,
					getString(R.string.listactivity_list_edit),
					getString(R.string.listactivity_list_delete_history),};
		}
		return list;
	}

	/* アップロード完了　リスナ */
	@Override
	public void uploadSuccess(int status, String reqId, String voiceId) {
		// Stores the server status and request id for the voice, then reloads so the entry shows
		// its new state.
		final SqliteSASVoice sqliteVoice = new SqliteSASVoice(getApplicationContext(), SqliteSASVoice.AVM_VOICE_LOCAL_DB);
		sqliteVoice.updateAnalysisRequest(voiceId, status, reqId);
		sqliteVoice.close();

		// リストビューの表示更新
		localSearchVoices();
	}

	@Override
	public void uploadFaile() {
	}

	/* 問い合わせ完了時 リスナ */
	@Override
	public void inquirySuccess(int status, String voiceId, SASDemoXmlResultMtdParser resultInfo) {
		// Reset first so that a status outside the three known cases leaves -1 and the OK handler
		// writes nothing.
		mInqStatus = -1;
		mInqVoiceId = voiceId;
		mInqResultInfo = resultInfo;

		// ダイアログの生成
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.inquiry_msg_title);

		switch(resultInfo.getAlzStatus()){
		case SASDemoXmlResultMtdParser.ANALISIS_STATUS_DOING:
			dialog.setMessage(R.string.inquiry_msg_doing);
			mInqStatus = SASDemoXmlResultMtdParser.ANALISIS_STATUS_DOING;
			break;
		case SASDemoXmlResultMtdParser.ANALISIS_STATUS_DONE:
			dialog.setMessage(R.string.inquiry_msg_done);
			mInqStatus = SASDemoXmlResultMtdParser.ANALISIS_STATUS_DONE;
			break;
		case SASDemoXmlResultMtdParser.ANALISIS_STATUS_FAILED:
			dialog.setMessage(R.string.inquiry_msg_failed);
			mInqStatus = SASDemoXmlResultMtdParser.ANALISIS_STATUS_FAILED;
			break;
		default:
			dialog.setMessage(R.string.inquiry_msg_failed);
			break;
		}
		// The same listener handles every status; it reads the fields set above.
		dialog.setPositiveButton("OK", mModifyInquiryInfo);
		dialog.show();

	}

	@Override
	public void inquiryFaile() {
	}

	/**
	 * 問い合わせ完了時のダイアログを表示したときのOKボタンリスナ
	 */
	private DialogInterface.OnClickListener mModifyInquiryInfo = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// An in-progress status only closes the dialog, and only done or failed results change
			// the database.
			if (mInqStatus == SASDemoXmlResultMtdParser.ANALISIS_STATUS_DONE || mInqStatus == SASDemoXmlResultMtdParser.ANALISIS_STATUS_FAILED) {
				final SqliteSASVoice sqliteVoice = new SqliteSASVoice(getApplicationContext(), SqliteSASVoice.AVM_VOICE_LOCAL_DB);
				// The ratio text is divided by 10 before storing, so "35" is stored as 3.5; the
				// gap count and level are parsed as ints, and a non-numeric value throws here.
				if(mInqStatus == SASDemoXmlResultMtdParser.ANALISIS_STATUS_DONE) {
					// 解析結果
					sqliteVoice.updateAnalysisInquiry(
							mInqVoiceId,
							mInqResultInfo.getRequestId(),
							mInqResultInfo.getAlzStatus(),
							Double.parseDouble(mInqResultInfo.getRatio()) / 10,	// 無呼吸割合(指数)
							Integer.parseInt(mInqResultInfo.getGapcount()),			// 揺らぎ回数(回/時)
							Integer.parseInt(mInqResultInfo.getLevel()),			// AHIレベル
							mInqResultInfo.getCntSection());								// 無呼吸区間数
					sqliteVoice.close();

					// 解析区間
					final SqliteSASSection sqliteSection = new SqliteSASSection(getApplicationContext(), SqliteSASSection.AVM_SECTION_LOCAL_DB);
					final ArrayList<AnalyzeSectionInfo> sections = mInqResultInfo.getSectionArray();
					for (int i = 0; i < sections.size(); i++) {
						final AnalyzeSectionInfo secInfo = sections.get(i);
						sqliteSection.insert(mInqResultInfo.getRequestId(), secInfo.getStart(), secInfo.getEnd());
					}
					sqliteSection.close();

					// 解析結果画面へ遷移する。
					localSearchVoices();
					// The list is reloaded first so mVoiceInfoArray holds the just-updated record,
					// and get(0) takes the first entry matching the voice id.
					final RecVoiceInfoArray info = mVoiceInfoArray.getListSelectByVoiceID(mInqVoiceId);
					final Intent intent = new Intent(getApplicationContext(), RecAnalysisActivity.class);
					intent.putExtra(getString(R.string.extra_voiceinfo), info.get(0));
					// Returning from the result screen lands in the REQUEST_ANALYSIS branch of
					// onActivityResult and reloads the list.
					startActivityForResult(intent, REQUEST_ANALYSIS);
				}
				else {
					// A failed analysis keeps its request id and status so the menu later offers
					// to start analysis again.
					sqliteVoice.updateAnalysisInquiryFailure(
							mInqVoiceId,
							mInqResultInfo.getRequestId(),
							mInqResultInfo.getAlzStatus());
					sqliteVoice.close();
					// リストの表示更新
					localSearchVoices();
				}
			}
		}
	};

	/**
	 * リストアイテムから解析結果画面に遷移する。（解析済み音声の選択）<br>
	 * 問い合わせは行わず、解析結果情報を読み出し、表示する。<br>
	 * @param context
	 * @param voiceInfo - 解析結果情報を表示する音声情報
	 */
	private void transResultView(final Context context, final RecVoiceInfo voiceInfo) {
		// Opens stored results without asking the server; returning reloads the list through
		// REQUEST_ANALYSIS.
		final Intent intent = new Intent(context, RecAnalysisActivity.class);
		intent.putExtra(getString(R.string.extra_voiceinfo), voiceInfo);
		startActivityForResult(intent, REQUEST_ANALYSIS);
	}

	/**
	 * 音声情報の編集画面に遷移する。
	 * @param context
	 * @param voiceInfo - 編集する音声情報
	 */
	private void editInfoDialog(final Context context, final RecVoiceInfo voiceInfo) {
		// 処理が終わったらResultを返す
		final Intent intent = new Intent(context, RecEditActivity.class);
		// The edit screen gets the record key as well; only a RESULT_OK return reloads the list.
		intent.putExtra(getString(R.string.extra_voiceinfo), voiceInfo);
		intent.putExtra(getString(R.string.extra_rectmpkey), mRecTmpkey);
		startActivityForResult(intent, REQUEST_EDIT);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Recording results: 2 and RESULT_CANCELED return without reloading, 3 stores the
		// recording data and then reloads, 4 finishes the activity but still reaches the reload,
		// and RESULT_OK just reloads.
		if (requestCode == REQUEST_RECORD) { // 録音画面
			/* ---------------------------------------------------------------- *
			 * 録音画面からの帰還時
			 * ---------------------------------------------------------------- */
			if (resultCode != RESULT_OK) {
				if (resultCode == 2) {
					return;
				}
				if (resultCode == 3) {
					/* flg, voiceid を保存する。 */
					// このデータを使って最終データを編集する。
					mFlgRecordingEnded = data.getBooleanExtra(
							getString(R.string.extra_recended), false);
					mRecordedVoiceId = data.getStringExtra(
							getString(R.string.extra_voiceid));
					// Unchecked casts of serializable extras; a missing extra gives null, and
					// updateWakeupTime then skips the update or falls back to the current time.
					mAryWakeupTime = (ArrayList<String>) data
							.getSerializableExtra(getString(R.string.extra_wakeup_time));
					mRecordedAryVoiceId = (ArrayList<String>) data
							.getSerializableExtra(getString(R.string.extra_array_voiceid));
				} else {
					if (resultCode == RESULT_CANCELED) {
						return;
					}
					if (resultCode == 4) {
						// finish() does not return, so control still falls through to
						// localSearchVoices below.
						finish();
					}
				}
			}

			/* リストビューの表示更新 */
			localSearchVoices();

		} else if (requestCode == REQUEST_EDIT) { // 編集画面
			if (resultCode == RESULT_OK) {
				/* リストビューの表示更新 */
				localSearchVoices();
			}
		} else if (requestCode == REQUEST_ANALYSIS) { // 結果画面
			/* リストビューの表示更新 */
			localSearchVoices();
		} else if (requestCode == SC4dConstants.ACTIVITY_DOCOMO_IF && resultCode == SC4dConstants.ACTIVITY_RESULT_INVALID_USER) {
			// When the HTML screen reports an invalid user, a click on the top menu button runs
			// the same action as tapping it.
			mImgBtnTop.performClick();
		}
	}

	/**
	 * カレンダー表示を変更した時に音声情報のフィルタリングを行う。
	 */
	@Override
	public void changedMonth(MonthControlInfo info) {
		// Skipped until data is loaded; the filter is the year, a hyphen and the two-digit month,
		// so month 4 becomes "04", then matched against entry dates and sorted newest first.
		if(mVoiceInfoArray != null) {
			// フィルター
			initAdapter(mVoiceInfoArray.getListLikeDate(
					info.getYear()+ "-"
					+ String.format("%1$02d", info.getMonth())).getListOrderByDateDesc());
		}
	}

	/**
	 * テキスト情報を変更された時に音声情報をフィルタリングする。
	 */
	@Override
	public void afterTextChanged(Editable editable) {
		// Text filtering matches title and memo over all loaded entries, replacing the month
		// filter, and any exception is only logged.
		try{
			if( editable != null && mVoiceInfoArray != null ) {

				String filterStr = editable.toString();
				initAdapter(mVoiceInfoArray.getListLikeTitleAndMemo(filterStr).getListOrderByDateDesc());
			}
		}catch(Exception e){
			Log.e(getClass().getName(), "検索ボックステキストウォッチエラー："+e.getMessage());
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * A key-up after recording is treated like a touch, so the pending wake-up times are written
	 * before normal key handling.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		/* 録音ボタン操作の場合は終了フラグ推定を行う。 */
		if (mFlgRecordingEnded) {
			// ボタンで画面をスクロールさせたケースは録音終了した状態かどうかを色々と判断し、
			// データの編集を行う。
			updateWakeupTime();
		}

		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Any touch on the screen after recording triggers the wake-up time update.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		/* 録音終了した状態かを色々と判断し、データの編集を行う。 */
		if (mFlgRecordingEnded) {
			// 音声情報のDB反映を行う。
			updateWakeupTime();
		}

		// Returning true marks every touch event as consumed.
		return true;
	}

	/** -------------------------------------------------------------- <br>
	 * 録音終了したかを判断し,, 終了時間をレコードに付加する。
	 * -------------------------------------------------------------- */
	private void updateWakeupTime() {
		// 録音終了時の音声IDがない場合は更新しない
		if (mRecordedVoiceId != null && mRecordedAryVoiceId != null) {

			Date dtWakeup;
			final SqliteSASVoice sqliteVoice = new SqliteSASVoice(getApplicationContext(), SqliteSASVoice.AVM_VOICE_LOCAL_DB);

			for (int i = 0; i < mRecordedAryVoiceId.size(); i++) {

				final String wakeupTime;
				if (mAryWakeupTime != null && mAryWakeupTime.get(i) != null) {
					wakeupTime = mAryWakeupTime.get(i);
				} else {
					dtWakeup = new Date(System.currentTimeMillis());
					// The fallback uses the current time with a four-digit year down to
					// milliseconds, the same text layout as the stored times.
					final SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
					wakeupTime = sf.format(dtWakeup);
				}
				sqliteVoice.updateWakeupTime(mRecordedAryVoiceId.get(i), wakeupTime);
			}

			sqliteVoice.close();

			// リストビューの表示更新
			localSearchVoices();
		}

		// Cleared even when nothing was written, so later touches and taps do not repeat the
		// update.
		mFlgRecordingEnded = false;
		mRecordedVoiceId = null;
	}


	@Override
	public void requestSuccess(String html) {
		// The HTML from the web request is shown in its own screen; an invalid-user result from it
		// is handled in onActivityResult.
		final Intent intent = new Intent(getApplicationContext(), DocomoIFActivity.class);
		intent.putExtra(getString(R.string.extra_showhtml), html);
		startActivityForResult(intent, SC4dConstants.ACTIVITY_DOCOMO_IF);
	}

	@Override
	public void requestError() {
	}

	@Override
	public void deleteDataSuccess() {
		// Reloads so the deleted entry or its file change shows in the list.
		localSearchVoices();
	}
}
