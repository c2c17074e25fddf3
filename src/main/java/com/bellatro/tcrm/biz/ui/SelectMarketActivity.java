/*
 * Declares an activity that returns 0 as its layout resource and adds nothing else to
 * BaseActivity.
 */
package com.bellatro.tcrm.biz.ui;

import com.bellatro.tcrm.base.ui.BaseActivity;

public class SelectMarketActivity extends BaseActivity {

	@Override
	protected int getLayoutResource() {
		return 0;
	}
 
}
