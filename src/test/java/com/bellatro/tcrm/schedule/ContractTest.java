/*
 * Robolectric tests of contracts, each going from the home screen's tiles or tabs through the
 * contract screens. The static helpers form the shared steps. They read a form row's value field,
 * drive the date-wheel popup and tap a row on a picker screen. Other helpers hand a child screen's
 * result back to its caller and read the list's rows. The tests cover create and edit with the
 * reminder alarm and its notification, search and member filter, and creation from a biz with the
 * firm's contract count. They also cover downloading and opening an attachment.
 */
package com.bellatro.tcrm.schedule;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bellatro.tcrm.Driver;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.contacts.Customers;
import com.bellatro.tcrm.location.service.LocationService;
import com.bellatro.tcrm.schedule.contract.model.Contract;
import com.bellatro.tcrm.schedule.contract.scenes.ContractScenes;
import com.bellatro.tcrm.widget.timepicker.WheelView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContractTest {

	static TextView field(Activity screen, int row) {
		// Every form row holds its value in a child with the same id, so the row id picks which
		// one.
		return (TextView) screen.findViewById(row).findViewById(R.id.contract_value_et);
	}

	/** Picks, in the time popup now showing, the same day a year on, and submits it. */
	static void pickNextYear() {
		// The date picker is a popup window, not an activity, so it is found as the app's latest
		// popup.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		WheelView year = (WheelView) pop.getContentView().findViewById(R.id.year);
		// Moving only the year wheel one step keeps the day and month as shown.
		year.setCurrentItem(year.getCurrentItem() + 1);
		assertTrue(pop.getContentView().findViewById(R.id.submit_btn).performClick());
	}

	/** Taps a row of the list on a picker screen opened from the caller, and hands its result back. */
	static void pick(Activity caller, Activity picker, int listId, int position) {
		ListView list = (ListView) picker.findViewById(listId);
		// Waits until the row at position is laid out, since getChildAt would return null before
		// that.
		Driver.settle(() -> list.getChildCount() > position);
		list.performItemClick(list.getChildAt(position), position, position);
		// Picker screens return their choice as an activity result, which this delivers to the
		// caller.
		Driver.giveResult(caller, picker);
	}

	static View firstRow(Activity screen) {
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// Header views come first in the pull-to-refresh list, so the first contract row sits at
		// index getHeaderViewsCount.
		Driver.settle(() -> list.getChildCount() > list.getHeaderViewsCount());
		return list.getChildAt(list.getHeaderViewsCount());
	}

	/** New contract from the office tile with pay type, status, end date and reminder: listed, kept locally, reminder armed; then edited. */
	@Test
	public void newAndEdit() throws Exception {
		Activity main = Driver.startLoggedIn();
		Activity list = Driver.officeTile(main, 10);
		Driver.click(list, R.id.contract_add);
		Activity detail = Driver.next(list);
		field(detail, R.id.contract_name_item).setText("年度维护合同");
		field(detail, R.id.contract_money_item).setText("50000");
		assertTrue(field(detail, R.id.contract_paytype_item).performClick());
		// The first pay type, later read back as the bank-transfer label.
		pick(detail, Driver.next(detail), R.id.paytype_list, 0);
		assertTrue(field(detail, R.id.contract_status_item).performClick());
		// Status row at position 1, shown in the list afterwards as the executed status.
		pick(detail, Driver.next(detail), R.id.status_list, 1);
		assertTrue(field(detail, R.id.contract_end_date_item).performClick());
		Activity end = Driver.next(detail);
		assertTrue(field(end, R.id.contract_finish_date).performClick());
		// Finish date and reminder date are both moved a year ahead in the same popup flow.
		pickNextYear();
		assertTrue(field(end, R.id.contract_remind_date).performClick());
		pickNextYear();
		Driver.click(end, R.id.header_right_view);
		Driver.giveResult(detail, end);
		// The year placeholder is swapped for the current year plus one, so a run in 2030 expects
		// 2031.
		assertEquals("[到期日, 2027-01-01]".replace("2027", "" + (java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + 1)),
				Driver.texts(detail.findViewById(R.id.contract_end_date_item)).toString());
		Driver.click(detail, R.id.header_right_view);
		// The detail screen finishing means the contract was saved.
		Driver.waitFor(detail::isFinishing);
		Driver.giveResult(list, detail);

		View row = firstRow(list);
		// The first three texts of a row are name, status and owner.
		assertEquals("[年度维护合同, 已执行, 张三]", Driver.texts(row).subList(0, 3).toString());
		Context app = RuntimeEnvironment.getApplication();
		// Reads the contracts stored in the device's database for the logged-in uid, apart from
		// the UI.
		List<Contract> local = new ContractScenes(app).queryContracts(com.bellatro.tcrm.app.Account.getAccount(app).getUid());
		assertEquals(1, local.size());
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm armed = null;
		// Keeps the last scheduled alarm whose saved intent carries the contract action, ignoring
		// any other alarms.
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
			if (LocationService.contractaction.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
				armed = a;
			}
		}
		// The alarm must fire at exactly the remind time stored with the local contract.
		assertEquals(local.get(0).getRemindTime(), armed.triggerAtTime);
		// at that time the location service that the home screen started shows the reminder
		Robolectric.setupService(LocationService.class);
		armed.operation.send();
		// Gives the service time to handle the fired intent before notifications are read.
		Driver.pass(10);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("合同提醒", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentTitle());

		// opened from the list, its status is changed
		ListView rows = (ListView) row.getParent();
		rows.performItemClick(row, rows.getPositionForView(row), 0);
		Activity shown = Driver.next(list);
		assertEquals("银行转账", field(shown, R.id.contract_paytype_item).getText().toString());
		Driver.click(shown, R.id.header_right_view); // 编辑
		// In edit mode the pay-type field can no longer be tapped, while status still can.
		assertFalse(field(shown, R.id.contract_paytype_item).isClickable());
		assertTrue(field(shown, R.id.contract_status_item).performClick());
		// Status row at position 2, which the list then shows as the not-invoiced, not-paid
		// status.
		pick(shown, Driver.next(shown), R.id.status_list, 2);
		Driver.click(shown, R.id.header_right_view);
		Driver.waitFor(shown::isFinishing);
		Driver.giveResult(list, shown);
		assertEquals("未开票未回款", Driver.texts(firstRow(list)).get(1));
		// The server copy must carry contractStatus 3 after the edit.
		assertTrue(Driver.api("contract/queryForPage", "{}").contains("\"contractStatus\":3"));
	}

	static List<String> names(Activity list) {
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		List<String> out = new java.util.ArrayList<String>();
		// Rows without a contract_name child, such as headers, are skipped.
		for (int i = 0; i < rows.getChildCount(); i++) if (rows.getChildAt(i).findViewById(R.id.contract_name) != null)
			out.add(((TextView) rows.getChildAt(i).findViewById(R.id.contract_name)).getText().toString());
		// Sorted, so comparisons do not depend on list order.
		java.util.Collections.sort(out);
		return out;
	}

	/** The team's contracts: a search by keyword, and a filter by member. */
	@Test
	public void searchAndFilter() throws Exception {
		String boss = Driver.registerOnServer(), staff = Driver.newPhone();
		// The staff member joins the boss's team, which is what lets the filter pick them.
		Driver.server().addMember(boss, staff, "李四", Driver.PASSWORD);
		Driver.postAs(boss, boss, "contract/save", "{\"contractName\":\"年度维护合同\",\"contractStatus\":1}");
		// A second contract, saved through postAs with staff as its second argument, gives the
		// list two contracts from two members.
		Driver.postAs(boss, staff, "contract/save", "{\"contractName\":\"设备采购合同\",\"contractStatus\":1}");
		Activity main = Driver.startLoggedIn(boss, boss);
		Activity list = Driver.officeTile(main, 10);
		Driver.settle(() -> names(list).size() == 2);
		Driver.click(list, R.id.tv_search);
		Driver.type(list, R.id.address_search, "采购");
		// The keyword matches only one of the two names.
		Driver.settle(() -> names(list).equals(java.util.Arrays.asList("设备采购合同")));
		// Cancelling the search restores the full list.
		Driver.click(list, R.id.cancel_button);
		Driver.settle(() -> names(list).size() == 2);
		Driver.click(list, R.id.contract_shuaixuan);
		Driver.chooseMembers(list, Driver.next(list), "张三");
		// Filtering to the boss's member name leaves only the contract saved with the boss as
		// second argument.
		Driver.settle(() -> names(list).equals(java.util.Arrays.asList("年度维护合同")));
	}

	/** From a biz of mine: its contract list and a new contract with the biz and its firm filled in; then from the firm's detail. */
	@Test
	@Config(qualifiers = "w360dp-h1200dp")
	public void fromBizAndFirm() throws Exception {
		String phone = Driver.registerOnServer();
		Driver.postAs(phone, phone, "firm/sync", "{\"insertList\":[{\"id\":\"f1\",\"companyName\":\"星辰科技\"}]}");
		// The biz points at firm f1 by firmId, which links the contract to the firm later.
		Driver.postAs(phone, phone, "v11/business/syncData", "{\"insertList\":[{\"id\":\"b1\",\"bizName\":\"年度采购\",\"firmId\":\"f1\","
				+ "\"firmName\":\"星辰科技\",\"code\":6,\"bizstateId\":6}]}");
		Activity main = Driver.startLoggedIn(phone, phone);
		// Waits for the local sync so the biz tab lists the pushed biz.
		Driver.awaitSync();
		Driver.click(main, R.id.main_tab_biz);
		Customers.tapRow(Customers.list(main), "年度采购");
		Activity biz = Driver.next(main);
		Driver.click(biz, R.id.contract_count_container);
		Activity list = Driver.next(biz);
		// The biz has no contracts yet, so its list shows the empty state and its button starts a
		// new one.
		Driver.settle(() -> list.findViewById(R.id.ln_empty_plan).isShown());
		Driver.click(list, R.id.btn_empty);
		Activity detail = Driver.next(list);
		// The new contract is prefilled with the biz and, through firmId, its firm name.
		assertEquals("年度采购", field(detail, R.id.contract_biz_item).getText().toString());
		assertEquals("星辰科技", field(detail, R.id.contract_firm_item).getText().toString());
		field(detail, R.id.contract_name_item).setText("年度维护合同");
		Driver.click(detail, R.id.header_right_view);
		Driver.waitFor(detail::isFinishing);
		Driver.giveResult(list, detail);
		Driver.settle(() -> names(list).equals(java.util.Arrays.asList("年度维护合同")));

		Driver.click(main, R.id.main_tab_customer);
		Driver.settle(() -> main.findViewById(R.id.contact_firm) != null && main.findViewById(R.id.contact_firm).isShown());
		Customers.tab(main, R.id.contact_firm);
		Customers.tapRow(Customers.list(main), "星辰科技");
		Activity firm = Driver.next(main);
		// The firm's counter text changes once the new contract is counted.
		Driver.settle(() -> "合同1".equals(((TextView) firm.findViewById(R.id.ht_count_tv)).getText().toString()));
		Driver.click(firm, R.id.ht_count_tv);
		Activity ofFirm = Driver.next(firm);
		Driver.settle(() -> names(ofFirm).equals(java.util.Arrays.asList("年度维护合同")));
	}

	/** A contract's attachments, from its detail: downloaded, then opened. */
	@Test
	public void attachments() throws Exception {
		// Downloads go to external storage, which must read as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String phone = Driver.registerOnServer();
		byte[] pdf = "%PDF-1.4 合同扫描件".getBytes("UTF-8");
		Driver.server().putFile("contract/scan.pdf", pdf);
		// The contract's attachUrl points at the file just put on the server.
		Driver.postAs(phone, phone, "contract/save", "{\"contractName\":\"年度维护合同\",\"contractStatus\":1,\"attachUrl\":[\"contract/scan.pdf\"]}");
		Activity main = Driver.startLoggedIn(phone, phone);
		Activity list = Driver.officeTile(main, 10);
		View row = firstRow(list);
		((ListView) row.getParent()).performItemClick(row, ((ListView) row.getParent()).getPositionForView(row), 0);
		Activity detail = Driver.next(list);
		// The attachment field shows the count of attachments.
		assertEquals("1", field(detail, R.id.contract_attach_item).getText().toString());
		assertTrue(field(detail, R.id.contract_attach_item).performClick());
		Activity files = Driver.next(detail);
		ListView rows = (ListView) files.findViewById(R.id.my_document_list);
		Driver.settle(() -> rows.getChildCount() == 1);
		// The title drops the file extension.
		assertEquals("scan", ((TextView) rows.getChildAt(0).findViewById(R.id.doc_title)).getText().toString());
		String attached = ((TextView) rows.getChildAt(0).findViewById(R.id.doc_date)).getText().toString();
		// The row's date must begin with today's short date.
		assertTrue(attached, attached.startsWith(com.bellatro.tcrm.utils.DateUtil.getStringDateShort(System.currentTimeMillis())));
		TextView operate = (TextView) rows.getChildAt(0).findViewById(R.id.doc_operate);
		assertEquals("下载", operate.getText().toString());
		assertTrue(operate.performClick());
		// The label changes once the download finishes, so it is the signal to wait on.
		Driver.waitFor(() -> operate.getText().toString().equals("查看"));
		// The file is saved under MyDocument/File by its own name, byte for byte.
		assertArrayEquals(pdf, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "MyDocument/File/scan.pdf").toPath()));
		assertTrue(operate.performClick());
		// A second tap on the same label opens the saved file with a PDF viewer intent.
		Intent open = shadowOf(files).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("application/pdf", open.getType());
	}
}
