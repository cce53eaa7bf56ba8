/*
 * Robolectric tests for asking for an analysis from the recording list's item menu and for
 * checking its result, with stub servers started before and stopped after each test. Each test
 * makes one one-minute recording for member7 in a given analysis state, opens the list as at
 * startup, taps the first row and picks the menu's first item after checking its label. It then
 * polls the main looper until the stored state or a dialog changes. The checks cover the stored
 * request id, the ratio, gap, level and silent section written from the result, and that a failed
 * check leaves the record unchanged.
 */
package jp.co.fentenia.android.app.SnoringCheckD;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import jp.co.fentenia.android.app.SnoringCheckD.adapter.RecVoiceInfo;
import jp.co.fentenia.android.app.SnoringCheckD.sqlite.SqliteSASSection;
import jp.co.fentenia.android.app.SnoringCheckD.sqlite.SqliteSASVoice;
import jp.co.fentenia.android.app.SnoringCheckD.task.AnalyzeUploadResult;
import jp.co.fentenia.stubs.StubServers;
import jp.co.fentenia.util.FileManager;

/** 一覧の項目メニューからの分析依頼 (CommonActivity.startAnalysis) と結果の問い合わせ (startInquiry) */
@RunWith(RobolectricTestRunner.class)
public class AnalysisTest {
	private Context mContext;
	private RecListActivity mList;
	private String mSaveName;

	@Before
	public void setUp() throws Exception {
		StubServers.start();
		// Clears the member id in preferences; openList passes member7 explicitly in the intent
		// instead.
		mContext = Host.member(null);
	}

	@After
	public void tearDown() {
		StubServers.stop();
	}

	/** 1分の録音 (20〜40秒は無音) の記録を作り、起動画面と同じインテントで一覧を開く */
	private void openList(int state, String analysisId) throws Exception {
		mSaveName = Records.make(mContext, "member7", new Date(), Records.snoring(60, 20, 40), state, analysisId, 0, 0, 0, 0);
		mList = Host.open(RecListActivity.class, "member7");
	}

	/** 一覧の先頭の記録を押し、項目メニューの最初の項目 (その名前を確かめて) を選ぶ */
	private void choose(int item) {
		mList.getListView().performItemClick(null, 0, 0);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// Only index 0 is ever clicked, so the label check makes sure the expected action is what
		// sits first for the record's current state.
		assertEquals(mContext.getString(item), shadowOf(menu).getItems()[0]);
		shadowOf(menu).clickOnItem(0);
	}

	private RecVoiceInfo first() {
		return (RecVoiceInfo) mList.getListView().getAdapter().getItem(0);
	}

	private File snr() {
		return new File(FileManager.getArchiveFileName(mContext, mSaveName, "snr"));
	}

	/** 分析開始を選び、分析中になるまで待つ */
	private void requestAnalysis() throws Exception {
		openList(SqliteSASVoice.SAS_ANALYSIS_STATE_NON, "");
		choose(R.string.listactivity_list_start_analyze);
		// The upload runs asynchronously, so the first adapter item is re-read on each poll for up
		// to 10 seconds.
		assertTrue(Host.idleUntil(10000, () -> first().getAnalysisState() == SqliteSASVoice.SAS_ANALYSIS_STATE_ANALYZING));
	}

	/** 最新のダイアログのタイトルまたはメッセージが text になるまで待つ */
	private AlertDialog waitForDialog(String text) throws Exception {
		// The text may be either the title or the message, so both are compared; String.valueOf
		// turns a missing title into "null", which never matches.
		assertTrue(text, Host.idleUntil(10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& (text.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()))
						|| text.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())))));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void startAnalysisUploadsTheRecordingAndItTurnsToAnalysingWithTheRequestId() throws Exception {
		requestAnalysis();
		// The stored analysis id must be r followed by one or more digits.
		assertTrue(first().getAnalysisId().matches("r\\d+"));
	}

	@Test
	public void checkResultStoresTheAnalysisAndWritesTheSnrBesideThePow() throws Exception {
		requestAnalysis();
		String requestId = first().getAnalysisId();
		choose(R.string.listactivity_list_analyze);
		// Pressing the positive button on the done dialog is what starts the result screen, whose
		// intent is then awaited for up to 5 seconds.
		waitForDialog(mContext.getString(R.string.inquiry_msg_done)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent result = Host.nextStarted(mList, 5000);
		assertEquals(RecAnalysisActivity.class.getName(), result.getComponent().getClassName());
		RecVoiceInfo voice = (RecVoiceInfo) result.getSerializableExtra(mContext.getString(R.string.extra_voiceinfo));
		assertEquals(SqliteSASVoice.SAS_ANALYSIS_STATE_ANALYZED, voice.getAnalysisState());
		// .snr は .pow と同じ数の値を持ち、いびきの値 (>0) の割合が比率: 音のある40秒の毎秒 0.5秒 (90ms のフレームで約0.58秒) / 60秒
		byte[] snoring = Files.readAllBytes(snr().toPath());
		// The .snr holds one byte per value, as many as the .pow file's length less 44 bytes.
		assertEquals(new File(FileManager.getArchiveFileName(mContext, mSaveName, "pow")).length() - 44, snoring.length);
		int loud = 0;
		for (byte b : snoring) if (b > 0) loud++;
		// The ratio must equal the share of positive bytes as a percentage rounded to one decimal:
		// 232 loud of 600 gives round(386.67) / 10 = 38.7.
		assertEquals(Math.round(1000.0 * loud / snoring.length) / 10.0, voice.getAnalysisRatio(), 1e-9);
		assertEquals(38.6, voice.getAnalysisRatio(), 1);
		// 無音の区間が1つ (19.5〜40秒) で 1分の録音: 1時間あたり 60回、レベル 2
		assertEquals(60, voice.getAnalysisGap());
		assertEquals(2, voice.getAnalysisLevel());
		assertEquals(1, voice.getAnalysisSections());
		SqliteSASSection sections = new SqliteSASSection(mContext, 1);
		Cursor cursor = sections.getCursor(requestId);
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		// Section bounds are allowed 100 ms either way, so a start from 19400 to 19600 passes.
		assertEquals(19500, cursor.getInt(cursor.getColumnIndex("_start")), 100);
		assertEquals(40000, cursor.getInt(cursor.getColumnIndex("_end")), 100);
		cursor.close();
		sections.close();
	}

	@Test
	public void checkResultWithTheServerUnreachableShowsTheCommunicationErrorAndChangesNothing() throws Exception {
		openList(SqliteSASVoice.SAS_ANALYSIS_STATE_ANALYZING, "r0001");
		// Stopping the stubs before choosing the check makes the inquiry fail to connect.
		StubServers.stop();
		choose(R.string.listactivity_list_analyze);
		waitForDialog(AnalyzeUploadResult.ERROR_HTTP).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		RecVoiceInfo stored = new CommonActivity(mList).getLocalVoices("member7").get(0);
		assertEquals(SqliteSASVoice.SAS_ANALYSIS_STATE_ANALYZING, stored.getAnalysisState());
		assertEquals("r0001", stored.getAnalysisId());
		// No .snr file and no started result screen show that nothing past the failed request ran.
		assertFalse(snr().exists());
		assertNull(shadowOf(mList).getNextStartedActivity());
	}

	@Test
	public void oneBackPressOnTheErrorDialogReportsTheFailureOnce() {
		int[] calls = { 0 };
		// Built directly, without a list or server, to test the error dialog's back-key handling
		// alone.
		AnalyzeUploadResult result = new AnalyzeUploadResult(mContext);
		result.setMessage(AnalyzeUploadResult.ERROR_HTTP, "", 1, AnalyzeUploadResult.VIEW_CODE);
		result.setEventListener((status, backKey) -> calls[0]++);
		assertTrue(result.showForAbnormalStatus());
		// back sends both key down and key up; a count of 1 shows the pair is reported once, not
		// once per event.
		Host.back(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(1, calls[0]);
	}
}
