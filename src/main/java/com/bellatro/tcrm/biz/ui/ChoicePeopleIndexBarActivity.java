/*
 * Lists the current account's customers, or only one firm's customers when a firm id is passed,
 * under alphabetic sticky headers with a side index bar, and returns the tapped customer to the
 * caller as the activity result. init loads and sorts the customers into mCustomers, which both
 * the adapter and the name search read from. init runs again after a customer is saved from here
 * (request code 4) or when a Customer_Add_Event arrives on the bus. New customers can be typed in,
 * taken from a camera photo of a business card, or picked from the card folder; the photo id and
 * path stay in fields between scanBizCard, onActivityResult and the recognition callback.
 */
package com.bellatro.tcrm.biz.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatro.baseframework.app.JTSelectableDialog;
import com.bellatro.baseframework.app.SelectableAdapter;
import com.bellatro.baseframework.util.BitmapUtil;
import com.bellatro.baseframework.widget.JTClearableEditText;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.app.BusEvent;
import com.bellatro.tcrm.app.Constants;
import com.bellatro.tcrm.app.JTIntent;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.bizcard.scenes.BizCard;
import com.bellatro.tcrm.bizcard.scenes.BizcardScene;
import com.bellatro.tcrm.contacts.adapter.UserAdapter;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.contacts.scenes.Customer;
import com.bellatro.tcrm.contacts.ui.ContactsSelectActivity;
import com.bellatro.tcrm.contacts.ui.CustomerEditActivity;
import com.bellatro.tcrm.contacts.ui.NameCardActivity;
import com.bellatro.tcrm.firm.scenes.Firm;
import com.bellatro.tcrm.net.HttpCallback;
import com.bellatro.tcrm.net.HttpCallbackAdapter;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.utils.ActivityHelper;
import com.bellatro.tcrm.utils.ImageManager;
import com.bellatro.tcrm.utils.StringUtils;
import com.bellatro.tcrm.utils.Utils;
import com.bellatro.tcrm.widget.SideBar;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView.OnStickyHeaderChangedListener;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView.OnStickyHeaderOffsetChangedListener;

/**
 * The sticky-header listener methods have empty bodies; only item clicks do work here.
 */
public class ChoicePeopleIndexBarActivity extends BaseActivity implements OnStickyHeaderOffsetChangedListener, OnStickyHeaderChangedListener, OnItemClickListener {
    public static final String EXTRA_CHOOSE_TYPE = "extra_chooseType";
    /**
     * Any other value, including the default 0 when the extra is absent, shows both the search bar
     * and the New button.
     */
    public static final int EXTRA_TYPE_NOT_SEARCH = 1; //不显示查找
    private UserAdapter mAdapter;
    private StickyListHeadersListView mListView;
    private SideBar mIndexBar;
    private TextView mDialogText;
    private WindowManager windowManager;

    /**
     * UUID of the card photo being taken, set in scanBizCard and read again in parseBizcradSuccess
     * when the response is turned into a BizCard.
     */
    private String mTempBizcardId;

    private BizcardScene mBizcardScene;
    /**
     * Path the camera writes to; procedureFromCamera reads it after the capture result, so it must
     * stay set between the two calls.
     */
    private String mBizcardPath;

    private ActivityHelper helper;

    protected JTSelectableDialog mSelectDialog;

    /**
     * Dialog labels in display order; positions 0, 1 and 2 in listener map onto these entries.
     */
    private static final Integer[] CREATE_DIALOG_LABLES = new Integer[]{
            R.string.customer_create_from_input, R.string.customer_create_from_bizcard, R.string.customer_create_from_bizcard_folder};

    /**
     * Full customer list from the last init. search filters from it and an empty query restores it
     * to the adapter. init replaces the reference, and the adapter built there receives the new
     * list.
     */
    private List<Customer> mCustomers = new ArrayList<Customer>();

    private ContactsScene mContactsScene;

    private String firmId;
    private LinearLayout layout;
    private LinearLayout emtyLayout;

    private View topSearch;
    private View searchBtn;
    private View searchLay;
    private View searchEmpty;
    private TextView cancelBtn;
    private JTClearableEditText editSearch;

    private int type;//打开方式，为EXTRA_TYPE_NOT_SEARCH时不显示查找

    /**
     * Dismisses the create dialog first so it does not stay open over whichever screen is started.
     */
    private OnItemClickListener listener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mSelectDialog.dismiss();
            switch (position) {
                case 0:// 手动建立
                    // turnToActivity uses request code 4, so a RESULT_OK return reloads the list.
                    turnToActivity(CustomerEditActivity.class);
                    break;
                case 1:// 扫描名片
                    scanBizCard();
                    break;
                case 2:// 名片夹选择
                {
                    // Started with plain startActivity, so there is no request code and
                    // onActivityResult does not reload for this path.
                    Intent intent = new Intent(ChoicePeopleIndexBarActivity.this, NameCardActivity.class);
                    intent.putExtra("from", NameCardActivity.IS_FROM_FIRM_DETAIL);
                    if (!TextUtils.isEmpty(firmId)) {
                        // Only the id is set on this Firm; without a firm id, no firm extra is
                        // added.
                        Firm firm = new Firm();
                        firm.id = firmId;
                        intent.putExtra("firm", firm);
                    }

                    startActivity(intent);
                }
                break;
                case 3:
                {
                    turnToActivity(ContactsSelectActivity.class);
                }
                break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 0 when the caller sends no type, which keeps both search and the New button.
        type = this.getIntent().getIntExtra(EXTRA_CHOOSE_TYPE, 0);
        setHeaderTitle(R.string.biz_customers);
        setHeaderLeftButtonAsBack();
        if (type != EXTRA_TYPE_NOT_SEARCH) {
            setHeaderRightButton(R.string.new_button);
        }
        helper = getHelper();
        mBizcardScene = new BizcardScene(this);

        // The letter overlay must exist before init, because init hands mDialogText to the
        // SideBar. It is neither touchable nor focusable, so touches reach the list below, and it
        // starts invisible.
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, LayoutParams.TYPE_APPLICATION,
                LayoutParams.FLAG_NOT_TOUCHABLE | LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        mDialogText = (TextView) View.inflate(this, R.layout.list_position, null);
        mDialogText.setVisibility(View.INVISIBLE);
        windowManager.addView(mDialogText, lp);

        // Paired with unregister in onDestroy; while registered, onBusEvent can reload the list.
        NoteApplication.bus.register(this);
        init();
        initTopSearch();
        loadData();
    }

    public void initTopSearch() {
        topSearch = findViewById(R.id.top_search);//头部整个view
        // Only the header is hidden here; the listeners below are still attached to its child
        // views.
        if (type == EXTRA_TYPE_NOT_SEARCH)
            topSearch.setVisibility(View.GONE);
        searchBtn = findViewById(R.id.tv_search);//查找按钮
        searchLay = findViewById(R.id.search_layout);
        searchEmpty = findViewById(R.id.search_empty);//用来覆盖列表
        cancelBtn = (TextView) findViewById(R.id.cancel_button);//取消按钮
        editSearch = (JTClearableEditText) findViewById(R.id.address_search);//编辑查找框

        searchBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setSearch();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with an empty string, which refills the
                // adapter with every customer when there are any, before the search UI is hidden.
                editSearch.getEditableText().clear();
                setNoSearch();
            }
        });

        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // With no customers loaded there is nothing to filter, so typing changes nothing.
                if (mCustomers.isEmpty())
                    return;
                if (s.length() > 0) {
                    searchEmpty.setVisibility(View.GONE);
                    // The query is trimmed and lower-cased, and search lower-cases each name too,
                    // so matching ignores case. A query of only spaces trims to "", which every
                    // name contains, so all customers match.
                    String w = String.valueOf(s).trim().toLowerCase();
                    search(w);
                } else {
                    // Empty text restores the full list and shows the searchEmpty cover again, as
                    // setSearch does.
                    mAdapter.clear();
                    mAdapter.addAll(mCustomers);
                    mAdapter.notifyDataSetChanged();
                    searchEmpty.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Returns the header to its idle state and hides the keyboard; searchEmpty covers the list
     * only while search mode is open with no query.
     */
    private void setNoSearch() {
        cancelBtn.setVisibility(View.GONE);
        searchLay.setVisibility(View.GONE);
        searchBtn.setVisibility(View.VISIBLE);
        searchEmpty.setVisibility(View.GONE);
        getHelper().hideSoftInput(editSearch);
    }

    /**
     * Opens search mode: the input row replaces the search button, and searchEmpty covers the list
     * until text is typed.
     */
    private void setSearch() {
        searchBtn.setVisibility(View.GONE);
        searchLay.setVisibility(View.VISIBLE);
        cancelBtn.setVisibility(View.VISIBLE);
        searchEmpty.setVisibility(View.VISIBLE);
        editSearch.requestFocus();
        getHelper().showSoftInputs(editSearch);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.biz_related_data_new;
    }

    private void init() {
        // The firm filter is read on every call, including the reloads from onActivityResult and
        // onBusEvent.
        firmId = getIntent().getStringExtra("firmId");
        mContactsScene = ContactsScene.getInstance(ChoicePeopleIndexBarActivity.this);
        mCustomers.clear(); // 清掉原有的数据
        // A missing or empty firmId loads every customer; otherwise only that firm's customers are
        // loaded. The query result replaces mCustomers, so the clear above only empties the
        // previous list object.
        if (TextUtils.isEmpty(firmId))
            mCustomers = mContactsScene.queryCustomers();
        else
            mCustomers = mContactsScene.queryCustomersByFirmId(firmId);
        sort(mCustomers);

        mListView = (StickyListHeadersListView) findViewById(R.id.list);
        mIndexBar = (SideBar) findViewById(R.id.sideBar);
        // A new adapter is built on each init, and each later call replaces it.
        mAdapter = new UserAdapter(this, mCustomers);
        mListView.setOnItemClickListener(this);
        mListView.setOnStickyHeaderChangedListener(this);
        mListView.setOnStickyHeaderOffsetChangedListener(this);
        mListView.setDrawingListUnderStickyHeader(true);
        mListView.setAreHeadersSticky(true);
        mListView.setAdapter(mAdapter);

        mIndexBar = (SideBar) findViewById(R.id.sideBar);
        mIndexBar.setTextView(mDialogText);
        // The side bar scrolls the inner list and takes its sections from that list's adapter,
        // cast to SectionIndexer. An adapter that does not implement it throws ClassCastException
        // here.
        mIndexBar.setListView(mListView.getWrappedList());
        mIndexBar.setSectionIndexter((SectionIndexer) mListView.getWrappedList().getAdapter());

        // 初始化"新建对象"选择对话框
        SelectableAdapter<Integer> adapter = new SelectableAdapter<Integer>(this,
                CREATE_DIALOG_LABLES);
        // The create dialog is also rebuilt on every init.
        mSelectDialog = new JTSelectableDialog(this);
        mSelectDialog.setListAdapter(adapter);
        mSelectDialog.setOnItemClickListener(listener);

        layout = (LinearLayout) findViewById(R.id.ll_layout);
        emtyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        LinearLayout lnEmt = (LinearLayout) findViewById(R.id.emt_ln1);
        // Tapping the empty-state view opens the same create dialog as the header's New button.
        lnEmt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onHeaderRightClick();
            }
        });
        // Exactly one of the list and the empty view is shown. Null is checked because the query
        // result is used as it is.
        if (mCustomers != null && mCustomers.size() > 0) {
            layout.setVisibility(View.VISIBLE);
            emtyLayout.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.GONE);
            emtyLayout.setVisibility(View.VISIBLE);
        }
    }

    private void loadData() {

    }

    @Override
    protected void onHeaderRightClick() {
        // Opens the create choices. The header button is only set up when type is not
        // EXTRA_TYPE_NOT_SEARCH, but the empty-state view calls this method in every mode.
        mSelectDialog.show();
    }


    @Override
    protected void onDestroy() {
        NoteApplication.bus.unregister(this);
        // Removing the overlay balances addView in onCreate. A view left in the window manager
        // after the activity ends is reported as a leaked window.
        windowManager.removeView(mDialogText);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the clicked list's own adapter, so during a search it is one of the
        // filtered customers. It is returned as a one-element list under the contact-array key
        // with RESULT_OK, and the screen closes.
        Customer customer = (Customer) parent.getAdapter().getItem(position);
        ArrayList<Customer> contactArray = new ArrayList<Customer>();
        contactArray.add(customer);

        JTIntent intent = new JTIntent();
        intent.putParcelableArrayListExtra("bellatro.intent.extra.CONTACT_ARRAY", contactArray);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, long headerId) {
    }

    @Override
    public void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset) {
    }

    /**
     * Marks the target as opened from a shortcut and in edit mode, adds the firm id when known,
     * and uses request code 4 so that a RESULT_OK return reruns init.
     */
    private void turnToActivity(Class<?> clazz) {
        Intent intent = new Intent(ChoicePeopleIndexBarActivity.this, clazz);
        intent.putExtra("bellatro.intent.extra.SOURCE", "Shortcut");//标记为快捷方式添加
        intent.putExtra("bellatro.intent.action.IS_DEIT", true);
        if (!TextUtils.isEmpty(firmId))
            intent.putExtra("firmId", firmId);
        startSlideActivityResult(intent, 4);
    }

    /**
     * Reused result buffer for search, cleared at the start of each call.
     */
    private List<Customer> searchLocalData = new ArrayList<Customer>();

    final TextWatcher mTextSearchInputWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (mCustomers.isEmpty())
                return;
            if (s.length() > 0) {
                String w = String.valueOf(s).trim().toLowerCase();
                search(w);
            } else {
                mAdapter.clear();
                mAdapter.addAll(mCustomers);
                mAdapter.notifyDataSetChanged();
                mListView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Keeps customers whose lower-cased full name contains the key. For example, the key "li"
     * keeps "Lin Wei" ("lin wei") but not "Zhang San". With no match, the list is hidden and the
     * adapter keeps its previous items until a later match or an empty query.
     */
    private void search(String key) {
        searchLocalData.clear();
        for (Customer customer : mCustomers) {
            if (customer.getFullName().toLowerCase().contains(key)) {
                searchLocalData.add(customer);
            }
        }
        if (searchLocalData.size() > 0) {
            mListView.setVisibility(View.VISIBLE);
            mAdapter.clear();
            mAdapter.addAll(searchLocalData);
            mAdapter.notifyDataSetChanged();
        } else {
            mListView.setVisibility(View.GONE);
        }
    }

    /**
     * 调用系统相机扫描名片
     *
     */
    private void scanBizCard() {
        // A new id per photo gives each capture its own file under businessCard for this account's
        // uid.
        mTempBizcardId = StringUtils.getUUID();
        mBizcardPath = ImageManager.getPhotoPath(this, "businessCard", Account.getAccount(this).getUid(), mTempBizcardId);
        File bizcardFile = new File(mBizcardPath);
        Uri bizcardUri = Uri.fromFile(bizcardFile);
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra("bellatro.intent.extra.ANIM_RESOURCE", slide_start_anim);
        // The camera app saves the photo to this file, and procedureFromCamera reads it from
        // mBizcardPath instead of from the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, bizcardUri);
        startActivityForResult(intent, Constants.TAKE_CAPTURE_FROM_CAMERA);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so a discarded photo or an unsaved new customer leaves
        // the list unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Constants.TAKE_CAPTURE_FROM_CAMERA:// 调用照相机拍照
                    procedureFromCamera(new ParseBizcardCallback(), this);
                    break;
                // Code 4 is used both by turnToActivity and after card recognition, so a saved
                // customer from either path reloads the list.
                case 4:// 新建对象返回
                    init();
                    break;
                default:
                    break;
            }
        }
    }


    public interface BizCardCallback {
        void setBizCardInfo(String field, String value);
    }

    /**
     * 从系统相机拍照 procedure获取图片
     *
     */
    public void procedureFromCamera(HttpCallback callBack, Context context) {
        // A failed compression is only printed; the existence check below still decides whether
        // recognition runs.
        try {
            BitmapUtil.compressBitmap2JPEG(this.mBizcardPath);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        File cardFile = new File(mBizcardPath);
        // A missing file means no photo was saved, which is reported with a toast, and nothing is
        // sent.
        if (cardFile == null || !cardFile.exists()) {
            Toast.makeText(context, R.string.error_system_camera_take_photo_no_saved, Toast.LENGTH_SHORT).show();
        } else {
            try {
                Uri uri = Uri.parse("file://" + mBizcardPath);
                // The photo is read back scaled into a byte array before upload. The loading
                // dialog is shown only after this succeeds, and the callback dismisses it on
                // success or failure.
                byte[] file = Utils.getScaleScanCardPictureData(uri, this);
                helper.showSimpleLoadDialog();
                mBizcardScene.analyzeBizcard(file, callBack);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "名片解析失败，请重试", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * 扫描名片回调
     *
     */
    public class ParseBizcardCallback extends HttpCallbackAdapter {

        @Override
        public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
            // Both outcomes first dismiss the loading dialog shown in procedureFromCamera.
            helper.dismissSimpleLoadDialog();
            parseBizcradSuccess(responseContent);
        }

        @Override
        public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
            helper.dismissSimpleLoadDialog();
            Toast.makeText(ChoicePeopleIndexBarActivity.this, R.string.scan_biz_card_failure, Toast.LENGTH_SHORT).show();
        }

        /**
         * 解析名片成功
         *
         * @param responseContent 名片识别的响应
         */
        private void parseBizcradSuccess(HttpResponseBaseInfo responseContent) {
            // mTempBizcardId is the id from the latest scanBizCard call.
            BizCard bizcard = mBizcardScene.bizcardResponseSuccess(responseContent, mTempBizcardId);
            // Status 0 only adds a failure toast; the edit screen below still opens with the
            // returned card.
            if (bizcard.getRecognitionStatus() == 0) {
                Toast.makeText(ChoicePeopleIndexBarActivity.this, R.string.scan_biz_card_failure, Toast.LENGTH_SHORT).show();
            }
            Intent intent = new Intent(ChoicePeopleIndexBarActivity.this, CustomerEditActivity.class);
            intent.putExtra("bellatro.intent.extra.BIZCARD_DATA", bizcard);
            intent.putExtra("bellatro.intent.action.IS_DEIT", true);
            intent.putExtra("firmId", firmId);
            // Request code 4 makes a saved result reload the list through onActivityResult.
            startSlideActivityResult(intent, 4);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

        }

    }

    @Subscribe
    public void onBusEvent(BusEvent event) {
        // Only the customer-added event is handled; it reloads the list the same way onCreate
        // does.
        if (event == BusEvent.Customer_Add_Event) {
                init();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // In the no-search mode the screen leaves with a slide-down animation instead of the
        // default one.
        if (type == EXTRA_TYPE_NOT_SEARCH)
            overridePendingTransition(R.anim.no_anim, R.anim.out_from_bottom);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // In other modes the screen leaves through finishWithSlide after the default back
        // handling.
        if (type == EXTRA_TYPE_NOT_SEARCH)
            overridePendingTransition(R.anim.no_anim, R.anim.out_from_bottom);
        else
            finishWithSlide();
    }
}
