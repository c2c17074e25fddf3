/*
 * Abstract BaseActivity subclass that adds no members of its own.
 */
package com.bellatro.tcrm.checkin.ui;

import com.bellatro.tcrm.base.ui.BaseActivity;

public abstract class MapBaseActivity extends BaseActivity {
	
	
}
