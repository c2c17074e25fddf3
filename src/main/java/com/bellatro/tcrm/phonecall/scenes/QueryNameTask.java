/*
 * Looks up a display name and avatar for a dialled number in the background, saves them to the
 * local call record and notifies listeners. doInBackground takes params[0] as the user uid and
 * params[1] as the called number and queries matching customers and members through ContactsScene.
 * It joins their names with commas and stores the result with
 * CallRecordScene.updateCallRecordNameAndAva. onPostExecute then posts the update event and passes
 * the {name, avatar} pair to the optional callback.
 */
package com.bellatro.tcrm.phonecall.scenes;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.bellatro.tcrm.app.BusEvent;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.contacts.scenes.Customer;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.utils.Logger;

import java.util.List;

public class QueryNameTask extends
		AsyncTask<String, Integer, String[]> {
	QueryNameCallBack callback;
	public QueryNameTask(QueryNameCallBack callback) {
		this.callback = callback;
	}
	public QueryNameTask() {}
	@Override
	protected String[] doInBackground(String... params) {
		List<Customer> customers = ContactsScene.getInstance(NoteApplication
				.getInstance()).queryCustomersByPhoneNum(params);
		List<Member> members = ContactsScene.getInstance(
				NoteApplication.getInstance()).queryMembersByMobile(
				params[1]);
		// The avatar is kept only when one contact supplies the name. For example, one customer
		// "Li" plus one member "Wang" gives "Li,Wang" with an empty avatar.
		String name = "";
		String avatar_url = "";
		if (customers.size() == 1) {
			Customer customer = customers.get(0);
			if (!TextUtils.isEmpty(customer.chineseName)) {
				name += customer.chineseName;
			} else if (!TextUtils.isEmpty(customer.getEnglishName())) {
				name += customer.getEnglishName();
			}
			avatar_url = customer.getAvatarurl();
		} else if (customers.size() > 1) {
			for (Customer customer : customers) {
				Logger.d("kami", "customer = "+customer.uid+",chineseName = "+customer.chineseName+",EnglishName = "+customer.getEnglishName());
				if (!TextUtils.isEmpty(customer.chineseName)) {
					name += customer.chineseName + ",";
					continue;
				}
				if (!TextUtils.isEmpty(customer.getEnglishName())) {
					name += customer.getEnglishName() + ",";
				}
			}
			// 去除最后的逗号
			if (name.length() > 0) {
				// Customers with neither name are skipped, so name can still be empty; this check
				// avoids calling substring on an empty string.
				name = name.substring(0, name.length() - 1);
			}
		}
		if (members.size() == 1) {
			if (TextUtils.isEmpty(name)) {
				name = members.get(0).getName();
				avatar_url = members.get(0).getAvatarUrl();
			} else {
				name += ("," + members.get(0).getName());
				avatar_url = "";
			}
		} else if (members.size() > 1) {
			avatar_url = "";
			if (TextUtils.isEmpty(name)) {
				for (Member m : members) {
					name += (m.getName() + ",");
				}
				// 去除最后的逗号
				if (name.length() > 0) {
					name = name.substring(0, name.length() - 1);
				}
			} else {
				// A name already exists here, so each member is prefixed with a comma and no
				// trailing comma needs trimming.
				for (Member m : members) {
					name += ("," + m.getName());
				}
			}
		}
		// Runs on the background thread, before onPostExecute posts the event, so listeners see
		// the updated row.
		CallRecordScene.getInstance(NoteApplication
				.getInstance()).updateCallRecordNameAndAva(params[0],params[1], name, avatar_url);
		return new String[] {name,avatar_url};
	}

	@Override
	protected void onPostExecute(String[] result) {
		// 通话记录的名字和头像已更新，通知记录列表与详情刷新
		NoteApplication.bus.post(BusEvent.Call_Record_Update_Bus_Event);
		// The no-argument constructor leaves callback null, so only the database update and the event happen.
		if (callback!=null) {
			callback.queryFinish(result);
		}
		super.onPostExecute(result);
	}
	public interface QueryNameCallBack{
		public void queryFinish(String[] result);
	}
}
