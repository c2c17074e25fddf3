/*
 * Tests the call screen, which places calls through a call-back service and counts them against
 * the company's 60 minutes on the test server. callScreen registers a company, can book used
 * minutes with a call/save, opens the screen and waits for the title to show the minutes left. key
 * and dial press the dial pad's cells, while choice and pick find buttons in the dialogs the
 * screen shows. The tests check the wait screen's intent, the record list and its detail, the
 * rules shown when few or no minutes remain, and that an open choice does not survive a rebuilt
 * screen.
 */
package com.bellatro.tcrm.phonecall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.tcrm.Driver;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.phonecall.ui.CCPMainActivity;
import com.bellatro.tcrm.phonecall.ui.CallWaitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class PhoneCallTest {

	/**
	 * Set by callScreen. Tests post call records as this account and compare the wait screen's
	 * from extra with it.
	 */
	private String phone;

	/** Logs in, uses up the given minutes of the company's 60 on the server, and opens the call screen from home. */
	private CCPMainActivity callScreen(int usedMinutes) throws Exception {
		phone = Driver.registerOnServer();
		if (usedMinutes > 0) {
			// Minutes are sent as seconds: 50 used minutes become a callDuration of 3000.
			Driver.postAs(phone, phone, "call/save", "{\"called\":\"02000000000\",\"callDuration\":" + usedMinutes * 60 + "}");
		}
		Activity main = Driver.startLoggedIn(phone, phone);
		Driver.click(main, R.id.main_phone_call);
		CCPMainActivity calls = Driver.next(main);
		TextView title = (TextView) calls.findViewById(R.id.header_title_view);
		// With 50 used minutes, the title waits for 剩余10分钟 on its second line.
		Driver.waitFor(() -> title.getText().toString().equals("通话\n剩余" + (60 - usedMinutes) + "分钟"));
		return calls;
	}

	/** Keys in a number on the dial pad and presses call. */
	private static void dial(CCPMainActivity calls, String number) {
		key(calls, number);
		Driver.click(calls, R.id.btn_dial_call);
	}

	/** Keys in a number on the dial pad. */
	private static void key(CCPMainActivity calls, String number) {
		GridView keys = (GridView) calls.findViewById(R.id.grid_dial_key_nums);
		Driver.waitFor(() -> keys.getChildCount() == 12);
		for (char c : number.toCharArray()) {
			// Maps a digit to its grid cell: 1 to 9 are cells 0 to 8, and 0 is cell 10. For
			// example, "138" presses cells 0, 2 and 7.
			int key = c == '0' ? 10 : c - '1';
			assertTrue(keys.getChildAt(key).findViewById(R.id.imgbtn_dial_num).performClick());
		}
	}

	/** The buttons of the choice dialog the call rules showed, by their words. */
	private static View choice(CCPMainActivity calls, String title, String label) {
		// The choice dialog is a support DialogFragment found by its tag, so its views come from
		// getView.
		android.support.v4.app.DialogFragment d = (android.support.v4.app.DialogFragment) calls.getSupportFragmentManager().findFragmentByTag("FragmentDialog");
		assertNotNull("no choice", d);
		assertEquals(title, ((TextView) d.getView().findViewById(R.id.txt_dialog_title)).getText().toString());
		ListView buttons = (ListView) d.getView().findViewById(R.id.list_dialog_select);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			View b = buttons.getChildAt(i).findViewById(R.id.btn_item_dialog_fragment);
			// Matching by prefix still finds a button whose words continue after the label.
			if (((TextView) b).getText().toString().startsWith(label)) {
				return b;
			}
		}
		throw new AssertionError("no button " + label);
	}

	/** Two numbers dialled from the dial pad: the call-back service accepts each, so 通话记录 lists both; a record's detail shows the server's calls; delete removes one. */
	@Test
	public void dialledNumbersAreListedUnderCallRecords() throws Exception {
		CCPMainActivity calls = callScreen(0);
		for (String number : new String[]{"13800001111", "13900002222"}) {
			// Keying the number plus 9 and then deleting once must leave exactly the number, as
			// the to extra asserts. The long press before keying must therefore have cleared the
			// previous number.
			calls.findViewById(R.id.btn_dial_delete).performLongClick();
			key(calls, number + "9");
			Driver.click(calls, R.id.btn_dial_delete);
			Driver.click(calls, R.id.btn_dial_call);
			CallWaitActivity wait = Driver.awaitNext(calls);
			assertEquals(phone, wait.getIntent().getStringExtra("from"));
			assertEquals(number, wait.getIntent().getStringExtra("to"));
			assertEquals("挂断", ((TextView) wait.findViewById(R.id.hangup_btn)).getText().toString());
			TextView status = (TextView) wait.findViewById(R.id.status_tv);
			Driver.waitFor(() -> "呼叫成功，请注意接听来电".contentEquals(status.getText()));
			// After the success status, the wait screen must have closed by itself within 7000 of
			// passed time.
			Driver.pass(7000);
			assertTrue(wait.isFinishing());
		}
		// A 75 second call on the first number is stored on the server; the detail later shows it
		// as 1分15秒.
		Driver.postAs(phone, phone, "call/save", "{\"called\":\"13800001111\",\"startTime\":" + (System.currentTimeMillis() - 60000) + ",\"callDuration\":75}");
		calls.findViewById(R.id.rb_call_record).performClick();
		ListView records = (ListView) calls.findViewById(R.id.list_call_record);
		// There are two rows for the two numbers, although the first number now has both the
		// dialled call and the saved one.
		Driver.waitFor(() -> records.getChildCount() == 2);
		View first = Driver.row(records, "13800001111");
		assertNotNull(Driver.row(records, "13900002222"));

		assertTrue(first.findViewById(R.id.img_call_record_more).performClick());
		pick("查看详情");
		Activity detail = Driver.next(calls);
		ListView history = (ListView) detail.findViewById(R.id.call_detail_lv);
		Driver.waitFor(() -> history.getChildCount() == 1);
		assertTrue(Driver.texts(history.getChildAt(0)).contains("1分15秒"));

		assertTrue(first.findViewById(R.id.img_call_record_more).performClick());
		pick("删除");
		Driver.waitFor(() -> records.getChildCount() == 1);
		assertFalse(Driver.texts(records).contains("13800001111"));
	}

	/** On a phone-sized screen the dial pad shows its 12 keys and dials the number typed on them. */
	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void dialPadShowsItsKeysOnAPhoneSizedScreen() throws Exception {
		CCPMainActivity calls = callScreen(0);
		dial(calls, "13800001111");
		assertEquals("13800001111", Driver.awaitNext(calls).getIntent().getStringExtra("to"));
	}

	/** 15 minutes or less left: a warning offers the phone's own dialer, going on, or cancel; none left: only the dialer or cancel. */
	@Test
	public void surplusTimeRulesBeforeACall() throws Exception {
		// Using 50 of the 60 minutes leaves 10, which falls under the 15 minute warning rule.
		CCPMainActivity calls = callScreen(50);
		dial(calls, "13800001111");
		Driver.waitFor(() -> calls.getSupportFragmentManager().findFragmentByTag("FragmentDialog") != null);
		assertTrue(choice(calls, "剩余通话时间不多了", "继续拨打").performClick());
		assertEquals(CallWaitActivity.class.getName(), Driver.awaitNext(calls).getIntent().getComponent().getClassName());

		// Ten more minutes brings the total to 60, so the next call meets the no-minutes rule.
		Driver.postAs(phone, phone, "call/save", "{\"called\":\"02000000000\",\"callDuration\":600}");
		Driver.click(calls, R.id.btn_dial_call);
		// The dialog must exist, have its view, and show the no-minutes title before its buttons
		// are read.
		Driver.waitFor(() -> {
			android.support.v4.app.Fragment d = calls.getSupportFragmentManager().findFragmentByTag("FragmentDialog");
			return d != null && d.getView() != null && Driver.texts(d.getView()).contains("通话时间已用完");
		});
		assertTrue(choice(calls, "通话时间已用完", "使用手机拨打").performClick());
		Intent dialer = shadowOf(calls).getNextStartedActivity();
		assertEquals(Uri.parse("tel:13800001111"), dialer.getData());
		// A call placed through the phone's dialer must still reach the server's sync data. The
		// catch turns a failed request into an assertion failure.
		Driver.waitFor(() -> {
			try {
				return Driver.postAs(phone, phone, "v11/callrecord/syncData", "{}").toString().contains("13800001111");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}

	/** A choice still open when the screen is rebuilt (the phone turned) closes instead of stopping the app. */
	@Test
	public void aChoiceOpenWhenTheScreenIsRebuiltCloses() throws Exception {
		// All 60 minutes are used, so dialling shows the choice at once.
		CCPMainActivity calls = callScreen(60);
		dial(calls, "13800001111");
		Driver.waitFor(() -> calls.getSupportFragmentManager().findFragmentByTag("FragmentDialog") != null);
		calls.recreate();
		Driver.pass(10);
		CCPMainActivity rebuilt = null;
		// recreate makes a new instance, found here as the resumed CCPMainActivity that is not the
		// old one.
		for (Activity a : androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry.getInstance()
				.getActivitiesInStage(androidx.test.runner.lifecycle.Stage.RESUMED)) {
			if (a instanceof CCPMainActivity && a != calls) {
				rebuilt = (CCPMainActivity) a;
			}
		}
		assertNotNull(rebuilt);
		assertNull(rebuilt.getSupportFragmentManager().findFragmentByTag("FragmentDialog"));
	}

	/** Taps the entry of the choice dialog shown last. */
	private static void pick(String entry) {
		// The entries come from the latest dialog's selectable_id list, which is filled after the
		// dialog shows, hence the wait.
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		ListView entries = (ListView) d.findViewById(R.id.selectable_id);
		Driver.waitFor(() -> entries.getChildCount() > 0);
		for (int i = 0; i < entries.getChildCount(); i++) {
			if (Driver.texts(entries.getChildAt(i)).contains(entry)) {
				assertTrue(entries.performItemClick(entries.getChildAt(i), i, i));
				return;
			}
		}
		throw new AssertionError("no entry " + entry);
	}
}
