/*
 * Answers whether external storage is usable by reading Environment.getExternalStorageState, and
 * reports the storage directory's path and name.
 */
package jp.co.fentenia.android.util;

import android.os.Environment;

/**
 * 外部ストレージ判定有効化・SDカード名称などの取得を行う.
 * 
 */
public class ExternalStrageUtil {

    /*
     * 外部ストレージが、アプリで使用可能かどうか
     */
    public static boolean CanUse() {
        // True only when the state is MEDIA_MOUNTED and neither read-only nor shared with a PC.
        return (!isReadOnly() && !isShared() && isMount());
    }

    /*
     * 外部ストレージが、読み込み専用かどうか
     */
    public static boolean isReadOnly() {
        // Each check reads the state afresh, so answers reflect the moment of the call.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY);
    }

    /*
     * 外部ストレージが、PC共有しているかどうか
     */
    public static boolean isShared() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_SHARED);
    }

    /*
     * 外部ストレージが、認識されているかどうか
     */
    public static boolean isMount() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /*
     * 外部ストレージの絶対パスを取得
     */
    public static String getAbsolutePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /*
     * 外部ストレージのPATHを取得
     */
    public static String getPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /*
     * 外部ストレージの名前を取得
     */
    public static String getName() {
        return Environment.getExternalStorageDirectory().getName();
    }
}
