/*
 * Shows the customers returned by `ContactsScene` in a sticky-header list with a side index bar,
 * and lets the user pick one. The picked customer goes back to the caller as a one-element
 * parcelable list, and the screen then finishes. A search box filters the list by name. The
 * header's right button opens a dialog with four ways to create a customer. Each way returns
 * through request code 4, or through a camera capture that is compressed, sent to `BizcardScene`
 * for recognition, and then opened in the card editor. A code-4 result or a customer-add bus event
 * calls `init()` again to reload the list.
 */
package com.bellatro.tcrm.biz.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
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
import com.bellatro.tcrm.bizcard.ui.BizCustomerCardActivity;
import com.bellatro.tcrm.bizcard.ui.BizcardEditActivity;
import com.bellatro.tcrm.contacts.adapter.MultUserAdapter;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.contacts.scenes.Customer;
import com.bellatro.tcrm.contacts.ui.ContactsSelectActivity;
import com.bellatro.tcrm.contacts.ui.CustomerEditActivity;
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

/**
 * 多选客户联系人列表界面
 *
 */
public class MultChoiceCusActivity extends BaseActivity implements StickyListHeadersListView.OnStickyHeaderOffsetChangedListener,
        StickyListHeadersListView.OnStickyHeaderChangedListener, OnItemClickListener {
    /**
     * The array order fixes the row positions in the create dialog, and `listener` switches on
     * these positions 0 to 3. Reordering the labels without changing that switch makes the rows
     * start the wrong screens.
     */
    private static final Integer[] CREATE_DIALOG_LABLES = {R.string.customer_create_from_input,
            R.string.customer_create_from_bizcard, R.string.customer_create_from_bizcard_folder, R.string.customer_create_from_phone_book};

    /**
     * Read once in `onCreate`, with a default of 0.
     */
    public final static String EXTRA_CHOOSE_TYPE = "extra_chooseType";//类型，int型
    /**
     * When the caller passes this value, the header gets no "new" button, and both `finish` and
     * `onBackPressed` use the slide-out-to-bottom animation.
     */
    public final static int EXTRA_TYPE_NOT_SEARCH = 0x0001;

    private StickyListHeadersListView mListView;
    private SideBar mIndexBar;
    private TextView mDialogText;
    private WindowManager windowManager;
    private LinearLayout layout;
    private LinearLayout emtyLayout;
    protected JTSelectableDialog mSelectDialog;
    private MultUserAdapter mAdapter;
    private BizcardScene mBizcardScene;

    /**
     * `init` replaces this list with a fresh query. It is the full set that `search` scans and
     * that an empty search text restores.
     */
    private List<Customer> mCustomers = new ArrayList<Customer>();

    private ActivityHelper helper;

    /**
     * `scanBizCard` sets this path and `procedureFromCamera` reads it later. It must survive until
     * the camera result arrives.
     */
    private String mBizcardPath;
    /**
     * A new id is made for each scan and passed to `bizcardResponseSuccess`, so the recognised
     * card matches the photo file.
     */
    private String mTempBizcardId;

    private ContactsScene mContactsScene;

    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        type = getIntent().getIntExtra(EXTRA_CHOOSE_TYPE, 0);

        setHeaderTitle(R.string.biz_customers);
        setHeaderLeftButtonAsBack();
        if (type != EXTRA_TYPE_NOT_SEARCH) {
            setHeaderRightButton(R.string.new_button);
        }

        helper = getHelper();
        mBizcardScene = new BizcardScene(this);
        windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        // The letter overlay is not focusable and not touchable, so it floats over the list
        // without taking touches or key input from it.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        mDialogText = (TextView) View.inflate(this, R.layout.list_position, null);
        mDialogText.setVisibility(View.INVISIBLE);
        // The overlay is added straight to the window, so `onDestroy` must remove it.
        windowManager.addView(mDialogText, lp);

        // Registration lets `onBusEvent` receive events; `onDestroy` unregisters.
        NoteApplication.bus.register(this);
        // `init` must run before `initTopSearch`. The search watcher uses `mAdapter` and
        // `mListView`, and `init` hands `mDialogText` to the index bar.
        init();
        initTopSearch();
        loadData();
    }




    private View searchBtn;
    private View searchLay;
    private View searchEmpty;
    private TextView cancelBtn;

    private JTClearableEditText editSearch;

    public void initTopSearch(){
        searchBtn = findViewById(R.id.tv_search);
        searchLay = findViewById(R.id.search_layout);
        searchEmpty = findViewById(R.id.search_empty);
        cancelBtn = (TextView) findViewById(R.id.cancel_button);
        editSearch = (JTClearableEditText) findViewById(R.id.address_search);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSearch();

            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires `onTextChanged` with empty text, which restores the full
                // list. `setNoSearch` then hides the empty-search view that the watcher just
                // showed.
                editSearch.getEditableText().clear();
                setNoSearch();
            }
        });

        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // With no customers loaded, typing changes nothing.
                if (!mCustomers.isEmpty()) {
                    if (s.length() > 0) {
                        searchEmpty.setVisibility(View.GONE);
                        // The key is trimmed and lower-cased, then matched as a substring of each
                        // lower-cased full name.
                        String w = String.valueOf(s).trim().toLowerCase();
                        MultChoiceCusActivity.this.search(w);
                    } else {
                        // An empty query puts the full list back. The list view is made visible
                        // again because a search with no hits may have hidden it.
                        mAdapter.clear();
                        mAdapter.addAll(mCustomers);
                        mAdapter.notifyDataSetChanged();
                        searchEmpty.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Returns the bar to its idle state: only the search button shows, and the keyboard is hidden.
     */
    private void setNoSearch(){
        cancelBtn.setVisibility(View.GONE);
        searchLay.setVisibility(View.GONE);
        searchBtn.setVisibility(View.VISIBLE);
        searchEmpty.setVisibility(View.GONE);
        getHelper().hideSoftInput(editSearch);
    }

    /**
     * Opens the search bar, focuses the input and shows the keyboard.
     */
    private void setSearch(){
        searchBtn.setVisibility(View.GONE);
        searchLay.setVisibility(View.VISIBLE);
        cancelBtn.setVisibility(View.VISIBLE);
        searchEmpty.setVisibility(View.VISIBLE);
        editSearch.requestFocus();
        getHelper().showSoftInputs(editSearch);
    }

    private OnItemClickListener listener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The dialog is dismissed first, so it is not left open behind the next screen.
            mSelectDialog.dismiss();
            // Each position is the index of its label in `CREATE_DIALOG_LABLES`. Position 1 starts
            // the camera; the other three open screens with request code 4.
            switch (position) {
                case 0: {
                    turnToActivity(CustomerEditActivity.class);
                    break;
                }
                case 1: {
                    scanBizCard();
                    break;
                }
                case 2: {
                    turnToActivity(BizCustomerCardActivity.class);
                    break;
                }
                case 3: {
                    turnToActivity(ContactsSelectActivity.class);
                    break;
                }
                default:
                    break;
            }

        }
    };

    /**
     * Holds the hits from the last search. It is cleared at the start of each search.
     */
    private List<Customer> searchLocalData = new ArrayList<Customer>();


    @Override
    protected int getLayoutResource() {
        return R.layout.biz_related_data_new;
    }

    /**
     * Called from `onCreate` and again after a customer is created. Each call queries customers
     * anew and builds a new adapter over them, so the list shows the latest data.
     */
    private void init() {
        mContactsScene = ContactsScene.getInstance(this);
        mCustomers.clear();
        mCustomers = mContactsScene.queryCustomers();
        sort(mCustomers);
        mListView = (StickyListHeadersListView) findViewById(R.id.list);
        mIndexBar = (SideBar) findViewById(R.id.sideBar);
        mAdapter = new MultUserAdapter(this, mCustomers);
        mListView.setOnItemClickListener(this);
        mListView.setOnStickyHeaderChangedListener(this);
        mListView.setOnStickyHeaderOffsetChangedListener(this);
        mListView.setDrawingListUnderStickyHeader(true);
        mListView.setAreHeadersSticky(true);
        mListView.setAdapter(mAdapter);
        mIndexBar = (SideBar) findViewById(R.id.sideBar);
        mIndexBar.setTextView(mDialogText);
        mIndexBar.setListView(mListView.getWrappedList());
        // The cast needs the wrapped list's adapter to implement `SectionIndexer`. Otherwise a
        // `ClassCastException` is thrown here.
        mIndexBar.setSectionIndexter((SectionIndexer) mListView.getWrappedList().getAdapter());

        SelectableAdapter<Integer> adapter = new SelectableAdapter<Integer>(this, CREATE_DIALOG_LABLES);
        mSelectDialog = new JTSelectableDialog(this);
        mSelectDialog.setListAdapter(adapter);
        mSelectDialog.setOnItemClickListener(listener);

        layout = (LinearLayout) findViewById(R.id.ll_layout);
        emtyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        LinearLayout lnEmt = (LinearLayout)findViewById(R.id.emt_ln1);
        // Tapping the empty-state area does the same as the header's right button: it opens the
        // create dialog.
        lnEmt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onHeaderRightClick();
            }
        });
        // Shows either the list container or the empty state, depending on whether any customers
        // came back.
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
        //新建客户
        mSelectDialog.show();
    }

    @Override
    protected void onDestroy() {
        windowManager.removeView(mDialogText);
        NoteApplication.bus.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long elementId) {
        // The item is read through the adapter passed in. While a search is active, the position
        // then refers to the filtered rows, not to `mCustomers`.
        Customer customer = (Customer) adapterView.getAdapter().getItem(index);
        ArrayList<Customer> contactArray = new ArrayList<Customer>();
        // Callers read the result as a list, even though this screen returns only one customer.
        contactArray.add(customer);

        JTIntent intent = new JTIntent();
        intent.putParcelableArrayListExtra("bellatro.intent.extra.CONTACT_ARRAY", contactArray);
        // `finish` is overridden below, so the type-dependent exit animation is applied here too.
        this.setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, long headerId) {
    }

    @Override
    public void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset) {
    }

    private void turnToActivity(Class<?> clazz) {
        // Request code 4 is also used after a card scan. Either path leads `onActivityResult` to
        // reload through `init`.
        Intent intent = new Intent(this, clazz);
        intent.putExtra("bellatro.intent.extra.SOURCE", "Shortcut");
        intent.putExtra("bellatro.intent.action.IS_DEIT", true);
        startSlideActivityResult(intent, 4);
    }

    /**
     * 搜索
     *
     * @param key
     */
    private void search(String key) {

        // A linear scan over every customer. For example, key "li" keeps "Li Lei" and "Allie" but
        // not "Bob".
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
            // With no hits, only the list view is hidden. The adapter keeps its previous rows
            // until the next search with hits or until the text is cleared.
            mListView.setVisibility(View.GONE);
        }

    }

    private void scanBizCard() {
        //使用系统相机
        mTempBizcardId = StringUtils.getUUID();
        mBizcardPath = ImageManager.getPhotoPath(this, "businessCard", Account.getAccount(this)
                .getUid(), mTempBizcardId);
        File bizcardFile = new File(mBizcardPath);
        Uri bizcardUri = Uri.fromFile(bizcardFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("bellatro.intent.extra.ANIM_RESOURCE", slide_start_anim);
        // `EXTRA_OUTPUT` makes the camera write the full-size image to this file instead of
        // returning a thumbnail.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, bizcardUri);
        startActivityForResult(intent, Constants.TAKE_CAPTURE_FROM_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than `RESULT_OK`, such as a cancelled camera, are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Constants.TAKE_CAPTURE_FROM_CAMERA:
                    //图片来自于相机
                    procedureFromCamera(new ParseBizcardCallback(), this);
                    break;
                case 4:
                    init();
                    break;
                default:
                    break;
            }
        }
    }

    public void procedureFromCamera(HttpCallback callBack, Context context) {
        try {
            // Compression failure is only logged. The code then goes on with whatever file is at
            // the path.
            BitmapUtil.compressBitmap2JPEG(mBizcardPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        File cardFile = new File(mBizcardPath);

        // The file may be missing if the camera did not save. In that case a toast replaces the
        // upload.
        if (cardFile != null && cardFile.exists()) {
            try {
                Uri uri = Uri.parse("file://" + mBizcardPath);
                byte[] file = Utils.getScaleScanCardPictureData(uri, this);
                // The loading dialog is shown before the asynchronous request.
                // `ParseBizcardCallback` dismisses it on success or failure.
                helper.showSimpleLoadDialog();
                mBizcardScene.analyzeBizcard(file, callBack);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "名片解析失败，请重试", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, R.string.error_system_camera_take_photo_no_saved, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Both outcomes dismiss the loading dialog that `procedureFromCamera` showed.
     */
    public class ParseBizcardCallback extends HttpCallbackAdapter {

        @Override
        public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
            helper.dismissSimpleLoadDialog();
            parseBizcradSuccess(responseContent);
        }

        @Override
        public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
            helper.dismissSimpleLoadDialog();
            Toast.makeText(MultChoiceCusActivity.this, R.string.scan_biz_card_failure, Toast.LENGTH_SHORT).show();
        }

        private void parseBizcradSuccess(HttpResponseBaseInfo responseContent) {

            BizCard bizcard = mBizcardScene.bizcardResponseSuccess(responseContent, mTempBizcardId);
            // A recognition status of 0 shows a failure toast. The editor still opens with
            // whatever card data came back.
            if (bizcard.getRecognitionStatus() == 0) {
                // 有可能没名片
                Toast.makeText(MultChoiceCusActivity.this, R.string.scan_biz_card_failure, Toast.LENGTH_SHORT).show();
            }
            Intent intent = new Intent(MultChoiceCusActivity.this, BizcardEditActivity.class);
            intent.putExtra("bellatro.intent.extra.BIZCARD_DATA", bizcard);
            intent.putExtra("bellatro.intent.action.IS_NEW_CUSTOMER", true);
            // Request code 4 makes `onActivityResult` call `init` when the editor returns
            // `RESULT_OK`.
            startSlideActivityResult(intent, 4);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

        }
    }

    @Subscribe
    public void onBusEvent(BusEvent event) {
        // Only the customer-add event reloads the list; other events are ignored.
        if (event == BusEvent.Customer_Add_Event) {
            init();
        }
    }

    public interface BizCardCallback {
        public void setBizCardInfo(String responseJson, String bizcardId);
    }

    public void finish() {
        super.finish();
        // The override runs after `super.finish()`. It takes effect only for the not-search type;
        // other callers keep the base class's transition.
        if (type == EXTRA_TYPE_NOT_SEARCH) {
            overridePendingTransition(R.anim.no_anim, R.anim.out_from_bottom);
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
        // A not-search caller gets the bottom slide-out animation; other callers go through
        // `finishWithSlide`.
        if (type == EXTRA_TYPE_NOT_SEARCH) {
            overridePendingTransition(R.anim.no_anim, R.anim.out_from_bottom);
        } else {
            finishWithSlide();
        }


    }
}
