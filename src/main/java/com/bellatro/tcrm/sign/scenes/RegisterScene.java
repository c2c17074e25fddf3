/*
 * Posts the two registration requests. getVcode asks the server for a verification code for an
 * address, and register submits the sign-up form as a JSON object under "data". Each call builds a
 * fresh proxy from the Activity and hands the caller's HttpCallback to the default response
 * handle.
 */
package com.bellatro.tcrm.sign.scenes;

import android.app.Activity;

import com.google.gson.JsonParser;
import com.bellatro.tcrm.base.service.BaseScene;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.net.HttpCallback;
import com.bellatro.tcrm.net.request.JTHttpProxy;
import com.bellatro.tcrm.net.request.JTHttpRequestParams;
import com.bellatro.tcrm.net.response.IHttpResponseHandle;

import java.util.HashMap;
import java.util.Map;

public class RegisterScene extends BaseScene {

	public JsonParser mParser;

	private ContactsScene mContactsScene;

	private Activity context;

	public RegisterScene(Activity context) {
		super(context);
		this.context = context;
		mParser = new JsonParser();
		mContactsScene = ContactsScene.getInstance(context);
	}

	/**
	 * 获取验证码
	 * 
	 * @param address
	 * @param sendType
	 * @param httpCallback
	 */
	public final void getVcode(String address, String sendType,
			HttpCallback httpCallback) {
		JTHttpProxy proxy = new JTHttpProxy(context);
		JTHttpRequestParams requestParams = new JTHttpRequestParams();
		// sendType is added only when it equals "1"; any other value omits the parameter. A null
		// sendType throws here, since equals is called on it.
		if (sendType.equals("1")) {
			requestParams.put("sendType", "1");
		}
		requestParams.put("account", address);

		proxy.post("outside/register/obtainvcode", requestParams,
				getDefaultHttpResponseHandle(httpCallback));

	}

	/**
	 * 注册
	 * 
	 * @param name
	 * @param mobile
	 * @param password
	 * @param verifyCode
	 * @param companyName
	 * @param teamSize
	 * @param httpCallback
	 */
	public final void register(String name, String mobile, String password,
			String verifyCode, String companyName, String teamSize,
			HttpCallback httpCallback) {
		JTHttpProxy proxy = new JTHttpProxy(context);
		IHttpResponseHandle responseHandle;
		JTHttpRequestParams requestParams;
		Map<String, String> jsonMap;
		responseHandle = getDefaultHttpResponseHandle(httpCallback);
		jsonMap = new HashMap<String, String>();
		jsonMap.put("name", name);
		jsonMap.put("mobile", mobile);
		// The password is sent as passed in, with no digest, unlike LoginScene.login, which sends
		// an MD5 digest.
		jsonMap.put("password", password);
		jsonMap.put("verifyCode", verifyCode);
		jsonMap.put("companyName", companyName);
		jsonMap.put("teamSize", teamSize);
		requestParams = new JTHttpRequestParams();
		requestParams.putJsonData("data", jsonMap);
		proxy.post("outside/register/confirm", requestParams,
				responseHandle);
	}
}
