/*
 * Robolectric tests of the firm screens: the dealt-firm tab, creating a firm from the contact
 * form's chooser, and viewing, editing and deleting a firm. PlaceShadow is installed for every
 * test, and firmDetailThenEdit sets its coordinates with placeAt before the place picker opens.
 * Each flow moves forward through Driver.next. Results from child activities are passed back by
 * hand with Driver.giveResult, from the child to the activity that opened it. After each change is
 * saved, the server's copy is checked through Driver.api.
 */
package com.bellatro.tcrm.firm;

import static com.bellatro.tcrm.contacts.Customers.field;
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
import com.bellatro.tcrm.contacts.Customers;
import com.bellatro.tcrm.firm.ui.ChooseFirmActivity;
import com.bellatro.tcrm.firm.ui.FirmDetailActivity;
import com.bellatro.tcrm.firm.ui.FirmEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** Firms (客户): the dealt-firm tab, adding a firm with its contact types and picking it, the detail and its edit. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp", shadows = com.bellatro.tcrm.contacts.PlaceShadow.class)
public class FirmTest {

	/** 成交客户 lists only the firms with a closed deal, with their counts from the server. */
	@Test
	public void dealtFirmsTab() throws Exception {
		String phone = Driver.registerOnServer();
		// Two firms are posted and only f1 gets a biz, so f2 is the one the dealt tab must leave
		// out.
		Driver.postAs(phone, phone, "firm/sync", "{\"insertList\":[{\"id\":\"f1\",\"companyName\":\"成交的客户\"},{\"id\":\"f2\",\"companyName\":\"在谈的客户\"}]}");
		Driver.postAs(phone, phone, "v11/business/syncData", "{\"insertList\":[{\"id\":\"b1\",\"bizName\":\"大单\",\"firmId\":\"f1\",\"code\":6,\"bizstateId\":6}]}");
		Activity main = Driver.startLoggedIn(phone, phone);
		Customers.openTab(main);
		Customers.tab(main, R.id.contact_firm);
		// The absence of f2 is only asserted after f1 has appeared; checked earlier, an empty list
		// would pass it too.
		Driver.settle(() -> texts(main).has("成交的客户"));
		assertFalse(texts(main).has("在谈的客户"));
		tapRow(list(main), "成交的客户");
		Activity detail = Driver.next(main);
		assertEquals(FirmDetailActivity.class, detail.getClass());
		texts(detail).expect("成交的客户");
	}

	/** From a new contact's 所属客户: the chooser's + adds a firm with a contact type; it is stored, picked, and the contact belongs to it. */
	@Test
	public void addFirmThenPickIt() throws Exception {
		Activity main = Driver.startLoggedIn();
		Customers.openTab(main);
		Activity form = Customers.newContact(main);
		assertTrue(field(form, "所属客户").performClick());
		Activity chooser = Driver.next(form);
		assertEquals(ChooseFirmActivity.class, chooser.getClass());
		// A fresh account has no firms, so the chooser opens on its empty text 还没有客户.
		texts(chooser).expect("选择客户", "还没有客户");
		// The chooser's header image is the + that opens FirmEditActivity.
		Driver.click(chooser, R.id.header_right_img);
		Activity edit = Driver.next(chooser);
		assertEquals(FirmEditActivity.class, edit.getClass());
		Driver.type(edit, R.id.firm_name_et, "远山贸易有限公司");
		Driver.type(edit, R.id.firm_detail_address_et, "北门路8号");
		// add_btn opens the contact-type editor for the firm being created.
		Driver.click(edit, R.id.add_btn);
		Activity type = Driver.next(edit);
		Driver.type(type, R.id.linkman_type_edit_et, "采购");
		Driver.click(type, R.id.header_right_view);
		// The type editor's result is handed to the firm editor, and only after that does the new
		// type 采购 show there.
		Driver.giveResult(edit, type);
		texts(edit).expect("采购");
		Driver.click(edit, R.id.header_right_view);
		// The editor finishes once the save is done, and the server lookup waits for that.
		Driver.waitFor(edit::isFinishing);
		String firms = Driver.api("firm/getFirmsByUid", "{\"teamUserId\":\"" + Customers.uid() + "\"}");
		assertTrue(firms, firms.contains("\"companyName\":\"远山贸易有限公司\"") && firms.contains("\"typeName\":\"采购\""));

		// The chooser is paused and resumed as it would be when the user returns to it, so that
		// its list includes the firm saved meanwhile.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(chooser);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(chooser);
		tapRow(list(chooser), "远山贸易有限公司");
		// Picking a row returns the firm to the contact form, which fills 所属客户 with the firm's
		// name.
		Driver.giveResult(form, chooser);
		assertEquals("远山贸易有限公司", field(form, "所属客户").getText().toString());
		Customers.save(form, "赵六", null);
		String contacts = Driver.api("v11/customer/getCustomersByUid", "{\"teamUserId\":\"" + Customers.uid() + "\"}");
		assertTrue(contacts, contacts.contains("\"firmName\":\"远山贸易有限公司\""));

		// A second firm of the same name is refused by the server.
		Driver.click(chooser, R.id.header_right_img);
		Activity again = Driver.next(chooser);
		Driver.type(again, R.id.firm_name_et, "远山贸易有限公司");
		// The name is saved at once from the header without a contact type; the server refuses it,
		// the toast is shown and the editor stays open.
		Driver.click(again, R.id.header_right_view);
		Driver.waitFor(() -> "客户名已存在，请选择已有客户".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
	}

	/** The firm list (sort by firm) opens a firm's detail with its contacts by type; 编辑 changes it on the server. */
	@Test
	public void firmDetailThenEdit() throws Exception {
		String phone = Driver.registerOnServer();
		// The firm carries one contact type, t1 (采购).
		Driver.postAs(phone, phone, "firm/sync", "{\"insertList\":[{\"id\":\"f1\",\"companyName\":\"远山贸易\",\"companyAddressDetail\":\"北门路8号\","
				+ "\"customerTypeList\":[{\"id\":\"t1\",\"typeName\":\"采购\",\"firmId\":\"f1\"}]}]}");
		// The contact is tied to both f1 and t1, so the detail lists 赵六 under 采购 and counts 共1个.
		Driver.postAs(phone, phone, "v11/customer/sync", "{\"insertList\":[{\"id\":\"c1\",\"chName\":\"赵六\",\"firmId\":\"f1\",\"customerTypeId\":\"t1\",\"mobilephone\":\"13800000006\"}]}");
		// The location is set before the place picker opens, because the picker reads it when it
		// starts.
		com.bellatro.tcrm.contacts.PlaceShadow.placeAt(30.27, 120.16);
		Activity main = Driver.startLoggedIn(phone, phone);
		Customers.openTab(main);
		// chooseLayout switches the contact list to sorting by firm, which makes the firm a row
		// that can be tapped.
		assertTrue(shown(main, R.id.chooseLayout).performClick());
		tapRow(list(main), "远山贸易");
		Activity detail = Driver.next(main);
		assertEquals(FirmDetailActivity.class, detail.getClass());
		Driver.settle(() -> texts(detail).has("赵六"));
		texts(detail).expect("远山贸易", "张三", "北门路8号", "共1个", "采购");

		Driver.click(detail, R.id.edit_btn);
		Activity edit = Driver.next(detail);
		texts(edit).expect("远山贸易", "张三");
		// The remark field is the one being typed in (Robolectric reports the focus only when told).
		org.robolectric.Shadows.shadowOf(edit).setCurrentFocus(edit.findViewById(R.id.firm_remark_et));
		Driver.type(edit, R.id.firm_remark_et, "老客户");
		// Clicking the address field opens the place picker rather than taking typed text.
		Driver.click(edit, R.id.firm_address_et);
		Activity place = Driver.next(edit);
		// The picker's address shows up only after a wait.
		Driver.settle(() -> texts(place).has("浙江省杭州市中山路1号"));
		Driver.click(place, R.id.header_right_view);
		Driver.giveResult(edit, place);
		assertEquals("浙江省杭州市中山路1号", ((android.widget.TextView) edit.findViewById(R.id.firm_address_et)).getText().toString());
		Driver.click(edit, R.id.header_right_view);
		Driver.waitFor(edit::isFinishing);
		// The detail gets the editor's result and then shows the new remark.
		Driver.giveResult(detail, edit);
		texts(detail).expect("老客户");
		String stored = Driver.api("firm/getFirmDetail", "{\"id\":\"f1\"}");
		// The server must hold the remark, the picked address and the city taken from that
		// address.
		assertTrue(stored, stored.contains("\"remark\":\"老客户\"") && stored.contains("\"companyAddress\":\"浙江省杭州市中山路1号\"") && stored.contains("\"city\":\"杭州市\""));

		// Long-press → 确定 deletes the firm, and its contacts with it on the server too.
		assertTrue(Customers.all(Driver.row(list(main), "远山贸易")).stream().filter(android.view.View::isLongClickable).findFirst().get().performLongClick());
		// The confirm button of the popup that the long-press opened carries out the delete.
		assertTrue(Customers.popup().getContentView().findViewById(R.id.submit_btn).performClick());
		Driver.settle(() -> !Driver.texts(list(main)).contains("远山贸易"));
		// The firm's contact 赵六 must be gone from the server after the firm is deleted.
		assertFalse(Driver.api("v11/customer/getCustomersByUid", "{\"teamUserId\":\"" + Customers.uid() + "\"}").contains("赵六"));
	}
}
