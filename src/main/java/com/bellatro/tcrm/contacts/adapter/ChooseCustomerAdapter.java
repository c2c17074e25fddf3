/*
 * Adapts Customer items for a pick list with letter headers and a fast-scroll index. Header ids
 * and texts come from StringUtils.getFirstLettersChar, while section letters come from the
 * PinyinUtil pinyin, so the two are built by different helpers. The adapter keeps its own list,
 * copied from the caller's. Each row shows the avatar, a company name filled from the static
 * mListFirm when missing, the job, a marker when isBackups is "1", and a radio button for
 * isChoose. The row's position is tagged for one click listener shared by all rows.
 */
package com.bellatro.tcrm.contacts.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.contacts.scenes.Customer;
import com.bellatro.tcrm.firm.scenes.Firm;
import com.bellatro.tcrm.frame.scenes.QiniuUploadHelper;
import com.bellatro.tcrm.utils.PinyinUtil;
import com.bellatro.tcrm.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChooseCustomerAdapter extends BaseHeaderAdapter{

	private Context context;
	/**
	 * Holds its own copy of the items, so later changes to the caller's list do not show here.
	 */
	private List<Customer> list = new ArrayList<Customer>();
	private View.OnClickListener onClickListener;
	
	/**
	 * Static, so one firm list is shared by every instance and read by getCompanyName.
	 */
	public static List<Firm> mListFirm = new ArrayList<Firm>();
	private DisplayImageOptions options;
	private int[] mSectionIndices;		
    private CharSequence[] mSectionLetters;
    boolean isAll;
	 
	public boolean isAll() {
		return isAll;
	}

	public void setAll(boolean isAll) {
		this.isAll = isAll;
	}

	public ChooseCustomerAdapter(Context context, List<Customer> list, View.OnClickListener onClickListener){
		super(context);
		this.context = context;
		// A null or empty list leaves the adapter empty with empty section arrays.
		if (list != null && list.size() > 0) {
			this.list.addAll(list);
		}
		this.onClickListener = onClickListener;
        // Sections are built from the constructor's list and rebuilt by setDataList. clear and
        // addAll do not rebuild them.
        mSectionIndices = getSectionIndices();
        mSectionLetters = getSectionLetters();
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.user_photo)
		.showImageForEmptyUri(R.drawable.user_photo)
		.showImageOnFail(R.drawable.user_photo).cacheInMemory(true).build();
	}
	
	public void setDataList( List<Customer> list,boolean isall) {
		this.isAll =isall;
		// A null or empty list keeps the old rows and sections, yet isAll is still updated and the
		// view refreshed.
		if (list != null && list.size() > 0) {
			this.list.clear();
			this.list.addAll(list);
			mSectionIndices = getSectionIndices();
			mSectionLetters = getSectionLetters();
		}
		notifyDataSetChanged();
	}
	public List<Customer> getDataList() {
		return list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Customer getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	

	/**
	 * The header id is the key's char code, so equal keys share one header.
	 */
	@Override
	public long getHeaderId(int position) {
		String name = list.get(position).getFullName();
		return StringUtils.getFirstLettersChar(name);
	}

	@Override
	public Object[] getSections() {
		return mSectionLetters;
	}

	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < mSectionLetters.length; i++) {
			// The null check is needed because getSectionLetters leaves an entry null when its
			// pinyin is empty.
			if (mSectionLetters[i] != null && mSectionLetters[i].length()>0 && mSectionLetters[i].charAt(0) == section) {
				return mSectionIndices[i];
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the last section starting at or before position: with [0, 2, 3], position 1
		// gives 0.
		for (int i = 0; i < mSectionIndices.length; i++) {
			if (position < mSectionIndices[i]) {
				return i - 1;
			}
		}
		return mSectionIndices.length - 1;
	}

	@Override
	protected CharSequence getHeaderText(int pos) {
		String name = list.get(pos).getFullName();
		char firstChar = StringUtils.getFirstLettersChar(name);
		return firstChar+"";
	}

	
	 /**
	  * Example: keys A, A, B give [0, 2]; an empty list gives an empty array.
	  */
	 private int[] getSectionIndices() {
	        ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
	        int lastFirstChar = 0;
	        int size = list.size();
	        if (size>0) {
		        String n = list.get(0).getFullName();
		        lastFirstChar = StringUtils.getFirstLettersChar(n) ;
		        sectionIndices.add(0);
		        char myChar;
		        String name;
		        for (int i = 1; i < size; i++) {
		           name= list.get(i).getFullName();
		           myChar = StringUtils.getFirstLettersChar(name); 
		            if (myChar != lastFirstChar) {
		            	lastFirstChar = myChar;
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
	 
	  private CharSequence[] getSectionLetters() {
	        CharSequence[] sectionsLetters = new CharSequence[mSectionIndices.length];
	        int indice;
	        for (int i = 0; i < mSectionIndices.length; i++) {
	            indice = mSectionIndices[i];
	            String name = list.get(indice).getFullName();
	            String py = PinyinUtil.getPinyin(name);
	            py = py.toUpperCase(Locale.US);
	            if (!TextUtils.isEmpty(py)) {
		            CharSequence pyChar = py.subSequence(0, 1);
		            sectionsLetters[i] = pyChar;
				}
	        }
	        return sectionsLetters;
	    }
	 
	 
	/**
	 * Neither this nor addAll calls notifyDataSetChanged; the caller must refresh the view.
	 */
	public void clear() {
		if (list!=null) {
			list.clear();
		}
	}

	public void addAll(List<Customer> list) {
		this.list.addAll(list);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder vh;
		if(convertView == null){
			convertView = View.inflate(context, R.layout.choose_customer_list_item, null);	
			vh = new Holder();
			vh.avatarIv = (ImageView) convertView.findViewById(R.id.user_icon);
			vh.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
			vh.phoneTv = (TextView) convertView.findViewById(R.id.phone_tv);
			vh.positionTv = (TextView) convertView.findViewById(R.id.position_tv);
			vh.rb = (RadioButton) convertView.findViewById(R.id.radioButton1);
			vh.report = (ImageView) convertView.findViewById(R.id.image_already_prepared);
			convertView.setTag(vh);
		}else{
			vh = (Holder) convertView.getTag();
		}
		
		Customer c = getItem(position);
		// The avatar URL is QINIU_URL plus the stored path; options show user_photo while loading,
		// for an empty URI and on failure.
		ImageLoader.getInstance().displayImage(QiniuUploadHelper.QINIU_URL +c.getAvatarurl(),vh.avatarIv, options);
		String companyName = c.getComName();
		// A missing company is looked up by firmId, and a name found there is saved into the
		// Customer so later binds skip the lookup. If none is found, the second line shows the
		// full name.
		if(companyName == null || companyName.isEmpty()){
			companyName = getCompanyName(c.firmId);
		}
		 if( companyName != null && !companyName.isEmpty()){
	    	c.setComName(companyName);
	        vh.phoneTv.setText(companyName);
		    }else{
			      vh.phoneTv.setText(c.getFullName());
		 }
		
		vh.nameTv.setText(c.getFullName());
		// Hidden only for a non-null empty job; a null job keeps the view visible.
		if(c.getJob()!=null&&c.getJob().isEmpty()){
			vh.positionTv.setVisibility(View.GONE);
		}else{
			vh.positionTv.setVisibility(View.VISIBLE);
			vh.positionTv.setText(c.getJob());
		}
	    if (c.isBackups!=null&&"1".equals(c.isBackups)) {
	    	vh.report.setVisibility(View.VISIBLE);
		}else {
			vh.report.setVisibility(View.GONE); 
		}
		vh.rb.setChecked(c.isChoose);
		// The position is stored under R.id.text1 so the shared listener can tell which row was
		// clicked.
		convertView.setTag(R.id.text1, position);
		convertView.setOnClickListener(onClickListener);
		return convertView;
	}
	/**
	 * Gives "" for a null id or no match. With several firms sharing the id, the loop does not
	 * break, so the last one's name wins.
	 */
	public String getCompanyName(String id){
		if(id == null) return "";
		Log.d("这个公司的ID",id);
		String name = "";
		if(mListFirm != null && mListFirm.size() > 0){
			for(int i = 0; i < mListFirm.size(); i++){
				if(mListFirm.get(i).id.equals(id)){
						name = mListFirm.get(i).getCompanyName();
				}
				
			}
		}
		return name;
	}
	/**
	 * Filled once when a row is inflated and reused through convertView's tag.
	 */
	private class Holder {
		ImageView avatarIv;
		TextView nameTv;
		TextView phoneTv;
		TextView positionTv;
		RadioButton rb;
		ImageView report;
	}

}
