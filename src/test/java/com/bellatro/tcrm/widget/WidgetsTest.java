/*
 * Drives the app's shared widgets under Robolectric: the date wheel picker, the clearable account
 * field, the pull-to-refresh share list with its picture viewer, the map address picker and the
 * right-hand pop menu. Most tests start logged in and click through screens with Driver; the
 * clearable field test opens the login screen directly. Views are found by id or through shown, a
 * depth-first search over the visible tree, and are moved by synthetic touches from touch and
 * drag. Popups are read back as the application's latest popup, so a check always sees the one
 * shown last. The map test swaps Android's Geocoder for PlacesGeocoder, so place answers come from
 * three fixed places.
 */
package com.bellatro.tcrm.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bellatro.baseframework.widget.JTClearableEditText;
import com.bellatro.tcrm.Driver;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.biz.ui.BizEditActivity;
import com.bellatro.tcrm.contacts.scenes.Customer;
import com.bellatro.tcrm.contacts.ui.CustomerDetailActivity;
import com.bellatro.tcrm.db.SharePref;
import com.bellatro.tcrm.schedule.ui.ApproveStartActivity;
import com.bellatro.tcrm.schedule.ui.WorkShareActivity;
import com.bellatro.tcrm.sign.ui.LoginActivity;
import com.bellatro.tcrm.views.imagescan.PictureViewActivity;
import com.bellatro.tcrm.views.mapadress.AddressResult;
import com.bellatro.tcrm.views.mapadress.MapAdressActivity;
import com.bellatro.tcrm.widget.timepicker.WheelView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

/** The shared widgets, each used on a screen reached from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	@Test
	public void timePickerReturnsThePickedTime() throws Exception {
		Activity main = Driver.startLoggedIn();
		Activity approvals = Driver.officeTile(main, 6);
		GridView types = (GridView) approvals.findViewById(R.id.gridView1);
		assertTrue(types.getChildAt(0).performClick());
		ApproveStartActivity start = Driver.next(approvals);
		Driver.click(start, R.id.approve_start_time_ll);
		View picker = latestPopup().getContentView();
		WheelView year = (WheelView) picker.findViewById(R.id.year);
		WheelView hour = (WheelView) picker.findViewById(R.id.hour);
		WheelView min = (WheelView) picker.findViewById(R.id.min);
		// The wheels have zero height before layout, and drag would then compute a row height of 0
		// and move nothing.
		Driver.waitFor(() -> year.getHeight() > 0);
		// The year wheel's item index counts from 1900, so index 115 means 2015.
		int y0 = 1900 + year.getCurrentItem();
		int m0 = min.getCurrentItem();
		assertEquals(Calendar.getInstance().get(Calendar.YEAR), y0);

		drag(year, 1); // a new year starts the month and day wheels at 1 January
		drag(min, 2);
		assertTrue(picker.findViewById(R.id.submit_btn).performClick());
		// The modulo expects the minute wheel to wrap, so a minute of 58 dragged two rows reads
		// 00; the hour is read after the drags because it is not moved.
		assertEquals(String.format("%d-01-01 %02d:%02d", y0 + 1, hour.getCurrentItem(), (m0 + 2) % 60),
				((TextView) start.findViewById(R.id.approve_start_time_tv)).getText().toString());
	}

	@Test
	public void clearableFieldClearsOnItsIcon() throws Exception {
		LoginActivity login = Driver.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		JTClearableEditText account = (JTClearableEditText) login.findViewById(R.id.account_input);
		account.setText("13900000000");
		// Index 2 of getCompoundDrawables is the right-hand drawable, where the clear icon sits.
		assertNull("no icon without focus", account.getCompoundDrawables()[2]);
		assertTrue(account.requestFocus());
		assertNotNull(account.getCompoundDrawables()[2]);

		// Aims at the icon's centre: with width 600, right padding 20 and a 40-pixel icon, x is
		// 600 - 20 - 20 = 560.
		float x = account.getWidth() - account.getPaddingRight() - account.getCompoundDrawables()[2].getIntrinsicWidth() / 2f;
		long t = SystemClock.uptimeMillis();
		// A down and an up at one point 50 ms apart make a tap on the icon.
		touch(account, MotionEvent.ACTION_DOWN, t, x, account.getHeight() / 2f);
		touch(account, MotionEvent.ACTION_UP, t + 50, x, account.getHeight() / 2f);
		assertEquals("", account.getText().toString());
		assertNull(account.getCompoundDrawables()[2]);
	}

	@Test
	public void workSharesRefreshOnPullAndTheirPicturesPage() throws Exception {
		Activity main = Driver.startLoggedIn();
		// Made before the screen opens, so the first load already holds it.
		share("第一条分享", "share/a.jpg,share/b.jpg,share/c.jpg");
		WorkShareActivity shares = Driver.officeTile(main, 0);
		PullToRefreshListView pull = (PullToRefreshListView) shares.findViewById(R.id.pull_refresh_list);
		ListView list = pull.getRefreshableView();
		// The list's first row is the widget's loading row.
		Driver.waitFor(() -> list.getCount() == 2);

		// Another device shares; a pull down on the list fetches it.
		share("第二条分享", "");
		Driver.pull(pull);
		Driver.waitFor(() -> list.getCount() == 3);
		assertFalse(pull.isRefreshing());
		assertTrue(Driver.texts(list).contains("第二条分享"));

		// The second of the first share's three pictures opens the viewer there; it pages to the third.
		View row = list.getChildAt(2);
		assertTrue(Driver.texts(row).contains("第一条分享"));
		// The second picture opens the viewer at index 2 of 3.
		assertTrue(row.findViewById(R.id.imgContent2).performClick());
		PictureViewActivity viewer = Driver.next(shares);
		TextView index = (TextView) viewer.findViewById(R.id.picture_view_index);
		assertEquals("2/3", index.getText().toString());
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.picture_view_pager);
		assertEquals(3, pager.getAdapter().getCount());
		// Pages are zero-based, so item 2 is the third picture.
		pager.setCurrentItem(2);
		assertEquals("3/3", index.getText().toString());
	}

	@Test
	@Config(shadows = PlacesGeocoder.class)
	public void mapAddressPickerLocatesSearchesAndReturnsThePick() throws Exception {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// With permission granted and both providers off, LocationClient finds no enabled provider
		// and reports a TypeCriteriaException location.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		Activity main = Driver.startLoggedIn();
		Driver.awaitSync();
		Activity edit = newContact(main);
		TextView address = fieldWithHint(edit, "请选择地址");

		// No fix: the picker stops loading and asks for GPS.
		assertTrue(address.performClick());
		MapAdressActivity map = Driver.next(edit);
		Driver.pass(600);
		// The loading dialog must be gone even though no fix came.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(Driver.texts(latestPopup().getContentView()).contains(map.getString(R.string.gps_open_title)));
		assertFalse("no search without a location", map.findViewById(R.id.search_title).isShown());
		map.finish();

		// With a fix the nearby places are listed, the first one chosen.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.9087);
		here.setLongitude(116.4605);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		assertTrue(address.performClick());
		map = Driver.next(edit);
		ListView places = (ListView) map.findViewById(R.id.AdressListview);
		// The geocoder's 0.01-degree box around 39.9087, 116.4605 holds 国贸大厦 (no offset) and 国贸商城
		// (0.0003, 0.0005 away) but not 望京SOHO, 0.0879 degrees north.
		Driver.waitFor(() -> places.getCount() == 2);
		assertEquals("国贸大厦", ((AddressResult) places.getAdapter().getItem(0)).getName());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// A search left at once keeps the map on screen.
		Driver.click(map, R.id.tv_search);
		Driver.click(map, R.id.cancel_button);
		Driver.pass(600);
		assertTrue(map.findViewById(R.id.mapAdlistView).isShown());

		// A keyword search in the city, a tap on a found place, and the confirm button return it.
		Driver.click(map, R.id.tv_search);
		// The geocoder matches "北京市" plus a place name by prefix, so the one hit awaited next
		// appears only if the query is sent with the city in front, as 北京市望京; a bare 望京 matches
		// nothing.
		Driver.type(map, R.id.address_search, "望京");
		Driver.waitFor(() -> places.getCount() == 1);
		Driver.pass(600);
		View found = places.getChildAt(0);
		assertEquals("望京SOHO", ((TextView) found.findViewById(R.id.txt_name)).getText().toString());
		assertTrue(places.performItemClick(found, 0, 0));
		// The map moves there and lists the places around it, the picked one first and chosen.
		Driver.waitFor(() -> ((AddressResult) places.getAdapter().getItem(0)).isChecked());
		Driver.click(map, R.id.header_right_view);
		assertTrue(map.isFinishing());
		Intent picked = shadowOf(map).getResultIntent();
		AddressResult result = (AddressResult) picked.getSerializableExtra(MapAdressActivity.SELECTADRESS);
		assertEquals("望京SOHO", result.getName());
		assertEquals("北京市", result.getCity());
		// The latitude comes from the 望京SOHO row of PLACES.
		assertEquals(39.9966, result.getLat(), 1e-6);
		Driver.giveResult(edit, map);
		// The field shows the picked place's first address line, not its name.
		assertEquals("北京市朝阳区望京街10号", address.getText().toString());
	}

	@Test
	public void rightPopHandsThePickedItemToItsScreen() throws Exception {
		Activity main = Driver.startLoggedIn();
		Driver.awaitSync();
		Activity edit = newContact(main);
		fieldWithHint(edit, "请输入姓名(必填)").setText("李四");
		// Saves the new contact so the customer list has a row to open.
		Driver.click(edit, R.id.header_right_view);
		Driver.waitFor(edit::isFinishing);
		// The sticky list wraps a plain ListView, whose children are the rows.
		ListView contacts = ((StickyListHeadersListView) shown(main.getWindow().getDecorView(), v -> v instanceof StickyListHeadersListView)).getWrappedList();
		Driver.waitFor(() -> contacts.getChildCount() > 0);
		assertTrue(contacts.performItemClick(contacts.getChildAt(0), 0, 0));
		CustomerDetailActivity detail = Driver.next(main);

		Driver.click(detail, R.id.header_right_img);
		View menu = latestPopup().getContentView();
		assertEquals(Arrays.asList("编辑联系人", "转移联系人", "新建业务"), Driver.texts(menu));
		ViewGroup items = (ViewGroup) menu.findViewById(R.id.pop_right_ll);
		// Child 2 is the third item, 新建业务, which must close the menu and start the business editor
		// for this customer.
		assertTrue(items.getChildAt(2).performClick());
		assertFalse(latestPopup().isShowing());
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(BizEditActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(((Customer) detail.getIntent().getParcelableExtra("bellatro.intent.extra.CONTACT")).id, next.getStringExtra("cusId"));
	}

	/** The customers tab's new button, then manual input. */
	private static Activity newContact(Activity main) throws Exception {
		// The tab is clicked only once SharePref holds function permissions.
		Driver.waitFor(() -> !SharePref.getFunctionPermission().isEmpty());
		Driver.click(main, R.id.main_tab_customer);
		Driver.pass(300);
		assertTrue(shown(main.getWindow().getDecorView(), v -> v.getId() == R.id.header_right_view).performClick());
		ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(com.bellatro.baseframework.R.id.selectable_id);
		Driver.pass(100);
		// The dialog's first choice is manual input.
		assertTrue(choices.performItemClick(choices.getChildAt(0), 0, 0));
		return Driver.next(main);
	}

	/** The first shown view, depth first, that matches. */
	@SuppressWarnings("unchecked")
	private static <T extends View> T shown(View v, Predicate<View> match) {
		// A hidden view ends the search down its branch, since its children are not shown either;
		// a shown match is returned.
		if (!v.isShown() || match.test(v)) {
			return v.isShown() ? (T) v : null;
		}
		// The instanceof test makes the loop run zero times on a leaf view.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = shown(((ViewGroup) v).getChildAt(i), match);
			if (found != null) {
				return (T) found;
			}
		}
		return null;
	}

	private static TextView fieldWithHint(Activity screen, String hint) {
		// String.valueOf turns a missing hint into "null", so hintless views never throw and never
		// match an ordinary hint.
		return shown(screen.getWindow().getDecorView(), v -> v instanceof TextView && hint.equals(String.valueOf(((TextView) v).getHint())));
	}

	/** The device's geocoder, knowing three places in Beijing. */
	@Implements(Geocoder.class)
	public static class PlacesGeocoder {
		/**
		 * Columns: name, address line, district, latitude, longitude.
		 */
		private static final Object[][] PLACES = {
				{"国贸大厦", "北京市朝阳区建国门外大街1号", "朝阳区", 39.9087, 116.4605},
				{"国贸商城", "北京市朝阳区建国门外大街1号", "朝阳区", 39.9090, 116.4610},
				{"望京SOHO", "北京市朝阳区望京街10号", "朝阳区", 39.9966, 116.4807}};

		@Implementation
		protected static boolean isPresent() {
			// LocationClient asks Geocoder.isPresent before looking up an address.
			return true;
		}

		@Implementation
		protected void getFromLocation(double latitude, double longitude, int max, Geocoder.GeocodeListener listener) {
			List<Address> near = new ArrayList<Address>();
			for (Object[] p : PLACES) {
				// A place is near when both latitude and longitude lie within 0.01 degrees of the
				// query; max is not applied.
				if (Math.abs((Double) p[3] - latitude) < 0.01 && Math.abs((Double) p[4] - longitude) < 0.01) {
					near.add(address(p));
				}
			}
			// The answer is given before the call returns.
			listener.onGeocode(near);
		}

		@Implementation
		protected void getFromLocationName(String name, int max, Geocoder.GeocodeListener listener) {
			List<Address> found = new ArrayList<Address>();
			for (Object[] p : PLACES) {
				if (("北京市" + p[0]).startsWith(name)) {
					found.add(address(p));
				}
			}
			listener.onGeocode(found);
		}

		private static Address address(Object[] p) {
			Address a = new Address(Locale.CHINA);
			a.setFeatureName((String) p[0]);
			a.setAddressLine(0, (String) p[1]);
			a.setAdminArea("北京市");
			a.setLocality("北京市");
			a.setSubLocality((String) p[2]);
			a.setLatitude((Double) p[3]);
			a.setLongitude((Double) p[4]);
			return a;
		}
	}

	/** Shares on the server as this account, as the app on another device of the user would. */
	private static void share(String content, String pictures) throws Exception {
		// Content and pictures go into the JSON unescaped, so they must hold no quote or
		// backslash; an empty picture list means a share without pictures.
		Driver.api("workshare/save", "{\"content\":\"" + content + "\",\"picUrl\":\"" + pictures + "\",\"userIds\":[]}");
	}

	/** Drags the wheel up by the given number of rows, slowly, as a finger would. */
	private static void drag(WheelView wheel, int rows) {
		// Takes five visible rows: a 250-pixel wheel gives rows of 50, so one row starts at 150
		// and ends at 100.
		int row = wheel.getHeight() / 5;
		float x = wheel.getWidth() / 2f;
		float y = wheel.getHeight() / 2f + rows * row / 2f;
		long t = SystemClock.uptimeMillis();
		touch(wheel, MotionEvent.ACTION_DOWN, t, x, y);
		// The moves are 500 ms apart so the wheel scrolls by the drag rather than flinging.
		touch(wheel, MotionEvent.ACTION_MOVE, t + 500, x, y - rows * row / 2f);
		touch(wheel, MotionEvent.ACTION_MOVE, t + 1000, x, y - rows * row);
		touch(wheel, MotionEvent.ACTION_UP, t + 2000, x, y - rows * row);
	}

	private static void touch(View v, int action, long time, float x, float y) {
		MotionEvent e = MotionEvent.obtain(time, time, action, x, y, 0);
		v.dispatchTouchEvent(e);
		// The event is returned to the pool after dispatch, so it must not be kept.
		e.recycle();
	}

	private static PopupWindow latestPopup() {
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Fails the test at once when no popup has been shown.
		assertNotNull(pop);
		return pop;
	}
}
