package com.bellatro.tcrm;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bellatro.tcrm.sign.ui.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.CrmServer;

/** Drives the app under Robolectric as a user would, against the local server started in-process. */
public final class Driver {

	public static final String PASSWORD = "secret12";
	private static CrmServer server;
	private static int phones;

	static {
		// The server address setting of the app (BaseProxy and the image, document and upload hosts), given before any screen starts.
		System.setProperty("crm.server", address());
	}

	private Driver() {
	}

	public static CrmServer server() {
		if (server == null) {
			try {
				server = CrmServer.start(0);
			} catch (java.io.IOException e) {
				throw new AssertionError(e);
			}
		}
		return server;
	}

	public static String address() {
		return "http://127.0.0.1:" + server().port() + "/";
	}

	/** Runs the main looper, and lets the HTTP threads answer, until the condition holds (at most 30 s). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets the main looper's clock run on, e.g. past the welcome screen's delay. */
	public static void pass(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Starts the activity the manifest names as the launcher. */
	public static Activity launch() throws ClassNotFoundException {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		assertTrue("no launcher in the manifest", !found.isEmpty());
		main.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name);
		return start(main);
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the screen that the given one opened last, as Android would. */
	public static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen was opened from " + from.getClass().getSimpleName(), intent);
		return start(intent);
	}

	/** Waits for the given screen to open one, then starts it. */
	public static <T extends Activity> T awaitNext(Activity from) throws ClassNotFoundException {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return start(next[0]);
	}

	public static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	public static void click(Activity screen, int id) {
		assertTrue(screen.findViewById(id).performClick());
	}

	/** Points the app at the local server through the login screen's address dialog (long-press on the logo). */
	public static void pointAtServer(LoginActivity login) {
		// The logo's listener opens the dialog and reports the long press as not consumed (returns false).
		login.findViewById(R.id.home_logo).performLongClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue("no address dialog", dialog != null && dialog.isShowing());
		EditText field = (EditText) shadowOf(dialog).getView();
		field.setText(address());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A new phone number, so each registration is a new account. */
	public static String newPhone() {
		return String.format("139%08d", (System.nanoTime() / 1000 + ++phones) % 100000000L);
	}

	/** Registers a trial account on the server the way the registration screens do, and returns its phone. */
	public static String registerOnServer() throws Exception {
		String phone = newPhone();
		post("outside/register/obtainvcode", "account=" + phone + "&sendType=0");
		String code = server().lastVerifyCode(phone);
		post("outside/register/confirm", "data=" + java.net.URLEncoder.encode("{\"name\":\"张三\",\"mobile\":\"" + phone
				+ "\",\"password\":\"" + PASSWORD + "\",\"verifyCode\":\"" + code
				+ "\",\"companyName\":\"测试公司\",\"teamSize\":\"1-10人\"}", "UTF-8"));
		return phone;
	}

	private static String post(String path, String body) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(address() + path + ".json").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.getOutputStream().write(body.getBytes("UTF-8"));
		String reply = new String(c.getInputStream().readAllBytes(), "UTF-8");
		assertTrue(reply, reply.contains("\"retCode\":1"));
		return reply;
	}

	/** Logs in from the login screen and returns the main screen. */
	public static Activity logIn(LoginActivity login, String phone) throws ClassNotFoundException {
		pointAtServer(login);
		type(login, R.id.company_domain, phone);
		type(login, R.id.account_input, phone);
		type(login, R.id.password_input, PASSWORD);
		click(login, R.id.login_btn);
		return awaitNext(login);
	}

	/** From a fresh start to the main screen with a new trial account. */
	public static Activity startLoggedIn() throws Exception {
		String phone = registerOnServer();
		LoginActivity login = start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		return logIn(login, phone);
	}

	/** The texts a person sees on the screen, in order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				out.add(t.toString());
			} else if (((TextView) v).getHint() != null) {
				out.add("[" + ((TextView) v).getHint() + "]");
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	public static File screens() {
		File dir = new File("target/screens");
		dir.mkdirs();
		return dir;
	}

	/** From a fresh start to the main screen as a member (account) of the company registered under domain. */
	public static Activity startLoggedIn(String domain, String account) throws Exception {
		LoginActivity login = start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		login.findViewById(R.id.home_logo).performLongClick(); // the listener shows the address dialog and returns false
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText(address());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		type(login, R.id.company_domain, domain);
		type(login, R.id.account_input, account);
		type(login, R.id.password_input, PASSWORD);
		click(login, R.id.login_btn);
		return awaitNext(login);
	}

	/** Opens the office tab of the main screen, waits for the permissions of the team sync, taps a tile and starts its screen. */
	public static <T extends Activity> T officeTile(Activity main, int position) throws ClassNotFoundException {
		click(main, R.id.main_tab_office);
		waitFor(() -> !com.bellatro.tcrm.db.SharePref.getFunctionPermission().isEmpty());
		android.widget.GridView grid = (android.widget.GridView) main.findViewById(R.id.office_gv);
		waitFor(() -> grid.getChildCount() > position);
		assertTrue(grid.getChildAt(position).performClick());
		return next(main);
	}

	/** Hands the result the finished screen set back to the screen that started it for a result, as Android would. */
	public static void giveResult(Activity caller, Activity finished) {
		assertTrue(finished.getClass().getSimpleName() + " did not finish", finished.isFinishing());
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Calls the server as a member of the company registered under domain (logged in as the app logs in), to play the other side of a job. */
	public static com.google.gson.JsonObject postAs(String domain, String account, String path, String dataJson) throws Exception {
		java.security.MessageDigest md5 = java.security.MessageDigest.getInstance("MD5");
		String password = String.format("%032x", new java.math.BigInteger(1, md5.digest(PASSWORD.getBytes("UTF-8"))));
		com.google.gson.JsonObject user = com.google.gson.JsonParser.parseString(post("v11/user/login", "data="
				+ java.net.URLEncoder.encode("{\"companyDomain\":\"" + domain + "\",\"account\":\"" + account
				+ "\",\"password\":\"" + password + "\"}", "UTF-8"))).getAsJsonObject().getAsJsonObject("data");
		return com.google.gson.JsonParser.parseString(post(path, "token=" + user.get("token").getAsString() + "&uid="
				+ user.getAsJsonObject("user").get("id").getAsString() + "&data=" + java.net.URLEncoder.encode(dataJson, "UTF-8"))).getAsJsonObject();
	}

	/** Calls the local server as the account logged in on this device (its uid and token), as its admin console would; returns the reply. */
	public static String api(String path, String data) throws Exception {
		com.bellatro.tcrm.app.Account a = com.bellatro.tcrm.app.Account.getAccount(RuntimeEnvironment.getApplication());
		return post(path, "uid=" + a.getUid() + "&token=" + a.getToken() + "&data=" + java.net.URLEncoder.encode(data, "UTF-8"));
	}

	/** Like waitFor, but lets the main looper's clock run on too, so that layout passes and posted delays happen. */
	public static void settle(BooleanSupplier condition) {
		waitFor(() -> {
			pass(20);
			return condition.getAsBoolean();
		});
	}

	/** Waits for the row of a list that shows the text and returns it. */
	public static View row(android.widget.AbsListView list, String text) {
		View[] found = new View[1];
		settle(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				if (texts(list.getChildAt(i)).contains(text)) {
					found[0] = list.getChildAt(i);
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** Lets the clock run (the home screen starts its sync a second after the team sync) until the next full sync has finished. */
	public static void awaitSync() throws InterruptedException {
		final boolean[] done = new boolean[1];
		Object listener = new Object() {
			@com.squareup.otto.Subscribe
			public void on(com.bellatro.tcrm.app.BusEvent event) {
				done[0] |= event == com.bellatro.tcrm.app.BusEvent.Sync_Bus_Event;
			}
		};
		com.bellatro.tcrm.app.NoteApplication.bus.register(listener);
		try {
			long start = System.currentTimeMillis(), end = start + 60000, retry = start + 15000;
			while (!done[0]) {
				assertTrue("no sync finished", System.currentTimeMillis() < end);
				if (System.currentTimeMillis() > retry) {
					pullHome();
					retry += 15000;
				}
				pass(100);
				Thread.sleep(20);
			}
		} finally {
			com.bellatro.tcrm.app.NoteApplication.bus.unregister(listener);
		}
	}

	/**
	 * Pulls the home screen down again, as a person does when a sync did not get through: async-http 1.4.5 shares one
	 * HttpContext among its threads, so under load a request now and then fails with "Connection has been shut down".
	 */
	public static void pullHome() {
		android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
		for (String name : windows.getViewRootNames()) {
			View pull = windows.getRootView(name).findViewById(R.id.pull_refresh_scrollview);
			if (pull instanceof com.handmark.pulltorefresh.library.PullToRefreshScrollView && pull.isShown()) {
				((com.handmark.pulltorefresh.library.PullToRefreshScrollView) pull).onRefreshComplete();
				((com.handmark.pulltorefresh.library.PullToRefreshScrollView) pull).setRefreshing();
			}
		}
	}

	/** Pulls a pull-to-refresh list down with the finger and lets go, as a person refreshes it. */
	public static void pull(View list) {
		long t = android.os.SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f;
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, 5, 0));
		for (int y = 50; y <= 800; y += 50) {
			list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + y, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
		}
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 900, android.view.MotionEvent.ACTION_UP, x, 800, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** In a member chooser (permission.ui.BaseChooseMemberActivity) opened from caller, ticks the named members, confirms and hands the choice back. */
	public static void chooseMembers(Activity caller, Activity chooser, String... names) {
		android.widget.ListView rows = (android.widget.ListView) chooser.findViewById(R.id.item_lv);
		settle(() -> rows.getChildCount() > 0);
		for (String name : names) {
			int i = 0;
			while (!texts(rows.getChildAt(i)).contains(name)) {
				assertTrue(name + " is not offered", ++i < rows.getChildCount());
			}
			rows.performItemClick(rows.getChildAt(i), i, i);
		}
		click(chooser, R.id.header_right_view);
		giveResult(caller, chooser);
	}

	/** In the day picker (permission.ui.DatePickActivity) opened from caller, taps the day this many days after today, confirms and hands it back. */
	public static void pickDay(Activity caller, Activity picker, int days) {
		java.util.Calendar first = java.util.Calendar.getInstance();
		int cell = first.get(java.util.Calendar.DAY_OF_MONTH) - 1 + days;
		first.set(java.util.Calendar.DAY_OF_MONTH, 1);
		cell += (first.get(java.util.Calendar.DAY_OF_WEEK) + 5) % 7; // the grid starts on the Monday on or before the 1st
		ViewGroup rows = (ViewGroup) picker.findViewById(R.id.calendar_cell_layout);
		View day = ((ViewGroup) rows.getChildAt(1 + cell / 7)).getChildAt(cell % 7);
		day.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
		day.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
		click(picker, R.id.header_right_view);
		giveResult(caller, picker);
	}

	/** In a member chooser (BaseChooseMemberActivity), ticks the member with this name and confirms. */
	public static void chooseMember(Activity chooser, String name) {
		android.widget.ListView rows = (android.widget.ListView) chooser.findViewById(R.id.item_lv);
		settle(() -> rows.getChildCount() > 0);
		boolean found = false;
		for (int i = 0; i < rows.getCount(); i++) {
			Object row = rows.getItemAtPosition(i);
			if (row instanceof com.bellatro.tcrm.contacts.scenes.Member && name.equals(((com.bellatro.tcrm.contacts.scenes.Member) row).getName())) {
				found = rows.performItemClick(rows.getChildAt(i - rows.getFirstVisiblePosition()), i, i);
			}
		}
		assertTrue("no member " + name, found);
		click(chooser, R.id.header_right_view);
	}

	/** The cell of the given day in a calendar screen's month grid (calendar_cell_layout: the day names, then the weeks). */
	public static View dayCell(Activity calendar, java.util.Calendar day) throws Exception {
		ViewGroup rows = (ViewGroup) calendar.findViewById(R.id.calendar_cell_layout);
		for (int r = 1; r < rows.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) rows.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++) {
				View cell = row.getChildAt(c);
				java.lang.reflect.Method getDate = cell.getClass().getMethod("getDate");
				getDate.setAccessible(true);
				java.util.Calendar d = (java.util.Calendar) getDate.invoke(cell);
				if (d.get(java.util.Calendar.YEAR) == day.get(java.util.Calendar.YEAR)
						&& d.get(java.util.Calendar.DAY_OF_YEAR) == day.get(java.util.Calendar.DAY_OF_YEAR)) {
					return cell;
				}
			}
		}
		throw new AssertionError("no cell for " + day.getTime());
	}
}
