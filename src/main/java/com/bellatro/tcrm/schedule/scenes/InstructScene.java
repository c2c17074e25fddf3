/*
 * Wraps the instruction endpoints. Every request carries the account's token and uid as
 * parameters. List and save calls also send a JSON body under the data key, while detail and
 * finish calls send only instructId. The four list methods differ only in the endpoint (received
 * or sent) and the finish flag (0 undone, 1 done), and all funnel into getInstructs. Each response
 * goes to the caller's HttpCallback through BaseScene's default handler.
 */
package com.bellatro.tcrm.schedule.scenes;

import android.content.Context;

import com.bellatro.tcrm.base.service.BaseScene;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.net.HttpCallback;
import com.bellatro.tcrm.net.request.JTHttpProxy;
import com.bellatro.tcrm.net.request.JTHttpRequestParams;
import com.bellatro.tcrm.schedule.model.Instruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 指令管理接口：发送指令，我收到的/我发送的指令列表（未完成、已完成），指令详情和完成指令。
 * 列表返回 data{data{datas[]}, currentDate}，详情返回指令字段加processUserList[]。
 */
public class InstructScene extends BaseScene {

	/**
	 * Fixed page size for every list call; callers advance by changing only the page number.
	 */
	private static final int PAGE_SIZE = 20;

	private JTHttpProxy mProxy;

	public InstructScene(Context context) {
		super(context);
		mProxy = new JTHttpProxy(context);
	}

	/**
	 * 发送指令
	 */
	public void sendInstruct(Instruct instruct, HttpCallback callback) {
		JTHttpRequestParams params = new JTHttpRequestParams();
		params.put("token", mAccount.getToken());
		params.put("uid", mAccount.getUid());
		// Body fields are collected in a map and serialized as JSON under the data parameter.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("content", instruct.getContent());
		map.put("endTime", instruct.getEndTime());
		List<String> userIds = new ArrayList<String>();
		if (instruct.getMember_list() != null) {
			for (Member m : instruct.getMember_list()) {
				userIds.add(m.id);
			}
		}
		// Converted to an array so it is sent as an array of ids. With no members chosen the array
		// is empty, and whether the server accepts that is up to the server.
		map.put("userIds", userIds.toArray());
		params.putJsonData("data", map);
		mProxy.post("instruct/save", params, getDefaultHttpResponseHandle(callback));
	}

	/**
	 * 我收到的未完成指令
	 */
	public void getMyRecvUndoneInstructs(int page, HttpCallback callback) {
		// Received list with finish 0, that is, instructions not yet completed.
		getInstructs("instruct/receiveList", page, 0, callback);
	}

	/**
	 * 我收到的已完成指令
	 */
	public void getMyRecvDoneInstructs(int page, HttpCallback callback) {
		getInstructs("instruct/receiveList", page, 1, callback);
	}

	/**
	 * 我发送的未完成指令
	 */
	public void getMySendUndoneInstructs(int page, HttpCallback callback) {
		getInstructs("instruct/sendList", page, 0, callback);
	}

	/**
	 * 我发送的已完成指令
	 */
	public void getMySendDoneInstructs(int page, HttpCallback callback) {
		getInstructs("instruct/sendList", page, 1, callback);
	}

	/**
	 * Shared by the four list methods; page is passed through unchanged as pageNo.
	 */
	private void getInstructs(String url, int page, int finish, HttpCallback callback) {
		JTHttpRequestParams params = new JTHttpRequestParams();
		params.put("token", mAccount.getToken());
		params.put("uid", mAccount.getUid());
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("pageNo", page);
		map.put("pageSize", PAGE_SIZE);
		map.put("finish", finish);
		params.putJsonData("data", map);
		mProxy.post(url, params, getDefaultHttpResponseHandle(callback));
	}

	/**
	 * 我收到的指令详情，服务器同时记为已读
	 */
	public void getMyRecvInstructDetail(String id, HttpCallback callback) {
		getInstructDetail("instruct/receiveDetail", id, callback);
	}

	/**
	 * 我发送的指令详情，服务器同时记为已查看
	 */
	public void getMySendInstructDetail(String id, HttpCallback callback) {
		getInstructDetail("instruct/sendDetail", id, callback);
	}

	private void getInstructDetail(String url, String id, HttpCallback callback) {
		JTHttpRequestParams params = new JTHttpRequestParams();
		params.put("token", mAccount.getToken());
		params.put("uid", mAccount.getUid());
		// Detail and finish calls identify the instruction only by this parameter, with no JSON
		// body.
		params.put("instructId", id);
		mProxy.post(url, params, getDefaultHttpResponseHandle(callback));
	}

	/**
	 * 完成指令
	 */
	public void finishInstruct(String id, HttpCallback callback) {
		JTHttpRequestParams params = new JTHttpRequestParams();
		params.put("token", mAccount.getToken());
		params.put("uid", mAccount.getUid());
		params.put("instructId", id);
		mProxy.post("instruct/finish", params, getDefaultHttpResponseHandle(callback));
	}
}
