/*
 * Shows work reports of three kinds (day, week or month), with their comments and replies, in one
 * list by flattening the three levels into GradeItem rows. initGradeData walks each report, then
 * each of its comments, then each comment's replies. It records their indexes in gradePostion and
 * the last index of their sibling group in groupLast, and notifyDataSetChanged rebuilds this flat
 * list from reports each time. getView picks one of three layouts by row type and binds it through
 * initReportView, initCommentView or initReplyView. Taps go to public listener fields that the
 * hosting screen assigns, and those listeners read back the report, comment, reply or member
 * objects put on the views as tags.
 */
package com.bellatro.tcrm.schedule.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.biz.ui.BizDetailActivity;
import com.bellatro.tcrm.contacts.scenes.Comment;
import com.bellatro.tcrm.contacts.scenes.CommentReply;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.me.scenes.DailyBusiness;
import com.bellatro.tcrm.me.scenes.ReportInfo;
import com.bellatro.tcrm.net.request.BaseProxy;
import com.bellatro.tcrm.utils.ActivityHelper;
import com.bellatro.tcrm.utils.DateUtil;
import com.bellatro.tcrm.utils.DisplayUtil;
import com.bellatro.tcrm.utils.ListViewUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class WordDailyGradeAdapter extends GradeAdapter<List<ReportInfo>>{ 

	public final static int GROUP_FIRST=0; 
    public final static int GROUP_MID=1; 
    public final static int GROUP_LAST=2; 
            
    /**
     * Row types for the three levels; getView's switch relies on getItemViewType returning one of
     * these for every row.
     */
    public final static int GRADE_TYPE_FIRST=0; 
    public final static int GRADE_TYPE_SECOND=1; 
    public final static int GRADE_TYPE_THIRD=2; 
	
	/**
	 * Source data for the flattened rows. The bind methods look comments and replies up again
	 * through it by gradePostion, so it must stay in step with gradeItems.
	 */
	public List<ReportInfo> reports;
	ActivityHelper helper;
	 DisplayImageOptions options; 
	/**
	 * Opens the detail screen of a related business. It expects mContext to be a BaseActivity, the
	 * business id under the tag_id key and the report's isRole int as the view's plain tag; isRole
	 * 1 opens the screen read-only.
	 */
	private final OnClickListener dailyBizClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			BaseActivity activity = (BaseActivity) mContext;
			String id = (String) v.getTag(R.id.tag_id);
			int isRole = (int) v.getTag();
			Intent bizindex = new Intent(activity, BizDetailActivity.class);
			bizindex.putExtra("extra_biz_id", id);
			bizindex.putExtra("extra_is_only_look", isRole == 1);
			activity.startActivityWithSlide(bizindex);
		}
	};// 业务详情监听器

	public WordDailyGradeAdapter(Context context, int gradeCount,List<ReportInfo> t) {
		super(context, gradeCount, t);
		// This is assigned only after the superclass constructor returns, so code run from
		// super(...) can't see reports through this field.
		reports=t;
		helper = new ActivityHelper(context);
		// Avatars show the default user picture while loading, on an empty URL and on failure, and
		// are cached in memory.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.user_photo)
		.showImageForEmptyUri(R.drawable.user_photo)
		.showImageOnFail(R.drawable.user_photo).cacheInMemory(true)
		.build();
	}


	@Override 
	protected void initGradeData(List<ReportInfo> list) { 
	    // Example: report 0 with comments A and B, where A has one reply r, gives the rows R0, A
	    // (0,0), r (0,0,0), B (0,1). Each comment row is followed right away by its own replies.
	    gradeItems.clear(); 
		for (int i = 0,size=list.size(); i < size; i++) {
			ReportInfo report = list.get(i);
			//一级
			GradeItem g=new GradeItem(); 
			g.data = report;
			g.gradePostion[0]= i;    
			g.groupLast=size-1;    //在这里，数据的组数
			g.type= GRADE_TYPE_FIRST; //第一等级
			gradeItems.add(g); 
			if(report.comments != null){
				for(int j=0,size2=report.comments.size();j<size2;j++){
					//二级
					Comment c = report.comments.get(j);
					GradeItem g2=new GradeItem(); 
					g2.data = c;									 //设置data为评论
					g2.gradePostion[0]= i;                           //i代表ReportInfo的位置
					g2.gradePostion[1]= j;    
					// On comment and reply rows, groupLast is the last index in their own sibling
					// list; initReplyView compares it with the reply index to find the last reply
					// under a comment.
					g2.groupLast=size2-1;
					g2.type= GRADE_TYPE_SECOND; 
					gradeItems.add(g2); 
					if(c.replies != null){
						for(int k=0,size3=c.replies.size();k<size3;k++){
							//三级
							CommentReply t = c.replies.get(k);
							GradeItem g3=new GradeItem(); 
							g3.data = t;									 //设置data为回复
							g3.gradePostion[0]= i;    
							g3.gradePostion[1]= j;    
							g3.gradePostion[2]= k;    
							g3.groupLast=size3-1;
							g3.type= GRADE_TYPE_THIRD; 
							gradeItems.add(g3); 
						}
					}
				}
			}
		}
	}


	
	/**
	 * Replaces the data and rebuilds the rows at once.
	 */
	public void setList(List<ReportInfo> reports){ 
		this.reports=reports;
		notifyDataSetChanged(); 
	}

	@Override
	public void notifyDataSetChanged() {
		// Rebuilding before the superclass call keeps getCount and getView in step with reports on
		// every refresh, including refreshes called from outside the adapter.
		initGradeData(reports);
		super.notifyDataSetChanged();
	}

	/**
	 * Field initialisers run after the superclass constructor, so mContext here is whatever that
	 * constructor set.
	 */
	ContactsScene mContactsScene = ContactsScene
			.getInstance(mContext);

	@Override 
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		//保存position
		final GradeItem gradeItem = gradeItems.get(position);
		// The row's position is stored so initReportView can hide the top gap on the first row.
		gradeItem.position=position;
		switch(type){
		//0--日报主内容
		case GRADE_TYPE_FIRST:
			ReportViewHolder holder;
		
			if (convertView == null) {
				holder = new ReportViewHolder();

				convertView = View.inflate(mContext, R.layout.item_workdaily,
						null);

				holder.imgIcon = (ImageView) convertView
						.findViewById(R.id.user_icon);
				holder.txName = (TextView) convertView
						.findViewById(R.id.txName);
				holder.txInfo = (TextView) convertView
						.findViewById(R.id.txInfo);
				holder.lnStatistical = (LinearLayout) convertView
						.findViewById(R.id.ln_statistical);
				holder.txPhone = (TextView) convertView
						.findViewById(R.id.daily_phone);
				holder.txVisit = (TextView) convertView
						.findViewById(R.id.daily_visit);
				holder.txDailyType = (TextView) convertView
						.findViewById(R.id.tx_daily_type);
				holder.txContent = (TextView) convertView
						.findViewById(R.id.txContent);
				holder.btOpenPop = (Button) convertView
						.findViewById(R.id.btOpenPop);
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
				holder.lnComments = (LinearLayout) convertView
						.findViewById(R.id.lnComment);
				holder.gap = convertView
						.findViewById(R.id.report_gap);
				
				holder.mLlRelateBiz = (LinearLayout) convertView.findViewById(R.id.ll_relate_biz);

				holder.mListAttchment = (ListView) convertView.findViewById(R.id.list_attachment);
				convertView.setTag(holder);
			} else {
				holder = (ReportViewHolder) convertView.getTag();
			}

			initReportView(gradeItem,holder);
			break;
		//评论数据
		case GRADE_TYPE_SECOND:
			CommentViewHolder comment_holder;
			if (convertView == null) {
				comment_holder = new CommentViewHolder();

				convertView = View.inflate(mContext, R.layout.view_for_item_timeline_v1_type_global, null);
				comment_holder.btOpenPop = (Button) convertView
						.findViewById(R.id.btOpenPop);
				comment_holder.txComment = (TextView) convertView
						.findViewById(R.id.tx_comments);
				comment_holder.rbComment = (RatingBar) convertView
		                .findViewById(R.id.comment_ratingbar);
				comment_holder.txName = (TextView) convertView
						.findViewById(R.id.tx_name);
				comment_holder.txTimes = (TextView) convertView
						.findViewById(R.id.tx_times);
				comment_holder.commentLayout = convertView.findViewById(R.id.container);
				convertView.setTag(comment_holder);
			} else {
				comment_holder = (CommentViewHolder) convertView.getTag();
			}

			initCommentView(gradeItem, comment_holder);
			break;
		case GRADE_TYPE_THIRD:
			ReplyViewHolder reply_holder;
			if(convertView == null){
				reply_holder = new ReplyViewHolder();
				convertView = View.inflate(mContext, R.layout.item_workdaily_reply,null);
				reply_holder.replyLayout=convertView.findViewById(R.id.item_reply_layout);
				reply_holder.replyTextview=(TextView)convertView.findViewById(R.id.item_reply_text);
				convertView.setTag(reply_holder);
			}else{
				reply_holder=(ReplyViewHolder)convertView.getTag();
			}
			initReplyView(gradeItem,reply_holder);
			break;
		}
		return convertView;
	}

	/**
	 * 初始化回复数据
	 */
	private void initReplyView(GradeItem replyItem,ReplyViewHolder reply_holder) {
		CommentReply reply = (CommentReply)replyItem.data;
		String string1 = reply.fromUserName;
		String string2 = " 回复 ";
		String string3 = reply.destUserName;
		String string4 = ":";
		String string5 = reply.replyContent;
		String spanText = string1 + string2 + string3 + string4 + string5;
		String fromName = reply.fromUserName;
		String destName = reply.destUserName;
		reply_holder.replyTextview.setPadding(10, 3, 10, 3);
		// Only the last reply under a comment gets a 10dp bottom margin, which separates it from
		// the next row. The else branch resets the margin for recycled views.
		if(replyItem.gradePostion[2]==replyItem.groupLast){
			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) reply_holder.replyTextview.getLayoutParams();
			p.bottomMargin=DisplayUtil.dip2px(10);
			reply_holder.replyTextview.setLayoutParams(p);
		}else{
			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) reply_holder.replyTextview.getLayoutParams();
			p.bottomMargin=0;
			reply_holder.replyTextview.setLayoutParams(p);
		}
		// The spans colour the text in order: sender name, the reply word, receiver name, then the
		// content. Their offsets are computed from the name lengths.
		SpannableString string = new SpannableString(spanText);
		string.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.reply_name)), 0, fromName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		string.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.reply_content)), fromName.length(), fromName.length()+3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		string.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.reply_name)), fromName.length()+3, fromName.length()+destName.length()+4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		string.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.reply_content)), fromName.length()+destName.length()+4,spanText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		reply_holder.replyTextview.setText(string,TextView.BufferType.SPANNABLE);
		reply_holder.replyTextview.setBackgroundResource(R.drawable.reply_bg_selector);
		
		// The tag holds the comment and the reply, fetched again from reports by position, for the
		// long-click and click listeners.
		Object[] obj_r = { reports.get(replyItem.gradePostion[0]).comments.get(replyItem.gradePostion[1]),reports.get(replyItem.gradePostion[0]).comments.get(replyItem.gradePostion[1]).replies.get(replyItem.gradePostion[2])};
		reply_holder.replyTextview.setTag(obj_r);
		
		reply_holder.replyTextview.setOnLongClickListener(OnReplyLongClickListener);
		// Only the user the reply was addressed to can tap it to answer. Clearing the listener
		// otherwise stops a recycled row from keeping another row's handler.
		if(Account.getAccount(mContext).getUid().equals(reply.destUid)){
			reply_holder.replyTextview.setOnClickListener(sendReplyOnClickListener);
		}else{
			reply_holder.replyTextview.setOnClickListener(null);
		}
	}

	/**
	 * 初始化评论数据
	 */
	private void initCommentView(GradeItem commentItem,CommentViewHolder comment_holder) {
		Comment comment = (Comment)commentItem.data;
		comment_holder.txComment.setText(comment.comment);
		comment_holder.rbComment.setRating((float) comment.grade);
		String commentTime = DateUtil.convertDateToFormat(comment.createTime);
		comment_holder.txTimes.setText(commentTime);
		// Names come from the local contacts; an unknown uid shows an empty name.
		Member m = mContactsScene.queryMemberById(
				comment.uid);
		if(m!=null){
		comment_holder.txName.setText(m.getFullName());
		}else{
		comment_holder.txName.setText("");
		}
	
		//只有自己的日报才可以回复
		if(reports.get(commentItem.gradePostion[0]).uid.equals(Account.getAccount(mContext).getUid())){
			comment_holder.btOpenPop.setVisibility(View.VISIBLE);
			// The reply button carries the comment and its author's Member, which may be null.
			Object[] obj_c = { reports.get(commentItem.gradePostion[0]).comments.get(commentItem.gradePostion[1]),m };
			comment_holder.btOpenPop.setTag(obj_c);
			comment_holder.btOpenPop.setOnClickListener(openReplayPopClick);
		}else{
			comment_holder.btOpenPop.setVisibility(View.GONE);
		}
		// The long-click tag pairs the parent report with this comment.
		Object[] obj = { reports.get(commentItem.gradePostion[0]),comment};
		comment_holder.commentLayout.setTag(obj);
		comment_holder.commentLayout.setOnLongClickListener(commentsOnlngClickListener);
	}

	/**
	 * 初始化ReportInfo数据并实现简单事件，具体事件由activity定义
	 */
	private void initReportView(final GradeItem reportItem, ReportViewHolder holder) {
		final ReportInfo report = (ReportInfo) reportItem.data;

		// The avatar path is appended to the image base URL.
		String url = BaseProxy.BASE_IMAGE_URL
						+ report.avatarUrl;
		ImageLoader.getInstance()
				.displayImage(url, holder.imgIcon, options);
		if(reportItem.position==0){
			holder.gap.setVisibility(View.GONE);
		}else{
			holder.gap.setVisibility(View.VISIBLE);
		}
		holder.txName.setText(report.userName);
		holder.txInfo.setText(report.department + " " + report.showCreateTime);
		holder.txContent.setText(report.content);
		holder.txContent.setOnLongClickListener(OnContentLongClickListener);
		
		holder.imgIcon.setTag(report.uid);
		holder.imgIcon.setOnClickListener(onUserClickListener);
		holder.txName.setTag(report.uid);
		holder.txName.setOnClickListener(onUserClickListener);
		holder.txContent.setTag(R.id.tag_data,report);
		holder.txContent.setOnClickListener(OnItemClickListener);

		// Types other than 1, 2 or 3 leave the label and background as they were on a recycled
		// row.
		switch (report.dailyType) {
		case 1:
			holder.txDailyType.setText(mContext.getResources().getString(
					R.string.daily_day));
			holder.txDailyType
					.setBackgroundResource(R.drawable.daily_day);
			break;
		case 2:
			holder.txDailyType.setText(mContext.getResources().getString(
					R.string.daily_week));
			holder.txDailyType.setBackgroundResource(R.drawable.daily_week);
			break;
		case 3:
			holder.txDailyType.setText(mContext.getResources().getString(
					R.string.daily_month));
			holder.txDailyType.setBackgroundResource(R.drawable.daily_month);
			break;
		}
		// INVISIBLE hides the call and visit counts but keeps their space in the layout.
		holder.lnStatistical
				.setVisibility(report.dailyType == 1 ? View.VISIBLE
						: View.INVISIBLE);
		holder.txPhone.setText(String.valueOf(report.telTotal));
		holder.txVisit.setText(String.valueOf(report.checkinTotal));

		holder.rbComment.setRating(report.commentGrade);
		// 复用的输入框先移除上一条日报的监听，避免内容写到其他日报上
		if (holder.commentWatcher != null) {
			holder.edComment.removeTextChangedListener(holder.commentWatcher);
		}
		// The text is set while no watcher is attached, so loading the saved comment doesn't write
		// anything back. The new watcher then copies each edit into report.comment, so a draft
		// survives scrolling.
		holder.edComment.setText(report.comment);
		holder.commentWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				report.comment = s.toString();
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
		Member dailyMember = mContactsScene.queryMemberById(report.uid);
		holder.rbComment.setTag(report);
		holder.rbComment.setOnRatingBarChangeListener(onRatingBarChangeListener);
		// The comment button carries the report and its author's Member, which may be null.
		Object[] obj = { reports.get(reportItem.gradePostion[0]), dailyMember };
		
		holder.btOpenPop.setTag(obj);
		// Users can't comment on their own reports, so the button is hidden for them.
		holder.btOpenPop
				.setVisibility(report.uid.equals(helper.getCurrentUser()
						.getUid()) ? View.GONE : View.VISIBLE);
		holder.btOpenPop.setOnClickListener(openCommentPopClick);
		holder.lnComments
				.setVisibility(report.isShowComment ? View.VISIBLE : View.GONE);
		// Ratings 1 to 5 map to labels; any other value, such as 0, shows an empty label.
		String gradeInfo = "";
		if (report.commentGrade == 1) {
			gradeInfo = "很不满意";
		} else if (report.commentGrade == 2) {
			gradeInfo = "不满意";
		} else if (report.commentGrade == 3) {
			gradeInfo = "一般";
		} else if (report.commentGrade == 4) {
			gradeInfo = "很好";
		} else if (report.commentGrade == 5) {
			gradeInfo = "非常好";
		}
		holder.txRbState.setText(gradeInfo);
		// The confirm button keeps the report under the tag_data_t key while cancel uses the plain
		// tag, so each listener must read the matching slot.
		holder.btSureComment.setTag(R.id.tag_data_t, report);
		holder.btSureComment.setOnClickListener(sureClickListener);
		holder.btCancelComment.setTag(report);
		holder.btCancelComment.setOnClickListener(cancelClickListener);

		// Related business rows are rebuilt on every bind, since the container may still hold a
		// previous report's rows.
		holder.mLlRelateBiz.removeAllViews();
		for (DailyBusiness dailyBusiness : report.mDailyBusiness) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.item_daily_biz, null, false);
			TextView mTvDailyBizName = (TextView) view.findViewById(R.id.tv_daily_biz_name);
			mTvDailyBizName.setText(dailyBusiness.getBizName());
			mTvDailyBizName.setTag(R.id.tag_id, dailyBusiness.getBusinessId());
			mTvDailyBizName.setTag(report.isRole);
			mTvDailyBizName.setOnClickListener(dailyBizClickListener);
			holder.mLlRelateBiz.addView(view);
		}
		// A ListView nested in another list doesn't size itself to its content, so its height is
		// set from its children after the adapter is attached.
		AttachmentAdapter adapter = new AttachmentAdapter(mContext, report.mAttachments);
		holder.mListAttchment.setAdapter(adapter);
		ListViewUtil.setListViewHeightBasedOnChildren(holder.mListAttchment);

	}



	/**
	 * The host screen assigns these listeners before the list binds. Rows bound while a field is
	 * still null get a null listener.
	 */
	public OnLongClickListener OnReplyLongClickListener;
	public OnClickListener sendReplyOnClickListener;
	public OnLongClickListener OnContentLongClickListener;
	public OnLongClickListener commentsOnlngClickListener;
	public android.view.View.OnClickListener openReplayPopClick;
	public android.view.View.OnClickListener openCommentPopClick;
	public OnRatingBarChangeListener onRatingBarChangeListener;
	public android.view.View.OnClickListener sureClickListener;
	public android.view.View.OnClickListener cancelClickListener;
	public android.view.View.OnClickListener onUserClickListener;
	public android.view.View.OnClickListener OnItemClickListener;
	
	class ReplyViewHolder{
		View replyLayout;
		 TextView replyTextview;
		 
	}
	
	class CommentViewHolder{
		View commentLayout;
		  TextView txName;
		  TextView txTimes;
		  TextView txComment;
		  RatingBar rbComment;
		View container;
		Button btOpenPop;
	}
	
	/**
	 * commentWatcher remembers the watcher attached to edComment so that the next bind can detach
	 * it.
	 */
	class ReportViewHolder {
		View reportLayout;
		 ImageView imgIcon;
		 TextView txName;
		 TextView txInfo;
		 TextView txRbState;
		 TextView txContent;
		 TextView txVisit;
		 TextView txPhone;
		 TextView txDailyType;
		 EditText edComment;
		 TextWatcher commentWatcher;
		 
		 Button btComment;
		 Button btOpenPop;
		 Button btSureComment;
		 Button btCancelComment;
		 View gap;
		 
		 
		 LinearLayout lnComments;
		 LinearLayout lnStatistical;
		 LinearLayout mLlRelateBiz;
		 RatingBar rbComment;
		ListView mListAttchment;
	}
}
