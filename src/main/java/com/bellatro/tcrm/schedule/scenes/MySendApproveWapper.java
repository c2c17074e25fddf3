/*
 * Groups one ApproveInfo with a list of ApproveResultInfo entries, with a no-argument constructor
 * for setter-based filling and a two-argument one.
 */
package com.bellatro.tcrm.schedule.scenes;

import java.util.List;

public class MySendApproveWapper {

	private ApproveInfo approve;

	private List<ApproveResultInfo> approveResultList;

	public MySendApproveWapper() {
	}

	public MySendApproveWapper(ApproveInfo approve, List<ApproveResultInfo> approveResultList) {
		this.approve = approve;
		// The list reference is kept as passed, so later changes to the caller's list show here
		// too.
		this.approveResultList = approveResultList;
	}

	public ApproveInfo getApprove() {
		return approve;
	}

	public void setApprove(ApproveInfo approve) {
		this.approve = approve;
	}

	public List<ApproveResultInfo> getApproveResultList() {
		return approveResultList;
	}

	public void setApproveResultList(List<ApproveResultInfo> approveResultList) {
		this.approveResultList = approveResultList;
	}

}
