/*
 * Fills list rows for project records (Biz) with name, price, products, numbered state, importance
 * star, share icon, related firm names and a reported marker. The adapter keeps its own copy of
 * the records: setBizs replaces the contents and notifies the list, while clear empties it without
 * notifying. When remark is empty, tapping a star flips the record's important flag and saves it
 * through BizScene, with the row's listener acting as the HTTP callback. If the save returns true,
 * the listener updates the star, stores a follow record and posts it on the application bus; if it
 * returns false, the flag is put back. State names come from a SparseArray loaded from AppConfig,
 * which setBizStatus can replace.
 */
package com.bellatro.tcrm.biz.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.app.BusEvent;
import com.bellatro.tcrm.app.Constants;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.app.systemConfig.AppConfig;
import com.bellatro.tcrm.app.systemConfig.BizState;
import com.bellatro.tcrm.biz.scenes.Biz;
import com.bellatro.tcrm.biz.scenes.BizScene;
import com.bellatro.tcrm.biz.scenes.FollowRecord;
import com.bellatro.tcrm.biz.ui.BizEditActivity;
import com.bellatro.tcrm.contacts.scenes.Customer;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.me.scenes.MeScene;
import com.bellatro.tcrm.net.HttpCallback;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.task.scenes.Task;
import com.bellatro.tcrm.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class BizAdapter extends BaseAdapter {
    private static final String TAG = BizAdapter.class.getSimpleName();

    private Context mContext;

    /**
     * Private copy; the constructor copies the caller's list, so later changes to that list do not
     * show here.
     */
    private List<Biz> bizs = new ArrayList<Biz>();

    /**
     * Account and user info are read once in the constructor and supply the creator fields of
     * follow records.
     */
    private Account maccount;

    private Member userInfo;

    private BizScene bizScene;

    /**
     * Reassigned on every getView call; holds the tasks of the row drawn most recently.
     */
    private List<Task> mTasks;

    /**
     * Keyed by state id, which is the value of biz.getBizState().
     */
    private SparseArray<BizState> mBizStates;

    /**
     * When true, getView disables the star; getView itself never enables it again.
     */
    private boolean improtantNoEnable;

    /**
     * Empty by default; any other value from the three-argument constructor stops getView from
     * attaching the star listener.
     */
    private String remark = "";

    public BizAdapter(Context context, List<Biz> list) {
        this.bizs.addAll(list);
        this.mContext = context;
        mBizStates = AppConfig.getInstance(context).getBizStateSparaseArray();
        bizScene = new BizScene(mContext);
        MeScene meScene = new MeScene(context);
        userInfo = meScene.getUseryInfo();
        maccount = Account.getAccount(mContext);

    }

    /**
     * remark must not be null, because getView calls equals on it.
     */
    public BizAdapter(Context context, List<Biz> list, String remark) {
        this(context, list);
        this.remark = remark;
    }

    public void setBizs(List<Biz> bizList) {
        bizs.clear();
        bizs.addAll(bizList);
        notifyDataSetChanged();
    }

    public List<Biz> getBizs() {
        return bizs;
    }


    /**
     * Does not call notifyDataSetChanged, so the caller must refresh the list.
     */
    public void clear() {
        bizs.clear();
    }


    @Override
    public int getCount() {
        return bizs.size();
    }

    @Override
    public Biz getItem(int pos) {
        return bizs.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The id is only the position, so it changes whenever the list changes.
        return pos;
    }

    @Override
    public View getView(int pos, View convert, ViewGroup parent) {
        ViewHolder holder;
        // Inflates and caches the child views only for a new row; recycled rows reuse the holder
        // kept in their tag.
        if (convert == null) {
            holder = new ViewHolder();
            convert = View.inflate(mContext, R.layout.item_biz, null);
            holder.tvBizName = (TextView) convert.findViewById(R.id.tvBizName);
            holder.tvBizRelatedCustomers = (TextView) convert.findViewById(R.id.tvBizRelatedCustomers);
            holder.tvBizStateNumber = (TextView) convert.findViewById(R.id.tvBizStateNumber);
            holder.tvBizStateText = (TextView) convert.findViewById(R.id.tvBizStateText);
            holder.imgBizImportant = (ImageView) convert.findViewById(R.id.important);
            holder.bizShare = (ImageView) convert.findViewById(R.id.biz_share);
            holder.reported = (ImageView) convert.findViewById(R.id.reported);
            holder.bizMoney = (TextView) convert.findViewById(R.id.biz_money);
            holder.bizProduct = (TextView) convert.findViewById(R.id.tv_product);
            convert.setTag(holder);
        } else {
            holder = (ViewHolder) convert.getTag();
        }
        Biz biz = getItem(pos);
        // A new listener is built on each bind, so it captures the record now shown in the
        // recycled row.
        if (remark.equals("")) {
            holder.imgBizImportant.setOnClickListener(new myOnclickListener(biz, holder.imgBizImportant));
        }
        if (improtantNoEnable) {
            holder.imgBizImportant.setEnabled(false);
        }
        holder.tvBizName.setText(biz.getName());
        // A null or empty price shows as "￥ 0", and "12.5" shows as "￥ 12.5".
        holder.bizMoney.setText(biz.getPrice() != null && !biz.getPrice().equals("") ? "￥ " + biz.getPrice() : "￥ 0");
        String product = "";
        // Names are joined with a trailing comma that is then cut off, so A and B give "A,B"; no
        // products gives an empty string.
        if (biz.getProducts() != null && biz.getProducts().size() > 0) {
            for (int i = 0; i < biz.getProducts().size(); i++) {
                product = product + biz.getProducts().get(i).getName() +
                        ",";
            }
            product = product.substring(0, product.length() - 1);
        }
        holder.bizProduct.setText(product);
        //设置状态
        int bizStateId = biz.getBizState();
        // Ids 1 to 20 pick a background from bizstateNumberImageIds at index id-1, so id 3 uses
        // index 2; higher ids get white. Both labels are hidden when the map has no entry for the
        // id or the entry has no name.
        if (bizStateId > 0) {
            BizState bizState = mBizStates.get(bizStateId);
            holder.tvBizStateNumber.setText(bizStateId + "");
            if (bizStateId > 0 && bizStateId <= 20) {
                holder.tvBizStateNumber.setBackgroundResource(Constants.bizstateNumberImageIds[bizStateId - 1]);
            } else {
                holder.tvBizStateNumber.setBackgroundColor(mContext.getResources().getColor
                        (R.color.white));
            }
            if (bizState == null || bizState.getName() == null) {
                holder.tvBizStateText.setVisibility(View.INVISIBLE);
                holder.tvBizStateNumber.setVisibility(View.INVISIBLE);
            } else {
                holder.tvBizStateText.setVisibility(View.VISIBLE);
                holder.tvBizStateNumber.setVisibility(View.VISIBLE);
                holder.tvBizStateText.setText(bizState.getName());
            }
        } else {
            // A state id of zero or less clears both labels and whitens the number background.
            holder.tvBizStateText.setText("");
            holder.tvBizStateNumber.setText("");
            holder.tvBizStateNumber.setBackgroundColor(mContext.getResources().getColor(R.color
                    .white));
        }
        //设置是否重要
        if (biz.isImportant()) {
            holder.imgBizImportant.setImageResource(R.drawable.ic_star_orange);
        } else {
            holder.imgBizImportant.setImageResource(R.drawable.ic_star_grey);
        }
        mTasks = bizScene.queryTask(biz.id);

        //设置共享图标
        if (TextUtils.isEmpty(biz.getShareUserIds())) {
            holder.bizShare.setImageResource(R.drawable.biz_share_not_icon);
        } else {
            holder.bizShare.setImageResource(R.drawable.biz_share_icon);
        }
        biz.getCustomers();
        if (!TextUtils.isEmpty(biz.getFirmNames())) {
            holder.tvBizRelatedCustomers.setText(biz.getFirmNames());
        } else {
            holder.tvBizRelatedCustomers.setText("");
        }
        // Shown only when isBackups is exactly "1".
        if (biz.getIsBackups() != null && "1".equals(biz.getIsBackups())) {
            holder.reported.setVisibility(View.VISIBLE);
        } else {

            holder.reported.setVisibility(View.GONE);
        }
        // Keeps the bound record on the row under R.id.tag_data, so code holding the view can get
        // the record back.
        convert.setTag(R.id.tag_data, biz);
        return convert;
    }

    /**
     * Does not notify the list; rows pick up the new map when they are next drawn.
     */
    public void setBizStatus(SparseArray<BizState> mBizStates) {
        this.mBizStates = mBizStates;
    }

    /**
     * Adds ", " plus full name, two spaces and company for each customer, then cuts the leading
     * two characters; two customers give "Ann  X, Bob  Y", and an empty list gives "".
     */
    private String getReleatedCustomers(List<Customer> customerList) {
        String customers = "";
        for (Customer customer: customerList
             ) {
            customers += ", " + customer.getFullName() + "  " + customer.company;
        }
        if (customers.length() > 0) {
            customers = customers.substring(2);
        }
        return  customers;
    }


    public void setImprotantNoEnable(boolean improtantNoEnable) {
        this.improtantNoEnable = improtantNoEnable;
    }

    class ViewHolder {
        public TextView tvBizName;
        public TextView tvBizRelatedCustomers;
        public TextView tvCompany;
        public TextView tvBizStateText;
        public TextView tvBizStateNumber;
        public ImageView imgBizImportant;
        public ImageView bizShare;
        public TextView bizMoney;
        public LinearLayout llBackground;
        public TextView bizProduct;
        public ImageView reported;
    }

    /**
     * Shared callback for saving follow records; a non-success reply goes to the failure path,
     * which expects at least one error because it reads element 0.
     */
    HttpCallback callback = new HttpCallback() {
        @Override
        public int getRequestId() {
            return 0;
        }

        @Override
        public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
            if (!responseContent.isSuccess()) {
                onHttpFailtrue(requestId, null, responseContent);
            }
        }

        @Override
        public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
            HttpResponseBaseInfo.Error e = responseContent.getErrors().get(0);
            String id = e.getMessgeId();
            // Only the "user.token.invalid" message id produces a toast; other errors are dropped
            // silently.
            if ("user.token.invalid".equals(id)) {
                Toast.makeText(mContext, R.string.account_has_been_registered, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onFinish(int requestId) {

        }
    };

    /**
     * Built for one row and record; it handles the star tap and also serves as the HTTP callback
     * of the saveBiz call it makes.
     */
    private class myOnclickListener implements View.OnClickListener, HttpCallback {
        private Biz biz;
        private BizEditActivity.CreateType createType;
        private ImageView imgImport;

        public myOnclickListener(Biz biz, ImageView imgImport) {
            this.biz = biz;
            this.imgImport = imgImport;
        }

        @Override
        public void onClick(View v) {
            // Stored on the listener so the HTTP success handler can pass the same type to
            // saveToRemoteResponse.
            createType = BizEditActivity.CreateType.UPDATE_FOR_SELF;
            FollowRecord followRecord = new FollowRecord();
            // The flag is flipped before saveBiz so the saved record carries the new value, and it
            // is restored when saveBiz returns false.
            if (biz.isImportant()) {
                biz.setImportant(false);
                boolean success = bizScene.saveBiz(biz, this, createType, null);
                if (success) {
                    imgImport.setImageResource(R.drawable.ic_star_grey);
                    followRecord.setFollowName(mContext.getResources().getString(R.string.record_import_change));
                    // The UnImportant type marks clearing the star, and the other branch uses
                    // Important; both use the same record_import_change name.
                    followRecord.setFollowType(Constants.BusinessFollowOpTypeCode_UnImportant);
                    // Each follow record gets a fresh UUID and a creation time in epoch
                    // milliseconds.
                    followRecord.id = (StringUtils.getUUID());
                    followRecord.setBusinessId(biz.id);
                    followRecord.setCreateUserId(maccount.getUid());
                    followRecord.setCreateUserName(userInfo.getName());
                    followRecord.createTime = System.currentTimeMillis();
                    bizScene.saveFollowRecord(followRecord, callback);
                    // data is set on a shared static event object before it is posted, so the
                    // object holds only the latest record.
                    BusEvent.Follow_Record_Bus_Event.data = followRecord;
                    NoteApplication.bus.post(BusEvent.Follow_Record_Bus_Event);
                } else {
                    biz.setImportant(true);
                }
            } else {
                biz.setImportant(true);
                boolean success = bizScene.saveBiz(biz, this, createType, null);
                if (success) {
                    imgImport.setImageResource(R.drawable.ic_star_orange);
                    followRecord.setFollowName(mContext.getResources().getString(R.string.record_import_change));
                    followRecord.setFollowType(Constants.BusinessFollowOpTypeCode_Important);
                    followRecord.id = (StringUtils.getUUID());
                    followRecord.setBusinessId(biz.id);
                    followRecord.setCreateUserId(maccount.getUid());
                    followRecord.setCreateUserName(userInfo.getName());
                    followRecord.createTime = System.currentTimeMillis();
                    bizScene.saveFollowRecord(followRecord, callback);
                    BusEvent.Follow_Record_Bus_Event.data = followRecord;
                    NoteApplication.bus.post(BusEvent.Follow_Record_Bus_Event);
                } else {
                    biz.setImportant(false);
                }
            }
        }

        @Override
        public int getRequestId() {
            return 0;
        }

        @Override
        public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
            // A successful reply is stored through saveToRemoteResponse with the same record and
            // create type; any other reply goes to onHttpFailtrue.
            if (responseContent.isSuccess())
                bizScene.saveToRemoteResponse(responseContent, biz, createType);
            else
                this.onHttpFailtrue(requestId, null, responseContent);
        }

        @Override
        public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
            // Acts only when the reply is not a success, then reads the first error, so a reply
            // with no errors would fail here.
            if (!responseContent.isSuccess()) {
                HttpResponseBaseInfo.Error e = responseContent.getErrors().get(0);
                String id = e.getMessgeId();
                if ("user.token.invalid".equals(id)) {
                    Toast.makeText(mContext, R.string.account_has_been_registered, Toast.LENGTH_LONG).show();
                }
            }

        }

        @Override
        public void onFinish(int requestId) {

        }
    }
}
