/*
 * Builds one list row per recording. It reuses or inflates the row layout, then shows the Japanese
 * month-day-weekday date and the hours and minutes slept. It picks a status icon from the analysis
 * state and level, and alternates rows between two frame backgrounds by position.
 */
package jp.co.fentenia.android.app.SnoringCheckD.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.fentenia.android.app.SnoringCheckD.R;
import jp.co.fentenia.android.app.SnoringCheckD.util.SC4dManager;

/**
 * 録音リスト表示用アダプタです。<br>
 * RecVoiceInfoを表示用のViewに変換する機能を持っています。
 *
 */
public class RecVoiceInfoAdapter extends ArrayAdapter<RecVoiceInfo> {

	/** 表示用レイアウトのインフレータ */
	private LayoutInflater mInflater;
	/** 分析状態 */
	private int analysisState;
	/** 分析結果 */
	private int analysisType;

	/**
	 * RecVoiceInfoAdapterオブジェクトを生成します。
	 * @param context コンテキスト
	 * @param textViewResourceId TextViewのリソースID
	 * @param objects 録音データのリスト
	 */
	public RecVoiceInfoAdapter(Context context, int textViewResourceId,
			List<RecVoiceInfo> objects) {
		super(context, textViewResourceId, objects);

		// レイアウトインフレータを取得
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/** {@inheritDoc} */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 呼び出し毎に表示対象を取得
		final RecVoiceInfo voice = getItem(position);

		View view = convertView;

		// Recycled views arrive already inflated, so only a fresh row is inflated, with no parent
		// passed to inflate.
		if (convertView == null) {
			// 録音リストアイテムのレイアウトを取得
			view = mInflater.inflate(R.layout.list_view, null);
		}

		int resid = 0;
		// 行フレーム画像を取得する。
		if (position % 2 == 0) {
			resid = R.drawable.listbtn_frame_body1;
		} else {
			resid = R.drawable.listbtn_frame_body2;
		}

		// 日付を表示
		TextView viewDate = (TextView) view.findViewById(R.id.list_item_date);
		viewDate.setText(voice.getDateMDWinJP());
		viewDate.setBackgroundResource(resid);

		// The end is passed before the start; the first two entries of the result are shown as
		// hours and minutes.
		int[] diff = SC4dManager.diffHourAndMinutes(voice.getSleepEnd(), voice.getSleepStart());

		// 就寝時間を表示
		TextView viewSleepTime = (TextView) view.findViewById(R.id.list_item_sleepingtime);
		viewSleepTime.setText(String.format("%d時間%d分", diff[0], diff[1]));
		viewSleepTime.setBackgroundResource(resid);

		// アイコン画像を選択
		ImageView imageIcon = (ImageView) view.findViewById(R.id.list_icon);
		imageIcon.setBackgroundResource(resid);
		
		// These fields are overwritten on every call, so they hold only the values of the row most
		// recently drawn.
		analysisState = voice.getAnalysisState();
		// Only an analyzed recording with a known level gets a level icon. Not analyzed, failed,
		// unknown states and unknown levels all show the not-analyzed icon. The level-to-drawable
		// mapping matches RecVoiceInfo.getIconOfAnalysisLevel.
		if (analysisState == RecVoiceInfo.ANALYSYS_STATE_NON) {
			imageIcon.setImageResource(R.drawable.icon_analyze_non_48);
		} else if (analysisState == RecVoiceInfo.ANALYSYS_STATE_ANALYZING) {
			imageIcon.setImageResource(R.drawable.icon_analyze_ing_48);
		} else if (analysisState == RecVoiceInfo.ANALYSYS_STATE_ANALYZED) {
			analysisType = voice.getAnalysisLevel();
			if (analysisType == RecVoiceInfo.ANALYSYS_DANGER) {
				imageIcon.setImageResource(R.drawable.level3);
			} else if (analysisType == RecVoiceInfo.ANALYSYS_ATTENTION) {
				imageIcon.setImageResource(R.drawable.level2);
			} else if (analysisType == RecVoiceInfo.ANALYSYS_GOOD) {
				imageIcon.setImageResource(R.drawable.level1);
			} else {
				imageIcon.setImageResource(R.drawable.icon_analyze_non_48);
			}
		} else if (analysisState == RecVoiceInfo.ANALYSYS_STATE_FAILED) {
			imageIcon.setImageResource(R.drawable.icon_analyze_non_48);
		} else {
			imageIcon.setImageResource(R.drawable.icon_analyze_non_48);
		}

		return view;
	}

}
