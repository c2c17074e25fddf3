/*
 * Shows the profile of one contact passed in the launching intent, either a customer or a team
 * member, and sends taps on it to follow-up screens. onCreate reads the extras, init registers
 * with the event bus and loads the account, scene and contact, and initView wires views by contact
 * kind before bindData fills the text fields, product summary and dynamic phone and email rows.
 * Each phone or email row carries a Uri tag that the shared click listener turns into a call or a
 * mail intent. Customer products come either from the passed object or, when a customer id extra
 * is set, from a server request whose callback fills mOrtherProducts. A customer edit event on the
 * bus rebinds the screen, and the message-opened mode changes the exit animation.
 */
package com.bellatro.tcrm.contacts.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.app.BusEvent;
import com.bellatro.tcrm.app.JTIntent;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.biz.ui.OtherBizActivity;
import com.bellatro.tcrm.contacts.scenes.Contacts;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.contacts.scenes.Customer;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.firm.ui.OtherFirmActivity;
import com.bellatro.tcrm.me.scenes.MeScene;
import com.bellatro.tcrm.me.scenes.ReportInfo;
import com.bellatro.tcrm.me.ui.OthersReportActivity;
import com.bellatro.tcrm.net.HttpCallback;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.permission.scene.PermissionFunc;
import com.bellatro.tcrm.permission.scene.PermissionScene;
import com.bellatro.tcrm.product.scenes.Product;
import com.bellatro.tcrm.product.scenes.ProductScene;
import com.bellatro.tcrm.product.ui.ProductsActivity;
import com.bellatro.tcrm.schedule.ui.OtherWorkDailyActivity;
import com.bellatro.tcrm.utils.HttpUtils;
import com.bellatro.tcrm.utils.ImageManager;
import com.bellatro.tcrm.utils.MakeCallUtil;
import com.bellatro.tcrm.utils.RequestIds;
import com.bellatro.tcrm.utils.StringUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class ContactProfileActivity extends BaseActivity implements View.OnClickListener, HttpCallback {

    /**
     * Row kind tags passed to addRow; addRowViewByType switches on them to pick the container, the
     * mailto or tel Uri scheme and the action icon.
     */
    private static final byte ADD_VIEW_TYPE_EMAIL = 0x65;
    private static final byte ADD_VIEW_TYPE_PHONE = 0x70;
    /**
     * Request ids compared in onHttpSuccess; only the report id has a branch there, and it opens
     * the report screen.
     */
    private static final int REQUEST_ID_OTHER_PEOPLES_CUSTOMER = 10;
    private static final int REQUEST_ID_OTHER_PEOPLES_BUSINESS = 11;
    private static final int REQUEST_ID_OTHER_PEOPLES_REPORT = 12;
    /**
     * Value of the EXTRA_TYPE_MESSAGE_COMING extra that makes finish and onBackPressed use the
     * slide-out-to-bottom animation.
     */
    public static final int TYPE_MESSAGE_COMING = 0x01;

    /**
     * When this extra is non-empty, bindData loads the customer's products from the server instead
     * of reading them from the passed Customer object.
     */
    public static String EXTRA_CUSTOMER_ID = "extra_customer_id";
    public static String EXTRA_TYPE_MESSAGE_COMING = "extra_type_message_coming";

    /**
     * 用户头像
     */
    private ImageView userAvatar;

    /**
     * 联系人的信息
     */
    private TextView contactName, contactDept, contactPos, contactRemark, contactCompay, contactProduct, contactBirthday, contactCompanyWeb, contactCompanyAddr;

    /**
     * 电话容器、email容器、公司容器、人员容器
     */
    private LinearLayout emailContainer, phoneContainer, companyContainer, peopleContainer;

    /**
     * Links to a member's customers, business, track and reports; they are looked up and wired
     * only for members with PermissionScene.ALL_PERM, so they stay null otherwise.
     */
    private TextView peoplesCustomer, peoplesBusiness, peoplesTrajectory, peoplesReport;

    private Account mAccount;
    private ContactsScene mScene;
    /**
     * 联系人对象
     */
    private Contacts mContact;

    /**
     * True only when the contact extra is a Customer; a null extra also leaves it false.
     */
    private boolean isCustomer = false;
    /**
     * 产品箭头
     */
    private ImageView product_arrow;
    /**
     * 是否可修改
     */
    private boolean isEdit = true;
    /**
     * 客户ID
     */
    private String customerId;
    /**
     * Set in onCreate from EXTRA_TYPE_MESSAGE_COMING, defaulting to 0; compared with
     * TYPE_MESSAGE_COMING when the screen closes.
     */
    public int type;
    /**
     * 客户产品
     */
    List<Product> mOrtherProducts = new ArrayList<Product>();
    /**
     * 当前客户
     */
    private Customer c;

    /**
     * Shared by every phone and email action icon, so it reads its target from the clicked view's
     * tag rather than from any row state.
     */
    public final View.OnClickListener mOpenViewOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View view) {
            // view的Tag里存储的是Uri，根据其Scheme来判断执行什么操作
            final Uri uri = (Uri) view.getTag(R.id.tag_uri);
            // Icons without a stored Uri are ignored.
            if (uri == null)
                return;
            // 电话跳转到拨号界面，邮件跳转到其他应用进行处理
            // 电话
            if ("tel".equals(uri.getScheme())) {
                String str = uri.toString();
                // Keeps the text after the first colon, e.g. "tel:010-1234" gives "010-1234",
                // which is passed as the number to dial with the user's own mobile.
                String call = str.substring(str.indexOf(":") + 1, str.length());
                MakeCallUtil.makeCall(ContactProfileActivity.this, getSupportFragmentManager(), mAccount.getMobile(), call, null);
            } else
            // 邮箱
            if ("mailto".equals(uri.getScheme())) {
                // If no installed app handles the mailto Uri the exception is caught, so the tap
                // simply does nothing.
                final Intent it = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(it);
                } catch (ActivityNotFoundException ex) {
                    // 忽略
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before init and initView because bindData, reached from initView,
        // already checks customerId.
        Intent intent = getIntent();
        customerId = intent.getStringExtra(EXTRA_CUSTOMER_ID);//客户id
        type = intent.getIntExtra(EXTRA_TYPE_MESSAGE_COMING, 0);//0:普通，1:消息进入
        init();
        initView();
    }

    private void init() {
        // Registration is needed for onBusEvent to receive edit events and is matched by the
        // unregister call in onDestroy.
        NoteApplication.bus.register(this);
        Intent intent = getIntent();
        mAccount = Account.getAccount(this);
        mScene = ContactsScene.getInstance(this);
        mContact = intent.getParcelableExtra("bellatro.intent.extra.CONTACT");  // 传递过来的客户对象
        this.isEdit = intent.getBooleanExtra("bellatro.intent.action.IS_DEIT", true);  // 是否可修改
        // Decides the layout path in initView; any non-null contact that is not a Customer is cast
        // to Member there.
        this.isCustomer = mContact instanceof Customer;
    }


    private void initView() {
        setHeaderLeftButtonAsBack();
        // 如果是客户，初始化修改按钮
        if (isCustomer && isEdit) {
            // Editing is offered only for customers and only when the IS_DEIT extra is not false,
            // so onHeaderRightClick is reachable only in that case.
            setHeaderRightButton(R.string.edit_button);
        }
        // 用户头像
        userAvatar = (ImageView) findViewById(R.id.user_icon);
        // 联系人信息
        contactName = (TextView) findViewById(R.id.tv_contact_name);
        contactDept = (TextView) findViewById(R.id.tv_contact_dept);
        contactPos = (TextView) findViewById(R.id.tv_contact_position);
        contactRemark = (TextView) findViewById(R.id.tv_contact_remark);
        contactCompay = (TextView) findViewById(R.id.tv_contact_company);
        contactProduct = (TextView) findViewById(R.id.tv_contact_product);
        contactBirthday = (TextView) findViewById(R.id.tv_contact_birthday);
        contactCompanyWeb = (TextView) findViewById(R.id.tv_contact_company_website);
        contactCompanyAddr = (TextView) findViewById(R.id.tv_contact_company_address);

        // 公司容器，电话容器，email容器，人员容器
        companyContainer = (LinearLayout) findViewById(R.id.company_container);
        phoneContainer = (LinearLayout) findViewById(R.id.dynamic_phone_layout);
        emailContainer = (LinearLayout) findViewById(R.id.dynamic_email_layout);
        peopleContainer = (LinearLayout) findViewById(R.id.peoples_container);
        product_arrow = (ImageView) findViewById(R.id.product_arrow);


        // With a null contact nothing is bound and the screen keeps its layout defaults.
        if (mContact != null) {
            // 初始化基本内容
            if (isCustomer) {
                // This local shadows the field c, which is assigned later in bindData.
                Customer c = (Customer) mContact;
                setHeaderTitle(R.string.customer_detail);
                String path = ImageManager.getPhotoPath(this, "avatar", c.uid, c.id);
                ImageManager.displayImage(path, c.getAvatarurl(), userAvatar);
                contactCompay.setText(c.company);
                contactProduct.setVisibility(View.VISIBLE);
                // Only customers get a clickable product line; its tap is handled under
                // tv_contact_product in onClick.
                contactProduct.setOnClickListener(this);
            } else {
                Member m = (Member) mContact;
                setHeaderTitle(R.string.member_detail);
                // 人脉信息不显示所在公司
                companyContainer.setVisibility(View.GONE);
                String path = ImageManager.getPhotoPath(this, "memberAvatar", m.uid, m.id);
                ImageManager.displayImage(path, m.getAvatarUrl(), userAvatar);
                // Only members holding every permission get the people section with its four
                // links.
                if (m.permission == PermissionScene.ALL_PERM) {
                    peopleContainer.setVisibility(View.VISIBLE);
                    peoplesCustomer = (TextView) findViewById(R.id.peoples_customer);
                    peoplesBusiness = (TextView) findViewById(R.id.peoples_business);
                    peoplesReport = (TextView) findViewById(R.id.peoples_report);
                    peoplesTrajectory = (TextView) findViewById(R.id.peoples_trajectory);
                    peoplesCustomer.setOnClickListener(this);
                    peoplesBusiness.setOnClickListener(this);
                    peoplesReport.setOnClickListener(this);
                    peoplesTrajectory.setOnClickListener(this);
                }
            }
            bindData();
        }
    }

    private void bindData() {
        // Common fields are set for both contact kinds; this method also runs again when a
        // customer edit event arrives.
        contactPos.setText(mContact.getJob());
        contactName.setText(mContact.getFullName());
        contactRemark.setText(mContact.getRemark());
        contactDept.setText(mContact.getDepartment());
        contactBirthday.setText(mContact.getBirthday());
        contactCompanyWeb.setText(mContact.getCompanyWebsite());
        contactCompanyAddr.setText(mContact.getCompanyAddress());
        // 如果是客户，添加公司信息
        if (isCustomer) {
            c = (Customer) mContact;
            contactCompay.setText(c.company);
            // Chooses the product source: with no customer id, e.g. a Customer holding 2 products,
            // the names come from those products and the arrow is shown; with 0 products the arrow
            // is hidden.
            if (StringUtils.isEmpty(customerId)) {

                List<Product> products = c.getProducts();
                contactProduct.setText(getProductNameArray(products));
                product_arrow.setVisibility(products.size() > 0 ? View.VISIBLE : View.GONE);
            } else {
                // The product line is filled later, in the callback set up by loadProduct.
                loadProduct();
            }
        }
        // 电话和email
        addRow(mContact.getPhones(), phoneContainer, ADD_VIEW_TYPE_PHONE);
        addRow(mContact.getEmails(), emailContainer, ADD_VIEW_TYPE_EMAIL);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables the product line, which onClick disables before opening the product list, so
        // a second tap is blocked only until this screen resumes.
        if (null != contactProduct) {
            if (!contactProduct.isClickable()) {
                contactProduct.setClickable(true);
            }
        }
    }

    @Subscribe
    public void onBusEvent(BusEvent event) {
        // The event's data is cast to Customer, so only customer edits are expected here; the
        // avatar is refreshed and bindData runs again with the new object.
        if (event == BusEvent.Customer_Edit_Event) {
            Customer customer = (Customer) event.data;
            this.mContact = customer;
            String path = ImageManager.getPhotoPath(this, "avatar", customer.uid, customer.id);
            ImageManager.displayImage(path, customer.getAvatarurl(), userAvatar);
            bindData();
        }
    }

    /**
     * 添加一行
     *
     */
    private void addRow(final SparseArray<String> data, final ViewGroup parent, final byte type) {
        // 容器（LinearLayout）清空，然后添加新的
        parent.removeAllViews();

        // 添加子View
        for (int i = 0, size = data.size(); i < size; i++) {
            // 名称
            final int key = data.keyAt(i);
            // 数值
            final String value = data.valueAt(i);
            // Entries with empty values get no row.
            if (TextUtils.isEmpty(value))
                continue;
            // 数值不为空，添加
            addRowViewByType(type, key, value);
        }

        // 如果子View不为空，修改容器的可见性
        if (parent.getChildCount() > 0)
            parent.setVisibility(View.VISIBLE);
    }

    /**
     * The container is chosen again from the type, not from the parent given to addRow, so
     * addRow's caller has to pair each container with its matching type.
     */
    private void addRowViewByType(final byte type, final int key, final String value) {
        ViewGroup parent = null;
        Uri uri = null;

        int imageResourceId = 0;
        switch (type) {
            case ADD_VIEW_TYPE_EMAIL:
                parent = emailContainer;
                uri = Uri.parse("mailto:" + value);
                imageResourceId = R.drawable.bjmp_link_mail;
                break;

            case ADD_VIEW_TYPE_PHONE:
                parent = phoneContainer;
                uri = Uri.parse("tel:" + value);
                imageResourceId = R.drawable.bjmp_link_tel;
                break;

            default:
                break;
        }

        // The row is inflated and attached first so its action icon can be found inside it.
        final View row = addRowView(parent, key, value);

        final ImageView imageAction = (ImageView) row.findViewById(R.id.image_action);
        // The Uri stored under tag_uri is what mOpenViewOnClickListener reads back to decide
        // between dialing and mailing.
        imageAction.setTag(R.id.tag_uri, uri);
        imageAction.setVisibility(View.VISIBLE);
        imageAction.setImageResource(imageResourceId);
        imageAction.setOnClickListener(mOpenViewOnClickListener);
    }

    /**
     * 添加一行
     *
     * 参数(parent, 添加的字段, 值)
     */
    private View addRowView(final ViewGroup parent, final int key, final String value) {
        // 一行的View
        final View v = View.inflate(this, R.layout.item_contacts_profile_selection, null);

        // 提示文字
        final TextView tvLabel = (TextView) v.findViewById(R.id.input_label);

        // 值
        final TextView tvValue = (TextView) v.findViewById(R.id.input_value);

        // TextView.setText(int) treats the int as a string resource id, so each SparseArray key is
        // a string resource used as the label.
        tvLabel.setText(key);
        tvValue.setText(value);

        parent.addView(v);

        return v;
    }

    @Override
    protected void onHeaderRightClick() {
        // The current contact, possibly replaced by an edit event, is handed to the editor.
        JTIntent intent = new JTIntent(ContactProfileActivity.this, CustomerEditActivity.class);
        intent.putExtra("bellatro.intent.extra.CONTACT", mContact);
        startActivityWithSlide(intent);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        JTIntent jtIntent = null;
        switch (v.getId()) {
            case R.id.peoples_customer:
                // Both member list screens need the matching list permission and a live network;
                // without a network only a short toast is shown.
                if (PermissionFunc.hasCustomerListPermission(true)) {

                    if (!HttpUtils.isNetworkAvaiable(this)) {
                        Toast.makeText(this, R.string.bad_net_try_again_later, Toast.LENGTH_SHORT).show();
                    } else {
                        jtIntent = new JTIntent(ContactProfileActivity.this, OtherFirmActivity.class);
                        jtIntent.putExtra("bellatro.intent.extra.CONTACT", mContact);
                        startActivityWithSlide(jtIntent);
                    }
                }
                break;
            case R.id.peoples_business:
                if (PermissionFunc.hasBusinessListPermission(true)) {

                    if (!HttpUtils.isNetworkAvaiable(this)) {
                        Toast.makeText(this, R.string.bad_net_try_again_later, Toast.LENGTH_SHORT).show();
                    } else {
                        jtIntent = new JTIntent(ContactProfileActivity.this, OtherBizActivity.class);
                        jtIntent.putExtra("bellatro.intent.extra.CONTACT", mContact);
                        startActivityWithSlide(jtIntent);
                    }
                }
                break;
            case R.id.peoples_trajectory:

                // The track screen opens with the member id under "extra_id" and has no permission
                // or network check.
                intent = new Intent(this, FieldTrackActivity.class);
                intent.putExtra("extra_id", mContact.id);
                startActivityWithSlide(intent);

                break;
            case R.id.peoples_report:
                // The reports screen needs the workdaily list permission but no network check
                // here.
                if (PermissionFunc.hasWorkdailyListPermission(true)) {
                    intent = new Intent(this, OtherWorkDailyActivity.class);
                    intent.putExtra("extra_id", mContact.id);
                    startActivityWithSlide(intent);

                }
                break;
            case R.id.tv_contact_product:

                // Without a customer id, a customer with no products leads nowhere; otherwise the
                // line is disabled before launch to stop repeated taps until onResume.
                if (StringUtils.isEmpty(customerId)) {
                    if (c != null && c.getProducts().size() == 0) {
                        return;
                    }
                    if (contactProduct.isClickable()) {
                        contactProduct.setClickable(false);
                        jtIntent = new JTIntent(this, ProductsActivity.class);
                        jtIntent.putExtra("bellatro.intent.extra.PRODUCT_ARRAY", ((Customer) mContact).getProducts());
                        startActivityWithSlide(jtIntent);
                    }
                } else {
                    // With a customer id, the server-loaded list is sent as is, even when it is
                    // still empty.
                    jtIntent = new JTIntent(this, ProductsActivity.class);
                    jtIntent.putExtra("bellatro.intent.extra.PRODUCT_ARRAY", mOrtherProducts);
                    startActivityWithSlide(jtIntent);
                }
                break;
        }
    }

    /**
     * Copies each map entry into the intent extras and starts the target screen with the slide
     * transition.
     */
    private void turnToActivity(Class<?> clazz, Map<String, Object> extra) {
        JTIntent jTIntent = new JTIntent(ContactProfileActivity.this, clazz);
        Set<Entry<String, Object>> entries = extra.entrySet();
        Iterator<Entry<String, Object>> iterator = entries.iterator();
        while (iterator.hasNext()) {
            Entry<String, Object> next = iterator.next();
            String key = next.getKey();
            Object value = next.getValue();
            // Entries with an empty key or a null value are skipped instead of put into the
            // intent.
            if (!TextUtils.isEmpty(key) && value != null) {

                jTIntent.putExtra(key, value);
            }
        }
        startActivityWithSlide(jTIntent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NoteApplication.bus.unregister(this);
    }

    @Override
    public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
        // Responses not marked successful are sent to onHttpFailtrue with no throwable.
        if (responseContent.isSuccess()) {
            switch (requestId) {
                case REQUEST_ID_OTHER_PEOPLES_REPORT:

                    List<ReportInfo> reports = new ArrayList<ReportInfo>();
                    HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
                    String data = info.getData();
                    JsonParser parser = new JsonParser();
                    JsonArray jsonArray = parser.parse(data).getAsJsonArray();
                    JsonParser parser2 = new JsonParser();
                    // The data string must be a JSON array of report objects; each one becomes a
                    // ReportInfo.
                    JsonArray jsonArrayContent = parser2.parse(data).getAsJsonArray();

                    for (JsonElement element : jsonArrayContent) {
                        JsonObject json = element.getAsJsonObject();
                        // id, uid, content, companyId, dailayComments, createTime and syncTime are
                        // read without a has check, so each object must carry them.
                        String id = json.get("id").getAsString();
                        String uid = json.get("uid").getAsString();
                        String content = json.get("content").getAsString();
                        String companyId = json.get("companyId").getAsString();
                        // The comments array is stored as its JSON text, not as parsed objects.
                        String dailayComments = json.get("dailayComments").getAsJsonArray().toString();

                        int telTotal = 0;
                        int checkinTotal = 0;

                        // The two totals are optional: {"telTotal":3} gives 3, and a missing key
                        // leaves 0.
                        if (json.has("telTotal")) {
                            telTotal = json.get("telTotal").getAsInt();
                        }

                        if (json.has("checkinTotal")) {
                            checkinTotal = json.get("checkinTotal").getAsInt();
                        }

                        long createtime = json.get("createTime").getAsLong();
                        long synctime = json.get("syncTime").getAsLong();
                        ReportInfo reportInfo = new ReportInfo();

                        reportInfo.id = id;
                        reportInfo.uid = uid;
                        reportInfo.companyId = companyId;
                        reportInfo.createTime = createtime;
                        reportInfo.syncTime = synctime;

                        reportInfo.setContent(content);
                        reportInfo.setDailyComment(dailayComments);
                        reportInfo.setTelTotal(telTotal);
                        reportInfo.setCheckinTotal(checkinTotal);

                        reports.add(reportInfo);
                    }

                    // The contact and the parsed list travel to the report screen as extras under
                    // fixed keys.
                    Map<String, Object> extra = new HashMap<>();
                    extra.put("bellatro.intent.extra.CONTACT", mContact);
                    extra.put("bellatro.intent.extra.REPORT_DATA_ARRAY", reports);
                    turnToActivity(OthersReportActivity.class, extra);

                    break;
                default:
            }
        } else {
            onHttpFailtrue(requestId, null, responseContent);
        }
    }

    @Override
    public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
        if (!responseContent.isSuccess()) {
            // Only the first error is looked at; an invalid token means the account logged in
            // elsewhere, so a toast is shown, all activities are closed and the user is signed
            // out.
            HttpResponseBaseInfo.Error e = responseContent.getErrors().get(0);
            String id = e.getMessgeId();
            if ("user.token.invalid".equals(id))    // 已在其他设备登录
            {
                Toast.makeText(this, "您的账号已在其他设备登录", Toast.LENGTH_LONG).show();
                getNoteApplication().closeAllActivity();
                MeScene mMeScene = new MeScene(this);
                mMeScene.signOut(this);
            }
        }
    }

    @Override
    public void onFinish(int requestId) {
        // Request ids come from RequestIds: getRequestId hands one out and onFinish releases it
        // when the request ends.
        RequestIds.removeUid();
    }

    @Override
    public int getRequestId() {
        return RequestIds.getUid();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.contact_profile;
    }

    /**
     * 客户的产品
     */
    public void loadProduct() {
        // Fetches the products for customerId through a one-off callback; its getRequestId returns
        // 0 and its failure and finish hooks do nothing.
        ProductScene productScene = new ProductScene(this);
        HttpCallback httpCallback = new HttpCallback() {

            @Override
            public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
                // The response is cast to HttpResponseStringInfo and its data must parse as a JSON
                // array, each element mapped to a Product by Gson.
                HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
                String data = info.getData();
                Gson gson = new Gson();
                JsonParser parser = new JsonParser();
                JsonArray jsonArray = parser.parse(data).getAsJsonArray();
                // The list is cleared first so a repeated load replaces rather than appends.
                mOrtherProducts.clear();
                for (JsonElement element : jsonArray) {

                    Product mOrtherProduct = gson.fromJson(element, Product.class);
                    // Results are added to mOrtherProducts, which each response clears first.
                    mOrtherProducts.add(mOrtherProduct);
                }
                // The product line and arrow are updated the same way as for locally held products
                // in bindData.
                contactProduct.setText(getProductNameArray(mOrtherProducts));
                product_arrow.setVisibility(mOrtherProducts.size() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {

            }

            @Override
            public void onFinish(int requestId) {

            }

            @Override
            public int getRequestId() {
                return 0;

            }
        };
        productScene.getProductsByBizId(customerId, 0, httpCallback);
    }

    @Override
    public void finish() {
        super.finish();
        // When opened from a message the screen slides out to the bottom instead of the default
        // transition.
        if (type == TYPE_MESSAGE_COMING)
            overridePendingTransition(R.anim.no_anim, R.anim.out_from_bottom);
    }

    @Override
    public void onBackPressed() {
        // The base back handling runs first; then a message-opened screen gets the bottom slide
        // and any other screen closes through finishWithSlide.
        super.onBackPressed();
        if (type == TYPE_MESSAGE_COMING)
            overridePendingTransition(R.anim.no_anim, R.anim.out_from_bottom);
        else
            finishWithSlide();
    }
}
