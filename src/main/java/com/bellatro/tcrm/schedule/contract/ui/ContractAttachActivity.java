/*
 * Shows a contract's attachments as a list: the ArrayList passed under the ATTACH extra is handed
 * to an AttachAdapter on a list view, with a back button and the contract-attachment title in the
 * header.
 */
package com.bellatro.tcrm.schedule.contract.ui;

import android.os.Bundle;
import android.widget.ListView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.schedule.contract.adapter.AttachAdapter;
import com.bellatro.tcrm.schedule.contract.model.Attachment;

import java.util.ArrayList;

/**
 * 合同附件
 */
public class ContractAttachActivity extends BaseActivity {

    public static String ATTACH = "attach";
    private ArrayList<Attachment> attachs;
    private ListView myAttachs;

    @Override
    protected int getLayoutResource() {
        return R.layout.my_document;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        initView();
    }

    private void init() {
        // Read before initView builds the adapter; if the extra is missing the list is null.
        attachs = getIntent().getParcelableArrayListExtra(ATTACH);
    }

    private void initView() {
        setHeaderLeftButtonAsBack();
        setHeaderTitle(R.string.contract_attach);
        myAttachs = (ListView) findViewById(R.id.my_document_list);
        AttachAdapter adapter = new AttachAdapter(this,attachs);
        myAttachs.setAdapter(adapter);
    }

}
