/*
 * Writes the wav, power and snr formats into a temporary folder and reads them back. The tests
 * cover a 16-bit mono 8 kHz wav round trip, a power file of one level per frame, rejection of a
 * 100-byte all-zero file by both readers, and time-based seeks in all three formats. powerFile
 * always writes the data, calls updateHeader, closes the writer and only then opens a reader on
 * the file.
 */
package jp.co.fentenia.android.wav;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 録音・再生・グラフが使う音声ファイルのライブラリ */
@RunWith(RobolectricTestRunner.class)
public class SoundFilesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static WaveFileFormat format() throws WaveFileFormatException {
		return new WaveFileFormat(WaveFileFormat.FORMAT_LINER_PCM, WaveFileFormat.CHANNEL_MONO,
				WaveFileFormat.SAMPLE_PER_BIT_16, WaveFileFormat.SAMPLING_FREQ_8000);
	}

	/** 1秒の大きな音と1秒の無音 (16bit little endian) */
	private static byte[] loudThenSilent() {
		// 16000 samples make 2 s at 8000 Hz. The first 8000 alternate between +20000 and -20000,
		// and the rest stay zero. The low byte is stored first.
		byte[] pcm = new byte[2 * 16000];
		for (int i = 0; i < 8000; i++) {
			short s = (short) (i % 2 == 0 ? 20000 : -20000);
			pcm[2 * i] = (byte) s;
			pcm[2 * i + 1] = (byte) (s >> 8);
		}
		return pcm;
	}

	/** pcm のパワーファイルを bits ビットの値で書き、読み手を返す */
	private PowerFileReader powerFile(String name, byte[] pcm, int bits) throws Exception {
		File pow = tmp.newFile(name);
		// bits sets the width of each stored value, and 90 is the frame width the reader later
		// reports.
		PowerFileWriter pw = new PowerFileWriter(pow, format(), bits, 90);
		pw.write(pcm, 0, pcm.length);
		pw.updateHeader();
		pw.close();
		return new PowerFileReader(pow.getPath());
	}

	@Test
	public void waveAndPowerFilesReadBackWhatWasWritten() throws Exception {
		byte[] pcm = loudThenSilent();
		File wav = tmp.newFile("a.wav");
		WaveFileWriter ww = new WaveFileWriter(wav, format());
		ww.write(pcm);
		ww.close();

		WaveFileReader wr = new WaveFileReader(wav);
		WaveFileFormat f = wr.getWaveFileFormat();
		assertEquals(8000, f.GetSamplingFreq());
		assertEquals(16, f.GetSamplePerBit());
		assertEquals(1, f.GetChannel());
		// The data size is the 32000 bytes written.
		assertEquals(pcm.length, wr.getDataSize());
		byte[] back = new byte[pcm.length];
		assertEquals(pcm.length, wr.read(back));
		assertArrayEquals(pcm, back);
		wr.close();


		PowerFileReader pr = powerFile("a.pow", pcm, 8);
		// 8-bit values give a base size of 1.
		assertEquals(1, pr.getBaseSize());
		assertEquals(90, pr.getFrameWidth());
		assertEquals(30, pr.getShiftWidth());
		assertEquals(8000, pr.getSamplingFreq());
		short[] levels = pr.getPower();
		// (16000 - 720) / 240 + 1 フレーム
		assertEquals(64, levels.length);
		// The first frame lies in the loud second and the last in the silent one, so the first
		// level must exceed the last by more than 40.
		assertTrue(levels[0] > levels[levels.length - 1] + 40);
		pr.close();
	}

	@Test
	public void readersRejectFilesOfAnotherFormat() throws Exception {
		File other = tmp.newFile("other.bin");
		try (FileOutputStream out = new FileOutputStream(other)) {
			out.write(new byte[100]);
		}
		try {
			// The file has no header, so each constructor must throw its format exception; fail()
			// catches a constructor that accepts the file.
			new WaveFileReader(other);
			fail();
		} catch (WaveFileFormatException expected) {
		}
		try {
			new PowerFileReader(other.getPath());
			fail();
		} catch (PowerFileFormatException expected) {
		}
	}

	/** 時間へのシークは、2バイトのパワー値、いびき値、ステレオのサンプルの先頭に着く */
	@Test
	public void seeksByTimeLandOnTheValueOrSampleOfThatTime() throws Exception {
		byte[] pcm = loudThenSilent();
		PowerFileReader pr = powerFile("b.pow", pcm, 16);
		short[] levels = pr.getPower();
		byte[] b = new byte[4];
		// 40 × 30 ms is the start of frame 40 at the 30 ms shift. A 16-bit power value is read
		// high byte first.
		assertTrue(pr.seekMsec(40 * 30));
		pr.read(b, 0, 2);
		assertEquals(levels[40], (short) (((b[0] & 0xff) << 8) | (b[1] & 0xff)));
		pr.close();

		File snr = tmp.newFile("b.snr");
		byte[] values = new byte[100];
		for (int i = 0; i < values.length; i++) values[i] = (byte) i;
		Files.write(snr.toPath(), values);
		// Values here are 30 ms apart and 2 bytes wide, with no header. A seek to 300 ms lands on
		// value 10, which is byte 20, and each byte holds its own offset.
		SnrFileReader sr = new SnrFileReader(snr.getPath(), 30, 2);
		assertTrue(sr.seekMsec(10 * 30));
		sr.read(b);
		assertEquals(20, b[0]);
		sr.close();

		File wav = tmp.newFile("s.wav");
		WaveFileWriter ww = new WaveFileWriter(wav, new WaveFileFormat(WaveFileFormat.FORMAT_LINER_PCM,
				WaveFileFormat.CHANNEL_STEREO, WaveFileFormat.SAMPLE_PER_BIT_16, WaveFileFormat.SAMPLING_FREQ_44100));
		for (short i = 0; i < 400; i++) {
			ww.write(i);
			ww.write((short) -i);
		}
		ww.close();
		WaveFileReader wr = new WaveFileReader(wav);
		// 5ミリ秒は 882 バイト目で、220番目のサンプル (左右 4 バイト) の途中
		assertTrue(wr.seekMsec(5));
		wr.read(b);
		// The left channel was written as i and the right as -i, each low byte first, so the high
		// byte is shifted and the low byte masked.
		assertEquals(220, (short) ((b[1] << 8) | (b[0] & 0xff)));
		assertEquals(-220, (short) ((b[3] << 8) | (b[2] & 0xff)));
		wr.close();
	}
}
