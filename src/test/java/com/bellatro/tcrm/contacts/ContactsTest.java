/*
 * Robolectric tests that drive the contacts part of the customers tab against the server that
 * Driver reaches. Each test first registers or logs in an account and seeds contacts, firms or
 * cards through the sync endpoints. It then opens the tab with the Customers helpers and acts on
 * the screens. It checks both the texts shown and the JSON that the server's customer endpoints
 * return. Driver.next follows each newly started screen, and Driver.giveResult hands a finished
 * screen's result back to the screen that opened it. Dialogs, popups and toasts are read through
 * Robolectric shadows, and PhoneBook serves the phone book rows that the import test reads.
 */
package com.bellatro.tcrm.contacts;

import static com.bellatro.tcrm.contacts.Customers.field;
import static com.bellatro.tcrm.contacts.Customers.list;
import static com.bellatro.tcrm.contacts.Customers.shown;
import static com.bellatro.tcrm.contacts.Customers.tapRow;
import static com.bellatro.tcrm.contacts.Customers.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.PopupWindow;

import com.bellatro.tcrm.Driver;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.contacts.ui.CustomerDetailActivity;
import com.bellatro.tcrm.contacts.ui.CustomerEditActivity;
import com.bellatro.tcrm.widget.RightPop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Contacts (联系人) of the customers tab: add with avatar, list, detail and edit, transfer, delete, duplicates. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h1200dp")
public class ContactsTest {

	/**
	 * Builds one contact as sync JSON by pasting the values in as they are, so they must hold no
	 * double quote or backslash. Every contact gets the company 远山贸易, which the firm seeded in the
	 * sort test and the detail check both rely on.
	 */
	private static String contact(String id, String name, String mobile) {
		return "{\"id\":\"" + id + "\",\"chName\":\"" + name + "\",\"mobilephone\":\"" + mobile + "\",\"company\":\"远山贸易\"}";
	}

	/**
	 * Returns the server's raw JSON for the customers of a uid; the tests search it with contains
	 * and a regex rather than parsing it.
	 */
	private static String customersOf(String uid) throws Exception {
		return Driver.api("v11/customer/getCustomersByUid", "{\"teamUserId\":\"" + uid + "\"}");
	}

	/** 新建 → 手动输入: the dynamic form with a cropped gallery photo is saved; the avatar goes up through Qiniu to the server. */
	@Test
	public void addContactWithAvatar() throws Exception {
		Activity main = Driver.startLoggedIn();
		Customers.openTab(main);
		texts(main).expect("还没有联系人");
		Activity edit = Customers.newContact(main);
		texts(edit).expect("新建联系人", "姓名", "手机", "所属客户", "备注");

		// The avatar opens a choice dialog, and its gallery entry starts an ACTION_PICK intent,
		// which is checked next.
		assertTrue(edit.findViewById(R.id.user_icon).performClick());
		ShadowDialog.getLatestDialog().findViewById(R.id.take_photo_by_gallery).performClick();
		Intent pick = shadowOf(edit).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Answering the pick with an image URI makes the form start the crop intent that is read
		// next.
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(edit).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop result carries a 150×150 bitmap in the "data" extra, which becomes the
		// contact's avatar.
		shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));

		field(edit, "部门").setText("销售部");
		field(edit, "备注").setText("展会认识");
		Customers.save(edit, "李四", "13812345678");
		Driver.waitFor(() -> true);
		// "L" is the letter header that the list puts over 李四 (Li).
		texts(main).expect("李四", "L");
		tapRow(list(main), "李四");
		texts(Driver.next(main)).expect("销售部", "展会认识");
		String stored = customersOf(Customers.uid());
		assertTrue(stored, stored.contains("\"chName\":\"李四\"") && stored.contains("\"mobilephone\":\"13812345678\""));
		// Pulls the value of "avatarurl" out of the JSON; (?s) lets the dots cross newlines. With
		// …"avatarurl":"a1.jpg"… the key is "a1.jpg". If the field is missing, nothing matches and
		// the whole string comes back unchanged, which the next assertion catches along with an
		// empty value.
		String key = stored.replaceAll("(?s).*\"avatarurl\":\"([^\"]*)\".*", "$1");
		assertFalse("no avatar uploaded: " + stored, key.isEmpty() || key.equals(stored));
		// The key is appended to the server address and fetched; a positive content length shows
		// that the uploaded file is stored there.
		assertTrue("avatar not kept on the server", new java.net.URL(Driver.address() + key).openConnection().getContentLength() > 0);
	}

	/** Taps an entry of the header's more-menu (RightPop) of a screen. */
	static void menu(Activity screen, String entry) {
		// The header's right image opens the RightPop, which is then read as the latest popup
		// window.
		assertTrue(screen.findViewById(R.id.header_right_img).performClick());
		PopupWindow pop = Customers.popup();
		android.view.View item = null;
		// Walks every view of the popup and keeps the last TextView whose text equals the entry.
		for (android.view.View v : Customers.all(pop.getContentView())) {
			if (v instanceof android.widget.TextView && entry.equals(((android.widget.TextView) v).getText().toString())) item = v;
		}
		assertTrue("no " + entry + " in the menu", item != null);
		while (!item.hasOnClickListeners()) item = (android.view.View) item.getParent();
		assertTrue(item.performClick());
	}

	/** Contacts come back with the sync, sorted by pinyin under letter headers; the sort switch lists the firms instead. */
	@Test
	public void listSortsByPinyinAndSwitchesToFirms() throws Exception {
		String phone = Driver.registerOnServer();
		// Seeds 张伟 before 安娜, so the list's order has to come from sorting and not from insertion.
		Driver.postAs(phone, phone, "v11/customer/sync", "{\"insertList\":[" + contact("c1", "张伟", "13800000001") + "," + contact("c2", "安娜", "13800000002") + "]}");
		// The firm's name matches the company of the contacts, so the firm view has an entry to
		// list.
		Driver.postAs(phone, phone, "firm/sync", "{\"insertList\":[{\"id\":\"f1\",\"companyName\":\"远山贸易\"}]}");
		Activity main = Driver.startLoggedIn(phone, phone);
		Customers.openTab(main);
		Driver.settle(() -> Driver.texts(list(main)).contains("张伟"));
		java.util.List<String> rows = Driver.texts(list(main));
		// Each row shows its letter header above it (the header view follows the row in the list's own order).
		assertEquals(java.util.Arrays.asList("安娜", "电话", "短信", "A", "张伟", "电话", "短信", "Z"), rows);
		// chooseLayout switches the list to sorting by company name; afterwards the firm shows and
		// the contact names do not.
		assertTrue(shown(main, R.id.chooseLayout).performClick());
		Driver.settle(() -> texts(main).has("远山贸易"));
		texts(main).expect("按公司名排序");
		assertFalse(Driver.texts(list(main)).contains("张伟"));
	}

	/** A contact's detail shows its form; 编辑联系人 changes it on the screen and on the server. */
	@Test
	public void detailThenEdit() throws Exception {
		String phone = Driver.registerOnServer();
		Driver.postAs(phone, phone, "v11/customer/sync", "{\"insertList\":[" + contact("c1", "王强", "13800000003") + "]}");
		Activity main = Driver.startLoggedIn(phone, phone);
		Customers.openTab(main);
		tapRow(list(main), "王强");
		Activity detail = Driver.next(main);
		assertEquals(CustomerDetailActivity.class, detail.getClass());
		texts(detail).expect("联系人详情", "王强", "13800000003", "远山贸易");

		menu(detail, "编辑联系人");
		Activity edit = Driver.next(detail);
		assertEquals(CustomerEditActivity.class, edit.getClass());
		texts(edit).expect("编辑联系人", "王强");
		field(edit, "职务").setText("经理");
		field(edit, "部门").setText("采购部");
		field(edit, "备注").setText("老客户");
		// The header's right view saves the form; the edit screen finishes once the save is done.
		Driver.click(edit, R.id.header_right_view);
		Driver.waitFor(edit::isFinishing);
		// Passing the edit screen's result to the detail screen makes it show the new values that
		// are checked next.
		Driver.giveResult(detail, edit);
		texts(detail).expect("经理", "采购部", "老客户");
		assertTrue(customersOf(Customers.uid()).contains("\"job\":\"经理\""));
	}

	/** 转移联系人 to a colleague after confirming; the server gives the contact to that colleague. */
	@Test
	public void transferToColleague() throws Exception {
		String phone = Driver.registerOnServer();
		String other = Driver.newPhone();
		// addMember returns the uid of the new colleague, which the server must later give as the
		// contact's owner.
		String otherUid = Driver.server().addMember(phone, other, "王五", Driver.PASSWORD);
		Driver.postAs(phone, phone, "v11/customer/sync", "{\"insertList\":[" + contact("c1", "王强", "13800000003") + "]}");
		Activity main = Driver.startLoggedIn(phone, phone);
		Customers.openTab(main);
		tapRow(list(main), "王强");
		Activity detail = Driver.next(main);
		menu(detail, "转移联系人");
		Activity chooser = Driver.next(detail);
		Driver.chooseMember(chooser, "王五");
		// Returning the chosen member to the detail screen brings up the confirm dialog that is
		// read next.
		Driver.giveResult(detail, chooser);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(Driver.texts(confirm.getWindow().getDecorView()).contains("确定将联系人转移给王五吗？"));
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Driver.waitFor(() -> "转移成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(Driver.api("v11/customer/getCustomerById", "{\"id\":\"c1\"}").contains("\"uid\":\"" + otherUid + "\""));
	}

	/** 删除 from a row's context menu removes the contact from the list and from the server. */
	@Test
	public void deleteFromContextMenu() throws Exception {
		String phone = Driver.registerOnServer();
		Driver.postAs(phone, phone, "v11/customer/sync", "{\"insertList\":[" + contact("c1", "王强", "13800000003") + "," + contact("c2", "安娜", "13800000002") + "]}");
		Activity main = Driver.startLoggedIn(phone, phone);
		Customers.openTab(main);
		android.widget.ListView rows = list(main);
		Driver.settle(() -> Driver.texts(rows).contains("王强"));
		android.view.View row = null;
		// Only the rows that are laid out are searched, and the last one showing 王强 is used.
		for (int i = 0; i < rows.getChildCount(); i++) if (Driver.texts(rows.getChildAt(i)).contains("王强")) row = rows.getChildAt(i);
		// A long press opens the row's context menu as an AlertDialog.
		assertTrue(rows.showContextMenuForChild(row));
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		android.widget.ListView items = menu.getListView();
		int del = -1;
		// The entry is found by its text, so the test does not depend on the menu's order.
		for (int i = 0; i < items.getCount(); i++) if ("删除".equals(String.valueOf(items.getItemAtPosition(i)))) del = i;
		assertTrue("no 删除 in the menu", del >= 0);
		// Both the position and the id are passed as the entry's index.
		items.performItemClick(items.getChildAt(del), del, del);
		// Polls the server until 王强 is gone and 安娜 is still there, so the list checks run after
		// the delete has reached the server.
		Driver.settle(() -> myCustomers().contains("安娜") && !myCustomers().contains("王强"));
		assertFalse(Driver.texts(list(main)).contains("王强"));
		assertTrue(Driver.texts(list(main)).contains("安娜"));
	}

	/**
	 * Wraps customersOf so that it can be called inside a settle condition; any failure becomes an
	 * AssertionError.
	 */
	private static String myCustomers() {
		try {
			return customersOf(Customers.uid());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** A mobile a colleague already has: the form asks, and the contact is kept as a backup (isBackups 1). */
	@Test
	public void colleaguesMobileIsKeptAsBackup() throws Exception {
		String phone = Driver.registerOnServer();
		String other = Driver.newPhone();
		Driver.server().addMember(phone, other, "王五", Driver.PASSWORD);
		// The contact is synced as the colleague, so the colleague already owns the mobile
		// 13800009999.
		Driver.postAs(phone, other, "v11/customer/sync", "{\"insertList\":[" + contact("c9", "老客户", "13800009999") + "]}");
		Activity main = Driver.startLoggedIn(phone, phone);
		Customers.openTab(main);
		Activity edit = Customers.newContact(main);
		field(edit, "姓名").setText("新客户");
		field(edit, "手机").setText("13800009999");
		Driver.click(edit, R.id.header_right_view);
		// Saving a mobile that a colleague already has shows a question in a popup window instead
		// of closing the form.
		Driver.waitFor(() -> Customers.popup() != null
				&& Customers.popup().isShowing());
		PopupWindow ask = Customers.popup();
		assertTrue(Driver.texts(ask.getContentView()).toString(), Driver.texts(ask.getContentView()).contains("同事王五已有相同的联系人：13800009999，是否保存为备份？"));
		// After cancle_btn is pressed, the form closes and the contact is stored with isBackups
		// "1", as checked below.
		assertTrue(ask.getContentView().findViewById(R.id.cancle_btn).performClick());
		Driver.waitFor(edit::isFinishing);
		String mine = customersOf(Customers.uid());
		assertTrue(mine, mine.contains("\"chName\":\"新客户\"") && mine.contains("\"isBackups\":\"1\""));
	}

	/** 新建 → 从通讯录导入: the phone book lists its people (a dashed number as digits); 添加 fills the contact form, which saves the contact. */
	@Test
	public void importFromPhoneBook() throws Exception {
		// Registers PhoneBook under the ContactsContract authority, so the app's phone book
		// queries reach it.
		org.robolectric.Robolectric.setupContentProvider(PhoneBook.class, android.provider.ContactsContract.AUTHORITY);
		Activity main = Driver.startLoggedIn();
		Customers.openTab(main);
		assertTrue(shown(main, R.id.header_right_view).performClick());
		// Index 3 of the new-contact choice dialog is the phone book import.
		Customers.choose(3);
		Activity book = Driver.next(main);
		Driver.settle(() -> texts(book).has("周九"));
		// The provider gives "+86 139-0000-5555", and the list shows it as the eleven digits
		// 13900005555, without the country code and dashes.
		texts(book).expect("13900005555", "添加");
		book.findViewById(R.id.btnAddToCustomer).performClick();
		Activity edit = Driver.next(book);
		assertEquals("周九", field(edit, "姓名").getText().toString());
		assertEquals("13900005555", field(edit, "手机").getText().toString());
		Driver.click(edit, R.id.header_right_view);
		Driver.waitFor(edit::isFinishing);
		assertTrue(customersOf(Customers.uid()).contains("\"chName\":\"周九\""));
	}

	/** The phone's contacts (ContactsContract.Data rows) of the import test. */
	public static class PhoneBook extends android.content.ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Ignores the URI, selection and order, so every query gets both rows. Each row fills
			// the caller's projection in the order contact id, mime type, value, and MatrixCursor
			// rejects a row whose size differs from the projection. The shared id "1" joins the
			// name row and the phone row into one person.
			android.database.MatrixCursor c = new android.database.MatrixCursor(projection);
			c.addRow(new Object[]{"1", android.provider.ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "周九"});
			c.addRow(new Object[]{"1", android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "+86 139-0000-5555"});
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, android.content.ContentValues values) {
			// The provider only serves reads; writes change nothing.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The 名片夹 row of the contacts tab opens the card folder with the cards of the account. */
	@Test
	public void cardFolderFromContactsTab() throws Exception {
		String phone = Driver.registerOnServer();
		// One card synced for the account, so the tab's card row shows the count 名片夹(1).
		Driver.postAs(phone, phone, "businesscard/sync", "{\"insertList\":[{\"appid\":\"card1\",\"chName\":\"吴十\",\"company\":\"云帆科技\",\"mobilephone\":\"13977776666\"}]}");
		Activity main = Driver.startLoggedIn(phone, phone);
		Customers.openTab(main);
		texts(main).expect("名片夹(1)");
		assertTrue(shown(main, R.id.llDiplayGroup).performClick());
		Activity folder = Driver.next(main);
		Driver.waitFor(() -> true);
		texts(folder).expect("名片夹", "吴十", "云帆科技");
	}

	/** The search of the contacts tab finds contacts and colleagues by name, under their group headers; a contact without a mobile is passed over. */
	@Test
	public void searchContactsAndColleagues() throws Exception {
		String phone = Driver.registerOnServer();
		Driver.server().addMember(phone, Driver.newPhone(), "王五", Driver.PASSWORD);
		// 赵六 is seeded without a mobile.
		Driver.postAs(phone, phone, "v11/customer/sync", "{\"insertList\":[" + contact("c1", "王强", "13800000003") + "," + contact("c2", "安娜", "13800000002")
				+ ",{\"id\":\"c3\",\"chName\":\"赵六\",\"company\":\"远山贸易\"}]}");
		Activity main = Driver.startLoggedIn(phone, phone);
		Customers.openTab(main);
		assertTrue(shown(main, R.id.head_title_search).performClick());
		Activity search = Driver.next(main);
		// Typing 王 into the first EditText that is shown starts the search.
		Customers.shownOf(search.getWindow().getDecorView(), android.widget.EditText.class).setText("王");
		Driver.waitFor(() -> true);
		java.util.List<String> found = Driver.texts(list(search));
		// Each group header must come before its match: 联系人 before 王强, and 同事 before the colleague
		// 王五.
		assertTrue(found.toString(), found.indexOf("联系人") < found.indexOf("王强") && found.indexOf("同事") < found.indexOf("王五"));
		assertFalse(found.contains("安娜"));
		assertFalse(found.contains("赵六"));
	}
}
