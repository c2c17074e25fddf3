/*
 * Binds a list of ReportInfo daily reports to list rows, each showing the author, a day/week/month
 * badge, the report text, a rating and comment editor, and nested comment and reply views. getView
 * inflates or recycles a row through ViewHolder and fills it from the report. addCommentViews and
 * addReplayViews then rebuild the nested comment and reply views in place, reusing existing
 * children and hiding leftovers. User actions go to public listener fields the host assigns, and
 * each clickable view carries the data its listener needs in a tag. Edits in the comment box are
 * written straight back into the ReportInfo, so the list items are mutable state shared with the
 * host.
 */
package com.bellatro.tcrm.schedule.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.contacts.scenes.Comment;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.me.scenes.ReportInfo;
import com.bellatro.tcrm.net.request.BaseProxy;
import com.bellatro.tcrm.utils.ActivityHelper;
import com.bellatro.tcrm.utils.DateUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class WorkDailyAdapter extends BaseAdapter {
    /**
     * Read by getCount, getItem and every bind, so it must be non-null; setList replaces the
     * reference rather than copying items.
     */
    public List<ReportInfo> mlist;
    private Context mContext;
    /**
     * Resolves a uid to a Member for the report author and for each commenter; a lookup may return
     * null.
     */
    ContactsScene mContactsScene;

    /**
     * Only used to read the current user's uid when deciding whether the row's comment button is
     * shown.
     */
    ActivityHelper helper;
    /**
     * These listener fields are read each time a row binds, so one assigned later reaches only
     * rows bound afterwards, for example after notifyDataSetChanged.
     */
    public View.OnClickListener OnItemClickListener;
    public View.OnClickListener onUserClickListener;
    public View.OnClickListener openCommentPopClick;
    public View.OnClickListener openReplayPopClick;
    public View.OnClickListener sendReplyOnClickListener;
    public View.OnClickListener sureClickListener;
    public View.OnClickListener cancelClickListener;
    public RatingBar.OnRatingBarChangeListener onRatingBarChangeListener;
    public View.OnLongClickListener OnContentLongClickListener;
    public View.OnLongClickListener commentsOnlngClickListener;
    public View.OnLongClickListener OnReplyLongClickListener;
    DisplayImageOptions options;

    public WorkDailyAdapter(Context context, List<ReportInfo> list) {
        this.mlist = list;
        mContext = context;
        mContactsScene = ContactsScene.getInstance(mContext);
        helper = new ActivityHelper(context);
        // The same placeholder drawable is shown while loading, for an empty URI and on failure,
        // so an avatar slot is never blank.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.user_photo)
                .showImageForEmptyUri(R.drawable.user_photo)
                .showImageOnFail(R.drawable.user_photo)
                .cacheInMemory(true)
                .build();
    }

    /**
     * Swaps the backing list and asks the list view to rebind every visible row.
     */
    public void setList(List<ReportInfo> list) {
        this.mlist = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mlist.size();
    }

    @Override
    public ReportInfo getItem(int pos) {
        return mlist.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The position doubles as the id, so ids are not stable across setList calls.
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh row pays for inflation and view lookups; recycled rows reuse the holder
        // stored in the view's tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext,
                    R.layout.item_workdaily, null);
            holder.imgIcon = (ImageView) convertView
                    .findViewById(R.id.user_icon);
            holder.txName = (TextView) convertView.findViewById(R.id.txName);
            holder.txInfo = (TextView) convertView.findViewById(R.id.txInfo);
            holder.lnStatistical = ((LinearLayout) convertView
                    .findViewById(R.id.ln_statistical));
            holder.txPhone = ((TextView) convertView
                    .findViewById(R.id.daily_phone));
            holder.txVisit = ((TextView) convertView
                    .findViewById(R.id.daily_visit));
            holder.txDailyType = (TextView) convertView
                    .findViewById(R.id.tx_daily_type);
            holder.txContent = (TextView) convertView
                    .findViewById(R.id.txContent);
            holder.btOpenPop = ((Button) convertView
                    .findViewById(R.id.btOpenPop));
            holder.rbComment = (RatingBar) convertView
                    .findViewById(R.id.room_ratingbar);
            holder.edComment = (EditText) convertView
                    .findViewById(R.id.ed_comment);
            holder.txRbState = (TextView) convertView
                    .findViewById(R.id.tx_ratingbar_state);
            holder.btSureComment = (Button) convertView
                    .findViewById(R.id.bt_sure);
            holder.btCancelComment = (Button) convertView
                    .findViewById(R.id.bt_cancel);
            holder.lnComments = ((LinearLayout) convertView
                    .findViewById(R.id.lnComment));
            holder.mCommentsContainer = ((ViewGroup) convertView
                    .findViewById(R.id.comments_layout));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ReportInfo work = getItem(pos);
        // The full URL is BaseProxy.BASE_IMAGE_URL with the report's relative avatarUrl appended.
        ImageLoader.getInstance().displayImage(BaseProxy.BASE_IMAGE_URL + work.avatarUrl, holder.imgIcon, options);
        holder.txName.setText(work.userName);
        holder.txInfo.setText(work.department + " " + work.showCreateTime);
        holder.txContent.setText(work.content);
        holder.txContent.setOnLongClickListener(OnContentLongClickListener);
        // The avatar and name carry the author uid for onUserClickListener, while the content text
        // carries the whole report under the tag_data key.
        holder.imgIcon.setTag(work.uid);
        holder.imgIcon.setOnClickListener(onUserClickListener);
        holder.txName.setTag(work.uid);
        holder.txName.setOnClickListener(onUserClickListener);
        holder.txContent.setTag(R.id.tag_data, work);
        holder.txContent.setOnClickListener(OnItemClickListener);
        // Type 1 is daily, 2 weekly, 3 monthly; any other value sets neither text nor background
        // here.
        switch (work.dailyType) {
            case 1:
                holder.txDailyType.setText(mContext.getResources().getString(
                        R.string.daily_day));
                holder.txDailyType.setBackgroundResource(R.drawable.daily_day);
                break;
            case 2:
                holder.txDailyType.setText(mContext.getResources().getString(
                        R.string.daily_week));
                holder.txDailyType.setBackgroundResource(R.drawable.daily_week);
                break;
            case 3:
                holder.txDailyType.setText(mContext.getResources().getString(
                        R.string.daily_month));
                holder.txDailyType
                        .setBackgroundResource(R.drawable.daily_month);
                break;
        }


        // INVISIBLE rather than GONE keeps the statistics area's space in non-daily rows, so row
        // height stays the same.
        holder.lnStatistical.setVisibility(work.dailyType == 1 ? View.VISIBLE : View.INVISIBLE);
        // The totals are turned into strings first because TextView.setText(int) would treat the
        // number as a resource id.
        holder.txPhone.setText(work.telTotal + "");
        holder.txVisit.setText(work.checkinTotal + "");

        holder.rbComment.setRating(work.commentGrade);
        // a recycled row still carries the watcher of its previous item
        if (holder.commentWatcher != null) {
            holder.edComment.removeTextChangedListener(holder.commentWatcher);
        }
        // The new watcher is attached only after this setText, so restoring the saved text does
        // not fire it.
        holder.edComment.setText(work.comment);

        // Each keystroke copies the box's text into work.comment, so a draft survives scrolling
        // and is what sureClickListener can read from the report.
        holder.commentWatcher = new TextWatcher() {


            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                work.comment = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        holder.edComment.addTextChangedListener(holder.commentWatcher);


        Member dailyMember = mContactsScene.queryMemberById(work.uid);
        holder.rbComment.setTag(work);
        holder.rbComment.setOnRatingBarChangeListener(onRatingBarChangeListener);
        // openCommentPopClick receives an array of the report followed by its author Member, which
        // may be null.
        Object obj[] = new Object[]{work, dailyMember};
        holder.btOpenPop.setTag(obj);
        //自己不能评论自己
        holder.btOpenPop.setVisibility(work.uid.equals(helper.getCurrentUser().getUid()) ? View.GONE : View.VISIBLE);
        holder.btOpenPop.setOnClickListener(openCommentPopClick);
        // The rating and comment editor panel is shown only while the report's isShowComment flag
        // is set.
        holder.lnComments.setVisibility(work.isShowComment ? View.VISIBLE
                : View.GONE);
        // Grades 1 to 5 each map to a fixed satisfaction label; any other grade, such as 0, shows
        // empty text.
        String stateName = "";
        if (work.commentGrade == 1) {
            stateName = "很不满意";
        } else if (work.commentGrade == 2) {
            stateName = "不满意";
        } else if (work.commentGrade == 3) {
            stateName = "一般";
        } else if (work.commentGrade == 4) {
            stateName = "很好";
        } else if (work.commentGrade == 5) {
            stateName = "非常好";
        }

        holder.txRbState.setText(stateName);


        // The confirm button stores the report under the tag_data_t key but the cancel button uses
        // the plain tag, so each listener must read the matching slot.
        holder.btSureComment.setTag(R.id.tag_data_t, work);
        holder.btSureComment.setOnClickListener(sureClickListener);
        holder.btCancelComment.setTag(work);
        holder.btCancelComment.setOnClickListener(cancelClickListener);

        addCommentViews(pos, holder);

        // With no comments addCommentViews does nothing, so this hides any comment views left from
        // the row's previous item.
        holder.mCommentsContainer.setVisibility(work.comments.size() > 0 ? View.VISIBLE : View.GONE);

        return convertView;
    }

    /**
     * Makes the comment container's children match the report's comments: existing children are
     * rebound, missing ones inflated and appended, and extra ones hidden rather than removed.
     */
    public void addCommentViews(int postion, ViewHolder holder) {
        ReportInfo work = getItem(postion);
        if (work.comments.size() > 0) {
            int commentsCount = holder.mCommentsContainer.getChildCount();
            int comments_size = work.comments.size();
            // The loop runs to the larger count: with 3 existing children and 1 comment, child 0
            // is rebound and children 1 and 2 are hidden; with 1 child and 3 comments, child 0 is
            // rebound and two views are inflated.
            int comments_max = commentsCount > comments_size ? commentsCount : comments_size;

            for (int i = 0; i < comments_max; i++) {
                View v = null;
                ItemViewHolder itemHolder = null;
                if (i < commentsCount) {
                    v = holder.mCommentsContainer.getChildAt(i);
                    if (v != null) {
                        itemHolder = (ItemViewHolder) v.getTag();
                    }
                }
                if (i < comments_size) {
                    // A new view is needed when the index is past the existing children, or when
                    // an existing child has no ItemViewHolder tag.
                    if (itemHolder == null) {
                        itemHolder = new ItemViewHolder();
                        v = View.inflate(mContext, R.layout.view_for_item_timeline_v1_type_global, null);
                        itemHolder.btOpenPop = ((Button) v.findViewById(R.id.btOpenPop));
                        itemHolder.txComment = ((TextView) v.findViewById(R.id.tx_comments));
                        itemHolder.rbComment = ((RatingBar) v.findViewById(R.id.comment_ratingbar));
                        itemHolder.txName = ((TextView) v.findViewById(R.id.tx_name));
                        itemHolder.txTimes = ((TextView) v.findViewById(R.id.tx_times));
                        itemHolder.mReplayContainer = ((ViewGroup) v.findViewById(R.id.replay_layout));
                        itemHolder.container = v.findViewById(R.id.container);
                        holder.mCommentsContainer.addView(v);
                        v.setTag(itemHolder);
                    }

                    // A reused child may have been hidden by an earlier bind that had fewer
                    // comments.
                    v.setVisibility(View.VISIBLE);
                    // Collapsed by default; addReplayViews shows it again only when this comment
                    // has replies.
                    itemHolder.mReplayContainer.setVisibility(View.GONE);

                    itemHolder.txComment.setText(work.comments.get(i).comment);
                    itemHolder.rbComment.setRating((float) work.comments.get(i).grade);
                    itemHolder.txTimes.setText(DateUtil.convertDateToFormat(work.comments.get(i).createTime));
                    // An unknown commenter gets empty name text so a recycled view does not keep
                    // the previous name.
                    Member m = mContactsScene.queryMemberById(work.comments.get(i).uid);
                    if (m != null) {
                        itemHolder.txName.setText(m.getFullName());
                    } else {
                        itemHolder.txName.setText("");
                    }
                    // The reply button on each comment appears only when the report belongs to the
                    // logged-in account; its tag is the comment followed by the commenter Member.
                    if (work.uid.equals(Account.getAccount(mContext).getUid())) {
                        itemHolder.btOpenPop.setVisibility(View.VISIBLE);
                        Object obj_c[] = new Object[]{work.comments.get(i), m};
                        itemHolder.btOpenPop.setTag(obj_c);
                        itemHolder.btOpenPop.setOnClickListener(openReplayPopClick);
                    } else {
                        itemHolder.btOpenPop.setVisibility(View.GONE);
                    }

                    // commentsOnlngClickListener receives the report followed by this comment.
                    Object commentsObj[] = {work, work.comments.get(i)};
                    itemHolder.container.setTag(commentsObj);
                    itemHolder.container.setOnLongClickListener(commentsOnlngClickListener);

                    addReplayViews(postion, i, itemHolder);
                } else {
                    if (v != null) {
                        v.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Mirrors addCommentViews one level down: reply TextViews inside the comment's reply container
     * are reused, created as needed and hidden when surplus.
     */
    public void addReplayViews(int item_position, int comment_position, ItemViewHolder itemHolder) {
        Comment comments = mlist.get(item_position).comments.get(comment_position);
        // With null or empty replies the container stays GONE, as addCommentViews left it.
        if(comments.replies != null && comments.replies.size() > 0){
            itemHolder.mReplayContainer.setVisibility(View.VISIBLE);
            int childCount = itemHolder.mReplayContainer.getChildCount();
            int replies_size = comments.replies.size();
            int replies_max = childCount > replies_size ? childCount : replies_size;
            for(int j = 0 ; j < replies_max ; j ++){
                TextView tvReply = null;
                if (j < childCount) {
                    tvReply = (TextView) itemHolder.mReplayContainer.getChildAt(j);
                }

                if(j < replies_size){
                    // Created replies fill the container's width and wrap their text height.
                    if (tvReply == null) {
                        tvReply = new TextView(mContext);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        itemHolder.mReplayContainer.addView(tvReply,layoutParams);
                    }

                    tvReply.setVisibility(View.VISIBLE);

                    // Each reply reads fromName, then " 回复 " (four characters including both
                    // spaces), then destName, a colon and the reply text.
                    String str = new StringBuilder(String.valueOf(comments.replies.get(j).fromUserName)).append(" 回复 ").append(comments.replies.get(j).destUserName).append(":").append(comments.replies.get(j).replyContent).toString();
                    String fromName = comments.replies.get(j).fromUserName;
                    String destName = comments.replies.get(j).destUserName;

                    tvReply.setPadding(10,3,10,3);

                    SpannableString styledText = new SpannableString(str);
                    // With fromName "ab" (2) and destName "cdef" (4) the ranges are [0,2) name
                    // colour, [2,5) content colour over the space and two characters, [5,10) name
                    // colour over the space and destName, then [10,end) content colour from the
                    // colon on.
                    styledText.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.reply_name)), 0, fromName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    styledText.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.reply_content)), fromName.length(), fromName.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    styledText.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.reply_name)), fromName.length() + 3, fromName.length() + destName.length() + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    styledText.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.reply_content)), fromName.length() + destName.length() + 4, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    tvReply.setText(styledText, TextView.BufferType.SPANNABLE);

                    tvReply.setBackgroundResource(R.drawable.reply_bg_selector);

                    // OnReplyLongClickListener receives the parent comment followed by this reply.
                    Object obj_r[] = new Object[]{comments, comments.replies.get(j)};
                    tvReply.setTag(obj_r);

                    tvReply.setOnLongClickListener(OnReplyLongClickListener);

                    // Only replies addressed to the logged-in account are clickable to answer;
                    // others drop the listener and clickability that a recycled view may still
                    // carry.
                    if(Account.getAccount(mContext).getUid().equals(comments.replies.get(j).destUid)){
                        tvReply.setOnClickListener(sendReplyOnClickListener);
                    } else {
                        tvReply.setOnClickListener(null);
                        tvReply.setClickable(false);
                    }

                }else{
                    // Surplus views from a comment that once had more replies are hidden, not
                    // removed, so later binds can reuse them.
                    if(tvReply != null){
                        tvReply.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Stored as the tag of each inflated comment view, which addCommentViews reads back to rebind
     * the view.
     */
    class ItemViewHolder {
        Button btOpenPop;
        TextView txName;
        TextView txComment;
        RatingBar rbComment;
        TextView txTimes;
        ViewGroup mReplayContainer;
        View container;
    }

    /**
     * Stored as the tag of each row view, so a recycled row skips its findViewById lookups.
     */
    class ViewHolder {
        ImageView imgIcon;
        TextView txName;
        TextView txInfo;
        LinearLayout lnStatistical;
        TextView txPhone;
        TextView txVisit;
        TextView txContent;
        TextView txDailyType;
        Button btOpenPop;
        RatingBar rbComment;
        EditText edComment;
        /**
         * Kept per row so the next bind can detach the watcher still tied to the previous report.
         */
        TextWatcher commentWatcher;
        Button btSureComment;
        Button btCancelComment;
        Button btComment;
        TextView txRbState;
        LinearLayout lnComments;
        ViewGroup mCommentsContainer;
    }
}
