/*
 * Shows one customer's details and offers editing, transferring the customer to another member, or
 * starting a new business for it. The customer comes from the launching intent, or, in share mode,
 * is fetched from the server by id. onCreate runs initData, which loads form definitions and dicts
 * and then calls initCustomer or starts the remote fetch, and then initView, which calls setData.
 * initCustomer has to run before each setData because it builds valueMap, which the custom field
 * rows read. Edit results and the fetch response replace mCustomer and repeat initCustomer then
 * setData, and the popup menu choices come back through onResult.
 */
package com.bellatro.tcrm.contacts.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.app.BusEvent;
import com.bellatro.tcrm.app.JTIntent;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.app.SyncState;
import com.bellatro.tcrm.base.httpcallback.BaseHttpCallBack;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.biz.scenes.Dict;
import com.bellatro.tcrm.biz.ui.BizEditActivity;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.contacts.scenes.Customer;
import com.bellatro.tcrm.contacts.scenes.DynaForm;
import com.bellatro.tcrm.contacts.scenes.FieldItemDomain;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.firm.scenes.Firm;
import com.bellatro.tcrm.firm.ui.FirmType;
import com.bellatro.tcrm.frame.scenes.QiniuUploadHelper;
import com.bellatro.tcrm.me.scenes.MeScene;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.permission.ui.FirmChangeChooseActivity;
import com.bellatro.tcrm.utils.GsonUtil;
import com.bellatro.tcrm.utils.ImageManager;
import com.bellatro.tcrm.utils.Logger;
import com.bellatro.tcrm.utils.MakeCallUtil;
import com.bellatro.tcrm.utils.ShowDialogCallback;
import com.bellatro.tcrm.utils.StringUtils;
import com.bellatro.tcrm.utils.ToastUtil;
import com.bellatro.tcrm.views.CircleImageView;
import com.bellatro.tcrm.views.mapadress.AddressResult;
import com.bellatro.tcrm.widget.RightPop;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CustomerDetailActivity extends BaseActivity implements RightPop.Response {

    /**
     * REQUEST_GET_CUSTOMER and REQUEST_EDIT are both 0, and REQUEST_CHANGE_CUSTOMER and
     * CHOICE_MEMBER are both 1. They do not clash because the HTTP callback matches the first of
     * each pair and onActivityResult matches the second.
     */
    private static final int REQUEST_GET_CUSTOMER = 0;
    LinearLayout content;
    private TextView nameTv;
    private TextView companyTv;
    private ImageView starIv;
    private CircleImageView userAvatar;
    /**
     * Custom field values keyed by field name, parsed from mCustomer.extField in initCustomer; it
     * stays null until then or when extField holds no JSON, and fillCustomField checks for null.
     */
    private Map<String, String> valueMap;
    private DisplayImageOptions options;
    private Customer mCustomer;
    private Member mMember;
    /**
     * Photo paths derived from the customer's uid and id each time initCustomer runs.
     */
    private String avatarPath;
    private String tempPath;
    private ContactsScene contactsScene;

    private static final int CHOICE_MEMBER = 1;
    private static final int REQUEST_CHANGE_CUSTOMER = 1;
    /**
     * Address and coordinates copied from the customer in initCustomer.
     */
    private AddressResult ar;
    private static final int REQUEST_EDIT = 0;

    private List<DynaForm> dynaForms;
    private List<Dict> dicts;
    /**
     * Read from intent extras with defaults true and false; the header menu appears only when
     * editing is allowed and the screen is not in share mode.
     */
    private boolean isNeedEdit;
    private boolean isShare;
    private MeScene scene;

    private Context context;
    /**
     * The order matters: onResult maps positions 0, 1 and 2 to edit, transfer and new business.
     */
    private static final String[] POP_MORE = {"编辑联系人","转移联系人","新建业务"};

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_customer_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        isNeedEdit=getIntent().getBooleanExtra("bellatro.intent.action.IS_DEIT",true);
        isShare=getIntent().getBooleanExtra("isShare",false);
        setHeaderLeftButtonAsBack();
        setHeaderTitle("联系人详情");
        // Without the right button onHeaderRightClick cannot be reached, so shared or read-only
        // views offer no actions.
        if(isNeedEdit&&!isShare){
            setHeaderRightButtonImg(R.drawable.msg_more);
        }
        initData();
        initView();
    }

    @Override
    protected void onHeaderRightClick() {
        // RightPop reports the tapped index back through onResult, because this activity is passed
        // as the response.
        new RightPop(context,getRightButtonImgView(),POP_MORE,this).showPop();
    }

    /**
     * The branch is chosen by the request value given to the constructor, not by the requestId
     * that the HTTP layer passes in.
     */
    private class CustomerDetailHttpCallback extends BaseHttpCallBack {

        private int request;

        public CustomerDetailHttpCallback(int request) {
            super(context);
            this.request = request;
        }

        @Override
        public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
            super.onHttpSuccess(requestId, responseContent);
            switch (request) {
                case REQUEST_GET_CUSTOMER:
                    // The payload is parsed only on success, so a failed fetch leaves the customer
                    // from the intent on screen.
                    if (responseContent.isSuccess()) {
                        HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
                        // Replaces the customer wholesale; initCustomer runs before setData so
                        // valueMap and the paths describe the new record.
                        mCustomer = GsonUtil.json2obj(info.getData(), Customer.class);
                        initCustomer();
                        setData();
                    }
                    break;
                case REQUEST_CHANGE_CUSTOMER:
                    if (responseContent.isSuccess()) {
                        ToastUtil.makeText(context, "转移成功");
                    }else {
                        ToastUtil.makeText(context, "转移失败");
                    }
                    break;
            }
        }

        @Override
        public void onFinish(int requestId) {
            super.onFinish(requestId);
            // Closes the loading dialog opened before each request made with this callback.
            getHelper().dismissSimpleLoadDialog();
        }
    }

    private void initData() {
        scene=new MeScene(this);
        contactsScene=ContactsScene.getInstance(this);
        dynaForms=new ArrayList<DynaForm>();
        // The returned form definitions are copied into a new list that setData iterates in order.
        dynaForms.addAll(scene.queryDynaForm(0));
        // Dicts of type 8, whose ids fillBaseField compares with mCustomer.groupId;
        // CustomerGroupActivity lists the same dicts.
        dicts=scene.queryDictByType(8);
        getIntent().getBooleanExtra("isOneSelf",true);
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.user_photo)
                .showImageOnFail(R.drawable.user_photo).cacheInMemory(true).build();
        // In share mode only the id of this customer drives the fetch, and its other fields are
        // shown until the response replaces it.
        mCustomer = getIntent().getParcelableExtra("bellatro.intent.extra.CONTACT");
        // When the screen is shared, initCustomer is deferred to the fetch callback, so valueMap
        // is still null when initView first calls setData.
        if (!isShare) {
            initCustomer();
        } else {
            getHelper().showSimpleLoadDialog();
            contactsScene.getCustomerFromRemoteById(mCustomer.id, new CustomerDetailHttpCallback(REQUEST_GET_CUSTOMER));
        }

    }

    private void initCustomer() {
        // Marks the in-memory copy as updated now; these fields travel with mCustomer when it is
        // passed to the edit screen.
        mCustomer.syncState = SyncState.Update.getRemark();
        mCustomer.updateTime = System.currentTimeMillis();
        Logger.e("kami",mCustomer.extField);
        ar = new AddressResult();
        ar.setAddress(mCustomer.getCompanyAddress());
        // An empty or unparsable coordinate string leaves that coordinate unset and is only
        // logged, so a bad value does not stop the screen from loading.
        if(!TextUtils.isEmpty(mCustomer.latitude)){
            try {
                double lat=Double.parseDouble(mCustomer.latitude);
                ar.setLat(lat);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        if(!TextUtils.isEmpty(mCustomer.longitude)){
            try {
                double lon=Double.parseDouble(mCustomer.longitude);
                ar.setLon(lon);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        ar.setCity(mCustomer.city);
        ar.setProvince(mCustomer.province);
        // Turns a flat JSON object such as {"f1":"a,b"} into a map; setting valueMap here keeps it
        // matched to the current mCustomer.
        valueMap = new Gson().fromJson(mCustomer.extField, new TypeToken<Map<String, String>>() {
        }.getType());
        avatarPath = ImageManager.getPhotoPath(this, "avatar", mCustomer.uid, mCustomer.id);
        tempPath = ImageManager.getPhotoPath(this, "temp", mCustomer.uid, mCustomer.id);
    }

    private void initView() {
        content = (LinearLayout) findViewById(R.id.content_ll);
        userAvatar = (CircleImageView) findViewById(R.id.user_icon);
        nameTv = (TextView) findViewById(R.id.name);
        companyTv = (TextView) findViewById(R.id.company);
        starIv = (ImageView) findViewById(R.id.star_iv);
        setData();


    }

    private void setData() {
        // The avatar URL is the upload base URL plus the customer's avatar path, and the options
        // show user_photo when the URI is empty or loading fails.
        ImageLoader.getInstance().displayImage(
                QiniuUploadHelper.QINIU_URL + mCustomer.getAvatarurl(),
                userAvatar, options);
        // setData runs again after each edit or fetch, so old rows are cleared first or they would
        // appear twice.
        content.removeAllViews();
        // Status 0 rows read Customer properties, status 1 rows read valueMap, and any other
        // status adds only a divider.
        for (DynaForm df : dynaForms) {
            if (df.getStatus() == 0) {
                if("important".equals(df.getFieldName())){
                    // continue skips both the row and its divider for this field; the flag is
                    // shown by starIv below instead.
                    continue;
                }
                content.addView(fillBaseField(df));
            } else if (df.getStatus() == 1) {
                content.addView(fillCustomField(df));
            }
            View line = View.inflate(this,R.layout.text_divider,null);
            content.addView(line);
        }
        nameTv.setText(mCustomer.chineseName);
        companyTv.setText(mCustomer.company);
        // Any nonzero value shows the star.
        if(mCustomer.important==0){
            starIv.setVisibility(View.GONE);
        }else{
            starIv.setVisibility(View.VISIBLE);
        }
    }

    private View fillCustomField(DynaForm df) {
        View v = View.inflate(this, R.layout.item_customer_detail, null);
        TextView tag = (TextView) v.findViewById(R.id.state_tag);
        TextView name = (TextView) v.findViewById(R.id.state_name);
        ImageView view = (ImageView) v.findViewById(R.id.state_img);
        tag.setText(df.getLabel());
        // Although default is written first, types 2 and 3 still go to their own case; every other
        // type shows the stored string as it is.
        switch (df.getType()) {
            default:
                if (valueMap != null&&valueMap.get(df.getFieldName()) != null) {
                    String value = valueMap.get(df.getFieldName()).toString();
                    name.setText(value);
                }
                break;
            case 2:
            case 3:
                // These types store comma-separated item ids. For example, with fieldItems
                // [{"id":"1","label":"A"},{"id":"2","label":"B"}] and a value of "2,1", the text
                // becomes "A,B": labels follow the fieldItems order, and a repeated id repeats its
                // label.
                if (!StringUtils.isEmpty(df.getFieldItems())) {
                    List<FieldItemDomain> fids = new Gson().fromJson(df.getFieldItems(), new TypeToken<List<FieldItemDomain>>() {
                    }.getType());
                    String value = null;
                    if (valueMap != null&&valueMap.get(df.getFieldName()) != null) {
                        value = valueMap.get(df.getFieldName()).toString();
                    }
                    String names="";
                    if (fids != null&&value!=null) {
                        String[] vs=value.split(",");
                        for (FieldItemDomain f : fids) {
                            for(String s:vs){
                                if (s.equals(f.getId())) {
                                    names+=f.getLabel()+",";
                                }
                            }
                        }
                    }
                    // Drops the trailing comma; when no id matches, the row keeps its empty text.
                    if(names.length()>0)
                    name.setText(names.substring(0,names.length()-1));
                }
                break;
        }

        return v;
    }

    private View fillBaseField(DynaForm df) {
        View v = View.inflate(this, R.layout.item_customer_detail, null);
        TextView tag = (TextView) v.findViewById(R.id.state_tag);
        TextView name = (TextView) v.findViewById(R.id.state_name);
        ImageView img = (ImageView) v.findViewById(R.id.state_img);
        tag.setText(df.getLabel());
        // Field names that none of the branches below recognise leave an empty row.
        name.setText("");
        if ("chName".equals(df.getFieldName())) {
            name.setText(mCustomer.chineseName);
        } else if ("enName".equals(df.getFieldName())) {
            name.setText(mCustomer.getEnglishName());
        } else if ("mobilephone".equals(df.getFieldName())) {
            name.setText(mCustomer.getMobilePhone());
            // Only the mobile row gets a call icon; tapping it passes the account's mobile, the
            // customer's phone and the customer id to MakeCallUtil.
            img.setImageResource(R.drawable.customer_list_tel_selector);
            img.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    MakeCallUtil.makeCall(context,
                            getSupportFragmentManager(),
                            Account.getAccount(getBaseContext()).mobile,
                            mCustomer.getMobilePhone(),
                            mCustomer.id);
                }
            });
        } else if ("company".equals(df.getFieldName())) {
            name.setText(mCustomer.company);
        } else if ("email1".equals(df.getFieldName())) {
            name.setText(mCustomer.getEmail1st());
        } else if ("companyaddress".equals(df.getFieldName())) {
            name.setText(mCustomer.getCompanyAddress());
        } else if ("companyAddressDetail".equals(df.getFieldName())) {
            name.setText(mCustomer.companyAddressDetail);
        } else if ("firmId".equals(df.getFieldName())) {
            // A stored firmName is preferred, and the local firm table is queried only when an id
            // exists but the name is empty.
            if(!TextUtils.isEmpty(mCustomer.firmId)
                    && TextUtils.isEmpty(mCustomer.firmName)){
                Firm f=contactsScene.queryFirmById(mCustomer.firmId);
                name.setText(f.getCompanyName());
            }else{
                name.setText(mCustomer.firmName);
            }
        }else if ("job".equals(df.getFieldName())) {
            name.setText(mCustomer.getJob());
        }else if ("customerTypeId".equals(df.getFieldName())) {
            // The type name is looked up only when an id is present; otherwise the row stays
            // blank.
            if(!TextUtils.isEmpty(mCustomer.customerTypeId)){
                FirmType ft=contactsScene.queryFirmTypeById(mCustomer.customerTypeId);
                name.setText(ft.getTypeName());
            }
        }else if ("groupId".equals(df.getFieldName())) {
            // Every dict is checked, so if several dicts match, the last one sets the text.
            if(mCustomer.groupId!=null)
                for(Dict d:dicts){
                    if(d.id.equals(mCustomer.groupId))
                        name.setText(d.getName());
                }
        }else if ("birthday".equals(df.getFieldName())) {
            name.setText(mCustomer.getBirthday());
        }
        return v;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed child screens return a non-OK code and change nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_EDIT:
                    // The edit screen returns the updated customer under "data"; the screen is
                    // rebuilt, then Finish_Edit_Cus is posted so subscribers can react to the
                    // edit.
                    mCustomer = data.getParcelableExtra("data");
                    initCustomer();
                    setData();
                    NoteApplication.bus.post(BusEvent.Finish_Edit_Cus);
                    break;
                case CHOICE_MEMBER:
                    // Only the first chosen member is used; an empty or missing list keeps
                    // whatever mMember already held.
                    List<Member> ms = data.getParcelableArrayListExtra("extra_member_array");
                    if (ms != null && ms.size() != 0) {
                        mMember = ms.get(0);
                    }
                    if (mMember != null) {
                        String message = getString(R.string.customer_transform_to, mMember.getName());
                        String positiveBtn = getString(R.string.confirm);
                        String negativeBtn = getString(R.string.cancel);
                        // The transfer request is sent only after the user confirms, and its
                        // result is shown as a toast by the callback.
                        getHelper().showDialog(null, message, positiveBtn, negativeBtn, new ShowDialogCallback() {
                            @Override
                            public void callback(boolean state) {
                                if (state) {
                                    getHelper().showSimpleLoadDialog();
                                    contactsScene.changeCustomer(mMember.id, mCustomer.id, new CustomerDetailHttpCallback(REQUEST_CHANGE_CUSTOMER));
                                }
                            }
                        });
                    }
                    break;
            }
        }
    }

    @Override
    public void onResult(int position) {
        // Positions follow the POP_MORE order.
        switch (position){
            case 0:
                Intent intent = new Intent();
                intent.setClass(this, CustomerEditActivity.class);
                // Passes the current mCustomer, including the sync state and time set in
                // initCustomer.
                intent.putExtra("bellatro.intent.extra.CONTACT", mCustomer);
                intent.putExtra("bellatro.intent.action.IS_DEIT", true);
                startActivityForResult(intent, REQUEST_EDIT);
                break;
            case 1:
                Intent intent2 = new JTIntent(this, FirmChangeChooseActivity.class);
                startActivityForResult(intent2, CHOICE_MEMBER);
                break;
            case 2:
                Intent intent3=new JTIntent(context,BizEditActivity.class);
		        // The new business is prefilled with this customer's firm and id.
		        intent3.putExtra("firmId", mCustomer.firmId);
                intent3.putExtra("cusId", mCustomer.id);
                intent3.putExtra("bellatro.intent.extra.IS_NEW", true);
                startActivity(intent3);
                break;
        }
    }
}
