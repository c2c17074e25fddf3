/*
 * Handles replies to two office requests, choosing the branch by the request code given at
 * construction rather than the id passed to the callback. One branch saves a has-new-message flag,
 * the other saves eight per-module counters; both write to SharePref and then post a bus event so
 * listeners can re-read the saved values. Failures and completion do nothing.
 */
package com.bellatro.tcrm.schedule.scenes;

import com.bellatro.tcrm.app.BusEvent;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.db.SharePref;
import com.bellatro.tcrm.net.HttpCallback;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class OfficeHttpCallBack implements HttpCallback {

	public final static int REQUEST_HAS_NEW = 0;
	public final static int REQUEST_NEW_POINT = 1;

	private int request;

	public OfficeHttpCallBack(int request) {
		this.request = request;
	}

	@Override
	public int getRequestId() {
		// Returns 0 for every instance, whichever request it handles.
		return 0;
	}

	@Override
	public void onHttpSuccess(int whiatId, HttpResponseBaseInfo responseContent) {
		HttpResponseStringInfo response = (HttpResponseStringInfo) responseContent;
		switch (request) {
		case REQUEST_HAS_NEW:
			// Only a return code of exactly 1 sets the flag; any other value clears it.
			if (response.getRetCode() == 1) {
				SharePref.setOfficeNewMessage(true);
			} else {
				SharePref.setOfficeNewMessage(false);
			}
			NoteApplication.bus.post(BusEvent.Office_Msg_Bus_Event);
			break;
		case REQUEST_NEW_POINT:
			String objJson = response.getData();
			if (objJson != null) {
				try {
					JSONObject job = new JSONObject(objJson);
					// optInt gives 0 for a missing key, so an absent module resets its count to
					// zero.
					SharePref.setNeedApproveDianNum(job.optInt("needMyApprove"));
					SharePref.setWorkPlanDianNum(job.optInt("workplan"));
					SharePref.setWorkDocDianNum(job.optInt("workdoc"));
					SharePref.setWorkShareDianNum(job.optInt("workshare"));
					SharePref.setApproveDianNum(job.optInt("myApprove"));
					SharePref.setWorkDailyDianNum(job.optInt("workdaily"));
					SharePref.setInstructRecvDianNum(job.optInt("instruct_receive"));
					SharePref.setInstructSendDianNum(job.optInt("instruct_send"));
					// Posted only after all eight counts are saved; null data or a parse failure
					// skips both the saves and the event.
					NoteApplication.bus.post(BusEvent.Dian_Bus_Event);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			break;

		default:
			break;
		}
	}

	@Override
	public void onHttpFailtrue(int whiatId, Throwable error, HttpResponseBaseInfo responseContent) {

	}

	@Override
	public void onFinish(int whiatId) {

	}

}
