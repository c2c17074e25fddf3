/*
 * Declares a contract date-choosing screen whose layout resource is 0, with no behaviour of its
 * own.
 */
package com.bellatro.tcrm.schedule.contract.ui;

import com.bellatro.tcrm.base.ui.BaseActivity;

/**
 * 合同日期选择
 */
public class ContractDateChooseActivity extends BaseActivity {

    @Override
    protected int getLayoutResource() {
        return 0;
    }
}
