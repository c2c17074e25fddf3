package com.bellatro.tcrm.schedule;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bellatro.tcrm.Driver;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.widget.timepicker.WheelView;

import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.view.ComboLineColumnChartView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class IndicatorsTest {

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Calls a method of the page's JavaScript bridge, as the page's script does. */
	static void call(Object bridge, String method) throws Exception {
		java.lang.reflect.Method m = bridge.getClass().getMethod(method);
		m.setAccessible(true);
		m.invoke(bridge);
	}

	/** This month's target against the deals closed this month: amounts and completion rate. */
	@Test
	public void monthTargetAndCompletion() throws Exception {
		String phone = Driver.registerOnServer();
		Calendar now = Calendar.getInstance();
		Driver.postAs(phone, phone, "businessTarget/save", "{\"year\":" + now.get(Calendar.YEAR) + ",\"month\":" + (now.get(Calendar.MONTH) + 1)
				+ ",\"targetMoney\":100000}");
		Driver.postAs(phone, phone, "businessTarget/save", "{\"year\":" + (now.get(Calendar.YEAR) - 1) + ",\"month\":" + (now.get(Calendar.MONTH) + 1)
				+ ",\"targetMoney\":80000}");
		Driver.postAs(phone, phone, "v11/business/save", "{\"id\":\"b1\",\"bizName\":\"年度采购\",\"bizMoney\":25000,\"bizstateId\":6}");
		Activity main = Driver.startLoggedIn(phone, phone);
		Activity screen = Driver.officeTile(main, 14);
		Driver.settle(() -> text(screen, R.id.tv_CompletionRate).equals("25.00%"));
		assertEquals("100000.0元", text(screen, R.id.tv_Annualindex));
		assertEquals("25000.0元", text(screen, R.id.tv_Completionsituation));
		// 去年同期指标 and 同比 against the same month of last year
		assertEquals("80000.0元", text(screen, R.id.tv_same_index));
		assertEquals("25.00%", text(screen, R.id.tv_CurrentAn));
		// the chart's column of this month shows the target and the amount done
		java.util.List<SubcolumnValue> month = ((ComboLineColumnChartView) screen.findViewById(R.id.comboLine_main))
				.getComboLineColumnChartData().getColumnChartData().getColumns().get(now.get(Calendar.MONTH)).getValues();
		Driver.settle(() -> month.get(0).getValue() == 100000f);
		assertEquals(25000f, month.get(1).getValue(), 0.01f);
	}

	/** The company's customer-getting materials (tile 获客), one row each with its title and product. */
	@Test
	public void customerGettingMaterials() throws Exception {
		String phone = Driver.registerOnServer();
		Driver.postAs(phone, phone, "getcustomer/save", "{\"messageTitle\":\"新品上市优惠\",\"productName\":\"云服务器\",\"messageImgUrl\":\"hk/1.png\"}");
		Activity main = Driver.startLoggedIn(phone, phone);
		Activity screen = Driver.officeTile(main, 7);
		ListView list = (ListView) screen.findViewById(R.id.hk_lv);
		Driver.settle(() -> list.getChildCount() == 1);
		assertEquals("[新品上市优惠, 云服务器]", Driver.texts(list.getChildAt(0)).toString());
		assertFalse(screen.findViewById(R.id.hk_empty_tv).isShown());
	}

	/** The sales report page of the server: the members and dates chosen in the app give the figures of those alone. */
	@Test
	public void salesReportPage() throws Exception {
		String boss = Driver.registerOnServer(), staff = Driver.newPhone();
		Driver.server().addMember(boss, staff, "李四", Driver.PASSWORD);
		Activity main = Driver.startLoggedIn(boss, boss);
		Activity screen = Driver.officeTile(main, 8);
		WebView page = (WebView) screen.findViewById(R.id.webView1);
		String url = shadowOf(page).getLastLoadedUrl();
		assertTrue(url, url.startsWith(Driver.address() + "h5/sale/main.htm?uid=" + Account.getAccount(screen).getUid()));
		String html = get(url);
		for (String s : new String[] { "android.selectDate()", "android.selectTeamUser()", "function setOsTeamUser(uids, names)", "function setOsDate(type, start, end, title)" })
			assertTrue(s, html.contains(s));

		// The page's buttons call the app, which answers with setOsDate('type','start','end','title') and setOsTeamUser(uids, names).
		Object bridge = shadowOf(page).getJavascriptInterface("android");
		call(bridge, "selectDate");
		Driver.pass(10);
		PopupWindow dates = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The week wheel, shown first, ends at this week, and comes back to it from last year.
		WheelView year = (WheelView) dates.getContentView().findViewById(R.id.year), week = (WheelView) dates.getContentView().findViewById(R.id.month);
		int thisWeek = week.getCurrentItem();
		year.setCurrentItem(0);
		year.setCurrentItem(1);
		week.setCurrentItem(thisWeek + 1);
		assertEquals(thisWeek, week.getCurrentItem());
		assertTrue(dates.getContentView().findViewById(R.id.submit_btn).performClick());
		String[] date = shadowOf(page).getLastLoadedUrl().split("'");
		assertEquals("javascript:setOsDate(", date[0]);
		call(bridge, "selectTeamUser");
		Driver.chooseMembers(screen, Driver.next(screen), "李四");
		String team = shadowOf(page).getLastLoadedUrl();
		assertTrue(team, team.startsWith("javascript:setOsTeamUser([\"") && team.endsWith(",[\"李四\"])"));

		// 李四 closed one deal in the chosen dates and one a year before them; the boss closed one in them.
		long start = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date[3]).getTime();
		Driver.postAs(boss, staff, "v11/business/save", "{\"id\":\"b1\",\"bizMoney\":8000,\"bizstateId\":6,\"updateTime\":" + (start + 86400000) + "}");
		Driver.postAs(boss, staff, "v11/business/save", "{\"id\":\"b2\",\"bizMoney\":500,\"bizstateId\":6,\"updateTime\":" + (start - 365 * 86400000L) + "}");
		Driver.postAs(boss, boss, "v11/business/save", "{\"id\":\"b3\",\"bizMoney\":900,\"bizstateId\":6,\"updateTime\":" + (start + 86400000) + "}");
		html = get(url);
		assertTrue(html, html.contains("<td>李四</td><td>2</td><td>8500</td>") && html.contains("<td>张三</td><td>1</td>"));
		// What the page's setOsTeamUser and setOsDate reload it with.
		html = get(url + "&userIds=" + team.split("\"")[1] + "&startTime=" + java.net.URLEncoder.encode(date[3], "UTF-8")
				+ "&endTime=" + java.net.URLEncoder.encode(date[5], "UTF-8"));
		assertTrue(html, html.contains("<td>李四</td><td>1</td><td>8000</td>") && !html.contains("张三"));
	}

	private static String get(String url) throws Exception {
		return new String(new java.net.URL(url).openStream().readAllBytes(), "UTF-8");
	}
}
