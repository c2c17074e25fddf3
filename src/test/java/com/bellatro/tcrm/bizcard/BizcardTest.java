package com.bellatro.tcrm.bizcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.bellatro.tcrm.Driver;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.biz.Screens;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** Business cards from the customers tab: the card folder, a scan the user fills in, editing, saving a card as a contact. */
@RunWith(RobolectricTestRunner.class)
public class BizcardTest {

	@Before
	public void freshProcess() {
		Screens.freshProcess();
	}

	private static JSONArray onServer(String phone, String path) throws Exception {
		return Screens.seed(phone, path, "{\"lastSyncTime\":0}").getJSONObject("data").getJSONArray("downloadInsert");
	}

	private static Activity folder(Activity main, String count) throws Exception {
		Driver.click(main, R.id.main_tab_customer);
		Screens.tapText(main, "名片夹(" + count + ")");
		return Driver.next(main);
	}

	@Test
	public void scanFromTheGalleryFillInSaveThenEditAgain() throws Exception {
		String phone = Driver.registerOnServer();
		java.io.File photo = java.io.File.createTempFile("card", ".jpg");
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(320, 200, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", photo);
		Activity main = Driver.startLoggedIn(phone, phone);
		Screens.synced(main);
		Activity folder = folder(main, "0");

		Screens.tap(folder, R.id.header_right_view);
		Screens.pick((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.selectable_id), "从相册选择");
		Intent gallery = Shadows.shadowOf(folder).getNextStartedActivity();
		Shadows.shadowOf(folder).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Activity scanned = Driver.awaitNext(folder); // the server read nothing from the picture: the user types it in
		Driver.type(scanned, R.id.bizcard_chName_edit, "赵六");
		Driver.type(scanned, R.id.bizcard_company_edit, "南方贸易");
		Driver.type(scanned, R.id.bizcard_mobliePhone_edit, "13800000009");
		Screens.tap(scanned, R.id.header_right_view);
		Driver.waitFor(scanned::isFinishing);
		Screens.returnTo(folder, scanned);
		assertTrue(Screens.texts(folder).containsAll(java.util.Arrays.asList("赵六", "南方贸易")));
		Screens.onServer(() -> onServer(phone, "businesscard/sync").length() == 1);
		assertTrue(onServer(phone, "businesscard/sync").getJSONObject(0).getString("cardurl").startsWith("card/"));

		// Editing a card that was never saved as a contact (this crashed before: no contact to rewrite).
		Screens.tapText(folder, "赵六");
		Activity edit = Driver.next(folder);
		Driver.type(edit, R.id.bizcard_company_edit, "南方贸易集团");
		Driver.type(edit, R.id.bizcard_email_edit, "zhao@nanfang.cn");
		Screens.tap(edit, R.id.header_right_view);
		Driver.waitFor(edit::isFinishing);
		Screens.onServer(() -> "南方贸易集团".equals(onServer(phone, "businesscard/sync").getJSONObject(0).getString("company")));
		assertEquals("zhao@nanfang.cn", onServer(phone, "businesscard/sync").getJSONObject(0).getString("email1"));
		Screens.tapText(folder, "赵六");
		android.os.Parcel handedOver = android.os.Parcel.obtain(); // the card reaches its screen through a Parcel, as on a phone
		Shadows.shadowOf(folder).getNextStartedActivity().writeToParcel(handedOver, 0);
		handedOver.setDataPosition(0);
		assertTrue(Screens.texts(Driver.start(Intent.CREATOR.createFromParcel(handedOver))).contains("zhao@nanfang.cn"));
	}

	@Test
	public void aCardSavedAsContactFromSearchFollowsTheCardsEdits() throws Exception {
		String phone = Driver.registerOnServer();
		Screens.seed(phone, "businesscard/insert", "{\"id\":\"k1\",\"chName\":\"赵六\",\"company\":\"南方贸易\",\"mobilephone\":\"13800000009\"}");
		Activity main = Driver.startLoggedIn(phone, phone);
		Screens.synced(main);
		Driver.click(main, R.id.main_tab_customer);
		Screens.tap(main, R.id.head_title_search);
		Activity search = Driver.next(main);
		Driver.type(search, R.id.input_search, "赵六");
		Screens.tapText(search, "存为联系人");
		Screens.onServer(() -> onServer(phone, "v11/customer/sync").length() == 1);
		JSONObject contact = onServer(phone, "v11/customer/sync").getJSONObject(0);
		assertEquals("赵六", contact.getString("chName"));
		assertEquals("k1", contact.getString("businesscardid"));
		search.finish();

		Activity folder = folder(main, "1");
		Screens.tapText(folder, "赵六");
		Activity edit = Driver.next(folder);
		Driver.type(edit, R.id.bizcard_company_edit, "南方贸易集团");
		Screens.tap(edit, R.id.header_right_view);
		Driver.waitFor(edit::isFinishing);
		Screens.onServer(() -> "南方贸易集团".equals(onServer(phone, "v11/customer/sync").getJSONObject(0).getString("company")));
	}
}
