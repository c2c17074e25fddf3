package com.bellatro.tcrm.biz;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bellatro.tcrm.Driver;

/** Finds what a person sees on a screen where several fragments hold views with the same id. */
public final class Screens {

	private Screens() {
	}

	/**
	 * A new app process: on a phone each start has a fresh event bus, while under Robolectric the static bus keeps
	 * the screens of earlier tests subscribed. Call from each test class's @Before.
	 */
	public static void freshProcess() {
		com.bellatro.tcrm.app.NoteApplication.bus = new com.squareup.otto.Bus();
	}

	/** Waits for the first sync after login to end (the home screen says so in a toast). */
	public static void synced(Activity main) {
		String done = main.getString(com.bellatro.tcrm.R.string.sync_success);
		// The home screen starts the sync a second after the team sync; the clock runs on meanwhile.
		long[] retry = { System.currentTimeMillis() + 15000 };
		Driver.waitFor(() -> {
			if (System.currentTimeMillis() > retry[0]) {
				Driver.pullHome();
				retry[0] += 15000;
			}
			Driver.pass(100);
			return done.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		});
	}

	/**
	 * Calls the server over HTTP as the member with this account of the company registered under domain (as the
	 * service's admin console or another member's phone would: the app has no screen for products, and the data of
	 * other members comes from their own phones); returns the reply's data.
	 */
	public static org.json.JSONObject call(String domain, String account, String path, String json) throws Exception {
		java.security.MessageDigest md5 = java.security.MessageDigest.getInstance("MD5");
		String password = String.format("%032x", new java.math.BigInteger(1, md5.digest(Driver.PASSWORD.getBytes("UTF-8"))));
		org.json.JSONObject login = new org.json.JSONObject(post("v11/user/login", "account=" + account + "&companyDomain=" + domain
				+ "&password=" + password)).getJSONObject("data");
		return new org.json.JSONObject(post(path, "uid=" + login.getJSONObject("user").getString("id") + "&token="
				+ login.getString("token") + "&data=" + java.net.URLEncoder.encode(json, "UTF-8")));
	}

	public static org.json.JSONObject seed(String phone, String path, String json) throws Exception {
		return call(phone, phone, path, json);
	}

	/** The businesses the server holds for the member with this account. */
	public static org.json.JSONArray bizsOnServer(String domain, String account) throws Exception {
		String uid = call(domain, account, "user/check/account", "{}").getJSONObject("data").getString("id");
		return call(domain, account, "business/getBusinessByUid", "{\"teamUserId\":\"" + uid + "\"}").getJSONArray("data");
	}

	private static String post(String path, String body) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(Driver.address() + path + ".json").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body.getBytes("UTF-8"));
		String reply = new String(c.getInputStream().readAllBytes(), "UTF-8");
		assertTrue(reply, reply.contains("\"retCode\":1"));
		return reply;
	}

	/** The view on screen that shows exactly these words. */
	public static android.widget.TextView textView(Activity screen, String text) {
		Driver.pass(50);
		View v = findText(screen.getWindow().getDecorView(), text);
		assertNotNull("no " + text + " in " + screen(screen), v);
		return (android.widget.TextView) v;
	}

	/** Taps the words on screen: the click lands on the nearest view, from the text up, that takes clicks. */
	public static void tapText(Activity screen, String text) {
		tapText(screen.getWindow().getDecorView(), text);
	}

	public static void tapText(View root, String text) {
		Driver.pass(50);
		View v = findText(root, text);
		assertNotNull("no " + text + " in " + Driver.texts(root), v);
		if (v instanceof android.widget.CompoundButton) { // a tab or a check box: it toggles itself
			v.performClick();
			Driver.pass(50);
			return;
		}
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
			if (v.getParent() instanceof android.widget.AdapterView) {
				android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
				int at = list.getPositionForView(v);
				assertTrue(list.performItemClick(v, at, list.getItemIdAtPosition(at)));
				Driver.pass(50);
				return;
			}
			v = (View) v.getParent();
		}
		assertTrue(v.performClick());
		Driver.pass(50);
	}

	private static View findText(View v, String text) {
		if (!v.isShown()) {
			return null;
		}
		if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = findText(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** Taps the row of a list that shows the text (the list scrolls to it first, as a finger would). */
	public static void pick(android.widget.AdapterView<?> list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (Driver.texts(row).contains(text)) {
				if (list instanceof ListView) {
					((ListView) list).setSelection(i);
					Driver.pass(50);
				}
				View shown = list.getChildAt(i - list.getFirstVisiblePosition());
				list.performItemClick(shown != null ? shown : row, i, list.getItemIdAtPosition(i));
				Driver.pass(50);
				return;
			}
		}
		throw new AssertionError(text + " not in the list");
	}

	/** The page of the biz tab's pager that is on screen (the others are laid out beside it). */
	public static View page(Activity main) {
		Driver.pass(50);
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) shown(main, com.bellatro.tcrm.R.id.vp_biz_main);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page on screen");
	}

	/** Waits for a popup window to show, and returns it laid out. */
	public static android.widget.PopupWindow popup() {
		android.widget.PopupWindow[] pop = new android.widget.PopupWindow[1];
		Driver.waitFor(() -> (pop[0] = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
				.getLatestPopupWindow()) != null && pop[0].isShowing());
		Driver.pass(50);
		return pop[0];
	}

	/** Waits (running the app meanwhile) until the server shows what the check looks for. */
	public static void onServer(java.util.concurrent.Callable<Boolean> check) {
		Driver.waitFor(() -> {
			try {
				return check.call();
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}

	/** Logs in as the account registered under phone, waits for the first sync and opens the biz tab. */
	public static Activity bizTab(String phone) throws Exception {
		Activity main = Driver.startLoggedIn(phone, phone);
		synced(main);
		Driver.click(main, com.bellatro.tcrm.R.id.main_tab_biz);
		Driver.pass(50);
		return main;
	}

	/** The texts on screen (laid out first). */
	public static java.util.List<String> texts(Activity a) {
		Driver.pass(50);
		return Driver.texts(a.getWindow().getDecorView());
	}

	/** The text field a person finds by its hint. */
	public static android.widget.TextView field(Activity screen, String hint) {
		android.widget.TextView t = findHint(screen.getWindow().getDecorView(), hint);
		assertNotNull("no field " + hint + " in " + Driver.texts(screen.getWindow().getDecorView()), t);
		return t;
	}

	private static android.widget.TextView findHint(View v, String hint) {
		if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getHint() != null
				&& hint.equals(((android.widget.TextView) v).getHint().toString())) {
			return (android.widget.TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				android.widget.TextView f = findHint(((ViewGroup) v).getChildAt(i), hint);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** Hands the result of a finished picker back to the screen that opened it, as Android does. */
	public static void returnTo(Activity from, Activity picker) {
		assertTrue(picker.getClass().getSimpleName() + " did not finish", picker.isFinishing());
		org.robolectric.Shadows.shadowOf(from).receiveResult(picker.getIntent(),
				org.robolectric.Shadows.shadowOf(picker).getResultCode(), org.robolectric.Shadows.shadowOf(picker).getResultIntent());
		Driver.pass(50);
	}

	public static String screen(Activity a) {
		Driver.pass(50);
		return a.getClass().getSimpleName() + " " + Driver.texts(a.getWindow().getDecorView());
	}

	/** The first view with this id that is on screen. */
	public static View shown(Activity screen, int id) {
		Driver.pass(50);
		View v = find(screen.getWindow().getDecorView(), id);
		assertNotNull("nothing shown with id " + screen.getResources().getResourceEntryName(id), v);
		return v;
	}

	public static void tap(Activity screen, int id) {
		assertTrue(shown(screen, id).performClick());
	}

	/** The row of a list that shows the text, clicked as a person would. */
	public static View row(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (Driver.texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError(text + " not in " + Driver.texts(list));
	}

	private static View find(View v, int id) {
		if (!v.isShown()) {
			return null;
		}
		if (v.getId() == id) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = find(g.getChildAt(i), id);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}
}
