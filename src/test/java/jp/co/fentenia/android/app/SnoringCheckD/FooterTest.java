/*
 * Checks the footer buttons. From both the calendar and list screens, the info button opens the
 * about screen, whose top button must start the originating screen again with member1 and finish
 * with result -11. Opened without a member id, the same top button finishes with -99 and starts
 * nothing. The user button must open the profile screen for a result with request code 32.
 */
package jp.co.fentenia.android.app.SnoringCheckD;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The footer's "top" and "user" buttons. */
@RunWith(RobolectricTestRunner.class)
public class FooterTest {
	private Context ctx;

	@Before
	public void setUp() {
		// Starts with no member id; the first test stores member1 itself.
		ctx = Host.member(null);
	}

	@Test
	public void topReturnsToTheMenuLastUsedAndUserOpensTheProfile() {
		Host.member("member1");
		Activity screen = null;
		// screen is left holding the last one opened, the list screen, for the user button check
		// after the loop.
		for (Class<? extends Activity> top : new Class[] { RecCalendarActivity.class, RecListActivity.class }) {
			screen = Host.open(top, "member1");
			screen.findViewById(R.id.menu_info).performClick();
			// Robolectric only records started intents, so the about screen is built from the
			// recorded intent to click its own buttons.
			Activity about = Robolectric.buildActivity(AboutMenuActivity.class, shadowOf(screen).getNextStartedActivity())
					.setup().get();
			about.findViewById(R.id.menu_top).performClick();
			Intent back = shadowOf(about).getNextStartedActivity();
			assertEquals(top.getName(), back.getComponent().getClassName());
			assertEquals("member1", back.getStringExtra(ctx.getString(R.string.extra_userid)));
			assertEquals(-11, shadowOf(about).getResultCode());
			assertTrue(about.isFinishing());
		}
		screen.findViewById(R.id.menu_user).performClick();
		ShadowActivity.IntentForResult profile = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(UserInfoActivity.class.getName(), profile.intent.getComponent().getClassName());
		assertEquals(32, profile.requestCode);
	}

	@Test
	public void topWithoutAMemberIdClosesWithMinus99() {
		Intent intent = new Intent(ctx, AboutMenuActivity.class).putExtra(ctx.getString(R.string.extra_menu_url),
				ctx.getString(R.string.about_privacy));
		Activity about = Robolectric.buildActivity(AboutMenuActivity.class, intent).setup().get();
		about.findViewById(R.id.menu_top).performClick();
		assertEquals(-99, shadowOf(about).getResultCode());
		assertTrue(about.isFinishing());
		assertNull(shadowOf(about).getNextStartedActivity());
	}
}
