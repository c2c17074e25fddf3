/*
 * Binds a list of Biz records to item_biz rows: getView inflates or reuses a row, caches its child
 * views in a ViewHolder, and fills it from the Biz at that position. Each row shows the name,
 * related customer names, joined product names, state number and name, an importance star, a share
 * icon and a backup marker. State names come from a SparseArray keyed by state id, which is loaded
 * from AppConfig at construction and can be replaced through setBizStatus. An inner listener
 * toggles a Biz's importance through BizScene, and when saveBiz returns true it writes a
 * FollowRecord and posts it on the application bus. Server replies go to HttpCallback methods that
 * check for an invalid-token error.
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
import com.bellatro.tcrm.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Description
 * <p>商机适配器，此适配器展示商机列表项，包括的信息有：</p>
 * <P>商机名、商机状态、重要性、分享状态、商机金额、商机产品、商机关联客户</br>
 * 注：其中商机状态进行了缓存，如果从服务器重新获取商机状态数据，请调用{@link ShareBizAdapter#setBizStatus(SparseArray)}方法</P>
 */
public class ShareBizAdapter extends BaseAdapter{
    @SuppressWarnings("unused")
    private static final String TAG = "BizAdapter";
    /**
     * <p>商机列表，适配器数据源</p>
     */
    private List<Biz> bizs = new ArrayList<Biz>();
    /**应用上下文*/
    private Context mContext;
    /**商机状态，在商机状态key作为查询索引进行加载*/
    private SparseArray<BizState> mBizStates;
    /**当前登陆用户信息*/
    private Member userInfo;
    /**账号对象封装账号数据*/
    private Account maccount;
    /**商机本地数据库访问*/
    private BizScene bizScene;
    /** 分享人传过来的备注 */
    private String remark = "";

    /**
     * <p>构造函数</p>
     */
    public ShareBizAdapter(Context context, List<Biz> list) {
        super();
        this.bizs = list;
        this.mContext = context;
        // The state lookup is read once here, and the current user and account are kept so that
        // follow records built later can carry the creator's id and name.
        mBizStates = AppConfig.getInstance(context).getBizStateSparaseArray();
        bizScene = new BizScene(context);
        MeScene meScene = new MeScene(context);
        userInfo = meScene.getUseryInfo();
        maccount = Account.getAccount(context);

    }

    /**
     * Delegates to the two-argument constructor and then keeps the remark; without this
     * constructor the remark stays an empty string.
     */
    public ShareBizAdapter(Context context, List<Biz> list,String remark) {
        this(context, list);
        this.remark = remark;
    }

    /**
     * <p>设置商机</p>
     */
    public void setBizs(List<Biz> list){
        // Keeps the caller's list reference rather than a copy, so later changes to that list show
        // up here; notifyDataSetChanged makes the list redraw its rows.
        this.bizs = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return bizs.size();
    }

    @Override
    public Biz getItem(int position) {
        return bizs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id belongs to a slot in the list and not to a
        // particular Biz.
        return position;
    }

    /**
     * <p>更新UI</p>
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        final ViewHolder holder;
        // A null convertView means a fresh row, so its views are looked up once and cached in the
        // holder; a recycled row reuses the holder stored in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            view = View.inflate(mContext, R.layout.item_biz, null);
            holder.tvBizName = (TextView) view.findViewById(R.id.tvBizName);
            holder.tvBizRelatedCustomers = (TextView) view.findViewById(R.id.tvBizRelatedCustomers);
            holder.tvBizStateNumber = (TextView) view.findViewById(R.id.tvBizStateNumber);
            holder.tvBizStateText = (TextView) view.findViewById(R.id.tvBizStateText);
            holder.imgBizImportant = (ImageView) view.findViewById(R.id.important);
            holder.bizShare = (ImageView) view.findViewById(R.id.biz_share);
            holder.bizMoney = (TextView) view.findViewById(R.id.biz_money);
            holder.bizProduct = (TextView) view.findViewById(R.id.tv_product);
            holder.mIsBackups = (ImageView) view.findViewById(R.id.reported);
            // The holder goes in the plain tag, while the Biz later goes under the keyed
            // R.id.tag_data tag, so the two do not overwrite each other.
            view.setTag(holder);
        } else {// 复用View
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        final Biz biz = getItem(position);
        // Only the string "1" shows the backup marker; null or any other value hides it. The else
        // branch is needed because a recycled row may still be VISIBLE from an earlier item.
        if(biz.getIsBackups()!=null&&"1".equals(biz.getIsBackups())){
            holder.mIsBackups.setVisibility(View.VISIBLE);
        }else{
            holder.mIsBackups.setVisibility(View.GONE);
        }
        holder.tvBizRelatedCustomers.setText(biz.getCusNames());

        holder.tvBizName.setText(biz.getName());
        // The amount label is hidden but its text is still filled; a null or empty price shows as
        // "￥ 0".
        holder.bizMoney.setVisibility(View.GONE);
        holder.bizMoney.setText((biz.getPrice()!=null&&!biz.getPrice().equals(""))? "￥ "+biz.getPrice() : "￥ 0");
        // Product names are joined with commas and the trailing comma is cut off. For example,
        // products A and B build "A,B," and then "A,B"; a null or empty list leaves "".
        String products = "";
        if(biz.getProducts()!=null && biz.getProducts().size()>0){
            for (int i = 0; i< biz.getProducts().size();i++){
                products += biz.getProducts().get(i).getName() + ",";
            }
            products = products.substring(0,products.length()-1);
        }
        holder.bizProduct.setText(products);
        int bizStateId = biz.getBizState();
        // Only a state id above zero counts as a state; zero or a negative id clears both state
        // views and gives the number a white background.
        if (bizStateId > 0) {
            BizState bizState = mBizStates.get(bizStateId);
            holder.tvBizStateNumber.setText(bizStateId + "");
            // Ids 1 through 20 pick a background from bizstateNumberImageIds at index id − 1, so
            // id 3 uses index 2; larger ids fall back to white.
            if (bizStateId > 0 && bizStateId <= 20) {
                holder.tvBizStateNumber.setBackgroundResource(Constants.bizstateNumberImageIds[bizStateId - 1]);
            } else {
                holder.tvBizStateNumber.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            }
            // The number and text are shown only when the cached lookup has a named state for this
            // id; otherwise both become INVISIBLE and keep their layout space.
            if (bizState != null && bizState.getName() != null) {
                holder.tvBizStateText.setVisibility(View.VISIBLE);
                holder.tvBizStateNumber.setVisibility(View.VISIBLE);
                holder.tvBizStateText.setText(bizState.getName());
            } else {
                holder.tvBizStateText.setVisibility(View.INVISIBLE);
                holder.tvBizStateNumber.setVisibility(View.INVISIBLE);
            }

        } else {
            //clean
            holder.tvBizStateText.setText("");
            holder.tvBizStateNumber.setText("");
            holder.tvBizStateNumber.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        }
        if (biz.isImportant()) {
            holder.imgBizImportant.setImageResource(R.drawable.ic_star_orange);
        } else {
            holder.imgBizImportant.setImageResource(R.drawable.ic_star_grey);
        }
        // TextUtils.isEmpty treats both null and "" as not shared.
        if(TextUtils.isEmpty(biz.getShareUserIds())){
            holder.bizShare.setImageResource(R.drawable.biz_share_not_icon);
        } else {
            holder.bizShare.setImageResource(R.drawable.biz_share_icon);
        }
        // Stores the bound Biz on the row itself, so code holding the row can read the Biz back
        // without the position.
        view.setTag(R.id.tag_data, biz);

        return view;
    }

    /**
     * <p>清空商机列表</p>
     */
    public void clear(){
        // Empties the list in place, which also empties the caller's list because the reference is
        // shared; it does not call notifyDataSetChanged.
        bizs.clear();
    }

    /**
     * <p>设置商机状态</p>
     */
    public void setBizStatus(SparseArray<BizState> mBizStates){
        // Only swaps the lookup; rows already on screen pick up the new names on their next
        // getView.
        this.mBizStates = mBizStates;

    }

    /**
     * <p>返回相关客户名称及描述信息</p>
     */
    private String getReleatedCustomers(List<Customer> customerList){
        // Each customer adds ", " plus the full name, two spaces and the company, and substring(2)
        // then drops the leading ", ". For example, two customers give "A  X, B  Y"; an empty list
        // returns "".
        String customers = "";
        for(Customer customer : customerList){
            customers += (", " + customer.getFullName() + "  " + customer.company);
        }
        if (customers.length() > 0)
            customers = customers.substring(2);
        return customers;
    }

    /**<p>适配器的ViewHolder，用于展示商机信息</p>  */
    class ViewHolder {
        public LinearLayout llBackground;
        public TextView tvBizName;
        public TextView tvBizStateText;
        public TextView tvBizStateNumber;
        public ImageView imgBizImportant;
        public TextView tvCompany;
        public TextView tvBizRelatedCustomers;
        public TextView bizMoney;
        public TextView bizProduct;
        public ImageView bizShare;
        public ImageView mIsBackups;
    }

    /**
     * Acts both as the click handler for a star and as the HttpCallback passed to saveBiz, so the
     * reply to that save returns here with the same biz and createType.
     */
    private class myOnclickListener implements View.OnClickListener,HttpCallback{

        private Biz biz;
        private BizEditActivity.CreateType createType;
        private ImageView imgImport;

        public myOnclickListener(Biz biz,ImageView imgImport){
            this.biz = biz;
            this.imgImport = imgImport;
        }
        @Override
        public void onClick(View v) {
            // 切换商机的重要性并记录跟进
            createType = BizEditActivity.CreateType.UPDATE_FOR_SELF;
            FollowRecord followRecord = new FollowRecord();
            // Both branches follow the same steps with opposite values: flip the importance, save
            // through BizScene, and only when saveBiz returns true update the star and record a
            // follow entry of the matching type.
            if(biz.isImportant()){
                biz.setImportant(false);
                boolean flag = bizScene.saveBiz(biz, this, createType, null);
                if(flag){
                    imgImport.setImageResource(R.drawable.ic_star_grey);
                    followRecord.setFollowType(Constants.BusinessFollowOpTypeCode_UnImportant);
                    // Each record gets a fresh UUID, the biz id, the account uid and user name as
                    // creator, and the current time in milliseconds.
                    followRecord.id = StringUtils.getUUID();
                    followRecord.setBusinessId(biz.id);
                    followRecord.setCreateUserId(maccount.getUid());
                    followRecord.setCreateUserName(userInfo.getName());
                    followRecord.createTime = System.currentTimeMillis();
                    // The follow-record save reports to the adapter-level callback, not to this
                    // listener, so its reply never reaches saveToRemoteResponse.
                    bizScene.saveFollowRecord(followRecord, callback);
                    // The shared static event object has its data replaced before each post, so
                    // subscribers read the most recent record.
                    BusEvent.Follow_Record_Bus_Event.data = followRecord;
                    NoteApplication.bus.post(BusEvent.Follow_Record_Bus_Event);
                }
            }else{
                biz.setImportant(true);
                boolean flag = bizScene.saveBiz(biz, this, createType, null);
                if(flag){
                    imgImport.setImageResource(R.drawable.ic_star_orange);
                    followRecord.setFollowType(Constants.BusinessFollowOpTypeCode_Important);
                    followRecord.id = StringUtils.getUUID();
                    followRecord.setBusinessId(biz.id);
                    followRecord.setCreateUserId(maccount.getUid());
                    followRecord.setCreateUserName(userInfo.getName());
                    followRecord.createTime = System.currentTimeMillis();
                    bizScene.saveFollowRecord(followRecord, callback);
                    BusEvent.Follow_Record_Bus_Event.data = followRecord;
                    NoteApplication.bus.post(BusEvent.Follow_Record_Bus_Event);
                }
            }
        }

        @Override
        public int getRequestId() {
            // Every request from this listener reports id 0.
            return 0;
        }


        @Override
        public void onHttpSuccess(int statusCode, HttpResponseBaseInfo httpResponse) {
            // A successful body is handed to BizScene together with the createType set in onClick;
            // a body flagged as failed is routed into onHttpFailtrue with a null error.
            if(httpResponse.isSuccess()){
                bizScene.saveToRemoteResponse(httpResponse,biz, createType);

            }else{
                onHttpFailtrue(statusCode, null, httpResponse);
            }
        }
        /**
         * 请求网络失败结果回调
         */
        @Override
        public void onHttpFailtrue(int statusCode, Throwable error, HttpResponseBaseInfo httpResponse) {
            // Only the first error's message id is checked: "user.token.invalid" shows the
            // account_has_been_registered toast, and any other error is ignored.
            if(!httpResponse.isSuccess()){
                HttpResponseBaseInfo.Error errorInfo = httpResponse.getErrors().get(0);
                String messageId = errorInfo.getMessgeId();
                if ("user.token.invalid".equals(messageId)) {
                    Toast.makeText(mContext, R.string.account_has_been_registered, Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void onFinish(int statusCode) {

        }
    }

    /**
     * Handles replies to follow-record saves: success needs no further work, and a failed body
     * goes through the same first-error token check without first testing isSuccess.
     */
    HttpCallback callback = new HttpCallback() {

        @Override
        public void onHttpSuccess(int statusCode, HttpResponseBaseInfo response) {
            if(!response.isSuccess()){
                onHttpFailtrue(statusCode, null, response);
            }
        }

        @Override
        public void onHttpFailtrue(int statusCode, Throwable error, HttpResponseBaseInfo errorInfoResponse) {
            HttpResponseBaseInfo.Error errorInfo = errorInfoResponse.getErrors().get(0);
            String messageId = errorInfo.getMessgeId();
            if ("user.token.invalid".equals(messageId)) {
                Toast.makeText(mContext, R.string.account_has_been_registered,
                        Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onFinish(int requestId) {

        }

        @Override
        public int getRequestId() {
            return 0;
        }
    };
}
