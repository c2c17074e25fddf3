/*
 * ORMLite-mapped row of the t_phonecall_record table, holding one user's call to a number. It
 * stores caller and called numbers, the called party's name and avatar, start and end times as
 * strings, duration, call count and company. Each public field maps to the column named in its
 * annotation. CallRecordScene filters and updates rows through these column names as plain
 * strings, so renaming a column here also means changing those strings. Serializable with a fixed
 * serialVersionUID of 1.
 */
package com.bellatro.tcrm.phonecall.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * @see 描述：拨打电话记录实体类
 */
@DatabaseTable(tableName = "t_phonecall_record")
public class CallRecordModel implements Serializable{

	private static final long serialVersionUID = 1L;
	/**数据表中的栏位名称*/
	@DatabaseField(columnName = "id")
	public String id;
	
	@DatabaseField(columnName = "caller")
	public String caller;
	
	@DatabaseField(columnName = "called")
	public String called;
	
	/**
	 * Written with avatar_url by CallRecordScene.updateCallRecordNameAndAva from QueryNameTask's
	 * result, so it can hold several comma-joined names when more than one contact shares the
	 * number.
	 */
	@DatabaseField(columnName = "caller_name")
	public String caller_name;
	
	@DatabaseField(columnName = "called_name")
	public String called_name;
	
	/**
	 * Stored as text and used for the newest-first order in queryAllCallRecord, so the stored form
	 * must sort as text in the same order as the times it represents.
	 */
	@DatabaseField(columnName = "start_time")
	public String start_time;
	
	@DatabaseField(columnName = "end_time")
	public String end_time;
	
	@DatabaseField(columnName = "bye_type")
	public Integer bye_type;
	
	/**用户的uid*/
	@DatabaseField(columnName = "uid")
	public String uid;
	
	@DatabaseField(columnName = "call_duration")
	public Integer call_duration;
	
	@DatabaseField(columnName = "create_time")
	public String create_time;
	
	@DatabaseField(columnName = "visit_record_url")
	public String visit_record_url;
	
	@DatabaseField(columnName = "company_id")
	public String company_id;
	
	/**
	 * Updated together with start_time by updateCallRecordStartTimeAndTimes.
	 */
	@DatabaseField(columnName = "call_times")
	public Integer call_times;
	
	@DatabaseField(columnName = "avatar_url")
	public String avatar_url;
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCaller() {
		return caller;
	}

	public void setCaller(String caller) {
		this.caller = caller;
	}

	public String getCalled() {
		return called;
	}

	public void setCalled(String called) {
		this.called = called;
	}

	public String getCaller_name() {
		return caller_name;
	}

	public void setCaller_name(String caller_name) {
		this.caller_name = caller_name;
	}

	public String getCalled_name() {
		return called_name;
	}

	public void setCalled_name(String called_name) {
		this.called_name = called_name;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	/**
	 * Returns a primitive int unboxed from the Integer field, so the field must hold a value when
	 * this is called.
	 */
	public int getBye_type() {
		return bye_type;
	}

	public void setBye_type(Integer bye_type) {
		this.bye_type = bye_type;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getCall_duration() {
		return call_duration;
	}

	public void setCall_duration(Integer call_duration) {
		this.call_duration = call_duration;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getVisit_record_url() {
		return visit_record_url;
	}

	public void setVisit_record_url(String visit_record_url) {
		this.visit_record_url = visit_record_url;
	}

	public String getCompany_id() {
		return company_id;
	}

	public void setCompany_id(String company_id) {
		this.company_id = company_id;
	}

	public Integer getCall_times() {
		return call_times;
	}

	public void setCall_times(Integer call_times) {
		this.call_times = call_times;
	}

	public String getAvatar_url() {
		return avatar_url;
	}

	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}
	

}
