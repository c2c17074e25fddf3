/*
 * Exercises the business trip plan screens. A plan is created with a firm picked from the firm
 * list and an end date moved on by one wheel step. A double-tapped save is checked to reach the
 * server once. The plan is then edited with a result and an address picked on a map around a faked
 * GPS fix. Each child screen hands back its result through Driver.giveResult before the parent is
 * checked. The stored state is confirmed through planTrip/queryForPage.
 */
package com.bellatro.tcrm.schedule;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.tcrm.Driver;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.widget.WidgetsTest;
import com.bellatro.tcrm.widget.timepicker.WheelView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class PlanTest {

	/**
	 * PullToRefreshListView adds its own header views to the inner list, so the first data row
	 * sits at index getHeaderViewsCount(). Waiting for more children than headers means at least
	 * one row is bound.
	 */
	static View firstRow(Activity screen) {
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		Driver.settle(() -> list.getChildCount() > list.getHeaderViewsCount());
		return list.getChildAt(list.getHeaderViewsCount());
	}

	/** New business plan for a firm (its address comes along), listed; then edited with its result. */
	@Test
	@Config(shadows = WidgetsTest.PlacesGeocoder.class) // the places Android's geocoder knows around the device
	public void newAndEditBusinessPlan() throws Exception {
		String phone = Driver.registerOnServer();
		// The firm is saved on the server before login, so the sync awaited after login can bring
		// it to the device.
		Driver.postAs(phone, phone, "firm/save", "{\"id\":\"f1\",\"companyName\":\"星辰科技\",\"companyAddress\":\"上海市浦东新区\","
				+ "\"companyAddressDetail\":\"世纪大道100号\",\"latitude\":\"31.23\",\"longitude\":\"121.50\"}");
		Activity main = Driver.startLoggedIn(phone, phone);
		Driver.awaitSync();
		Activity list = Driver.officeTile(main, 12);
		Driver.click(list, R.id.header_right_view);
		Activity plan = Driver.next(list);
		Driver.click(plan, R.id.plan_end_time);
		// The end-time picker is the latest dialog. Its year wheel moves one item forward, and the
		// positive button confirms it.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		WheelView year = (WheelView) shadowOf(dialog).getView().findViewById(R.id.year);
		year.setCurrentItem(year.getCurrentItem() + 1);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Driver.pass(10);
		Driver.click(plan, R.id.tv_company_name);
		Activity firms = Driver.next(plan);
		StickyListHeadersListView rows = (StickyListHeadersListView) firms.findViewById(R.id.list);
		Driver.settle(() -> rows.getWrappedList().getChildCount() > 0);
		// The first firm row is picked. Its companyAddress, and not the detail, then fills the
		// city field.
		rows.getWrappedList().performItemClick(rows.getWrappedList().getChildAt(0), 0, 0);
		Driver.giveResult(plan, firms);
		assertEquals("上海市浦东新区", ((TextView) plan.findViewById(R.id.tv_company_city)).getText().toString());
		Driver.type(plan, R.id.ed_business_trip, "签约");
		// A double tap on save, the second tap before the answer (the server answers nothing while its lock is held): sent once.
		synchronized (Driver.server()) {
			// The first tap goes through Driver.click. The second is a raw touch down and up on
			// the same view. idle() lets the main looper handle both while the server cannot
			// answer. Leaving the synchronized block lets the reply through.
			Driver.click(plan, R.id.header_right_view);
			View save = plan.findViewById(R.id.header_right_view);
			save.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
			save.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
			shadowOf(Looper.getMainLooper()).idle();
		}
		Driver.waitFor(plan::isFinishing);
		Driver.giveResult(list, plan);

		View row = firstRow(list);
		// The row shows the address and its detail joined by a newline.
		assertTrue(Driver.texts(row).toString(), Driver.texts(row).containsAll(java.util.Arrays.asList("星辰科技", "上海市浦东新区\n世纪大道100号", "签约")));
		String saved = Driver.api("planTrip/queryForPage", "{}");
		// A total of 1 on the server proves the double tap saved only once.
		assertTrue(saved, saved.contains("\"total\":1"));
		((ListView) row.getParent()).performItemClick(row, ((ListView) row.getParent()).getPositionForView(row), 0);
		Activity edit = Driver.next(list);
		assertEquals("星辰科技", ((TextView) edit.findViewById(R.id.tv_company_name)).getText().toString());
		Driver.type(edit, R.id.ed_business_result, "已签约");
		// the address is picked on the map, around where the device is
		LocationManager lm = (LocationManager) edit.getSystemService(Context.LOCATION_SERVICE);
		// The map screen needs the fine location permission and an enabled GPS provider with a
		// last known fix to start from.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.9087);
		here.setLongitude(116.4605);
		// The fix carries the current time.
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		Driver.click(edit, R.id.tv_company_city);
		Activity map = Driver.next(edit);
		ListView places = (ListView) map.findViewById(R.id.AdressListview);
		// The address list fills from the shadowed geocoder set in @Config, so this waits for at
		// least one place.
		Driver.waitFor(() -> places.getCount() > 0);
		Driver.click(map, R.id.header_right_view);
		Driver.giveResult(edit, map);
		// The confirmed place comes from the geocoder shadow, not from the fix itself.
		assertEquals("北京市朝阳区建国门外大街1号", ((TextView) edit.findViewById(R.id.tv_company_city)).getText().toString());
		Driver.click(edit, R.id.header_right_view);
		Driver.waitFor(edit::isFinishing);
		Driver.giveResult(list, edit);
		Driver.settle(() -> Driver.texts(firstRow(list)).contains("已签约"));
		String stored = Driver.api("planTrip/queryForPage", "{}");
		// The latitude is stored as the string form of the fake fix, which shows the map choice
		// reached the server.
		assertTrue(stored, stored.contains("\"resultBack\":\"已签约\"") && stored.contains("\"latitude\":\"39.9087\""));
	}
}
