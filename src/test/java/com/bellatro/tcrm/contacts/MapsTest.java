package com.bellatro.tcrm.contacts;

import static com.bellatro.tcrm.contacts.Customers.list;
import static com.bellatro.tcrm.contacts.Customers.shown;
import static com.bellatro.tcrm.contacts.Customers.tapRow;
import static com.bellatro.tcrm.contacts.Customers.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bellatro.tcrm.Driver;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.contacts.customermap.ui.ContactsMapActivity;
import com.bellatro.tcrm.contacts.customermap.ui.FirmMapActivity;
import com.bellatro.tcrm.contacts.ui.CustomerDetailActivity;
import com.bellatro.tcrm.contacts.ui.FieldTrackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The customer map, the firm map and a colleague's field track, on the map stand-ins, with the device placed in Hangzhou. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp", shadows = PlaceShadow.class)
public class MapsTest {

	private static final String HANGZHOU = "\"city\":\"杭州市\",\"province\":\"浙江省\"";

	/** 联系人地图 lists the contacts with coordinates in the device's city, nearest with its distance; 查看联系人 opens one. */
	@Test
	public void customerMap() throws Exception {
		String phone = Driver.registerOnServer();
		Driver.postAs(phone, phone, "v11/customer/sync", "{\"insertList\":[{\"id\":\"c1\",\"chName\":\"钱八\",\"mobilephone\":\"13911112222\",\"latitude\":\"30.28\",\"longitude\":\"120.15\","
				+ HANGZHOU + ",\"companyaddress\":\"杭州市西湖路2号\"},{\"id\":\"c2\",\"chName\":\"没地址\",\"mobilephone\":\"13911113333\"}]}");
		PlaceShadow.placeAt(30.27, 120.16);
		Activity main = Driver.startLoggedIn(phone, phone);
		Customers.openTab(main);
		assertTrue(shown(main, R.id.customerMapLayout).performClick());
		Activity map = Driver.next(main);
		assertEquals(ContactsMapActivity.class, map.getClass());
		Driver.settle(() -> texts(map).has("钱八"));
		texts(map).expect("联系人地图", "杭州市西湖路2号", "1.47km", "查看联系人", "导航");
		assertFalse(texts(map).has("没地址"));
		assertTrue(shown(map, R.id.checkCus).performClick());
		assertEquals(CustomerDetailActivity.class, Driver.next(map).getClass());
	}

	/** 客户地图 of the firm tab lists the firms with coordinates in the device's city. */
	@Test
	public void firmMap() throws Exception {
		String phone = Driver.registerOnServer();
		Driver.postAs(phone, phone, "firm/sync", "{\"insertList\":[{\"id\":\"f1\",\"companyName\":\"湖畔公司\",\"latitude\":\"30.26\",\"longitude\":\"120.17\"," + HANGZHOU
				+ ",\"companyAddress\":\"杭州市湖滨路9号\"},{\"id\":\"f2\",\"companyName\":\"北方公司\",\"latitude\":\"39.9\",\"longitude\":\"116.4\",\"city\":\"北京市\",\"province\":\"北京市\"}]}");
		PlaceShadow.placeAt(30.27, 120.16);
		Activity main = Driver.startLoggedIn(phone, phone);
		Customers.openTab(main);
		Customers.tab(main, R.id.contact_firm);
		assertTrue(shown(main, R.id.customerMapLayout).performClick());
		Activity map = Driver.next(main);
		assertEquals(FirmMapActivity.class, map.getClass());
		Driver.settle(() -> texts(map).has("湖畔公司"));
		texts(map).expect("客户地图", "1.47km", "查看客户");
		assertFalse(texts(map).has("北方公司"));
	}

	/** 他的轨迹 of a colleague's profile shows today's numbered points from the server, and a picked day's whole day. */
	@Test
	public void colleaguesFieldTrack() throws Exception {
		String phone = Driver.registerOnServer();
		String other = Driver.newPhone();
		Driver.server().addMember(phone, other, "王五", Driver.PASSWORD);
		long now = System.currentTimeMillis();
		Driver.postAs(phone, other, "location/save", "{\"locationList\":[{\"latitude\":30.27,\"longitude\":120.16,\"address\":\"杭州市中山路1号\",\"time\":" + (now - 60000)
				+ "},{\"latitude\":30.28,\"longitude\":120.15,\"address\":\"杭州市西湖路2号\",\"time\":" + now + "}]}");
		// Two days back (ahead on the 1st and 2nd, to stay on this month's grid): a point at 00:30, and one at 00:10 the next day.
		int back = java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH) > 2 ? -2 : 2;
		java.util.Calendar day = java.util.Calendar.getInstance();
		day.add(java.util.Calendar.DAY_OF_MONTH, back);
		day.set(java.util.Calendar.HOUR_OF_DAY, 0);
		day.set(java.util.Calendar.MINUTE, 30);
		long early = day.getTimeInMillis(), nextDay = early + 24 * 3600000L - 20 * 60000;
		Driver.postAs(phone, other, "location/save", "{\"locationList\":[{\"latitude\":30.27,\"longitude\":120.16,\"address\":\"杭州市平海路3号\",\"time\":" + early
				+ "},{\"latitude\":30.28,\"longitude\":120.15,\"address\":\"杭州市延安路4号\",\"time\":" + nextDay + "}]}");
		PlaceShadow.placeAt(30.27, 120.16);
		Activity main = Driver.startLoggedIn(phone, phone);
		Customers.openTab(main);
		Customers.tab(main, R.id.contact_member);
		tapRow(list(main), "王五");
		Activity profile = Driver.next(main);
		Driver.click(profile, R.id.peoples_trajectory);
		Activity track = Driver.next(profile);
		assertEquals(FieldTrackActivity.class, track.getClass());
		Driver.settle(() -> texts(track).has("杭州市西湖路2号"));
		texts(track).expect("外勤轨迹", "杭州市中山路1号", "1", "2");
		assertFalse(texts(track).has("暂无外勤轨迹"));
		// The header's date picks another day: tomorrow has no points.
		Driver.click(track, R.id.header_right_img);
		Driver.pickDay(track, Driver.next(track), 1);
		Driver.settle(() -> texts(track).has("暂无外勤轨迹"));
		assertFalse(texts(track).has("杭州市西湖路2号"));
		Driver.click(track, R.id.header_right_img);
		Driver.pickDay(track, Driver.next(track), back);
		Driver.settle(() -> texts(track).has("杭州市平海路3号"));
		assertFalse(texts(track).has("杭州市延安路4号"));
	}
}
