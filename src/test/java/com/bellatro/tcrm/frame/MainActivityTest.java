/*
 * Robolectric tests of the main activity: tab switching, a full upload-and-download sync of every
 * synced entity, syncing team members and their permissions, the new-version prompt, the team
 * report web pages and the card-folder search. A sync is started by putting the home fragment's
 * pull-to-refresh view into refreshing state and waiting with Driver.awaitSync. The private
 * helpers find the visible fragment of a type, find a named field through the superclasses, get an
 * ORMLite Dao keyed by String, and fetch a URL over HTTP.
 */
package com.bellatro.tcrm.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bellatro.tcrm.Driver;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.base.service.BaseSync;
import com.bellatro.tcrm.biz.scenes.Biz;
import com.bellatro.tcrm.biz.scenes.BizRemark;
import com.bellatro.tcrm.biz.scenes.FollowRecord;
import com.bellatro.tcrm.biz.ui.BizMainFragment;
import com.bellatro.tcrm.bizcard.scenes.BizCard;
import com.bellatro.tcrm.bizcard.ui.BizcardActivity;
import com.bellatro.tcrm.bizcard.ui.BizcardDetailActivity;
import com.bellatro.tcrm.contacts.scenes.Comment;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.contacts.scenes.Customer;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.contacts.scenes.Opportunity;
import com.bellatro.tcrm.contacts.scenes.StatisticalPhoneInfo;
import com.bellatro.tcrm.contacts.ui.ContactsMainFragment;
import com.bellatro.tcrm.db.DatabaseHelper;
import com.bellatro.tcrm.firm.scenes.Firm;
import com.bellatro.tcrm.index.ui.BusCompletenessFragment;
import com.bellatro.tcrm.index.ui.SearchActivity;
import com.bellatro.tcrm.me.scenes.PlanInfo;
import com.bellatro.tcrm.me.scenes.ReportInfo;
import com.bellatro.tcrm.me.ui.MeFragment;
import com.bellatro.tcrm.permission.scene.PermissionScene;
import com.bellatro.tcrm.schedule.ui.OfficeFragment;
import com.bellatro.tcrm.task.scenes.Task;
import com.bellatro.tcrm.task.scenes.TaskList;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Returns the first visible fragment of the type, or null, so that callers can assertNotNull
	 * with their own message; null slots in the fragment list are skipped.
	 */
	private static Fragment shown(Activity main, Class<?> type) {
		for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
			if (f != null && type.isInstance(f) && f.isVisible()) {
				return f;
			}
		}
		return null;
	}

	@Test
	public void eachTabShowsItsScreen() throws Exception {
		Activity main = Driver.startLoggedIn();
		Driver.awaitSync();
		assertNotNull(shown(main, BusCompletenessFragment.class));
		// tabs and screens are parallel arrays: tab i must show screen i, so reordering one
		// without the other breaks the test.
		int[] tabs = { R.id.main_tab_biz, R.id.main_tab_customer, R.id.main_tab_office, R.id.main_tab_me };
		Class<?>[] screens = { BizMainFragment.class, ContactsMainFragment.class, OfficeFragment.class, MeFragment.class };
		for (int i = 0; i < tabs.length; i++) {
			Driver.click(main, tabs[i]);
			Driver.pass(300);
			assertNotNull(screens[i].getSimpleName(), shown(main, screens[i]));
			assertTrue(main.findViewById(tabs[i]).isSelected());
		}
	}

	/** One row of each synced entity, created on this device, is uploaded, and comes back on a fresh install. */
	@Test
	public void fullSyncUploadsEveryEntityAndBringsItBack() throws Exception {
		Activity main = Driver.startLoggedIn();
		Driver.awaitSync();
		// Each entry pairs an entity class with the name of a String field to fill and compare
		// later. The later code picks entries by position (2 biz, 4 task, 5 list, 6 report, 8
		// remark, 10 comment, 12 follow record), and the upload check leaves out the last two, so
		// the order must be kept.
		Object[][] rows = { { Customer.class, "chineseName" }, { Firm.class, "companyName" }, { Biz.class, "name" },
				{ BizCard.class, "chineseName" }, { Task.class, "taskDesc" }, { TaskList.class, "name" },
				{ ReportInfo.class, "content" }, { PlanInfo.class, "content" }, { BizRemark.class, "remarkContent" },
				{ Opportunity.class, "userName" }, { Comment.class, "comment" },
				{ StatisticalPhoneInfo.class, "mobile" }, { FollowRecord.class, "recordContent" } };
		DatabaseHelper db = OpenHelperManager.getHelper(main, DatabaseHelper.class);
		Account account = Account.getAccount(main);
		BaseSync[] made = new BaseSync[rows.length];
		for (int i = 0; i < rows.length; i++) {
			// Each class is built through its no-argument constructor and must be a BaseSync
			// subclass.
			made[i] = (BaseSync) ((Class<?>) rows[i][0]).getDeclaredConstructor().newInstance();
			// The id is the class name joined to the uid, for example Firm-<uid>, which makes it
			// unique per class and per account.
			made[i].id = ((Class<?>) rows[i][0]).getSimpleName() + "-" + account.getUid();
			made[i].uid = account.getUid();
			made[i].companyId = account.getCompanyId();
			made[i].createTime = made[i].updateTime = System.currentTimeMillis();
			// New rows start in state 'A'; after the sync every uploaded row must read 'S'.
			made[i].syncState = 'A';
			// The field is filled with the class name plus 内容, for example Firm内容, and after the
			// download it must come back the same.
			field(rows[i]).set(made[i], ((Class<?>) rows[i][0]).getSimpleName() + "内容");
		}
		// Remarks, tasks and follow records belong to the biz, the task to its list, the comment to the daily report.
		Biz biz = (Biz) made[2];
		((BizRemark) made[8]).setBiz(biz);
		((Task) made[4]).setRelatedBiz(biz);
		((Task) made[4]).setTaskListId(made[5].id);
		((TaskList) made[5]).setBizId(biz.id);
		((FollowRecord) made[12]).setBusinessId(biz.id);
		((Comment) made[10]).dailyId = made[6].id;
		// The rows are written only after the links are set, so the stored rows carry them.
		for (int i = 0; i < rows.length; i++) {
			dao(db, rows[i]).create(made[i]);
		}
		PullToRefreshScrollView pull = (PullToRefreshScrollView) shown(main, BusCompletenessFragment.class).getView()
				.findViewById(R.id.pull_refresh_scrollview);
		pull.setRefreshing();
		Driver.awaitSync();
		// Call records and follow records are only ever inserted, so their local rows keep their state.
		for (int i = 0; i < rows.length - 2; i++) {
			BaseSync row = (BaseSync) dao(db, rows[i]).queryForId(made[i].id);
			assertEquals(made[i].getClass().getSimpleName() + " uploaded", 'S', row.syncState);
		}

		// A fresh install: empty tables, no sync times kept.
		for (Object[] r : rows) {
			TableUtils.clearTable(db.getConnectionSource(), (Class<?>) r[0]);
		}
		SharedPreferences prefs = main.getSharedPreferences("9tong_SharePres", 0);
		SharedPreferences.Editor editor = prefs.edit();
		// Any preference whose key contains _last_ is removed, so the next sync cannot rely on a
		// stored time from the previous one.
		for (String key : prefs.getAll().keySet()) {
			if (key.contains("_last_")) {
				editor.remove(key);
			}
		}
		// commit writes at once, before the refresh below starts.
		editor.commit();
		// The running refresh is ended first, so that setRefreshing starts a new one.
		pull.onRefreshComplete();
		pull.setRefreshing();
		Driver.awaitSync();
		for (int i = 0; i < rows.length; i++) {
			Object row = dao(db, rows[i]).queryForId(made[i].id);
			assertNotNull(made[i].getClass().getSimpleName() + " downloaded", row);
			assertEquals(field(rows[i]).get(made[i]), field(rows[i]).get(row));
		}
	}

	@Test
	public void teamSyncBringsTheMembersAndTheirPermissions() throws Exception {
		String phone = Driver.registerOnServer();
		// The names take the phone from index 7 on; an 11-digit phone such as 13800001234 gives
		// 李1234, so the names differ from one registration to the next.
		String li = "李" + phone.substring(7), wang = "王" + phone.substring(7);
		Driver.server().addMember(phone, Driver.newPhone(), li, Driver.PASSWORD);
		Activity main = Driver.startLoggedIn(phone, phone);
		Driver.awaitSync();
		// The owner must have the permission flag and the team button, and the added member must
		// be among the members the permission scene returns.
		assertTrue(Account.getAccount(main).isHasPermission());
		assertTrue(main.findViewById(R.id.team_rb).isShown());
		assertTrue(names(PermissionScene.getInstance(main).queryAllPermMembers()).contains(li));

		// Someone who joins later comes with the next sync.
		Driver.server().addMember(phone, Driver.newPhone(), wang, Driver.PASSWORD);
		((PullToRefreshScrollView) shown(main, BusCompletenessFragment.class).getView().findViewById(R.id.pull_refresh_scrollview))
				.setRefreshing();
		Driver.awaitSync();
		// After the second sync, the contacts scene must hold both the first member and the one
		// added later.
		assertTrue(names(ContactsScene.getInstance(main).queryMembers()).containsAll(Arrays.asList(li, wang)));
	}

	private static List<String> names(List<Member> members) {
		List<String> names = new ArrayList<String>();
		for (Member m : members) {
			names.add(m.getName());
		}
		return names;
	}

	@Test
	public void homeOffersANewerVersionOnceADay() throws Exception {
		// Version 99.0 is published so that the app offers an update; the finally block sets it
		// back to 0, so tests that run later on this server get no prompt.
		Driver.server().publishVersion("99.0", Driver.address() + "files/app.apk", "修复了若干问题");
		try {
			Activity main = Driver.startLoggedIn();
			Driver.awaitSync();
			Driver.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
			PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertTrue(pop.isShowing());
			assertTrue(Driver.texts(pop.getContentView()).contains("修复了若干问题"));
			// Confirming must start an ACTION_VIEW intent for the apk address and close the popup.
			assertTrue(pop.getContentView().findViewById(R.id.submit_btn).performClick());
			Intent download = shadowOf(main).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, download.getAction());
			assertEquals(Driver.address() + "files/app.apk", download.getDataString());
			assertFalse(pop.isShowing());

			((PullToRefreshScrollView) shown(main, BusCompletenessFragment.class).getView().findViewById(R.id.pull_refresh_scrollview))
					.setRefreshing();
			Driver.awaitSync();
			Thread.sleep(500);
			Driver.pass(100);
			// If the popup were shown again, the latest popup would be a new object, so finding
			// the same one proves no second prompt that day.
			assertTrue("asked again the same day", shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() == pop);
		} finally {
			Driver.server().publishVersion("0", "", "");
		}
	}

	@Test
	public void teamDataPagesOpenTheServersReports() throws Exception {
		String phone = Driver.registerOnServer();
		Driver.server().addMember(phone, Driver.newPhone(), "李四", Driver.PASSWORD);
		Activity main = Driver.startLoggedIn(phone, phone);
		Activity data = Driver.officeTile(main, 9);
		// rows and titles are parallel: clicking row i must open a page whose HTML contains
		// titles[i].
		int[] rows = { R.id.business_funnel, R.id.top_achievement, R.id.fieldwork_data, R.id.sell_contdition };
		String[] titles = { "<h3>销售漏斗</h3><table", "业绩排行</h3><table", "签到统计</h3><table", "销售报表</h3><table" };
		WebContentActivity page = null;
		for (int i = 0; i < rows.length; i++) {
			Driver.click(data, rows[i]);
			page = Driver.next(data);
			// The URL the WebView loaded is fetched again over HTTP, so the check reads the HTML
			// the server serves.
			String html = get(shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
			assertTrue(html, html.contains(titles[i]));
			// The sales page offers only what this screen's bridge answers: 选择成员, no 选择日期.
			assertTrue(html, rows[i] != R.id.sell_contdition || html.contains("选择成员") && !html.contains("选择日期"));
		}
		// The sales report's "选择成员" calls the app, which hands the chosen members back to the page.
		Object bridge = shadowOf((WebView) page.findViewById(R.id.webView)).getJavascriptInterface("android");
		bridge.getClass().getMethod("selectTeamUser").invoke(bridge);
		Activity chooser = Driver.next(page);
		Driver.chooseMember(chooser, "李四");
		Driver.giveResult(page, chooser);
		String call = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
		// The chosen members reach the page through a setTeamUserIds call whose first array holds
		// ids and whose second holds names, here only 李四.
		assertTrue(call, call.startsWith("javascript:setTeamUserIds([\"") && call.endsWith("],[\"李四\"])"));
	}

	@Test
	public void searchFromTheCardFolderFindsACard() throws Exception {
		Activity main = Driver.startLoggedIn();
		Driver.awaitSync();
		BizCard card = new BizCard();
		card.id = "card-" + Account.getAccount(main).getUid();
		card.uid = Account.getAccount(main).getUid();
		card.companyId = Account.getAccount(main).getCompanyId();
		card.syncState = 'S';
		card.setChineseName("王小明");
		// The card is written straight into the local database, with state 'S', before the folder
		// opens.
		OpenHelperManager.getHelper(main, DatabaseHelper.class).getDao(BizCard.class).create(card);
		// Nothing in the app opens this card folder; it is started as a menu would start it.
		Activity folder = Driver.start(new Intent(main, BizcardActivity.class));
		Driver.click(folder, R.id.bizcard_search_input_box);
		SearchActivity search = Driver.next(folder);
		Driver.type(search, R.id.input_search, "小明");
		ListView list = (ListView) search.findViewById(R.id.list);
		// The check reads the match at position 1, so it waits until the list has more than one
		// child.
		Driver.settle(() -> list.getChildCount() > 1);
		assertEquals("王小明", ((BizCard) list.getItemAtPosition(1)).getChineseName());
		list.performItemClick(list.getChildAt(1), 1, 1);
		Activity detail = Driver.next(search);
		assertEquals(BizcardDetailActivity.class, detail.getClass());
		// Typing a name that matches nothing must show the empty view.
		Driver.type(search, R.id.input_search, "没有的人");
		assertTrue(search.findViewById(R.id.empty_no_data).isShown());
	}

	/**
	 * Fails unless the status is 200, then reads the whole body as UTF-8.
	 */
	private static String get(String url) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
		assertEquals(200, c.getResponseCode());
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	private static Field field(Object[] r) throws Exception {
		// The field may be declared in a superclass, such as one shared through BaseSync, so the
		// search climbs the class chain and fails with the field's name if no class has it.
		for (Class<?> c = (Class<?>) r[0]; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField((String) r[1]);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new AssertionError("no field " + r[1]);
	}

	@SuppressWarnings("unchecked")
	private static Dao<Object, String> dao(DatabaseHelper db, Object[] r) throws Exception {
		// The unchecked cast lets a single Dao type serve every entity class, each of which has a
		// String id.
		return (Dao<Object, String>) db.getDao((Class<?>) r[0]);
	}
}
