/*
 * Shows the user's customer firms in a sticky-header list, fills it from ContactsScene, and keeps
 * it current through events on the app-wide otto bus. init loads and sorts the shared mFirms list
 * and builds a FirmAdapter over it before the base view is created. onCreateView then wires the
 * team-firm entry, the empty view, the create dialog, the long-press rule and the map link. Bus
 * events either patch one entry or reload mFirms, and then redraw. A header toggle switches the
 * list between FirmAdapter and a FirmGroupAdapter built by getGroupList, with isExpand tracking
 * which one is installed. Deletion goes from the DeleteFirmPop callback to delete, and
 * DeleteCustomerCallback updates local data when the server answers.
 */
package com.bellatro.tcrm.contacts.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatro.baseframework.app.SelectableAdapter;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.app.BusEvent;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.biz.scenes.Biz;
import com.bellatro.tcrm.biz.scenes.BizScene;
import com.bellatro.tcrm.biz.scenes.Dict;
import com.bellatro.tcrm.contacts.adapter.FirmAdapter;
import com.bellatro.tcrm.contacts.adapter.FirmGroupAdapter;
import com.bellatro.tcrm.contacts.customermap.ui.FirmMapActivity;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.firm.scenes.Firm;
import com.bellatro.tcrm.firm.ui.FirmEditActivity;
import com.bellatro.tcrm.frame.MainActivity;
import com.bellatro.tcrm.index.ui.BusCompletenessFragment;
import com.bellatro.tcrm.me.scenes.MeScene;
import com.bellatro.tcrm.net.HttpCallbackAdapter;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.permission.scene.PermissionFunc;
import com.bellatro.tcrm.task.scenes.TaskScene;
import com.bellatro.tcrm.utils.DisplayUtil;
import com.bellatro.tcrm.utils.ImageManager;
import com.bellatro.tcrm.utils.Logger;
import com.bellatro.tcrm.utils.MobclickAgentUtils;
import com.bellatro.tcrm.utils.StringUtils;
import com.bellatro.tcrm.widget.DeleteFirmPop;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class FirmFragment extends  BaseContactsListFragment implements DeleteFirmPop.DeleteFirmResponser{
    /**
     * Label order must match the positions 0, 1 and 2 handled in listener.onItemClick, because the
     * dialog reports the index of the tapped label.
     */
    private static final Integer[]  CREATE_DIALOG_LABLES = {R.string.customer_create_from_input,R.string.customer_create_from_bizcard,R.string.customer_create_from_bizcard_folder};
    /**
     * Request kinds passed to DeleteCustomerCallback; the stored value, not the HTTP requestId,
     * selects the branch in onHttpSuccess.
     */
    private static final int DEL = 0;
    private static final int REGRESS = 1;

    /**
     * Set in delete before the remote call, so the DEL success branch knows which entry to remove
     * from mFirms and from local storage.
     */
    private Firm delFirm;

    /**
     * Arguments are attached only when a bundle is given; a null bundle leaves the fragment
     * without arguments.
     */
    public static BaseContactsListFragment newInstance(Bundle bundle) {
        BaseContactsListFragment fragment = new FirmFragment();
        if (bundle != null) fragment.setArguments(bundle);
        return fragment;
    }
    /**
     * set click Btn
     *
     */
    private static MainActivity.SelectedBtn SelectedcallBack;

    /**
     * Stores the callback in the shared static field and returns a fragment with no arguments.
     */
    public static BaseContactsListFragment getInstance(MainActivity.SelectedBtn selectedBtn) {
        SelectedcallBack = selectedBtn;
        return new FirmFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement
        // CreateCallback; the "from card folder" dialog option relies on this reference.
        callback = (BusCompletenessFragment.CreateCallback) activity;
    }

    private BusCompletenessFragment.CreateCallback callback;
    // 联系人场景类
    private ContactsScene mContactsScene;
    /**
     * One list object, created once and refilled in place by loadData, so code holding this
     * reference sees later reloads.
     */
    private List<Firm> mFirms;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events keep arriving while the view is
        // torn down and recreated, as long as the fragment exists.
        NoteApplication.bus.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NoteApplication.bus.unregister(this);
    }

    @Subscribe
    public void onBusEvent(BusEvent event) {
        // The loop does not break, so pos ends at the last firm whose id equals f.id; if no id
        // matches, the event is ignored and the list is left untouched.
        if (event == BusEvent.Firm_Edit_Event) {
            Firm f = (Firm) event.data;
            int pos = -1;
            for (int i = 0; i < mFirms.size(); i++) {
                if (mFirms.get(i).id.equals(f.id)) {
                    pos = i;
                }
            }
            if (pos == -1) {
                return;
            }
            // Replaces the stale entry at its old index; sort below may then move it.
            mFirms.remove(pos);
            mFirms.add(pos, f);

            loadEmtView();
            if (mFirms != null) {
                // This second lookup uses contains and indexOf, which compare with Firm.equals
                // rather than the id test above.
                if (mFirms.contains(f)) {
                    int ind = mFirms.indexOf(f);
                    mFirms.remove(ind);
                    mFirms.add(ind, f);
                    showIndexBar(!isExpand);
                    if(tvgroup!=null&&di!=null){
                        if(di.getName()!=null){
                            // The header becomes the name followed by the count, e.g. a name "A"
                            // with 12 firms shows "A(12)".
                            tvgroup.setText(new StringBuilder(di.getName()+"(").append(mFirms.size()).append(")").toString());
                        }

                    }
                }
            }

            // Sorting must come before the notify, otherwise the adapter redraws the old order.
            sort(mFirms);
            refreshUI();

        } else if (event == BusEvent.Firm_Sync_Event ||event == BusEvent.Sync_Bus_Event || event == BusEvent.Firm_Delete_Event
                || event== BusEvent.Biz_Edit_Event) {
            Logger.e("kami","Firm_Sync_Event  firm");
            // Sync, delete and biz-edit events need a full reload from ContactsScene; this
            // includes the Firm_Delete_Event that this fragment posts itself after a delete.
            loadData();
            loadEmtView();
            sort(mFirms);
            refreshUI();
        }

    }

    private MeScene meScene;
    private boolean isRegress;
    private View toMapLayout ;
    private View line ;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // init runs before super.onCreateView, so mFirmListAdatper, which getHeadersAdapter
        // returns, already exists by then.
        init();
        View  view = super.onCreateView(inflater, container, savedInstanceState);
        toMapLayout = view.findViewById(R.id.customerMapLayout);
        line = view.findViewById(R.id.cusline);
        // The team-firm entry is shown only for accounts with the permission flag; otherwise it is
        // removed from the layout.
        if (Account.getAccount(mActivity).isHasPermission()) {
            mLlTeamContactsOrFirm.setVisibility(View.VISIBLE);
            mLlTeamContactsOrFirm.setOnClickListener(mTeamFirmClickListener);
            mTvTeamContactsOrFirm.setText(R.string.team_firm);
            Drawable drawable = getResources().getDrawable(R.drawable.ic_team_firms);
            // setCompoundDrawables draws with the drawable's own bounds, so without setBounds the
            // icon would have no size and would not appear.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mTvTeamContactsOrFirm.setCompoundDrawablePadding(DisplayUtil.dip2px(5.0F));
            mTvTeamContactsOrFirm.setCompoundDrawables(drawable, null, null, null);
        } else {
            mLlTeamContactsOrFirm.setVisibility(View.GONE);
        }

        refreshUI();
        showIndexBar(true);
        initEmtView(view);
        loadEmtView();
        // Fills the create dialog with CREATE_DIALOG_LABLES; listener maps the tapped position to
        // an action.
        SelectableAdapter<Integer> adapter = new SelectableAdapter<Integer>(mActivity, CREATE_DIALOG_LABLES);
        mSelectDialog.setListAdapter(adapter);
        mSelectDialog.setOnItemClickListener(listener);
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press when the user lacks delete permission.
                // With permission it returns false, so the long press is passed on.
                return !PermissionFunc.hasCustomerDelPermission(true);
            }
        });
        // The grouping bar and its divider are hidden, and the map entry is shown in their place.
        llDiplayGroup.setVisibility(View.GONE);
        line.setVisibility(View.GONE);
        toMapLayout.setVisibility(View.VISIBLE);
        toMapLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mActivity,FirmMapActivity.class);
                startActivity(intent);
                MobclickAgentUtils.onEvent(mActivity, "ClientMap","客户地图");
            }
        });
        MobclickAgentUtils.onEvent(getActivity(), "Client","客户");
        return view;
    }

    /**
     * Must run before the list is shown: it creates the scenes, loads and sorts mFirms, and
     * attaches the base class's click handlers to a new adapter.
     */
    private void init() {
        mContactsScene = ContactsScene.getInstance(mActivity);
        meScene = new MeScene(mActivity);
        loadData();
        sort(mFirms);
        mFirmListAdatper = new FirmAdapter(mActivity, mFirms);
        mFirmListAdatper.onFirmClickListener = onFirmClickListener;
        mFirmListAdatper.onFirmMsgClickListener = onFirmMsgClickListener;
    }

    @Override
    public void operateHeaderRightButton() {
        turnToActivity(FirmEditActivity.class);
        MobclickAgentUtils.onEvent(getActivity(), "ContactNewCustomer","联系人新建客户");
    }

    @Override
    protected StickyListHeadersAdapter getHeadersAdapter() {
        return mFirmListAdatper;
    }

    private void refreshUI() {
        // Only notifies the adapter; callers must change and sort mFirms first.
        mFirmListAdatper.notifyDataSetChanged();
    }

    /**
     * 初始化数据
     */
    protected void loadData() {
        // Creates the list only on first use, then clears and refills it, so the list object stays
        // the same across reloads.
        if (mFirms == null) {
            mFirms = new ArrayList<Firm>();
        }
        mFirms.clear();
        // Replaces the contents with whatever queryAllFirmIsdeal returns at the moment of the
        // call.
        mFirms.addAll(mContactsScene.queryAllFirmIsdeal());
    }

    private FirmGroupAdapter firmGroupAdapter;
    private List<List<Firm>> groupFirms;
    private final View.OnClickListener mTeamFirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mActivity, TeamFirmActivity.class);
            mActivity.startActivity(intent);
        }
    };

    /**
     * Dismisses the dialog before acting, so it is closed whichever option was chosen.
     */
    private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mSelectDialog.dismiss();
            switch (position) {
                case 0:
                    turnToActivity(FirmEditActivity.class);
                    MobclickAgentUtils.onEvent(FirmFragment.this.getActivity(), "NewCustomer","新建客户");
                    break;
                case 1: // 扫描名片添加
                    scanBizCard(true);
                    MobclickAgentUtils.onEvent(FirmFragment.this.getActivity(), "ScanbusinesscardsAdd","扫描名片添加");
                    break;
                case 2:// 从名片夹添加
                    // Delegated to the host activity through the callback cast in onAttach.
                    callback.newFirm();
                    MobclickAgentUtils.onEvent(FirmFragment.this.getActivity(), "AddfromContacts","从名片夹添加");
                    break;
                default:
                    break;
            }
        }

        // 启动相机拍摄名片，照片保存到临时路径
        private void scanBizCard(boolean isNewC) {
            String mTempBizcardId = StringUtils.getUUID();
            String mBizcardPath = ImageManager.getPhotoPath(mActivity, "businessCard",
                    mAccount.getUid(), mTempBizcardId);
            File bizcardFile = new File(mBizcardPath);
            Uri bizcardUri = Uri.fromFile(bizcardFile);
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            intent.putExtra("bellatro.intent.extra.ANIM_RESOURCE", slide_start_anim);
            intent.putExtra("output", bizcardUri);
            // The card id, path and di are handed over before launch, so the result handler can
            // find the saved photo.
            mBizCardCallback.setBizCardInfo(mTempBizcardId, mBizcardPath, isNewC, di);
            // Started through the activity, so the result goes to the activity's onActivityResult,
            // not to this fragment.
            mActivity.startActivityForResult(intent, 131);
        }
    };

    /**
     * Every editor launch from this fragment carries the same source, edit and group extras, with
     * request code 8, through the base class's slide helper.
     */
    private void turnToActivity( Class<?> clazz) {
        Intent intent = new Intent(mActivity,clazz);
        intent.putExtra("bellatro.intent.extra.SOURCE","Shortcut");
        intent.putExtra("bellatro.intent.action.IS_DEIT", true);
        intent.putExtra("bellatro.intent.action.ADD_FROM_GROUP", di);
        startActivityWithSlideForResult(intent, 8);

    }

    /**
     * Must run before loadEmtView, which uses lnEmt, txEmt1 and txEmt2; the second icon is hidden
     * and a tap on the button row opens the firm editor.
     */
    public void initEmtView(View view) {
        ImageView imgEmt = (ImageView) view.findViewById(R.id.emt_icon);
        txEmt1 = (TextView) view.findViewById(R.id.emt_tx1);
        txEmt2 = (TextView) view.findViewById(R.id.emt_tx2);
        lnEmt = (LinearLayout) view.findViewById(R.id.emt_ln1);
        TextView txEmt3 = (TextView) view.findViewById(R.id.emt_tx3);
        ImageView imgEmt2 = (ImageView) view.findViewById(R.id.emt_icon2);
        imgEmt2.setVisibility(View.GONE);
        imgEmt.setImageResource(R.drawable.img_bag);
        txEmt1.setText(getString(R.string.no_firm_yet));
        txEmt2.setText(getString(R.string.new_firm_hint));
        txEmt3.setText(getString(R.string.new_firm));
        lnEmt.setOnClickListener(new View.OnClickListener() {// 新建按钮

                    @Override
                    public void onClick(View v) {
                        turnToActivity(FirmEditActivity.class);

                    }
                });
    }

    public void loadEmtView() {

        // Empty state: shows the empty layout and hides the list, the index bar and the grouping
        // bar.
        if (mFirms.size() == 0) {
            empty_layout.setVisibility(View.VISIBLE);
            lnEmt.setVisibility(View.GONE);
            txEmt2.setVisibility(View.GONE);
            txEmt1.setText(getString(R.string.no_firm_yet));
            showIndexBar(false);
            mListView.setVisibility(View.GONE);
            llDiplayGroup.setVisibility(View.GONE);
        } else {
            empty_layout.setVisibility(View.GONE);
            showIndexBar(true);
            mListView.setVisibility(View.VISIBLE);
            llDiplayGroup.setVisibility(View.GONE);
            // With 5 firms, the header shows the dispay_group label followed by "(5)" and the
            // counter shows "5".
            tvgroup.setText(new StringBuilder(getString(R.string.dispay_group)+"(").append(mFirms.size()).append(")").toString());
            customerCount.setText(new StringBuilder(mFirms.size()+"").toString());
            // A new listener is installed on every call; isExpand decides whether a tap expands
            // into groups or collapses back to the list.
            llDiplayGroup.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!isExpand) {
                        isExpand = true;
                        empty_layout.setVisibility(View.GONE);
                        // getGroupList must run before the adapter is built, since it fills
                        // groupFirms and may load dicts.
                        getGroupList();
                        firmGroupAdapter = new FirmGroupAdapter(getActivity(), groupFirms,dicts);
                        mListView.setAdapter(firmGroupAdapter);
                        mListView.setVisibility(View.VISIBLE);
                        group_label.setVisibility(View.VISIBLE);
                        view_line.setVisibility(View.VISIBLE);
                        String str = tvgroup.getText().toString();
                        // Compares the header's first two characters with the whole dispay_group
                        // string, so it matches only when that string has two characters and the
                        // header starts with it; a match clears every dict's selection.
                        if(str!=null&&str.length()>=2){
                            if(str.substring(0, 2).equals(getString(R.string.dispay_group))){
                                all_selected.setVisibility(View.VISIBLE);
                                for (int i = 0; i < dicts.size(); i++) {
                                    dicts.get(i).isSelected = false;
                                }
                            }else{
                                all_selected.setVisibility(View.GONE);
                            }
                        }else{
                            all_selected.setVisibility(View.GONE);
                        }
                        img_arrow.setImageResource(R.drawable.arrow_down_green);
                        showIndexBar(false);
                        // Tapping the label restores the flat list: a fresh FirmAdapter over
                        // mFirms, the index bar rebound to it, and isExpand reset.
                        group_label.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                mFirmListAdatper = new FirmAdapter(mActivity, mFirms);
                                mFirmListAdatper.onFirmClickListener = onFirmClickListener;
                                mFirmListAdatper.onFirmMsgClickListener = onFirmMsgClickListener;
                                mListView.setAdapter(mFirmListAdatper);
                                mIndexBar.setSectionIndexter(mFirmListAdatper);
                                showIndexBar(true);
                                group_label.setVisibility(View.GONE);
                                tvgroup.setText(new StringBuilder(getString(R.string.dispay_group)+"(").append(mFirms.size()).append(")").toString());
                                view_line.setVisibility(View.GONE);
                                isExpand = false;
                            }
                        });
                    } else {
                        // tempFirms stays empty unless the header starts with the dispay_group
                        // label; in that case it is the same list as mFirms, and an empty result
                        // shows the empty layout.
                        List<Firm> tempFirms = new ArrayList<Firm>();
                        group_label.setVisibility(View.GONE);
                        view_line.setVisibility(View.GONE);
                        String str = tvgroup.getText().toString();
                        if(str!=null&&str.length()>2){
                            if(str.substring(0, 2).equals(getString(R.string.dispay_group))){
                                tempFirms = mFirms;
                            }
                        }
                        if(tempFirms.size()==0){
                            empty_layout.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                        }else{
                            empty_layout.setVisibility(View.GONE);
                            showIndexBar(true);
                            mFirmListAdatper = new FirmAdapter(mActivity, tempFirms);
                            mFirmListAdatper.onFirmClickListener = onFirmClickListener;
                            mFirmListAdatper.onFirmMsgClickListener = onFirmMsgClickListener;
                            mListView.setAdapter(mFirmListAdatper);
                            mIndexBar.setSectionIndexter(mFirmListAdatper);
                        }
                        
                        img_arrow.setImageResource(R.drawable.arrow_up_green);
                        // Both paths of the collapse branch end with isExpand false, so the next
                        // tap expands again.
                        isExpand = false;

                    }
                }
            });

        }
    }
    /**
     * 获取分组的list
     * @return
     */
    private List<List<Firm>> getGroupList() {
        // Builds one list per dict, in dict order, with the last list holding firms that have no
        // group. For example, with dicts [A, B, default] and firm group ids A, null, B, A, the
        // result is [[1st, 4th], [3rd], [2nd]].
        groupFirms = new ArrayList<List<Firm>>();
        // dicts is loaded only once; the default entry with id "0" is appended last so that it
        // lines up with the ungrouped list.
        if(dicts==null){
            dicts = meScene.queryDictByType(8);
            // 先显示默认分组
            Dict dict = new Dict();
            dict.setName(getString(R.string.customer_no_group));
            dict.id="0";
            dicts.add(dict);
        }
        
        // Stops before the last dict, because that slot is filled by the null-group loop below;
        // for a non-empty dicts, groupFirms ends up with dicts.size() lists.
        for (int i = 0; i < dicts.size () -1; i++) {
            String id = dicts.get(i).id;
            List<Firm> c = new ArrayList<Firm>();
            for (int j = 0; j < mFirms.size(); j++) {
                Firm firm = mFirms.get(j);
                // A firm with a null group id never matches here and lands only in the default
                // list.
                if (id.equals(firm.getGroupId())) {
                    c.add(firm);
                }
            }
            groupFirms.add(c);
        }
        // 默认分组
        List<Firm> cus = new ArrayList<Firm>();
        for (int i = 0; i < mFirms.size(); i++) {
            Firm firm = mFirms.get(i);
            if (firm.getGroupId() == null) {
                cus.add(firm);
            }
        }
        groupFirms.add(cus);
        return groupFirms;
    }

    /**
     * The request kind fixed at construction chooses the branch, so one callback instance serves
     * exactly one operation.
     */
    private class DeleteCustomerCallback extends HttpCallbackAdapter {
        private int request;

        public DeleteCustomerCallback(int request) {
            this.request = request;
        }

        @Override
        public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
            switch (request) {
                case DEL:
                    // On success, the server result is applied, the firm is removed from mFirms,
                    // its customers are deleted locally, and Firm_Delete_Event is posted.
                    if (responseContent.isSuccess()) {
                        mContactsScene.deleteFirmSuccess(responseContent);
                        mFirms.remove(delFirm);
                        mContactsScene.delCustomerByFirmId(delFirm.id);
                        NoteApplication.bus.post(BusEvent.Firm_Delete_Event);
                    } else {
                        // A reply the server marks as failed goes through the same handling as a
                        // transport failure.
                        onHttpFailtrue(requestId, null, responseContent);
                    }
                    break;
                case REGRESS:
                    HttpResponseStringInfo info =
                            (HttpResponseStringInfo) responseContent;
                    // Acts only when retCode is 1 and data is non-empty; data is then used as the
                    // customer id whose bizs and tasks are deleted.
                    if (info.getRetCode()==1&&!StringUtils.isEmpty(info.getData())) {
                        ContactsScene.getInstance(mActivity).delCustomerById(info.getData());
                            List<Biz> bizs =
                                    new BizScene(mActivity).queryBizsByCustomer(info
                                            .getData());
                            if (bizs == null || bizs.size() == 0) {
                                // This break leaves only the switch, so refreshUI and loadEmtView
                                // below still run.
                                break;
                            } else {

                                for (Biz biz : bizs) {
                                    new BizScene(mActivity).deleteBizById(biz.id);
                                    TaskScene.getInstance(mActivity).deleteTaskByBizId(
                                            biz.id);
                                }
                            }
                    }
                    break;
                default:
                    break;
            }

            // Redraws after either branch, because the list or its counts may have changed.
            refreshUI();
            loadEmtView();

        }

        @Override
        public void onHttpFailtrue(int requestId, Throwable error,
                                   HttpResponseBaseInfo responseContent) {
            // Reads only the first error; a token-invalid error shows a toast, closes all
            // activities and signs the user out.
            if (!responseContent.isSuccess()) {
                HttpResponseBaseInfo.Error e =
                        responseContent.getErrors().get(0);
                String id = e.getMessgeId();
                if ("user.token.invalid".equals(id)) {
                    Toast.makeText(mActivity, "您的账号已在其他设备登录", Toast.LENGTH_LONG).show();
                    ((NoteApplication)mActivity.getApplication()).closeAllActivity();
                    MeScene mMeScene = new MeScene(mActivity);
                    mMeScene.signOut(mActivity);
                }
            }
        }

        @Override
        public void onFinish(int requestId) {
            // Dismisses the loading dialog that delete shows, whether the request succeeded or
            // failed.
            super.onFinish(requestId);
            getHelper().dismissSimpleLoadDialog();
        }
    }

    @Override
    public void delete(Firm f) {
        // Stored first so that the DEL branch of the callback can find the firm, then the request
        // is sent and the loading dialog is shown until onFinish.
        delFirm = f;
        mContactsScene.delFirmToRemote(f.id,
                new DeleteCustomerCallback(DEL));
        getHelper().showSimpleLoadDialog();
    }


}
