/*
 * Drives the app's Me tab end to end under Robolectric, against the test server reached through
 * Driver. Each test registers a fresh company, logs in, opens the tab, uses its controls, and then
 * checks both the screen and the data the server stored. Every test starts from meTab, which keeps
 * the registered phone in a field so a test can start the app again as the same user. Screens the
 * main screen opened for a result are answered by answer, one call per request, in the order the
 * main screen made them.
 */
package com.bellatro.tcrm.me;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import com.bellatro.tcrm.Driver;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.me.ui.EditablePlanActivity;
import com.bellatro.tcrm.me.ui.MyPlanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

	/**
	 * Set by meTab; the plan test reuses it to log in again as the same account after the first
	 * session.
	 */
	private String phone;

	private Activity meTab() throws Exception {
		phone = Driver.registerOnServer();
		return openMe(Driver.startLoggedIn(phone, phone));
	}

	private static Activity openMe(Activity main) {
		Driver.click(main, R.id.main_tab_me);
		// The tab's content is built after the click, so later lookups of its rows wait until the
		// plan row exists.
		Driver.waitFor(() -> main.findViewById(R.id.my_plan_container) != null);
		return main;
	}

	/** Hands a result to the fragment request the main screen started last. */
	private static Intent answer(Activity main, String action, Intent data) {
		// Takes the oldest pending for-result start off the shadow's queue, so calls must follow
		// the order the app made them: the gallery pick before the crop.
		IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(action, asked.intent.getAction());
		shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, data);
		Driver.pass(10);
		return asked.intent;
	}

	@Test
	public void avatarIsCroppedUploadedAndStored() throws Exception {
		Activity main = meTab();
		Driver.click(main, R.id.me_top_rl);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.take_photo_by_gallery).performClick());
		answer(main, Intent.ACTION_PICK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		// The crop screen's answer carries a 150 by 150 bitmap in the "data" extra.
		Intent crop = new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888));
		answer(main, "com.android.camera.action.CROP", crop);
		String uid = Account.getAccount(main).getUid();
		// The local member record gets the avatar key only once the upload has finished, so the
		// test waits for a non-empty key.
		Driver.waitFor(() -> !ContactsScene.getInstance(main).queryMemberById(uid).getAvatarUrl().isEmpty());
		String key = ContactsScene.getInstance(main).queryMemberById(uid).getAvatarUrl();
		assertTrue(Driver.api("user/check/account", "{}").contains(key));
		// Fetching the server address plus the key shows the server keeps the image file itself,
		// not only the key in the account.
		assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(Driver.address() + key).openConnection()).getResponseCode());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void planIsWrittenThenShownOnTheCalendarAfterSyncAndEdited() throws Exception {
		Activity main = meTab();
		Driver.click(main, R.id.my_plan_container);
		MyPlanActivity plans = Driver.next(main);
		// Waits for the latest dialog on the plan screen to close before pressing the header
		// button.
		Driver.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		Driver.click(plans, R.id.header_right_view);
		EditablePlanActivity editor = Driver.next(plans);
		Driver.type(editor, R.id.report_content, "拜访三家客户");
		Driver.click(editor, R.id.header_right_view);
		Driver.waitFor(editor::isFinishing);
		assertTrue(Driver.api("workPlan/selectByUidForPage", "{}").contains("拜访三家客户"));
		Calendar[] others = { Calendar.getInstance(), Calendar.getInstance() }; // two other days of this month
		for (int i = 0; i < others.length; i++) {
			// Picks two days that cannot be today. If today is the 15th, the days are the 1st and
			// 2nd. If today is the 1st or 2nd, they are the 10th and 11th.
			others[i].set(Calendar.DAY_OF_MONTH, (others[i].get(Calendar.DAY_OF_MONTH) > 2 ? 1 : 10) + i);
			// These plans go straight to the server, so only the sync at the next start can bring
			// them to the phone.
			Driver.api("workPlan/insert", "{\"content\":\"回访\",\"planDate\":" + others[i].getTimeInMillis() + ",\"createTime\":" + others[i].getTimeInMillis() + "}");
		}

		// The next start's sync brings the plans down; the calendar shows today's and opens it for editing.
		Activity again = Driver.startLoggedIn(phone, phone);
		Driver.pass(1000);
		// The calendar is opened only after the sync toast, so it reads the plans the sync stored.
		Driver.waitFor(() -> "同步成功".equals(ShadowToast.getTextOfLatestToast()));
		Driver.click(openMe(again), R.id.my_plan_container);
		MyPlanActivity calendar = Driver.next(again);
		Driver.waitFor(() -> "拜访三家客户".equals(((android.widget.TextView) calendar.findViewById(R.id.content)).getText().toString()));
		for (Calendar day : others) { // with today selected, the other planned days show their marks
			View cell = Driver.dayCell(calendar, day);
			Bitmap drawn = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
			cell.draw(new Canvas(drawn));
			// For a 96 pixel cell this is 48 + 12 + 16 = 76, used for both x and y. A nonzero
			// alpha there means something was drawn where the mark sits.
			int mark = cell.getWidth() / 2 + cell.getWidth() / 8 + cell.getWidth() / 6; // the mark's centre: a third of the cell, from 5/8 of it
			assertNotEquals(0, Color.alpha(drawn.getPixel(mark, mark)));
		}
		Driver.click(calendar, R.id.content);
		EditablePlanActivity edit = Driver.next(calendar);
		Driver.type(edit, R.id.report_content, "拜访五家客户");
		Driver.click(edit, R.id.header_right_view);
		Driver.waitFor(edit::isFinishing);
		String stored = Driver.api("workPlan/selectByUidForPage", "{}");
		// Passing stored as the message shows the server's text on failure. The old text must be
		// gone, so the edit replaced the plan rather than adding a second one.
		assertTrue(stored, stored.contains("拜访五家客户") && !stored.contains("拜访三家客户"));
	}

	/** The Me tab's row opens the team's documents (their download and opening are tested from the office tile). */
	@Test
	public void documentsRowListsTheTeamsDocuments() throws Exception {
		Activity main = meTab();
		// The document is saved on the server before the row is tapped, so the list loads exactly
		// this one.
		Driver.api("workdoc/save", "{\"docName\":\"报价单.pdf\",\"docType\":\"pdf\",\"docSize\":12,\"type\":2,\"docUrl\":\"workdoc/q.pdf\"}");
		Driver.click(main, R.id.my_documet_container);
		Activity docs = Driver.next(main);
		android.widget.ListView list = (android.widget.ListView) docs.findViewById(R.id.my_document_list);
		Driver.waitFor(() -> list.getChildCount() == 1);
		assertTrue(Driver.texts(list.getChildAt(0)).contains("报价单.pdf"));
	}

	@Test
	public void clearCacheEmptiesTheCacheFolders() throws Exception {
		// The file is written before the tab opens, so the size the tab computes includes these
		// 2048 bytes.
		java.io.File cached = new java.io.File(com.bellatro.tcrm.app.Constants.SD_CARD_PATH + "/9tong/old.jpg");
		cached.getParentFile().mkdirs();
		java.nio.file.Files.write(cached.toPath(), new byte[2048]);
		Activity main = meTab();
		android.widget.TextView size = (android.widget.TextView) main.findViewById(R.id.data_size_txt);
		Driver.waitFor(() -> !"0B".contentEquals(size.getText()) && size.length() > 0);
		Driver.click(main, R.id.clear_data);
		// The confirmation is a popup window rather than a dialog, so it is reached through the
		// application's shadow.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.submit_btn).performClick());
		Driver.waitFor(() -> "缓存已清除".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(cached.exists());
		assertEquals("0B", size.getText().toString());
	}

	@Test
	public void serviceTelOpensTheDialerAndANewVersionOpensItsDownload() throws Exception {
		// Publishing version 99.0 makes the server offer a newer build. The finally block resets
		// it even when an assertion fails, so later tests do not see it.
		Driver.server().publishVersion("99.0", "http://127.0.0.1/tcrm-99.apk", "新功能");
		try {
			Activity main = meTab();
			Driver.click(main, R.id.service_tel_container);
			assertEquals(Uri.parse("tel:4000000000"), shadowOf(main).getNextStartedActivity().getData());
			View tag = main.findViewById(R.id.new_version_tag);
			Driver.waitFor(tag::isShown);
			Driver.click(main, R.id.detect_version);
			assertEquals(Uri.parse("http://127.0.0.1/tcrm-99.apk"), shadowOf(main).getNextStartedActivity().getData());
			// After detect_version opens the download, the new-version tag must be hidden.
			assertFalse(tag.isShown());
		} finally {
			Driver.server().publishVersion("", "", "");
		}
	}
}
