/*
 * Drives the instruction screens end to end under Robolectric, against the server reached through
 * Driver. One test writes and sends an instruction through the UI, then checks the sent lists and
 * the detail. The other test saves an instruction over the API, then finishes it from the received
 * detail. Between UI steps the server state is changed with Driver.postAs. After that, the list
 * screens are opened again from the hub so they show the new state. The helpers find the latest
 * popup, a window's visible text and the first row of a tabbed list.
 */
package com.bellatro.tcrm.schedule;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bellatro.tcrm.Driver;
import com.bellatro.tcrm.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InstructTest {

	/**
	 * performClick returns false when the button has no click listener, so the assertion also
	 * proves that the submit button reacted.
	 */
	static void submitPopup() {
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		assertTrue(pop.getContentView().findViewById(R.id.submit_btn).performClick());
		Driver.pass(10);
	}

	/**
	 * Joins every text under the decor view into one string, which serves both for contains checks
	 * and as the assertion message.
	 */
	static String shown(Activity screen) {
		return Driver.texts(screen.getWindow().getDecorView()).toString();
	}

	/**
	 * The tab index is used as a position in getFragments(), so the fragments must have been added
	 * in tab order. The cast needs a support FragmentActivity.
	 */
	static View page(Activity lists, int tab) {
		return ((android.support.v4.app.FragmentActivity) lists).getSupportFragmentManager().getFragments().get(tab).getView();
	}

	/** The first row of the list in the given tab (0 undone, 1 done) of a received/sent screen. */
	static View row(Activity lists, int tab) {
		ListView list = (ListView) page(lists, tab).findViewById(R.id.instruct_list);
		// The list fills only after loading, so this waits for a laid-out child. getChildAt(0) is
		// then the first visible row.
		Driver.settle(() -> list.getChildCount() > 0);
		return list.getChildAt(0);
	}

	/** Send an instruction to a member with a deadline; it shows among my sent undone ones, and its detail lists the executor. */
	@Test
	public void sendToMember() throws Exception {
		// Only the boss is registered; the second number becomes a member under the boss through
		// addMember.
		String boss = Driver.registerOnServer(), staff = Driver.newPhone();
		Driver.server().addMember(boss, staff, "李四", Driver.PASSWORD);
		Activity main = Driver.startLoggedIn(boss, boss);
		Activity hub = Driver.officeTile(main, 11);
		Driver.click(hub, R.id.instruct_new_rl);
		Activity edit = Driver.next(hub);
		Driver.type(edit, R.id.content, "周五前交周报");
		Driver.click(edit, R.id.executor_layout);
		Driver.chooseMembers(edit, Driver.next(edit), "李四");
		Driver.click(edit, R.id.riqi_layout);
		// Confirms the popup opened by the click on riqi_layout.
		submitPopup();
		Driver.click(edit, R.id.header_right_view);
		// Saving with the header button raises one more popup, which must be confirmed before the
		// screen closes.
		submitPopup();
		Driver.waitFor(edit::isFinishing);

		Driver.click(hub, R.id.instruct_send_rl);
		Activity sent = Driver.next(hub);
		View r = row(sent, 0);
		// The first two texts of a sent row are its status, then its content.
		assertEquals("[执行中, 周五前交周报]", Driver.texts(r).subList(0, 2).toString());
		((ListView) r.getParent()).performItemClick(r, 0, 0);
		Activity detail = Driver.next(sent);
		// The detail loads after it opens, so this waits for the content before checking the
		// executor line.
		Driver.waitFor(() -> shown(detail).contains("周五前交周报"));
		assertTrue(shown(detail), shown(detail).contains("李四, 未读, 未完成"));

		// once the executor has finished it, it is among my sent done ones
		String id = Driver.postAs(boss, boss, "instruct/sendList", "{\"finish\":0}").getAsJsonObject("data").getAsJsonObject("data")
				.getAsJsonArray("datas").get(0).getAsJsonObject().get("id").getAsString();
		// The id comes from the boss's first undone sent instruction. The member marks it finished
		// over the API, not the UI.
		Driver.postAs(boss, staff, "instruct/finish", "{\"instructId\":\"" + id + "\"}");
		// A fresh sent screen is opened so its done tab, index 1, is read from the server again.
		Driver.click(hub, R.id.instruct_send_rl);
		Activity again = Driver.next(hub);
		assertTrue(Driver.texts(row(again, 1)).contains("周五前交周报"));
	}

	/** An instruction sent to me shows unread among my received undone ones; finishing it in its detail moves it to done. */
	@Test
	public void receiveAndFinish() throws Exception {
		String boss = Driver.registerOnServer(), staff = Driver.newPhone();
		// The boss's own id is needed as the addressee of the instruction saved below.
		String bossId = Driver.postAs(boss, boss, "user/check/account", "{}").getAsJsonObject("data").get("id").getAsString();
		Driver.server().addMember(boss, staff, "李四", Driver.PASSWORD);
		// endTime is one day ahead, since 86400000 ms is 24 hours.
		Driver.postAs(boss, staff, "instruct/save", "{\"content\":\"拜访王总\",\"endTime\":" + (System.currentTimeMillis() + 86400000L)
				+ ",\"userIds\":[\"" + bossId + "\"]}");
		Activity main = Driver.startLoggedIn(boss, boss);
		Activity hub = Driver.officeTile(main, 11);
		Driver.click(hub, R.id.instruct_recv_rl);
		Activity recv = Driver.next(hub);
		View r = row(recv, 0);
		// A received row lists the sender, then the status, then the content.
		assertEquals("[李四, 执行中, 拜访王总]", Driver.texts(r).subList(0, 3).toString());
		assertTrue(r.findViewById(R.id.read).isShown());
		((ListView) r.getParent()).performItemClick(r, 0, 0);
		Activity detail = Driver.next(recv);
		Driver.waitFor(() -> shown(detail).contains("拜访王总"));
		assertTrue(shown(detail), shown(detail).contains("李四"));
		Driver.click(detail, R.id.instruct_done);
		Driver.waitFor(detail::isFinishing);
		// Finishing closes the detail, and the undone tab of the still-open screen then shows its
		// empty text.
		Driver.settle(() -> Driver.texts(page(recv, 0)).contains("暂无指令"));

		Driver.click(hub, R.id.instruct_recv_rl);
		Activity again = Driver.next(hub);
		assertTrue(Driver.texts(row(again, 1)).contains("拜访王总"));
		// Seen from the sender's side, the instruction now counts among the finished ones (finish
		// 1).
		JsonObject sent = Driver.postAs(boss, staff, "instruct/sendList", "{\"finish\":1}");
		assertEquals(1, sent.getAsJsonObject("data").getAsJsonObject("data").get("total").getAsInt());
	}
}
