/*
 * Builds test records the way the recording screen stores them. make writes 16-bit mono 8 kHz PCM
 * to a .wav and a .pow file in the archive folder and inserts the matching voice row. analysed
 * adds the .snr file and section rows that an analysis result leaves. snoring supplies the PCM,
 * and makeAnalysed and makeOn combine these steps into ready records. Each voice row is keyed by
 * HashCode.crypt of its start time formatted with TIME, which makeOn rebuilds to find the row
 * again, so both must format the same Date.
 */
package jp.co.fentenia.android.app.SnoringCheckD;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import android.content.Context;
import jp.co.fentenia.android.app.SnoringCheckD.sqlite.SqliteSASSection;
import jp.co.fentenia.android.app.SnoringCheckD.sqlite.SqliteSASVoice;
import jp.co.fentenia.android.wav.PowerFileReader;
import jp.co.fentenia.android.wav.PowerFileWriter;
import jp.co.fentenia.android.wav.WaveFileFormat;
import jp.co.fentenia.android.wav.WaveFileWriter;
import jp.co.fentenia.util.FileManager;
import jp.co.fentenia.util.HashCode;

/** テスト用: 録音画面と同じ形で記録 (アーカイブの .wav/.pow と DB の行) を作る */
public class Records {
	/**
	 * Millisecond pattern used for every date string written to the voice row.
	 */
	private static final String TIME = "yyyy-MM-dd HH:mm:ss.SSS";

	/** 16bit モノラル 8kHz: 1秒ごとに 0.5秒の大きな音、gapFrom〜gapTo 秒は無音 */
	public static byte[] snoring(int seconds, int gapFrom, int gapTo) {
		// Two bytes per sample at 8000 samples per second gives 16000 bytes per second.
		byte[] pcm = new byte[seconds * 16000];
		for (int i = 0; i < seconds * 8000; i++) {
			int sec = i / 8000;
			// A sample is loud in the first 4000 samples of each second unless that second lies in
			// [gapFrom, gapTo). For example, snoring(4, 1, 3) is loud only in the first half of
			// seconds 0 and 3.
			boolean loud = (i % 8000) < 4000 && (sec < gapFrom || sec >= gapTo);
			// Samples alternate in sign: ±12000 when loud and ±30 otherwise.
			short s = (short) (loud ? (i % 2 == 0 ? 12000 : -12000) : (i % 2 == 0 ? 30 : -30));
			// Little-endian order: the low byte comes first, then the high byte.
			pcm[2 * i] = (byte) s;
			pcm[2 * i + 1] = (byte) (s >> 8);
		}
		return pcm;
	}

	/**
	 * 記録を作り、その保存名 (yyyy-MM-dd_HH-mm-ss.wav) を返す
	 * @param state SqliteSASVoice.SAS_ANALYSIS_STATE_*
	 */
	public static String make(Context ctx, String suid, Date date, byte[] pcm, int state, String analysisId,
			double ratio, int gap, int level, int sections) throws Exception {
		File dir = new File(FileManager.getArchiveDir(ctx));
		// Creates the archive folder on first use so the writers can create files in it.
		dir.mkdirs();
		String saveName = saveName(date);
		WaveFileFormat fmt = new WaveFileFormat(WaveFileFormat.FORMAT_LINER_PCM, WaveFileFormat.CHANNEL_MONO,
				WaveFileFormat.SAMPLE_PER_BIT_16, WaveFileFormat.SAMPLING_FREQ_8000);
		WaveFileWriter wav = new WaveFileWriter(new File(dir, saveName), fmt);
		wav.write(pcm);
		wav.close();
		PowerFileWriter pow = new PowerFileWriter(new File(FileManager.getArchiveFileName(ctx, saveName, "pow")), fmt, 8, 90);
		pow.write(pcm, 0, pcm.length);
		pow.updateHeader();
		pow.close();
		String dateStr = new SimpleDateFormat(TIME).format(date);
		// At 16 bytes per millisecond this is the length in ms. For example, 4 s of PCM is 64000
		// bytes, giving 4000.
		long length = pcm.length / 16;
		String end = new SimpleDateFormat(TIME).format(new Date(date.getTime() + length));
		SqliteSASVoice db = new SqliteSASVoice(ctx, 1);
		// The row's name column is the save name without .wav, and the crypt value of the start
		// string identifies the row.
		db.insert(suid, HashCode.crypt(dateStr), "", saveName.replace(".wav", ""), dateStr, length, 1, 16, 8000, 1,
				SqliteSASVoice.CONDITION_HIGH, SqliteSASVoice.CONDITION_LOW, SqliteSASVoice.CONDITION_ZERO, "メモ", 0, 0, 0, 1,
				analysisId, state, ratio, gap, level, sections, dateStr, end, saveName);
		db.close();
		return saveName;
	}

	/** 記録の保存名 (yyyy-MM-dd_HH-mm-ss.wav) */
	public static String saveName(Date date) {
		// Names have second resolution, so two records started in the same second get the same
		// file names.
		return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(date) + ".wav";
	}

	/**
	 * monthsBack か月前の day 日 hour 時ちょうどに始まり wakeAfterMin 分後に起きた1分の記録 (20〜40秒は無音、
	 * 比率 31.5、回数 12、区間 1) を作り、その開始日時を返す
	 */
	public static Date makeOn(Context ctx, String suid, int monthsBack, int day, int hour, int state, int level,
			int wakeAfterMin) throws Exception {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, -monthsBack);
		// The day and hour are set on the month reached by going back. Minutes and seconds are
		// zeroed here and milliseconds below, so the start string is exact.
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), day, hour, 0, 0);
		c.set(Calendar.MILLISECOND, 0);
		// The analysis id is built from day and hour, so two records with the same day and hour
		// share it.
		make(ctx, suid, c.getTime(), snoring(60, 20, 40), state, "req-" + day + "-" + hour, 31.5, 12, level, 1);
		SqliteSASVoice db = new SqliteSASVoice(ctx, 1);
		// Finds the row by crypt of the same start string that make stored. The long factor keeps
		// minutes × 60000 in long arithmetic.
		db.updateWakeupTime(HashCode.crypt(new SimpleDateFormat(TIME).format(c.getTime())),
				new SimpleDateFormat(TIME).format(new Date(c.getTimeInMillis() + wakeAfterMin * 60000L)));
		db.close();
		return c.getTime();
	}

	/** 分析済みの4秒の記録 (1〜3秒は無音の区間、.snr 付き) を作り、その保存名を返す */
	public static String makeAnalysed(Context ctx, String suid, Date date, String analysisId) throws Exception {
		// Four seconds of PCM, silent from 1 to 3 s; the 1000–3000 ms section passed below matches
		// that gap.
		String saveName = make(ctx, suid, date, snoring(4, 1, 3), SqliteSASVoice.SAS_ANALYSIS_STATE_ANALYZED,
				analysisId, 25, 12, 1, 1);
		analysed(ctx, saveName, analysisId, 1000, 3000);
		return saveName;
	}

	/**
	 * 分析結果の問い合わせが残すものを加える: .pow の横の .snr (パワー値ごとに1バイト、大きな音で1) と区間の行
	 * @param startEnd 区間の開始と終了 (ミリ秒) の組
	 */
	public static void analysed(Context ctx, String saveName, String analysisId, int... startEnd) throws Exception {
		PowerFileReader pow = new PowerFileReader(FileManager.getArchiveFileName(ctx, saveName, "pow"));
		short[] power = pow.getPower();
		pow.close();
		byte[] snr = new byte[power.length];
		// One byte per power value: 1 when above -30, otherwise 0.
		for (int i = 0; i < power.length; i++) snr[i] = (byte) (power[i] > -30 ? 1 : 0);
		Files.write(new File(FileManager.getArchiveFileName(ctx, saveName, "snr")).toPath(), snr);
		SqliteSASSection db = new SqliteSASSection(ctx, 1);
		// Reads startEnd in pairs, so an odd trailing value is ignored.
		for (int i = 0; i + 1 < startEnd.length; i += 2) {
			db.insert(analysisId, startEnd[i], startEnd[i + 1]);
		}
		db.close();
	}
}
