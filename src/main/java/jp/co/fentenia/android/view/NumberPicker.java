package jp.co.fentenia.android.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 範囲内の数値を上下して選ぶウィジェット
 */
public class NumberPicker extends android.widget.NumberPicker {

	/**
	 * 数値変更のリスナー
	 */
	public interface OnChangedListener {

		/**
		 * 数値が変わったことを通知
		 * @param picker 変更されたピッカー
		 * @param oldVal 変更前の値
		 * @param newVal 変更後の値
		 */
		void onChanged(NumberPicker picker, int oldVal, int newVal);
	}

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param attrs レイアウトの属性
	 */
	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 範囲を設定
	 * @param start 範囲の最小値
	 * @param end 範囲の最大値
	 */
	public void setRange(int start, int end) {
		// The minimum is set first, then the maximum. Both pass unchanged to the platform widget.
		setMinValue(start);
		setMaxValue(end);
	}

	/**
	 * 長押し時の移動間隔を設定
	 * @param speed 移動間隔（ミリ秒）
	 */
	public void setSpeed(long speed) {
		setOnLongPressUpdateInterval(speed);
	}

	/**
	 * カレント値を設定
	 * @param current カレント値
	 */
	public void setCurrent(int current) {
		setValue(current);
	}

	/**
	 * カレント値を返す
	 * @return カレント値
	 */
	public int getCurrent() {
		return getValue();
	}

	/**
	 * 数値変更のリスナーを設定
	 * @param listener リスナー
	 */
	public void setOnChangeListener(OnChangedListener listener) {
		// The listener is wrapped so it receives this subclass rather than the platform picker. A
		// null listener is accepted here and fails only when a value first changes.
		setOnValueChangedListener((picker, oldVal, newVal) -> listener.onChanged(this, oldVal, newVal));
	}
}
