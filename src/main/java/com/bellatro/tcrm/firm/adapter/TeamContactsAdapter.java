/*
 * Shows a list of firms grouped under headers by each firm's uName, one row per firm with its
 * company name and, when isdeal is 1, a deal icon. A group is a run of neighbouring entries whose
 * uName hash matches, so the list should already be ordered by uName. getSectionIndices records
 * where each run starts, and getSectionLetters takes the uName at each start. The constructor,
 * clear and addAll rebuild both arrays together after every change they make, and the
 * section-index methods read them.
 */
package com.bellatro.tcrm.firm.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.contacts.adapter.BaseHeaderAdapter;
import com.bellatro.tcrm.firm.scenes.Firm;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: TeamContactsAdapter
 * @Description: 团队联系人adapter
 */
public class TeamContactsAdapter extends BaseHeaderAdapter {
    /**
     * Holds the caller's list itself rather than a copy, so clear and addAll also change the list
     * the caller passed in.
     */
    private List<Firm>  mFirms = null;
    /**
     * Start position of each run, in ascending order; the first entry is 0 for a non-empty list,
     * and an empty list gives an empty array.
     */
    private int[]       mSectionIndices;
    /**
     * Same length as mSectionIndices; entry i is the uName at mSectionIndices[i], or null when
     * that name is empty.
     */
    private CharSequence[] mSectionLetters;


    /**
     * Section indices and letters are computed here from the list as given, and again whenever
     * clear or addAll change the list.
     */
    public TeamContactsAdapter(Context context, List<Firm> data) {
        super(context);
        this.mFirms = data;
        mSectionIndices = getSectionIndices();
        mSectionLetters = getSectionLetters();
    }

    @Override
    public int getCount() {
        return this.mFirms.size();
    }

    @Override
    public Firm getItem(int position) {
        return this.mFirms.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A recycled row reuses its Holder from the tag, so findViewById runs only once per inflated
     * row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder ;
        if(convertView == null){
            convertView = View.inflate(mContext, R.layout.fragment_company_item, null);
            holder = new Holder();
            holder.firmNameTv = (TextView) convertView.findViewById(R.id.firm_name_tv);
            holder.ivDeal = (ImageView) convertView.findViewById(R.id.deal_iv);
            convertView.setTag(holder);

        }else{
            holder = (Holder) convertView.getTag();
        }
        
        holder.firmNameTv.setText(this.getItem(position).getCompanyName());
        // Only isdeal equal to 1 shows the icon; any other value uses GONE, so the icon takes no
        // space.
        holder.ivDeal.setVisibility(this.getItem(position).getIsdeal() == 1 ?View.VISIBLE :View.GONE);
        
        return convertView;
    }

   

    /**
     * Firms with equal uName get the same header id, so neighbouring firms of one name share one
     * sticky header; uName must be non-null here or hashCode throws.
     */
    @Override
    public long getHeaderId(int position) {
        String currentName = mFirms.get(position).getUName();
        return currentName.hashCode();
    }

    @Override
    public Object[] getSections() {
        return mSectionLetters;
    }

    /**
     * Finds the section whose name hash equals the given number and returns where that run starts;
     * null letters from empty names are skipped, and -1 means no match.
     */
    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < mSectionLetters.length; i++) {
            if (mSectionLetters[i] != null && mSectionLetters[i].length() > 0) {
                if (mSectionLetters[i].hashCode() == section) {
                    return mSectionIndices[i];
                }
            }
        }
        return -1;
    }

    /**
     * Returns the index of the last run that starts at or before position. Example: with indices
     * [0, 2, 3], position 2 stops at i = 2 because 2 < 3 and returns 1, while position 5 passes
     * every entry and returns 2.
     */
    @Override
    public int getSectionForPosition(int position) {
        for (int i = 0; i < mSectionIndices.length; i++) {
            if (position < mSectionIndices[i]) {
                return i - 1;
            }
        }
        return mSectionIndices.length - 1;
    }

    @Override
    protected CharSequence getHeaderText(int position) {
        String name = mFirms.get(position).getUName();
        name = name + "的联系人";
        return name;
    }

    /**
     * Walks the list once and adds a start each time the uName hash differs from the current run.
     * Example: names A, A, B, A give [0, 2, 3]; the last A opens a new section because only
     * neighbours are compared.
     */
    private int[] getSectionIndices() {
        ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
        int size = mFirms.size();

        if (size > 0) {
            String name = mFirms.get(0).getUName();
            sectionIndices.add(0);
            for (int i = 1; i < size; i++) {
                String currrentName = mFirms.get(i).getUName();
                if (currrentName.hashCode() != name.hashCode()) {
                    name = currrentName;
                    sectionIndices.add(i);
                }

            }
        }
        int[] indices = new int[sectionIndices.size()];
        for (int i = 0; i < sectionIndices.size(); i++) {
            indices[i] = sectionIndices.get(i);
        }
        return indices;
    }

    /**
     * Must run after getSectionIndices, because it sizes its result from mSectionIndices and reads
     * names at those positions.
     */
    private CharSequence[] getSectionLetters() {
        CharSequence[] nameCharArray = new CharSequence[mSectionIndices.length];
        for (int i = 0; i < mSectionIndices.length; i++) {
            int position = mSectionIndices[i];
            String name = mFirms.get(position).getUName();
            if (!TextUtils.isEmpty(name)) {
                nameCharArray[i] = name;
            }
        }
        return nameCharArray;
    }
    
    /**
     * A null list is left alone. Otherwise both section arrays are rebuilt as empty, so later
     * lookups never point past the list.
     */
    public void clear(){
        if(mFirms != null) {
            mFirms.clear();
            mSectionIndices = getSectionIndices();
            mSectionLetters = getSectionLetters();
        }
    }
    
    public void addAll(List<Firm> list){
        this.mFirms.addAll(list);
        mSectionIndices = getSectionIndices();
        mSectionLetters = getSectionLetters();
    }
    
    
    private class Holder {
        TextView firmNameTv;
        ImageView ivDeal ;
    }
    
}
