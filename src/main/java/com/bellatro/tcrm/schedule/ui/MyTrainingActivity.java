/*
 * Lists the training documents that MeScene returns in a plain ListView under a header with a back
 * button and a fixed title. init must run before initView because the adapter is built over the
 * list that init prepares.
 */
package com.bellatro.tcrm.schedule.ui;

import android.os.Bundle;
import android.widget.ListView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.me.adapter.TraindocAdapter;
import com.bellatro.tcrm.me.scenes.MeScene;
import com.bellatro.tcrm.me.scenes.TraindocInfo;

import java.util.ArrayList;
import java.util.List;

public class MyTrainingActivity extends BaseActivity {

    private List<TraindocInfo> documents;
    private ListView myDocument;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        initView();

    }

    private void init() {
        MeScene meScene = new MeScene(this);
        documents = meScene.queryTraindoc();
        // A null result becomes an empty list, so the adapter always gets a list and the screen
        // simply shows no rows.
        if (null == documents) {
            documents = new ArrayList<TraindocInfo>();
        }
    }

    private void initView() {
        setHeaderLeftButtonAsBack();
        setHeaderTitle(R.string.office_work_ing);
        this.myDocument = (ListView) this.findViewById(R.id.my_document_list);
        TraindocAdapter adapter = new TraindocAdapter(MyTrainingActivity.this, documents);
        myDocument.setAdapter(adapter);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.my_training;
    }
}
