/*
 * Checks the new-item markers of the office grid on the main screen and the message flow that
 * starts from them. A teammate posts a work share addressed to the user and a work document.
 * Pausing and resuming the main screen then lights the grid dots and the new-message button. The
 * message list shows the share, and tapping it opens the share's detail. Grid children are read by
 * position, so the assertions depend on the grid's tile order.
 */
package com.bellatro.tcrm.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ListView;

import com.bellatro.tcrm.Driver;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.schedule.ui.MessagePushListActivity;
import com.bellatro.tcrm.schedule.ui.WorkShareActivity;
import com.bellatro.tcrm.schedule.ui.WorkShareDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

@RunWith(RobolectricTestRunner.class)
public class OfficeHubTest {

	@Test
	public void teamShareLightsTheDotAndTheMessageOpensIt() throws Exception {
		String phone = Driver.registerOnServer();
		String other = Driver.newPhone();
		Driver.server().addMember(phone, other, "李四", Driver.PASSWORD);
		Activity main = Driver.startLoggedIn(phone, phone);
		// The user's uid is known only after login, and the share below is addressed to it.
		String me = Account.getAccount(main).getUid();
		assertEquals(WorkShareActivity.class, Driver.officeTile(main, 0).getClass());

		Driver.postAs(phone, other, "workshare/save", "{\"content\":\"李四的分享\",\"userIds\":[\"" + me + "\"]}");
		// This document is what later lights the dot of grid child 3.
		Driver.postAs(phone, other, "workdoc/save", "{\"docName\":\"报价单\"}");
		GridView grid = (GridView) main.findViewById(R.id.office_gv);
		// Opening another tile re-reads the counts; coming back to the hub asks for new messages.
		Driver.officeTile(main, 1);
		// Robolectric does not pause and resume by itself, so the two lifecycle calls are made
		// directly.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
		Driver.waitFor(() -> grid.getChildAt(0).findViewById(R.id.dian_iv).isShown()
				&& main.findViewById(R.id.message_has_new_btn).isShown());
		Driver.settle(() -> grid.getChildAt(0).findViewById(R.id.dian_iv).getWidth() > 0); // the dot has a size, so it can be seen
		// Tile 1 was opened just above and shows no dot.
		assertFalse(grid.getChildAt(1).findViewById(R.id.dian_iv).isShown());
		// 工作文档 was never opened: its sync time 0 counts every document.
		assertTrue(grid.getChildAt(3).findViewById(R.id.dian_iv).isShown());

		Driver.click(main, R.id.message_has_new_btn);
		Activity messages = Driver.next(main);
		assertEquals(MessagePushListActivity.class, messages.getClass());
		ListView list = (ListView) messages.findViewById(R.id.listView1);
		// Exactly one row appears, so the document save adds no message here.
		Driver.waitFor(() -> list.getChildCount() == 1);
		assertTrue(Driver.texts(list).toString(), Driver.texts(list).contains("李四的分享"));
		// Once read, the hub's new-message button goes away.
		assertFalse(main.findViewById(R.id.message_has_new_btn).isShown());
		// Item clicks go through performItemClick, because the row is a list item and not a
		// clickable view.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity detail = Driver.next(messages);
		assertEquals(WorkShareDetailActivity.class, detail.getClass());
		Driver.waitFor(() -> Driver.texts(detail.getWindow().getDecorView()).contains("李四的分享"));
	}
}
