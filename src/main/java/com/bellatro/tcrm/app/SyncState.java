/*
 * Sync states for records, each carrying a one-letter marker that getRemark returns.
 */
package com.bellatro.tcrm.app;

public enum SyncState {
	Synced('S'),
	Add('A'),
	Update('U'), 
	Delete('D');
	
	private SyncState(char remark){
		this.remark = remark;
	}

	public char getRemark() {
		return remark;
	}

	private char remark;
}
