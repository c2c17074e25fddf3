/*
 * Abstract fragment for a sticky-header contact list with a letter side bar and a floating letter
 * overlay, where each clicked row opens a detail screen chosen by the row object's type. onCreate
 * creates the overlay before onCreateView, because initView hands it to the side bar. Subclasses
 * supply the first adapter. Clicking a Dict row filters firms by group and replaces that adapter
 * with a FirmAdapter. The class also holds call, SMS and firm-row listeners, a delete/cancel
 * context menu, and an HTTP callback that opens the opportunity detail screen from a JSON
 * response.
 */
package com.bellatro.tcrm.contacts.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.bellatro.baseframework.app.JTSelectableDialog;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.base.ui.BaseFragment;
import com.bellatro.tcrm.biz.scenes.Dict;
import com.bellatro.tcrm.bizcard.scenes.BizCard;
import com.bellatro.tcrm.bizcard.ui.BizcardEditActivity;
import com.bellatro.tcrm.contacts.adapter.CustomerAdapter;
import com.bellatro.tcrm.contacts.adapter.CustomerGroupListAdapter;
import com.bellatro.tcrm.contacts.adapter.FirmAdapter;
import com.bellatro.tcrm.contacts.adapter.PhoneAdapter;
import com.bellatro.tcrm.contacts.scenes.Contacts;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.contacts.scenes.Customer;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.contacts.scenes.Opportunity;
import com.bellatro.tcrm.firm.scenes.Firm;
import com.bellatro.tcrm.firm.ui.FirmDetailActivity;
import com.bellatro.tcrm.me.scenes.MeScene;
import com.bellatro.tcrm.net.HttpCallback;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.permission.scene.PermissionFunc;
import com.bellatro.tcrm.utils.Logger;
import com.bellatro.tcrm.utils.MakeCallUtil;
import com.bellatro.tcrm.utils.MobclickAgentUtils;
import com.bellatro.tcrm.utils.PinyinUtil;
import com.bellatro.tcrm.widget.FirmMsgPop;
import com.bellatro.tcrm.widget.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView.OnStickyHeaderChangedListener;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView.OnStickyHeaderOffsetChangedListener;

/**
 * 联系人列表的基类
 */
public abstract class BaseContactsListFragment extends BaseFragment implements OnStickyHeaderOffsetChangedListener,
        OnStickyHeaderChangedListener, OnItemClickListener, HttpCallback
{

    private static final String TAG = BaseContactsListFragment.class.getSimpleName();
    /**
     * Tags the items this fragment adds to the context menu. onContextItemSelected uses it to tell
     * its own items from menu items created elsewhere.
     */
    private static final int CONTACTS_MENU_GROUP_ID = 101;
    // 是否已经注册上下文菜单
    private boolean registerContextMenu;
    public RelativeLayout llDiplayGroup;
    public ImageView img_arrow;
    /**
     * The public list and adapter fields are never assigned in this class, apart from tempList and
     * those set in the Dict branch of onItemClick. Subclasses fill them.
     */
    public List<Customer> customers;
    public List<Customer> tempList;
    public CustomerAdapter mListAdatper;
    public CustomerGroupListAdapter customerGroupListAdapter;
    /**
     * Group rows shown for the firm filter. Indexes in this list must match adapter positions,
     * because onItemClick marks dicts.get(position) as selected.
     */
    public List<Dict> dicts;
    public TextView tvgroup;
    /**
     * Scene singleton fetched in onCreate. The Dict branch of onItemClick reads all firms from it
     * before filtering by group.
     */
    private ContactsScene mContactsScene;
    public boolean isExpand = false;
    protected LinearLayout mLlTeamContactsOrFirm;
    protected TextView mTvTeamContactsOrFirm;
    protected SideBar mIndexBar;
    protected JTSelectableDialog mSelectDialog;
    /**
     * Group last chosen in the Dict branch of onItemClick. Its id selects which firms are listed.
     */
    public Dict di;
    public List<Firm> firms;
    public List<Firm> tempListFirm;
    public FirmAdapter mFirmListAdatper;
    /**
     * Window manager that holds the floating letter overlay from onCreate until onDestroy removes
     * it.
     */
    private WindowManager windowManager;
    /**
     * Overlay that shows the current index letter. It is handed to the side bar in initView, and
     * the fragment never shows it directly.
     */
    private TextView mDialogText;
    public TextView customerCount;
    protected LinearLayout empty_layout;
    public LinearLayout lnEmt;
    public TextView txEmt1;
    public TextView txEmt2;
    public TextView tvSelect;
    public TextView all_selected;
    private StickyListHeadersAdapter mAdapter;
    protected StickyListHeadersListView mListView;
    private ArrayList<String> calls;
    private Opportunity opportunity;
    /**
     * Pool log entries parsed in onHttpSuccess and sent to the opportunity detail screen along
     * with call times.
     */
    private ArrayList<Opportunity> pools;
    public View view_line;
    private ContactsScene contactsScene;
    // 群组布局
    public RelativeLayout group_label;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContactsScene = ContactsScene.getInstance(mActivity);
        windowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        // Flags let the overlay float above the app without taking focus or touches, so scrolling
        // and tapping the list still work while it is shown. The translucent format allows a
        // see-through background.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        tempList = new ArrayList<Customer>();

        // Starts invisible. It is added to the window once here and removed in onDestroy, so every
        // add has a matching remove.
        mDialogText = (TextView) View.inflate(mActivity, R.layout.list_position, null);
        mDialogText.setVisibility(View.INVISIBLE);
        windowManager.addView(mDialogText, lp);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.contacts_list, container, false);
        initView(view);
        return view;
    }

    /**
     * Binds views and wires the sticky list. getHeadersAdapter is called here, so subclasses must
     * be ready to build their adapter by the time onCreateView runs.
     */
    private void initView(View view)
    {
        mListView = (StickyListHeadersListView) view.findViewById(android.R.id.list);
        mIndexBar = (SideBar) view.findViewById(R.id.sideBar);

        llDiplayGroup = (RelativeLayout) view.findViewById(R.id.llDiplayGroup);
        tvgroup = (TextView) view.findViewById(R.id.tvgroup);
        img_arrow = (ImageView) view.findViewById(R.id.img_arrow);
        customerCount = (TextView) view.findViewById(R.id.customerCount);
        tvSelect = (TextView) view.findViewById(R.id.tvSelect);
        all_selected = (TextView) view.findViewById(R.id.all_selected);
        view_line = view.findViewById(R.id.view_line);
        group_label = (RelativeLayout) view.findViewById(R.id.group_label);
        // Registers only when registerForContextMenu() was called earlier. After onDestroy resets
        // the flag, a later view will not register unless it is called again.
        if (registerContextMenu)
        {
            registerForContextMenu(mListView);
		}

        empty_layout = (LinearLayout) view.findViewById(R.id.empty_layout);

        mAdapter = getHeadersAdapter();
        mListView.setOnItemClickListener(this);
        mListView.setOnStickyHeaderChangedListener(this);
        mListView.setOnStickyHeaderOffsetChangedListener(this);
        // The list draws under the sticky header. Together with the alpha change in
        // onStickyHeaderOffsetChanged, this fades the header over the rows as the next one pushes
        // it up.
        mListView.setDrawingListUnderStickyHeader(true);
        mListView.setAreHeadersSticky(true);
        mListView.setAdapter(mAdapter);

        mIndexBar = (SideBar) view.findViewById(R.id.sideBar);
        mIndexBar.setTextView(mDialogText);
        // The side bar drives the plain ListView inside the sticky wrapper. It casts that list's
        // adapter to SectionIndexer, so the subclass adapter must implement it or this cast
        // throws.
        mIndexBar.setListView(mListView.getWrappedList());
        mIndexBar.setSectionIndexter((SectionIndexer) mListView.getWrappedList().getAdapter());

        mSelectDialog = new JTSelectableDialog(mActivity);
        mLlTeamContactsOrFirm = (LinearLayout) view.findViewById(R.id.ll_team_contacts_or_firm);
        mTvTeamContactsOrFirm = (TextView) view.findViewById(R.id.tv_team_contacts_or_firm);
    }

    /**
     * Supplies the initial list adapter. It must also implement SectionIndexer for the side bar
     * cast in initView.
     */
    protected abstract StickyListHeadersAdapter getHeadersAdapter();

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // The callback is set only when the host activity implements the interface. Otherwise
            // mBizCardCallback stays null and users must check for that.
            if (activity instanceof BizCardCallback)
            {
                mBizCardCallback = (BizCardCallback) activity;
            }
        } catch (ClassCastException e)
        {
            throw new ClassCastException("must implement BizCardCallback.");
		}

    }

    protected BizCardCallback mBizCardCallback;

    /**
     * Lets the host activity receive a chosen card id, image path, firm flag and group.
     */
    public static interface BizCardCallback
    {
        public void setBizCardInfo(String cardId, String cardPath, boolean needFirm, Dict di);
    }

    /**
     * Empty hook that subclasses override for their header's right button.
     */
    public void operateHeaderRightButton()
    {
    }

    /**
     * Called for the delete context item with the long-pressed row's info. It does nothing unless
     * overridden.
     */
    protected void operateContextMenu(AdapterView.AdapterContextMenuInfo info)
    {
    }

    @TargetApi(11)
    @Override
    public void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, long headerId)
    {
        // Restores full opacity whenever a new header becomes sticky, because the previous one may
        // have been faded by the offset listener.
        header.setAlpha(1);
    }

    @TargetApi(11)
    @Override
    public void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset)
    {
        if (Build.VERSION.SDK_INT >= 11)
        {
            // Fades the header in proportion to how far it is pushed. For example, a 40-pixel
            // header at offset 10 gets alpha 1 - 10/40 = 0.75, and offset 0 gives full opacity.
            header.setAlpha(1.0f - (offset / (float) header.getMeasuredHeight()));
        }
    }

    protected void showIndexBar(boolean show)
    {
        mIndexBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Sorts in place by the leading characters of each item's name, as defined by NameComparator.
     */
    protected <T> void sort(List<T> ts)
    {
        Collections.sort(ts, new NameComparator<T>());
    }

    /**
     * Picks the name getter from the first argument's type, and casts the second argument to the
     * same type. A list must therefore hold one of the four supported types only. Items of any
     * other type compare equal and keep their relative order, since Collections.sort is stable.
     */
    private class NameComparator<T> implements Comparator<T>
    {

        @SuppressWarnings({
                "rawtypes", "unchecked"
        })
        @Override
        public int compare(T t1, T t2)
        {
            String name1 = null, name2 = null;
            if (t1 instanceof Contacts)
            {
                Contacts c1 = (Contacts) t1;
                Contacts c2 = (Contacts) t2;
                name1 = c1.getFullName();
                name2 = c2.getFullName();
            } else if (t1 instanceof BizCard)
            {
                BizCard bc1 = (BizCard) t1;
                BizCard bc2 = (BizCard) t2;
                name1 = bc1.getFullName();
                name2 = bc2.getFullName();
            } else if (t1 instanceof Opportunity)
            {
                Opportunity op1 = (Opportunity) t1;
                Opportunity op2 = (Opportunity) t2;
                name1 = op1.getFullName();
                name2 = op2.getFullName();
            } else if (t1 instanceof Firm)
            {
                Firm op1 = (Firm) t1;
                Firm op2 = (Firm) t2;
                name1 = op1.getCompanyName();
                name2 = op2.getCompanyName();
            } else
                return 0;

            // A missing name becomes empty, so it converts to an empty key and sorts before any
            // non-empty key.
            if (name1 == null) name1 = "";
            if (name2 == null) name2 = "";

            int name1Length = name1.length();
            int name2Length = name2.length();

            // Only the first two characters take part. For example "Annabel" and "Anne" both
            // reduce to "An" and compare equal, so their order after sorting is their input order.
            // Names of length 0 or 1 are used whole.
            if (name1Length > 1) name1Length = 2;
            if (name2Length > 1) name2Length = 2;

            name1 = name1.substring(0, name1Length);
            name2 = name2.substring(0, name2Length);

            // Converts the truncated prefix through PinyinUtil and uppercases with a fixed locale,
            // so the order does not depend on the device language.
            name1 = PinyinUtil.getPinyin(name1).toUpperCase(Locale.US);
            name2 = PinyinUtil.getPinyin(name2).toUpperCase(Locale.US);

            return name1.compareTo(name2);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Removes the overlay added in onCreate, then clears the context-menu flag so a recreated
        // view does not re-register unless asked.
        WindowManager windowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        windowManager.removeView(mDialogText);
        unregisterForContextMenu();
    }

    /**
     * Only sets a flag. It has effect only when called before initView, which does the actual
     * registration.
     */
    public void registerForContextMenu()
    {
        registerContextMenu = true;

    }

    public void unregisterForContextMenu()
    {
        registerContextMenu = false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The row object's runtime type chooses the target screen. Customer and BizCard rows open
        // only when the permission check passes, and types not listed here do nothing.
        Object data = parent.getAdapter().getItem(position);
        Intent intent = new Intent();
        if (data instanceof Customer)
        {
            if (PermissionFunc.hasCustomerViewPermission(true))
            {
                Customer customer = (Customer) data;
                intent.setClass(mActivity, CustomerDetailActivity.class);
                intent.putExtra("bellatro.intent.extra.CONTACT", customer);
                System.err.println(customer.toString());
                startActivityWithSlide(intent);
            }
        } else if (data instanceof Firm)
        {
            Firm firm = (Firm) data;
            intent.setClass(mActivity, FirmDetailActivity.class);
            intent.putExtra("bellatro.intent.extra.CONTACT", firm);
            startActivityWithSlide(intent);
		} else if (data instanceof Member)
        {
            Member member = (Member) data;
            intent.setClass(mActivity, ContactProfileActivity.class);
            intent.putExtra("bellatro.intent.extra.CONTACT", member);
            startActivityWithSlide(intent);
        } else if (data instanceof BizCard)
        {
            if (PermissionFunc.hasBizcardViewPermission(true))
            {
                BizCard card = (BizCard) data;
                intent.setClass(mActivity, BizcardEditActivity.class);
                intent.putExtra("bellatro.intent.extra.BIZCARD_DATA", card);
                intent.setAction("bellatro.intent.action.UPDATE");
                startActivityWithSlide(intent);
            }
        } else if (data instanceof Opportunity)
        {
            // Kept in a field and started for a result with request code 114, so the host can
            // react when the detail screen closes.
            opportunity = (Opportunity) data;
            Intent intent1 = new Intent(mActivity, OpportunityDetailActivity.class);
            intent1.putExtra("bellatro.intent.action.OPPORTUNITY_DATA", opportunity);
            this.startActivityWithSlideForResult(intent1, 114);
        } else if (data instanceof Dict)
        {
            // Selecting a group marks only the clicked Dict as selected. This relies on dicts
            // matching adapter positions one to one.
            di = (Dict) data;
            img_arrow.setImageResource(R.drawable.arrow_down_green);

            for (int i = 0; i < dicts.size(); i++)
            {
                dicts.get(i).isSelected = false;
            }
            dicts.get(position).isSelected = true;
            List<Firm> mFirms = mContactsScene.queryFirms();
            firms = new ArrayList<Firm>();

            // Group id "0" lists firms that have no group id. Any other id lists firms whose group
            // id equals it. For example, with firms grouped "3", null and "3", choosing "3" yields
            // two firms and choosing "0" yields one.
            if (!di.id.equals("0"))
            {
                for (int j = 0; j < mFirms.size(); j++)
                {
                    Firm firm = mFirms.get(j);
                    if (firm.getGroupId() == null)
                    {
                        continue;
                    }

                    if (firm.getGroupId().equals(di.id))
                    {
                        firms.add(firm);
                    }
                }
            } else
            {
                for (int j = 0; j < mFirms.size(); j++)
                {
                    Firm firm = mFirms.get(j);
                    if (firm.getGroupId() == null)
                    {
                        firms.add(firm);
                    }
                }
            }
            // tempListFirm and firms now share the same list object.
            tempListFirm = firms;
            // lnEmt, txEmt1 and txEmt2 are not assigned in this class. They must be set before a
            // Dict row is clicked, or the empty branch fails.
            if (firms.size() == 0)
            {
                empty_layout.setVisibility(View.VISIBLE);
                lnEmt.setVisibility(View.GONE);
                txEmt2.setVisibility(View.GONE);
                txEmt1.setText(getString(R.string.group_no_customer_yet));
                mListView.setVisibility(View.GONE);
                group_label.setVisibility(View.GONE);
            } else
            {
                empty_layout.setVisibility(View.GONE);

                group_label.setVisibility(View.GONE);
                view_line.setVisibility(View.GONE);
                showIndexBar(true);
                mListView.setVisibility(View.VISIBLE);
                mFirmListAdatper = new FirmAdapter(mActivity, firms);
                mFirmListAdatper.onFirmClickListener = onFirmClickListener;
                mFirmListAdatper.onFirmMsgClickListener = onFirmMsgClickListener;
                // Replacing the adapter changes the wrapped list's adapter, so the side bar's
                // section indexer is reset from it on the next line. FirmAdapter must implement
                // SectionIndexer for that cast.
                mListView.setAdapter(mFirmListAdatper);
                mIndexBar.setSectionIndexter((SectionIndexer) mListView.getWrappedList().getAdapter());

            }

            // Marks the group panel as collapsed once a group has been chosen.
            isExpand = false;
        }

    }

    /**
     * Each view using this listener must carry the firm id as its plain tag.
     */
    protected View.OnClickListener onFirmMsgClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            Logger.e("demo", "sdf");
            String firmId = (String) v.getTag();
            new FirmMsgPop(mActivity, firmId).showPop();
        }
    };
    /**
     * Reads the Firm from the tag keyed by R.id.text1, not the plain tag. The detail screen
     * receives an extra marking that it was opened from the firm list.
     */
    protected View.OnClickListener onFirmClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Firm firm = (Firm) v.getTag(R.id.text1);
            Intent intent = new Intent();
            intent.setClass(mActivity, FirmDetailActivity.class);
            intent.putExtra("bellatro.intent.extra.CONTACT", firm);
            intent.putExtra("isFromFirmList", true);
            startActivityWithSlide(intent);
        }
    };

    // 点击打电话的监听
    View.OnClickListener onTelClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            MobclickAgentUtils.onEvent(getActivity(), "Call", "拨打电话");
            // The view's tag must be the row's Customer. A null tag does nothing.
            Customer c = (Customer) v.getTag();
            if (c != null)
            {
                List<String> phones = new ArrayList<String>();
                // Extra numbers come from the JSON in extField. Unparsable JSON is only logged,
                // and then only the mobile number is considered.
                String ext = c.extField;
                JSONObject jsonObject = null;
                String homePhone = "";
                String officePhone = "";
                if (ext != null && ! ext.equals(""))
                {
                    try
                    {
                        jsonObject = new JSONObject(ext);
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                if (jsonObject != null)
                {
                    homePhone = jsonObject.optString("homephone", "");
                    officePhone = jsonObject.optString("officephone", "");
                }
                // Collects up to three non-blank numbers in the order mobile, home, office,
                // storing each as it is, untrimmed.
                if (c.getMobilePhone() != null && ! "".equals(c.getMobilePhone().trim()))
                {
                    phones.add(c.getMobilePhone());
                }
                if (homePhone != null && ! "".equals(homePhone.trim()))
                {
                    phones.add(homePhone);
                }
                if (officePhone != null && ! "".equals(officePhone.trim()))
                {
                    phones.add(officePhone);
                }
                // Exactly one number dials directly. Zero or several numbers open the picker
                // dialog, which is empty when no number was found.
                if (phones.size() == 1)
                {
                    MakeCallUtil.makeCall(mActivity, getFragmentManager(), Account.getAccount(mActivity).mobile, phones.get(0), c.id);
                } else
                {
                    // The picker is a bottom-anchored dialog without a title, and a touch outside
                    // does not close it. It is kept in mPhoneDialog so the cancel button and
                    // phoneItemClickListener can dismiss it.
                    mPhoneDialog = new Dialog(mActivity, android.R.style.Theme_Dialog);
                    mPhoneDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Window dilogWindow = mPhoneDialog.getWindow();
                    dilogWindow.setGravity(Gravity.BOTTOM);
                    dilogWindow.setBackgroundDrawableResource(android.R.color.white);
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    mPhoneDialog.setCanceledOnTouchOutside(false);
                    View view = LayoutInflater.from(mActivity).inflate(R.layout.phone_dialog, null);
                    TextView cancel = (TextView) view.findViewById(R.id.cancel);
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            mPhoneDialog.dismiss();
                        }
                    });
                    // A local list inside the dialog, separate from the fragment's mListView
                    // field.
                    ListView mListView = (ListView) view.findViewById(R.id.phnone_list);
                    PhoneAdapter adapter = new PhoneAdapter(mActivity, phones);
                    mListView.setAdapter(adapter);
                    mListView.setOnItemClickListener(new phoneItemClickListener(c));

                    mPhoneDialog.addContentView(view, params);
                    mPhoneDialog.show();
                }
            }

        }
    };

    /**
     * Most recent phone picker dialog. It is replaced each time the picker is shown.
     */
    protected Dialog mPhoneDialog;

    /**
     * Binds the chosen customer to the picker so the call is logged against that customer's id.
     */
    class phoneItemClickListener implements OnItemClickListener
    {
        private Customer c;

        public phoneItemClickListener(Customer c)
        {
            this.c = c;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            mPhoneDialog.dismiss();
            // PhoneAdapter items are the number strings collected in onTelClickListener.
            String number = (String) parent.getAdapter().getItem(position);
            MakeCallUtil.makeCall(mActivity, getFragmentManager(), Account.getAccount(mActivity).mobile, number, c.id);
        }

    }

    View.OnClickListener onMessageClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            MobclickAgentUtils.onEvent(getActivity(), "Sendmessages", "发送短信");
            Customer c = (Customer) v.getTag();
            if (c != null)
            {
                // Opens an SMS composer for the mobile number with an empty body. A null mobile
                // number ends up in the URI as the text "null".
                Uri uri = Uri.parse("smsto:" + c.getMobilePhone());
                Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                it.putExtra("sms_body", "");
                startActivity(it);
            }
        }
    };

    @Override
    public void startActivityWithSlide(Intent intent)
    {
        // Any navigation from this fragment also closes the selection dialog if it is showing, so
        // it is not left over the list on return.
        super.startActivityWithSlide(intent);
        if (mSelectDialog != null && mSelectDialog.isShowing())
        {
            mSelectDialog.dismiss();
        }
    }

    @Override
    public void onCreateContextMenu(android.view.ContextMenu menu, View v, android.view.ContextMenu.ContextMenuInfo menuInfo)
    {
        // Both items use this fragment's group id, which onContextItemSelected checks first.
        menu.add(CONTACTS_MENU_GROUP_ID, R.id.delete, 0, R.string.delete);
        menu.add(CONTACTS_MENU_GROUP_ID, R.id.cancel, 0, R.string.cancel);
        menu.setHeaderTitle(R.string.operation);

        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        int groupId = item.getGroupId();
        boolean isHandle = true;
        // Items from other groups return false, so other handlers can process them. In this group,
        // delete goes to operateContextMenu and cancel just consumes the event.
        if (groupId == CONTACTS_MENU_GROUP_ID)
        {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            switch (item.getItemId())
            {
                case R.id.delete:
                    operateContextMenu(info);
                    break;
                case R.id.cancel:
                    break;
                default:
                    isHandle = super.onContextItemSelected(item);
                    break;
            }
        } else
        {
            isHandle = false;
        }

        return isHandle;
    }

    @Override
    public int getRequestId()
    {
        // Request id reported to the HTTP layer is always 0.
        return 0;
    }

    @Override
    public void onFinish(int requestId)
    {

    }

    @Override
    public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent)
    {
        // A response that reports failure is sent to onHttpFailtrue, which checks for an invalid
        // token.
        if (responseContent.isSuccess())
        {
            JsonParser mParser = new JsonParser();
            String data = ((HttpResponseStringInfo) responseContent).getData();
            JsonObject jsonObject = mParser.parse(data).getAsJsonObject();
            // Each poolog entry must contain numeric operTime and type. Only those two fields are
            // copied into a new Opportunity.
            JsonElement poologsElement = jsonObject.get("poologs");
            if (poologsElement != null)
            {
                JsonArray poologs = poologsElement.getAsJsonArray();
                pools = new ArrayList<Opportunity>();
                Opportunity opportunity = null;
                for (JsonElement element : poologs)
                {
                    opportunity = new Opportunity();
                    JsonObject poolog = element.getAsJsonObject();
                    long operTime = poolog.get("operTime").getAsLong();
                    int type = poolog.get("type").getAsInt();
                    opportunity.setOperTime(operTime);
                    opportunity.setType(type);
                    pools.add(opportunity);
                }
            }
            // Call records are reduced to their createTime values as decimal strings. For example,
            // 1500 becomes "1500".
            JsonElement callElement = jsonObject.get("callRecords");
            if (callElement != null)
            {
                JsonArray callRecords = callElement.getAsJsonArray();
                calls = new ArrayList<String>();
                for (JsonElement element : callRecords)
                {
                    JsonObject call = element.getAsJsonObject();
                    long callTime = call.get("createTime").getAsLong();
                    calls.add(callTime+"");
                }
            }
            // Opens the detail screen with the parsed opportunity, call times and pool logs.
            // Arrays missing from this response leave the calls and pools fields holding whatever
            // they held before.
            Intent intent = new Intent(mActivity, OpportunityDetailActivity.class);
            intent.putExtra("bellatro.intent.action.OPPORTUNITY_DATA", opportunity);
            intent.putStringArrayListExtra("bellatro.intent.action.CALL_TIME", calls);
            intent.putExtra("bellatro.intent.action.POOL_LOG", pools);
            startActivityWithSlide(intent);
        } else
        {
            onHttpFailtrue(requestId, null, responseContent);
        }
    }

    @Override
    public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent)
    {
        // Only the first error is examined. An invalid token shows a long toast and signs the user
        // out, and every other error is ignored here.
        if (! responseContent.isSuccess())
        {
            HttpResponseBaseInfo.Error e = responseContent.getErrors().get(0);
            String id = e.getMessgeId();
            if ("user.token.invalid".equals(id))
            {
                Toast.makeText(mActivity, "您的账号已在其他设备登录", Toast.LENGTH_LONG).show();
                MeScene mMeScene = new MeScene(mActivity);
                mMeScene.signOut(mActivity);
                return;
            }
        }

    }
}
