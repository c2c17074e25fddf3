/*
 * Runs the sign-in flows of the app under Robolectric from its first launch: reaching login
 * through the welcome and introduction screens, pointing the app at a test server, refusing bad
 * input, signing out, and being sent back to login when the server drops the session. Tests reach
 * the server both through the app's screens and directly over HTTP with post and get. Those two
 * helpers let a test register accounts, end sessions or read uploaded bytes back without the app.
 * The Account singleton is shared by every test, so it is logged out after each one.
 */
package com.bellatro.tcrm.sign;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.bellatro.tcrm.Driver;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.db.SharePref;
import com.bellatro.tcrm.frame.IntroductionActivity;
import com.bellatro.tcrm.frame.MainActivity;
import com.bellatro.tcrm.frame.scenes.QinniuUploadHandler;
import com.bellatro.tcrm.frame.scenes.QinniuUploadRequest;
import com.bellatro.tcrm.net.request.BaseProxy;
import com.bellatro.tcrm.sign.ui.LoginActivity;
import com.bellatro.tcrm.utils.ImageManager;
import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;

import server.CrmServer;

/** Log in (with the server-address setting), refusals, sign out and the token-invalid path, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	/** The account is a process-wide singleton that outlives the test; leave it signed out for the tests after. */
	@After
	public void signOff() {
		// JUnit runs @After methods after a failing test too, so a test that stops halfway still
		// leaves the account signed out.
		Account.getAccount(RuntimeEnvironment.getApplication()).logout();
	}

	/** Launcher -> welcome -> introduction (first start) -> login. */
	static LoginActivity loginFromStart() throws Exception {
		Activity welcome = Driver.launch();
		Driver.pass(1300);
		Activity intro = Driver.next(welcome);
		// The introduction screen appears only on a first start, so this assertion also checks
		// that no earlier start has been recorded.
		assertEquals(IntroductionActivity.class, intro.getClass());
		Driver.click(intro, R.id.goLogin);
		return Driver.next(intro);
	}

	@Test
	public void addressSettingPointsCallsImagesAndUploadsAtServer() throws Exception {
		Activity main = Driver.logIn(loginFromStart(), Driver.registerOnServer());
		assertEquals(MainActivity.class, main.getClass());

		// An upload through the app's Qiniu helper lands on the same server and is served back at the image hosts.
		final JSONObject[] reply = new JSONObject[1];
		byte[] bytes = "头像".getBytes("UTF-8");
		((BaseActivity) main).getHelper().getQiniuUploadHelper().uploadData(bytes, new QinniuUploadRequest(null,
				new QinniuUploadHandler() {
					public void complete(String key, ResponseInfo info, JSONObject response) {
						// A null response is stored as an empty object so the wait below still
						// ends. optString then returns "" for the missing key, and the reads from
						// the image hosts fail instead of hanging.
						reply[0] = response == null ? new JSONObject() : response;
					}

					public void progress(String key, double percent) {
					}
				}, "image/jpeg"));
		Driver.waitFor(() -> reply[0] != null);
		String key = reply[0].optString("key");
		// Reading the same bytes back from both image host bases shows that the address setting
		// has redirected both to the test server.
		assertArrayEquals(bytes, get(BaseProxy.BASE_IMAGE_URL + key));
		assertArrayEquals(bytes, get(ImageManager.QN_HOST + key));
	}

	@Test
	public void logInRefusesEmptyShortAndWrongPasswordThenReachesMain() throws Exception {
		String phone = Driver.registerOnServer();
		LoginActivity login = loginFromStart();
		Driver.pointAtServer(login);
		Driver.type(login, R.id.company_domain, "");
		Driver.click(login, R.id.login_btn);
		// An empty domain is refused on the device with a toast before any request is made.
		assertEquals("请输入公司域名", ShadowToast.getTextOfLatestToast());
		Driver.type(login, R.id.company_domain, phone);
		Driver.type(login, R.id.account_input, phone);
		Driver.type(login, R.id.password_input, "12345");
		Driver.click(login, R.id.login_btn);
		// A five-character password is refused locally, below the length range that the message
		// states.
		assertEquals("密码为6到16位字母或数字", ShadowToast.getTextOfLatestToast());
		Driver.type(login, R.id.password_input, "wrong123");
		Driver.click(login, R.id.login_btn);
		// The wrong-password answer comes from the server asynchronously, so this waits for the
		// toast and then checks that no screen was started.
		Driver.waitFor(() -> ShadowToast.showedToast("用户名或密码错误"));
		assertEquals(null, shadowOf(login).getNextStartedActivity());

		Driver.type(login, R.id.password_input, Driver.PASSWORD);
		Driver.click(login, R.id.login_btn);
		assertEquals(MainActivity.class, Driver.awaitNext(login).getClass());
		assertEquals(phone, Account.getAccount(login).getDomain());
		assertTrue(!Account.getAccount(login).getToken().isEmpty());
	}

	@Test
	public void expiredTrialSignsOutAndIsRefusedWithTheAppsMessage() throws Exception {
		// A trial account on a server of its own, logged in, then aged through the server's stored data.
		Path dir = Files.createTempDirectory("crm-aged-");
		// The port the server reports is kept so that the later restart listens at the same
		// address the app was pointed at.
		CrmServer server = CrmServer.start(0, dir);
		int port = server.port();
		String base = "http://127.0.0.1:" + port + "/";
		String phone = Driver.newPhone();
		post(base + "outside/register/obtainvcode.json", "account=" + phone);
		// Registration goes straight to the server: the verification code is read from the server
		// itself, and the data form field is URL-encoded JSON.
		post(base + "outside/register/confirm.json", "data=" + URLEncoder.encode("{\"name\":\"李四\",\"mobile\":\"" + phone
				+ "\",\"password\":\"" + Driver.PASSWORD + "\",\"verifyCode\":\"" + server.lastVerifyCode(phone)
				+ "\",\"companyName\":\"过期公司\",\"teamSize\":\"1-10人\"}", "UTF-8"));
		LoginActivity first = loginFromStart();
		pointAt(first, base);
		Driver.type(first, R.id.company_domain, phone);
		Driver.type(first, R.id.account_input, phone);
		Driver.type(first, R.id.password_input, Driver.PASSWORD);
		Driver.click(first, R.id.login_btn);
		Activity main = Driver.awaitNext(first);
		// The server is stopped before its stored state is edited, and is started again from the
		// same directory so that it reads the edit.
		server.stop();
		Path state = dir.resolve("state.json");
		// Every expireTime in the stored state is set to 1 millisecond after the epoch, which puts
		// the trial long in the past.
		Files.writeString(state, Files.readString(state).replaceAll("\"expireTime\":\\d+", "\"expireTime\":1"));
		server = CrmServer.start(port, dir);
		try {
			// Me -> 退出登录 -> 确定 still signs the expired account out to the login screen.
			Driver.click(main, R.id.main_tab_me);
			Driver.waitFor(() -> main.findViewById(R.id.logout_btn) != null);
			Driver.click(main, R.id.logout_btn);
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			LoginActivity login = Driver.start(awaitStarted(main, LoginActivity.class));
			assertTrue(TextUtils.isEmpty(Account.getAccount(login).getToken()));
			Driver.type(login, R.id.company_domain, phone);
			Driver.type(login, R.id.account_input, phone);
			Driver.type(login, R.id.password_input, Driver.PASSWORD);
			// Clearing the recorded toasts makes the wait below match only a toast from this login
			// attempt.
			ShadowToast.reset();
			Driver.click(login, R.id.login_btn);
			Driver.waitFor(() -> ShadowToast.showedToast("您的账号已过期，请及时续费"));
			assertEquals(null, shadowOf(login).getNextStartedActivity());
			assertTrue(TextUtils.isEmpty(Account.getAccount(login).getToken()));
		} finally {
			// The variable now holds the restarted server; the first one was stopped before the
			// state was edited.
			server.stop();
		}
	}

	@Test
	public void signOutFromMeTabEndsSessionAndReturnsToLogin() throws Exception {
		Activity main = Driver.startLoggedIn();
		// uid and token are read before signing out, because logout empties the token that the
		// server check needs later.
		String uid = Account.getAccount(main).getUid(), token = Account.getAccount(main).getToken();
		Driver.click(main, R.id.main_tab_me);
		Driver.waitFor(() -> main.findViewById(R.id.logout_btn) != null);
		Driver.click(main, R.id.logout_btn);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent next = awaitStarted(main, LoginActivity.class);
		// The mask ignores every other flag, so the assertion needs both NEW_TASK and CLEAR_TASK
		// and nothing more.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
				next.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
		assertTrue(TextUtils.isEmpty(Account.getAccount(main).getToken()));
		// The old token, sent straight to the server, must now be answered as invalid.
		assertTrue(post(Driver.address() + "user/check/account.json", "uid=" + uid + "&token=" + token)
				.contains("user.token.invalid"));

		// Another account logs in on the same phone and gets its own permissions from the team sync.
		LoginActivity login = Driver.start(next);
		Driver.logIn(login, Driver.registerOnServer());
		// Permissions are stored by SharePref and filled by the team sync after login, so the test
		// waits for them to be non-empty.
		Driver.waitFor(() -> !SharePref.getFunctionPermission().isEmpty());
	}

	@Test
	public void answerTokenInvalidLogsOutToLogin() throws Exception {
		Activity main = Driver.startLoggedIn();
		// The session ends on the server (as when the same account signs out elsewhere).
		post(Driver.address() + "user/logout.json", "uid=" + Account.getAccount(main).getUid() + "&token="
				+ Account.getAccount(main).getToken());
		// Back to the app: the home screen reloads its tables and the server answers user.token.invalid.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		// A pause and resume stands in for returning to the app; the reload on resume is what
		// meets the invalid token.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		Intent next = awaitStarted(main, LoginActivity.class);
		// Only NEW_TASK is required here, unlike the sign-out path, which also checks CLEAR_TASK.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertTrue(ShadowToast.showedToast("您的账号已在其他设备登录"));
		assertTrue(TextUtils.isEmpty(Account.getAccount(main).getToken()));
	}

	/** The address dialog of the login screen, filled with the given address. */
	private static void pointAt(LoginActivity login, String address) {
		// A long press on the logo opens the server-address dialog, whose content view is cast to
		// EditText below.
		login.findViewById(R.id.home_logo).performLongClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText(address);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work posted by the positive button before the test goes
		// on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent awaitStarted(Activity from, Class<?> type) {
		final Intent[] found = new Intent[1];
		Driver.waitFor(() -> {
			Intent i;
			// Every started intent is drained and the last one of the wanted class is kept.
			// Intents of other classes are dropped, so a later call won't see them.
			while ((i = shadowOf(from).getNextStartedActivity()) != null) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
					found[0] = i;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	static String post(String url, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// setDoOutput makes HttpURLConnection send a POST. The form body is written as UTF-8 and
		// the reply is decoded as UTF-8; a non-2xx status throws from getInputStream.
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.getOutputStream().write(body.getBytes("UTF-8"));
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	static byte[] get(String url) throws Exception {
		// Returns the raw bytes at the URL with no decoding, so uploads can be compared byte for
		// byte.
		return new URL(url).openStream().readAllBytes();
	}
}
