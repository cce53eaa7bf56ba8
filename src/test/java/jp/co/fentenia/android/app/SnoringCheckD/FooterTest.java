package jp.co.fentenia.android.app.SnoringCheckD;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/** The footer's "top" and "user" buttons. */
@RunWith(RobolectricTestRunner.class)
public class FooterTest {
	private Context ctx;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ctx = RuntimeEnvironment.getApplication();
	}

	@Test
	public void topReturnsToTheMenuLastUsedAndUserOpensTheProfile() {
		ctx.getSharedPreferences(ctx.getString(R.string.preferences_user), Context.MODE_PRIVATE).edit()
				.putString(ctx.getString(R.string.user_param_suid), "member1").commit();
		Activity screen = null;
		for (Class<? extends Activity> top : new Class[] { RecCalendarActivity.class, RecListActivity.class }) {
			Intent intent = new Intent(ctx, top).putExtra(ctx.getString(R.string.extra_userid), "member1")
					.putExtra(ctx.getString(R.string.extra_rectmpkey), "");
			screen = Robolectric.buildActivity(top, intent).setup().get();
			screen.findViewById(R.id.menu_info).performClick();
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
