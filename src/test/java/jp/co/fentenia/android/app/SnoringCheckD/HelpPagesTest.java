/*
 * Checks where the help menu and the info, privacy and sample buttons lead: each action must start
 * the about screen, and building that screen from the started intent must load the expected page
 * into its WebView. Help items are picked by index in the menu dialog; HELP_PAGES pairs indexes
 * with page strings and leaves out 2 and 3. Other tests cover a mail link inside a page and the My
 * menu item. My menu should hand over to another screen when the stub servers answer, and
 * otherwise show the communication error and keep the about screen open.
 */
package jp.co.fentenia.android.app.SnoringCheckD;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.Date;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import jp.co.fentenia.android.app.SnoringCheckD.task.AnalyzeUploadResult;
import jp.co.fentenia.stubs.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The help menu's pages, the info, privacy and sample buttons, mail links and "My menu". */
@RunWith(RobolectricTestRunner.class)
public class HelpPagesTest {
	/** ヘルプメニューの項目と、それが開くページ (2: マイメニュー, 3: 完全削除 は別の仕事) */
	private static final int[][] HELP_PAGES = { { 0, R.string.about_howto }, { 1, R.string.about_supervise },
			{ 4, R.string.about_lineup }, { 5, R.string.about_article }, { 6, R.string.about_privacy },
			{ 7, R.string.about_contact } };
	private Context ctx;

	@Before
	public void setUp() {
		ctx = Host.member("member1");
	}

	@After
	public void tearDown() {
		// Runs after every test, including those that never started the stubs.
		StubServers.stop();
	}

	/** 開かれた画面がヘルプ画面で、その WebView が page の URL を読み込んだことを確かめる */
	private AboutMenuActivity assertOpens(Activity from, int page) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(AboutMenuActivity.class.getName(), intent.getComponent().getClassName());
		// The started intent is only recorded, so the about screen is built from it to see which
		// URL it loads.
		AboutMenuActivity about = Robolectric.buildActivity(AboutMenuActivity.class, intent).setup().get();
		assertEquals(ctx.getString(page), shadowOf((WebView) about.findViewById(R.id.webview)).getLastLoadedUrl());
		return about;
	}

	private static void helpItem(Activity screen, int item) {
		screen.findViewById(R.id.menu_help).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@Test
	public void helpItemsInfoPrivacyAndSampleOpenTheirPages() throws Exception {
		// An analysed record is needed so the list can later open the analysis screen that holds
		// the sample button.
		Records.makeAnalysed(ctx, "member1", new Date(), "req1");
		RecListActivity list = Host.open(RecListActivity.class, "member1");
		for (int[] helpPage : HELP_PAGES) {
			helpItem(list, helpPage[0]);
			assertOpens(list, helpPage[1]);
		}
		list.findViewById(R.id.menu_info).performClick();
		// The info button leads to a different page than any help item.
		assertOpens(list, R.string.about_archive);

		list.findViewById(R.id.menu_user).performClick();
		Intent profile = shadowOf(list).getNextStartedActivityForResult().intent;
		Activity user = Robolectric.buildActivity(UserInfoActivity.class, profile).setup().get();
		user.findViewById(R.id.user_privacy).performClick();
		assertOpens(user, R.string.about_privacy);

		Activity analysis = RecAnalysisActivityTest.openFromList(list);
		analysis.findViewById(R.id.analysis_sample_btn).performClick();
		assertOpens(analysis, R.string.about_sample);
	}

	@Test
	public void mailLinkInAPageHandsOverToMail() {
		RecListActivity list = Host.open(RecListActivity.class, "member1");
		helpItem(list, 7);
		AboutMenuActivity contact = assertOpens(list, R.string.about_contact);
		WebView page = contact.findViewById(R.id.webview);
		// Calls the WebView client as a tap on a mail link would; the screen must then start
		// ACTION_SENDTO carrying the same mailto URI.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mailto:support@example.com");
		Intent mail = shadowOf(contact).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:support@example.com", mail.getDataString());
	}

	/** ヘルプ画面から「マイメニュー」を選ぶ */
	private AboutMenuActivity myMenu() {
		RecListActivity list = Host.open(RecListActivity.class, "member1");
		helpItem(list, 0);
		AboutMenuActivity about = assertOpens(list, R.string.about_howto);
		// Item 2 is chosen from the help menu on the about screen itself, not on the list.
		helpItem(about, 2);
		return about;
	}

	@Test
	public void myMenuRunsTheMembershipRequest() throws Exception {
		StubServers.start();
		AboutMenuActivity about = myMenu();
		// Waits up to 10 seconds for the asynchronous membership request; the started screen's
		// HTML must contain a CancelRegistration() call, and the about screen must finish.
		Intent docomo = Host.nextStarted(about, 10000);
		assertEquals(DocomoIFActivity.class.getName(), docomo.getComponent().getClassName());
		assertTrue(docomo.getStringExtra(ctx.getString(R.string.extra_showhtml)).contains("CancelRegistration()"));
		assertTrue(about.isFinishing());
	}

	@Test
	public void myMenuWithTheServiceUnreachableShowsTheCommunicationError() throws Exception {
		AboutMenuActivity about = myMenu();
		// The stubs are never started in this test, so the request cannot connect; the wait's
		// result is ignored and the next assertion reports a timeout as a title mismatch.
		Host.idleUntil(10000, () -> AnalyzeUploadResult.ERROR_HTTP.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		assertEquals(AnalyzeUploadResult.ERROR_HTTP, String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		assertNull(shadowOf(about).getNextStartedActivity());
		assertFalse(about.isFinishing());
	}
}
