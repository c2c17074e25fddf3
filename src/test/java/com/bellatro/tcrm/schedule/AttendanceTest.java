/*
 * Robolectric tests of clocking in and out: the device is pinned to a fixed GPS fix and every
 * coordinate geocodes to one street address. Each test registers a user and sets the office place
 * and hours on the test server before opening the screen. It then taps the punch-in and punch-out
 * buttons and answers any remark dialog. Finally it checks both the rows shown on the screen and
 * the raw attendance records the server returns.
 */
package com.bellatro.tcrm.schedule;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import com.bellatro.tcrm.Driver;
import com.bellatro.tcrm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AttendanceTest.StreetGeocoder.class)
public class AttendanceTest {

	/**
	 * Degrees of the device's fix, which the first test also uses as the office position so the
	 * distance is zero.
	 */
	static final double LAT = 31.2304, LNG = 121.4737;

	/** The device is at (LAT, LNG). */
	static void deviceHere() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Grants fine location at runtime so the app can read the GPS provider without a
		// permission prompt.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(LAT);
		here.setLongitude(LNG);
		// Stamps the fix with the current time rather than leaving it at zero.
		here.setTime(System.currentTimeMillis());
		// The screen gets this as the GPS provider's last known location; no location updates are
		// fed.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	/**
	 * Must run after the server's attendance settings are stored, since the screen loads them when
	 * it opens.
	 */
	static Activity attendance(String phone) throws Exception {
		deviceHere();
		Activity main = Driver.startLoggedIn(phone, phone);
		Activity screen = Driver.officeTile(main, 5);
		// The screen counts as ready once the punch-in button is showing and the punch-in time
		// field holds some text.
		Driver.waitFor(() -> screen.findViewById(R.id.ln_up_not_record).isShown() && !Driver.texts(screen.findViewById(R.id.time_up)).isEmpty());
		return screen;
	}

	static String records(String phone) throws Exception {
		// Returns the attData part of the user's attendance query as raw JSON text, so the tests
		// check fields by substring.
		return Driver.postAs(phone, phone, "v2/attendance/query", "{}").getAsJsonObject("data").get("attData").toString();
	}

	/** At the office within hours, punching in and then out needs no remark; both records show. */
	@Test
	public void punchInAndOut() throws Exception {
		String phone = Driver.registerOnServer();
		// The office is exactly at the device's fix, and the last hour, 00:00, is one that any
		// clock-out is already past, so neither remark dialog should appear.
		Driver.server().setAttendance(phone, "人民广场", LAT, LNG, "23:59", "00:00");
		Activity screen = attendance(phone);
		Driver.click(screen, R.id.ln_up_not_record);
		Driver.waitFor(() -> screen.findViewById(R.id.ln_up_have_record).isShown());
		assertTrue(Driver.texts(screen.findViewById(R.id.ln_up_have_record)).get(0).endsWith(" 上班"));
		// The address comes from StreetGeocoder below, whatever the coordinates.
		assertEquals("[上海市黄浦区人民大道200号]", Driver.texts(screen.findViewById(R.id.address_up)).toString());
		Driver.click(screen, R.id.ln_down_not_record);
		Driver.waitFor(() -> screen.findViewById(R.id.ln_down_have_record).isShown());
		assertTrue(Driver.texts(screen.findViewById(R.id.ln_down_have_record)).get(0).endsWith(" 下班"));
		String stored = records(phone);
		// A record with punchCardType 1 and one with 2 must both exist, and a remark stored as an
		// empty string shows no reason was asked for.
		assertTrue(stored, stored.contains("\"punchCardType\":1") && stored.contains("\"punchCardType\":2") && stored.contains("\"remark\":\"\""));
	}

	/** Over 500 m from the office, punching in asks for a reason; leaving before the off hour asks too. */
	@Test
	public void remarkWhenFarOrEarly() throws Exception {
		String phone = Driver.registerOnServer();
		// 0.01 degree of latitude is about 1.11 km, well over the 500 m limit the dialog title
		// names.
		Driver.server().setAttendance(phone, "外滩", LAT + 0.01, LNG, "23:59", "23:59"); // about 1.1 km north
		Activity screen = attendance(phone);
		Driver.click(screen, R.id.ln_up_not_record);
		AlertDialog far = (AlertDialog) ShadowDialog.getLatestDialog();
		// The punch is held until the reason dialog is answered.
		assertEquals("距离公司超过500米", shadowOf(far).getTitle().toString());
		((EditText) shadowOf(far).getView()).setText("拜访客户");
		// Confirming with the typed reason completes the punch-in.
		far.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Driver.waitFor(() -> screen.findViewById(R.id.ln_up_have_record).isShown());
		Driver.click(screen, R.id.ln_down_not_record);
		// With the last hour at 23:59, clocking out earlier in the day opens the early-leave
		// dialog.
		AlertDialog early = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("还未到下班时间", shadowOf(early).getTitle().toString());
		((EditText) shadowOf(early).getView()).setText("去医院");
		early.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Driver.waitFor(() -> screen.findViewById(R.id.ln_down_have_record).isShown());
		String stored = records(phone);
		// Each reason is stored as the remark of its own record.
		assertTrue(stored, stored.contains("\"remark\":\"拜访客户\"") && stored.contains("\"remark\":\"去医院\""));
	}

	/** The device's geocoder: every place is on the same street. */
	@Implements(Geocoder.class)
	public static class StreetGeocoder {
		/**
		 * Reports a geocoder as present so the app asks it for an address at all.
		 */
		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			Address a = new Address(Locale.CHINA);
			a.setAddressLine(0, "上海市黄浦区人民大道200号");
			a.setLatitude(latitude);
			a.setLongitude(longitude);
			return Collections.singletonList(a);
		}
	}
}
