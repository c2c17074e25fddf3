/*
 * Fetches the remarks of one business record, whose id arrives in an intent extra, and lists them.
 * The list is built in `init`, and then `bindData` requests the remarks through `BizScene`. The
 * callback reads the response data as a JSON array, turns each element into a `BizRemark` with
 * Gson and appends it to the adapter. A loading dialog is shown for the request and dismissed on
 * success, failure and finish.
 */
package com.bellatro.tcrm.biz.ui;

import android.os.Bundle;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.biz.adapter.BizRemarkAdapter;
import com.bellatro.tcrm.biz.scenes.BizRemark;
import com.bellatro.tcrm.biz.scenes.BizScene;
import com.bellatro.tcrm.net.HttpCallback;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class OrtherBizRemarkListActivity extends BaseActivity {
    /** 商机ID*/
    public static String EXTRA_BIZ_ID = "extra_biz_id";
    private String bizId;
    private BizScene mBizScene;
    /** 备注列表数据集合*/
    private List<BizRemark> mBizRemarkSet = new ArrayList<BizRemark>();
    private ListView mRemarkListView;
    /** 备注列表适配器*/
    private BizRemarkAdapter mBizRemarkAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id may be null. `bindData` then skips the request and the list stays empty.
        bizId = getIntent().getStringExtra(EXTRA_BIZ_ID);
        mBizScene = new BizScene(this);
        init();
        // `bindData` must follow `init`, because the callback appends to `mBizRemarkAdapter`.
        bindData();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.biz_remark_activity;
    }

    public void init(){
        setHeaderTitle(R.string.remark);
        setHeaderLeftButtonAsBack();
        mRemarkListView = (ListView)findViewById(R.id.remarks);
        // The adapter is built over `mBizRemarkSet`, which starts empty.
        mBizRemarkAdapter =  new BizRemarkAdapter(this, mBizRemarkSet);
        mRemarkListView.setAdapter(mBizRemarkAdapter);
        // Registers the list so that long-pressing a row opens a context menu.
        registerForContextMenu(mRemarkListView);
    }
    public void bindData(){
        // An empty or null id means no request and no loading dialog.
        if(!StringUtils.isEmpty(bizId)){
            getHelper().showSimpleLoadDialog();
            HttpCallback callback=new HttpCallback() {
                @Override
                public int getRequestId() {
                    return 0;
                }

                @Override
                public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
                    List<BizRemark> list=new ArrayList<BizRemark>();
                    // This assumes the response is a string response whose data is a JSON array
                    // or null; anything else throws here.
                    HttpResponseStringInfo string=(HttpResponseStringInfo)responseContent;
                    String data= string.getData();
                    // A null payload means there are no remarks. The dialog is dismissed and the
                    // list stays empty.
                    if(data == null){
                        getHelper().dismissSimpleLoadDialog();
                        return;
                    }
                    Gson gson=new Gson();
                    JsonParser parser = new JsonParser();
                    JsonArray prootArray = parser.parse(data).getAsJsonArray();
                    // Each array element becomes one remark. For example, an array of three
                    // objects adds three rows.
                    for (JsonElement json :prootArray){
                        BizRemark remark=gson.fromJson(json,BizRemark.class);
                        list.add(remark);
                    }
                    // `addAll` appends to the existing rows. This runs once per request, and
                    // `onCreate` makes a single request.
                    mBizRemarkAdapter.addAll(list);
                    mBizRemarkAdapter.notifyDataSetChanged();
                    getHelper().dismissSimpleLoadDialog();
                }

                @Override
                public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
                    getHelper().dismissSimpleLoadDialog();
                }

                @Override
                public void onFinish(int requestId) {
                    // `onFinish` dismisses the dialog again, whatever the outcome.
                    getHelper().dismissSimpleLoadDialog();
                }
            };
            mBizScene.getRemarkByBizId(bizId, callback);
        }
    }


}
