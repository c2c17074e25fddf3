/*
 * Gson target for one page of the approval list. datas stays null if the response omits it.
 */
package com.bellatro.tcrm.schedule.scenes;

import java.util.List;

/**
 * 审批列表返回的data，datas为当前页的审批
 */
public class ApproveInfoWapper {

	private List<ApproveInfo> datas;

	public ApproveInfoWapper() {
	}

	public List<ApproveInfo> getDatas() {
		return datas;
	}

}
