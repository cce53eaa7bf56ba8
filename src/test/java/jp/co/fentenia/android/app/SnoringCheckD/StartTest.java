/*
 * Checks which screen LauncherActivity opens, based on what is saved in preferences. No member id
 * leads to the sign-in page in DocomoIFActivity, and a login this month with a profile leads to
 * the calendar or list screen. No profile leads to UserInfoActivity, and a login in an earlier
 * month leads to the status check page. Each test starts the stub servers, saves the member
 * through member, then launches and asserts the class of the first intent started.
 */
package jp.co.fentenia.android.app.SnoringCheckD;

import static org.junit.Assert.*;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import jp.co.fentenia.stubs.MembershipStandIn;
import jp.co.fentenia.stubs.StubServers;

/** 起動 (LauncherActivity): 保存された会員情報とプロフィールに応じて開く画面 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private Context mContext;
	private SharedPreferences mPrefs;

	@Before
	public void setUp() throws Exception {
		StubServers.start();
		mContext = RuntimeEnvironment.getApplication();
		mPrefs = Host.preferences(mContext);
	}

	@After
	public void tearDown() {
		StubServers.stop();
	}

	/** 会員 id、最終ログイン、プロフィールの有無を保存する */
	private void member(long lastLogin, boolean profile) {
		// commit writes synchronously, so the launcher built next reads these values.
		mPrefs.edit().putString(mContext.getString(R.string.user_param_suid), "member7")
				.putLong(mContext.getString(R.string.user_param_lastlogin), lastLogin)
				.putBoolean(mContext.getString(R.string.user_param_enabled), profile).commit();
	}

	/** 起動し、アプリが次に開いた画面のインテントを返す */
	private Intent start(Class<?> expected) throws Exception {
		// If no intent is started, the null fails the test with an exception rather than an
		// assertion.
		Intent next = Host.nextStarted(Robolectric.setupActivity(LauncherActivity.class), 10000);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	private String page(Intent next) {
		// This is the HTML handed to DocomoIFActivity; the tests look for the script call it runs.
		return next.getStringExtra(mContext.getString(R.string.extra_showhtml));
	}

	@Test
	public void withoutMemberIdThePageOfTheSignInServiceOpens() throws Exception {
		assertTrue(page(start(DocomoIFActivity.class)).contains("submit.CancelRegistration()"));
	}

	@Test
	public void memberOfThisMonthWithProfileOpensTheTopMenuLastUsed() throws Exception {
		member(System.currentTimeMillis(), true);
		// With no top menu saved, the calendar opens and carries the member id.
		Intent calendar = start(RecCalendarActivity.class);
		assertEquals("member7", calendar.getStringExtra(mContext.getString(R.string.extra_userid)));
		// Saving top menu 1 switches the same launch to the list screen.
		mPrefs.edit().putInt(mContext.getString(R.string.user_param_topmenu), 1).commit();
		start(RecListActivity.class);
	}

	@Test
	public void memberWithoutProfileOpensTheProfileScreen() throws Exception {
		member(System.currentTimeMillis(), false);
		start(UserInfoActivity.class);
	}

	@Test
	public void lastLoginInAnEarlierMonthRunsTheStatusCheckWithTheId() throws Exception {
		Calendar lastMonth = Calendar.getInstance();
		lastMonth.add(Calendar.MONTH, -1);
		// A login stamp from last month makes the launcher run the status check.
		member(lastMonth.getTimeInMillis(), true);
		MembershipStandIn.setPaid(true);
		// 会員 id を送ったときだけ、会員の確認を続けるページが返る
		assertTrue(page(start(DocomoIFActivity.class)).contains("submit.CompleteStatusCheck()"));
	}
}
