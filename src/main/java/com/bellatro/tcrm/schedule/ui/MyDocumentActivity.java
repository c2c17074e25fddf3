/*
 * Shows the documents of one folder at a time, with a horizontal breadcrumb of the folders opened
 * so far. Startup seeds the breadcrumb with a root entry, makes it the current folder and requests
 * its contents. Tapping a folder in the list appends it to the breadcrumb and reloads. Tapping a
 * breadcrumb entry drops every entry after it and reloads that folder. The documents and
 * docFolders lists are shared with the two adapters, so they are changed in place and the adapters
 * notified rather than replaced. Each reload shows a loading dialog that onFinish dismisses.
 */
package com.bellatro.tcrm.schedule.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.me.adapter.DocumentAdapter;
import com.bellatro.tcrm.me.scenes.DocumentInfo;
import com.bellatro.tcrm.me.scenes.MeScene;
import com.bellatro.tcrm.net.HttpCallback;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.schedule.adapter.DocFolderAdapter;
import com.bellatro.tcrm.utils.GsonUtil;
import com.bellatro.tcrm.utils.ToastUtil;
import com.bellatro.tcrm.views.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的文档
 */

public class MyDocumentActivity extends BaseActivity implements HttpCallback {

    private ListView myDocument;
    private HorizontalListView docItemHlv;
    private MeScene meScene;
    private DocumentAdapter adapter;
    /**
     * Folder whose id the next request uses; it is always an element of docFolders, since both
     * click handlers and init set it to an entry they add or keep there.
     */
    private DocumentInfo currentFolder;
    /**
     * documents holds the current folder's contents; docFolders is the breadcrumb path, whose
     * index 0 stays the root entry because entries are only appended or cut after a tapped
     * position.
     */
    private List<DocumentInfo> documents,docFolders;
    private DocFolderAdapter folderAdapter;
    @Override
    protected int getLayoutResource() {

        return R.layout.my_document;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run before initView, because the adapters are built around the lists that init
        // creates; the first request is therefore issued before the adapters exist.
        init();
        initView();
    }

    private void init() {
        if(documents==null){
            documents=new ArrayList<>();
        }
        if(docFolders==null){
            docFolders=new ArrayList<>();
        }
        meScene = new MeScene(this);

        // The root entry labelled "全部" is built locally rather than loaded, and becomes both the
        // first breadcrumb item and the first current folder.
        DocumentInfo rootFolder=new DocumentInfo();
        rootFolder.setDocName("全部");
        rootFolder.setDocType("-");
        rootFolder.setType(1);
        docFolders.add(rootFolder);
        currentFolder=rootFolder;
        refreshData();
    }

    private void initView() {
        setHeaderLeftButtonAsBack();
        setHeaderTitle(R.string.me_document);
        myDocument = (ListView) findViewById(R.id.my_document_list);
        docItemHlv = (HorizontalListView) findViewById(R.id.doc_item_hlv);
        adapter = new DocumentAdapter(this, documents);
        folderAdapter = new DocFolderAdapter(this, docFolders);
        // The listeners read data back from view tags, so these adapters must tag the document
        // views with their DocumentInfo under R.id.tag_data and the breadcrumb views with their
        // int position under R.id.title_tv.
        adapter.docFolderClick=this.docFolderClick;
        folderAdapter.folderItemOnClick=this.folderItemOnClick;
        myDocument.setAdapter(adapter);
        docItemHlv.setAdapter(folderAdapter);
    }
    private View.OnClickListener docFolderClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DocumentInfo doc = (DocumentInfo) v.getTag(R.id.tag_data);
            currentFolder=doc;
            // The tapped folder becomes the deepest breadcrumb entry before its contents are
            // requested.
            docFolders.add(doc);
            folderAdapter.notifyDataSetChanged();

            refreshData();
        }
    };
    View.OnClickListener folderItemOnClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag(R.id.title_tv);
            // Example: with breadcrumb [全部, A, B, C], tapping position 1 collects B and C, removes
            // them to leave [全部, A], and makes A the current folder.
            List<DocumentInfo>listTemp=new ArrayList<>();
            for(int i=position+1;i<docFolders.size();i++){
                listTemp.add(docFolders.get(i));
            }
            docFolders.removeAll(listTemp);
            folderAdapter.notifyDataSetChanged();

            currentFolder=docFolders.get(position);
            refreshData();
            // Content has been replaced by another folder, so the list is scrolled back to its
            // top; opening a folder from the list does not do this.
            myDocument.setSelection(0);
        }
    };

    private void refreshData() {
        getHelper().showSimpleLoadDialog();
        meScene.queryDocumentByfolderId(currentFolder.id,this);
    }

    @Override
    public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
        // documents is cleared first so only the current folder's entries show; the data string is
        // a JSON array and each element is re-serialised and mapped by Gson into a DocumentInfo.
        if(responseContent.isSuccess()){
            documents.clear();
            HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
            String data = info.getData();
                try {
                    JSONArray array = new JSONArray(data);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        DocumentInfo docInfo = GsonUtil.json2obj(obj.toString(), DocumentInfo.class);
                        documents.add(docInfo);
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse error goes to the failure path, which also clears any entries added
                    // before the error.
                    onHttpFailtrue(requestId, e, responseContent);
                }
        }else{
            onHttpFailtrue(requestId,new Throwable("responseContent is Failtrue"),responseContent);
        }
    }

    @Override
    public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
        // Failure empties the shared list, so a failed folder shows as empty rather than keeping
        // the previous folder's contents; the breadcrumb and currentFolder stay as they are.
        documents.clear();
        adapter.setData(documents);
        ToastUtil.makeText(this,"加载失败");
    }

    @Override
    public void onFinish(int requestId) {
        getHelper().dismissSimpleLoadDialog();
    }

    @Override
    public int getRequestId() {
        return 0;
    }
}
