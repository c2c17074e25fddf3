/*
 * Lets the user pick customers from a list sorted by the pinyin of the first two characters of
 * each name, and returns the picks to the caller. All customers are loaded from ContactsScene, and
 * those whose ids match the passed-in customers are flagged isChoose. The list is shown in a
 * sticky-header list with a side index bar, whose letter bubble is a WindowManager overlay.
 * Tapping a row toggles its flag and keeps choosedList in step, and the submit button returns
 * every flagged customer. A search box filters by full or company name. The new-customer dialog
 * starts edit, camera-scan, card-folder or phone-book flows, and their results come back through
 * onActivityResult by request code; mCardId and mCardPath tie a camera capture to its later card
 * parse.
 */
package com.bellatro.tcrm.contacts.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatro.baseframework.app.JTSelectableDialog;
import com.bellatro.baseframework.app.SelectableAdapter;
import com.bellatro.baseframework.util.BitmapUtil;
import com.bellatro.baseframework.widget.JTClearableEditText;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.biz.scenes.Dict;
import com.bellatro.tcrm.bizcard.scenes.BizCard;
import com.bellatro.tcrm.bizcard.scenes.BizcardScene;
import com.bellatro.tcrm.bizcard.ui.BizcardEditActivity;
import com.bellatro.tcrm.contacts.adapter.ChooseCustomerAdapter;
import com.bellatro.tcrm.contacts.scenes.Contacts;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.contacts.scenes.Customer;
import com.bellatro.tcrm.contacts.scenes.Opportunity;
import com.bellatro.tcrm.firm.scenes.Firm;
import com.bellatro.tcrm.net.HttpCallback;
import com.bellatro.tcrm.net.HttpCallbackAdapter;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.utils.ImageManager;
import com.bellatro.tcrm.utils.Logger;
import com.bellatro.tcrm.utils.MobclickAgentUtils;
import com.bellatro.tcrm.utils.PinyinUtil;
import com.bellatro.tcrm.utils.StringUtils;
import com.bellatro.tcrm.utils.Utils;
import com.bellatro.tcrm.widget.SideBar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView.OnStickyHeaderChangedListener;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView.OnStickyHeaderOffsetChangedListener;

/**
 * Lets the user tick customers from a pinyin-indexed list and returns them in
 * "bellatro.intent.extra.CONTACT_ARRAY". It can also create new customers by input, card scan, card
 * folder or phone book.
 */
public class ChooseCustomerActivity extends BaseActivity implements OnStickyHeaderChangedListener,
		OnStickyHeaderOffsetChangedListener, BaseContactsListFragment.BizCardCallback {

	/**
     * 根据触摸的位置显示的Dialog
     */
    private TextView mDialogText;

    /**
     * 快速索引条
     */
    private SideBar mIndexBar;
    
    /**
     * Holds the overlay TextView added in onCreate; onDestroy removes that view through this same
     * manager.
     */
    private WindowManager windowManager;
    
    /**
     * Request code for CustomerEditActivity when it is opened with card data from a scan; its
     * result appends the returned customer to the list.
     */
    private static final int REQUEST_ADD_CUS = 0;
    
    /**
     * Tells ParseBizcardCallback where a parsed card goes: BIZCARD_CARD opens BizcardEditActivity
     * with request 6, and BIZCARD_CUS opens CustomerEditActivity with REQUEST_ADD_CUS.
     */
    private static final int BIZCARD_CARD = 0;
	private static final int BIZCARD_CUS = 1;
    
	/**
	 * Labels of the create dialog, in the order that onItemClick switches on: position 0 is input,
	 * 1 is card scan, 2 is card folder and 3 is phone book.
	 */
	private static final Integer[] CREATE_DIALOG_LABLES = { R.string.customer_create_from_input,
		R.string.customer_create_from_bizcard, R.string.customer_create_from_bizcard_folder,
		R.string.customer_create_from_phone_book };
	protected JTSelectableDialog mSelectDialog;
	
	/**
	 * The full sorted customer list. The adapter is built on this same list, so the isChoose flags
	 * set on its items are the choice that submit reads.
	 */
	private List<Customer> list = new ArrayList<Customer>();
	/**
	 * Customers currently chosen, starting with those passed in; they are matched to list by id
	 * only.
	 */
	private List<Customer> choosedList = new ArrayList<Customer>();
	/**
	 * Filled on submit with each customer in list whose isChoose flag is set.
	 */
	private List<Customer> resultList = new ArrayList<Customer>();
	
	private StickyListHeadersListView lv;
	private ChooseCustomerAdapter adapter;
	private Button newCusBtn;
	
	/**
	 * Source for all customer and firm queries, fetched once in onCreate.
	 */
	private ContactsScene scene;
	private Context context;
	private String firmId;
	
	private View searchBtn, searchLay;
	private TextView cancelBtn;
	private JTClearableEditText editSearch;
	private View searchEmpty;
	/**
	 * Matches of the latest search. They are the same Customer objects as in list, so toggling a
	 * row while searching also flags it in the full list.
	 */
	private List<Customer> searchLocalData = new ArrayList<Customer>();
	
	/**
	 * Taken from the application in onCreate; setBizCardInfo forwards to it only when it is
	 * non-null.
	 */
	private NameCardActivity.BizCard2Callback bizCard2Callback;
	/**
	 * Set by scandCard before the camera starts, and read after the result to compress and upload
	 * the photo and to attach the parse to this id. Both are saved in onSaveInstanceState so they
	 * survive recreation while the camera is open.
	 */
	private String mCardId;
	private String mCardPath;
	
	@Override
	protected int getLayoutResource() {
		return R.layout.activity_choose_customer;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = this;
		// Restores the pending card id and path, so a camera result that arrives after recreation
		// can still find its file.
		if (savedInstanceState != null) {
			mCardId = savedInstanceState.getString("mCardId");
			mCardPath = savedInstanceState.getString("mCardPath");
		}
		scene = ContactsScene.getInstance(context);
		firmId = getIntent().getStringExtra("firmId");
		// Customers already chosen by the caller; the extra may be absent, which gives null.
		List<Customer> cs = getIntent().getParcelableArrayListExtra("customers");
		if (cs != null) {
			choosedList.addAll(cs);
		}
		
		windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        // The bubble is not focusable and not touchable, so the overlay never takes key or touch
        // input from the list under it.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                LayoutParams.TYPE_APPLICATION, LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        mDialogText = (TextView) View.inflate(this, R.layout.list_position, null);
        // Starts hidden; it is handed to the index bar in initView.
        mDialogText.setVisibility(View.INVISIBLE);
        windowManager.addView(mDialogText, lp);
		
        bizCard2Callback = NoteApplication.getInstance().bizCard2Callback;
        
		// Order matters: initData fills and flags list before initView builds the adapter on it,
		// and initTopSearch then uses lv and adapter.
		initData();
		initView();
		initTopSearch();
	}

	private void initTopSearch() {
        searchBtn = findViewById(R.id.tv_search);
        searchLay = findViewById(R.id.search_layout);
        searchEmpty = findViewById(R.id.search_empty);
        cancelBtn = (TextView)findViewById(R.id.cancel_button);
        editSearch = (JTClearableEditText)findViewById(R.id.address_search);
        
        searchBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSearch();
            }
        });
        
        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with an empty string, which restores the
                // full list; setNoSearch then hides the search views and the empty hint.
                editSearch.getEditableText().clear();
                setNoSearch();
            }
        });
        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	// With no customers loaded, typing has no effect.
            	if (!list.isEmpty()) {
            		if (s.length() > 0) {
            			
                        searchEmpty.setVisibility(View.GONE);
                        // Example: " Li " becomes "li". Input made only of spaces trims to "", and
                        // every name contains "", so all customers match.
                        String w = String.valueOf(s).trim().toLowerCase();

                        search(w);
                        
            		} else {
            			
                        searchEmpty.setVisibility(View.VISIBLE);
                        // Undoes the hiding that a search with no matches may have done.
                        lv.setVisibility(View.VISIBLE);
                        
                        // Re-marks every customer whose id appears in choosedList, then
                        // shows the full list again.
                        if (choosedList != null && choosedList.size() > 0) {
                			for (Customer c : choosedList) {
                				for (Customer cc : list) {
	                				if (c.id != null && c.id.equals(cc.id)) {
	                					cc.isChoose = true;
	                				}
                				}
                			}
                		}
                        
            			// Switches the adapter back from search results to the full list.
            			adapter.setDataList(list, true);
                    }
            	}
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

	private void setNoSearch() {
        cancelBtn.setVisibility(View.GONE);
        searchLay.setVisibility(View.GONE);
        searchBtn.setVisibility(View.VISIBLE);
        searchEmpty.setVisibility(View.GONE);
        // Reloads the full list only when the adapter is showing no rows.
        if (adapter.getCount() <= 0) {
        	adapter.setDataList(list, true);
        }
        getHelper().hideSoftInput(editSearch);
    }
    
    private void setSearch() {
        searchBtn.setVisibility(View.GONE);
        searchLay.setVisibility(View.VISIBLE);
        cancelBtn.setVisibility(View.VISIBLE);
        searchEmpty.setVisibility(View.VISIBLE);
        editSearch.requestFocus();
        getHelper().showSoftInputs(editSearch);
    }
    
    /**
     * Case-insensitive substring match on full name or company name. When nothing matches, the
     * list view is hidden and the adapter keeps its previous rows.
     */
    private void search(String key) {
    	searchLocalData.clear();
    	for (Customer c : list) {
    		if (c.getFullName().toLowerCase().contains(key) || c.getComName().toLowerCase().contains(key)) {
    			searchLocalData.add(c);
    		}
    	}
    	if (searchLocalData.size() > 0) {
    		lv.setVisibility(View.VISIBLE);
    		// Search results are passed with false, while the full list is always passed with
    		// true.
    		adapter.setDataList(searchLocalData, false);
    	} else {
    		lv.setVisibility(View.GONE);
    	}
    	
    }
    
	/**
	 * Sets up the header and the create dialog, then loads, sorts and flags the customers. It must
	 * run before initView.
	 */
	private void initData() {
		setHeaderLeftButtonAsBack();
		setHeaderTitle(R.string.biz_customers);
		setHeaderRightButton(R.string.submit);
		
		mSelectDialog = new JTSelectableDialog(context);
		// This local adapter belongs to the dialog and shadows the list adapter field.
		SelectableAdapter<Integer> adapter = new SelectableAdapter<Integer>(context, CREATE_DIALOG_LABLES);
		mSelectDialog.setListAdapter(adapter);
		mSelectDialog.setOnItemClickListener(listener);
		
		list.addAll(scene.queryAllCustomers());
		sort(list);
		
		// Matching is by id only; a passed-in customer with a null id never flags a row.
		if (choosedList != null && choosedList.size() > 0) {
			for (Customer c : choosedList) {
				for (Customer cc : list) {
    				if (c.id != null && c.id.equals(cc.id)) {
    					cc.isChoose = true;
    				}
    			}
			}
		}
		
	}
	
	/**
	 * Creates a fresh UUID card id and a photo path under the account's "businessCard" folder, and
	 * asks the camera to write the picture there. Request 13 leads to the new-customer parse and
	 * request 12 to the card-only parse.
	 */
	private void scandCard(boolean isNewCustomer) {
		String mTempBizcardId = StringUtils.getUUID();
        String mBizcardPath = ImageManager.getPhotoPath(this, "businessCard",
        		Account.getAccount(this).getUid(), mTempBizcardId);
        File bizcardFile = new File(mBizcardPath);
        Uri bizcardUri = Uri.fromFile(bizcardFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("bellatro.intent.extra.ANIM_RESOURCE", slide_start_anim);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, bizcardUri);
        // Stored before the camera starts, because onActivityResult and the parse callback read
        // these fields rather than the intent.
        mCardId = mTempBizcardId;
        mCardPath = mBizcardPath;
        if(isNewCustomer){
        	startActivityForResult(intent, 13);
        }else{
        	startActivityForResult(intent, 12);
        }
	}
	
	/**
	 * Closes the create dialog and starts the flow picked by its position.
	 */
	private OnItemClickListener listener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mSelectDialog.dismiss();
            switch(position){
        	case 0:
        		// Goes through turnToActivity, so the new customer returns under request 8.
        		turnToActivity(CustomerEditActivity.class);
        		MobclickAgentUtils.onEvent(context, "NewCustomer", "新建客户");
        		break;
        	case 1:
        		scandCard(true);
        		MobclickAgentUtils.onEvent(context, "ScanbusinesscardsAdd", "扫描名片添加");
        		break;
        	case 2:
        		// Started without a request code, so nothing from this screen comes back through
        		// onActivityResult.
        		Intent intent = new Intent(context, NameCardActivity.class);
        		startActivity(intent);
        		MobclickAgentUtils.onEvent(context, "AddfromContacts", "从名片夹添加");
        		break;
        	case 3:
        		turnToActivity(ContactsSelectActivity.class);
        		MobclickAgentUtils.onEvent(context, "Importfromcontacts", "从通讯录导入");
        		break;
        	}
        }
    };
    
    /**
     * Opens an editor in edit mode with request 8; a "data" customer in the result is appended to
     * the list.
     */
    private void turnToActivity(Class<?> clazz) {
        Intent intent = new Intent(context, clazz);
        intent.putExtra("bellatro.intent.extra.SOURCE", "Shortcut");
        intent.putExtra("bellatro.intent.action.IS_DEIT", true);
        startActivityForResult(intent, 8);
    }
	
	private void initView() {
		
		newCusBtn = (Button) findViewById(R.id.new_cus_btn);
		newCusBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mSelectDialog.show();
			}
		});
		
		lv = (StickyListHeadersListView) findViewById(R.id.list);
        lv.setOnStickyHeaderChangedListener(this);
        lv.setOnStickyHeaderOffsetChangedListener(this);
        lv.setDrawingListUnderStickyHeader(true);
        lv.setAreHeadersSticky(true);
        
        mIndexBar = (SideBar) findViewById(R.id.sideBar);
		mIndexBar.setTextView(mDialogText);
		// The index bar jumps within the plain ListView that the sticky-header list wraps.
		mIndexBar.setListView(lv.getWrappedList());
		// 快速索引条使用列表适配器的分区索引
	    mIndexBar.setSectionIndexter((SectionIndexer) lv.getWrappedList().getAdapter());
		
        
        // The adapter shares list itself, so later changes to list show after setDataList or
        // notifyDataSetChanged.
        adapter = new ChooseCustomerAdapter(context, list, onClickListener);
        
        // ChooseCustomerAdapter.mListFirm is static and shared; it is refilled here before the
        // adapter is attached, and again whenever the customer list is reloaded.
        setRefreshFirmData();
        
        lv.setAdapter(adapter);
	}
	
	@Override
	protected void onHeaderRightClick() {
		super.onHeaderRightClick();
		
		for (Customer c : list) {
			if (c.isChoose) {
				resultList.add(c);
			}
		}
		
		Intent intent = new Intent();
		// resultList is created as an ArrayList, so this cast holds.
		intent.putParcelableArrayListExtra("bellatro.intent.extra.CONTACT_ARRAY", (ArrayList<? extends Parcelable>) resultList);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	private OnClickListener onClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// The row position is stored as a tag on the clicked view and indexes the adapter's
			// current rows, which are either the search results or the full list.
			int p = (Integer) v.getTag(R.id.text1);
			List<Customer> tempList = adapter.getDataList();
			Customer tempCus = tempList.get(p);
			
			tempCus.isChoose = !tempCus.isChoose;
			// Keeps choosedList in step with the current choice, so later re-marking follows it.
			if (tempCus.isChoose) {
				// Adds without a duplicate check. Removal walks backwards so that removing one
				// entry does not skip the next one. Example: for [A(id1), B(id2), A(id1)],
				// unticking A removes index 2 and then index 0.
				choosedList.add(tempCus);
			} else {
				for (int i = choosedList.size() - 1; i >= 0; i--) {
					if (tempCus.id != null && tempCus.id.equals(choosedList.get(i).id)) {
						choosedList.remove(i);
					}
				}
			}
			
			adapter.notifyDataSetChanged();
			
		}
	};
	
	@Override
    protected <T> void sort(List<T> ts) {
        Collections.sort(ts, new NameComparator<T>());
    }

    /**
     * 按名称前两个字的拼音升序排序（联系人、名片、商机按姓名，公司按公司名）。
     */
    private class NameComparator<T> implements Comparator<T> {
        @Override
        public int compare(T t1, T t2) {
            String name1;
            String name2;
            if (t1 instanceof Contacts) {
                Contacts c1 = (Contacts) t1;
                Contacts c2 = (Contacts) t2;
                name1 = c1.getFullName();
                name2 = c2.getFullName();
            }else if(t1 instanceof BizCard){
            	BizCard bc1 = (BizCard) t1;
                BizCard bc2 = (BizCard) t2;
                name1 = bc1.getFullName();
                name2 = bc2.getFullName();
            } else if (t1 instanceof Opportunity) {
                Opportunity op1 = (Opportunity) t1;
                Opportunity op2 = (Opportunity) t2;
                name1 = op1.getFullName();
                name2 = op2.getFullName();
            }else if(t1 instanceof Firm){
            	Firm op1 = (Firm) t1;
                Firm op2 = (Firm) t2;
                name1 = op1.getCompanyName();
                name2 = op2.getCompanyName();
            }else {
                // Types not listed compare as equal; Collections.sort is stable, so their order
                // stays as it was.
                return 0;
            }
            // A null name is compared as an empty string.
            if (name1 == null) {
                name1 = "";
            }
            if (name2 == null) {
                name2 = "";
            }
            // Only the first two characters take part. Example: "Zhang" and "Zhao" both become
            // "Zh" and compare equal, so they keep their load order.
            int name1Length = name1.length();
            int name2Length = name2.length();
            if (name1Length > 1) {
                name1Length = 2;
            }
            name1 = name1.substring(0, name1Length);
            if (name2Length > 1) {
                name2Length = 2;
            }
            name2 = name2.substring(0, name2Length);
            // Uppercasing in Locale.US makes the comparison case-insensitive and independent of
            // the device locale.
            String pinyin1 = PinyinUtil.getPinyin(name1).toUpperCase(Locale.US);
            String pinyin2 = PinyinUtil.getPinyin(name2).toUpperCase(Locale.US);

            return pinyin1.compareTo(pinyin2);
        }
    }
	
	/**
	 * Empty: both listeners are registered in initView, but header changes need no action here.
	 */
	@Override
	public void onStickyHeaderChanged(StickyListHeadersListView l, View header,
			int itemPosition, long headerId) {
	}

	@Override
	public void onStickyHeaderOffsetChanged(
			StickyListHeadersListView l, View header, int offset) {
	}

	/**
	 * Replaces the contents of the static firm list with the current firms, keeping the same list
	 * object.
	 */
	private void setRefreshFirmData() {
		List<Firm> lis = scene.queryAllFirm();
		ChooseCustomerAdapter.mListFirm.clear();
		ChooseCustomerAdapter.mListFirm.addAll(lis);
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
		        case 12:
		            procedureFromCamera(new ParseBizcardCallback(BIZCARD_CARD), this);
		            break;
		        case 14:
		            // The chosen image is copied to mCardPath before it is parsed.
		            procedureFromGallery(data, new ParseBizcardCallback(BIZCARD_CARD), mCardPath);
		            break;
		        case 8:
		        	Customer customer = data.getParcelableExtra("data");
	                if (customer != null) {
		                // A customer added here is not flagged as chosen, and the list is
		                // re-sorted before it is shown.
		                list.add(customer);
		                sort(list);
		                setRefreshFirmData();
		                adapter.setDataList(list, true);
	                }
		            break;
		        case 13:
		            procedureFromCamera(new ParseBizcardCallback(BIZCARD_CUS), this);
		            break;
		        case REQUEST_ADD_CUS:
		        	Customer c = (Customer) data.getParcelableExtra("data");
                    if (c != null) {
                    	list.add(c);
                    	sort(list);
                    	setRefreshFirmData();
                    	adapter.setDataList(list, true);
                    }
		        	break;
		        // Result of BizcardEditActivity. Customers are re-queried into a fresh list, and the
		        // current choices are re-marked.
		        case 6:
		        	// Rebuilds list in place, because the adapter holds this same object.
		        	list.clear();
		        	list.addAll(scene.queryAllCustomers());
		    		sort(list);
		    		setRefreshFirmData();
		    		if (choosedList != null && choosedList.size() > 0) {
	        			for (Customer cus : choosedList) {
	        				for (Customer cc : list) {
		        				if (cus.id != null && cus.id.equals(cc.id)) {
		        					cc.isChoose = true;
		        				}
	        				}
	        			}
	        		} 
		    		adapter.setDataList(list, true);
		    		break;
                default:
                    break;
            }
        }
    }
    
    /**
     * The request value picks the follow-up screen. The loading dialog opened by
     * procedureFromCamera or procedureFromGallery is closed on success and on failure.
     */
    public class ParseBizcardCallback extends HttpCallbackAdapter {
	    private int request;

	    public ParseBizcardCallback(int request) {
	        this.request = request;
	    }

	    @Override
	    public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
	        switch (request) {
		        case BIZCARD_CARD:
		            getHelper().dismissSimpleLoadDialog();
		            parseBizcradSuccess(responseContent, BIZCARD_CARD);
		            break;
		        case BIZCARD_CUS:
		            getHelper().dismissSimpleLoadDialog();
		            parseBizcradSuccess(responseContent, BIZCARD_CUS);
		            break;
            }
	    }

	    @Override
	    public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
	    	getHelper().dismissSimpleLoadDialog();
	        Toast.makeText(context, R.string.bad_net_try_again_later, Toast.LENGTH_SHORT).show();
	    }

	    /**
	     * bizcardResponseSuccess builds the card under mCardId. A recognition status of 0 shows a
	     * failure toast, but the edit screen still opens with the card.
	     */
	    private void parseBizcradSuccess(HttpResponseBaseInfo responseContent, int type) {
	        BizCard bizcard = new BizcardScene(context).bizcardResponseSuccess(responseContent, mCardId);
	        if (bizcard.getRecognitionStatus() == 0) {
	            Toast.makeText(context, R.string.scan_biz_card_failure, Toast.LENGTH_SHORT).show();
	        } 
	        if (type == BIZCARD_CUS) {
			    Intent intent = new Intent(context, CustomerEditActivity.class);
	            intent.putExtra("bellatro.intent.extra.BIZCARD_DATA", bizcard);
	            intent.putExtra("bellatro.intent.action.IS_DEIT", true);
			    // Its result comes back as REQUEST_ADD_CUS, which appends the customer.
			    startSlideActivityResult(intent, REQUEST_ADD_CUS);
	        } else {
	            Intent intent = new Intent(context, BizcardEditActivity.class);
	            intent.putExtra("bellatro.intent.extra.BIZCARD_DATA", bizcard);
	            if(type == BIZCARD_CARD){
	            	intent.putExtra("bellatro.intent.action.IS_NEW_CUSTOMER", false);
	            }
	            // Its result comes back as request 6, which reloads every customer and flags the
	            // current choices again.
	            startActivityForResult(intent, 6);
	            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	        }
	    }
    }
    
    @Override
    public void setBizCardInfo(String id, String path, boolean isNewC, Dict dict) {
    	if (bizCard2Callback != null) {
    		bizCard2Callback.setBizCardInfo2(id, path, isNewC, dict);
    	}
    }
    
    /**
     * Works on mCardPath, not on an argument; the context parameter is used only for toasts. It
     * compresses the photo to JPEG in place, reads scaled bytes and sends them for recognition,
     * and the result arrives on callBack. With a null path it does nothing and shows no message.
     */
    public void procedureFromCamera(HttpCallback callBack, Context context) {
        String scanCardPath = mCardPath;
        Logger.e("chao", "" + scanCardPath);
        if (scanCardPath != null) {
            try {
                BitmapUtil.compressBitmap2JPEG(scanCardPath);
            } catch (IOException e) {
                // A failed compression is only logged; the upload is still tried with the file as
                // it is.
                e.printStackTrace();
            }
            File cardFile = new File(scanCardPath);
            if (cardFile != null && cardFile.exists()) {
                try {
                    Uri uri = Uri.parse("file://" + scanCardPath);
                    byte[] card = Utils.getScaleScanCardPictureData(uri, this);
                    // The dialog is shown only once the bytes are ready; an exception after this
                    // point shows the network toast.
                    getHelper().showSimpleLoadDialog();
                    BizcardScene scene = new BizcardScene(this);
                    scene.analyzeBizcard(card, callBack);
    
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, getResources().getString(R.string.bad_net_try_again_later), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, R.string.error_system_camera_take_photo_no_saved, Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    /**
     * Copies the chosen image to imagePath and then reads that copy. A result without a URI shows
     * a toast, and the upload is not tried.
     */
    public void procedureFromGallery(Intent data, HttpCallback callBack, String imagePath) {
        Uri uri = data.getData();
        if (uri != null) {
            File file = new File(imagePath);
            Utils.saveUriToFile(uri, file, this);
            try {
                uri = Uri.fromFile(file);
                byte[] card = Utils.getScaleScanCardPictureData(uri, this);
                getHelper().showSimpleLoadDialog();
                BizcardScene scene = new BizcardScene(this);
                scene.analyzeBizcard(card, callBack);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "名片解析失败，请重试", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, R.string.error_system_gallery_select_photo_no_saved, Toast.LENGTH_SHORT).show();
        }
    }
    

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreate, so a pending scan survives recreation.
		outState.putString("mCardId", mCardId);
		outState.putString("mCardPath", mCardPath);
	}

	@Override
	protected void onDestroy() {
		// The overlay was added directly to the WindowManager, so it is removed before the
		// activity goes away; otherwise the window would leak.
		windowManager.removeView(mDialogText);
		super.onDestroy();
	}
}
