/*
 * Default HttpCallback that turns server error responses into messages for the user. A failed
 * request, and a successful one whose return code is 0, both go to showConnectFailtrueMessage,
 * which looks only at the first error. A token-invalid error logs out the account and the
 * application and opens LoginActivity in a fresh task; any other error shows its message through
 * ToastUtil.
 */
package com.bellatro.tcrm.base.httpcallback;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.net.HttpCallback;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.sign.ui.LoginActivity;
import com.bellatro.tcrm.utils.ToastUtil;

import java.util.List;

public class BaseHttpCallBack implements HttpCallback{
	private Context context;

	public BaseHttpCallBack(Context context) {
		this.context = context;
	}

	@Override
	public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
		// Only a return code of 0 is routed to the error display; other codes do nothing here.
		if(responseContent.getRetCode()==0){
			showConnectFailtrueMessage(responseContent);
		}
	}

	@Override
	public void onHttpFailtrue(int requestId, Throwable error,
			HttpResponseBaseInfo responseContent) {
		showConnectFailtrueMessage(responseContent);
	}

	@Override
	public void onFinish(int requestId) {
		
	}

	@Override
	public int getRequestId() {
		return 0;
	}

	protected void showConnectFailtrueMessage(HttpResponseBaseInfo responseContent) {
		List<HttpResponseBaseInfo.Error> errors = responseContent.getErrors();
		if (errors == null || errors.size() == 0)
			return;

		HttpResponseBaseInfo.Error error = errors.get(0);
		if ("user.token.invalid".equals(error.getHostMessage())){
			Account.getAccount(context).logout();
			NoteApplication.getInstance().logout(null);
			Intent intent = new Intent(context,LoginActivity.class);
			// CLEAR_TASK together with NEW_TASK clears the existing back stack before
			// LoginActivity starts, and NEW_TASK also lets a non-Activity context start it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);			
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Toast.makeText(context, "您的账号已在其他设备登录", Toast.LENGTH_LONG).show();
			context.startActivity(intent);
		}else{
			ToastUtil.makeText(context, error.getMessage());
		}
	}
}
