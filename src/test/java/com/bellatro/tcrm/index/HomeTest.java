/*
 * Robolectric tests of the home screen: my funnel and the team funnel, the after-sale list, and
 * the call report table. The helper biz posts a biz to the server under a given account, and the
 * app then picks it up when it syncs. The view helpers find the visible fragment's view, search
 * that tree for a shown text, and climb from a state's label to the count beside it. Counts are
 * read as shown text and compared as strings, for example "2" or "(1)".
 */
package com.bellatro.tcrm.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.bellatro.tcrm.Driver;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.biz.ui.BizMainFragment;
import com.bellatro.tcrm.index.ui.BusAfterSaleFragment;
import com.bellatro.tcrm.index.ui.BusCompletenessFragment;
import com.bellatro.tcrm.permission.ui.IndexChooseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/** A biz of the account, in the given state, saved on another device and synced up to the server. */
	private static void biz(String domain, String account, String name, int state, String money) throws Exception {
		long now = System.currentTimeMillis();
		// A random UUID id makes every call a new biz, and the create and update times are both
		// set to now.
		Driver.postAs(domain, account, "v11/business/syncData", "{\"insertList\":[{\"id\":\"" + UUID.randomUUID()
				+ "\",\"bizName\":\"" + name + "\",\"bizMoney\":\"" + money + "\",\"bizstateId\":\"" + state
				+ "\",\"important\":\"0\",\"cids\":\"\",\"createtime\":\"" + now + "\",\"updatetime\":\"" + now + "\"}]}");
	}

	private static View shown(Activity main, Class<?> type) {
		for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
			if (f != null && type.isInstance(f) && f.isVisible()) {
				return f.getView();
			}
		}
		// Unlike MainActivityTest's helper, this one fails right away when the fragment is not
		// visible.
		throw new AssertionError(type.getSimpleName() + " is not shown");
	}

	/** The shown text view with exactly this text. */
	private static TextView text(View root, String text) {
		// A view that is not visible is skipped together with everything under it.
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		// The text must match exactly, so 回款中 does not match a longer text that contains it.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = text(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The count beside a state's name in the shown funnel or after-sale list. */
	private static String count(View root, String state, int countId) {
		TextView name = text(root, state);
		assertNotNull(state, name);
		View row = (View) name.getParent();
		// Climbs to the nearest ancestor that contains a count view, so the count is taken from
		// the label's own row and not from another row.
		while (row.findViewById(countId) == null) {
			row = (View) row.getParent();
		}
		return ((TextView) row.findViewById(countId)).getText().toString();
	}

	@Test
	public void myFunnelCountsMyBizsAndTapOpensThemInTheBizTab() throws Exception {
		String phone = Driver.registerOnServer();
		// Two bizs in state 2 and one in state 6 give 需求确定 a count of 2 and 成交 (1); the total is
		// 3, and only the 800 biz counts toward 成交金额800元.
		biz(phone, phone, "年度采购", 2, "5000");
		biz(phone, phone, "设备维护", 2, "300");
		biz(phone, phone, "软件升级", 6, "800");
		Activity main = Driver.startLoggedIn(phone, phone);
		Driver.awaitSync();
		View home = shown(main, BusCompletenessFragment.class);
		assertEquals("2", count(home, "需求确定", R.id.tvBizCount));
		assertEquals("(1)", count(home, "成交", R.id.tvReportCloseStateCount));
		assertTrue(Driver.texts(home).contains("共3个，成交金额800元"));

		// Tapping the label's row switches to the biz tab, which then shows that state's bizs
		// filtered by it.
		assertTrue(((View) text(home, "需求确定").getParent()).performClick());
		Driver.pass(500);
		List<String> biz = Driver.texts(shown(main, BizMainFragment.class));
		assertTrue(biz.toString(), biz.contains("全部时间+需求确定(2)"));
	}

	@Test
	public void teamFunnelComesFromTheServerAndTheFilterNarrowsIt() throws Exception {
		String phone = Driver.registerOnServer();
		String other = Driver.newPhone();
		Driver.server().addMember(phone, other, "李四", Driver.PASSWORD);
		// One biz each for 李四 and for the user, both in state 3: the team view counts 2, and
		// filtering to 李四 leaves 1.
		biz(phone, other, "李四的业务", 3, "1000");
		biz(phone, phone, "我的业务", 3, "200");
		Activity main = Driver.startLoggedIn(phone, phone);
		Driver.awaitSync();
		View home = shown(main, BusCompletenessFragment.class);
		main.findViewById(R.id.team_rb).performClick(); // a radio button: no click listener of its own
		// The team counts come from the server, so the test waits until the count reaches 2
		// instead of reading it once.
		Driver.waitFor(() -> "2".equals(count(home, "方案报价", R.id.tvBizCount)));

		Driver.click(main, R.id.btn_filter);
		IndexChooseActivity chooser = Driver.next(main);
		Driver.chooseMember(chooser, "李四");
		Driver.giveResult(main, chooser);
		Driver.waitFor(() -> "1".equals(count(home, "方案报价", R.id.tvBizCount)));
	}

	@Test
	public void afterSaleShowsMyAndTheTeamsAfterSaleBizs() throws Exception {
		String phone = Driver.registerOnServer();
		String other = Driver.newPhone();
		Driver.server().addMember(phone, other, "李四", Driver.PASSWORD);
		// My biz is in state 8 and the colleague's in state 9, so my view shows 售后实施 as 1 and 回款中
		// as 0 until the team view is chosen.
		biz(phone, phone, "安装调试", 8, "100");
		biz(phone, other, "回款跟进", 9, "300");
		Activity main = Driver.startLoggedIn(phone, phone);
		Driver.awaitSync();
		main.findViewById(R.id.rb_home_after_sale).performClick();
		Driver.pass(300);
		View afterSale = shown(main, BusAfterSaleFragment.class);
		assertEquals("1", count(afterSale, "售后实施", R.id.tv_bus_count));
		assertEquals("0", count(afterSale, "回款中", R.id.tv_bus_count));
		assertTrue(Driver.texts(afterSale).contains("安装调试"));

		main.findViewById(R.id.rbtn_team).performClick();
		Driver.waitFor(() -> text(afterSale, "回款中") != null && "1".equals(count(afterSale, "回款中", R.id.tv_bus_count)));
		assertTrue(Driver.texts(afterSale).contains("回款跟进"));
		// The clickable row sits two levels above the 回款中 label.
		assertTrue(((View) text(afterSale, "回款中").getParent().getParent()).performClick());
		Driver.pass(500);
		Driver.waitFor(() -> Driver.texts(shown(main, BizMainFragment.class)).contains("回款跟进"));
	}

	@Test
	public void callReportTableDrawsThisWeeksCalls() throws Exception {
		String phone = Driver.registerOnServer();
		// The call record is saved with the current time, which puts it in this week's table.
		Driver.postAs(phone, phone, "v11/callrecord/save", "{\"id\":\"" + UUID.randomUUID() + "\",\"mobile\":\"13800138000\",\"createTime\":"
				+ System.currentTimeMillis() + "}");
		Activity main = Driver.startLoggedIn(phone, phone);
		Driver.awaitSync();
		WebView table = (WebView) shown(main, BusCompletenessFragment.class).findViewById(R.id.table_wv);
		String drawn = shadowOf(table).getLastLoadedUrl();
		// The table is drawn by a javascript getTable call; its rows must include the 电话 type with
		// a total count of 1.
		assertTrue(drawn, drawn.startsWith("javascript:getTable([{") && drawn.contains("\"typeName\":\"电话\"")
				&& drawn.contains("\"totalCount\":1"));
		// The statistics.html asset must define getTable(rows), since that is the function the
		// loaded call invokes.
		try (InputStream page = main.getAssets().open("statistics.html")) {
			assertTrue(new String(page.readAllBytes(), "UTF-8").contains("function getTable(rows)"));
		}
	}
}
