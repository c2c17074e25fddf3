/*
 * Lists firms grouped by getUName and assumes the caller has already ordered the list so that
 * firms with the same name are adjacent. The constructor records once where each group starts and
 * its label, and the header id and section lookups read those arrays. getView binds each firm's
 * counts and last-contact dates, hiding every zero value and any container left empty.
 */
package com.bellatro.tcrm.contacts.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.firm.scenes.Firm;
import com.bellatro.tcrm.utils.DateUtil;
import com.bellatro.tcrm.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class TeamFirmAdapter extends BaseHeaderAdapter {
    /**
     * Held by reference, not copied; the section arrays are built from its contents at
     * construction time only.
     */
    private List<Firm> mFirms;
    /**
     * Start position of each group, in ascending order; entry j is the first index of group j.
     */
    private int[] mSectionIndices;
    /**
     * Label of each group, parallel to mSectionIndices; null where the group's name is empty.
     */
    private CharSequence[] mSectionLetters;
    /**
     * onFirmClickListener is attached to the whole row and reads the Firm from the row's
     * R.id.text1 tag.
     */
    public View.OnClickListener onFirmClickListener;
    public View.OnClickListener onFirmMsgClickListener;
    
    public TeamFirmAdapter(Context context, List<Firm> mFirms) {
        super(context);
        this.mFirms = mFirms;
        
        mSectionIndices = getSectionIndices();
        mSectionLetters = getSectionLetters();
    }

    @Override
    public int getCount() {
        return mFirms.size();
    }

    @Override
    public Firm getItem(int position) {
        return mFirms.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // One Holder is built per inflated row and kept in the row's plain tag, so recycled rows
        // skip the findViewById calls.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.fragment_firm_item, null);
            holder = new Holder();
            holder.firmNameTv = (TextView) convertView.findViewById(R.id.firm_name_tv);
            holder.bizCountTv = (TextView) convertView.findViewById(R.id.biz_count_tv);
            holder.htCountTv = (TextView) convertView.findViewById(R.id.ht_count_tv);
            holder.checkinCountTv = (TextView) convertView.findViewById(R.id.checkin_count_tv);
            holder.lastCheckinTimeTv = (TextView) convertView.findViewById(R.id.last_checkin_time_tv);
            holder.lastCallTimeTv = (TextView) convertView.findViewById(R.id.last_call_time_tv);
            holder.line = convertView.findViewById(R.id.line);
            holder.countLl = (LinearLayout) convertView.findViewById(R.id.count_ll);
            
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        
        
        Firm firm = getItem(position);
        holder.firmNameTv.setText(firm.getCompanyName());
        // A zero count hides its label. For example, counts 0, 2 and 0 show only the contract
        // label, and the count container stays visible because not all three are zero.
        if (firm.getBusinessNum() == 0) {
            holder.bizCountTv.setVisibility(View.GONE);
        } else {
            holder.bizCountTv.setVisibility(View.VISIBLE);
            initCount(mContext.getString(R.string.biz)+firm.getBusinessNum(), holder.bizCountTv);
        }
        
        if (firm.getContractNum() == 0) {
            holder.htCountTv.setVisibility(View.GONE);
        } else {
            holder.htCountTv.setVisibility(View.VISIBLE);
            initCount(mContext.getString(R.string.contract)+firm.getContractNum(), holder.htCountTv);
        }
        
        if (firm.getCheckinNum() == 0) {
            holder.checkinCountTv.setVisibility(View.GONE);
        } else {
            holder.checkinCountTv.setVisibility(View.VISIBLE);
            initCount(mContext.getString(R.string.checkin)+firm.getCheckinNum(), holder.checkinCountTv);
        }
        
        if (firm.getBusinessNum() == 0 && firm.getContractNum() == 0 && firm.getCheckinNum() == 0) {
            holder.countLl.setVisibility(View.GONE);
        } else {
            holder.countLl.setVisibility(View.VISIBLE);
        }
        
        // A date of 0 means no such event and hides the line; otherwise the date is formatted as a
        // relative day and put into the string template.
        if (firm.getLastCheckInDate() == 0) {
            holder.lastCheckinTimeTv.setVisibility(View.GONE);
        } else {
            holder.lastCheckinTimeTv.setVisibility(View.VISIBLE);
            holder.lastCheckinTimeTv.setText(String.format(mContext.getString(R.string.text_last_checkin_time), 
                    DateUtil.format2DaysAgo(firm.getLastCheckInDate())));
        }
        
        if (firm.getLastCallDate() == 0) {
            holder.lastCallTimeTv.setVisibility(View.GONE);
        } else {
            holder.lastCallTimeTv.setVisibility(View.VISIBLE);
            holder.lastCallTimeTv.setText(String.format(mContext.getString(R.string.text_last_call_time), 
                    DateUtil.format2DaysAgo(firm.getLastCallDate())));
        }
        
        // The divider is shown only when at least one of the two date lines is visible.
        if (firm.getLastCheckInDate() == 0 && firm.getLastCallDate() == 0) {
            holder.line.setVisibility(View.GONE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }

        if (onFirmClickListener != null) {
            // The keyed tag leaves the plain tag, which holds the Holder, untouched.
            convertView.setTag(R.id.text1, getItem(position));
            convertView.setOnClickListener(onFirmClickListener);
        }
        return convertView;
    }
    
    @Override
    public long getHeaderId(int position) {
        // Firms with the same name give the same hash and so share one header.
        String uName = mFirms.get(position).getUName();
        return uName.hashCode();
    } 


    @Override
    public Object[] getSections() {
        return mSectionLetters;
    }

    @Override
    public int getPositionForSection(int i) {
        // Sections are matched by the hash code of their letter string; a section without a letter
        // is skipped. Returns -1 when no section matches.
        for (int j = 0; j < mSectionLetters.length; j++) {
            if (StringUtils.isNotEmpty(mSectionLetters[j]) &&
                    mSectionLetters[j].hashCode() == i) {
                return mSectionIndices[j];
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int i) {
        // Returns the last group whose start is at or before the position. With starts [0, 2, 5],
        // position 3 first falls below 5 at j = 2 and returns 1, and position 6 passes every start
        // and returns 2.
        for (int j = 0; j < mSectionIndices.length; j++) {
            if (i < mSectionIndices[j]) {
                return j - 1;
            }
        }
        return mSectionIndices.length - 1;
    }
    
    @Override
    protected CharSequence getHeaderText(int pos) {
        // The header is the firm's getUName value followed by a fixed suffix.
        return mFirms.get(pos).getUName() + "的客户";
    }

    /**
     * 按字段分类建立索引
     */
    private int[] getSectionIndices() {
        // A new group starts wherever the name's hash differs from the previous group's. For
        // example, names [a, a, b, b, b, c] give starts [0, 2, 5], and an empty list gives an
        // empty array.
        ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
        int size = mFirms.size();
        if (size > 0) {
            String str = mFirms.get(0).getUName();
            sectionIndices.add(0);
            for (int i = 1; i < size; ++i) {
                String curstr = mFirms.get(i).getUName();
                if (curstr.hashCode() != str.hashCode()) {
                	str = curstr;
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
        CharSequence[] letters = new CharSequence[mSectionIndices.length];
        for (int i = 0; i < mSectionIndices.length; i++) {
            int index = mSectionIndices[i];
            String firstLetter = mFirms.get(index).getUName();
            // Empty names leave a null entry, which getPositionForSection skips.
            if (!TextUtils.isEmpty(firstLetter)) {
                letters[i] = firstLetter;
            }
        }
        return letters;
    }
    
    private class Holder {
        TextView firmNameTv;
        TextView bizCountTv;
        TextView htCountTv;
        TextView checkinCountTv;
        LinearLayout countLl;
        TextView lastCheckinTimeTv;
        TextView lastCallTimeTv;
        View line;
    }
    
    /**
     * Styles the first two characters with text_content and the third with text_green_content.
     * With a two-character label followed by a one-digit count, the digit gets the green style;
     * any further digits get no span.
     */
    private void initCount(String name, TextView tv) {
        SpannableString bizSpannableString = new SpannableString(name);
        bizSpannableString.setSpan(new TextAppearanceSpan(mContext, R.style.text_content), 
                0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);   
        bizSpannableString.setSpan(new TextAppearanceSpan(mContext, R.style.text_green_content), 
                2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(bizSpannableString, TextView.BufferType.SPANNABLE);
    }


}
