/*
 * Holds a PCM format and derives its block size and byte rate from the channel count, bit depth
 * and sampling frequency. Both constructors pass their input through checkFormat before storing
 * anything, then compute the derived values from the stored fields.
 */
package jp.co.fentenia.android.wav;

public class WaveFileFormat {
	// Fixed format
	public static final int FORMAT_LINER_PCM = 1;
	
	// Fixed number of channels
	public static final int CHANNEL_MONO = 1;
	public static final int CHANNEL_STEREO = 2;
	
	// Fixed bits per sample
	public static final int SAMPLE_PER_BIT_08 = 8;
	public static final int SAMPLE_PER_BIT_16 = 16;
	
	// Fixed frequency
	public static final int SAMPLING_FREQ_8000 = 8000;
	public static final int SAMPLING_FREQ_11025 = 11025;
	public static final int SAMPLING_FREQ_16000 = 16000;
	public static final int SAMPLING_FREQ_22050 = 22050;
	public static final int SAMPLING_FREQ_44100 = 44100;
	public static final int SAMPLING_FREQ_48000 = 48000;
	
	/**
	 * These defaults never survive construction, since both constructors assign all six fields.
	 */
	private int mFormatId = FORMAT_LINER_PCM;
	private int mChannel = CHANNEL_MONO;
	private int mSamplePerBit = SAMPLE_PER_BIT_08;
	private int mSamplingFreq = SAMPLING_FREQ_8000;
	private int mBlockSize = 0;
	private int mAveragePerSec = 0;
	
	public WaveFileFormat(final int formatId, final int channel, final int samplePerBit, final int samplingFreq) throws WaveFileFormatException {
		// validation check
		if(!checkFormat(formatId, channel, samplePerBit, samplingFreq)){
			throw new WaveFileFormatException();
		}
		
		mFormatId = formatId;
		mChannel = channel;
		mSamplePerBit = samplePerBit;
		mSamplingFreq = samplingFreq;
		// Bytes per sample frame: 16-bit stereo gives 2*2 = 4, and at 44100 Hz the byte rate is
		// 176400; bit depths below 8 give 0 through integer division.
		mBlockSize = (mSamplePerBit / 8) * mChannel;
		mAveragePerSec = mBlockSize * mSamplingFreq;
	}
	
	public WaveFileFormat(final WaveFileFormat format) throws WaveFileFormatException {
		// validation check
		if(!checkFormat(format.GetFormatID(), format.GetChannel(), format.GetSamplePerBit(), format.GetSamplingFreq())){
			throw new WaveFileFormatException();
		}
		
		mFormatId = format.GetFormatID();
		mChannel = format.GetChannel();
		mSamplePerBit = format.GetSamplePerBit();
		mSamplingFreq = format.GetSamplingFreq();
		// Derived values are recomputed from the source's base fields rather than copied from it.
		mBlockSize = (format.GetSamplePerBit() / 8) * format.GetChannel();
		mAveragePerSec = format.GetSamplingFreq() * mBlockSize;
	}
	
	public int GetFormatID(){
		return mFormatId;
	}
	
	public int GetChannel(){
		return mChannel;
	}
	
	public int GetSamplePerBit(){
		return mSamplePerBit;
	}
	
	public int GetSamplingFreq(){
		return mSamplingFreq;
	}
	
	public int GetBlockSize(){
		return mBlockSize;
	}
	
	public int GetAveragePerSec(){
		return mAveragePerSec;
	}
	
	// every format is currently accepted
	private boolean checkFormat(final int formatId, final int channel, final int samplePerBit, final int samplingFreq){
		return true;
	}
}
