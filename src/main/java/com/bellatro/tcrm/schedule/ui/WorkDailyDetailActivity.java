/*
 * Loads one work report by the "id" intent extra and renders it: the author's avatar, name and
 * department, the content, and a type badge for day, week or month. It also renders the viewer's
 * own rating and comment box, and a list of comments with their replies. onCreate starts the
 * request, shows a loading dialog, then binds views and obtains every interaction listener from a
 * single DailyWorkOperateListener. On success, the callback parses the JSON into the report field
 * and calls setViewData. The operate listener calls back through refresh, which redraws everything
 * from that same report field. Most clickable views carry the report, comment, reply or member
 * objects they act on as tags for the shared listeners.
 */
package com.bellatro.tcrm.schedule.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.base.httpcallback.BaseHttpCallBack;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.contacts.scenes.Comment;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.me.scenes.ReportInfo;
import com.bellatro.tcrm.net.request.BaseProxy;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.schedule.scenes.CalendarScene;
import com.bellatro.tcrm.utils.DateUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkDailyDetailActivity extends BaseActivity implements DailyWorkOperateListener.RefreshViewResponser {

	/**
	 * Request id passed to the HTTP callback; it is the only case the callback's switch handles.
	 */
	private static final int GET_WORK_DAILY = 0;
	private Context context;
	private ImageView imgIcon;
    private TextView txName;
    private TextView txInfo;
    private LinearLayout lnStatistical;
    private TextView txPhone;
    private TextView txVisit;
    private TextView txDailyType;
    private TextView txContent;
    private LinearLayout lnComments;
    private Button btOpenPop;
    private String id;
    private CalendarScene calendarScene;
    private ReportInfo report;
	private ContactsScene mContactsScene;
	private RatingBar rbComment;
	private EditText edComment;
	private Button btSureComment;
	private Button btCancelComment;
	private TextView txRbState;
	private ViewGroup mCommentsContainer;
	private ViewGroup itemMReplayContainer;
	private Button itemBtOpenPop;
	private TextView itemTxComment;
	private RatingBar itemRbComment;
	private TextView itemTxName;
	private TextView itemTxTimes;
	private ScrollView sv;
	private View itemContainer;
	private View.OnClickListener openReplayPopClick;
	private View.OnClickListener sendReplyOnClickListener;
	private View.OnLongClickListener OnReplyLongClickListener;
	private View.OnLongClickListener OnContentLongClickListener;
	private RatingBar.OnRatingBarChangeListener onRatingBarChangeListener;
	private View.OnClickListener openCommentPopClick;
	private View.OnClickListener sureClickListener;
	private View.OnClickListener cancelClickListener;
	private View.OnLongClickListener commentsOnlngClickListener;
	private TextWatcher commentWatcher;

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_work_daily_detail;
	}

	/**
	 * setViewData reads the view fields from initView and the listener fields from
	 * initClickListener, so both must be set before a report is rendered.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		mContactsScene = ContactsScene.getInstance(this);
		calendarScene = new CalendarScene(this);
		id = getIntent().getStringExtra("id");
		// The response is routed by the id given to the callback's constructor, not by the
		// requestId argument of onHttpSuccess.
		calendarScene.getWorkDailyDetail(id, new WorkDailyDetailHttpCallBack(GET_WORK_DAILY));
		getHelper().showSimpleLoadDialog();
		setHeaderTitle("详情");
		setHeaderLeftButtonAsBack();
		initView();
		initClickListener();
	}
	
	/**
	 * Every handler comes from one DailyWorkOperateListener built with the scroll view, the
	 * comment panel and the calendar scene, so all handlers share that state. Registering this
	 * activity as its refresh responder lets it trigger a full redraw through refresh.
	 */
	private void initClickListener() {
		DailyWorkOperateListener operateListener = new DailyWorkOperateListener(this, sv, lnComments, calendarScene);
		openReplayPopClick = operateListener.getReplyPopClick();
		sendReplyOnClickListener =operateListener.getOnReplyClickListener();
		commentsOnlngClickListener = operateListener.getCommentLongClickListener();
		OnReplyLongClickListener = operateListener.getOnReplyLongClickListener();
		OnContentLongClickListener = operateListener.getOnDailyWorkLongClickListener();
		onRatingBarChangeListener = operateListener.getOnCommentRatingBarClickListener();
		openCommentPopClick = operateListener.getCommentPopClickListener();
        sureClickListener = operateListener.getCommentSureClickListener();
        cancelClickListener = operateListener.getOnCommentCancelClickListener();
        operateListener.refreshViewResponser = this;
	}

	private  void initView(){
 	   imgIcon = (ImageView) findViewById(R.id.user_icon);
	   txName = (TextView) findViewById(R.id.txName);
	   txInfo = (TextView) findViewById(R.id.txInfo);
	   lnStatistical = (LinearLayout) findViewById(R.id.ln_statistical);
	   txPhone = (TextView) findViewById(R.id.daily_phone);
	   txVisit = (TextView) findViewById(R.id.daily_visit);
	   txDailyType = (TextView) findViewById(R.id.tx_daily_type);
	   txContent = (TextView) findViewById(R.id.txContent);
	   btOpenPop = (Button) findViewById(R.id.btOpenPop);
	   rbComment = (RatingBar) findViewById(R.id.room_ratingbar);
	   edComment = (EditText) findViewById(R.id.ed_comment);
	   txRbState = (TextView) findViewById(R.id.tx_ratingbar_state);
	   btSureComment = (Button) findViewById(R.id.bt_sure);
	   btCancelComment = (Button) findViewById(R.id.bt_cancel);
	   lnComments = (LinearLayout) findViewById(R.id.lnComment);
	   mCommentsContainer = (ViewGroup) findViewById(R.id.comments_layout);
	   sv = (ScrollView) findViewById(R.id.scrollView1);
    }
	
	/**
	 * Rebuilds the comment list from scratch: the container is cleared, then one row is inflated
	 * per comment. Nothing is added when comments is null or empty. The item* fields are
	 * overwritten on each pass, so after the loop they point at the last row only.
	 */
	public void addCommentViews(ReportInfo report ,ViewGroup container){
		container.removeAllViews();
		if (report.comments != null && report.comments.size() > 0) {
			for (int i = 0, comments_size = report.comments.size(); i < comments_size; i++) {
				View commentsView = View.inflate(context, R.layout.view_for_item_timeline_v1_type_global, null);
				itemBtOpenPop = (Button) commentsView.findViewById(R.id.btOpenPop);
				itemTxComment = (TextView) commentsView.findViewById(R.id.tx_comments);//评论 
				itemRbComment = (RatingBar) commentsView.findViewById(R.id.comment_ratingbar);//评论BAR 
				itemTxName = (TextView) commentsView.findViewById(R.id.tx_name);//评论人名字
				itemTxTimes = (TextView) commentsView.findViewById(R.id.tx_times);//评论时间
				//回复评论集合
				itemMReplayContainer = (ViewGroup) commentsView.findViewById(R.id.replay_layout);
				itemContainer = commentsView.findViewById(R.id.container);
				container.addView(commentsView);
				commentsView.setVisibility(View.VISIBLE);
				// The reply area starts hidden; addReplayViews shows it again only when the
				// comment has at least one reply.
				itemMReplayContainer.setVisibility(View.GONE);
				
				itemTxComment.setText(report.comments.get(i).comment);
				itemRbComment.setRating((float) report.comments.get(i).grade);
				itemTxTimes.setText(DateUtil.convertDateToFormat(report.comments.get(i).createTime));
				Member m = mContactsScene.queryMemberById(report.comments.get(i).uid);//取到评论人信息
				// If the commenter is not found in contacts, the name keeps whatever the inflated
				// layout holds.
				if (m != null){
				itemTxName.setText(m.getFullName());
				}
				//日报为当前用户所写时可回复评论
				if (report.uid.equals(Account.getAccount(this).getUid())) {
				    itemBtOpenPop.setVisibility(View.VISIBLE);//设置可回复评论显示
				    // The tag order is comment, then commenter, and the reply pop-up listener
				    // receives this array.
				    Object[] obj_c = {report.comments.get(i),m};//传入评论和评论人
				    itemBtOpenPop.setTag(obj_c);
				    itemBtOpenPop.setOnClickListener(openReplayPopClick);
				}else{
					itemBtOpenPop.setVisibility(View.GONE);
				}
				// The long-click tag order is report, then comment.
				Object[] obj = {report,report.comments.get(i)};//传入日报和评论
				itemContainer.setTag(obj);
				itemContainer.setOnLongClickListener(commentsOnlngClickListener);
			    addReplayViews(report.comments.get(i),itemMReplayContainer);
			}
		}
	}
	
	/**
	 * Reuses the container's existing TextView children before creating new ones. For example,
	 * with 2 children and 3 replies, rows 0 and 1 are reused and one TextView is added. With 3
	 * children and 1 reply, row 0 is reused and rows 1 and 2 are set to GONE. When there are no
	 * replies, the container is left untouched.
	 */
	public void addReplayViews(Comment comment,ViewGroup container){//编辑回复字符串
		if (comment.replies != null && comment.replies.size() > 0) {
			container.setVisibility(View.VISIBLE);
			int item_count = container.getChildCount();
			int reply_size = comment.replies.size();
			// Loops to the larger of the two counts so that surplus old rows are reached and
			// hidden.
			int replies_max = reply_size > item_count ? reply_size : item_count;
			for (int j = 0; j < replies_max; j++) {
				TextView tvReply = null;
				if (j < item_count) {
					tvReply = (TextView) container.getChildAt(j);
				}
				if (j < reply_size) {
					if (tvReply == null) {
						tvReply = new TextView(context);
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
						container.addView(tvReply, layoutParams);
					}
					tvReply.setVisibility(View.VISIBLE);
					// The line is built as "<from> 回复 <dest>:<content>", where the separator is
					// four characters: space, two characters, space.
					String str = new StringBuilder(String.valueOf(comment.replies.get(j).fromUserName)).
							   append(" 回复 ").append(comment.replies.get(j).destUserName).append(":").append(comment.replies.get(j).replyContent).toString();
					String fromName = comment.replies.get(j).fromUserName;
					String destName = comment.replies.get(j).destUserName;
					tvReply.setPadding(10, 3, 10, 3);
                    SpannableString styledText = new SpannableString(str);
                    // Worked spans for fromName "Li", destName "Wang", content "ok", giving the
                    // text "Li 回复 Wang:ok". Indices [0,2) get the name color and [2,5) the content
                    // color. Then [5,10), the trailing space plus "Wang", gets the name color, and
                    // [10,13), ":ok", gets the content color.
                    styledText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.reply_name)),0,fromName.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    styledText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.reply_content)),fromName.length(),fromName.length()+3,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    styledText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.reply_name)),fromName.length()+3,fromName.length()+destName.length()+4,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    styledText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.reply_content)),fromName.length()+destName.length()+4,str.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					tvReply.setText(styledText, TextView.BufferType.SPANNABLE);
					tvReply.setBackgroundResource(R.drawable.reply_bg_selector);//点击状态更换背景
					Object[] obj_r = {comment,comment.replies.get(j)};//传入评论和回复
					tvReply.setTag(obj_r);
					tvReply.setOnLongClickListener(OnReplyLongClickListener);
					// A click-to-answer handler is attached only to replies addressed to the
					// current account.
					if (Account.getAccount(context).getUid().equals(comment.replies.get(j).destUid))
					tvReply.setOnClickListener(sendReplyOnClickListener);
				} else if (tvReply != null) {
					tvReply.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Fills every view from one report and rebinds listeners and tags. It is also the refresh
	 * path, so each step replaces state from the previous render rather than adding to it.
	 */
	public void setViewData(final ReportInfo report){
		// The same placeholder drawable is used while loading, for an empty URL and on failure,
		// and the result is cached in memory.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.user_photo)
			.showImageForEmptyUri(R.drawable.user_photo).showImageOnFail(R.drawable.user_photo).cacheInMemory(true).build();
	    ImageLoader.getInstance().displayImage(BaseProxy.BASE_IMAGE_URL + report.avatarUrl, imgIcon, options);// 头像
	    txName.setText(report.userName);
		txInfo.setText(report.department + " " + report.showCreateTime);
        txContent.setText(report.content);//设置日报内容
        txContent.setOnLongClickListener(OnContentLongClickListener);//日报长按事件
        
        // Values other than 1, 2 and 3 match no case and leave the badge's text and background as
        // they were.
        switch(report.dailyType){
        case 1:
        	txDailyType.setText(getResources().getString(R.string.daily_day));
        	txDailyType.setBackgroundResource(R.drawable.daily_day);
        	break;
        case 2: 
        	txDailyType.setText(getResources().getString(R.string.daily_week));
        	txDailyType.setBackgroundResource(R.drawable.daily_week);
        	break;
        case 3:
        	txDailyType.setText(getResources().getString(R.string.daily_month));
        	txDailyType.setBackgroundResource(R.drawable.daily_month);
        	break;
        }
       // INVISIBLE, not GONE, keeps the statistics row's space in the layout for weekly and
       // monthly reports.
       lnStatistical.setVisibility(report.dailyType == 1 ? View.VISIBLE : View.INVISIBLE);
       txPhone.setText(new StringBuilder().append(report.telTotal).toString());
       txVisit.setText(new StringBuilder().append(report.checkinTotal).toString());
       
       rbComment.setRating(report.commentGrade);
       // The text is set before the new watcher is attached, so filling the box does not write
       // back through the watcher created here.
       edComment.setText(report.comment);
       // Detaching the previous watcher keeps a single watcher on the box across repeated renders.
       // The new watcher is bound to this report, so edits are stored in report.comment.
       if (commentWatcher != null) {
           edComment.removeTextChangedListener(commentWatcher);
       }
       commentWatcher = new TextWatcher() {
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
       edComment.addTextChangedListener(commentWatcher);
       
       Member dailyMember = mContactsScene.queryMemberById(report.uid);//获取该条日报用户信息
       rbComment.setTag(report);
       rbComment.setOnRatingBarChangeListener(onRatingBarChangeListener);
       Object[] obj = {report,dailyMember};
       btOpenPop.setTag(obj);
       // Only someone other than the report's author sees the button to open the comment pop-up.
       btOpenPop.setVisibility(report.uid.equals(
       getHelper().getCurrentUser().getUid()) ? View.GONE : View.VISIBLE);
       btOpenPop.setOnClickListener(openCommentPopClick);
       
       lnComments.setVisibility(report.isShowComment ? View.VISIBLE : View.GONE);
       // Grades 1 through 5 map to five satisfaction labels from lowest to highest. Any other
       // grade, such as 0 for an unrated report, leaves the label empty.
       String gradeInfo ="";
       if(report.commentGrade == 1){
    	   gradeInfo = "很不满意";
       }else if(report.commentGrade == 2){
    	   gradeInfo = "不满意";
       }else if(report.commentGrade == 3){
    	   gradeInfo = "一般";
       }else if(report.commentGrade == 4){
    	   gradeInfo = "很好";
       }else if(report.commentGrade == 5){
    	   gradeInfo = "非常好";
       }
       txRbState.setText(gradeInfo);
       
       // The confirm button stores the report under the tag_data_t key, while the cancel button
       // uses the plain tag.
       btSureComment.setTag(R.id.tag_data_t, report);//用于提交评论
       btSureComment.setOnClickListener(sureClickListener);
       btCancelComment.setTag(report);
       btCancelComment.setOnClickListener(cancelClickListener);

       addCommentViews(report,mCommentsContainer);
       // The comment container is shown only when at least one comment exists.
       mCommentsContainer.setVisibility(report.comments != null && report.comments.size() > 0 ? View.VISIBLE:View.GONE);
	}
	
	/**
	 * Handles the detail response. Only a return code of 1 is rendered; other codes and JSON parse
	 * errors leave report and the views unchanged.
	 */
	private class WorkDailyDetailHttpCallBack extends BaseHttpCallBack{
        private int request;
		public WorkDailyDetailHttpCallBack(int request) {
			  // Passes the activity context to the base callback.
			  super(WorkDailyDetailActivity.this.context);
			  this.request = request;
		}

		@Override
		public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
			super.onHttpSuccess(requestId, responseContent);
			HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
			switch (this.request) {
			case GET_WORK_DAILY:
				if (info.getRetCode() == 1) {
					try {
						// Replaces the stored report, which refresh later redraws from.
						report = new ReportInfo(new JSONObject(info.getData()));
						setViewData(report);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
		
		/**
		 * Closes the loading dialog opened in onCreate.
		 */
		@Override
		public void onFinish(int requestId) {
			getHelper().dismissSimpleLoadDialog();
		}
	}

	/**
	 * Called by the operate listener; it re-renders the whole screen from the report field last
	 * set by a successful load.
	 */
	@Override
	public void refresh() {
		setViewData(report);
	}
}
