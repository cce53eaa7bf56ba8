/*
 * Drives the membership page end to end under Robolectric. The launcher is started against the
 * stub servers, and the page activity is built from the intent the launcher started. A submit
 * method named in the page HTML is then called on the page's JavaScript interface, and the page's
 * result is handed back to the launcher. Each test then checks the stored member id and what the
 * launcher does next. A last test checks that an error dialog's listener fires once on a back
 * press.
 */
package jp.co.fentenia.android.app.SnoringCheckD;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import jp.co.fentenia.android.app.SnoringCheckD.task.WebTaskResult;
import jp.co.fentenia.stubs.MembershipStandIn;
import jp.co.fentenia.stubs.StubServers;

/** 会員ページ (DocomoIFActivity): ページが JavaScript の submit で返す結果と起動の続き */
@RunWith(RobolectricTestRunner.class)
public class MembershipTest {
	private Context mContext;
	private SharedPreferences mPrefs;
	/**
	 * Set by startAndPress. mPage is the intent the launcher started, and it is reused as the
	 * request intent when the page's result is delivered back.
	 */
	private LauncherActivity mLauncher;
	private Intent mPage;

	@Before
	public void setUp() throws Exception {
		// Started for each test and stopped again in tearDown.
		StubServers.start();
		mContext = RuntimeEnvironment.getApplication();
		// Preferences that hold the member id, which the tests preset and read back through
		// suid().
		mPrefs = Host.preferences(mContext);
	}

	@After
	public void tearDown() {
		StubServers.stop();
	}

	private String suid() {
		// Null when no member id is stored.
		return mPrefs.getString(mContext.getString(R.string.user_param_suid), null);
	}

	/** 起動して会員ページを開き、ページのボタンのように submit.method(...) をページの引数で呼び、結果を起動画面へ返す */
	private void startAndPress(String method) throws Exception {
		mLauncher = Robolectric.setupActivity(LauncherActivity.class);
		// Waits, with a limit of 10000, for the launcher's next started activity, which must be
		// the membership page.
		mPage = Host.nextStarted(mLauncher, 10000);
		DocomoIFActivity page = Robolectric.buildActivity(DocomoIFActivity.class, mPage).setup().get();
		// Matches a call such as submit.CompleteRegistration() or submit.X('abc') in the page
		// HTML. Group 2 is the word inside the quotes; it is null when the call has no argument
		// and an empty string for ''.
		Matcher call = Pattern.compile("submit\\." + method + "\\(('(\\w*)')?\\)")
				.matcher(mPage.getStringExtra(mContext.getString(R.string.extra_showhtml)));
		assertTrue(method + " is offered", call.find());
		Object submit = shadowOf((WebView) page.findViewById(R.id.webview)).getJavascriptInterface("submit");
		// The overload is chosen by the matched shape: a call offered without an argument is
		// invoked with no parameters, and one with a quoted word gets that word as its String.
		if (call.group(2) == null) submit.getClass().getMethod(method).invoke(submit);
		else submit.getClass().getMethod(method, String.class).invoke(submit, call.group(2));
		assertTrue(page.isFinishing());
		// Delivers the page's result code and intent to the launcher as if the page had returned,
		// which is what the launcher's next step depends on.
		shadowOf(mLauncher).receiveResult(mPage, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
	}

	@Test
	public void unpaidCancellingClosesTheApp() throws Exception {
		startAndPress("CancelRegistration");
		assertTrue(mLauncher.isFinishing());
		assertNull(suid());
	}

	@Test
	public void paidRegistrationStoresTheIdAndGoesOnToTheProfile() throws Exception {
		// Set before the launcher starts, so the registration is a paid one.
		MembershipStandIn.setPaid(true);
		startAndPress("CompleteRegistration");
		assertTrue(suid().matches("member\\d+"));
		Intent next = Host.nextStarted(mLauncher, 5000);
		assertEquals(UserInfoActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void releaseOfAnUnpaidMemberClearsTheIdAndClosesTheApp() throws Exception {
		// Presets a stored member id and a last login of 0, so the launcher starts as that member
		// before the release.
		mPrefs.edit().putString(mContext.getString(R.string.user_param_suid), "member7")
				.putLong(mContext.getString(R.string.user_param_lastlogin), 0).commit();
		startAndPress("CompleteRelease");
		assertNull(suid());
		assertTrue(mLauncher.isFinishing());
	}

	@Test
	public void oneBackPressOnTheErrorDialogReportsItOnce() {
		// One-element array so the lambda can count its calls.
		int[] calls = { 0 };
		WebTaskResult result = new WebTaskResult(mContext);
		result.setMessage(WebTaskResult.ERROR_HTTP, "", 500, WebTaskResult.VIEW_CODE);
		result.setEventListener((status, viaBackKey) -> calls[0]++);
		// True means a dialog was shown for the HTTP 500 error.
		assertTrue(result.showForAbnormalStatus());
		Host.back(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(1, calls[0]);
	}
}
