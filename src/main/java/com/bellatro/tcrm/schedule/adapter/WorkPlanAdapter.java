/*
 * Shows work plans in a list, each followed by its comments and by the replies to each comment,
 * with a comment box and star rating on each plan row. initGradeData walks the reports tree and
 * builds the flat gradeItems list the list reads from. Each refresh rebuilds that list before the
 * super class is notified. getView picks a layout by row type and hands the row to initReportView,
 * initCommentView or initReplyView. Those methods bind the data, set view tags and attach the
 * public listener fields, which the host assigns and which read those tags back.
 */
package com.bellatro.tcrm.schedule.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.net.request.BaseProxy;
import com.bellatro.tcrm.schedule.scenes.PlanComment;
import com.bellatro.tcrm.schedule.scenes.PlanReplay;
import com.bellatro.tcrm.schedule.scenes.WorkPlanInfo;
import com.bellatro.tcrm.utils.ActivityHelper;
import com.bellatro.tcrm.utils.DateUtil;
import com.bellatro.tcrm.utils.DisplayUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class WorkPlanAdapter extends GradeAdapter<List<WorkPlanInfo>> {
	public static final int GROUP_FIRST = 0;
	public static final int GROUP_MID = 1;
	public static final int GROUP_LAST = 2;

	public static final int GRADE_TYPE_FIRST = 0;
	public static final int GRADE_TYPE_SECOND = 1;
	public static final int GRADE_TYPE_THIRD = 2;

	/**
	 * The tree the flat rows are built from. Each row's gradePostion[0] indexes this list, so it
	 * must match the list last passed to initGradeData.
	 */
	public List<WorkPlanInfo> reports;
	ContactsScene mContactsScene;
	ActivityHelper helper;
	/**
	 * Flat position of the plan row whose comment box was last tapped, or -1 if none has been. It
	 * is never reset here, so that row takes focus again whenever it is rebound.
	 */
	private int index = -1;

	/**
	 * The default photo is shown while loading, for an empty URL and on failure, and loaded
	 * avatars are cached in memory.
	 */
	DisplayImageOptions options;
	public WorkPlanAdapter(Context context, int gradeCount, List<WorkPlanInfo> datas) {
		super(context, gradeCount, datas);
		this.reports = datas;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.user_photo)
				.showImageForEmptyUri(R.drawable.user_photo)
				.showImageOnFail(R.drawable.user_photo)
				.cacheInMemory(true)
				.build();
		mContactsScene = ContactsScene.getInstance(mContext);
		helper = new ActivityHelper(context);
	}

	@Override
	protected void initGradeData(List<WorkPlanInfo> datas) {
		gradeItems.clear();
		int s = datas.size();
		for (int i = 0; i < s; i++) {
			WorkPlanInfo report = datas.get(i);
			GradeItem f_item = new GradeItem();
			f_item.data = report;
			f_item.gradePostion[0] = i;
			f_item.groupLast = s - 1;
			f_item.type = GRADE_TYPE_FIRST;
			gradeItems.add(f_item);
			if (report.comments != null) {
				int l = report.comments.size();
				for (int j = 0; j < l; j++) {
					PlanComment comment = report.comments.get(j);
					GradeItem s_item = new GradeItem();
					s_item.data = comment;
					s_item.gradePostion[0] = i;
					s_item.gradePostion[1] = j;
					s_item.groupLast = l - 1;
					s_item.type = GRADE_TYPE_SECOND;
					gradeItems.add(s_item);
					if (comment.replies != null) {
						int p = comment.replies.size();
						for (int k = 0; k < p; k++) {
							PlanReplay reply = comment.replies.get(k);
							GradeItem t_item = new GradeItem();
							t_item.data = reply;
							t_item.gradePostion[0] = i;
							t_item.gradePostion[1] = j;
							t_item.gradePostion[2] = k;
							t_item.groupLast = p - 1;
							t_item.type = GRADE_TYPE_THIRD;
							gradeItems.add(t_item);
						}
					}
				}
			}
		}
	}


	/**
	 * Replaces the tree and refreshes; the flat rows are rebuilt inside notifyDataSetChanged.
	 */
	public void setList(List<WorkPlanInfo> list) {
		reports = list;
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		initGradeData(reports);
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled convertView is cast to the holder for this row's type, so each type must keep
		// its own layout. Types other than the three GRADE_TYPE values fall through and return
		// convertView unchanged.
		final int type = getItemViewType(position);
		GradeItem item = gradeItems.get(position);
		// Stores the current flat position; initReportView uses it to hide the top gap on the
		// first row and to decide which comment box gets focus.
		item.position = position;
		switch (type) {
		case GRADE_TYPE_FIRST:
			ReportViewHolder holder;
			if (convertView == null) {
				holder = new ReportViewHolder();
				convertView = View.inflate(mContext, R.layout.item_work_plan, null);
				holder.imgIcon = (ImageView) convertView.findViewById(R.id.user_icon);
				holder.txName = (TextView) convertView.findViewById(R.id.txName);
				holder.txInfo = (TextView) convertView.findViewById(R.id.txInfo);
				holder.lnStatistical = (LinearLayout) convertView.findViewById(R.id.ln_statistical);

				//创建时间和计划日期
				holder.createTime = (TextView)convertView.findViewById(R.id.txt_create_time);
				holder.planTime = (TextView)convertView.findViewById(R.id.txt_plan_time);

				holder.txContent = (TextView) convertView.findViewById(R.id.txContent);
				holder.btOpenPop = (Button) convertView.findViewById(R.id.btOpenPop);
				//工作评价
				holder.rbComment = (RatingBar)convertView.findViewById(R.id.room_ratingbar);
				holder.edComment = (EditText)convertView.findViewById(R.id.ed_comment);
				holder.txRbState = (TextView)convertView.findViewById(R.id.tx_ratingbar_state);
				holder.btSureComment = (Button)convertView.findViewById(R.id.bt_sure);
				holder.btCancelComment = (Button)convertView.findViewById(R.id.bt_cancel);
				holder.lnComments = (LinearLayout) convertView.findViewById(R.id.lnComment);
				holder.gap = convertView.findViewById(R.id.report_gap);
				convertView.setTag(holder);
			} else {
				holder = (ReportViewHolder) convertView.getTag();
			}
			initReportView(item, holder);
			break;
		case GRADE_TYPE_SECOND:
			CommentViewHolder comment_holder;
			if (convertView == null) {
				comment_holder = new CommentViewHolder();
				convertView = View.inflate(mContext, R.layout.view_for_item_timeline_v1_type_global, null);
				comment_holder.btOpenPop = (Button) convertView.findViewById(R.id.btOpenPop);
				comment_holder.txComment = (TextView) convertView.findViewById(R.id.tx_comments);
				comment_holder.rbComment = (RatingBar) convertView.findViewById(R.id.comment_ratingbar);
				comment_holder.txName = (TextView) convertView.findViewById(R.id.tx_name);
				comment_holder.txTimes = (TextView) convertView.findViewById(R.id.tx_times);
				comment_holder.commentLayout = convertView.findViewById(R.id.container);
				convertView.setTag(comment_holder);
			} else {
				comment_holder = (CommentViewHolder) convertView.getTag();
			}
			initCommentView(item, comment_holder);
			break;
		case GRADE_TYPE_THIRD:
			ReplyViewHolder reply_holder;
			if (convertView == null) {
				reply_holder = new ReplyViewHolder();
				convertView = View.inflate(mContext, R.layout.item_workdaily_reply, null);

				reply_holder.replyLayout = convertView.findViewById(R.id.item_reply_layout);
				reply_holder.replyTextview = (TextView) convertView.findViewById(R.id.item_reply_text);

				convertView.setTag(reply_holder);
			} else {
				reply_holder = (ReplyViewHolder) convertView.getTag();
			}
			initReplyView(item, reply_holder);
			break;
		}
		return convertView;
	}

	/**
	 * 初始化回复
	 * 
	 * @param replyItem
	 * @param reply_holder
	 */
	private void initReplyView(GradeItem replyItem, ReplyViewHolder reply_holder) {
		final Context context = mContext;
		final PlanReplay reply = (PlanReplay) replyItem.data;
		String str = reply.fromUserName + " \u56de\u590d " + reply.destUserName + ":" + reply.replyContent;
		String fromName = reply.fromUserName;
		String destName = reply.destUserName;

		reply_holder.replyTextview.setPadding(10, 3, 10, 3);
		// Only the last reply under a comment gets a 10dp bottom margin. Other rows reset it to 0,
		// because recycled views keep earlier layout params.
		if (replyItem.gradePostion[2] == replyItem.groupLast) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) reply_holder.replyTextview.getLayoutParams();
			params.bottomMargin = DisplayUtil.dip2px(10);
			reply_holder.replyTextview.setLayoutParams(params);
		} else {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) reply_holder.replyTextview.getLayoutParams();
			params.bottomMargin = 0;
			reply_holder.replyTextview.setLayoutParams(params);
		}
		SpannableString styledText = new SpannableString(str);
		styledText.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.reply_name)), 0, fromName.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		styledText.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.reply_content)), fromName.length(), fromName.length() + 3,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		styledText.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.reply_name)), fromName.length() + 3, fromName.length()
				+ destName.length() + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		styledText.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.reply_content)), fromName.length() + destName.length() + 4,
				str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		reply_holder.replyTextview.setText(styledText, BufferType.SPANNABLE);
		reply_holder.replyTextview.setBackgroundResource(R.drawable.reply_bg_selector);

		// The long-click listener reads this tag as a pair: the parent comment and the reply
		// itself, found through the row's path indexes.
		Object[] obj_r = { reports.get(replyItem.gradePostion[0]).comments.get(replyItem.gradePostion[1]),
				reports.get(replyItem.gradePostion[0]).comments.get(replyItem.gradePostion[1]).replies.get(replyItem.gradePostion[2]) };
		reply_holder.replyTextview.setTag(obj_r);
		reply_holder.replyTextview.setOnLongClickListener(OnReplyLongClickListener);

		// Only the user the reply was addressed to can tap it to answer. Other users get a null
		// listener so a recycled view drops an earlier one.
		if (Account.getAccount(context).getUid().equals(reply.destUid)) {
			reply_holder.replyTextview.setOnClickListener(sendReplyOnClickListener);
		} else {
			reply_holder.replyTextview.setOnClickListener(null);
		}
	}

	/**
	 * 更新评论
	 * 
	 * @param commentItem
	 * @param comment_holder
	 */

	private void initCommentView(GradeItem commentItem, CommentViewHolder comment_holder) {
		final Context context = mContext;
		PlanComment comment = (PlanComment) commentItem.data;
		comment_holder.txComment.setText(comment.comment);
		comment_holder.rbComment.setRating((float) comment.grade);
		comment_holder.txTimes.setText(DateUtil.convertDateToFormat(comment.createTime));
		Member m = mContactsScene.queryMemberById(comment.uid);
		if (m != null) {
			comment_holder.txName.setText(m.getFullName());
		} else {
			comment_holder.txName.setText("");
		}
		// The reply button shows only when the current user owns the plan. Its tag pairs the
		// comment with the commenter's member record, which may be null.
		if (reports.get(commentItem.gradePostion[0]).uid.equals(Account.getAccount(context).getUid())) {
			comment_holder.btOpenPop.setVisibility(View.VISIBLE);
			// 打开回复栏目
			Object[] obj_c = { reports.get(commentItem.gradePostion[0]).comments.get(commentItem.gradePostion[1]), m };
			comment_holder.btOpenPop.setTag(obj_c);
			comment_holder.btOpenPop.setOnClickListener(openReplayPopClick);
		} else {
			comment_holder.btOpenPop.setVisibility(View.GONE);
		}

		// The long-click listener gets the parent plan and this comment as a pair.
		Object[] obj = { reports.get(commentItem.gradePostion[0]), comment };
		comment_holder.commentLayout.setTag(obj);
		comment_holder.commentLayout.setOnLongClickListener(commentsOnlngClickListener);	
	}

	/**
	 * 初始化工作计划
	 * 
	 * @param reportItem
	 * @param holder
	 */

	private void initReportView(final GradeItem reportItem, ReportViewHolder holder) {
		final Context context = mContext;
		final WorkPlanInfo report = (WorkPlanInfo) reportItem.data;

		ImageLoader.getInstance().displayImage(BaseProxy.BASE_IMAGE_URL + report.avatarUrl,holder.imgIcon,options);
		if (reportItem.position == 0) {
			holder.gap.setVisibility(View.GONE);
		} else {
			holder.gap.setVisibility(View.VISIBLE);
		}
		//名字
		holder.txName.setText(report.userName);

		//部门信息
		holder.txInfo.setText(report.department);

		//内容显示
		holder.txContent.setText(report.content);
		holder.txContent.setOnLongClickListener(OnContentLongClickListener);
		//点击头像监听
		holder.imgIcon.setTag(report.uid);
		holder.imgIcon.setTag(R.id.tag_data,report.userName);
		holder.imgIcon.setOnClickListener(onUserClickListener);
		//点击名字监听
		holder.txName.setTag(report.uid);
		holder.txName.setOnClickListener(onUserClickListener);
		holder.txContent.setTag(R.id.tag_data, report);
		holder.txContent.setOnClickListener(OnItemClickListener);

		holder.createTime.setText(DateUtil.convertDateToFormat(report.createTime));
		holder.planTime.setText(DateUtil.getStringDateShort(report.planDate));

		//工作评价
		holder.rbComment.setRating(report.commentGrade);
		// 复用的视图先移除上一条计划的监听，避免改写其评论
		if (holder.commentWatcher != null) {
			holder.edComment.removeTextChangedListener(holder.commentWatcher);
		}
		// The text is set before the new watcher is added, so filling the box does not fire it.
		holder.edComment.setText(report.comment);
		// Each edit is written straight into report.comment, so a typed but unsent comment
		// survives the row being recycled and rebound.
		holder.commentWatcher = new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				report.comment = s.toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
			
		};
		holder.edComment.addTextChangedListener(holder.commentWatcher);
		
		// Returns false so the EditText still handles the touch itself; on release it only records
		// which row was tapped.
		holder.edComment.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
					index = reportItem.position;
				}
				return false;
			}
			
		});

		// Focus is cleared on every bind and given back only to the recorded row, so a recycled
		// box does not keep focus meant for another plan. The cursor is then put at the end of the
		// text.
		holder.edComment.clearFocus();
		if (index != -1) { 
			if (index == reportItem.position) {
				holder.edComment.requestFocus();
			} 
		}
		holder.edComment.setSelection(holder.edComment.getText().length());
		Member dailyMember = mContactsScene.queryMemberById(report.uid);
		holder.rbComment.setTag(report);
		holder.rbComment.setOnRatingBarChangeListener(onRatingBarChangeListener);
		Object[] obj = {reports.get(reportItem.gradePostion[0]),dailyMember};
		holder.btOpenPop.setTag(obj);
		// The comment button is hidden on the current user's own plans. The tag pairs the plan
		// with its author's member record, which may be null.
		if(report.uid.equals(helper.getCurrentUser().getUid())){
			holder.btOpenPop.setVisibility(View.GONE);
		}else{
			holder.btOpenPop.setVisibility(View.VISIBLE);
		}
		holder.btOpenPop.setOnClickListener(openCommentPopClick);
		// isShowComment decides whether the rating and comment panel is open; the row only
		// reflects the flag.
		if(report.isShowComment){
			holder.lnComments.setVisibility(View.VISIBLE);
		}else{
			holder.lnComments.setVisibility(View.GONE);
		}
		// Each whole grade from 1.0 to 5.0 picks its own label; any other value, such as 0 or a
		// half step, leaves the label empty.
		String gradeInfo = "";
		if(report.commentGrade == 1.0){
			gradeInfo = "\u5f88\u4e0d\u6ee1\u610f";
		}else if(report.commentGrade == 2.0){
			gradeInfo = "\u4e0d\u6ee1\u610f";
		}else if(report.commentGrade == 3.0){
			gradeInfo = "\u4e00\u822c";
		}else if(report.commentGrade == 4.0){
			gradeInfo = "\u5f88\u597d";
		}else if(report.commentGrade == 5.0){
			gradeInfo = "\u975e\u5e38\u597d";
			
		}
		holder.txRbState.setText(gradeInfo);
		
		
		
		
		// The confirm button keeps the plan under tag_data_t and the cancel button as its plain
		// tag, so their listeners read different tag slots.
		holder.btSureComment.setTag(R.id.tag_data_t, report);
		holder.btSureComment.setOnClickListener(sureClickListener);
		holder.btCancelComment.setTag(report);
		holder.btCancelComment.setOnClickListener(cancelClickListener);
		
	}

	/**
	 * Holds the views of a plan row so a recycled row skips the findViewById lookups.
	 * commentWatcher keeps the watcher now attached so it can be removed on rebind.
	 */
	class ReportViewHolder {
		public ImageView imgIcon;// 头像
		public TextView txName;// 姓名
		public TextView txInfo;// 部门
		public TextView createTime;//创建时间
		public TextView planTime;//计划时间
		public TextView txContent;// 计划内容
		public LinearLayout lnStatistical;// 月清单和统计周清单
		public Button btOpenPop;//打开评论窗口
		public RatingBar rbComment;//工作评价
		public EditText edComment;//评论编辑框
		public TextWatcher commentWatcher;//评论编辑框当前的监听
		public Button btSureComment;//确定评论
		public Button btCancelComment;//取消评论
		public Button btComment;//评论
		public TextView txRbState;//评论等级（很不满意、不满意、一般、很好、非常好
		public LinearLayout lnComments;
		public View gap;
		public View reportLayout;
	}

	/**
	 * Views of a comment row; commentLayout is the area that takes long clicks.
	 */
	class CommentViewHolder {
		public Button btOpenPop;
		public TextView txComment;
		public TextView txName;
		public TextView txTimes;
		public RatingBar rbComment;
		public View commentLayout;// 整体评论区域布局
		public View container;
	}

	/**
	 * Views of a reply row; the text view takes both taps and long clicks.
	 */
	class ReplyViewHolder {
		public View replyLayout;// 回复区域
		public TextView replyTextview;// 回复显示内容
	}

	/**
	 * The host assigns these listeners. A row reads each field when it is bound, so a listener set
	 * later reaches only rows bound after that, and a null field leaves the view with no listener.
	 * Each listener finds its data in the tags set above.
	 */
	public OnClickListener openReplayPopClick;
	public OnClickListener openCommentPopClick;
	public OnClickListener sendReplyOnClickListener;
	public OnLongClickListener OnReplyLongClickListener;
	public OnClickListener OnItemClickListener;
	public OnLongClickListener commentsOnlngClickListener;
	public OnLongClickListener OnContentLongClickListener;
	public OnClickListener onUserClickListener;
	public android.widget.RatingBar.OnRatingBarChangeListener onRatingBarChangeListener;
	public OnClickListener sureClickListener;
	public OnClickListener cancelClickListener;
}
