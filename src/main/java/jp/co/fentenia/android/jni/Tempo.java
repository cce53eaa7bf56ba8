/*
 * Changes the playback speed of a 16-bit sample stream fed one sample at a time, and hands each
 * completed input frame to the native rebuild routine. Samples collect at the tail of mInbuf. When
 * a frame of mIfrsize samples is complete, the window shifts left, rebuild writes into mOutbuf,
 * and from the third frame on mOfrsize samples are copied out. reset clears the frame counters so
 * the same instance can start a new stream.
 */
package jp.co.fentenia.android.jni;

/**
 * 再生速度変換機構
 */
public class Tempo {
	
	/**
	 * コンストラクタ
	 * @param sampf サンプリング周波数
	 * @param rate 再生速度
	 */
	@SuppressWarnings("javadoc")
	public Tempo(int sampf, double rate) {

		mIsize = 0;
		mOsize = 0;
		mIptr = 0;
		mOptr = 0;
		mSampf = 0;
		mRate = 0.0;
		mAlign = 0;
		mIfrsize = 0;
		mOfrsize = 0;
		mOverlap = 0;
		
		mRate = rate;
		
		if( rate < 1.0 )
		{
			// Below normal speed the input frame shrinks with the square of the rate: 16000 Hz at
			// 0.5 gives (int)(350*0.25) = 87 samples, while at 1.0 or faster it stays at 350.
			mIfrsize = (int)(350.0 * sampf / 16000.0 * rate * rate);
		}
		else
		{
			mIfrsize = (int)(sampf * 350 / 16000.0);
		}
		mAlign	  = (int)(sampf / 150.0 * 0.80);
		mOverlap = (int)(mIfrsize / 2.0);
		// The output frame scales inversely with the rate: 87 input samples at 0.5 give 174 out,
		// and 350 at 2.0 give 175.
		mOfrsize = (int)(mIfrsize / rate);

		mInbuf = new short[ 16*361 ];
		mOutbuf = new short[ 2625 ];
	}

	@Override
	protected void finalize()
	{
		mInbuf  = null;
		mOutbuf = null;
	}
	
	/**
	 * オーディオデータ変換
	 * @param input 変換前パルス
	 * @param output 変換後パルス
	 * @return 再生済且つ変換された波形のデータ数
	 */
	public int convert(short input,short[] output)
	{
		int copybyte=0;
		// New samples fill the last mIfrsize slots of the 5776-sample window, so earlier frames
		// stay in front of them.
		mInbuf[ 16*361-mIfrsize + mIsize++ ] = input;

		if(mIsize >= mIfrsize) {
			for( copybyte=0; copybyte<16*361-mIfrsize; copybyte++ )
			{
				mInbuf[copybyte] = mInbuf[copybyte+mIfrsize];
			}
			
			int istart = 16*361-mIfrsize*5;
			int ostart = mOverlap+mOptr;

			// The first frame after construction or reset gets an alignment of 0; later frames get
			// mAlign, which is 85 at 16000 Hz.
			rebuild(mIptr==0?0:mAlign,mOfrsize,mOverlap,mInbuf,istart,mOutbuf,ostart);
			
			if(mIptr>mIfrsize) {
				for( copybyte=0; copybyte<mOfrsize; copybyte++ )
				{
					output[copybyte] = mOutbuf[ copybyte ];
				}
				for( copybyte=0; copybyte<( 2625 - mOfrsize ); copybyte++ ){
					mOutbuf[copybyte] = mOutbuf[ mOfrsize + copybyte ];
				}
				// mOptr falls by the frame just released and then rises by one frame below, so
				// from the third frame on the write offset stays at mOverlap + 2 * mOfrsize.
				mOptr-=mOfrsize;
			}
			
			mIsize = 0;
			mIptr  += mIfrsize;
			mOptr  += mOfrsize;

			// 出力を保留したフレーム (最初の2つ) では0を返す
			copybyte = mIptr > mIfrsize * 2 ? mOfrsize : 0;
		}

		// Returns 0 for every sample that does not complete a frame or whose frame is withheld,
		// else mOfrsize.
		return copybyte;
	}

	/**
	 * 繰り返しのためリセット
	 */
	public void reset()
	{
		mIsize = 0;
		mIptr  = 0;
		mOptr  = 0;
	}

	/**
	 * 1クロック分の波形のデータ数を返す（このデータ数の波形の計算結果を返す）
	 * @return 1クロック分の波形のデータ数
	 */
	public int getInputSize() {
		return mIfrsize;
	}

	/**
	 * 出力バッファの最大バッファサイズを返す
	 * @return 出力バッファの最大バッファサイズ
	 */
	public int getBuffSize() {
		return 2625;
	}

	/**
	 * 再生速度を返す
	 * @return 再生速度
	 */
	public double getRate() {
		return mRate;
	}

	/**
	 * Implemented in the native Tempo library loaded by the static block.
	 */
	private native void rebuild(int align,int frameSize,int overlap,short[] input,int inputOffset,short[] output,int outputOffset);

	private int mIptr = 0;
	private int mOptr = 0;
	private int mSampf = 0;
	private double mRate = 1.0;
	private int mAlign = 0;
	private int mIfrsize = 0;
	private int mOfrsize = 0;
	private int mOverlap = 0;

	private int mIsize = 0;
	private int mOsize = 0;

	private short[] mInbuf 	= null;
	private short[] mOutbuf 	= null;

	static {
		System.loadLibrary("Tempo");
	}
}
