/*
 * Shows the contract statuses listed in ContractConstant.CONTRACT_STATUS as a single-choice list,
 * marking the status passed in. Tapping a row sends that status id back as EXTRA_STATUS and closes
 * the screen.
 */
package com.bellatro.tcrm.schedule.contract.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.constant.ContractConstant;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.schedule.contract.adapter.ContractStatusAdapter;
import com.bellatro.tcrm.schedule.contract.model.ContractStatus;

import java.util.ArrayList;

/**
 * @ClassName: ContractStatusActivity
 * @Description: 合同状态
 */
public class ContractStatusActivity extends BaseActivity {

    public static final String EXTRA_STATUS = "extra_status";

    /**
     * Holds the selected status id, which is built from the array index rather than from the list
     * position.
     */
    private int choose = -1;
    private ArrayList<ContractStatus> statusList;
    private ContractStatusAdapter     adapter;
    @Override
    protected int getLayoutResource()
    {
        return R.layout.activity_contract_status;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without the extra, status 1 is marked, which is the first row because building the list
        // starts at index 1.
        choose = getIntent().getIntExtra(EXTRA_STATUS,1);
        initData();
        initView();
    }


    private void initData(){
        statusList = new ArrayList<ContractStatus>();

        if (ContractConstant.CONTRACT_STATUS != null){
            // Index 0 is skipped, so the status at index i gets id i and sits at list position i -
            // 1. The ids can then be used as indexes into CONTRACT_STATUS.
            for (int i = 1;i<ContractConstant.CONTRACT_STATUS.length;i++){
                ContractStatus status = new ContractStatus();
                status.setStatusId(i);
                // Each array entry is read as a string resource id, and its text becomes the row's
                // label.
                status.setStatusName(getResources().getString(ContractConstant.CONTRACT_STATUS[i]));
                statusList.add(status);
            }
        }
    }
    private void initView(){
        setHeaderTitle("合同状态");
        setHeaderLeftButtonAsBack();
        ListView listView = (ListView)findViewById(R.id.status_list);
        adapter = new ContractStatusAdapter(this,statusList);
        adapter.setChoose(choose);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Reads the id from the adapter's item, so the value returned is the array index
                // of the tapped status, not its row position.
                choose = adapter.getItem(position).getStatusId();
                adapter.setChoose(choose);
                adapter.notifyDataSetChanged();
                Intent data = new Intent();
                data.putExtra(EXTRA_STATUS, choose);
                // The result is set before finish, so the caller receives RESULT_OK with the
                // chosen status id under EXTRA_STATUS.
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }


}
