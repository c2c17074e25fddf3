/*
 * Runs the business detail screen end to end against the local server, one fresh trial account per
 * test. Each test seeds the server with a dictionary entry, firm, customer or business, then opens
 * the detail from the business tab. It drives the screen's quick record, follow-up, state, edit,
 * copy, transfer, related-contact and remark flows, and checks the visible texts. It then confirms
 * the change reached the server by reading it back through the same seeding calls.
 */
package com.bellatro.tcrm.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bellatro.tcrm.Driver;
import com.bellatro.tcrm.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** The business detail screen, opened from my list. */
@RunWith(RobolectricTestRunner.class)
public class BizDetailTest {

	@Before
	public void freshProcess() {
		// Runs before every test, so no test inherits state from the one before it.
		Screens.freshProcess();
	}


	/**
	 * The %s sits inside the closing brace, so extra fields must start with a comma;
	 * String.format(BIZ, "") gives the plain business b1 in state 1, which the screen shows as
	 * 初步接洽.
	 */
	private static final String BIZ = "{\"id\":\"b1\",\"bizName\":\"乙项目\",\"bizstateId\":\"1\",\"bizMoney\":\"200\"%s}";

	/**
	 * The business tab is reached through Screens.bizTab, and the row is found by the business
	 * name 乙项目 that every seeded business here carries.
	 */
	private static Activity openDetail(String phone) throws Exception {
		Activity main = Screens.bizTab(phone);
		Screens.tapText(main, "乙项目");
		return Driver.next(main);
	}

	/**
	 * Reads b1's follow-up records back from the server, so a test can check that what the screen
	 * shows was also saved.
	 */
	private static JSONArray records(String phone) throws Exception {
		return Screens.seed(phone, "v11/business/getBusinessDetailById", "{\"businessId\":\"b1\"}").getJSONObject("data")
				.getJSONArray("businessRecordList");
	}

	@Test
	public void quickRecordFollowTypeAndCopy() throws Exception {
		String phone = Driver.registerOnServer();
		Screens.seed(phone, "dict/save", "{\"id\":\"f1\",\"name\":\"电话拜访\",\"type\":7}");
		Screens.seed(phone, "v11/business/save", String.format(BIZ, ""));
		Activity detail = openDetail(phone);

		EditText quick = (EditText) detail.findViewById(R.id.et_quick_record);
		// Focus is set first because the Enter key-up alone is what this test relies on to submit
		// the quick record.
		Shadows.shadowOf(detail).setCurrentFocus(quick); // the person taps into the field
		quick.setText("客户要求下周报价");
		quick.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertTrue(Screens.texts(detail).contains("客户要求下周报价"));
		// The record must show on the screen and also reach the server's record list for b1.
		Screens.onServer(() -> records(phone).toString().contains("客户要求下周报价"));

		Screens.tap(detail, R.id.follow_type);
		PopupWindow types = Screens.popup();
		// The follow type 电话拜访 only appears in the popup because the dict/save seed above stored
		// it with type 7.
		Screens.pick((ListView) types.getContentView().findViewById(R.id.list_pop), "电话拜访");
		Activity follow = Driver.next(detail);
		Driver.type(follow, R.id.et_follow_content, "约了周五上门");
		Screens.tap(follow, R.id.header_right_view);
		// The follow-up editor's result is handed back to the detail before the new record can be
		// listed there.
		Screens.returnTo(detail, follow);
		assertTrue(Screens.texts(detail).containsAll(java.util.Arrays.asList("电话拜访", "约了周五上门")));
		Screens.onServer(() -> records(phone).toString().contains("约了周五上门"));

		// A long press on a record offers to copy its words.
		Screens.textView(detail, "约了周五上门").performLongClick();
		// The long press opens a list dialog, and its 复制 item puts the record's words on the
		// system clipboard.
		AlertDialog copy = (AlertDialog) ShadowDialog.getLatestDialog();
		Screens.pick(copy.getListView(), "复制");
		ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("约了周五上门", clipboard.getText().toString());
	}

	@Test
	public void stateChangeAndEditFromTheMoreMenu() throws Exception {
		String phone = Driver.registerOnServer();
		Screens.seed(phone, "v11/business/save", String.format(BIZ, ""));
		Activity detail = openDetail(phone);

		Screens.tap(detail, R.id.ll_biz_status);
		Activity states = Driver.next(detail);
		Screens.pick((ListView) states.findViewById(R.id.biz_satus), "谈判审核");
		Screens.returnTo(detail, states);
		// State 4 shows as "4,谈判审核", and the detail also logs the change from 初步接洽, the name of
		// state 1 seeded by BIZ.
		assertTrue(Screens.texts(detail).contains("4,谈判审核"));
		assertTrue(Screens.texts(detail).contains("业务状态由  初步接洽 变为  谈判审核"));
		// The server's bizstateId must follow the choice, as the string "4".
		Screens.onServer(() -> "4".equals(Screens.seed(phone, "v11/business/getBusinessDetailInfoByBizId",
				"{\"businessId\":\"b1\"}").getJSONObject("data").optString("bizstateId")));

		Screens.tap(detail, R.id.header_right_img);
		Screens.tapText(Screens.popup().getContentView(), "编辑业务");
		Activity edit = Driver.next(detail);
		Screens.field(edit, "请输入业务名称(必填)").setText("乙项目二期");
		Screens.tap(edit, R.id.header_right_view);
		// Saving goes over HTTP, so the editor finishes only when the reply comes; its result is
		// handed back only after that.
		Driver.waitFor(edit::isFinishing);
		Screens.returnTo(detail, edit);
		assertTrue(Screens.texts(detail).contains("乙项目二期"));
		Screens.onServer(() -> "乙项目二期".equals(Screens.seed(phone, "v11/business/getBusinessDetailInfoByBizId",
				"{\"businessId\":\"b1\"}").getJSONObject("data").optString("bizName")));
	}

	/** A business saved with no state (the field is optional) is given one in the editor. */
	@Test
	public void stateGivenInTheEditorToABizThatHadNone() throws Exception {
		String phone = Driver.registerOnServer();
		// Saved without bizstateId, so the editor's state field starts empty and shows its hint
		// 请选择业务阶段.
		Screens.seed(phone, "v11/business/save", "{\"id\":\"b1\",\"bizName\":\"乙项目\",\"bizMoney\":\"200\"}");
		Activity detail = openDetail(phone);

		Screens.tap(detail, R.id.header_right_img);
		Screens.tapText(Screens.popup().getContentView(), "编辑业务");
		Activity edit = Driver.next(detail);
		// Tapping the empty state field opens the same state list the detail uses.
		Screens.field(edit, "请选择业务阶段").performClick();
		Activity states = Driver.next(edit);
		Screens.pick((ListView) states.findViewById(R.id.biz_satus), "方案报价");
		Screens.returnTo(edit, states);
		Screens.tap(edit, R.id.header_right_view);
		Driver.waitFor(edit::isFinishing);
		Screens.returnTo(detail, edit);
		// 方案报价 is state 3 and shows as "3,方案报价" once the editor returns.
		assertTrue(Screens.texts(detail).contains("3,方案报价"));
		Screens.onServer(() -> "3".equals(Screens.seed(phone, "v11/business/getBusinessDetailInfoByBizId",
				"{\"businessId\":\"b1\"}").getJSONObject("data").optString("bizstateId")));
	}

	@Test
	public void copyAsNewBizThenTransferToAColleague() throws Exception {
		String phone = Driver.registerOnServer(), colleague = Driver.newPhone();
		// The colleague is a second member of the same company, with the shared test password.
		Driver.server().addMember(phone, colleague, "李四", Driver.PASSWORD);
		Screens.seed(phone, "v11/business/save", String.format(BIZ, ""));
		Activity main = Screens.bizTab(phone);
		Screens.tapText(main, "乙项目");
		Activity detail = Driver.next(main);

		// 再建一个: the editor opens filled in from this business; saved under a new name it is a second one.
		Screens.tap(detail, R.id.biz_next_again);
		// The editor opened by 再建一个 arrives already filled in with this business's name.
		Activity copy = Driver.next(detail);
		assertEquals("乙项目", Screens.field(copy, "请输入业务名称(必填)").getText().toString());
		Screens.field(copy, "请输入业务名称(必填)").setText("乙项目续约");
		Screens.tap(copy, R.id.header_right_view);
		Driver.waitFor(copy::isFinishing);
		// After the copy is saved under a new name, the account owns two businesses on the server.
		Screens.onServer(() -> Screens.bizsOnServer(phone, phone).length() == 2);

		// The detail closes itself after the copy is saved, so it is opened again from the list
		// for the transfer.
		assertTrue(detail.isFinishing());
		Screens.tapText(main, "乙项目");
		detail = Driver.next(main);
		Screens.tap(detail, R.id.header_right_img);
		Screens.tapText(Screens.popup().getContentView(), "转移业务");
		Activity members = Driver.next(detail);
		Screens.tapText(members, "李四");
		Screens.tap(members, R.id.header_right_view);
		Screens.returnTo(detail, members);
		// Choosing 李四 leads to a confirmation naming the member.
		AlertDialog sure = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(Driver.texts(sure.getWindow().getDecorView()).contains("确定将商机转移给李四吗？"));
		sure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the main looper's clock run so that the second dialog, about keeping a share in the
		// business, is showing.
		Driver.pass(50);
		AlertDialog follow = (AlertDialog) ShadowDialog.getLatestDialog();
		follow.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // keep following it as a share
		Driver.waitFor(detail::isFinishing);
		// The original business now belongs to the colleague, keeps its name and lists share
		// users, and only the copy stays with the account.
		JSONObject moved = Screens.bizsOnServer(phone, colleague).getJSONObject(0);
		assertEquals("乙项目", moved.getString("bizName"));
		assertTrue(moved.getString("shareUserIds").length() > 0);
		assertEquals(1, Screens.bizsOnServer(phone, phone).length());
	}

	@Test
	public void relatedContactsChosenFromTheFirm() throws Exception {
		String phone = Driver.registerOnServer();
		Screens.seed(phone, "firm/save", "{\"id\":\"f1\",\"companyName\":\"东方机械\"}");
		Screens.seed(phone, "v11/customer/save", "{\"id\":\"c1\",\"chName\":\"王五\",\"firmId\":\"f1\",\"mobilephone\":\"13800000001\"}");
		// The business is tied to firm f1, whose customer 王五 is the only contact offered.
		Screens.seed(phone, "v11/business/save", String.format(BIZ, ",\"firmId\":\"f1\",\"firmName\":\"东方机械\""));
		Activity detail = openDetail(phone);

		Screens.tap(detail, R.id.customer_count_container);
		Activity related = Driver.next(detail);
		Screens.tap(related, R.id.header_right_view);
		// The header button opens a dialog of ways to add a contact; 选择联系人 picks from the firm's
		// customers.
		android.app.Dialog kinds = ShadowDialog.getLatestDialog();
		Screens.pick((ListView) kinds.findViewById(R.id.selectable_id), "选择联系人");
		Activity choose = Driver.next(related);
		Screens.tapText(choose, "王五");
		Screens.tapText(choose, "提交");
		Screens.returnTo(related, choose);
		assertTrue(Screens.texts(related).contains("王五"));
		related.onBackPressed();
		Screens.returnTo(detail, related);
		// Back on the detail, the related contact count reads 1.
		assertEquals("1", ((android.widget.TextView) detail.findViewById(R.id.biz_customer_count)).getText().toString());
		// The server stores the chosen contact's id, c1, in the business's cids field.
		Screens.onServer(() -> "c1".equals(Screens.seed(phone, "v11/business/getBusinessDetailInfoByBizId",
				"{\"businessId\":\"b1\"}").getJSONObject("data").optString("cids")));
	}

	/** 备注 on the detail: two remarks added, listed, one edited, one deleted; the count follows. */
	@Test
	public void remarksFromTheDetail() throws Exception {
		String phone = Driver.registerOnServer();
		Screens.seed(phone, "v11/business/save", String.format(BIZ, ""));
		Activity detail = openDetail(phone);
		android.widget.TextView count = (android.widget.TextView) detail.findViewById(R.id.biz_remark_count);
		assertEquals("0", count.getText().toString());
		Screens.tap(detail, R.id.remark_count_container);
		// The remark list is built through its own controller rather than Driver.next, so the test
		// can pause, stop and destroy it later.
		org.robolectric.android.controller.ActivityController<com.bellatro.tcrm.biz.ui.BizRemarkListActivity> list = org.robolectric.Robolectric
				.buildActivity(com.bellatro.tcrm.biz.ui.BizRemarkListActivity.class, Shadows.shadowOf(detail).getNextStartedActivity()).setup();
		Activity remarks = list.get();
		for (String words : new String[]{"先报价", "再约见"}) {
			Screens.tap(remarks, R.id.header_right_view);
			Activity edit = Driver.next(remarks);
			Driver.type(edit, R.id.biz_remark_content, words);
			Screens.tap(edit, R.id.header_right_view);
			// The remark editor finishes right after the save tap, with no wait, unlike the
			// business editor.
			assertTrue(edit.isFinishing());
		}
		// The detail's count already reads 2 while the remark list is still open.
		assertEquals("2", count.getText().toString());
		ListView rows = (ListView) remarks.findViewById(R.id.remarks);
		Screens.tapText(remarks, "先报价");
		Activity edit = Driver.next(remarks);
		Driver.type(edit, R.id.biz_remark_content, "先报价八折");
		Screens.tap(edit, R.id.header_right_view);
		// Driver.row waits until the row for 再约见 is laid out, and its context menu offers 删除.
		assertTrue(rows.showContextMenuForChild(Driver.row(rows, "再约见")));
		Screens.pick(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), "删除");
		assertTrue(Screens.texts(remarks).contains("先报价八折") && !Screens.texts(remarks).contains("再约见"));
		remarks.onBackPressed();
		// The list is run through pause, stop and destroy before the count is read.
		list.pause().stop().destroy();
		assertEquals("1", count.getText().toString());
		// One remark should remain on the server, with the edited words.
		Screens.onServer(() -> {
			JSONArray kept = Screens.seed(phone, "v11/remark/getRearkList", "{\"businessId\":\"b1\"}").getJSONArray("data");
			return kept.length() == 1 && "先报价八折".equals(kept.getJSONObject(0).getString("remarkContent"));
		});
	}
}
