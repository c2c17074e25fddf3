/*
 * Robolectric test of the launch path: the welcome screen leads to the introduction on the first
 * start and from there to login, while later starts go straight from welcome to login. Driver.pass
 * moves time forward so that the welcome screen moves on to the next activity.
 */
package com.bellatro.tcrm.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bellatro.tcrm.Driver;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.sign.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void firstStartShowsIntroductionThenLogin() throws Exception {
		Activity welcome = Driver.launch();
		assertEquals(WelcomeActivity.class, welcome.getClass());
		Driver.pass(1300);
		Activity intro = Driver.next(welcome);
		assertEquals(IntroductionActivity.class, intro.getClass());
		Driver.click(intro, R.id.goLogin);
		Activity login = Driver.next(intro);
		assertEquals(LoginActivity.class, login.getClass());
		// The password input must be visible, so login opens on its password form.
		assertTrue(login.findViewById(R.id.password_input).isShown());

		// The introduction is shown on the first start only.
		Activity again = Driver.launch();
		Driver.pass(1300);
		assertEquals(LoginActivity.class, Driver.next(again).getClass());
	}
}
