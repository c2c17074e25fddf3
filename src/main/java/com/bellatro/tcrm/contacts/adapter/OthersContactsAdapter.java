/*
 * Lists customers grouped into sections by the uppercase first pinyin letter of each full name,
 * with a header per run and a fast-scroll index. The constructor builds mSectionIndices and then
 * mSectionLetters once, so they reflect the list as it was at that point. getView fills a row from
 * the item: name, company, job and backup marker for a Customer, or mobile for a Member. It hides
 * the call and message buttons and loads the avatar by appending the item's avatar path to
 * BaseProxy.BASE_IMAGE_URL.
 */
package com.bellatro.tcrm.contacts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.contacts.scenes.Contacts;
import com.bellatro.tcrm.contacts.scenes.Customer;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.net.request.BaseProxy;
import com.bellatro.tcrm.utils.PinyinUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OthersContactsAdapter extends BaseHeaderAdapter{
    private Context context;
    private List<Customer> contacts;

    private int[] mSectionIndices;
    private CharSequence[] mSectionLetters;
    
    private LayoutInflater mInflater;
    
    /**
     * Shows the user_photo drawable while loading, for an empty URI and on failure, and caches
     * loaded images in memory.
     */
    DisplayImageOptions user_options;
    
    public OthersContactsAdapter(Context context,List<Customer> data){
        super(context);
    	mInflater = LayoutInflater.from(context);
        this.context=context;
        this.contacts=data;
        mSectionIndices=getSectionIndices();
        mSectionLetters=getSectionLetters();
        
        user_options = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.user_photo)
        .showImageForEmptyUri(R.drawable.user_photo)
        .showImageOnFail(R.drawable.user_photo)
        .cacheInMemory(true)
        .build();
    }

    /**
     * Starts a section at each change of first letter. Example: first letters A, B, B, D give [0,
     * 1, 3]; an empty list gives an empty array.
     */
    private int[] getSectionIndices(){
        ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
        int size = contacts.size();
        if (size > 0) {
            String name = contacts.get(0).getFullName();
            char lastFirstChar = getFirstLettersChar(name);
            sectionIndices.add(0);
            for(int i = 1; i < size; i++) {
                String currrentName = contacts.get(i).getFullName();
                char currentChar = getFirstLettersChar(currrentName);
                if (currentChar!=lastFirstChar) {
                    lastFirstChar = currentChar;
                    sectionIndices.add(i);
                }
            }
        }
        int[] sections = new int[sectionIndices.size()];
        for (int i=0;i<sectionIndices.size();i++) {
            sections[i] = sectionIndices.get(i);
        }
        return sections;
    }

    /**
     * Returns char 0 when the pinyin is empty.
     */
    private char getFirstLettersChar(String text) {
        String pinyin = PinyinUtil.getPinyin(text).toUpperCase(Locale.US);
        char firstChar = 0;
        if(pinyin.length()>0){
            firstChar = pinyin.charAt(0);
        }
        return firstChar;
    }

    /**
     * A section whose first name gives empty pinyin gets an empty letter.
     */
    private CharSequence[] getSectionLetters() {
        CharSequence[] letters = new CharSequence[mSectionIndices.length];
        for (int i=0; i < mSectionIndices.length; i++) {
            int indice = mSectionIndices[i];
            String firstChar = contacts.get(indice).getFullName();
            String pinyin = PinyinUtil.getPinyin(firstChar).toUpperCase(Locale.US);
            // Math.min keeps subSequence in range: pinyin of length 0 gives subSequence(0, 0), an
            // empty letter.
            letters[i] = pinyin.subSequence(0, Math.min(1, pinyin.length()));
        }
        return letters;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Contacts getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	View v = convertView;
		ViewHolder vh;
		if (v==null) {
			vh = new ViewHolder();
			// Inflates against parent without attaching, so the row keeps the parent's layout
			// params; the views are found once and kept in the holder.
			v = mInflater.inflate(R.layout.item_contacts_customer, parent, false);
            vh.name = (TextView) v.findViewById(R.id.tv_contacts_name);
            vh.companyWay = (TextView) v.findViewById(R.id.company_info);
            vh.positionWay = (TextView) v.findViewById(R.id.position_info);
            vh.avatar = (ImageView) v.findViewById(R.id.user_icon);
            vh.tel = (Button) v.findViewById(R.id.customer_tel_btn);
            vh.msg = (Button) v.findViewById(R.id.customer_msg_btn);
            vh.mIsBackup=(ImageView)v.findViewById(R.id.reported);
		
			v.setTag(vh);
        }else {
        	vh = (ViewHolder) v.getTag();
		}
        Contacts c = getItem(position);
        vh.name.setText(c.getFullName());
        // The call and message buttons are hidden on every row.
        vh.tel.setVisibility(View.GONE);
        vh.msg.setVisibility(View.GONE);

        String avatar = "", contactsWay = "";
        
        
        if (c instanceof Customer) {
            
        	Customer customer = ((Customer) c);

            contactsWay = customer.company;
            avatar = customer.getAvatarurl();

            vh.positionWay.setText(customer.getJob());
            
            // The backup marker is shown only when getIsBackups is exactly "1".
            vh.mIsBackup.setVisibility("1".equals(((Customer) c).getIsBackups())?View.VISIBLE:View.GONE);
            
        }else if(c instanceof Member){
            Member m = ((Member) c);

            contactsWay = m.getMobile();
            avatar = m.getAvatarUrl();

            vh.positionWay.setVisibility(View.GONE);

        }
        
        // Loads the avatar into vh.avatar using user_options.
        ImageLoader.getInstance()
		.displayImage(BaseProxy.BASE_IMAGE_URL + avatar,
				vh.avatar, user_options);

        vh.companyWay.setText(contactsWay);
		// Lets code that has only the row view recover the bound item.
		v.setTag(R.id.tag_data, c);
        return v;
    }
    @Override
    public long getHeaderId(int position) {
        String name = contacts.get(position).getFullName();
        return getFirstLettersChar(name);
    }
    @Override
    protected CharSequence getHeaderText(int pos) {
        String name = contacts.get(pos).getFullName();
        char firstChar = getFirstLettersChar(name);
        return firstChar+"";
    }

    @Override
    public Object[] getSections() {
        return mSectionLetters;
    }

    /**
     * section is compared with the char code of each letter; empty letters never match, and -1
     * means no match. Example: letters [A, B, D] at [0, 1, 3] and 'D' return 3.
     */
    @Override
    public int getPositionForSection(int section) {
        for (int i=0; i < mSectionLetters.length; i++) {
            if (mSectionLetters[i].length() > 0 && mSectionLetters[i].charAt(0) == section) {
                return mSectionIndices[i];
            }
        }
        return -1;
    }

    /**
     * Returns the last section starting at or before position. Example: with starts [0, 1, 3],
     * position 2 stops at i=2 and returns 1.
     */
    @Override
    public int getSectionForPosition(int position) {
        for (int i=0; i < mSectionIndices.length; i++) {
            if (position < mSectionIndices[i]) {
                return i-1;
            }
        }
        return mSectionIndices.length - 1;
    }

	/**
	 * Filled once when a row is inflated, then reused whenever that row view is recycled.
	 */
	private class ViewHolder {
		public TextView name;
		public TextView positionWay;
		public TextView companyWay;
		public ImageView avatar;
		public Button tel;
		public Button msg;
		public ImageView icBizCard;
		public ImageView mIsBackup;
	}
}
