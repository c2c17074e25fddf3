/*
 * Shows the customer types that belong to the firm whose id arrives in the "firmId" extra, and
 * hands the tapped one back to the caller. onCreate reads the id, initData fills list from
 * ContactsScene, and initView gives that list and a click listener to CustomerTypeAdapter. The
 * listener returns the chosen item under "type" with RESULT_OK and closes the screen.
 */
package com.bellatro.tcrm.firm.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ListView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.firm.adapter.CustomerTypeAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户类型
 */
public class CustomerTypeActivity extends BaseActivity {
    
    private Context context;
    private String firmId;
    private ListView lv;
    private CustomerTypeAdapter adapter;
    private List<FirmType> list = new ArrayList<FirmType>();
    private ContactsScene contactsScene;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_customer_type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        
        firmId = getIntent().getStringExtra("firmId");
        
        // initData runs first so that list is already filled when initView passes it to the
        // adapter.
        initData();
        initView();
    }
    
    private void initData() {
        setHeaderLeftButtonAsBack();
        setHeaderTitle(R.string.choose_firm_type);
        
        contactsScene = ContactsScene.getInstance(context);
        list.clear();
        list.addAll(contactsScene.queryFirmTypeByFirmId(firmId));
    }
    
    private void initView() {
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                // The row position comes from the clicked view's tag keyed R.id.text1; unboxing
                // throws if that tag is missing.
                int postion = (Integer) v.getTag(R.id.text1);
                final Intent data = new Intent();
                // The item is cast to Parcelable so that it can be carried in the result Intent.
                data.putExtra("type", (Parcelable) list.get(postion));
                setResult(RESULT_OK, data);
                finish();
            }
        };
        lv = (ListView) findViewById(R.id.listView1);
        adapter = new CustomerTypeAdapter(context, list, listener);
        lv.setAdapter(adapter);
    }
}
