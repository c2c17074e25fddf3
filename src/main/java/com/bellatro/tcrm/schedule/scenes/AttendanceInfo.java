/*
 * Builds an attendance setup and its punch records from one JSON reply. The constructor reads the
 * "attConfig" object into the top-level fields and turns each element of the "attData" array into
 * an AttendanceRecord appended to mList, so callers read plain public fields after construction.
 */
package com.bellatro.tcrm.schedule.scenes;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考勤Bean
 * 
 */
public class AttendanceInfo {

	public String id;
	public String workHour = "09:00";
	public String offHour = "18:00";
	public String address;
	public double longitude;
	public double latitude;
	public String companyId;
	public String workweek;

	public long createTime;

	/**
	 * Filled only by the constructor, in JSON array order; it stays empty when "attData" is absent
	 * or has no elements.
	 */
	public List<AttendanceRecord> mList = new ArrayList<AttendanceInfo.AttendanceRecord>();

	public AttendanceInfo(Context ctx, JSONObject jsonData) throws JSONException {
		// When "attConfig" is missing, workHour and offHour keep their "09:00" and "18:00"
		// defaults, the strings stay null and the numbers stay zero.
		JSONObject json = jsonData.optJSONObject("attConfig");
		if (json != null) {
			id = json.optString("id");
			workHour = json.optString("workHour", "09:00");
			offHour = json.optString("offHour", "18:00");
			address = json.optString("address");
			// optDouble without a fallback yields NaN, not 0, for a missing or non-numeric key;
			// the record coordinates below behave the same.
			longitude = json.optDouble("longitude");
			latitude = json.optDouble("latitude");
			companyId = json.optString("companyId");
			workweek = json.optString("workweek");
			createTime = json.optLong("createTime", 0);
		}

		JSONArray array = jsonData.optJSONArray("attData");
		if (array != null && array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject data = array.optJSONObject(i);
				AttendanceRecord record = new AttendanceRecord();
				record.id = data.optString("id");
				record.uid = data.optString("uid");
				record.punchCardType = data.optInt("punchCardType", 0);
				record.address = data.optString("address");
				record.createTime = data.optLong("createTime", 0);
				record.remark = data.optString("remark");
				record.companyId = data.optString("companyId");
				record.longitude = data.optDouble("longitude");
				record.latitude = data.optDouble("latitude");
				mList.add(record);
			}
		}

	}

	public static class AttendanceRecord {

		public String id;
		public String uid;
		public int punchCardType;
		public String address;
		public long createTime;
		public String remark;
		public String companyId;
		public double longitude;
		public double latitude;
	}

}
