/*
 * Drives Tempo one sample at a time with a steady 500 Hz sine sampled at 8000 Hz, at rates 1.0 and
 * 2.0. convert returns how many samples it wrote into output, or 0 when no block is ready. After
 * the first frames, every block must stay within the input amplitude and carry the sine's RMS
 * level. The total output count must come to about the input count divided by the rate.
 */
package jp.co.fentenia.android.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 再生速度変換: 一定の音を等速と倍速で変換する
 */
@RunWith(RobolectricTestRunner.class)
public class TempoTest {

	private static final int SAMPF = 8000;
	private static final double AMPLITUDE = 10000;

	@Test
	public void convertKeepsSteadyToneAtNormalAndDoubleSpeed() {
		for (double rate : new double[] { 1.0, 2.0 }) {
			Tempo tempo = new Tempo(SAMPF, rate);
			// convert writes into this buffer, whose size comes from getBuffSize.
			short[] output = new short[tempo.getBuffSize()];
			// 40 frames of getInputSize samples each.
			int frames = 40, samples = tempo.getInputSize() * frames, total = 0, frame = 0;
			for (int i = 0; i < samples; i++) {
				int size = tempo.convert((short) (AMPLITUDE * Math.sin(2 * Math.PI * 500 * i / SAMPF)), output);
				total += size;
				// the first frames carry the converter's delay (zero history), then the tone
				if (size > 0 && ++frame > 8) {
					double power = 0;
					for (int j = 0; j < size; j++) {
						assertTrue("clipped at rate " + rate, Math.abs(output[j]) <= AMPLITUDE);
						power += (double) output[j] * output[j];
					}
					// A sine of amplitude A has RMS A/√2, about 7071 for 10000; the allowed error
					// is 5 percent of A, which is 500.
					assertEquals("level at rate " + rate, AMPLITUDE / Math.sqrt(2), Math.sqrt(power / size), AMPLITUDE * 0.05);
				}
			}
			// the first two frames are withheld
			assertEquals("samples at rate " + rate, (samples - 2 * tempo.getInputSize()) / rate, total, samples / rate * 0.01);
		}
	}
}
