/*
 * Tests the approval office tile. The first test sends an approval to a chosen approver and
 * revokes it; the second approves one that a staff member sent. Both tests register a boss and add
 * 李四 as staff on the test server, then open tile 6 through Driver.officeTile. Each checks list
 * rows and detail text on screen, and the approval's status in the server's list. firstRow, shown
 * and confirmDialog are shared steps: reading a list, reading a whole screen, and accepting a
 * confirmation.
 */
package com.bellatro.tcrm.schedule;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.GridView;
import android.widget.ListView;

import com.bellatro.tcrm.Driver;
import com.bellatro.tcrm.R;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ApproveTest {

	static void confirmDialog() {
		// The confirmation is the latest dialog, and its positive button carries out the revoke or
		// the agreement.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Driver.pass(10);
	}

	/** The first row of a pull-to-refresh list once it shows one. */
	static android.view.View firstRow(Activity screen, android.view.View page) {
		ListView list = ((PullToRefreshListView) page.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// Header views come before data rows, so a row exists only once the child count passes the
		// header count, and the first data row sits at that index.
		Driver.settle(() -> list.getChildCount() > list.getHeaderViewsCount());
		return list.getChildAt(list.getHeaderViewsCount());
	}

	static String shown(Activity screen) {
		// The list's toString joins texts with ", ", so a check such as 审批内容, 买电脑 matches a label
		// directly followed by its value.
		return Driver.texts(screen.getWindow().getDecorView()).toString();
	}

	/** Send an approval of a type to a chosen approver; it shows under "my sent" with its detail; revoke it. */
	@Test
	public void sendShowRevoke() throws Exception {
		String boss = Driver.registerOnServer(), staff = Driver.newPhone();
		Driver.server().addMember(boss, staff, "李四", Driver.PASSWORD);
		Activity main = Driver.startLoggedIn(boss, boss);
		Activity approve = Driver.officeTile(main, 6);
		GridView types = (GridView) approve.findViewById(R.id.gridView1);
		Driver.settle(() -> types.getChildCount() == 6);
		assertTrue(types.getChildAt(4).performClick()); // 普通
		Activity start = Driver.next(approve);
		Driver.type(start, R.id.approve_name_et, "买电脑");
		Driver.type(start, R.id.approve_datail_et, "开发用");
		Driver.click(start, R.id.approve_preson_ll);
		Driver.chooseMembers(start, Driver.next(start), "李四");
		Driver.click(start, R.id.header_right_view);
		Driver.waitFor(start::isFinishing);

		Driver.click(approve, R.id.approve_my_send_rl);
		Activity mine = Driver.next(approve);
		android.view.View row = firstRow(mine, mine.getWindow().getDecorView());
		// The row's first two texts are its type and its state.
		assertEquals("[普通, 待审批]", Driver.texts(row).subList(0, 2).toString());
		assertTrue(row.performClick());
		Activity detail = Driver.next(mine);
		Driver.waitFor(() -> shown(detail).contains("开发用"));
		assertTrue(shown(detail), shown(detail).contains("审批内容, 买电脑"));
		Driver.click(detail, R.id.reback_btn);
		confirmDialog();
		Driver.waitFor(detail::isFinishing);
		JsonObject sent = Driver.postAs(boss, boss, "approve/getApproveList", "{}");
		// The newest approval in the server's list must hold the status value stored after the
		// revoke.
		assertEquals(5, sent.getAsJsonObject("data").getAsJsonArray("datas").get(0).getAsJsonObject().get("approvalStatus").getAsInt());
	}

	/** An approval waiting for me shows under "to approve"; agreeing in its detail moves it to "approved". */
	@Test
	public void approveWhatWaitsForMe() throws Exception {
		String boss = Driver.registerOnServer(), staff = Driver.newPhone();
		// The boss's id comes from the account check and names the boss as approver of the staff's
		// request.
		String bossId = Driver.postAs(boss, boss, "user/check/account", "{}").getAsJsonObject("data").get("id").getAsString();
		Driver.server().addMember(boss, staff, "李四", Driver.PASSWORD);
		Driver.postAs(boss, staff, "approve/saveApprove", "{\"approvalType\":2,\"money\":120.5,\"content\":\"交通\",\"datail\":\"打车\","
				+ "\"approveUserIds\":[\"" + bossId + "\"]}");
		Activity main = Driver.startLoggedIn(boss, boss);
		Activity approve = Driver.officeTile(main, 6);
		Driver.click(approve, R.id.approve_my_approve_rl);
		Activity lists = Driver.next(approve);
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) lists.findViewById(R.id.vPager);
		// The approvals waiting for the boss are read from the pager's last child page.
		android.view.View row = firstRow(lists, pager.getChildAt(pager.getChildCount() - 1));
		assertEquals("[报销, 申请审批]", Driver.texts(row).subList(0, 2).toString());
		// The number of request dispatcher threads is taken before the detail opens, so reopening
		// the lists can be compared with it.
		long requestThreads = volleyThreads();
		assertTrue(row.performClick());
		Activity detail = Driver.next(lists);
		Driver.waitFor(() -> shown(detail).contains("打车"));
		assertTrue(shown(detail), shown(detail).contains("报销金额, 120.5, 报销类别, 交通"));
		Driver.click(detail, R.id.agree_btn);
		confirmDialog();
		Driver.waitFor(detail::isFinishing);
		Driver.click(approve, R.id.approve_my_approve_rl);
		Activity again = Driver.next(approve);
		android.support.v4.view.ViewPager pager2 = (android.support.v4.view.ViewPager) again.findViewById(R.id.vPager);
		// After agreeing, the approval shows on the first page as 审批通过.
		assertEquals("[报销, 审批通过]", Driver.texts(firstRow(again, pager2.getChildAt(0))).subList(0, 2).toString());
		assertEquals("opening the lists again starts no more request threads", requestThreads, volleyThreads());
		JsonObject sent = Driver.postAs(boss, staff, "approve/getApproveList", "{}");
		assertEquals(3, sent.getAsJsonObject("data").getAsJsonArray("datas").get(0).getAsJsonObject().get("approvalStatus").getAsInt());
	}

	private static long volleyThreads() {
		// Counts live threads that are Volley NetworkDispatcher instances; each started
		// RequestQueue runs its own dispatchers.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher).count();
	}
}
