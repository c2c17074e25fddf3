/*
 * Builds and posts the sign-in requests (login, verification code, account lookup by code, and
 * password reset), each with the default response handle wrapping the caller's HttpCallback. When
 * a login response arrives, loginSuccess parses its JSON into the saved account and passes the
 * returned chat credentials to the chat manager's login. It then stores the service phone, VoIP
 * sub-account and business states. validate checks the three login fields locally and reports the
 * first problem as a toast. The forget-password screen calls getCode and then getList.
 */
package com.bellatro.tcrm.sign.scenes;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.app.systemConfig.AppConfig;
import com.bellatro.tcrm.app.systemConfig.BizState;
import com.bellatro.tcrm.base.service.BaseScene;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.net.HttpCallback;
import com.bellatro.tcrm.net.request.JTHttpProxy;
import com.bellatro.tcrm.net.request.JTHttpRequestParams;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.net.response.IHttpResponseHandle;
import com.bellatro.tcrm.utils.EncryptionUtil;
import com.bellatro.tcrm.utils.MakeCallUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginScene extends BaseScene {

	private static final String TAG = LoginScene.class.getSimpleName();

	private JTHttpProxy mProxy;

	private ContactsScene mContactsScene;

	private JsonParser mParser;

	private Activity context;

	public LoginScene(Activity context) {
		super(context);
		this.context = context;
		mParser = new JsonParser();
		// mProxy serves the forget-password calls, while login and the constructor-free paths
		// build their own proxy from the Activity.
		mProxy = new JTHttpProxy(mContext);
		mContactsScene = ContactsScene.getInstance(context);
	}

	/**
	 * 登录
	 * 
	 * @param loginInfo
	 * @param httpCallback
	 */
	public final void login(LoginInfo loginInfo, HttpCallback httpCallback) {


		/** 获取界面用户输入的登录信息 */
		String domain = loginInfo.getDomain();
		String account = loginInfo.getAccount();
		String password = loginInfo.getPassword();

		JTHttpProxy proxy = new JTHttpProxy(context);
		IHttpResponseHandle responseHandle = getDefaultHttpResponseHandle(httpCallback);
		JTHttpRequestParams requestParams = null;
		Map<String, String> jsonMap;

		jsonMap = new HashMap<String, String>();
		jsonMap.put("account", account);
		jsonMap.put("companyDomain", domain);
		// The password is sent as its MD5 digest, not as typed, and newStatus is always sent as
		// "1".
		password = EncryptionUtil.toMd5Digest(password);
		jsonMap.put("password", password);
		jsonMap.put("newStatus", "1");
		requestParams = new JTHttpRequestParams();
		// The fields go as one JSON object under the "data" key, unlike getCode, which puts plain
		// parameters.
		requestParams.putJsonData("data", jsonMap);
		proxy.post("v11/user/login", requestParams, responseHandle);
	}


	 /**
	  * Expects baseInfo to be an HttpResponseStringInfo whose data is a JSON object with a "user"
	  * object plus top-level token, servicePhone, subAccount and bizStates. The domain is stored
	  * as the caller passes it, not read from the response.
	  */
	 public final void loginSuccess(HttpResponseBaseInfo baseInfo, String domain) {

		HttpResponseStringInfo responseStringInfo = (HttpResponseStringInfo) baseInfo;
		String jsonData = responseStringInfo.getData();
		
		Gson gson = new Gson();
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(jsonData);
			JSONObject json = jsonObject.optJSONObject("user");
			String id = json.optString("id");
			String token = jsonObject.optString("token");
			String account = json.optString("account");
			String companyId = json.optString("companyId");
			String easemobUserName = json.optString("easemobUserName");
			String easemobPassword = json.optString("easemobPassword");
			String groupName = json.optString("groupName");
			String mobile = json.optString("mobile");
			String type = json.optString("type");
			String name = json.optString("name");
			// Fields missing from the JSON come through optString as empty strings rather than
			// failing the parse.
			mAccount.setAndSaveAccount(companyId, id, "", account, token, 0,
					domain, easemobUserName, easemobPassword, groupName, name);
			// 登录环信（群聊），帐号和密码由服务器随登录结果返回
			NoteApplication.getInstance().setUserName(easemobUserName);
			NoteApplication.getInstance().setPassword(easemobPassword);
			// The chat login gets a null callback, so its outcome is not reported here.
			EMChatManager.getInstance().login(easemobUserName, easemobPassword, null);
			mAccount.setMobile(mobile);
			mAccount.setType(type);
		} catch (JSONException e) {
			// Only the JSONObject constructor throws here, so on malformed data jsonObject stays
			// null and the account is left unsaved. The steps below then fall back to an empty
			// service phone, no VoIP config and an empty business-state list.
			e.printStackTrace();
		}
		// Permission is reset to false on every login, whether or not parsing succeeded.
		mAccount.setHasPermission(false);
		
		if(jsonObject != null){
			String servicePhone = jsonObject.optString("servicePhone");
			mAccount.setServiceTel(servicePhone);
		}else{
			mAccount.setServiceTel("");	
		}
		
		// The call SDK is initialised whether or not parsing succeeded; only setting the
		// sub-account depends on a parsed response.
		MakeCallUtil.initSDKCore();
		if(jsonObject != null){
			String subAccount  = jsonObject.optString("subAccount");
			mAccount.setVoipConfig(subAccount);
			Log.d("kami", "subAccount = " + subAccount);
		}

		List<BizState> bizStates = new ArrayList<BizState>();
		JSONArray jsonArray = jsonObject != null ? jsonObject.optJSONArray("bizStates") : null;
		// The null check in the loop condition turns a missing array into zero iterations. Each
		// element is parsed on its own, so a bad entry is skipped and the rest kept. For example,
		// three entries with the second malformed yield a two-element list.
		for(int i=0;jsonArray != null && i<jsonArray.length();i++){
			try {
				BizState current = gson.fromJson(jsonArray.get(i).toString(), BizState.class);
				bizStates.add(current);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		AppConfig appConfig = AppConfig.getInstance(context);
		// The list replaces any earlier business states, and is empty rather than null when none
		// were parsed.
		appConfig.setBizStates(bizStates);
	}

	/**
	 * 验证输入信息
	 * 
	 * @param companyDomain
	 * @param username
	 * @param password
	 * @return
	 */
	public boolean validate(String companyDomain, String username,
			String password) {
		// Checks run in the order domain, username, password, then length, and only the first
		// failing one shows a toast. Length counts chars, 6 to 16 inclusive: "abcde" (5) fails,
		// "abcdef" (6) passes.
		boolean result = false;
		// 企业域名
		if (TextUtils.isEmpty(companyDomain)) {
			Toast.makeText(context, R.string.sign_input_company_domain,
					Toast.LENGTH_SHORT).show();
		}
		// 用户名
		else if (TextUtils.isEmpty(username)) {
			Toast.makeText(context, R.string.sign_input_loginname,
					Toast.LENGTH_SHORT).show();
		}
		// 密码不能为空
		else if (TextUtils.isEmpty(password)) {
			Toast.makeText(context, R.string.sign_input_password,
					Toast.LENGTH_SHORT).show();
		} else {
			int len = password.length();
			if (len < 6 || len > 16) {
				Toast.makeText(context, R.string.password_rule,
						Toast.LENGTH_SHORT).show();
			} else {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * 给手机或者邮箱发送验证码
	 * 
	 * @param name
	 * @param httpCallback
	 */
	public void getCode(String name, HttpCallback httpCallback) {
		JTHttpRequestParams requestParams = new JTHttpRequestParams();
		requestParams.put("account", name);
		// sendType is sent as an empty string here, whereas RegisterScene sends "1" when asked.
		requestParams.put("sendType", "");
		mProxy.post("outside/user/sendVerifyCode", requestParams,
				getDefaultHttpResponseHandle(httpCallback));
	}
	
	/**
	 * 获取用户信息列表
	 * 
	 * @param name
	 * @param code
	 * @param httpCallback
	 */
	public void getList(String name, String code, HttpCallback httpCallback) {
		JTHttpRequestParams requestParams = new JTHttpRequestParams();
		Map<String, String> map = new HashMap<String, String>();
		map.put("account", name);
		map.put("verifyCode", code);
		// Account and code go as a JSON object under "data". ForgetPasswordActivity treats retCode
		// 1 as success and parses the data into a ForgetPasswordWapper.
		requestParams.putJsonData("data", map);
		mProxy.post("outside/user/verifyUser", requestParams,
				getDefaultHttpResponseHandle(httpCallback));
	}
	
	/**
	 * 重置密码
	 * 
	 * @param id
	 * @param password
	 * @param httpCallback
	 */
	public void resetPassword(String id, String password,
			HttpCallback httpCallback) {
		JTHttpRequestParams requestParams = new JTHttpRequestParams();
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		// Unlike login, the password goes into the map as given, with no digest applied here.
		map.put("password", password);
		requestParams.putJsonData("data", map);
		mProxy.post("outside/user/resetUserPassword", requestParams,
				getDefaultHttpResponseHandle(httpCallback));
	}
}
