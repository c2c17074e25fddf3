/*
 * Exercises business cards from the customers tab under Robolectric against a running server: two
 * cards scanned from the gallery and typed in by hand, uploading them with their pictures, editing
 * a card that came from the server, and a card saved as a contact from search whose edits then
 * reach the contact. Each test seeds the server over HTTP through Screens, logs in and waits for
 * the first sync. The card folder is opened by its label, which carries the card count, and server
 * state is polled with Screens.onServer while the app uploads in the background.
 */
package com.bellatro.tcrm.bizcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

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

	/**
	 * Asks a sync endpoint as if nothing was ever synced (lastSyncTime 0) and returns
	 * downloadInsert, which the tests count as every record of that kind.
	 */
	private static JSONArray onServer(String phone, String path) throws Exception {
		return Screens.seed(phone, path, "{\"lastSyncTime\":0}").getJSONObject("data").getJSONArray("downloadInsert");
	}

	/**
	 * The folder entry's label holds the card count, so the caller passes the count it expects and
	 * tapText fails when the count is stale.
	 */
	private static Activity folder(Activity main, String count) throws Exception {
		Driver.click(main, R.id.main_tab_customer);
		Screens.tapText(main, "名片夹(" + count + ")");
		return Driver.next(main);
	}

	/** The card on the server with this name. */
	private static JSONObject card(String phone, String name) throws Exception {
		// Returns null when no card on the server has this name.
		JSONArray cards = onServer(phone, "businesscard/sync");
		for (int i = 0; i < cards.length(); i++) {
			if (name.equals(cards.getJSONObject(i).getString("chName"))) {
				return cards.getJSONObject(i);
			}
		}
		return null;
	}

	@Test
	public void scanTwoFromTheGallerySyncThenEditOneFromTheServer() throws Exception {
		String phone = Driver.registerOnServer();
		Screens.seed(phone, "businesscard/insert", "{\"id\":\"k2\",\"chName\":\"钱七\",\"company\":\"北方商行\",\"mobilephone\":\"13800000011\",\"email1\":\"qian@beifang.cn\"}");
		// A blank 320 by 200 JPEG in a temp file serves as the gallery photo for both scans.
		java.io.File photo = java.io.File.createTempFile("card", ".jpg");
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(320, 200, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", photo);
		Activity main = Driver.startLoggedIn(phone, phone);
		Screens.synced(main);
		Activity folder = folder(main, "1");

		// The first card leaves the email empty, the second fills it.
		String[][] typed = { { "赵六", "南方贸易", "13800000009", "" }, { "孙八", "东方电子", "13800000010", "sun@dongfang.cn" } };
		for (String[] t : typed) {
			Screens.tap(folder, R.id.header_right_view);
			Screens.pick((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.selectable_id), "从相册选择");
			// Picking from the gallery only records the started intent; the test answers it with
			// the photo's file URI.
			Intent gallery = Shadows.shadowOf(folder).getNextStartedActivity();
			Shadows.shadowOf(folder).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
			Activity scanned = Driver.awaitNext(folder); // the server read nothing from the picture: the user types it in
			Driver.type(scanned, R.id.bizcard_chName_edit, t[0]);
			Driver.type(scanned, R.id.bizcard_company_edit, t[1]);
			Driver.type(scanned, R.id.bizcard_mobliePhone_edit, t[2]);
			Driver.type(scanned, R.id.bizcard_email_edit, t[3]);
			Screens.tap(scanned, R.id.header_right_view);
			Driver.waitFor(scanned::isFinishing);
			// The scan screen's result is handed back so the folder shows the new card.
			Screens.returnTo(folder, scanned);
		}
		assertTrue(Screens.texts(folder).containsAll(java.util.Arrays.asList("赵六", "南方贸易", "孙八", "东方电子")));
		// Three cards: the seeded k2 and the two scanned ones.
		Screens.onServer(() -> onServer(phone, "businesscard/sync").length() == 3);
		// Before the home sync, the card's picture address on the server still lacks the card's
		// id.
		assertTrue(card(phone, "赵六").getString("cardurl").startsWith("card/"));

		// The home screen is pulled twice: the first sync uploads the new cards, the second finds nothing to change.
		folder.finish();
		Driver.click(main, R.id.main_tab_home);
		Driver.pullHome();
		Driver.awaitSync();
		// The sync sends each new card's picture too, named by the card's id.
		Screens.onServer(() -> card(phone, "赵六").getString("cardurl").endsWith("/" + card(phone, "赵六").getString("id")));
		String synced = onServer(phone, "businesscard/sync").toString();
		Driver.pullHome();
		Driver.awaitSync();
		// A second sync with nothing new leaves the server's cards exactly as they were.
		assertEquals(synced, onServer(phone, "businesscard/sync").toString());
		assertEquals("sun@dongfang.cn", card(phone, "孙八").getString("email1"));
		assertEquals("qian@beifang.cn", card(phone, "钱七").getString("email1"));
		// Back on the main screen, the customers tab counts the cards again.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		// After pause and resume the label must read 3, or the folder cannot be found.
		folder = folder(main, "3");
		assertTrue(Screens.texts(folder).containsAll(java.util.Arrays.asList("赵六", "南方贸易", "孙八", "东方电子", "钱七", "北方商行")));

		// The card from the server, edited (it was never saved as a contact, so there is no contact to rewrite).
		Screens.tapText(folder, "钱七");
		Activity edit = Driver.next(folder);
		assertTrue(Screens.texts(edit).contains("qian@beifang.cn"));
		Driver.type(edit, R.id.bizcard_company_edit, "北方商行集团");
		Screens.tap(edit, R.id.header_right_view);
		Driver.waitFor(edit::isFinishing);
		Screens.onServer(() -> "北方商行集团".equals(card(phone, "钱七").getString("company")));
		// Saving the company must not clear the email loaded with the card.
		assertEquals("qian@beifang.cn", card(phone, "钱七").getString("email1"));
	}

	/**
	 * A card saved as a contact from the customers search stays linked, so editing the card
	 * rewrites the contact.
	 */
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
		// Exactly one contact, the one made from card k1.
		Screens.onServer(() -> onServer(phone, "v11/customer/sync").length() == 1);
		JSONObject contact = onServer(phone, "v11/customer/sync").getJSONObject(0);
		assertEquals("赵六", contact.getString("chName"));
		// businesscardid is the link the card's later edit follows to the contact.
		assertEquals("k1", contact.getString("businesscardid"));
		search.finish();

		Activity folder = folder(main, "1");
		Screens.tapText(folder, "赵六");
		Activity edit = Driver.next(folder);
		Driver.type(edit, R.id.bizcard_company_edit, "南方贸易集团");
		Screens.tap(edit, R.id.header_right_view);
		Driver.waitFor(edit::isFinishing);
		// The contact's company on the server must take the card's new company.
		Screens.onServer(() -> "南方贸易集团".equals(onServer(phone, "v11/customer/sync").getJSONObject(0).getString("company")));
	}
}
