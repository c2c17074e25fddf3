/*
 * Shows one work plan, fetched by the "id" intent extra, together with its rating, comment editor,
 * comments and replies. onCreate sends the detail request, and WorkPlanDetailHttpCallBack parses
 * the JSON into a WorkPlanInfo, keeps it in report and binds it with setViewData. All click,
 * long-click and rating handlers come from one WorkPlanOperateListener, and each view carries the
 * objects its handler needs through setTag. When an operation finishes, that listener calls
 * refresh(), which rebinds the stored report. Binding uses the views from initView and the
 * handlers from initClickListener, so it must not happen before both have run.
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
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.net.request.BaseProxy;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.schedule.scenes.CalendarScene;
import com.bellatro.tcrm.schedule.scenes.PlanComment;
import com.bellatro.tcrm.schedule.scenes.WorkPlanInfo;
import com.bellatro.tcrm.utils.DateUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements RefreshViewResponser so that the operate listener, which holds this activity as its
 * responser, can ask for the whole screen to be redrawn from report.
 */
public class WorkPlanDetailActivity extends BaseActivity implements DailyWorkOperateListener.RefreshViewResponser {

    private TextView createTime, planTime;
    private View.OnClickListener openReplayPopClick, sendReplyOnClickListener, openCommentPopClick, sureClickListener,
            cancelClickListener;
    /**
     * Long-click handlers for the plan text, a comment row and a reply line; each reads the
     * Object[] tag set on its view during binding.
     */
    private View.OnLongClickListener OnContentLongClickListener, commentsOnlngClickListener, OnReplyLongClickListener;

    private ImageView imgIcon;
    private ScrollView sv;
    private TextView txName;
    private TextView txInfo;
    private LinearLayout lnStatistical;
    private TextView txPhone;
    private TextView txVisit;
    private TextView txDailyType;
    private TextView txContent;
    private EditText edComment;
    private Button btOpenPop;
    private RatingBar rbComment;
    private TextView txRbState;
    private Button btSureComment;
    private Button btCancelComment;
    private LinearLayout lnComments;
    private ViewGroup mCommentsContainer;
    private RatingBar.OnRatingBarChangeListener onRatingBarChangeListener;

    // 评论条目视图
    private Button itemBtOpenPop;
    private ViewGroup itemMReplayContainer;
    private RatingBar itemRbComment;

    /**
     * These item fields are reassigned for every row inflated in addCommentViews, so after a bind
     * they point at the views of the last comment row only.
     */
    private TextView itemTxName;
    private TextView itemTxComment;
    private TextView itemTxTimes;
    private View itemContainer;

    private static final int GET_WORK_DAILY = 0;
    private ContactsScene mContactsScene;
    /**
     * The plan last loaded. It stays null until a detail response with retCode 1 parses, and the
     * comment TextWatcher writes edits into it.
     */
    private WorkPlanInfo report;
    private Context context;
    private CalendarScene calendarScene;
    private String id;
    private Button btComment;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_work_plan_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        mContactsScene = ContactsScene.getInstance(this);
        calendarScene = new CalendarScene(this);
        id = getIntent().getStringExtra("id");
        // The loading dialog is shown right after the request is sent and is closed in the
        // callback's onFinish.
        calendarScene.getWorkPlanDetail(id, new WorkPlanDetailHttpCallBack(this));
        getHelper().showSimpleLoadDialog();
        setHeaderTitle("详情");
        setHeaderLeftButtonAsBack();
        initView();

        // Must follow initView, because WorkPlanOperateListener is built from sv and lnComments,
        // which are still null before findViewById assigns them.
        initClickListener();
    }

    private void initClickListener() {
        // One listener instance backs every handler below, so the comment, reply and rating
        // actions share its state and the same CalendarScene as the detail request.
        WorkPlanOperateListener operateListener = new WorkPlanOperateListener(this, sv, lnComments, calendarScene);
        openReplayPopClick = operateListener.getReplyPopClick();
        sendReplyOnClickListener = operateListener.getOnReplyClickListener();
        commentsOnlngClickListener = operateListener.getCommentLongClickListener();
        OnReplyLongClickListener = operateListener.getOnReplyLongClickListener();
        OnContentLongClickListener = operateListener.getOnDailyWorkLongClickListener();
        onRatingBarChangeListener = operateListener.getOnCommentRatingBarClickListener();
        openCommentPopClick = operateListener.getCommentPopClickListener();
        sureClickListener = operateListener.getCommentSureClickListener();
        cancelClickListener = operateListener.getOnCommentCancelClickListener();
        // Lets the listener call refresh() after an operation so the screen is rebuilt from the
        // updated report.
        operateListener.refreshViewResponser = this;
    }

    private void initView() {
        imgIcon = (ImageView) findViewById(R.id.user_icon);
        txName = (TextView) findViewById(R.id.txName);
        txInfo = (TextView) findViewById(R.id.txInfo);
        lnStatistical = (LinearLayout) findViewById(R.id.ln_statistical);
        txPhone = (TextView) findViewById(R.id.daily_phone);
        txVisit = (TextView) findViewById(R.id.daily_visit);
        txDailyType = (TextView) findViewById(R.id.tx_daily_type);
        txContent = (TextView) findViewById(R.id.txContent);
        createTime = (TextView) findViewById(R.id.txt_create_time);
        planTime = (TextView) findViewById(R.id.txt_plan_time);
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
     * Clears the container and inflates one row per comment, so calling it again replaces the rows
     * instead of adding to them. A null or empty comment list leaves the container empty. Each
     * row's reply button is tagged with {comment, member}, and its outer container is tagged with
     * {plan, comment} for the long-click handler.
     */
    public void addCommentViews(WorkPlanInfo reportInfo, ViewGroup commentContainer) {
        commentContainer.removeAllViews();
        if (reportInfo.comments != null && reportInfo.comments.size() > 0) {
            final int comments_size = reportInfo.comments.size();
            for (int i = 0; i < comments_size; i++) {
                // Rows are inflated fresh each time, so every reply container starts with no
                // children before addReplayViews fills it.
                View itemView = View.inflate(context, R.layout.view_for_item_timeline_v1_type_global, null);
                itemBtOpenPop = (Button) itemView.findViewById(R.id.btOpenPop);
                itemTxComment = (TextView) itemView.findViewById(R.id.tx_comments);
                itemRbComment = (RatingBar) itemView.findViewById(R.id.comment_ratingbar);
                itemTxName = (TextView) itemView.findViewById(R.id.tx_name);
                itemTxTimes = (TextView) itemView.findViewById(R.id.tx_times);
                itemMReplayContainer = (ViewGroup) itemView.findViewById(R.id.replay_layout);
                itemContainer = itemView.findViewById(R.id.container);
                commentContainer.addView(itemView);
                itemView.setVisibility(View.VISIBLE);
                // The reply area starts hidden; addReplayViews shows it only when the comment has
                // at least one reply.
                itemMReplayContainer.setVisibility(View.GONE);

                itemTxComment.setText(reportInfo.comments.get(i).comment);
                itemRbComment.setRating((float) reportInfo.comments.get(i).grade);
                itemTxTimes.setText(DateUtil.convertDateToFormat(reportInfo.comments.get(i).createTime));
                // The member can be null when the comment's uid is not in the local contacts; the
                // name view then keeps its layout text.
                Member m = mContactsScene.queryMemberById(reportInfo.comments.get(i).uid);
                if (m != null) {
                    itemTxName.setText(m.getFullName());
                }
                // Only the plan's author gets a reply button on each comment; other users see it
                // hidden.
                if (reportInfo.uid.equals(Account.getAccount(this).getUid())) {
                    itemBtOpenPop.setVisibility(View.VISIBLE);
                    Object[] obj_c = new Object[] { reportInfo.comments.get(i), m };
                    itemBtOpenPop.setTag(obj_c);
                    itemBtOpenPop.setOnClickListener(openReplayPopClick);
                } else {
                    itemBtOpenPop.setVisibility(View.GONE);
                }
                // 绑定报告及评论
                Object[] obj = new Object[] { reportInfo, reportInfo.comments.get(i) };
                itemContainer.setTag(obj);
                itemContainer.setOnLongClickListener(commentsOnlngClickListener);
                addReplayViews(reportInfo.comments.get(i), itemMReplayContainer);
            }
        }
    }

    /**
     * 加载报告回复
     * 
     * @param comment
     */
    public void addReplayViews(PlanComment comment, ViewGroup itemMReplayContainer) {
        // Reuses existing TextView children, creates new ones for extra replies and hides the
        // surplus. With 2 children and 3 replies it reuses children 0 and 1 and adds one; with 4
        // children and 1 reply it updates child 0 and hides 1 to 3. With null or no replies
        // nothing changes, and the container keeps the visibility it already had.
        if (comment.replies != null && comment.replies.size() > 0) {
            itemMReplayContainer.setVisibility(View.VISIBLE);
            int item_count = itemMReplayContainer.getChildCount();
            int reply_size = comment.replies.size();
            // The loop runs to the larger of the child count and the reply count, so it reaches
            // both the children to hide and the replies to add.
            int replies_max = reply_size;
            if (item_count > reply_size) {
                replies_max = item_count;
            }
            for (int j = 0; j < replies_max; j++) {
                TextView tvReply = null;
                if (j < item_count) {
                    // Every child of the reply container is assumed to be a TextView, since this
                    // method is the only code shown that adds to it.
                    tvReply = (TextView) itemMReplayContainer.getChildAt(j);
                }
                if (j < reply_size) {
                    if (tvReply == null) {
                        tvReply = new TextView(context);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        itemMReplayContainer.addView(tvReply, layoutParams);
                    }

                    tvReply.setVisibility(View.VISIBLE);
                    // The text reads "from 回复 dest:content", and the span offsets below depend on
                    // the separator " 回复 " being four characters long.
                    String str = comment.replies.get(j).fromUserName + " 回复 "
                            + comment.replies.get(j).destUserName + ":" + comment.replies.get(j).replyContent;
                    String fromName = comment.replies.get(j).fromUserName;
                    String destName = comment.replies.get(j).destUserName;
                    tvReply.setPadding(10, 3, 10, 3);

                    // With from "Li" and dest "Wang", str "Li 回复 Wang:ok" (13 chars) gets spans
                    // [0,2) name color for "Li", [2,5) content color for " 回复", [5,10) name color
                    // for " Wang", and [10,13) content color for ":ok".
                    SpannableString styledText = new SpannableString(str);
                    styledText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.reply_name)),
                            0, fromName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    styledText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.reply_content)),
                            fromName.length(), fromName.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    styledText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.reply_name)),
                            fromName.length() + 3, fromName.length() + destName.length() + 4,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    styledText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.reply_content)),
                            fromName.length() + destName.length() + 4, str.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    tvReply.setText(styledText, TextView.BufferType.SPANNABLE);
                    tvReply.setBackgroundResource(R.drawable.reply_bg_selector);
                    // The {comment, reply} tag lets the long-click handler find both the reply and
                    // the comment that owns it.
                    Object[] obj_r = new Object[] { comment, comment.replies.get(j) };
                    tvReply.setTag(obj_r);
                    tvReply.setOnLongClickListener(OnReplyLongClickListener);
                    // Tapping a reply to answer it is enabled only when the current user is the
                    // one being replied to.
                    if (Account.getAccount(context).getUid().equals(comment.replies.get(j).destUid)) {
                        tvReply.setOnClickListener(sendReplyOnClickListener);
                    }
                } else {
                    // Surplus children are hidden rather than removed, so they can be reused by a
                    // later call on the same container.
                    if (tvReply != null) {
                        tvReply.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * The report parameter is final so that the anonymous TextWatcher can write into it. The same
     * object is tagged on the rating bar and on the comment, sure and cancel buttons.
     */
    public void setViewData(final WorkPlanInfo report) {
        DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.user_photo)
                .showImageForEmptyUri(R.drawable.user_photo).showImageOnFail(R.drawable.user_photo)
                .cacheInMemory(true).build();
        // The avatar URL is BASE_IMAGE_URL followed by the plan's avatarUrl; user_photo is shown
        // while loading, for an empty URI and on failure.
        ImageLoader.getInstance().displayImage(BaseProxy.BASE_IMAGE_URL + report.avatarUrl, imgIcon, options);
        txName.setText(report.userName);
        txInfo.setText(report.department);
        txContent.setText(report.content);
        txContent.setOnLongClickListener(OnContentLongClickListener);
        rbComment.setRating(report.commentGrade);
        edComment.setText(report.comment);
        createTime.setText(DateUtil.convertDateToFormat(report.createTime));
        planTime.setText(DateUtil.getStringDateShort(report.planDate));

        // Copies every edit into report.comment, so the report tagged on the sure button holds the
        // text typed so far.
        edComment.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                report.comment = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Can be null if the plan author is not in the contacts; it is still put into the comment
        // button's tag.
        Member dailyMember = mContactsScene.queryMemberById(report.uid);
        rbComment.setTag(report);
        rbComment.setOnRatingBarChangeListener(onRatingBarChangeListener);
        Object[] obj = new Object[] { report, dailyMember };
        btOpenPop.setTag(obj);
        // The comment button appears only for a viewer who is not the plan's author, the reverse
        // of the reply-button rule in addCommentViews.
        btOpenPop.setVisibility(!report.uid.equals(getHelper().getCurrentUser().getUid()) ? View.VISIBLE : View.GONE);
        btOpenPop.setOnClickListener(openCommentPopClick);
        lnComments.setVisibility(report.isShowComment ? View.VISIBLE : View.GONE);
        // Maps grades 1 to 5 to a label; for example, a grade of 3 gives "一般". Any other value,
        // including 0 for an unrated plan, leaves the label empty.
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
        txRbState.setText(gradeInfo);
        // The sure button stores the report under the key R.id.tag_data_t, while the cancel button
        // uses the plain tag, so each handler must read the matching slot.
        btSureComment.setTag(R.id.tag_data_t, report);
        btSureComment.setOnClickListener(sureClickListener);
        btCancelComment.setTag(report);
        btCancelComment.setOnClickListener(cancelClickListener);

        // Rebuilds all comment rows from report.comments, which is what lets refresh() show
        // comments or replies added in the meantime.
        addCommentViews(report, mCommentsContainer);
        // report.comments is null when the plan has no comments.
        mCommentsContainer.setVisibility(report.comments != null && report.comments.size() > 0 ? View.VISIBLE : View.GONE);
    }

    private class WorkPlanDetailHttpCallBack extends BaseHttpCallBack {

        public WorkPlanDetailHttpCallBack(Context context) {
            super(context);
        }

        @Override
        public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
            super.onHttpSuccess(requestId, responseContent);
            HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
            // Only a retCode of 1 is bound. Any other code, or JSON that fails to parse, leaves
            // report and the screen as they were, apart from the stack trace printed on a parse
            // error.
            if (info.getRetCode() == 1) {
                try {
                    report = new WorkPlanInfo(new JSONObject(info.getData()));
                    setViewData(report);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFinish(int requestId) {
            // Closes the loading dialog opened in onCreate.
            getHelper().dismissSimpleLoadDialog();
        }

    }

    /**
     * Expects report to have been loaded, since setViewData reads its fields directly.
     */
    @Override
    public void refresh() {
        setViewData(report);
    }

}
