/*
 * Builds a trip or visit plan by hand from one JSONObject rather than through Gson, so missing
 * keys become defaults instead of errors. After construction the object is read-only, since it has
 * getters but no setters. Both plan kinds share one shape: the isTrip flag only decides which JSON
 * key feeds strGoal, so callers must pass the flag that matches the list the object came from.
 */
package com.bellatro.tcrm.schedule.scenes;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 业务计划（行程安排）或拜访计划，由planTrip/planVisit列表中的一项生成。
 * 两种计划只差目标字段：行程安排为tripGoal，拜访为visitGoal。
 */
public class BussinessPlanInfo implements Serializable {

	private String id;
	private String uid;
	private String companyId;
	private String companyName;
	private long startTime;
	private long endTime;
	private long createTime;
	private String address;
	private String addressDetail;
	private String strGoal;
	private String resultBack;
	private String latitude;
	private String longitude;
	private String avatarUrl;
	private String creator;
	private String department;

	/**
	 * @param isTrip true:行程安排 false:拜访
	 */
	public BussinessPlanInfo(boolean isTrip, JSONObject object) {
		// optString returns an empty string for an absent key, so none of these String fields is
		// ever null after construction.
		this.id = object.optString("id");
		this.uid = object.optString("uid");
		this.companyId = object.optString("companyId");
		this.companyName = object.optString("companyName");
		// optLong with default 0, so a missing or non-numeric time reads as 0 rather than
		// throwing.
		this.startTime = object.optLong("startTime", 0);
		this.endTime = object.optLong("endTime", 0);
		this.createTime = object.optLong("createTime", 0);
		this.address = object.optString("address");
		this.addressDetail = object.optString("addressDetail");
		// Picks the goal key by plan kind: isTrip true reads tripGoal, false reads visitGoal, and
		// the other key is ignored even if present.
		this.strGoal = object.optString(isTrip ? "tripGoal" : "visitGoal");
		this.resultBack = object.optString("resultBack");
		// Coordinates stay as the raw strings from JSON; callers must parse them before use.
		this.latitude = object.optString("latitude");
		this.longitude = object.optString("longitude");
		this.avatarUrl = object.optString("avatarUrl");
		// The creator's display name comes from the userName key, not a creator key.
		this.creator = object.optString("userName");
		this.department = object.optString("department");
	}

	public String getId() {
		return id;
	}

	public String getUid() {
		return uid;
	}

	public String getCompanyId() {
		return companyId;
	}

	public String getCompanyName() {
		return companyName;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public long getCreateTime() {
		return createTime;
	}

	public String getAddress() {
		return address;
	}

	public String getAddressDetail() {
		return addressDetail;
	}

	public String getStrGoal() {
		return strGoal;
	}

	public String getResultBack() {
		return resultBack;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public String getCreator() {
		return creator;
	}

	public String getDepartment() {
		return department;
	}

}
