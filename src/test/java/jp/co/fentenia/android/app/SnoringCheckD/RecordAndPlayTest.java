/*
 * Runs a night's recording and the playback of an apnoea section through the recorder and player
 * services under Robolectric. setUp binds both services to the application and replaces the
 * microphone with a signal fed at real-time pace. It replaces the speaker with a listener that
 * keeps what is written and raises position events every 0.1 s; the tests then turn the main
 * looper while those background threads run. The recording tests check what is stored after
 * keeping, analysing or deleting a recording, after a maximum-time stop and during a reserved
 * start. The playback tests open an analysed section from the graph and check what reaches the
 * speaker and that the service stops and unbinds. The last tests drive WavePlayerService and
 * WaveRecorder directly.
 */
package jp.co.fentenia.android.app.SnoringCheckD;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import jp.co.fentenia.android.app.SnoringCheckD.adapter.RecVoiceInfo;
import jp.co.fentenia.android.app.SnoringCheckD.adapter.RecVoiceInfoArray;
import jp.co.fentenia.android.app.SnoringCheckD.sqlite.SqliteSASSection;
import jp.co.fentenia.android.app.SnoringCheckD.sqlite.SqliteSASVoice;
import jp.co.fentenia.android.app.SnoringCheckD.util.SC4dLogger;
import jp.co.fentenia.android.srv.IWavePlayerListener;
import jp.co.fentenia.android.srv.IWavePlayerService;
import jp.co.fentenia.android.srv.WavePlayerService;
import jp.co.fentenia.android.srv.WaveRecorder;
import jp.co.fentenia.android.srv.WaveRecorderService;
import jp.co.fentenia.android.view.PowerView;
import jp.co.fentenia.android.wav.PowerFileReader;
import jp.co.fentenia.android.wav.WaveFileFormat;
import jp.co.fentenia.android.wav.WaveFileReader;
import jp.co.fentenia.android.wav.WaveFileWriter;
import jp.co.fentenia.stubs.StubServers;
import jp.co.fentenia.util.FileManager;

/** 一晩の録音 (録音画面と録音サービス) と無呼吸区間の再生 (解析結果画面と再生サービス) */
@RunWith(RobolectricTestRunner.class)
public class RecordAndPlayTest {
	/**
	 * Member id for every record and list in these tests.
	 */
	private static final String SUID = "member-7";

	private Application app;
	/**
	 * Set by startList. onlyRecord and the deletion test build a CommonActivity from it, so
	 * startList must run first.
	 */
	private RecListActivity list;
	/** マイクに届いた音 (AudioRecord が読んだ分) と、スピーカーに渡った音 (AudioTrack に書かれた分) */
	private final ByteArrayOutputStream fed = new ByteArrayOutputStream(), played = new ByteArrayOutputStream();
	/** 録音サービスが開いたマイク */
	private volatile AudioRecord mic;

	@Before
	public void setUp() {
		// 端末側の用意: 外部ストレージ (会員 id なし)、空き容量、ランチャーが決めるランチモード、2つのサービスの binder
		app = Host.member(null);
		// Registers block counts for external storage, so it reports free space.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
		// Set from the app's resource; record() below hands the same value to WaveRecorder.
		SC4dLogger.mLaunchMode = app.getString(R.string.launch_mode);
		// Any bind by intent to these classes gets the binder of an instance created here.
		bind(WaveRecorderService.class);
		bind(WavePlayerService.class);
		// マイク: 1秒ごとに 0.5秒の大きな音、実時間のペースで渡す
		final byte[] signal = Records.snoring(60, 99, 99);
		final ShadowAudioRecord.AudioRecordSource source = new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] buf, int off, int len, boolean blocking) {
				// fed is the lock, so its size and the copy stay consistent between the recorder
				// thread and the test thread that reads fed.
				synchronized (fed) {
					// Clamps the read to what remains of the signal, so reads return 0 once the 60
					// seconds are used up.
					len = Math.min(len, signal.length - fed.size());
					fed.write(signal, fed.size(), len);
					// Copies exactly the bytes just appended to fed, so fed mirrors what the
					// recorder received.
					System.arraycopy(signal, fed.size() - len, buf, off, len);
				}
				// At 16000 bytes per second, len/16 is the read's length in milliseconds; for
				// example, 16000 bytes sleep 1000 ms, which keeps the feed at real time.
				pause(len / 16);
				return len;
			}
		};
		ShadowAudioRecord.setSourceProvider(record -> {
			// Keeps the AudioRecord the service opened, so a test can post a native event to it.
			mic = record;
			return source;
		});
		// スピーカー: 実時間で鳴らし、0.1秒ごとに位置の通知を出す
		ShadowAudioTrack.addAudioDataListener((track, bytes, format) -> {
			// Whole 1600-byte steps (0.1 s at 16000 bytes per second) played before this write.
			int before = played.size() / 1600;
			played.write(bytes, 0, bytes.length);
			pause(bytes.length / 16);
			// Posts one event with code 4 for each 1600-byte step this write crossed. For example,
			// 1000 bytes before and a 3000-byte write cross 1600 and 3200, which posts two events.
			for (int i = before; i < played.size() / 1600; i++) {
				ReflectionHelpers.callStaticMethod(AudioTrack.class, "postEventFromNative",
						ClassParameter.from(Object.class, new WeakReference<AudioTrack>(track)),
						ClassParameter.from(int.class, 4), ClassParameter.from(int.class, 0),
						ClassParameter.from(int.class, 0), ClassParameter.from(Object.class, null));
			}
		});
	}

	@After
	public void tearDown() {
		StubServers.stop();
	}

	private <T extends Service> void bind(Class<T> cls) {
		Intent intent = new Intent(app, cls);
		// Any bindService call for an intent naming this class gets this binder.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls),
				Robolectric.setupService(cls).onBind(intent));
	}

	private static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** メインスレッドを回しながら待つ (最長20秒) */
	private static void waitUntil(BooleanSupplier done) {
		// At most 400 rounds of 50 ms real sleep plus 50 ms of main-looper time, about 20 s, after
		// which the assertion fails if the condition still does not hold.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			pause(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertTrue(done.getAsBoolean());
	}

	private RecListActivity startList() {
		return list = Host.open(RecListActivity.class, SUID);
	}

	private RecVoiceInfo onlyRecord() {
		// list must already be set by startList.
		RecVoiceInfoArray records = new CommonActivity(list).getLocalVoices(SUID);
		assertEquals(1, records.size());
		return records.get(0);
	}

	private static void click(int button) {
		// Presses a button of the newest alert dialog.
		Host.press(ShadowAlertDialog.getLatestAlertDialog(), button);
	}

	/** リストの録音ボタンから録音画面を開く */
	private RecRecordingActivity openRecordingScreen() {
		startList().findViewById(R.id.listactivity_record).performClick();
		// The list starts the recording screen for a result, and that intent builds the activity.
		return Robolectric.buildActivity(RecRecordingActivity.class,
				shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
	}

	/** 録音画面で体調とメモを選んで録音し、約3秒で停止する */
	private RecRecordingActivity recordAndStop() {
		RecRecordingActivity rec = openRecordingScreen();
		// High tiredness, low exercise and mid alcohol, stored as 3, 1 and 2.
		rec.findViewById(R.id.tired_high_off).performClick();
		rec.findViewById(R.id.exercise_low_off).performClick();
		rec.findViewById(R.id.alcohol_mid_off).performClick();
		((EditText) rec.findViewById(R.id.edit_memo)).setText("寝る前に運動");
		rec.findViewById(R.id.button_start_recording).performClick();
		ProgressBar meter = (ProgressBar) rec.findViewById(R.id.prog_voice_level);
		int[] peak = { 0 };
		// Waits until the level meter has shown some level and at least 3 s (48000 bytes) have
		// been fed. peak keeps the highest reading across polls.
		waitUntil(() -> (peak[0] = Math.max(peak[0], meter.getProgress())) > 0 && fed.size() >= 3 * 16000);
		rec.findViewById(R.id.button_cancel_recording).performClick();
		// Confirms the stop. Each test then answers the next dialog: positive analyses, neutral
		// keeps and negative deletes.
		click(DialogInterface.BUTTON_POSITIVE);
		return rec;
	}

	@Test
	public void aNightRecordedAndSavedKeepsTheFedSoundTheConditionsAndTheMemo() throws Exception {
		recordAndStop();
		click(DialogInterface.BUTTON_NEUTRAL);

		RecVoiceInfo info = onlyRecord();
		assertEquals(SqliteSASVoice.SAS_ANALYSIS_STATE_NON, info.getAnalysisState());
		assertEquals(3, info.getTired());
		assertEquals(1, info.getExercise());
		assertEquals(2, info.getAlcohol());
		assertEquals("寝る前に運動", info.getMemo());
		// Length in milliseconds, at 16 bytes per millisecond of fed sound.
		assertEquals(fed.size() / 16, info.getLength());

		WaveFileReader wav = new WaveFileReader(FileManager.getArchiveFileName(app, info.getWavfileName()), false);
		byte[] samples = new byte[(int) wav.getDataSize()];
		wav.read(samples);
		wav.close();
		// The stored samples match the fed bytes exactly.
		assertArrayEquals(fed.toByteArray(), samples);
		// 90ms の窓を 30ms ずつずらした電力: 大きな音だけの窓は無音だけの窓より高い
		PowerFileReader pow = new PowerFileReader(FileManager.getArchiveFileName(app, info.getPowfileName()));
		short[] levels = pow.getPower();
		pow.close();
		// 720-sample windows moved by 240 samples. For example, 48000 samples give (48000 - 720) /
		// 240 + 1 = 198 levels.
		assertEquals((samples.length / 2 - 720) / 240 + 1, levels.length);
		int maxQuiet = Short.MIN_VALUE, minLoud = Short.MAX_VALUE;
		for (int i = 0; i < levels.length; i++) {
			// Sample offset of window i within the 8000-sample cycle, whose first 4000 samples are
			// loud. Windows straddling both halves, such as i = 16 at 3840 to 4560, are left out
			// of both checks.
			int from = i * 240 % 8000;
			if (from + 720 <= 4000) minLoud = Math.min(minLoud, levels[i]);
			if (from >= 4000 && from + 720 <= 8000) maxQuiet = Math.max(maxQuiet, levels[i]);
		}
		// Loud windows must exceed quiet ones by more than 40.
		assertTrue(minLoud > maxQuiet + 40);
	}

	@Test
	public void analyseUploadsTheRecordingAndSavesItAsAnalysing() throws Exception {
		// Only this test starts the stub servers, which the upload needs.
		StubServers.start();
		RecRecordingActivity rec = recordAndStop();
		click(DialogInterface.BUTTON_POSITIVE);
		waitUntil(rec::isFinishing);

		RecVoiceInfo info = onlyRecord();
		assertEquals(SqliteSASVoice.SAS_ANALYSIS_STATE_ANALYZING, info.getAnalysisState());
		// An analysis id is stored.
		assertFalse(info.getAnalysisId().isEmpty());
		assertTrue(new File(FileManager.getArchiveFileName(app, info.getPowfileName())).isFile());
	}

	@Test
	public void deleteAtTheStopDialogLeavesNoFilesAndNoRecord() throws Exception {
		recordAndStop();
		click(DialogInterface.BUTTON_NEGATIVE);

		// Both the upload and the archive folders are empty.
		assertEquals(0, new File(FileManager.getUploadDir(app)).list().length);
		assertEquals(0, new File(FileManager.getArchiveDir(app)).list().length);
		assertEquals(0, new CommonActivity(list).getLocalVoices(SUID).size());
	}

	@Test
	public void withoutAutoAnalysisARecordingStoppedAtItsMaximumTimeOffersToKeepIt() {
		// Turns automatic analysis off before the recording starts.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("autoanalysis", false).commit();
		RecRecordingActivity rec = openRecordingScreen();
		rec.findViewById(R.id.button_start_recording).performClick();
		// Waits for 2 s of feed, which also means the mic field is set before the marker event is
		// posted to it.
		waitUntil(() -> fed.size() >= 2 * 16000);
		// 最長時間に達したというマイクの通知 (marker)
		ReflectionHelpers.callStaticMethod(AudioRecord.class, "postEventFromNative",
				ClassParameter.from(Object.class, new WeakReference<AudioRecord>(mic)), ClassParameter.from(int.class, 2),
				ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0), ClassParameter.from(Object.class, null));
		// The start button shows again once the recording has stopped.
		waitUntil(() -> rec.findViewById(R.id.button_start_recording).getVisibility() == View.VISIBLE);
		assertEquals(app.getString(R.string.recording_dlg_databehavior_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		click(DialogInterface.BUTTON_NEUTRAL);
		assertEquals(SqliteSASVoice.SAS_ANALYSIS_STATE_NON, onlyRecord().getAnalysisState());
	}

	@Test
	public void aReservedStartCountsDownAndCanBeCancelled() {
		RecRecordingActivity rec = openRecordingScreen();
		TextView time = (TextView) rec.findViewById(R.id.text_time_elapsed);
		rec.findViewById(R.id.rec_timer).performClick();
		((NumberPicker) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.pref_num_picker)).setValue(1);
		// A 1-minute reservation, shown as a negative countdown.
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("-00:01:00", time.getText().toString());

		rec.findViewById(R.id.button_start_recording).performClick();
		// Waits for the first tick of the countdown.
		waitUntil(() -> time.getText().toString().equals("-00:00:59"));
		rec.findViewById(R.id.button_cancel_recording).performClick();
		// The 1.5 s pause lets any pending tick run before the checks: the text is reset, no
		// service is bound and the microphone was never read.
		pause(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("00:00:00", time.getText().toString());
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
		assertEquals(0, fed.size());

		// 戻るキーで取り消した後の予約も、初めから数える
		rec.findViewById(R.id.button_start_recording).performClick();
		// This time the countdown runs two ticks before the back key is pressed.
		waitUntil(() -> time.getText().toString().equals("-00:00:58"));
		// The back key followed by the positive button cancels the reservation.
		rec.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		click(DialogInterface.BUTTON_POSITIVE);
		pause(1500);
		shadowOf(Looper.getMainLooper()).idle();
		// The text shown after cancelling; the next start must change it.
		String shown = time.getText().toString();
		rec.findViewById(R.id.button_start_recording).performClick();
		waitUntil(() -> !time.getText().toString().equals(shown));
		// The countdown starts over at one minute rather than where it was cancelled.
		assertEquals("-00:01:00", time.getText().toString());
		rec.findViewById(R.id.button_cancel_recording).performClick();
	}

	/** 解析済みの20秒の記録 (8〜10秒が無音の区間) を作り、リストの「結果を見る」から解析結果画面を開く */
	private RecAnalysisActivity openAnalysedRecord(boolean withWave) throws Exception {
		// 20 s of signal whose 8 to 10 s part is quiet, matching the section inserted below.
		byte[] pcm = Records.snoring(20, 8, 10);
		String saveName = Records.make(app, SUID, new Date(), pcm, SqliteSASVoice.SAS_ANALYSIS_STATE_ANALYZED,
				"req-7", 100, 180, 2, 1);
		SqliteSASSection sections = new SqliteSASSection(app, 1);
		// Section from 8000 to 10000 ms under req-7.
		sections.insert("req-7", 8000, 10000);
		sections.close();
		PowerFileReader pow = new PowerFileReader(FileManager.getArchiveFileName(app, saveName, "pow"));
		try (FileOutputStream snr = new FileOutputStream(FileManager.getArchiveFileName(app, saveName, "snr"))) {
			// A .snr of the same length as the .pow data.
			snr.write(new byte[pow.getDataSize()]);
		}
		pow.close();
		// Without the wave file, tapping the section must show the no-wave-file dialog.
		if (!withWave) new File(FileManager.getArchiveFileName(app, saveName)).delete();

		RecAnalysisActivity act = RecAnalysisActivityTest.openFromList(startList());
		// Clears earlier dialogs, so the loop below stops at the first dialog a tap opens.
		ShadowAlertDialog.reset();

		// 指でグラフをなぞり、区間のアイコンを探して叩く
		PowerView graph = (PowerView) act.findViewById(R.id.powerView1);
		Host.drawn(graph);
		// Taps every column at mid height, from the left, until a dialog appears.
		for (int x = 0; x < graph.getWidth() && ShadowAlertDialog.getLatestAlertDialog() == null; x++) {
			Host.tap(graph, x, graph.getHeight() / 2);
		}
		return act;
	}

	@Test
	public void anApnoeaSectionPlaysToItsEndThroughThePlayerService() throws Exception {
		openAnalysedRecord(true);
		AlertDialog player = ShadowAlertDialog.getLatestAlertDialog();
		SeekBar bar = (SeekBar) player.findViewById(R.id.skb_playtime);
		// The seek bar spans the 2000 ms section.
		assertEquals(2000, bar.getMax());
		int[] furthest = { 0 };
		// Waits until playback has moved the bar and the dialog has closed at the section end.
		waitUntil(() -> (furthest[0] = Math.max(furthest[0], bar.getProgress())) > 0 && !player.isShowing());

		assertPlayerStoppedAndUnbound();
		// 区間の始め (8秒) から区間の長さほど (位置は 0.1秒ごとに 70ms 進む)、4倍に増幅して鳴らした
		byte[] pcm = Records.snoring(20, 8, 10);
		byte[] heard = played.toByteArray();
		// Between 2 and 5 s worth of bytes were played.
		assertTrue(heard.length > 2 * 16000 && heard.length < 5 * 16000);
		// The first second played equals the source from 8 s (byte 128000) times 4, compared as
		// little-endian shorts.
		for (int i = 0; i < 16000; i += 2) {
			assertEquals((short) (((pcm[128000 + i + 1] << 8) | (pcm[128000 + i] & 0xff)) * 4),
					(short) ((heard[i + 1] << 8) | (heard[i] & 0xff)));
		}
	}

	/**
	 * Checks that playback stays stopped: at most 350 more bytes (about 22 ms) are played in 300
	 * ms, and exactly one service connection was unbound.
	 */
	private void assertPlayerStoppedAndUnbound() {
		int heard = played.size();
		pause(300);
		assertTrue(played.size() - heard <= 350);
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
	}

	@Test
	public void theStopButtonStopsThePlayback() throws Exception {
		openAnalysedRecord(true);
		AlertDialog player = ShadowAlertDialog.getLatestAlertDialog();
		waitUntil(() -> played.size() > 8000);
		player.findViewById(R.id.btn_playstop).performClick();
		assertFalse(player.isShowing());
		assertPlayerStoppedAndUnbound();
	}

	@Test
	public void leavingTheResultScreenStopsThePlayback() throws Exception {
		RecAnalysisActivity act = openAnalysedRecord(true);
		waitUntil(() -> played.size() > 8000);
		// Recreating destroys the result screen, and its playback must stop with it.
		act.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertPlayerStoppedAndUnbound();
	}

	@Test
	public void aRecordWithoutItsWaveFileShowsTheNoWaveFileDialog() throws Exception {
		openAnalysedRecord(false);
		assertEquals(app.getString(R.string.dlg_msg_no_wavefile),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The player service was never bound.
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
	}

	/** AudioTrack に short で書かれた音もバイトとして聞く */
	@Implements(AudioTrack.class)
	public static class ShortTrack extends ShadowAudioTrack {
		@Implementation
		protected int native_write_short(short[] data, int off, int size, int format, boolean blocking) {
			// Repacks size shorts as little-endian bytes and passes them to the byte write, so
			// short writes reach played too. The returned byte count is halved back into shorts.
			ByteBuffer b = ByteBuffer.allocate(size * 2).order(ByteOrder.LITTLE_ENDIAN);
			b.asShortBuffer().put(data, off, size);
			return native_write_byte(b.array(), 0, size * 2, format, blocking) / 2;
		}
	}

	/** 通知を times (終点は負) と stopped へ集める再生リスナ */
	private static IWavePlayerListener listener(List<Integer> times, boolean[] stopped) {
		return new IWavePlayerListener.Stub() {
			public void updateTime(int position) { times.add(position); }
			public void reachedEndpoint(int playpos) { times.add(-playpos); }
			public void playerStoped() { stopped[0] = true; }
		};
	}

	/** seconds 秒の .wav を作り、再生サービスに prepare させる */
	private IWavePlayerService prepared(int seconds, IWavePlayerListener listener) throws Exception {
		File wav = new File(app.getFilesDir(), "play.wav");
		WaveFileWriter w = new WaveFileWriter(wav, new WaveFileFormat(1, 1, 16, 8000));
		w.write(Records.snoring(seconds, 0, 0));
		w.close();
		IWavePlayerService player = IWavePlayerService.Stub
				.asInterface(Robolectric.setupService(WavePlayerService.class).onBind(new Intent()));
		assertTrue(player.prepare(wav.getPath(), listener));
		return player;
	}

	@Test
	@Config(shadows = ShortTrack.class)
	public void withoutAnEndPointTheWholeFilePlaysWithTimeUpdatesAtItsRate() throws Exception {
		// A new service at normal and at double speed.
		for (double rate : new double[] { 1.0, 2.0 }) {
			List<Integer> times = new ArrayList<>();
			boolean[] stopped = { false };
			IWavePlayerService player = prepared(2, listener(times, stopped));
			player.seekMsec(0);
			player.setSpeed(rate);
			// Cleared so played counts only this round.
			played.reset();
			player.start();
			waitUntil(() -> stopped[0]);
			assertFalse(times.isEmpty());
			// No entry is negative, so no end point was reported.
			for (int t : times) assertTrue(t > 0);
			// 倍速では Tempo が最初の2フレームを保留する
			assertEquals(32000 / rate, played.size(), 32000 / rate * 0.05);
		}
	}

	@Test
	public void aStopAfterTheReleaseIsIgnored() throws Exception {
		IWavePlayerListener l = listener(new ArrayList<>(), new boolean[1]);
		IWavePlayerService player = prepared(1, l);
		player.start();
		// Waits up to about 5 s for 1 s of sound, then 300 ms more.
		for (int i = 0; i < 100 && played.size() < 16000; i++) pause(50);
		pause(300);
		player.release(l);
		// The test passes if the release and the main looper's pending work throw nothing.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 既定の周波数の録音機を、録音中フラグを立ててこのスレッドで回す。エラーは errors へ */
	private static void record(File wav, File pow, List<Integer> errors) {
		WaveRecorder rec = new WaveRecorder(wav, pow);
		rec.setListener(new WaveRecorder.WaveRecorderListener() {
			public void periodicNotification() {}
			public void finishRecording() {}
			public void errorNotification(int errorCode) { errors.add(errorCode); }
		});
		rec.setLaunchMode(SC4dLogger.mLaunchMode);
		rec.setRecording(true);
		// run() returns on the calling thread before the caller reads errors.
		rec.run();
	}

	@Test
	public void theRecorderWritesItsRateAndClosesItsFilesOnAReadErrorAndStopsWhenAFileCannotBeOpened() throws Exception {
		// マイク: 1回だけ音を渡し、次は読み込みエラー
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] buf, int off, int len, boolean blocking) {
				// Every read after the first one that delivered bytes fails.
				if (fed.size() > 0) return android.media.AudioRecord.ERROR_INVALID_OPERATION;
				fed.write(buf, off, len);
				return len;
			}
		});
		File wav = new File(app.getFilesDir(), "rec.wav"), pow = new File(app.getFilesDir(), "rec.pow");
		List<Integer> errors = new ArrayList<>();
		record(wav, pow, errors);
		// Exactly one error, the invalid-operation one.
		assertEquals(List.of(WaveRecorder.ERROR_INVALID_OPERATION), errors);
		WaveFileReader r = new WaveFileReader(wav.getPath());
		r.close();
		// The recorder's default rate, 11025 Hz.
		assertEquals(11025, r.getWaveFileFormat().GetSamplingFreq());
		// The data size equals what the single read delivered.
		assertEquals(fed.size(), r.getDataSize());

		// 電力ファイルの場所がふさがっていれば録音しない
		File busy = new File(app.getFilesDir(), "busy.pow");
		// Makes busy.pow a directory, so it cannot be opened as a file.
		new File(busy, "x").mkdirs();
		errors.clear();
		record(wav, busy, errors);
		// Only ERROR_IO is reported.
		assertEquals(List.of(WaveRecorder.ERROR_IO), errors);
	}
}
