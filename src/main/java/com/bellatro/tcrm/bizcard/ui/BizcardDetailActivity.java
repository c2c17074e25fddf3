/*
 * Shows one business card read-only and keeps it in sync with edits. onCreate registers this
 * screen on the app's otto bus and reads the BizCard from the launching intent, then initView
 * finds the views and calls bindData. bindData fills the text fields and the image, and builds one
 * tappable row per non-empty phone and email. A Bizcard_Edit_Event on the bus replaces the card
 * and runs bindData again. The header's right button opens BizcardEditActivity in update mode, and
 * this screen closes when that screen returns.
 */
package com.bellatro.tcrm.bizcard.ui;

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

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.BusEvent;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.bizcard.scenes.BizCard;
import com.bellatro.tcrm.utils.ImageManager;
import com.bellatro.tcrm.widget.RotatableImageView;
import com.squareup.otto.Subscribe;

/**
 * 名片详情
 */
public class BizcardDetailActivity extends BaseActivity {
    private static final String TAG = BizcardDetailActivity.class.getSimpleName();

    /**
     * Row kinds passed from addRow to addRowViewByType; the switch there picks the container, URI
     * scheme and icon from them, so the two values only need to differ.
     */
    private static final byte ADD_VIEW_TYPE_PHONE = 112;
    private static final byte ADD_VIEW_TYPE_EMAIL = 101;

    private BizCard mBizCard;
    private TextView chNameText;
    private TextView enNameText;
    private TextView companyText;
    private TextView positionText;
    private TextView remarkText;
    private RotatableImageView bizcardImage;
    private TextView birthdayText;
    private TextView departmentText;
    private TextView companyWebsiteText;
    private TextView companyAddressText;
    private LinearLayout emailContainer;
    private LinearLayout phoneContainer;

    /**
     * Shared by every phone and email action icon: it opens the Uri stored under tag_uri with
     * ACTION_VIEW, and if no installed app can handle it the exception is swallowed and the tap
     * does nothing.
     */
    public final View.OnClickListener mOpenViewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Uri uri = (Uri) view.getTag(R.id.tag_uri);
            if (uri != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                }
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run first: it registers on the bus and loads mBizCard, which bindData (reached
        // from initView) dereferences.
        init();
        initView();
    }
    private void init(){
        //注册otto事件
        NoteApplication.bus.register(this);
        // The card extra is required; bindData reads its fields with no null check.
        mBizCard = getIntent().getParcelableExtra("bellatro.intent.extra.BIZCARD_DATA");
    }
    @Override
    protected int getLayoutResource() {
        return R.layout.bizcard_profile_activity;
    }

    private void initView(){
        setHeaderTitle(R.string.bizcard_detial);
        setHeaderLeftButtonAsBack();
        setHeaderRightButton(R.string.edit_button);
        bizcardImage = (RotatableImageView) findViewById(R.id.bizcard_image);
        chNameText = (TextView) findViewById(R.id.bizcard_chName_text);
        enNameText = (TextView) findViewById(R.id.bizcard_enName_text);
        remarkText = (TextView) findViewById(R.id.bizcard_remark_text);
        companyText = (TextView) findViewById(R.id.bizcard_company_text);
        positionText = (TextView) findViewById(R.id.bizcard_position_text);
        birthdayText = (TextView) findViewById(R.id.bizcard_birthday_text);
        departmentText = (TextView) findViewById(R.id.bizcard_department_text);
        companyWebsiteText = (TextView) findViewById(R.id.bizcard_company_website_text);
        companyAddressText = (TextView) findViewById(R.id.bizcard_company_address_text);
        phoneContainer = (LinearLayout) findViewById(R.id.dynamic_phone_layout);
        emailContainer = (LinearLayout) findViewById(R.id.dynamic_email_layout);

        bindData();
    }

    private void bindData(){

        // 显示名片图片
        String pathKey = ImageManager.getPhotoPath(this,
                "businessCard", mBizCard.uid, mBizCard.id);
        // The cache path is built from the card's uid and id and passed along with the card's
        // picture value to load into the rotatable view's inner photo view.
        ImageManager.displayImage(pathKey, mBizCard.getCardPic(), bizcardImage.getPhotoView());

        String chName = mBizCard.getChineseName();
        chNameText.setText(chName);

        String enName = mBizCard.getEnglishName();
        enNameText.setText(enName);

        String company = mBizCard.getCompany();
        companyText.setText(company);

        String postion = mBizCard.getJob();
        positionText.setText(postion);

        String department = mBizCard.getDepartment();
        departmentText.setText(department);

        String companyWebsite = mBizCard.getCompanyWebsite();
        companyWebsiteText.setText(companyWebsite);

        String companyAddress = mBizCard.getCompanyAddress();
        companyAddressText.setText(companyAddress);

        String birthday = mBizCard.getBirthday();
        birthdayText.setText(birthday);

        String remark = mBizCard.getRemark();
        remarkText.setText(remark);

        // Phones and emails are kept as SparseArrays whose keys are label string resource ids and
        // whose values are the entries.
        addRow(mBizCard.getPhones(), phoneContainer, ADD_VIEW_TYPE_PHONE);
        addRow(mBizCard.getEmails(), emailContainer, ADD_VIEW_TYPE_EMAIL);
    }

    private void addRow(SparseArray<String> data, ViewGroup containerView, byte addViewItemType) {
        // Clearing first lets bindData run again after an edit event without duplicating rows.
        containerView.removeAllViews();

        final int n = data.size();
        for (int i = 0; i < n; i++) {
            final int key = data.keyAt(i);
            final String value = data.valueAt(i);
            // Empty entries get no row; for a phone array with one empty value and one filled
            // value, only one row is added.
            if (TextUtils.isEmpty(value))
                continue;
            addRowViewByType(addViewItemType, key, value);
        }

        // The container is only ever switched to visible here, and only when at least one row was
        // added.
        if (containerView.getChildCount() > 0) {
            containerView.setVisibility(View.VISIBLE);
        }
    }

    private void addRowViewByType(byte addViewItemType, int titleId, String data) {
        int iconResId = 0;
        Uri uri = null;
        ViewGroup containerView = null;
        switch (addViewItemType) {
            case ADD_VIEW_TYPE_PHONE:
                containerView = phoneContainer;
                // The raw value is appended to the scheme, so a phone value of 12345 becomes
                // tel:12345 and the email value a@b becomes mailto:a@b.
                uri = Uri.parse("tel:" + data);
                iconResId = R.drawable.bjmp_link_tel;
                break;

            case ADD_VIEW_TYPE_EMAIL:
                containerView = emailContainer;
                uri = Uri.parse("mailto:" + data);
                iconResId = R.drawable.bjmp_link_mail;
                break;
        }

        // addRowView inflates and appends the row; its action icon then carries the Uri that
        // mOpenViewOnClickListener reads on tap.
        ImageView imageAction = (ImageView) addRowView(containerView, titleId, data).findViewById(
                R.id.image_action);
        imageAction.setTag(R.id.tag_uri, uri);
        imageAction.setVisibility(View.VISIBLE);
        imageAction.setImageResource(iconResId);
        imageAction.setOnClickListener(mOpenViewOnClickListener);
    }


    //接收otto事件
    @Subscribe
    public void onBusEvent(BusEvent busEvent) {
        // Compares the event by identity and takes the updated card from its data field, then
        // redraws every field and row.
        if (busEvent == BusEvent.Bizcard_Edit_Event) {
            mBizCard = (BizCard) busEvent.data;
            bindData();
        }
    }

    private View addRowView(ViewGroup containerView, int titleId, String data) {
        View view = View.inflate(this, R.layout.item_contacts_profile_selection, null);

        TextView tvLabel = (TextView) view.findViewById(R.id.input_label);
        TextView tvValue = (TextView) view.findViewById(R.id.input_value);

        // setText with an int treats titleId as a string resource, which is why the SparseArray
        // keys must be string resource ids.
        tvLabel.setText(titleId);
        tvValue.setText(data);

        containerView.addView(view);

        return view;
    }

    @Override
    protected void onHeaderRightClick() {
        //编辑按钮被点击
        //跳转到编辑界面
        Intent intent = new Intent(this,BizcardEditActivity.class);
        // The edit screen checks for the UPDATE action to switch into edit mode, and it receives
        // the current card object to prefill its fields.
        intent.putExtra("bellatro.intent.extra.ANIM_RESOURCE",new int[]{android.R.anim.fade_in,android.R.anim.fade_out});
        intent.putExtra("bellatro.intent.extra.BIZCARD_DATA",mBizCard);
        intent.setAction("bellatro.intent.action.UPDATE");
        startActivityForResult(intent, 9);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finishes on request code 9 whatever the result code is, so this screen closes after the
        // edit screen returns, whether the card was saved or the user backed out.
        if(requestCode == 9){
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering here matches the registration in init, so events stop reaching a destroyed
        // screen.
        super.onDestroy();
        //解除注册otto事件
        NoteApplication.bus.unregister(this);
    }
}
