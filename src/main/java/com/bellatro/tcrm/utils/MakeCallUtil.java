/*
 * Decides whether an outgoing call can start and how. makeCall loads the dialog button labels into
 * static fields, makes sure the VoIP SDK is initialized, checks both numbers, then asks the server
 * for the remaining call time; it either opens CallWaitActivity directly or shows a choice dialog.
 * The dialog, its click handler and the labels are shared static state, so each makeCall replaces
 * what the previous one left, and the handler acts on that call's numbers. Choosing the plain
 * phone button records the call through savePhone and hands the number to the system dialer. A
 * static table maps SDK call error codes to localized messages.
 */
package com.bellatro.tcrm.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.Toast;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.app.BusEvent;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.app.SyncState;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.contacts.scenes.StatisticalPhoneInfo;
import com.bellatro.tcrm.me.scenes.MeScene;
import com.bellatro.tcrm.net.HttpCallback;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.phonecall.scenes.CallRecordScene;
import com.bellatro.tcrm.phonecall.ui.CallWaitActivity;
import com.bellatro.tcrm.phonecall.voip.SDKCoreHelper;
import com.bellatro.tcrm.views.CustomDialogFragment;
import com.yuntongxun.ecsdk.ECDevice;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MakeCallUtil {
	/**
	 * Holds the most recently shown dialog; itemClick dismisses whatever this holds, so a second
	 * showDialog replaces the first as the one that gets dismissed.
	 */
	private static CustomDialogFragment dialog;
	/**
	 * Button labels read from resources at the start of every makeCall. The dialog spans are built
	 * from them and itemClick matches the tapped tag against these same objects, so they must be
	 * set before any dialog is shown.
	 */
	private static String turnPhone;
	private static String continueCall;
	private static String cancel;
	
	/**
	 * Synchronized so concurrent callers don't both start SDK initialization. An uninitialized SDK
	 * is initialized with the application instance; an initialized one that is not in
	 * CONNECT_SUCCESS has onInitialized run again; a connected one is left alone.
	 */
	public static synchronized void initSDKCore() {
		Logger.d("kami","initSDKCore init = " + ECDevice.isInitialized()+ ", state = " + SDKCoreHelper.getConnectState());
		if(!ECDevice.isInitialized()) {
			SDKCoreHelper.init(NoteApplication.getInstance());
		} else {
			if (SDKCoreHelper.getConnectState() != ECDevice.ECConnectState.CONNECT_SUCCESS) {
				SDKCoreHelper.getInstance().onInitialized();
			}
		}
	}
	
	
	public static void makeCall(final Context context,final FragmentManager fm,final String from,final String to,final String customerId) {
		turnPhone = context.getResources().getString(R.string.call_record_dialog_fragment_call);
		continueCall = context.getResources().getString(R.string.call_record_dialog_fragment_goon);
		cancel = context.getResources().getString(R.string.call_record_dialog_fragment_cancel);
		initSDKCore();
		// Built before checkPhoneNum because that check may already show a dialog, and showDialog
		// attaches whatever handler itemClick holds at that moment.
		itemClick = new CustomDialogFragment.onItemClick() {
			
			@Override
			public void onClick(View v, String tag) {
				// The tag is compared by identity with the label strings stored in the fields; any
				// other tag, such as cancel, only reaches the dismiss below.
				if(tag == turnPhone){
					// The call is first recorded through savePhone, then the number is passed as a
					// tel: URI with ACTION_VIEW to the app that handles it.
					savePhone(customerId,to,context);
					
					Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("tel:" + to));
					context.startActivity(intent);
					
				}else if(tag == continueCall){
					Intent intent = new Intent(context,CallWaitActivity.class);
					intent.putExtra("from", from);
					intent.putExtra("to", to);
					intent.putExtra("customerId", customerId);
					context.startActivity(intent);
				}
				dialog.dismiss();
			}


		};
		// An empty number ends the flow here; checkPhoneNum has already shown its own dialog or
		// toast, so no remaining-time request is made.
		if(!checkPhoneNum(context,fm,from,to)) return;
		CallRecordScene.getInstance(context).getSurplusTime(new HttpCallback() {

			@Override
			public int getRequestId() {
				return 0;
			}

			@Override
			public void onHttpSuccess(int requestId,
					HttpResponseBaseInfo responseContent) {
				// Only retCode 1 counts as success; any other code is routed into onHttpFailtrue
				// so the user sees the failure dialog.
				if(responseContent.getRetCode() == 1){
					HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
					String str = info.getData();
					// Empty data ends silently: no dialog opens and no activity starts. The same
					// happens when the JSON or either number fails to parse, since both exceptions
					// are only logged.
					if (!StringUtils.isEmpty(str)) {
						try {
							JSONObject json = new JSONObject(str);
							int leastTime = Integer.parseInt(json.optString("callTime"));
							usecall = Integer.parseInt(json.optString("usecall"));
							// A negative remaining time is clamped to 0. The bus event is posted
							// before the branch, so listeners see the new surplusTime even when a
							// dialog follows.
							surplusTime = leastTime > 0 ? leastTime : 0;
							NoteApplication.bus.post(BusEvent.Surplus_Time_Bus_Event);
							
							// The checks run in order, and a switched-off account wins over
							// remaining time. With usecall 0 and callTime 100 the cannot-use
							// dialog appears. With usecall 1 and callTime 0 the no-time dialog
							// appears. callTime 10 is at most LIMIT_TIME (15) and gives the
							// three-button limit dialog. callTime 30 opens CallWaitActivity
							// directly.
							if(usecall == INVAILABLE_USE){
								String title = context.getResources().getString(R.string.call_record_dialog_fragment_title_cantuse);
								showDialogAlert(context,fm,title);
							}else if(surplusTime <= INVAILABLE_TIME){
								String title = context.getResources().getString(R.string.call_record_dialog_fragment_title_notime);
								showDialogAlert(context,fm,title);
							}else if(surplusTime <= LIMIT_TIME){
								showLimitTimeDialogAlert(context,fm);
							}else{
								Intent intent = new Intent(context,CallWaitActivity.class);
								intent.putExtra("from", from);
								intent.putExtra("to", to);
								intent.putExtra("customerId", customerId);
								context.startActivity(intent);	
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				}else{
					onHttpFailtrue(requestId, new Throwable("ret != 1"), responseContent);
				}
				
				
			}

			@Override
			public void onHttpFailtrue(int requestId, Throwable error,
					HttpResponseBaseInfo responseContent) {
				// Reached on a network failure and on any retCode other than 1; the dialog still
				// offers the plain phone call.
				String title = context.getResources().getString(R.string.call_record_dialog_fragment_title_get_time_failed);
				showDialogAlert(context, fm,title);
				
			}

			@Override
			public void onFinish(int requestId) {
				
			}
		});
	}
	
	public static void savePhone(String customerId, String mobileNum,
			final Context context) {
		// The record starts in the Add sync state, with a fresh UUID, the account's uid and
		// company, and the current time.
		final StatisticalPhoneInfo statisticalPhoneInfo = new StatisticalPhoneInfo();
		statisticalPhoneInfo.setCustomerId(customerId);
		statisticalPhoneInfo.setMobile(mobileNum);
		statisticalPhoneInfo.setmCompanyId(Account.getAccount(context).getCompanyId());
		statisticalPhoneInfo.id = StringUtils.getUUID();
		statisticalPhoneInfo.syncState = SyncState.Add.getRemark();
		statisticalPhoneInfo.uid = Account.getAccount(context).getUid();
		statisticalPhoneInfo.createTime = System.currentTimeMillis();
		ContactsScene.getInstance(context).saveStatisticalPhone(statisticalPhoneInfo,
				new HttpCallback() {

					@Override
					public int getRequestId() {
						return 0;
					}

					@Override
					public void onHttpSuccess(int requestId,
							HttpResponseBaseInfo responseContent) {
						if (responseContent.isSuccess()) {
							// Only a successful upload marks the record Synced and writes it to
							// local storage; on failure this method stores nothing locally.
							statisticalPhoneInfo.syncState = SyncState.Synced.getRemark();
							ContactsScene.getInstance(context).saveStatisticalPhoneToLocal(statisticalPhoneInfo);
						}else{
							// Passes a null error because the failure handler reads only
							// responseContent.
							onHttpFailtrue(requestId, null,responseContent);
						}
					}

					@Override
					public void onHttpFailtrue(int requestId, Throwable error,
							HttpResponseBaseInfo responseContent) {
						// Only the first error's message id is inspected; an invalid token shows a
						// toast and signs the account out.
						if (!responseContent.isSuccess()) {
							HttpResponseBaseInfo.Error e = responseContent.getErrors().get(0);
							String id = e.getMessgeId();
							if ("user.token.invalid".equals(id)) {
								Toast.makeText(context,
										R.string.account_has_been_registered,
										Toast.LENGTH_LONG).show();
								MeScene mMeScene = new MeScene(context);
								mMeScene.signOut(context);
							}
						}
					}

					@Override
					public void onFinish(int requestId) {

					}
				});
	}
	
	
	//所有电话申请使用前判断号码是否为空
	public static boolean checkPhoneNum(final Context context,final FragmentManager fm,final String from,final String to){
		
		// TextUtils.isEmpty treats null and "" alike. A missing caller number gets a dialog that
		// still offers the phone call, while a missing target number only gets a toast.
		if(TextUtils.isEmpty(from)){
			String title = context.getResources().getString(R.string.call_record_dialog_fragment_title_nophone);
			showDialogAlert(context,fm,title);
			return false;
		}else if(TextUtils.isEmpty(to)){
			ToastUtil.makeText(context, "拨打的号码不能为空");
			return false;
		}else{
			return true;
		}
	}
	
	private static void showDialog(FragmentManager fm,String title,SpannableString[] spans){
		// Each call creates a new dialog and overwrites the static field, so the dismiss in
		// itemClick acts on the latest one.
		dialog = new CustomDialogFragment(title, spans);
		dialog.setOnItemClick(itemClick);
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(dialog, "FragmentDialog");
		// commitAllowingStateLoss lets the dialog be added even after the activity has saved its
		// state; the add can then be lost if that saved state is restored.
		ft.commitAllowingStateLoss();
	}
	
	private static void showDialogAlert(Context context,FragmentManager fm,String title){
		
		SpannableString styledText = new SpannableString(turnPhone);
		// The first six characters of the phone label get the large style and the rest the small
		// one. The label must be at least six characters long, or setSpan rejects the range.
		styledText.setSpan(new TextAppearanceSpan(context, R.style.dialog_btn_text_large), 0 , 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		styledText.setSpan(new TextAppearanceSpan(context, R.style.dialog_btn_text_small), 6 , styledText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		SpannableString styledTextCancel = new SpannableString(cancel);
		styledTextCancel.setSpan(new TextAppearanceSpan(context, R.style.dialog_btn_text_large), 0 , styledTextCancel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableString[]  spans = { styledText,styledTextCancel};
		// Two buttons, phone call and cancel, with no option to continue in the app.
		showDialog(fm,title,spans);
		
	}
	
	private static void showLimitTimeDialogAlert(Context context,FragmentManager fm){
		
		SpannableString styledText = new SpannableString(turnPhone);
		styledText.setSpan(new TextAppearanceSpan(context, R.style.dialog_btn_text_large), 0 , 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		styledText.setSpan(new TextAppearanceSpan(context, R.style.dialog_btn_text_small), 6 , styledText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		SpannableString styledTextContine = new SpannableString(continueCall);
		styledTextContine.setSpan(new TextAppearanceSpan(context, R.style.dialog_btn_text_large), 0 , styledTextContine.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		SpannableString styledTextCancel = new SpannableString(cancel);
		styledTextCancel.setSpan(new TextAppearanceSpan(context, R.style.dialog_btn_text_large), 0 , styledTextCancel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Three buttons in the order phone call, continue, cancel; continue starts the in-app call
		// through CallWaitActivity.
		SpannableString[]  spans = { styledText,styledTextContine,styledTextCancel};
		String title = context.getResources().getString(R.string.call_record_dialog_fragment_title_limit);
		showDialog(fm,title,spans);
	}
	
	private static CustomDialogFragment.onItemClick itemClick;
	
	/**
	 * Last remaining time from the server, never below 0 once set by makeCall; subscribers to the
	 * surplus-time bus event read it.
	 */
	public static int surplusTime = 0;//剩余通话时间 
	public static int usecall = 0;//用户通话开关，1：允许使用； 0：不允许使用 
	/**
	 * A remaining time from 1 to 15 brings up the limit dialog; 0 or less counts as no time.
	 */
	public static final int LIMIT_TIME = 15;//剩余时间不超过该值时提示预限
	public static final int INVAILABLE_TIME = 0;//不剩余时间不可用
	public static final int INVAILABLE_USE = 0;//开关不可用
	
	public static final int MAKE_CALL_REQUEST = 10001; //申请呼叫请求
	public static final int MAKE_CALL_REQUEST_OK = 10002; //申请呼叫ok
	public static final int MAKE_CALL_REQUEST_FAIL = 10003; //申请呼叫fail

	/**
	 * Filled by the static initializer from the application's resources, so
	 * NoteApplication.getInstance() must already return the running application when this class is
	 * first loaded.
	 */
	public static HashMap<Integer, String> errorCodes = new HashMap<Integer, 
			String>();//错误码
	static {
		errorCodes.put(100,NoteApplication.getInstance().getResources().getString(
						R.string.sdk_call_code_100));
		errorCodes.put(111301,NoteApplication.getInstance().getResources().getString(
						R.string.sdk_call_code_111301));
		errorCodes.put(111302,
				NoteApplication.getInstance().getResources().getString(R.string.sdk_call_code_111302));
		errorCodes.put(111303,
				NoteApplication.getInstance().getResources().getString(R.string.sdk_call_code_111303));
		errorCodes.put(111304,
				NoteApplication.getInstance().getResources().getString(R.string.sdk_call_code_111304));
		errorCodes.put(111305,
				NoteApplication.getInstance().getResources().getString(R.string.sdk_call_code_111305));
		errorCodes.put(111306,
				NoteApplication.getInstance().getResources().getString(R.string.sdk_call_code_111306));
		errorCodes.put(111307,
				NoteApplication.getInstance().getResources().getString(R.string.sdk_call_code_111307));
		errorCodes.put(111308,
				NoteApplication.getInstance().getResources().getString(R.string.sdk_call_code_111308));
		
		errorCodes.put(170000, 
				NoteApplication.getInstance().getResources().getString(R.string.sdk_call_code_170000));
		errorCodes.put(170003, 
				NoteApplication.getInstance().getResources().getString(R.string.sdk_call_code_170003));
		errorCodes.put(170486, 
				NoteApplication.getInstance().getResources().getString(R.string.sdk_call_code_170486));
		errorCodes.put(170020, 
				NoteApplication.getInstance().getResources().getString(R.string.sdk_call_code_170020));
		errorCodes.put(170021, 
				NoteApplication.getInstance().getResources().getString(R.string.sdk_call_code_170021));
		errorCodes.put(171003, 
				NoteApplication.getInstance().getResources().getString(R.string.sdk_call_code_171003));
		errorCodes.put(171004, 
				NoteApplication.getInstance().getResources().getString(R.string.sdk_call_code_171004));
		errorCodes.put(171032, 
				NoteApplication.getInstance().getResources().getString(R.string.sdk_call_code_171032));
		errorCodes.put(171137, 
				NoteApplication.getInstance().getResources().getString(R.string.sdk_call_code_171137));
		errorCodes.put(171139, 
				NoteApplication.getInstance().getResources().getString(R.string.sdk_call_code_171139));
		errorCodes.put(171140, 
				NoteApplication.getInstance().getResources().getString(R.string.sdk_call_code_171140));
		errorCodes.put(171141, 
				NoteApplication.getInstance().getResources().getString(R.string.sdk_call_code_171141));
		errorCodes.put(171143, 
				NoteApplication.getInstance().getResources().getString(R.string.sdk_call_code_171143));
		errorCodes.put(171144, 
				NoteApplication.getInstance().getResources().getString(R.string.sdk_call_code_171144));
		errorCodes.put(171146, 
				NoteApplication.getInstance().getResources().getString(R.string.sdk_call_code_171146));
		errorCodes.put(171260, 
				NoteApplication.getInstance().getResources().getString(R.string.sdk_call_code_171260));
		errorCodes.put(171506, 
				NoteApplication.getInstance().getResources().getString(R.string.sdk_call_code_171506));
		errorCodes.put(111347, 
				NoteApplication.getInstance().getResources().getString(R.string.sdk_call_code_111347));
		
	}

}
