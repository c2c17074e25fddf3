package com.bellatro.tcrm.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.tcrm.Driver;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.frame.MainActivity;
import com.bellatro.tcrm.frame.WebContentActivity;
import com.bellatro.tcrm.sign.ui.FreeTryOutActivity;
import com.bellatro.tcrm.sign.ui.LoginActivity;
import com.bellatro.tcrm.sign.ui.RegistActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Trial registration and the forgotten-password reset, from the app's start against the local server. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

	/** The account is a process-wide singleton that outlives the test; leave it signed out for the tests after. */
	@After
	public void signOff() {
		Account.getAccount(RuntimeEnvironment.getApplication()).logout();
	}

	@Test
	public void trialRegistrationFromIntroductionLogsIntoMain() throws Exception {
		// The first start, with the server address given as the setting crm.server (Driver) before the app starts.
		Activity welcome = Driver.launch();
		Driver.pass(1300);
		Activity intro = Driver.next(welcome);
		Driver.click(intro, R.id.freeUse);
		Activity tryout = Driver.next(intro);
		assertEquals(FreeTryOutActivity.class, tryout.getClass());

		// Without the agreement nothing is sent; its link opens the agreement page of the server.
		Driver.click(tryout, R.id.img_agree);
		Driver.click(tryout, R.id.tryout_btn);
		assertEquals("请先阅读并同意服务条款", ShadowToast.getTextOfLatestToast());
		Driver.click(tryout, R.id.img_agree);
		Driver.click(tryout, R.id.tv_protrol);
		WebContentActivity web = Driver.next(tryout);
		String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
		assertTrue(url, url.startsWith(Driver.address() + "outside/user/agreement.htm?"));
		assertTrue(url, new String(SignInTest.get(url), "UTF-8").contains("用户服务协议"));

		// A phone that already has an account is refused with the app's message.
		Driver.type(tryout, R.id.phone_number, Driver.registerOnServer());
		Driver.type(tryout, R.id.et_password, "abc12345");
		Driver.click(tryout, R.id.tryout_btn);
		Driver.waitFor(() -> ShadowToast.showedToast("此账号已存在"));

		String phone = Driver.newPhone();
		Driver.type(tryout, R.id.phone_number, phone);
		Driver.click(tryout, R.id.tryout_btn);
		Activity regist = Driver.awaitNext(tryout);
		assertEquals(RegistActivity.class, regist.getClass());
		// Once the first countdown has run out, "get code" sends a new one and counts down a second a second.
		Driver.pass(61000);
		int toasts = ShadowToast.shownToastCount();
		Driver.click(regist, R.id.tv_verification);
		Driver.waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("验证码发送成功", ShadowToast.getTextOfLatestToast());
		TextView time = (TextView) regist.findViewById(R.id.tv_time);
		assertEquals(" (60s)", time.getText().toString());
		Driver.pass(1000);
		assertEquals(" (59s)", time.getText().toString());
		Driver.type(regist, R.id.et_verification, Driver.server().lastVerifyCode(phone) + "1");
		Driver.type(regist, R.id.et_name, "王五");
		Driver.type(regist, R.id.et_company, "五金商行");
		Driver.click(regist, R.id.tryout_regist_btn);
		Driver.waitFor(() -> ShadowToast.showedToast("验证码错误"));
		Driver.type(regist, R.id.et_verification, Driver.server().lastVerifyCode(phone));
		Driver.click(regist, R.id.tryout_regist_btn);
		assertEquals(MainActivity.class, Driver.awaitNext(regist).getClass());
		assertEquals(phone, Account.getAccount(regist).getDomain());
		assertTrue(tryout.isFinishing());
	}

	@Test
	public void forgottenPasswordResetLogsInWithTheNewPassword() throws Exception {
		String phone = Driver.registerOnServer();
		LoginActivity login = SignInTest.loginFromStart();
		Driver.pointAtServer(login);
		Driver.click(login, R.id.forget_password);
		Activity forget = Driver.next(login);

		Driver.type(forget, R.id.name_et, Driver.newPhone());
		Driver.click(forget, R.id.get_code_btn);
		Driver.waitFor(() -> ShadowToast.showedToast("用户不存在！"));

		Driver.type(forget, R.id.name_et, phone);
		Driver.click(forget, R.id.get_code_btn);
		Driver.waitFor(() -> Driver.server().lastVerifyCode(phone) != null);
		Driver.type(forget, R.id.code_et, Driver.server().lastVerifyCode(phone));
		Driver.click(forget, R.id.submit_btn);
		Activity detail = Driver.awaitNext(forget);
		ListView companies = (ListView) detail.findViewById(R.id.datail_lv);
		Driver.waitFor(() -> companies.getChildCount() == 1);
		assertTrue(companies.getChildAt(0).findViewById(R.id.reset_password_btn).performClick());

		Activity reset = Driver.next(detail);
		Driver.type(reset, R.id.new_password_et, "newpass88");
		Driver.type(reset, R.id.sure_new_password_et, "newpass88");
		Driver.click(reset, R.id.submit_btn);
		assertEquals(MainActivity.class, Driver.awaitNext(reset).getClass());
	}
}
