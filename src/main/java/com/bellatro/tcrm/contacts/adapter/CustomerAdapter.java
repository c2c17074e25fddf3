/*
 * Binds a sectioned customer list. Each row shows the name, job, company, avatar, a backup marker,
 * a countdown to the customer's return when it is at most seven days away, and call and message
 * buttons. The constructor scans the list once into parallel arrays of group start positions and
 * header letters, built from the uppercased pinyin of full names, and the section index methods
 * read those arrays. A missing firm name is looked up during binding and written back to the
 * Customer. Phone numbers are counted from the mobile field plus a JSON extension field.
 */
package com.bellatro.tcrm.contacts.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.contacts.scenes.Customer;
import com.bellatro.tcrm.firm.scenes.Firm;
import com.bellatro.tcrm.frame.scenes.QiniuUploadHelper;
import com.bellatro.tcrm.utils.Logger;
import com.bellatro.tcrm.utils.PinyinUtil;
import com.bellatro.tcrm.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerAdapter extends BaseHeaderAdapter {
    private static final String TAG = CustomerAdapter.class.getSimpleName();
    private List<Customer> mCustomers;
    private int[] mSectionIndices;
    private CharSequence[] mSectionLetters;


    public CustomerAdapter(Context context, List<Customer> customers) {
        super(context);
        this.mCustomers = customers;
        // Indices come first because getSectionLetters reads them. Neither array is refreshed if
        // the list changes later.
        mSectionIndices = getSectionIndices();
        mSectionLetters = getSectionLetters();
    }


    /**
     * 在构造时初始化 得到各分组起始位置的数组
     */
    private int[] getSectionIndices() {
        ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
        int size = mCustomers.size();

        if (size > 0) {
            String name = mCustomers.get(0).getFullName();
            char lastFirstChar = getFirstLettersChar(name);
            sectionIndices.add(0);
            // Sections are contiguous runs of equal initials, so the initials A, A, B, C, C give
            // starts [0, 2, 3].
            for (int i = 1; i < size; i++) {
                String currrentName = mCustomers.get(i).getFullName();
                char currentChar = getFirstLettersChar(currrentName);
                if (currentChar != lastFirstChar) {
                    lastFirstChar = currentChar;
                    sectionIndices.add(i);
                }
            }
        }

        int[] sections = new int[sectionIndices.size()];
        for (int i = 0; i < sectionIndices.size(); i++) {
            sections[i] = sectionIndices.get(i);
        }
        return sections;
    }

    /**
     * Returns the first char of the uppercased pinyin, or char 0 when the pinyin is empty, so all
     * such names share header id 0. Locale.US keeps the uppercase mapping the same whatever the
     * device language is.
     */
    private char getFirstLettersChar(String text) {
        CharSequence pinyin = PinyinUtil.getPinyin(text)
                .toUpperCase(Locale.US);

        char firstChar = 0;
        if (pinyin.length() > 0) {
            firstChar = pinyin.charAt(0);
        }
        return firstChar;
    }

    /**
     * 在构造时初始化 得到各组头部的字符数组
     */
    private CharSequence[] getSectionLetters() {
        CharSequence[] letters = new CharSequence[mSectionIndices.length];
        for (int i = 0; i < mSectionIndices.length; i++) {
            int indice = mSectionIndices[i];

            String firstChar = mCustomers.get(indice).getFullName();
            CharSequence pinyin = PinyinUtil.getPinyin(firstChar)
                    .toUpperCase(Locale.US);

            // Empty pinyin leaves this entry null, and getPositionForSection checks for null
            // before reading it.
            if(!TextUtils.isEmpty(pinyin)){
                letters[i] = pinyin.subSequence(0, 1);
            }
        }
        return letters;
    }

    @SuppressWarnings("unused")
    public char[] getSectionLetterChars() {
        // Builds the same header letters as plain chars, one for each section start.
        char[] letters = new char[mSectionIndices.length];
        for (int i = 0; i < mSectionIndices.length; i++) {
            int indice = mSectionIndices[i];

            String firstChar = mCustomers.get(indice).getFullName();
            char c = PinyinUtil.getPinyin(firstChar)
                    .toUpperCase(Locale.US).charAt(0);
            letters[i] = c;
        }
        return letters;
    }

    @Override
    public int getCount() {
        return mCustomers.size();
    }

    @Override
    public Customer getItem(int position) {
        return mCustomers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder vh;
        if (v == null) {
            v = View.inflate(mContext, R.layout.item_contacts_customer, null);
            // The holder is given only the row container. The three views below are found at once,
            // and the rest are found through the holder's getters.
            vh = new ViewHolder(v);
            vh.reported = (ImageView) v.findViewById(R.id.reported);
            vh.rTimeTv = (TextView) v.findViewById(R.id.r_time_tv);
            vh.jobTv = (TextView) v.findViewById(R.id.position_info);
            v.setTag(vh);
        } else {
            vh = (ViewHolder) v.getTag();
        }

        Customer c = getItem(position);
        //第一步初始化备份标记
        if (c.isBackups != null && "1".equals(c.isBackups)) {
            vh.reported.setVisibility(View.VISIBLE);
        } else {
            vh.reported.setVisibility(View.GONE);
        }
        //第二步初始化回归客户
        if (c.regressTime != null && c.regressTime != 0) {
            // This is the number of milliseconds until the return time. The countdown shows only
            // when 0 < time <= SEVEN_DAY. For example, 2.5 days ahead is 216,000,000 ms; divided
            // by ONE_DAY that is 2.5, and ceil gives 3.
            long time = c.regressTime - new Date().getTime();
            Logger.e(TAG, new StringBuilder().append(time / ONE_DAY).toString());
            if (time > SEVEN_DAY || time <= 0) {
                vh.rTimeTv.setVisibility(View.GONE);
            } else {
                vh.rTimeTv.setVisibility(View.VISIBLE);
                vh.rTimeTv.setText(new StringBuilder().append((int) Math.ceil(time / ONE_DAY)).append("天后回归").toString());
            }
        } else {
            vh.rTimeTv.setVisibility(View.GONE);
        }
        //第三步初始化职位信息
        vh.jobTv.setText(c.getJob());
        //第四步初始化名字和公司（客户关联公司）
        vh.getName().setText(c.getFullName());
        // The firm name found by id is stored on the Customer, so later binds of the same object
        // skip the query. If no firm is found, firmName stays as it was.
        if(TextUtils.isEmpty(c.firmName) && !TextUtils.isEmpty(c.firmId)){
            Firm f = ContactsScene.getInstance(mContext).queryFirmById(c.firmId);
            if(f != null){
                c.firmName = f.getCompanyName();
            }
        }
        vh.getCompany().setText(c.firmName);

        ImageView avatarView = vh.getAvatar();
        // The URL is the upload host prefix plus the stored avatar path. The options show the
        // default photo while loading, for an empty URI, or on failure.
        ImageLoader.getInstance().displayImage(new StringBuilder().append(QiniuUploadHelper.QINIU_URL).append(c.getAvatarurl()).toString(), avatarView, options);
        Button btPhone = vh.getCustomerTelBtn();
        // Each button carries its Customer so that the shared listener knows which row was tapped.
        if (mTelClickListener != null) {
            btPhone.setTag(c);
            btPhone.setOnClickListener(mTelClickListener);
        }
        Button btMessage = vh.getCustomerMsgBtn();
        if (mMessageCardClickListener != null) {
            btMessage.setTag(c);
            btMessage.setOnClickListener(mMessageCardClickListener);
        }
        // The call button needs any mobile, home or office number; the message button needs a
        // mobile number.
        btPhone.setVisibility(getPhones(c) == 0 ? View.GONE : View.VISIBLE);
        btMessage.setVisibility(StringUtils.isEmpty(c.getMobilePhone()) ? View.GONE : View.VISIBLE);

        return v;
    }

    @Override
    public Object[] getSections() {
        return mSectionLetters;
    }

    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < mSectionLetters.length; i++) {
            // section is a character code, so 65 finds the group headed A. Null or empty letters
            // are skipped, and -1 means no match.
            if (mSectionLetters[i] != null && mSectionLetters[i].length() > 0 && mSectionLetters[i].charAt(0) == section) {
                return mSectionIndices[i];
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        for (int i = 0; i < mSectionIndices.length; i++) {
            // With starts [0, 3, 7], position 5 returns 1 and position 8 returns 2. An empty list
            // returns -1.
            if (position < mSectionIndices[i]) {
                return i - 1;
            }
        }
        return mSectionIndices.length - 1;
    }

    @Override
    protected CharSequence getHeaderText(int pos) {
        String name = mCustomers.get(pos).getFullName();
        char firstChar = getFirstLettersChar(name);
        return new StringBuilder().append(firstChar).toString();
    }

    @Override
    public long getHeaderId(int position) {
        String name = mCustomers.get(position).getFullName();
        return getFirstLettersChar(name);
    }

    /**
     * Counts the non-empty numbers among the mobile field and the homephone and officephone keys
     * of the JSON in extField. Unparseable JSON is printed, and then only the mobile number
     * counts. A null customer gives 0. Equal numbers are counted separately, so a matching mobile
     * and home phone give 2.
     */
    public int getPhones(Customer c) {
        List<String> phones = new ArrayList<String>();
        String homePhone = "", officePhone = "";
        JSONObject jsonObject = null;
        if (c != null && StringUtils.isNotEmpty(c.extField)) {
            try {
                jsonObject = new JSONObject(c.extField);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (jsonObject != null) {
            homePhone = jsonObject.optString("homephone", "");
            officePhone = jsonObject.optString("officephone", "");
        }
        if (c != null && StringUtils.isNotEmpty(c.getMobilePhone())) {
            phones.add(c.getMobilePhone());
        }
        if (StringUtils.isNotEmpty(homePhone)) {
            phones.add(homePhone);
        }
        if (StringUtils.isNotEmpty(officePhone)) {
            phones.add(officePhone);
        }
        return phones.size();
    }

    /**
     * getView fills reported, jobTv and rTimeTv right after construction. The other views are
     * looked up on their first use and then cached.
     */
    private class ViewHolder {
        private ImageView reported;
        private TextView jobTv;
        private TextView rTimeTv;
        private View container;
        private TextView name;
        private ImageView avatar;
        private TextView companyWay;
        private Button customerTelBtn;
        private Button customerMsgBtn;

        public ViewHolder(View container) {
            this.container = container;
        }

        public TextView getName() {
            if (name == null) {
                name = (TextView) container.findViewById(R.id.tv_contacts_name);
            }
            return name;
        }

        public TextView getCompany() {
            if (companyWay == null) {
                companyWay = (TextView) container.findViewById(R.id.company_info);
            }
            return companyWay;
        }

        public ImageView getAvatar() {
            if (avatar == null) {
                avatar = (ImageView) container.findViewById(R.id.user_icon);
            }
            return avatar;
        }

        public Button getCustomerTelBtn() {
            if (customerTelBtn == null) {
                customerTelBtn = (Button) container.findViewById(R.id.customer_tel_btn);
            }
            return customerTelBtn;
        }

        public Button getCustomerMsgBtn() {
            if (customerMsgBtn == null) {
                customerMsgBtn = (Button) container.findViewById(R.id.customer_msg_btn);
            }
            return customerMsgBtn;
        }
    }

    /**
     * These are read during each bind, so rows bound before they are set get no listener until
     * those rows are bound again.
     */
    public View.OnClickListener mTelClickListener;
    public View.OnClickListener mMessageCardClickListener;
    public static final long SEVEN_DAY = 1000 * 60 * 60 * 24 * 7;
    /**
     * ONE_DAY is a double so that time / ONE_DAY keeps its fraction for Math.ceil; a long divisor
     * would truncate 2.5 days to 2. SEVEN_DAY is 604,800,000 ms, which fits the int product it is
     * computed from.
     */
    public static final double ONE_DAY = 1000 * 60 * 60 * 24;

    /**
     * One options object is shared by every row's image request.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.user_photo)//设置图片在下载期间显示的图片
            .showImageForEmptyUri(R.drawable.user_photo)//设置图片Uri为空或是错误的时候显示的图片
            .showImageOnFail(R.drawable.user_photo)    //设置图片加载/解码过程中错误时候显示的图片
            .cacheInMemory(true)//设置下载的图片是否缓存在内存中
            .build();//构建完成
}
