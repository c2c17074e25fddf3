package com.bellatro.tcrm.contacts;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.bellatro.baseframework.app.JTSelectableDialog;
import com.bellatro.tcrm.Driver;
import com.bellatro.tcrm.R;

import org.robolectric.shadows.ShadowDialog;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Steps of the customers tab shared by the contacts and firm tests. */
public final class Customers {

	private Customers() {
	}

	/** Waits for the first sync after login, then opens the customers tab of the main screen. */
	public static void openTab(Activity main) throws Exception {
		Driver.awaitSync();
		Driver.click(main, R.id.main_tab_customer);
		Driver.waitFor(() -> true);
	}

	public static List texts(Activity a) {
		return new List(Driver.texts(a.getWindow().getDecorView()));
	}

	/** The texts a screen shows, with a readable message when one is missing. */
	public static final class List {
		final java.util.List<String> all;

		List(java.util.List<String> all) {
			this.all = all;
		}

		public boolean has(String text) {
			return all.contains(text);
		}

		public void expect(String... texts) {
			for (String t : texts) assertTrue(t + " not in " + all, all.contains(t));
		}
	}

	/** The first view with this id that is on screen (several tabs keep views with the same ids). */
	public static View shown(Activity a, int id) {
		View v = shown(a.getWindow().getDecorView(), id);
		assertNotNull("nothing shown with id " + a.getResources().getResourceEntryName(id), v);
		return v;
	}

	static View shown(View v, int id) {
		if (!v.isShown()) return null;
		if (v.getId() == id) return v;
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = shown(g.getChildAt(i), id);
				if (f != null) return f;
			}
		}
		return null;
	}

	public static <T> T shownOf(View v, Class<T> type) {
		if (!v.isShown()) return null;
		if (type.isInstance(v)) return type.cast(v);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				T f = shownOf(g.getChildAt(i), type);
				if (f != null) return f;
			}
		}
		return null;
	}

	/** The list on screen (the sticky list's inner list when it is one). */
	public static ListView list(Activity a) {
		Driver.settle(() -> shownOf(a.getWindow().getDecorView(), ListView.class) != null);
		StickyListHeadersListView sticky = shownOf(a.getWindow().getDecorView(), StickyListHeadersListView.class);
		return sticky != null ? sticky.getWrappedList() : shownOf(a.getWindow().getDecorView(), ListView.class);
	}

	/** Taps the row of the list that shows the text, as a finger would (the row's own listener, else the list's). */
	public static void tapRow(ListView list, String text) {
		Driver.settle(() -> Driver.texts(list).contains(text));
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (Driver.texts(row).contains(text)) {
				View own = clickable(row, text);
				if (own != null) assertTrue(own.performClick());
				else assertTrue(list.performItemClick(row, list.getFirstVisiblePosition() + i, list.getItemIdAtPosition(list.getFirstVisiblePosition() + i)));
				return;
			}
		}
		throw new AssertionError("no row " + text + " in " + Driver.texts(list));
	}

	private static View clickable(View v, String text) {
		if (v.hasOnClickListeners() && !(v instanceof android.widget.Button)) return v;
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				if (Driver.texts(g.getChildAt(i)).contains(text)) {
					View f = clickable(g.getChildAt(i), text);
					if (f != null) return f;
				}
			}
		}
		return null;
	}

	/** Picks an entry of the choice dialog that is open (new contact: 手动输入, 扫描名片, ...). */
	public static void choose(int position) {
		Dialog d = null;
		for (Dialog x : ShadowDialog.getShownDialogs()) if (x instanceof JTSelectableDialog && x.isShowing()) d = x;
		assertNotNull("no choice dialog", d);
		ListView lv = (ListView) d.findViewById(R.id.selectable_id);
		assertTrue(lv.performItemClick(lv.getChildAt(position), position, position));
	}

	/** The input of a row of the contact form (dynamic form), found by its label. */
	public static EditText field(Activity a, String label) {
		ViewGroup form = (ViewGroup) a.findViewById(R.id.content_ll);
		for (int i = 0; i < form.getChildCount(); i++) {
			View row = form.getChildAt(i);
			if (Driver.texts(row).contains(label)) return shownOf(row, EditText.class);
		}
		throw new AssertionError("no field " + label);
	}

	/** From the customers tab: 新建 → 手动输入, the form of a new contact. */
	public static Activity newContact(Activity main) throws Exception {
		assertTrue(shown(main, R.id.header_right_view).performClick());
		choose(0);
		return Driver.next(main);
	}

	/** Fills name and mobile, saves, and waits until the form has closed. */
	public static void save(Activity edit, String name, String mobile) {
		field(edit, "姓名").setText(name);
		if (mobile != null) field(edit, "手机").setText(mobile);
		Driver.click(edit, R.id.header_right_view);
		Driver.waitFor(edit::isFinishing);
	}

	/** The account logged in on this device. */
	public static String uid() {
		return com.bellatro.tcrm.app.Account.getAccount(org.robolectric.RuntimeEnvironment.getApplication()).getUid();
	}

	/** Every view under v, itself first. */
	public static java.util.List<View> all(View v) {
		java.util.List<View> out = new java.util.ArrayList<View>();
		out.add(v);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) out.addAll(all(g.getChildAt(i)));
		}
		return out;
	}

	/** The popup window shown last (the app's pops are PopupWindows). */
	public static android.widget.PopupWindow popup() {
		return org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Switches the contacts screen to one of its four tabs (contact_customer, contact_firm, contact_member, contact_opportunity). */
	public static void tab(Activity main, int id) {
		assertTrue(shown(main, id).performClick());
		Driver.waitFor(() -> true);
	}
}
