/*
 * Holds recordings as a list and returns new lists, sorted copies or filtered selections, leaving
 * this list unchanged. Sorting uses two date comparators over getDate(). Filtering walks the
 * elements in order and matches by voice ID, by substring of name or memo, or by substring of the
 * formatted date text. Results hold the same element objects as this list.
 */
package jp.co.fentenia.android.app.SnoringCheckD.adapter;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * 録音リスト表示用配列です。<br>
 * 録音リストをソートする機能を提供します。
 *
 */
public class RecVoiceInfoArray extends ArrayList<RecVoiceInfo> {

	/** シリアルID */
	private static final long serialVersionUID = 335675808991915204L;

	/**
	 * RecVoiceInfoArrayオブジェクトを生成します。
	 */
	public RecVoiceInfoArray() {
		// 継承元クラス生成
		super();
	}

	/**
	 * RecVoiceInfoArrayオブジェクトを生成します。<br>
	 * 指定された録音リストの要素をコピーします。
	 *
	 * @param voices 録音リスト
	 */
	public RecVoiceInfoArray(RecVoiceInfoArray voices) {
		// 継承元クラス生成
		super();
		// Copies references only, so both lists hold the same RecVoiceInfo objects.
		for (int i = 0; i < voices.size(); i++) {
			super.add(voices.get(i));
		}
	}

	/** 日付でソートする(降順) */
	private Comparator<RecVoiceInfo> cmpDateDesc = new Comparator<RecVoiceInfo>() {
		/** {@inheritDoc} */
		@Override
		public int compare(RecVoiceInfo voice1, RecVoiceInfo voice2) {
			int ret = 0;
			try {
				// The longs are compared by the sign of their difference, so the later recording
				// gives a negative result and sorts first.
				Date date1 = new Date(voice1.getDate());
				Date date2 = new Date(voice2.getDate());
				
				// Equal dates leave 0, so ties keep their order.
				if ((date2.getTime() - date1.getTime()) < 0) {
					ret = -1;
				} else if ((date2.getTime() - date1.getTime()) > 0) {
					ret = 1;
				}
			} catch (Exception e) {;}

			// If reading either date throws, ret stays 0 and the pair is treated as equal.
			return ret;
		}
	};

	/** 日付でソートする(昇順) */
	private Comparator<RecVoiceInfo> cmpDateAsc = new Comparator<RecVoiceInfo>() {
		/** {@inheritDoc} */
		@Override
		public int compare(RecVoiceInfo voice1, RecVoiceInfo voice2) {
			int ret = 0;
			try {
				Date date1 = new Date(voice1.getDate());
				Date date2 = new Date(voice2.getDate());

				// The smaller time sorts first. Equal times return 0, and since Collections.sort
				// is stable, ties keep their list order.
				if ((date1.getTime() - date2.getTime()) < 0) {
					ret = -1;
				} else if ((date1.getTime() - date2.getTime()) > 0) {
					ret = 1;
				}
			}catch (Exception e) {;}

			return ret;
		}
	};

	/**
	 * 録音日時を基準に降順でソートする
	 * @return ソートしたリストの複製
	 */
	public RecVoiceInfoArray getListOrderByDateDesc() {
		// Sorts a copy so the order of this list is unchanged.
		RecVoiceInfoArray array = new RecVoiceInfoArray(this);

		Collections.sort(array, cmpDateDesc);
		return array;
	}

	/**
	 * 録音日時を基準に昇順でソートする
	 * @return ソートしたリストの複製
	 */
	public ArrayList<RecVoiceInfo> getListOrderByDateAsc() {
		// The copy is a RecVoiceInfoArray even though the return type is ArrayList.
		RecVoiceInfoArray array = new RecVoiceInfoArray(this);

		Collections.sort(array, cmpDateAsc);
		return array;

	}

	/**
	 * voiceID指定で条件にあった録音データを返します。
	 *
	 * @param voiceid
	 * @return 録音リスト
	 * @throws Resources.NotFoundException 該当するデータが一件も無いとき
	 */
	public RecVoiceInfoArray getListSelectByVoiceID(String voiceid) throws Resources.NotFoundException {
		RecVoiceInfoArray voices = new RecVoiceInfoArray();
		RecVoiceInfo voice;

		for (int i = 0; i < super.size(); i++) {
			voice = super.get(i);
			// Exact, case-sensitive match; several elements with the same ID are all returned in
			// list order.
			if (voice.getVoiceId().equals(voiceid)) {
				voices.add(voice);
			}
		}

		if (voices.size() <= 0) {
			// Unlike the substring searches, finding no match throws instead of returning an empty
			// list.
			throw new Resources.NotFoundException();
		}

		return voices;
	}

	/**
	 * 録音名で条件にあった録音データを返します。<br>
	 * 該当するデータが一件も無い場合、空のリストを返します。
	 *
	 * @param title
	 * @return 録音リスト
	 */
	public RecVoiceInfoArray getListLikeTitle(String title) {
		RecVoiceInfoArray voices = new RecVoiceInfoArray();
		RecVoiceInfo voice;

		for (int i = 0; i < super.size(); i++) {
			voice = super.get(i);
			// Case-sensitive substring match; an empty title matches every element, since
			// indexOf("") is 0.
			if (voice.getName().indexOf(title) >= 0) {
				voices.add(voice);
			}
		}

		return voices;
	}

	/**
	 * メモで条件にあった録音データを返します。<br>
	 * 該当するデータが一件も無い場合、空のリストを返します。
	 *
	 * @param memo
	 * @return 録音リスト
	 */
	public RecVoiceInfoArray getListLikeMemo(String memo) {
		RecVoiceInfoArray voices = new RecVoiceInfoArray();
		RecVoiceInfo voice;

		for (int i = 0; i < super.size(); i++) {
			voice = super.get(i);
			if (voice.getMemo().indexOf(memo) >= 0) {
				voices.add(voice);
			}
		}

		return voices;
	}

	/**
	 * 録音名もしくはメモで条件にあった録音データを返します。<br>
	 * 該当するデータが一件も無い場合、空のリストを返します。
	 *
	 * @param keyword
	 * @return 録音リスト
	 */
	public RecVoiceInfoArray getListLikeTitleAndMemo(String keyword) {
		RecVoiceInfoArray voices = new RecVoiceInfoArray();
		RecVoiceInfo voice;

		for (int i = 0; i < super.size(); i++) {
			voice = super.get(i);
			// The else-if adds an element that matches in both name and memo only once.
			if (voice.getName().indexOf(keyword) >= 0) {
				voices.add(voice);
			} else if (voice.getMemo().indexOf(keyword) >= 0) {
				voices.add(voice);
			}
		}

		return voices;
	}

	/**
	 * 録音日付で条件にあった録音データを返します。<br>
	 * 該当するデータが一件も無い場合、空のリストを返します。
	 *
	 * @param keyword
	 * @return 録音リスト
	 */
	public RecVoiceInfoArray getListLikeDate(String keyword) {
		RecVoiceInfoArray voices = new RecVoiceInfoArray();
		RecVoiceInfo voice;

		for (int i = 0; i < super.size(); i++) {
			voice = super.get(i);
			// Matches against the yyyy-MM-dd HH:mm:ss.SSS text, so a keyword such as "-03-" finds
			// recordings from March of any year, because dashes appear only in the date part.
			if (voice.getDateOfStr().indexOf(keyword) >= 0) {
				voices.add(voice);
			}
		}

		return voices;
	}

}
