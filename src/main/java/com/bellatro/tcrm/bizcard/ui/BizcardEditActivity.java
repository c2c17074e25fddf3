/*
 * Edits or creates a business card and saves it. init reads the card, mode and extras from the
 * intent, then initView fills the fields from the card. On save, saveBizcard checks the required
 * fields, copies the inputs back into the same card object and hands it to BizcardScene. When the
 * screen was opened from new-customer creation, a server check for a matching customer runs first.
 * If a match is found, a CheckCustomerPop is shown and filling performs the save later.
 * BizCardEditHttpCallBack handles the server reply: on an invalid token it closes every activity
 * and signs the user out.
 */
package com.bellatro.tcrm.bizcard.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatro.baseframework.widget.JTClearableEditText;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.biz.scenes.Dict;
import com.bellatro.tcrm.bizcard.scenes.BizCard;
import com.bellatro.tcrm.bizcard.scenes.BizcardScene;
import com.bellatro.tcrm.contacts.scenes.Contact;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.contacts.scenes.Customer;
import com.bellatro.tcrm.contacts.scenes.Opportunity;
import com.bellatro.tcrm.me.scenes.MeScene;
import com.bellatro.tcrm.net.HttpCallback;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.permission.scene.PermissionFunc;
import com.bellatro.tcrm.utils.FileUtils;
import com.bellatro.tcrm.utils.ImageManager;
import com.bellatro.tcrm.utils.Logger;
import com.bellatro.tcrm.utils.StringUtils;
import com.bellatro.tcrm.widget.CheckCustomerPop;
import com.bellatro.tcrm.widget.RotatableImageView;
import com.bellatro.tcrm.widget.timepicker.LimitTimePickPop;
import com.bellatro.tcrm.widget.timepicker.TimeListener;

import java.util.Date;

/**
 * 描述名片的编辑界面
 */
public class BizcardEditActivity extends BaseActivity implements View.OnClickListener,
        CheckCustomerPop.CheckCustomerResponser {
    private static final String TAG = BizcardEditActivity.class.getSimpleName();

    private BizcardScene mScene;
    private BizCard mBizcard;
    /**
     * Group dict taken from the intent and passed unchanged to saveToCustomer.
     */
    private Dict dict;

    //控件列表
    private RotatableImageView rotatableImageView;  //名片图像
    private JTClearableEditText chNameEdit;         //中文名
    private JTClearableEditText enNameEdit;         //英文名
    private JTClearableEditText companyEdit;        //公司
    private TextView birthdayText;                  //生日
    private JTClearableEditText companyAddressEdit; //公司地址
    private JTClearableEditText emailEdit;          //邮箱
    private JTClearableEditText mobileEdit;         //手机

    /**
     * The mode chosen in init sets the header title and the update flag given to saveBizcard, and
     * it decides whether onBackPressed deletes the card photo.
     */
    private static final int REQUEST_ID_NEW = 1;      //创建
    private static final int REQUEST_ID_UPDATE = 2;   //编辑

    private LimitTimePickPop showTimerPop;           //生日选择控件
    /**
     * When true, saving runs the customer check first and also stores the card as a customer.
     */
    private boolean isNewCustomer = false; //是否新建客户
    private int requestId = REQUEST_ID_NEW;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        initView();
    }
    private void init(){
        Intent intent = getIntent();
        String action = intent.getAction();
        isNewCustomer = intent.getBooleanExtra("bellatro.intent.action.IS_NEW_CUSTOMER",false);
        dict = intent.getParcelableExtra("bellatro.intent.action.ADD_FROM_GROUP");
        //scene
        mScene = new BizcardScene(this);
        //获取名片信息
        mBizcard = intent.getParcelableExtra("bellatro.intent.extra.BIZCARD_DATA");
        // The picker is built before initView creates birthdayText; this works because its
        // listener reads birthdayText only when a date is picked, by which time the views exist.
        initBirthdayDatePicker();
        // The card extra is required here, since it is dereferenced immediately.
        Logger.e(TAG,mBizcard.getCardPic()+"-------");
        // Only the UPDATE action selects update mode; any other action, or none, means a new card.
        if("bellatro.intent.action.UPDATE".equals(action)){
            requestId = REQUEST_ID_UPDATE;
        }else{
            requestId = REQUEST_ID_NEW;
        }
    }
    @Override
    protected int getLayoutResource() {
        return R.layout.bizcard_edit_activity;
    }
    private void initView(){
        if(requestId ==REQUEST_ID_NEW)
            setHeaderTitle(R.string.new_bizcard);
        else
            setHeaderTitle(R.string.edit_bizcard);
        setHeaderRightButton(R.string.save_button);
        setHeaderLeftButtonAsBack();

        rotatableImageView = (RotatableImageView) findViewById(R.id.bizcard_image);
        birthdayText = (TextView) findViewById(R.id.bizcard_birthday_edit);
        birthdayText.setOnClickListener(this);

        chNameEdit = (JTClearableEditText) findViewById(R.id.bizcard_chName_edit);
        enNameEdit = (JTClearableEditText) findViewById(R.id.bizcard_enName_edit);
        companyEdit = (JTClearableEditText) findViewById(R.id.bizcard_company_edit);
        companyAddressEdit = (JTClearableEditText) findViewById(R.id.bizcard_company_address_edit);
        emailEdit = (JTClearableEditText) findViewById(R.id.bizcard_email_edit);
        mobileEdit = (JTClearableEditText) findViewById(R.id.bizcard_mobliePhone_edit);
        //显示名片

        String pathKey = ImageManager.getPhotoPath(this,
                "businessCard", mBizcard.uid, mBizcard.id);
        ImageManager.displayImage(pathKey, mBizcard.getCardPic(), rotatableImageView.getPhotoView());

        //显示名片的信息
        chNameEdit.setText(mBizcard.getChineseName());
        enNameEdit.setText(mBizcard.getEnglishName());
        companyEdit.setText(mBizcard.getCompany());
        birthdayText.setText(mBizcard.getBirthday());
        emailEdit.setText(mBizcard.getEmailAddress());
        companyAddressEdit.setText(mBizcard.getCompanyAddress());
        mobileEdit.setHint(R.string.hint_input_mobile_phone);
        emailEdit.setHint(R.string.hint_input_email);
        mobileEdit.setInputType(InputType.TYPE_CLASS_PHONE
                | InputType.TYPE_TEXT_VARIATION_PHONETIC);
        // Mobile input is capped at 24 characters and email input at 50.
        mobileEdit.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(24)
        });
        emailEdit.setHint(R.string.hint_input_email);
        emailEdit.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
        emailEdit.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(50)
        });
        // Strips the +86 prefix and every space before display, so "+86 123 4567" shows as
        // "1234567".
        mobileEdit.setText(mBizcard.getMobilePhone().replace("+86","").replace(" ","").trim());
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bizcard_birthday_edit:
                //点击生日选择框
                showTimerPop.show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onHeaderRightClick() {
        //保存名片事件
        if((isNewCustomer && PermissionFunc.hasBizcardAddPermission(true))
                ||PermissionFunc.hasBizcardEditPermission(true)){
            saveBizcard();
        }
    }
    private void saveBizcard(){
        //检查数据

        if(chNameEdit.getText().toString().trim().equals("")){
            Toast.makeText(this,R.string.please_input_chinese_name,Toast.LENGTH_SHORT).show();
            return ;
        }

        if(companyEdit.getText().toString().trim().equals("")){
            Toast.makeText(this,R.string.please_input_company, Toast.LENGTH_SHORT).show();
            return ;
        }
        if(mobileEdit.getText().toString().trim().equals("")){
            Toast.makeText(this,R.string.please_input_mobile, Toast.LENGTH_SHORT).show();
            return ;
        }

        //保存名片的信息
        String chName = chNameEdit.getText().toString().trim();
        String enName = enNameEdit.getText().toString().trim();
        String birthday = birthdayText.getText().toString().trim();
        String companyAddress = companyAddressEdit.getText().toString().trim();
        String company = companyEdit.getText().toString().trim();
        String mobilePhone = mobileEdit.getText().toString().trim();//电话

        // The card object from the intent is modified in place.
        mBizcard.setCompany(company);
        mBizcard.setChineseName(chName);
        mBizcard.setEnglishName(enName);
        mBizcard.setBirthday(birthday);
        mBizcard.setCompanyAddress(companyAddress);
        mBizcard.setMobilePhone(mobilePhone);
        mBizcard.setEmailAddress(emailEdit.getText().toString().trim());
        // createTime is set only when creating a card. The new-customer branch sets it
        // again just below.
        if (requestId == REQUEST_ID_NEW)
            mBizcard.createTime = new Date().getTime();
        Logger.e("phone",mobilePhone);

        if(isNewCustomer){  //从新建客户界面过来,保存到名片后回到新建客户界面
            // In the new-customer flow both timestamps are set to now, replacing the createTime
            // set above.
            mBizcard.createTime = System.currentTimeMillis();
            mBizcard.updateTime = System.currentTimeMillis();
            //验证客户
            Customer c = new Customer();
            c.id = StringUtils.getUUID();
            c.chineseName = mBizcard.getChineseName();
            c.company = mBizcard.getCompany();
            c.setMobilePhone(mBizcard.getMobilePhone());
            c.companyId = Account.getAccount(getBaseContext()).getCompanyId();
            c.uid = Account.getAccount(getBaseContext()).getUid();
            ContactsScene.getInstance(getBaseContext()).checkCustomer(c, new
                    HttpCallback() {
                @Override
                public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {

                    HttpResponseStringInfo inf = (HttpResponseStringInfo) responseContent;
                    // With retCode 1, the data string is parsed as a count of matches: above zero
                    // shows the conflict popup, zero saves at once.
                    if (inf.getRetCode() == 1) {
                        boolean next = false;
                        if (Integer.parseInt(inf.getData()) > 0) {
                            //弹出冲突
                            CheckCustomerPop pop = new CheckCustomerPop(getBaseContext(), null,
                                    null, BizcardEditActivity.this);

                            // This activity is passed as the popup's responder, so the save
                            // resumes in filling.
                            pop.showPop(rotatableImageView);
                        } else {
                            next = true;
                        }

                        if (next) {
                            // The outer class name is needed because the callback's requestId
                            // parameter hides the activity field.
                            boolean result = mScene.saveBizcard(mBizcard, new BizCardEditHttpCallBack
                                    (BizcardEditActivity.this.requestId), BizcardEditActivity.this.requestId == REQUEST_ID_UPDATE);
                            if (result) {
                                //同时保存为客户
                                Logger.e("mBizcard", mBizcard.getMobilePhone());
                                // The card is stored as a customer only after saveBizcard returns
                                // true.
                                mScene.saveToCustomer(mBizcard, dict);
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                //上传失败不退出界面
                                Toast.makeText(getBaseContext(), R.string.save_biz_card_failure, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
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
            });
        }else{
            // Only updateTime changes in this branch; createTime was set above only for a new card.
            mBizcard.updateTime = System.currentTimeMillis();

            // The update flag is true only in update mode; on success the screen returns RESULT_OK
            // to its caller.
            boolean result = mScene.saveBizcard(mBizcard, new BizCardEditHttpCallBack
                    (requestId), requestId == REQUEST_ID_UPDATE);
            if (result) {
                setResult(RESULT_OK);
                finish();
            } else {
                //上传失败不退出界面
                Toast.makeText(this,R.string.save_biz_card_failure, Toast.LENGTH_SHORT).show();
            }
        }

    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finishWithAnim runs after the default back handling has already finished the activity.
        finishWithAnim();
        //删除抓拍的照片
        if(requestId == REQUEST_ID_NEW)
            FileUtils.deleteFile(mBizcard.getCardPic());
    }
    //初始化生日选择的控件
    private void initBirthdayDatePicker(){
        //初始化时间为当前时间
        long default_cur = System.currentTimeMillis();
        showTimerPop = new LimitTimePickPop(this,new TimeListener(){
            @Override
            public void onShowTime(String strTime) {
                //显示选择的时间
                birthdayText.setText(strTime);
            }

            @Override
            public void showDate(int year, int month, int day) {

            }
        }, 2, true, default_cur);
    }
    @Override
    public void filling(Opportunity opp) {
        // Reached from the conflict popup; the opportunity argument is not used, and the card is
        // saved and stored as a customer exactly as in the no-conflict path.
        boolean result = mScene.saveBizcard(mBizcard, new BizCardEditHttpCallBack
                (requestId), requestId == REQUEST_ID_UPDATE);
        if (result) {
            mScene.saveToCustomer(mBizcard, dict);
            setResult(RESULT_OK);
            finish();
        } else {
            //上传失败不退出界面
            Toast.makeText(this,R.string.save_biz_card_failure, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void fillingContact(Contact contact) {

    }
    /**
     * Holds the mode it was created with and passes it on when forwarding a failed reply.
     */
    private class BizCardEditHttpCallBack implements HttpCallback{
        private int request;
        public BizCardEditHttpCallBack(int request) {
            this.request = request;
        }

        @Override
        public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
            // A reply that arrives but reports failure is passed to the failure handler.
            if(!responseContent.isSuccess()){
                onHttpFailtrue(request,null,responseContent);
            }
        }

        @Override
        public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
            if (!responseContent.isSuccess()) {
                // Only the first error's message id is examined.
                HttpResponseBaseInfo.Error err = responseContent.getErrors().get(0);
                String errorId = err.getMessgeId();
                // For this error id, a long toast is shown, every open activity is closed and the
                // account is signed out.
                if ("user.token.invalid".equals(errorId)) {//令牌验证失败

                    //账号已存在
                    Toast.makeText(getBaseContext(),R.string.account_has_been_registered, Toast.LENGTH_LONG).show();
                    //关闭所有正在开启的Activity并退出账号
                    getNoteApplication().closeAllActivity();
                    MeScene mMeScene = new MeScene(getBaseContext());
                    mMeScene.signOut(BizcardEditActivity.this);
                }
            }
        }
        @Override
        public void onFinish(int requestId) {

        }

        @Override
        public int getRequestId() {
            return 0;
        }
    }

}
