/*
 * Covers check-ins under Robolectric against a running server: from a firm's detail with type,
 * firm and a camera photo, from a business with a typed address, and the home screen's list where
 * an open check-in is signed out. Before each test a GPS location is simulated, the location
 * permission granted and a media content provider registered. The Here shadow makes the geocoder
 * present and name one address for any location, which each test waits for before going on.
 * Screens started for a result are launched by hand from the recorded intent, and their results
 * are handed back to the opener.
 */
package com.bellatro.tcrm.checkin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.tcrm.Driver;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.checkin.ui.CheckinActivity;
import com.bellatro.tcrm.contacts.Customers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Here stands in for Geocoder in every test of this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CheckinTest.Here.class)
public class CheckinTest {

	/** The device stands in front of a customer's office: a GPS fix and the geocoder's address of it. */
	@Before
	public void standAtTheCustomer() {
		// Registers MediaScanner under the authority media, the one MediaStore uses, so the app's
		// call for the camera file is answered here.
		org.robolectric.Robolectric.setupContentProvider(MediaScanner.class, "media");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Simulated as the last GPS location, stamped with the current time.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.2304);
		fix.setLongitude(121.4737);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(fix);
	}

	/** Opens the chooser of a row for a result, taps the entry and hands the choice back. */
	static void pick(Activity screen, int rowId, int listId, String entry) throws Exception {
		// Clicking the row only records an intent for a result; the chooser is started from that
		// intent by hand.
		Driver.click(screen, rowId);
		IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
		Activity chooser = Driver.start(asked.intent);
		Customers.tapRow(Customers.list(chooser), entry);
		Driver.waitFor(chooser::isFinishing);
		// The chooser's result code and data are passed to the screen that asked, as Android
		// would.
		shadowOf(screen).receiveResult(asked.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		Driver.pass(10);
	}

	/** The device's media scanner, which Android asks to index a file the camera is to write (file: URIs of old apps). */
	public static class MediaScanner extends android.content.ContentProvider {
		@Override
		public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
			android.os.Bundle out = new android.os.Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, android.net.Uri.fromFile(new File(arg)));
			return out;
		}

		/**
		 * The provider needs no setup; the other methods answer nothing and change nothing.
		 */
		public boolean onCreate() {
			return true;
		}

		public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(android.net.Uri u) {
			return null;
		}

		public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) {
			return null;
		}

		public int delete(android.net.Uri u, String s, String[] a) {
			return 0;
		}

		public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/** The device's geocoder names the place the device stands at. */
	@Implements(Geocoder.class)
	public static class Here {
		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			Address a = new Address(Locale.CHINA);
			a.setAddressLine(0, "上海市黄浦区南京东路100号");
			a.setFeatureName("南京东路");
			return Collections.singletonList(a);
		}
	}

	/**
	 * A check-in started from a firm's detail, with type, firm, photo and detail, saved and
	 * counted on the firm.
	 */
	@Test
	public void newCheckinFromAFirm() throws Exception {
		String phone = Driver.registerOnServer();
		// The customer points at firm f1, and the firm is seeded after it; both go to the server
		// before login.
		Driver.postAs(phone, phone, "v11/customer/sync", "{\"insertList\":[{\"id\":\"c1\",\"chName\":\"王强\",\"mobilephone\":\"13800000003\",\"company\":\"远山贸易\",\"firmId\":\"f1\"}]}");
		Driver.postAs(phone, phone, "firm/sync", "{\"insertList\":[{\"id\":\"f1\",\"companyName\":\"远山贸易\"}]}");
		Activity main = Driver.startLoggedIn(phone, phone);
		Customers.openTab(main);
		// chooseLayout is clicked before 远山贸易 is tapped, and tapping it opens the firm's detail.
		assertTrue(Customers.shown(main, R.id.chooseLayout).performClick());
		Customers.tapRow(Customers.list(main), "远山贸易");
		Activity firm = Driver.next(main);
		Driver.click(firm, R.id.new_checkin_btn);
		IntentForResult asked = shadowOf(firm).getNextStartedActivityForResult();
		CheckinActivity checkin = Driver.start(asked.intent);
		TextView address = (TextView) checkin.findViewById(R.id.checkin_address_tv);
		// Waits until the geocoder's address for the simulated location reaches the check-in
		// screen.
		Driver.waitFor(() -> "上海市黄浦区南京东路100号".contentEquals(address.getText()));

		pick(checkin, R.id.checkin_type_ll, R.id.listView1, "外出办事");
		pick(checkin, R.id.checkin_firm_ll, R.id.list, "远山贸易");
		Driver.click(checkin, R.id.checkin_photo_iv);
		IntentForResult camera = shadowOf(checkin).getNextStartedActivityForResult();
		// The camera is asked to write to this URI, so the test writes a 40 by 30 JPEG at its path
		// itself.
		android.net.Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(shot.getPath())) {
			android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.RGB_565).compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, out);
		}
		// RESULT_OK with no data: the photo is found at the output path, not in the result.
		shadowOf(checkin).receiveResult(camera.intent, Activity.RESULT_OK, null);
		Driver.type(checkin, R.id.checkin_detail_et, "拜访采购部");
		Driver.click(checkin, R.id.header_right_view);
		Driver.waitFor(checkin::isFinishing);
		// Handing the check-in's result to the firm detail lets it update its count.
		shadowOf(firm).receiveResult(asked.intent, shadowOf(checkin).getResultCode(), shadowOf(checkin).getResultIntent());

		// The firm's detail counts the new check-in; the server keeps it with its type, firm and photo.
		Driver.waitFor(() -> Driver.texts(firm.findViewById(R.id.checkin_count_tv)).toString().contains("1"));
		// The new check-in is the first entry of the list.
		com.google.gson.JsonObject saved = Driver.postAs(phone, phone, "checkIn/list", "{}").getAsJsonArray("data").get(0).getAsJsonObject();
		assertEquals("上海市黄浦区南京东路100号", saved.get("address").getAsString());
		assertEquals("拜访采购部", saved.get("detail").getAsString());
		assertEquals("外出办事", saved.get("typeName").getAsString());
		assertEquals("f1", saved.get("firmId").getAsString());
		String photo = saved.get("picUrl").getAsString();
		// The stored picture address must serve the photo from the server.
		assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(Driver.address() + photo).openConnection()).getResponseCode());
	}

	/** From a business, the check-in carries the business and its firm; a typed address replaces the located one and goes back to the business detail. */
	@Test
	public void newCheckinFromABiz() throws Exception {
		// A check-in from a business takes the business and its firm, and a typed address replaces
		// the located one.
		String phone = Driver.registerOnServer();
		com.bellatro.tcrm.biz.Screens.seed(phone, "firm/sync", "{\"insertList\":[{\"id\":\"f1\",\"companyName\":\"远山贸易\"}]}");
		// The business points at firm f1, which the check-in must carry without the user picking
		// it.
		com.bellatro.tcrm.biz.Screens.seed(phone, "v11/business/save", "{\"id\":\"b1\",\"bizName\":\"乙项目\",\"bizstateId\":\"1\",\"firmId\":\"f1\"}");
		Activity main = com.bellatro.tcrm.biz.Screens.bizTab(phone);
		com.bellatro.tcrm.biz.Screens.tapText(main, "乙项目");
		Activity biz = Driver.next(main);
		com.bellatro.tcrm.biz.Screens.tap(biz, R.id.checkin_biz);
		IntentForResult asked = shadowOf(biz).getNextStartedActivityForResult();
		CheckinActivity checkin = Driver.start(asked.intent);
		// The business name is filled in before the user touches anything.
		assertEquals("乙项目", ((TextView) checkin.findViewById(R.id.checkin_biz_tv)).getText().toString());
		TextView address = (TextView) checkin.findViewById(R.id.checkin_address_tv);
		Driver.waitFor(() -> "上海市黄浦区南京东路100号".contentEquals(address.getText()));
		// The located address is replaced by one the person types.
		Driver.click(checkin, R.id.checkin_custom_address_ll);
		IntentForResult custom = shadowOf(checkin).getNextStartedActivityForResult();
		Activity input = Driver.start(custom.intent);
		Driver.type(input, R.id.input_address_edittext, "南京东路100号3楼");
		Driver.click(input, R.id.header_right_view);
		// giveResult hands the address input's result back to the check-in screen.
		Driver.giveResult(checkin, input);
		Driver.click(checkin, R.id.header_right_view);
		Driver.waitFor(checkin::isFinishing);
		// The typed address goes back to the business detail under this extra.
		assertEquals("南京东路100号3楼", shadowOf(checkin).getResultIntent().getStringExtra("bellatro.intent.action.BIZ_FOLLOW_CHECKIN"));
		com.google.gson.JsonObject saved = Driver.postAs(phone, phone, "checkIn/list", "{}").getAsJsonArray("data").get(0).getAsJsonObject();
		assertEquals("南京东路100号3楼", saved.get("address").getAsString());
		assertEquals("b1", saved.get("businessId").getAsString());
		assertEquals("f1", saved.get("firmId").getAsString());
	}

	/** The home screen's check-in button lists my check-ins; one not signed out yet is signed out where the device stands. */
	@Test
	public void checkinListAndSignOut() throws Exception {
		// The home screen's check-in list shows an open check-in, and signing it out uses the
		// current location.
		String phone = Driver.registerOnServer();
		// signTime is one hour ago: 3600000 ms before now.
		long at = System.currentTimeMillis() - 3600000;
		// Saved with address, time and detail only, so the list shows it still open with a
		// sign-out button.
		Driver.postAs(phone, phone, "checkIn/save", "{\"id\":\"k1\",\"address\":\"杭州市西湖区文三路1号\",\"signTime\":" + at + ",\"detail\":\"上门演示\"}");
		Activity main = Driver.startLoggedIn(phone, phone);
		Driver.click(main, R.id.main_checkin);
		Activity list = Driver.next(main);
		ListView rows = ((com.handmark.pulltorefresh.library.PullToRefreshListView) list.findViewById(R.id.checkin_refresh_list)).getRefreshableView();
		View row = Driver.row(rows, "杭州市西湖区文三路1号");
		assertTrue(Driver.texts(row).contains("上门演示"));
		// The sign-out button on the row opens the sign-out screen.
		assertTrue(row.findViewById(R.id.checkoutBtn).performClick());
		Activity checkout = Driver.next(list);
		TextView address = (TextView) checkout.findViewById(R.id.signOutAddress);
		// The sign-out address is the geocoder's address for the simulated location, not the
		// check-in's.
		Driver.waitFor(() -> "上海市黄浦区南京东路100号".contentEquals(address.getText()));
		Driver.type(checkout, R.id.signOutDetail, "演示完成");
		Driver.click(checkout, R.id.header_right_view);
		Driver.waitFor(checkout::isFinishing);

		// Pulling the list reloads it from the server so the signed-out row shows.
		Driver.pull(list.findViewById(R.id.checkin_refresh_list));
		View signedOut = Driver.row(rows, "演示完成");
		assertTrue(Driver.texts(signedOut).contains("上海市黄浦区南京东路100号"));
		// Once signed out, the row no longer shows the sign-out button.
		assertFalse(signedOut.findViewById(R.id.checkoutBtn).isShown());
	}
}
