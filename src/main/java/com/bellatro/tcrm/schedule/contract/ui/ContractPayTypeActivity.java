/*
 * Shows the payment types named in Contract.payType as a single-choice list and marks the one
 * passed in. A tap returns that type's id to the caller and closes the screen.
 */
package com.bellatro.tcrm.schedule.contract.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.schedule.contract.adapter.ContractPaytypeAdapter;
import com.bellatro.tcrm.schedule.contract.model.Contract;
import com.bellatro.tcrm.schedule.contract.model.ContractPayType;

import java.util.ArrayList;

/**
 * @ClassName: ContractPayTypeActivity
 * @Description: 付款方式
 */
public class ContractPayTypeActivity extends BaseActivity {

    public static String PAYTYPE = "paytype";
    /**
     * -1 is used when the caller passes no PAYTYPE, and no item has that id, since ids start at 1.
     */
    private int          choose  = -1;
    ArrayList<ContractPayType> payTypes;
    ContractPaytypeAdapter     adapter;

    @Override
    protected int getLayoutResource()
    {
        return R.layout.activity_contract_paytype;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        choose = getIntent().getIntExtra(PAYTYPE,-1);
        initData();
        initView();
    }
    private void initData()
    {
        payTypes = new ArrayList<ContractPayType>();
        if (Contract.payType != null){
            // Slot 0 is skipped, and each id equals its array index. List position p therefore
            // holds id p + 1; for example, the first row has id 1.
            for (int i = 1;i<Contract.payType.length;i++){
                ContractPayType contractPayType = new ContractPayType();
                contractPayType.setPaytypeId(i);
                // Each array entry is treated as a string resource id, and its text becomes the
                // row's label.
                contractPayType.setPaytypeName(getResources().getString(Contract.payType[i]));
                payTypes.add(contractPayType);
            }
        }
    }
    private void initView()
    {
        setHeaderTitle("付款方式");
        setHeaderLeftButtonAsBack();
        ListView paytypeList = (ListView)findViewById(R.id.paytype_list);
        adapter = new ContractPaytypeAdapter(this, payTypes);
        adapter.setChoose(choose);
        paytypeList.setAdapter(adapter);
        paytypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The id comes from the item rather than from the position, so the result stays
                // correct even though the two differ by one.
                choose = adapter.getItem(position).getPaytypeId();
                adapter.setChoose(choose);
                // Redraws the check mark before the result is set and the screen is closed.
                adapter.notifyDataSetChanged();
                Intent data = new Intent();
                data.putExtra(PAYTYPE, choose);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
