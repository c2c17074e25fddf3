/*
 * Robolectric tests of the customer tab's colleague directory, team listings and lead pool, each
 * built on an account registered fresh with the test server. Each test first seeds server data
 * through Driver.postAs, either as the logged-in user or as a member added under that user's
 * phone. It then logs in and walks from the main activity through each newly started activity,
 * which Driver.next returns, and checks the texts on screen. Row taps, sub-tab switches and text
 * lookups come from the static helpers in Customers. The lead-pool test also reads the server back
 * through Driver.api to confirm that the claim took effect there.
 */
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
import com.bellatro.tcrm.contacts.ui.ContactProfileActivity;
import com.bellatro.tcrm.contacts.ui.OpportunityDetailActivity;
import com.bellatro.tcrm.firm.ui.OtherFirmDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The colleagues (同事) and lead pool (公海) tabs, and the team's contacts and firms. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class TeamTest {

	/** 同事 lists the departments' members; a member's row opens the profile with the links to their data. */
	@Test
	public void teamDirectoryOpensMemberProfile() throws Exception {
		String phone = Driver.registerOnServer();
		// Adding one member beside the registered user gives the directory two people, which is
		// the count that 全部部门(2) expects.
		Driver.server().addMember(phone, Driver.newPhone(), "王五", Driver.PASSWORD);
		Activity main = Driver.startLoggedIn(phone, phone);
		Customers.openTab(main);
		Customers.tab(main, R.id.contact_member);
		texts(main).expect("全部部门(2)", "张三", "王五", "测试公司");
		tapRow(list(main), "王五");
		// Tapping a row starts an activity, and Driver.next hands back the activity that was
		// started so the test can continue on it.
		Activity profile = Driver.next(main);
		assertEquals(ContactProfileActivity.class, profile.getClass());
		texts(profile).expect("成员详情", "王五", "他的客户", "他的商机", "他的日报", "他的轨迹");
	}

	/** 他的客户 of a colleague's profile lists that colleague's firms from the server; a firm opens read-only with its contacts. */
	@Test
	public void colleaguesFirmsAndFirmDetail() throws Exception {
		String phone = Driver.registerOnServer();
		String other = Driver.newPhone();
		Driver.server().addMember(phone, other, "王五", Driver.PASSWORD);
		// The firm is posted under the colleague's login, so it belongs to 王五 and not to the
		// logged-in user.
		Driver.postAs(phone, other, "firm/sync", "{\"insertList\":[{\"id\":\"f5\",\"companyName\":\"王五的客户\",\"companyAddressDetail\":\"南门路3号\"}]}");
		// The contact points at f5 through firmId, and it is the single contact behind the
		// detail's 共1个.
		Driver.postAs(phone, other, "v11/customer/sync", "{\"insertList\":[{\"id\":\"c5\",\"chName\":\"郑十一\",\"firmId\":\"f5\",\"mobilephone\":\"13900007777\"}]}");
		Activity main = Driver.startLoggedIn(phone, phone);
		Customers.openTab(main);
		Customers.tab(main, R.id.contact_member);
		tapRow(list(main), "王五");
		Activity profile = Driver.next(main);
		Driver.click(profile, R.id.peoples_customer);
		Activity firms = Driver.next(profile);
		// The firm list is waited on with settle before anything else is checked, because its rows
		// only exist once the colleague's firms have been loaded.
		Driver.settle(() -> texts(firms).has("王五的客户"));
		texts(firms).expect("王五的联系人");
		tapRow(list(firms), "王五的客户");
		Activity detail = Driver.next(firms);
		assertEquals(OtherFirmDetailActivity.class, detail.getClass());
		Driver.settle(() -> texts(detail).has("郑十一"));
		texts(detail).expect("王五的客户", "王五", "南门路3号", "共1个");
		// The absence of 编辑 is what shows that a colleague's firm opens read-only.
		assertFalse(texts(detail).has("编辑"));
	}

	/** 团队联系人 (contacts tab) lists the team's firms; 团队客户 (firm tab) only those with a closed deal. */
	@Test
	public void teamContactsAndTeamFirms() throws Exception {
		String phone = Driver.registerOnServer();
		String other = Driver.newPhone();
		Driver.server().addMember(phone, other, "王五", Driver.PASSWORD);
		// Two firms are posted and only f6 gets a biz, so the two team listings can be told apart
		// by 在谈的客户.
		Driver.postAs(phone, other, "firm/sync", "{\"insertList\":[{\"id\":\"f6\",\"companyName\":\"成交的客户\"},{\"id\":\"f7\",\"companyName\":\"在谈的客户\"}]}");
		Driver.postAs(phone, other, "v11/business/syncData", "{\"insertList\":[{\"id\":\"b6\",\"bizName\":\"大单\",\"firmId\":\"f6\",\"code\":6,\"bizstateId\":6}]}");
		Activity main = Driver.startLoggedIn(phone, phone);
		Customers.openTab(main);
		// performClick returns true only when a click listener ran, so the assertion also checks
		// that the entry is wired.
		assertTrue(shown(main, R.id.ll_team_contacts_or_firm).performClick());
		Activity team = Driver.next(main);
		Driver.settle(() -> texts(team).has("在谈的客户"));
		texts(team).expect("团队联系人", "成交的客户");

		// main still exists under the team activity, so the same entry can be clicked again after
		// the firm sub-tab is chosen, and it then opens the firm-side listing.
		Customers.tab(main, R.id.contact_firm);
		assertTrue(shown(main, R.id.ll_team_contacts_or_firm).performClick());
		Activity dealt = Driver.next(main);
		Driver.settle(() -> texts(dealt).has("成交的客户"));
		assertFalse(texts(dealt).has("在谈的客户"));
	}

	/** 公海 lists the pool's leads; a lead's detail claims it (添加), and it becomes the user's contact. */
	@Test
	public void leadsPoolClaim() throws Exception {
		String phone = Driver.registerOnServer();
		Driver.postAs(phone, phone, "resourcePoolog/syncData", "{\"insertList\":[{\"id\":\"opp1\",\"chName\":\"孙七\",\"mobilephone\":\"13900001111\",\"company\":\"海天公司\",\"status\":0}]}");
		Activity main = Driver.startLoggedIn(phone, phone);
		Customers.openTab(main);
		Customers.tab(main, R.id.contact_opportunity);
		tapRow(list(main), "孙七");
		Activity lead = Driver.next(main);
		assertEquals(OpportunityDetailActivity.class, lead.getClass());
		Driver.waitFor(() -> texts(lead).has("孙七"));
		texts(lead).expect("线索详情", "孙七", "海天公司", "13900001111");
		// The header's right view is the claim (添加) action on the lead's detail.
		assertTrue(shown(lead, R.id.header_right_view).performClick());
		Driver.waitFor(() -> "领取成功".equals(ShadowToast.getTextOfLatestToast()));
		// The server is asked for the contacts of the uid that Customers.uid() returns, and the
		// claimed lead must now be among them.
		String mine = Driver.api("v11/customer/getCustomersByUid", "{\"teamUserId\":\"" + Customers.uid() + "\"}");
		assertTrue(mine, mine.contains("\"chName\":\"孙七\""));
		// Once claimed, the lead must also be gone from the pool's resource list.
		assertFalse(Driver.api("resourcePool/getResourceList", "{}").contains("孙七"));
	}
}
