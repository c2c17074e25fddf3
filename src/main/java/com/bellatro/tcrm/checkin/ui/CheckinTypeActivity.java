/*
 * Fetches the check-in types from the server and lets the user pick one, which is returned to the
 * calling activity as the "type" result extra. onCreate creates a CheckinScene, shows a loading
 * dialog and starts the request, then attaches an adapter over the shared list to the ListView.
 * The callback parses the reply into that list and refreshes the adapter, and onFinish closes the
 * dialog.
 */
package com.bellatro.tcrm.checkin.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.base.httpcallback.BaseHttpCallBack;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.checkin.adapter.CheckinTypeAdapter;
import com.bellatro.tcrm.checkin.scenes.CheckinScene;
import com.bellatro.tcrm.checkin.scenes.CheckinType;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Description：签到类型类；
 */
public class CheckinTypeActivity extends BaseActivity {

    private Context context;
    private CheckinScene scene;

    private ListView listView;

    /**
     * The same instance goes to the adapter and is indexed by the click listener, so the callback
     * adds to it in place rather than replacing it.
     */
    private List<CheckinType> list = new ArrayList<CheckinType>();
    private View emptyView;

    private CheckinTypeAdapter adapter;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_customer_type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        scene = new CheckinScene(context);
        initData();
        initView();
    }

    private void initData() {
        setHeaderLeftButtonAsBack();
        setHeaderTitle(R.string.checkin_type);
        this.getHelper().showSimpleLoadDialog();
        this.scene.getCheckinType(new CheckinHttpCallback());
    }

    private void initView() {
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The adapter must store each row's position as a tag under R.id.text1; that
                // position selects the CheckinType passed back under "type".
                int position = (Integer) v.getTag(R.id.text1);
                Intent intent = new Intent();
                intent.putExtra("type", (Serializable) list.get(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        };
        emptyView = View.inflate(context, R.layout.checkin_type_list_empty, null);
        listView = (ListView) findViewById(R.id.listView1);
        ((ViewGroup) listView.getParent()).addView(emptyView);
        listView.setEmptyView(emptyView);
        adapter = new CheckinTypeAdapter(context, list, onClickListener);
        listView.setAdapter(adapter);
    }

    private class CheckinHttpCallback extends BaseHttpCallBack {
        /**
         * 构造函数
         */
        public CheckinHttpCallback() {
            super(context);
        }

        @Override
        public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
            super.onHttpSuccess(requestId, responseContent);
            if (responseContent.isSuccess()) {
                HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
                // The local list shadows the field, which is why the field is reached through
                // CheckinTypeActivity.this below; Gson returns null for null data.
                List<CheckinType> list = new Gson().fromJson(info.getData(), new TypeToken<List<CheckinType>>() {
                }.getType());
                if (list != null) {
                    CheckinTypeActivity.this.list.addAll(list);
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onFinish(int requestId) {
            super.onFinish(requestId);
            // The loading dialog opened in initData is closed here, whether or not isSuccess held.
            getHelper().dismissSimpleLoadDialog();
        }
    }
}
