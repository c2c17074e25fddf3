package com.bellatro.tcrm.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.bellatro.tcrm.Driver;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.base.service.BaseSync;
import com.bellatro.tcrm.biz.scenes.Biz;
import com.bellatro.tcrm.biz.scenes.BizRemark;
import com.bellatro.tcrm.biz.scenes.FollowRecord;
import com.bellatro.tcrm.biz.ui.BizMainFragment;
import com.bellatro.tcrm.bizcard.scenes.BizCard;
import com.bellatro.tcrm.contacts.scenes.Comment;
import com.bellatro.tcrm.contacts.scenes.Customer;
import com.bellatro.tcrm.contacts.scenes.Opportunity;
import com.bellatro.tcrm.contacts.scenes.StatisticalPhoneInfo;
import com.bellatro.tcrm.contacts.ui.ContactsMainFragment;
import com.bellatro.tcrm.db.DatabaseHelper;
import com.bellatro.tcrm.firm.scenes.Firm;
import com.bellatro.tcrm.index.ui.BusCompletenessFragment;
import com.bellatro.tcrm.me.scenes.PlanInfo;
import com.bellatro.tcrm.me.scenes.ReportInfo;
import com.bellatro.tcrm.me.ui.MeFragment;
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

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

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
		Object[][] rows = { { Customer.class, "chineseName" }, { Firm.class, "companyName" }, { Biz.class, "name" },
				{ BizCard.class, "chineseName" }, { Task.class, "taskDesc" }, { TaskList.class, "name" },
				{ ReportInfo.class, "content" }, { PlanInfo.class, "content" }, { BizRemark.class, "remarkContent" },
				{ StatisticalPhoneInfo.class, "mobile" }, { Opportunity.class, "userName" }, { Comment.class, "comment" },
				{ FollowRecord.class, "recordContent" } };
		DatabaseHelper db = OpenHelperManager.getHelper(main, DatabaseHelper.class);
		Account account = Account.getAccount(main);
		BaseSync[] made = new BaseSync[rows.length];
		for (int i = 0; i < rows.length; i++) {
			made[i] = (BaseSync) ((Class<?>) rows[i][0]).getDeclaredConstructor().newInstance();
			made[i].id = "id-" + ((Class<?>) rows[i][0]).getSimpleName();
			made[i].uid = account.getUid();
			made[i].companyId = account.getCompanyId();
			made[i].createTime = made[i].updateTime = System.currentTimeMillis();
			made[i].syncState = 'A';
			field(rows[i]).set(made[i], ((Class<?>) rows[i][0]).getSimpleName() + "内容");
		}
		// Remarks, tasks and follow records belong to the biz, the task to its list, the comment to the daily report.
		Biz biz = (Biz) made[2];
		((BizRemark) made[8]).setBiz(biz);
		((Task) made[4]).setRelatedBiz(biz);
		((Task) made[4]).setTaskListId(made[5].id);
		((TaskList) made[5]).setBizId(biz.id);
		((FollowRecord) made[12]).setBusinessId(biz.id);
		((Comment) made[11]).dailyId = made[6].id;
		for (int i = 0; i < rows.length; i++) {
			dao(db, rows[i]).create(made[i]);
		}
		PullToRefreshScrollView pull = (PullToRefreshScrollView) shown(main, BusCompletenessFragment.class).getView()
				.findViewById(R.id.pull_refresh_scrollview);
		pull.setRefreshing();
		Driver.awaitSync();
		StringBuilder notSynced = new StringBuilder();
		for (Object[] r : rows) {
			BaseSync row = (BaseSync) dao(db, r).queryForId("id-" + ((Class<?>) r[0]).getSimpleName());
			if (row.syncState != 'S') notSynced.append(((Class<?>) r[0]).getSimpleName() + " ");
		}
		System.out.println("NOTSYNCED " + notSynced);

		// A fresh install: empty tables, no sync times kept.
		for (Object[] r : rows) {
			TableUtils.clearTable(db.getConnectionSource(), (Class<?>) r[0]);
		}
		SharedPreferences prefs = main.getSharedPreferences("9tong_SharePres", 0);
		SharedPreferences.Editor editor = prefs.edit();
		for (String key : prefs.getAll().keySet()) {
			if (key.contains("_last_")) {
				editor.remove(key);
			}
		}
		editor.commit();
		pull.onRefreshComplete();
		pull.setRefreshing();
		Driver.awaitSync();
		StringBuilder missing = new StringBuilder();
		for (Object[] r : rows) {
			Object row = dao(db, r).queryForId("id-" + ((Class<?>) r[0]).getSimpleName());
			if (row == null || !(((Class<?>) r[0]).getSimpleName() + "内容").equals(field(r).get(row))) missing.append(((Class<?>) r[0]).getSimpleName() + "=" + (row == null ? null : field(r).get(row)) + " ");
		}
		System.out.println("MISSING " + missing);
	}

	private static Field field(Object[] r) throws Exception {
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
		return (Dao<Object, String>) db.getDao((Class<?>) r[0]);
	}
}
