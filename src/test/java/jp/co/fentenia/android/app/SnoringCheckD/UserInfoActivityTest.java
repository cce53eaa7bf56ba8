/*
 * Drives the profile screen in three cases. The first follows a first launch from LauncherActivity
 * through every picker to registration and back to the launcher. The others check the messages for
 * an empty or non-numeric height, and the BMI saved when registering while the weight field still
 * has focus. setUp gives a member with a login stamp of now and no profile flag, so the launcher
 * sends the member to UserInfoActivity for a result. Picker fields are filled through their
 * dialogs, and focus is moved off height and weight so the screen computes BMI.
 */
package jp.co.fentenia.android.app.SnoringCheckD;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import jp.co.fentenia.android.view.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** プロフィール画面: 初回起動からの登録と、入力エラー */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

	private Context ctx;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		ctx = Host.member("member-1");
		prefs = Host.preferences(ctx);
		// A login this month keeps the launcher from going to the status check first.
		prefs.edit().putLong(ctx.getString(R.string.user_param_lastlogin), System.currentTimeMillis()).commit();
	}

	private static void ok(Dialog dialog) {
		Host.press(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	private static String key(Context c, int id) {
		return c.getString(id);
	}

	@Test
	public void firstStartSavesTheProfileAndTheLauncherGoesOnToTheCalendar() throws Exception {
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		// The launcher starts the profile screen for a result, so the screen's answer can be fed
		// back at the end.
		IntentForResult toProfile = Host.nextStartedForResult(launcher, 5000);
		assertEquals(UserInfoActivity.class.getName(), toProfile.intent.getComponent().getClassName());

		UserInfoActivity ui = Robolectric.buildActivity(UserInfoActivity.class, toProfile.intent).setup().get();
		// The screen opens with a dialog, which is dismissed with OK before any input.
		ok(ShadowAlertDialog.getLatestAlertDialog());
		((Spinner) ui.findViewById(R.id.userGender)).setSelection(1);
		ui.findViewById(R.id.userBirthDay).performClick();
		AlertDialog birthday = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) shadowOf(birthday).getView()).updateDate(1975, 4, 6);
		ok(birthday);
		EditText height = ui.findViewById(R.id.userHeight);
		EditText weight = ui.findViewById(R.id.userWeight);
		height.requestFocus();
		height.setText("170");
		weight.requestFocus();
		weight.setText("65");
		// Moving focus off the weight field makes the screen compute BMI: 65 / 1.70² = 22.49,
		// shown as 22.5.
		ui.findViewById(R.id.userGenderLabel).requestFocus();
		assertEquals("22.5", ((TextView) ui.findViewById(R.id.userBMI)).getText().toString());
		ui.findViewById(R.id.userTarget).performClick();
		TimePickerDialog target = (TimePickerDialog) ShadowDialog.getLatestDialog();
		target.updateTime(7, 30);
		ok(target);
		ui.findViewById(R.id.dataStoreTerm).performClick();
		Dialog term = ShadowDialog.getLatestDialog();
		((NumberPicker) term.findViewById(R.id.pref_num_picker)).setValue(14);
		ok(term);
		assertEquals("14日間", ((TextView) ui.findViewById(R.id.dataStoreTerm)).getText().toString());
		ui.findViewById(R.id.buttonRegistUserDetails).performClick();
		// Confirms the registration dialog, which saves the profile and finishes the screen.
		ok(ShadowAlertDialog.getLatestAlertDialog());

		assertTrue(ui.isFinishing());
		assertTrue(prefs.getBoolean(key(ctx, R.string.user_param_enabled), false));
		assertEquals(1, prefs.getInt(key(ctx, R.string.user_param_gender), -1));
		assertEquals(1975, prefs.getInt(key(ctx, R.string.user_param_birth_year), -1));
		assertEquals(5, prefs.getInt(key(ctx, R.string.user_param_birth_month), -1));
		assertEquals(6, prefs.getInt(key(ctx, R.string.user_param_birth_date), -1));
		assertEquals("170", prefs.getString(key(ctx, R.string.user_param_height), null));
		assertEquals("65", prefs.getString(key(ctx, R.string.user_param_weight), null));
		assertEquals("22.5", prefs.getString(key(ctx, R.string.user_param_bmi), null));
		assertEquals(7, prefs.getInt(key(ctx, R.string.user_param_expected_hour), -1));
		assertEquals(30, prefs.getInt(key(ctx, R.string.user_param_expected_min), -1));
		assertEquals(14, prefs.getInt(key(ctx, R.string.user_param_datastore_term), -1));

		// Hands the profile screen's result back to the launcher, which then opens the calendar
		// with the member id.
		shadowOf(launcher).receiveResult(toProfile.intent, shadowOf(ui).getResultCode(), shadowOf(ui).getResultIntent());
		IntentForResult top = shadowOf(launcher).getNextStartedActivityForResult();
		assertEquals(RecCalendarActivity.class.getName(), top.intent.getComponent().getClassName());
		assertEquals("member-1", top.intent.getStringExtra(key(ctx, R.string.extra_userid)));
	}

	@Test
	public void emptyOrNonNumericHeightShowsItsMessageAndSavesNothing() {
		// The screen is opened with CLEAR_TOP and no stored profile. Text goes straight into the
		// birthday, weight and target fields, and height is left empty.
		Intent fromFooter = new Intent(ctx, UserInfoActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		UserInfoActivity ui = Robolectric.buildActivity(UserInfoActivity.class, fromFooter).setup().get();
		ok(ShadowAlertDialog.getLatestAlertDialog());
		((EditText) ui.findViewById(R.id.userBirthDay)).setText("1975/5/6");
		((EditText) ui.findViewById(R.id.userWeight)).setText("65");
		((EditText) ui.findViewById(R.id.userTarget)).setText("7時間30分");

		// The empty height is reported with its own message.
		ui.findViewById(R.id.buttonRegistUserDetails).performClick();
		assertEquals(ctx.getString(R.string.userinfoActivity_msg_inputerr_detail_height),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		EditText height = ui.findViewById(R.id.userHeight);
		height.requestFocus();
		// 17O ends with the letter O, so it is not a number and BMI stays blank.
		height.setText("17O");
		ui.findViewById(R.id.userGenderLabel).requestFocus();
		assertEquals("", ((TextView) ui.findViewById(R.id.userBMI)).getText().toString());
		ui.findViewById(R.id.buttonRegistUserDetails).performClick();
		assertEquals(ctx.getString(R.string.userinfoActivity_msg_inputerr_format_detail_height),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Neither error finishes the screen or writes the profile flag or the height.
		assertFalse(ui.isFinishing());
		assertFalse(prefs.contains(key(ctx, R.string.user_param_enabled)));
		assertFalse(prefs.contains(key(ctx, R.string.user_param_height)));

		// メッセージのダイアログで戻るキーを1回押すと、通知は1回だけ
		MessageManager message = new MessageManager(ui);
		// An array is used so the lambda can count calls.
		int[] events = {0};
		message.setEventListener((status, keyFlg) -> events[0]++);
		message.show();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(1, events[0]);
	}

	@Test
	public void registeringWithTheWeightFieldStillFocusedSavesTheBmiOfTheNewWeight() {
		prefs.edit().putBoolean(key(ctx, R.string.user_param_enabled), true)
				.putInt(key(ctx, R.string.user_param_birth_year), 1975).putInt(key(ctx, R.string.user_param_birth_month), 5)
				.putInt(key(ctx, R.string.user_param_birth_date), 6).putString(key(ctx, R.string.user_param_height), "170")
				.putString(key(ctx, R.string.user_param_weight), "65").putInt(key(ctx, R.string.user_param_expected_hour), 7)
				.putInt(key(ctx, R.string.user_param_expected_min), 30).commit();
		// Opened with a saved profile and no intent extras; unlike the other tests, no dialog is
		// confirmed before input.
		UserInfoActivity ui = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		EditText weight = ui.findViewById(R.id.userWeight);
		weight.requestFocus();
		weight.setText("80");
		// Registering while weight still has focus must use 80: 80 / 1.70² = 27.68, saved as 27.7
		// rather than the 22.5 of the stored 65.
		ui.findViewById(R.id.buttonRegistUserDetails).performClick();
		ok(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("27.7", prefs.getString(key(ctx, R.string.user_param_bmi), null));
	}
}
