/*
 * 再生速度変換機構 jp.co.fentenia.android.jni.Tempo のネイティブ部
 */
#include <jni.h>
#include <stdlib.h>

/*
 * 1フレーム分の波形を重ね合わせで再構成する
 * align 入力位置を探す範囲のデータ数
 * frameSize 出力フレームのデータ数
 * overlap クロスフェードするデータ数
 * input 変換前パルス、inputOffset その探索開始位置
 * output 変換後パルス、outputOffset 書込み位置（直前の overlap 個は出力済み）
 */
JNIEXPORT void JNICALL Java_jp_co_fentenia_android_jni_Tempo_rebuild(JNIEnv *env, jobject tempo,
		jint align, jint frameSize, jint overlap, jshortArray input, jint inputOffset,
		jshortArray output, jint outputOffset)
{
	jshort *in = (*env)->GetShortArrayElements(env, input, NULL);
	jshort *out = (*env)->GetShortArrayElements(env, output, NULL);
	jshort *prev = out + outputOffset - overlap;
	jshort *src = in + inputOffset;
	long best = -1;
	jint i, k;

	/* 出力済み波形に最も近い入力位置を探す */
	for (k = 0; k < align; k++) {
		long diff = 0;
		for (i = 0; i < overlap; i++) {
			diff += abs(in[inputOffset + k + i] - prev[i]);
		}
		if (best < 0 || diff < best) {
			best = diff;
			src = in + inputOffset + k;
		}
	}
	/* 重なり部分をクロスフェードし、残りのフレームを写す */
	for (i = 0; i < overlap; i++) {
		prev[i] = (jshort)((prev[i] * (overlap - i) + src[i] * i) / overlap);
	}
	for (i = 0; i < frameSize; i++) {
		out[outputOffset + i] = src[overlap + i];
	}
	(*env)->ReleaseShortArrayElements(env, input, in, JNI_ABORT);
	(*env)->ReleaseShortArrayElements(env, output, out, 0);
}
