/*
 * Binds a list of CheckinInfo records to rows of item_checkin_list. getView reuses rows through a
 * ViewHolder kept in the row's tag, fills the sign-in fields and looks up the customer name
 * through ContactsScene. It then switches each row between a pending state, which shows a sign-out
 * button, and a completed state, which shows the sign-out details. The sign-out listener is taken
 * from the field at bind time, so rows bound before setOnSignoutClicklistener keep a null listener
 * until they are bound again; the listener finds its record through the button's tag.
 */
package com.bellatro.tcrm.checkin.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.checkin.scenes.CheckinInfo;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.contacts.scenes.Customer;
import com.bellatro.tcrm.utils.DateUtil;

import java.util.List;

public class CheckinListAdapter extends BaseAdapter {

    Context context;
    /**
     * Held by reference, not copied, so changes to the caller's list show up here once the list
     * view refreshes.
     */
    List<CheckinInfo> checkinInfos;
    /**
     * Shared by the sign-out button of every pending row; null until setOnSignoutClicklistener is
     * called.
     */
    View.OnClickListener signoutClick;
    ContactsScene scene;
    /**
     * When true, every row hides the sign-out button, whatever its sign-out state.
     */
    private boolean isFromFirm;
    
    public CheckinListAdapter(Context context,
            List<CheckinInfo> checkinInfos, boolean isFromFirm) {
        this.context = context;
        // Fetched once per adapter and used on every bind to turn customerId into a display name.
        scene = ContactsScene.getInstance(context);
        this.checkinInfos = checkinInfos;
        this.isFromFirm = isFromFirm;
    }

    @Override
    public int getCount() {
        return checkinInfos.size();
    }

    @Override
    public CheckinInfo getItem(int position) {
        return checkinInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids move when items are inserted or removed.
        return position;
    }

    public void setOnSignoutClicklistener(View.OnClickListener signoutClick) {
        this.signoutClick = signoutClick;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckinInfo info = getItem(position);

        ViewHolder viewholder;
        // Only a freshly inflated row runs the findViewById lookups; a recycled row gets its views
        // back from the holder stored with setTag.
        if (convertView == null) {
            viewholder = new ViewHolder();
            convertView = View
                    .inflate(context, R.layout.item_checkin_list, null);
            viewholder.signTime = (TextView) convertView
                    .findViewById(R.id.signTime);
            viewholder.signAddress = (TextView) convertView
                    .findViewById(R.id.signAddress);
            viewholder.signBiz = (TextView) convertView
                    .findViewById(R.id.signBiz);
            viewholder.signCus = (TextView) convertView
                    .findViewById(R.id.signCus);
            viewholder.checkinTypeTv = (TextView) convertView
                    .findViewById(R.id.checkin_type_tv);

            viewholder.signFirm = (TextView) convertView.findViewById(R.id.signFirm);
            viewholder.signDetail = (TextView) convertView
                    .findViewById(R.id.signDetail);
            viewholder.signAddressDetail = (TextView) convertView
                    .findViewById(R.id.signAddressDetail);

            viewholder.signoutTime = (TextView) convertView
                    .findViewById(R.id.signOutTime);
            viewholder.signoutAddress = (TextView) convertView
                    .findViewById(R.id.signOutAddress);
            viewholder.signoutDetail = (TextView) convertView
                    .findViewById(R.id.signOutDetail);
            viewholder.signOutAddressDetail = (TextView) convertView
                    .findViewById(R.id.signOutAddressDetail);

            viewholder.signoutBtn = (ImageView) convertView
                    .findViewById(R.id.checkoutBtn);
            viewholder.signoutIamge = (ImageView) convertView
                    .findViewById(R.id.checkoutImage);
            viewholder.checkoutLayout = convertView
                    .findViewById(R.id.checkoutlayout);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }
        // signTime goes through DateUtil for display, so it must be in the unit DateUtil expects.
        viewholder.signTime.setText(DateUtil.convertDateToFormat(info.signTime));
        viewholder.signAddress.setText(info.address);
        viewholder.signBiz.setText(info.bizName);
        // The customer is looked up on every bind; a missing customer sets empty text, so a
        // recycled row never keeps the previous row's name.
        Customer cus = scene.queryCustomersById(info.customerId);
        viewholder.signCus.setText(cus == null ? "" : cus.getFullName());
        viewholder.signFirm.setText(info.firmName);
        viewholder.checkinTypeTv.setText(info.typeName);
        viewholder.signDetail.setText(info.detail);
        viewholder.signAddressDetail.setText(info.addressDetail);

        // A null or empty signOutAddress marks a record as not yet signed out; signOutTime plays
        // no part in this choice.
        if (TextUtils.isEmpty(info.signOutAddress)) {
            viewholder.checkoutLayout.setVisibility(View.GONE);
            viewholder.signoutBtn.setVisibility(View.VISIBLE);
            viewholder.signoutIamge.setVisibility(View.GONE);
            // The tag carries the record, so the shared listener can tell which check-in was
            // clicked.
            viewholder.signoutBtn.setTag(info);
            viewholder.signoutBtn.setOnClickListener(signoutClick);
        } else {
            viewholder.checkoutLayout.setVisibility(View.VISIBLE);
            viewholder.signoutBtn.setVisibility(View.GONE);
            viewholder.signoutIamge.setVisibility(View.VISIBLE);
            viewholder.signoutTime.setText(DateUtil
                    .convertDateToFormat(info.signOutTime));
            viewholder.signoutAddress.setText(info.signOutAddress);
            viewholder.signOutAddressDetail.setText(info.signOutAddressDetail);
            viewholder.signoutDetail.setText(info.signOutDetail);
            // Clearing the listener matters because a recycled row may still hold the listener
            // from a pending record.
            viewholder.signoutBtn.setOnClickListener(null);
        }
        // This runs after both branches and overrides the VISIBLE set for pending rows.
        if(isFromFirm){
            viewholder.signoutBtn.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Caches the row's child views so a recycled row skips the lookups.
     */
    class ViewHolder {
        TextView signTime;
        TextView signAddress;
        TextView signBiz;
        TextView signCus;
        TextView checkinTypeTv;
        TextView signFirm;
        TextView signDetail;
        TextView signAddressDetail;
        TextView signoutTime;
        TextView signoutAddress;
        TextView signoutDetail;
        TextView signOutAddressDetail;
        ImageView signoutBtn;
        ImageView signoutIamge;
        View checkoutLayout;
    }
}
