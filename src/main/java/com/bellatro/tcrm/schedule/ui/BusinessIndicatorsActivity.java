/*
 * Shows a BusIndFragment under a header with a back button. onCreate places the fragment into
 * fm_layout with a replace transaction, and every activity result is passed on to that same
 * fragment instance.
 */
package com.bellatro.tcrm.schedule.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.index.ui.BusIndFragment;

public class BusinessIndicatorsActivity extends BaseActivity {
    /**
     * Kept so onActivityResult can forward to it; a new instance is made on each onCreate.
     */
    private BusIndFragment fragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderLeftButtonAsBack();
        setHeaderTitle(R.string.office_work_business_indicators);
        fragment = new BusIndFragment();
        FragmentManager m = getSupportFragmentManager();
        FragmentTransaction tran = m.beginTransaction();
        // replace drops any fragment already in fm_layout, including one the system restored, so
        // only the new instance stays attached.
        tran.replace(R.id.fm_layout, fragment);
        tran.commit();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_bus_ind;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after the base class has handled the result, so the fragment sees every result
        // this activity receives.
        fragment.onActivityResult(requestCode, resultCode, data);
    }
}
