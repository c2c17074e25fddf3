/*
 * Named event markers plus an optional payload: each static constant is its own instance, so
 * events are told apart by reference (==) rather than by any field. The public data, tag and
 * bundle fields carry whatever a sender attaches. Because the constants are shared single
 * instances, a payload set on one stays on it for every later reader until overwritten. New
 * instances can still be created with the default constructor for one-off payloads.
 */
package com.bellatro.tcrm.app;

import android.os.Bundle;

public class BusEvent {
	/**
	 * Each constant starts with null data and bundle and a tag of 0.
	 */
	public static final BusEvent Customer_Add_Event = new BusEvent();
	public static final BusEvent Firm_Add_Event = new BusEvent();
	public static final BusEvent Firm_Sync_Event = new BusEvent();
	public static final BusEvent Customer_Edit_Event = new BusEvent();
	public final static BusEvent Firm_Edit_Event = new BusEvent();
	public final static BusEvent Customer_Delete_Event = new BusEvent();
	public final static BusEvent Firm_Delete_Event = new BusEvent();
	public static final BusEvent No_Customer_Event = new BusEvent();
	public final static BusEvent Bizcard_Add_Event = new BusEvent();
	public final static BusEvent Bizcard_Edit_Event = new BusEvent();
	public static final BusEvent Biz_Add_Event = new BusEvent();
	public static final BusEvent Biz_Edit_Event = new BusEvent();
	public static final BusEvent Biz_Move_Event = new BusEvent();
	public static final BusEvent Biz_Remark_Event = new BusEvent();
	public static final BusEvent Task_Bus_Event = new BusEvent();
	public static final BusEvent CREATE_TASK_LISTE_EVENT = new BusEvent();
	public static final BusEvent Register_Bus_Event = new BusEvent();
	public static final BusEvent Message_Bus_Event = new BusEvent();
	public static final BusEvent Group_Bus_Event = new BusEvent();
	public static final BusEvent Group_Edit_Bus_Event = new BusEvent();
	public static final BusEvent Message_Count_Bus_Event = new BusEvent();
	public static final BusEvent Follow_Record_Bus_Event = new BusEvent();
	public final static BusEvent Share_Bus_Event = new BusEvent();
	public final static BusEvent Ccpcall_Bus_Event = new BusEvent();
	public final static BusEvent Call_Record_Update_Bus_Event = new BusEvent();
	public final static BusEvent Surplus_Time_Bus_Event = new BusEvent();
	public static final BusEvent Sync_Bus_Event = new BusEvent();
	public static final BusEvent Jpush_Bus_Event = new BusEvent();
	public static final BusEvent Dian_Bus_Event = new BusEvent();
	public static final BusEvent Office_Msg_Bus_Event = new BusEvent();
	public static final BusEvent bizFilter_Bus_Event = new BusEvent();
	public static final BusEvent oppadd_Bus_Event = new BusEvent();
	public static final BusEvent Instruct_RecvBus_Event = new BusEvent();
	public static final BusEvent Instruct_SendBus_Event = new BusEvent();
	public static final BusEvent Instruct_Finish_Event = new BusEvent();
	public static final BusEvent Instruct_SendFinish_Event = new BusEvent();
	public static final BusEvent New_Customer_Close_NameCard=new BusEvent();
	public static final BusEvent Finish_Edit_Cus=new BusEvent();
	public static final BusEvent Finish_Choose_Company_Type=new BusEvent();
	/**
	 * These fields are public and also reachable through the getters and setters below; both paths
	 * read and write the same value.
	 */
	public Object data;
	public int tag;
	public Bundle bundle;

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public Bundle getBundle() {
		return bundle;
	}

	public void setBundle(Bundle bundle) {
		this.bundle = bundle;
	}

}
