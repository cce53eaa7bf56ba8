package jp.co.fentenia.android.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import jp.co.fentenia.android.app.SnoringCheckD.R;

/**
 * A dialog that prompts the user for a number within a provided range.
 */
public class NumberPickerDialog extends AlertDialog
        implements NumberPicker.OnChangedListener, View.OnFocusChangeListener,
        View.OnLongClickListener {

    /**
     * Listener for the positive button. Does nothing when no callback was given; the Cancel button
     * has no listener and only dismisses.
     */
    private DialogInterface.OnClickListener onClickListener =
        new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(mCallback != null) {
                    // Clears focus before reading the value, so the picker can take up any text
                    // still being typed before getCurrent is read.
                    mNumberPicker.clearFocus();
                    mCallback.onNumberSet(mNumberPicker, mNumberPicker.getCurrent());
                }
            }
        };

    /**
     * The callback interface used to indicate the user is done filling in
     * the number (they clicked on the 'Set' button).
     */
    public interface OnNumberSetListener {

        /**
         * @param view The view associated with this listener.
         * @param number The number that was set.
         */
        void onNumberSet(NumberPicker view, int number);
    }

    private final NumberPicker mNumberPicker;
    private final OnNumberSetListener mCallback;
    /**
     * Starting value given to the constructor; later picker changes are not copied back into this
     * field.
     */
    int mCurrent;

    String mTitle;

    // for Bundle
    private static final String CURRENT = "current";

    public NumberPickerDialog(Context context, OnNumberSetListener callBack, int current,
            int start, int end, int speed, String title, String message, String denomi) {
        // Passes theme 0, but the full constructor never uses the theme argument, since it calls
        // super(context).
        this(context, 0, callBack, current, start, end, speed, title, message, denomi);
    }

    /**
     * @param context Parent.
     * @param theme the theme to apply to this dialog
     * @param callBack How parent is notified.
     * @param current The initial value of the dialog.
     * @param start 範囲の最小値
     * @param end 範囲の最大値
     * @param speed 移動量
     * @param title Text for the title.
     * @param message 表示メッセージ
     * @param denomi 単位の表示文字列
     */
    public NumberPickerDialog(Context context, int theme, OnNumberSetListener callBack,
            int current, int start, int end, int speed,
            String title, String message, String denomi) {
        super(context);
        
        mCallback = callBack;
        mCurrent = current;

        mTitle = title;
        updateTitle(mTitle);

        // The positive button is labelled in Japanese and the negative one in English.
        setButton("設定", onClickListener);
        setButton2("Cancel", (DialogInterface.OnClickListener) null);

        LayoutInflater inflater =
            (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; the dialog takes the view through setView below.
        View view = inflater.inflate(R.layout.number_picker_pref, null);

        TextView textMessage = (TextView) view.findViewById(R.id.number_picker_message);
        textMessage.setText(message);

        TextView textDenomi = (TextView) view.findViewById(R.id.number_picker_denomination);
        textDenomi.setText(denomi);

        setView(view);

        // The picker is looked up from the inflated layout, so R.layout.number_picker_pref must
        // contain R.id.pref_num_picker.
        mNumberPicker = (NumberPicker) view.findViewById(R.id.pref_num_picker);
        // The range must be set before setCurrent so the starting value is checked against the new
        // bounds.
        mNumberPicker.setRange(start, end);
        mNumberPicker.setSpeed(speed);
        mNumberPicker.setCurrent(mCurrent);
        mNumberPicker.setOnChangeListener(this);
    }

    public void onNumberChanged(NumberPicker view, int current) {
    }

    /**
     * 外から、カレントの変更を通知。
     * @param newCurrent 新しいカレント値
     */
    public void updateNumber(int newCurrent) {
        this.mNumberPicker.setCurrent(newCurrent);
    }

    private void updateTitle(String title) {
        setTitle(title);
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        // Saves the value shown in the picker, not mCurrent, so a value changed before rotation
        // survives.
        state.putInt(CURRENT, this.mNumberPicker.getCurrent());
        return state;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // getInt returns 0 if the key is missing.
        this.mNumberPicker.setCurrent(savedInstanceState.getInt(CURRENT));
        // Sets the title again after the superclass restores state.
        updateTitle(mTitle);
    }

	@Override
	public boolean onLongClick(View v) {
		return false;
	}

	@Override
	public void onChanged(NumberPicker picker, int oldVal, int newVal) {
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	}
}
