/*
 * Drives the app's business tab under Robolectric against a running server: creating a business
 * through all its pickers, starring, filtering and deleting in the own list, paging and searching
 * the shared and team lists, and a colleague's businesses grouped by state. Each test registers a
 * new company, seeds data over HTTP through Screens and logs in. It then taps from activity to
 * activity with Driver, handing each finished picker's result back to its opener with
 * Screens.returnTo. Checks cover both what the screen shows and what the server stores, polling
 * the server where the app saves in the background.
 */
package com.bellatro.tcrm.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bellatro.tcrm.Driver;
import com.bellatro.tcrm.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The biz tab: new business with every kind of field, my list with star, filter and delete. */
@RunWith(RobolectricTestRunner.class)
public class BizListTest {

	/**
	 * Replaces the app's static event bus before every test; otherwise activities left from an
	 * earlier test stay subscribed and react to this test's events.
	 */
	@Before
	public void freshProcess() {
		Screens.freshProcess();
	}


	/**
	 * Returns the first business whose bizName equals name. If none matches, it fails the test and
	 * puts the whole array in the message. A business without bizName reads as an empty string, so
	 * it never matches a real name.
	 */
	private static JSONObject only(JSONArray bizs, String name) throws Exception {
		for (int i = 0; i < bizs.length(); i++) {
			if (name.equals(bizs.getJSONObject(i).optString("bizName"))) {
				return bizs.getJSONObject(i);
			}
		}
		throw new AssertionError(name + " not on the server: " + bizs);
	}

	/**
	 * Fills every kind of field of a new business, then checks the list row and the stored record,
	 * and finally that a second business with the same name is refused.
	 */
	@Test
	public void newBizWithStateContactProductsCustomFieldAndShareIsListedAndStored() throws Exception {
		// The phone serves both as the company domain and as the admin account, which is why later
		// calls pass it twice.
		String phone = Driver.registerOnServer();
		// The colleague 李四 gives the share picker someone to choose.
		Driver.server().addMember(phone, Driver.newPhone(), "李四", Driver.PASSWORD);
		// Products have no screen in the app, so they are stored straight on the server; p2 is the
		// id productIds must hold at the end.
		Screens.seed(phone, "product/save", "{\"id\":\"p1\",\"productName\":\"云存储\",\"productSort\":1}");
		Screens.seed(phone, "product/save", "{\"id\":\"p2\",\"productName\":\"云服务器\",\"productSort\":2}");
		// c1 is the id that cids must hold once 王五 is chosen as contact.
		Screens.seed(phone, "v11/customer/save", "{\"id\":\"c1\",\"chName\":\"王五\",\"mobilephone\":\"13800000001\"}");
		Activity main = Screens.bizTab(phone);
		Screens.tap(main, R.id.header_right_view);
		Activity edit = Driver.next(main);
		Screens.field(edit, "请输入业务名称(必填)").setText("年度采购");
		Screens.field(edit, "请输入预计金额").setText("5000");
		Screens.field(edit, "请输入备注").setText("老客户介绍");
		// The state field opens a picker activity; its choice only reaches the editor through
		// returnTo.
		Screens.field(edit, "请选择业务阶段").performClick();
		Activity state = Driver.next(edit);
		Screens.pick((ListView) state.findViewById(R.id.biz_satus), "方案报价");
		Screens.returnTo(edit, state);
		Screens.tapText(edit, "请选择联系人");
		Activity contacts = Driver.next(edit);
		Screens.tapText(contacts, "王五");
		Screens.tapText(contacts, "提交");
		Screens.returnTo(edit, contacts);
		Screens.tapText(edit, "请选择产品");
		Activity products = Driver.next(edit);
		Screens.tap(products, R.id.tv_search); // while searching, the size goes to the product found
		// With search open, typing 服务器 leaves 云服务器 as the row to tap, not 云存储.
		Driver.type(products, R.id.address_search, "服务器");
		Screens.tapText(products, "云服务器");
		Screens.tap(products, R.id.product_add_layout);
		Activity size = Driver.next(products);
		// Three units at 1200 come back from the server as productNums "3" and productMoneys 1200.
		Driver.type(size, R.id.edit_size, "3");
		Driver.type(size, R.id.edit_money, "1200");
		Screens.tap(size, R.id.header_right_view);
		Screens.returnTo(products, size);
		Screens.tap(products, R.id.header_right_view);
		Screens.returnTo(edit, products);
		Screens.field(edit, "请选择共享人").performClick();
		Activity share = Driver.next(edit);
		Screens.tapText(share, "李四");
		Screens.tap(share, R.id.header_right_view);
		Screens.returnTo(edit, share);
		Screens.tap(edit, R.id.header_right_view);
		// The editor finishing is the sign that the save went through.
		Driver.waitFor(edit::isFinishing);

		// The list row shows name, product, state name and the amount 5000 written as "￥ 5000".
		assertTrue(Screens.screen(main), Driver.texts(Screens.shown(main, R.id.bizs_list)).containsAll(
				java.util.Arrays.asList("年度采购", "云服务器", "方案报价", "￥ 5000")));
		JSONObject stored = only(Screens.bizsOnServer(phone, phone), "年度采购");
		// The state picked as 方案报价 is stored as state id 3.
		assertEquals("3", stored.getString("bizstateId"));
		assertEquals("c1", stored.getString("cids"));
		assertEquals("p2", stored.getString("productIds"));
		assertEquals("3", stored.getString("productNums"));
		assertEquals(1200, stored.getDouble("productMoneys"), 0.001);
		// The remark has no column of its own: it travels inside the JSON string held in extField.
		assertEquals("老客户介绍", new JSONObject(stored.getString("extField")).getString("bizRemark"));
		// The colleague's user id is not known to the test, so it only checks that some sharer was
		// stored.
		assertFalse(stored.getString("shareUserIds").isEmpty());

		// The same name again: the server says the user already has it, and nothing is saved.
		Screens.tap(main, R.id.header_right_view);
		Activity again = Driver.next(main);
		Screens.field(again, "请输入业务名称(必填)").setText("年度采购");
		Screens.tap(again, R.id.header_right_view);
		android.widget.PopupWindow pop = Screens.popup();
		assertTrue(Driver.texts(pop.getContentView()).contains("您已有相同的业务：年度采购"));
		// Still one business on the server after the refused save.
		assertEquals(1, Screens.bizsOnServer(phone, phone).length());
	}

	/**
	 * Star, state filter and delete on the own business list, each checked on screen and on the
	 * server.
	 */
	@Test
	public void myListStarsFiltersByStateAndDeletes() throws Exception {
		String phone = Driver.registerOnServer();
		// States 1 and 3 are chosen so that filtering on 方案报价 (state 3) leaves only 乙项目.
		Screens.seed(phone, "v11/business/save", "{\"id\":\"b1\",\"bizName\":\"甲项目\",\"bizstateId\":\"1\",\"bizMoney\":\"100\"}");
		Screens.seed(phone, "v11/business/save", "{\"id\":\"b2\",\"bizName\":\"乙项目\",\"bizstateId\":\"3\",\"bizMoney\":\"200\"}");
		Activity main = Screens.bizTab(phone);
		// shown takes the first visible view with the id, since several fragments hold lists with
		// this id.
		ListView list = (ListView) Screens.shown(main, R.id.bizs_list);
		assertTrue(Screens.screen(main), Driver.texts(list).containsAll(java.util.Arrays.asList("甲项目", "乙项目")));

		// The star marks 乙 important, on the server too, with a follow record.
		Screens.row(list, "乙项目").findViewById(R.id.important).performClick();
		// The star is saved in the background, so the server is polled while the app runs until
		// 乙项目's important reads "1".
		Screens.onServer(() -> "1".equals(only(Screens.bizsOnServer(phone, phone), "乙项目").optString("important")));

		// Filter: only the state 方案报价.
		Screens.tap(main, R.id.biz_shaixuan);
		Activity filter = Driver.next(main);
		ListView states = (ListView) filter.findViewById(R.id.filter_by_state);
		// Taps 全部 and then 方案报价 in that order; the checks after returning expect only state-3
		// rows.
		Screens.pick(states, "全部");
		Screens.pick(states, "方案报价");
		Screens.tap(filter, R.id.header_right_view);
		Screens.returnTo(main, filter);
		assertTrue(Driver.texts(list).contains("乙项目"));
		assertFalse(Driver.texts(list).contains("甲项目"));

		// Long press and delete: gone from the list and from the server.
		Screens.row(list, "乙项目").performLongClick();
		// Gives the long press time to open its menu dialog before the latest dialog is read.
		Driver.pass(50);
		android.app.Dialog menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		Screens.pick(((android.app.AlertDialog) menu).getListView(), "删除");
		assertFalse(Driver.texts(list).contains("乙项目"));
		// One business, 甲项目, must remain on the server once the delete is sent.
		Screens.onServer(() -> Screens.bizsOnServer(phone, phone).length() == 1);
	}

	@Test
	public void sharedListAndTeamListWithPagingAndSearch() throws Exception {
		String phone = Driver.registerOnServer(), colleague = Driver.newPhone();
		Driver.server().addMember(phone, colleague, "李四", Driver.PASSWORD);
		// Reads this member's own user id so the colleague can name it in shareUserIds, which
		// makes s1 appear under 共享业务.
		String me = Screens.seed(phone, "user/check/account", "{}").getJSONObject("data").getString("id");
		Screens.call(phone, colleague, "v11/business/save", "{\"id\":\"s1\",\"bizName\":\"共享的项目\",\"bizstateId\":\"2\",\"shareUserIds\":\"" + me + "\"}");
		// Twenty-four team businesses plus s1 make 25 for the colleague: the count in the header
		// and a second page of five.
		for (int i = 1; i <= 24; i++) {
			Screens.call(phone, colleague, "v11/business/save", "{\"bizName\":\"团队项目" + i + "\",\"bizstateId\":\"1\"}");
		}
		Activity main = Screens.bizTab(phone);

		Screens.tapText(main, "共享业务");
		assertTrue(Screens.screen(main), Screens.texts(main).contains("共享的项目"));
		Screens.tapText(main, "共享的项目");
		Activity shared = Driver.next(main);
		assertTrue(Screens.texts(shared).contains("共享的项目"));
		assertEquals("", ((android.widget.TextView) shared.findViewById(R.id.biz_remark_count)).getText().toString()); // 备注 with no 0

		Screens.tapText(main, "团队业务");
		// page picks the pager page on screen, because every page has a list with this id.
		ListView team = ((com.handmark.pulltorefresh.library.PullToRefreshListView) Screens.page(main).findViewById(R.id.bizs_share_list)).getRefreshableView();
		// The adapter count includes header and footer views, so this wait is looser than the
		// exact check of 20 data rows below.
		Driver.waitFor(() -> team.getAdapter().getCount() >= 20);
		assertTrue(Driver.texts(Screens.page(main)).contains("全部时间+全部状态(25)"));
		assertEquals(20, team.getAdapter().getCount() - team.getHeaderViewsCount() - team.getFooterViewsCount());
		// Scrolling to the last row makes the list load the next page; 20 + 5 rows must then be
		// shown.
		team.smoothScrollToPosition(team.getAdapter().getCount() - 1);
		Driver.waitFor(() -> {
			Driver.pass(50);
			return team.getAdapter().getCount() - team.getHeaderViewsCount() - team.getFooterViewsCount() == 25;
		});

		Screens.tap(main, R.id.head_title_search);
		Activity search = Driver.next(main);
		// Only 团队项目2 and 团队项目20 to 24 contain 项目2 as a run; 团队项目12 has 1 after 项目 and 共享的项目 has no
		// digit.
		Driver.type(search, R.id.checkin_search, "项目2");
		ListView found = ((com.handmark.pulltorefresh.library.PullToRefreshListView) search.findViewById(R.id.list_search)).getRefreshableView();
		// 团队项目2 and 20 to 24
		Driver.waitFor(() -> {
			Driver.pass(50);
			return found.getAdapter().getCount() - found.getHeaderViewsCount() - found.getFooterViewsCount() == 6;
		});
		// 团队项目24 was on the second page of the team list, so search is not limited to loaded rows.
		assertTrue(Driver.texts(found).contains("团队项目24"));
	}

	/**
	 * A colleague's businesses, opened from the colleague's profile, are listed in groups by
	 * state.
	 */
	@Test
	public void anotherMembersBizGroupedByState() throws Exception {
		String phone = Driver.registerOnServer(), colleague = Driver.newPhone();
		Driver.server().addMember(phone, colleague, "李四", Driver.PASSWORD);
		// States 5 and 2 are saved in that order, so the check below also shows the list is sorted
		// by state, not by save order.
		Screens.call(phone, colleague, "v11/business/save", "{\"bizName\":\"他的合同\",\"bizstateId\":\"5\"}");
		Screens.call(phone, colleague, "v11/business/save", "{\"bizName\":\"他的项目\",\"bizstateId\":\"2\"}");
		// Logs in without bizTab because this path starts from the customers tab.
		Activity main = Driver.startLoggedIn(phone, phone);
		Screens.synced(main);
		Driver.click(main, R.id.main_tab_customer);
		Screens.tapText(main, "同事");
		Screens.tapText(main, "李四");
		Activity profile = Driver.next(main);
		Screens.tap(profile, R.id.peoples_business);
		Activity his = Driver.next(profile);
		Driver.waitFor(() -> Screens.texts(his).contains("他的合同"));
		java.util.List<String> texts = Screens.texts(his);
		// state 2 first, each group under its state's name
		assertTrue(texts.toString(), texts.indexOf("他的项目") < texts.indexOf("他的合同"));
		// Each state name must appear exactly twice: once on the business row and once as the
		// group heading.
		assertEquals(texts.toString(), 2, java.util.Collections.frequency(texts, "需求确定")); // the row and its group
		assertEquals(texts.toString(), 2, java.util.Collections.frequency(texts, "签订合同"));
	}
}
