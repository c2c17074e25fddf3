/*
 * Shows the detail of one approval request the current user sent, and lets the user withdraw it.
 * onCreate takes an ApproveInfo from the intent, or builds one from "id" and "type" extras. It
 * then chooses which field rows and title labels to show for the approval type and requests the
 * detail through CalendarScene. One inner callback class handles both the detail response and the
 * withdraw response, told apart by the request code it was built with. The detail response fills
 * the process timeline, field values, pictures, applicant header and status, and onFinish
 * dismisses the loading dialog that loadData showed.
 */
package com.bellatro.tcrm.schedule.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.util.DensityUtil;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Constants;
import com.bellatro.tcrm.base.httpcallback.BaseHttpCallBack;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.net.request.BaseProxy;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.schedule.adapter.MySendDatailGvAdapter;
import com.bellatro.tcrm.schedule.scenes.ApproveInfo;
import com.bellatro.tcrm.schedule.scenes.ApproveResultInfo;
import com.bellatro.tcrm.schedule.scenes.CalendarScene;
import com.bellatro.tcrm.schedule.scenes.MySendApproveWapper;
import com.bellatro.tcrm.utils.DateUtil;
import com.bellatro.tcrm.utils.DialogUtil;
import com.bellatro.tcrm.utils.GsonUtil;
import com.bellatro.tcrm.utils.StringUtils;
import com.bellatro.tcrm.utils.ToastUtil;
import com.bellatro.tcrm.views.CircleImageView;
import com.bellatro.tcrm.views.GridViewInScrollView;
import com.bellatro.tcrm.views.imagescan.ImageUrlsData;
import com.bellatro.tcrm.views.imagescan.PictureViewActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MySendApproveDatailActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * 以列表的形式刷新界面
	 */
	private static final int LIST = 0;
	
	/**
	 * 打回申请刷新界面
	 */
	private static final int REBACK = 1;
	
	private Context context;
	/**
	 * Comes from the passed ApproveInfo, or from the "type" extra (default 0) when only an id was
	 * passed; setShowModel switches on it.
	 */
	private int approveType;
	private CalendarScene secene;
	private String id;
	/**
	 * When built from extras only its id is set; the values shown on screen come from the server
	 * response instead.
	 */
	private ApproveInfo info;
	/**
	 * Approval results appended from each detail response; every entry becomes one timeline item
	 * in processLl.
	 */
	private List<ApproveResultInfo> processList = new ArrayList<ApproveResultInfo>();
	
	
	// Title部分
	private ImageView headIv;			// 用户头像
	private TextView nameTv;			// 用户名字
	private TextView statusTv;			// 审批状态
	private GridViewInScrollView picGv;	// 图片
	
	// step1
	private LinearLayout processLl;		// 流程模块
	private LinearLayout lineLl;		// 流程分割线
	private Button reBackBtn;			// 打回申请
	
	// step2
	private LinearLayout contentLl;		// 事由
	private LinearLayout moneyLl;		// 金额
	private LinearLayout typeLl;		// 类型
	private LinearLayout startTimeLl;	// 开始日期
	private LinearLayout endTimeLl;		// 结束日期
	private LinearLayout daysLl;		// 时长
	private LinearLayout picLl;			// 申请附件
	
	private TextView contentTitleTv;	// 事由的title
	private TextView moneyTitleTv;		// 金额的title
	private TextView typeTitleTv;		// 类型的title
	private TextView startTimeTitleTv;	// 开始日期的title
	private TextView endTimeTitleTv;	// 结束日期的title
	private TextView daysTitleTv;		// 时长的title
	private TextView datailTitleTv;		// 详情的title
	
	// step3
	private TextView contentTv;			// 事由
	private TextView moneyTv;			// 金额
	private TextView typeTv;			// 类型
	private TextView startTimeTv;		// 开始日期
	private TextView endTimeTv;			// 结束日期
	private TextView daysTv;			// 时长
	private TextView datailTv;			// 详情
	
	// pic
	private MySendDatailGvAdapter gvAdapter;
	
	// title
	private String title;
	
	// content
	private int content;
	
	// 金额
	private int money;
	
	// 类型
	private int type;
	
	// 详情
	private int datail;
	
	// 时长
	private int days;

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_my_send_approve_datail;
	}

	/**
	 * The order of steps matters: initView must bind the views before setShowModel toggles them,
	 * and setShowModel must pick the label ids and title before setModelCotent and setHeaderTitle
	 * read them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = MySendApproveDatailActivity.this;
		
		secene = new CalendarScene(context);
		// A full ApproveInfo under "approveInfo" takes precedence; otherwise the screen falls back
		// to the "id" and "type" extras.
		info = (ApproveInfo) getIntent().getSerializableExtra("approveInfo");
		if (info == null) {
			id = getIntent().getStringExtra("id");
			approveType = getIntent().getIntExtra("type", 0);
			info = new ApproveInfo();
			info.setId(id);
		} else {
			approveType = info.getApprovalType();
		}
		initView();
		setShowModel(approveType);
		setModelCotent();
		setHeaderTitle("我的"+title);
		setHeaderLeftButtonAsBack();
		// The id is the only request field, so both entry paths end up loading the same detail
		// call.
		loadData(info.getId());
		
	}
	
	/**
	 * 加载详情数据
	 * @param approveId
	 */
	private void loadData(String approveId){
		// The dialog stays up until MySendHttpCallBack.onFinish dismisses it.
		getHelper().showSimpleLoadDialog();
		secene.getApproveDatail(approveId, new MySendHttpCallBack(LIST));
	}
	
	private void initView(){
		// step1
		headIv = (ImageView) findViewById(R.id.head_iv);
		nameTv = (TextView) findViewById(R.id.name_tv);
		statusTv = (TextView) findViewById(R.id.status_tv);
		picGv = (GridViewInScrollView) findViewById(R.id.pic_gv);
		processLl = (LinearLayout) findViewById(R.id.process_ll);
		lineLl = (LinearLayout) findViewById(R.id.line_ll);
		reBackBtn = (Button) findViewById(R.id.reback_btn);
		// This is the only view wired to onClick.
		reBackBtn.setOnClickListener(this);
		
		// step2
		contentLl = (LinearLayout) findViewById(R.id.content_ll);
		moneyLl = (LinearLayout) findViewById(R.id.money_ll);
		typeLl = (LinearLayout) findViewById(R.id.type_ll);
		startTimeLl = (LinearLayout) findViewById(R.id.start_time_ll);
		endTimeLl = (LinearLayout) findViewById(R.id.end_time_ll);
		daysLl = (LinearLayout) findViewById(R.id.days_ll);
		picLl = (LinearLayout) findViewById(R.id.pic_ll);
		
		contentTitleTv = (TextView) findViewById(R.id.content_title_tv);
		moneyTitleTv = (TextView) findViewById(R.id.money_title_tv);
		typeTitleTv = (TextView) findViewById(R.id.type_title_tv);
		startTimeTitleTv = (TextView) findViewById(R.id.start_time_title_tv);
		endTimeTitleTv = (TextView) findViewById(R.id.end_time_title_tv);
		daysTitleTv = (TextView) findViewById(R.id.days_title_tv);
		datailTitleTv = (TextView) findViewById(R.id.datail_title_tv);
		
		// step3
		contentTv = (TextView) findViewById(R.id.content_tv);
		moneyTv = (TextView) findViewById(R.id.money_tv);
		typeTv = (TextView) findViewById(R.id.type_tv);
		startTimeTv = (TextView) findViewById(R.id.start_time_tv);
		endTimeTv = (TextView) findViewById(R.id.end_time_tv);
		daysTv = (TextView) findViewById(R.id.days_tv);
		datailTv = (TextView) findViewById(R.id.datail_tv);
	}
	
	/**
	 * Applies the label resource ids chosen by setShowModel to the title TextViews. Start and end
	 * time titles are not touched, so they keep their layout text.
	 */
	private void setModelCotent() {
		setContent(content, contentTitleTv);
		setContent(type, typeTitleTv);
		setContent(datail, datailTitleTv);
		setContent(days, daysTitleTv);
		setContent(money, moneyTitleTv);
	}
	
	private void setContent(int text, TextView tv){
		// Zero means setShowModel chose no label for this row, so the layout's own text is kept.
		if(text != 0){
			tv.setText(text);
		}
	}
	
	/**
	 * 根据类型，设置详情每个部分的显示的模块
	 * @param mType 申请类型
	 */
	private void setShowModel(int mType){
		// Each case toggles the six fixed rows, then picks the label ids and the header title. The
		// detail row is not toggled here, and the attachment row is toggled later by the response
		// handler.
		switch (mType) {
		// 请假
		case Constants.APPROVE_LEAVE:
			// Leave: the content, start, end and days rows are shown, and money and type are
			// hidden.
			showModelSwitch(true, false, false, true, true, true);
			content = R.string.my_send_approve_leave_content;
			days = R.string.my_send_approve_leave_days;
			datail = R.string.my_send_approve_leave_datail;
			title = context.getResources().getString(R.string.approve_leave);
			break;
			
		// 报销
		case Constants.APPROVE_REIMBURSEMENT:
			// Reimbursement shows only the money and type rows.
			showModelSwitch(false, true, true, false, false, false);
			money = R.string.my_send_approve_reimbursement_money;
			type = R.string.my_send_approve_reimbursement_type;
			datail = R.string.my_send_approve_reimbursement_datail;
			title = context.getResources().getString(R.string.approve_reimbursement);
			break;

		// 出差
		case Constants.APPROVE_EVECTION:
			showModelSwitch(true, false, false, true, true, true);
			content = R.string.my_send_approve_evection_content;
			days = R.string.my_send_approve_evection_days;
			datail = R.string.my_send_approve_evection_datail;
			title = context.getResources().getString(R.string.approve_evection);
			break;

		// 借款
		case Constants.APPROVE_BORROW:
			// Borrowing shows only the money row, with no type label.
			showModelSwitch(false, true, false, false, false, false);
			money = R.string.my_send_approve_borrow_money;
			datail = R.string.my_send_approve_borrow_datail;
			title = context.getResources().getString(R.string.approve_borrow);
			break;

		// 普通
		case Constants.APPROVE_NORMAL:
			showModelSwitch(true, false, false, false, false, false);
			content = R.string.my_send_approve_normal_content;
			datail = R.string.my_send_approve_normal_datail;
			title = context.getResources().getString(R.string.approve_normal);
			break;

		// This type shows the same rows as the normal type and uses its own label strings.
		case Constants.APPROVE_USE:
			showModelSwitch(true, false, false, false, false, false);
			content = R.string.my_send_approve_use_content;
			datail = R.string.my_send_approve_use_datail;
			title = context.getResources().getString(R.string.approve_use);
			break;

		// An unmatched type leaves every row as the layout defines it and every label id at 0.
		default:
			break;
		}
	}
	
	/**
	 * 根据类型选择加载不同的固有模块
	 */
	private void showModelSwitch(boolean showContent, boolean showMoney, boolean showType, boolean showStartTime, boolean showEndTime, boolean showDays){
		// GONE, unlike INVISIBLE, also frees the row's space, so hidden rows leave no gaps.
		if(showContent){
			contentLl.setVisibility(View.VISIBLE);
		} else {
			contentLl.setVisibility(View.GONE);
		}
		
		if(showMoney){
			moneyLl.setVisibility(View.VISIBLE);
		} else {
			moneyLl.setVisibility(View.GONE);
		}
		
		if(showType){
			typeLl.setVisibility(View.VISIBLE);
		} else {
			typeLl.setVisibility(View.GONE);
		}
		
		if(showStartTime){
			startTimeLl.setVisibility(View.VISIBLE);
		} else {
			startTimeLl.setVisibility(View.GONE);
		}
		
		if(showEndTime){
			endTimeLl.setVisibility(View.VISIBLE);
		} else {
			endTimeLl.setVisibility(View.GONE);
		}
		
		if(showDays){
			daysLl.setVisibility(View.VISIBLE);
		} else {
			daysLl.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reback_btn:
			// The dialog receives the id and a REBACK callback, so its result arrives in
			// onHttpSuccess under the REBACK case.
			DialogUtil.showReBackApproveDialog(context, info.getId(), new MySendHttpCallBack(REBACK));
			break;

		default:
			break;
		}
	}
	
	/**
	 * 初始化条目
	 * @param info 审批内容
	 */
	private void initItem(ApproveResultInfo info){
		Member m = ContactsScene.getInstance(context).queryMemberById(info.getUid());
		String content = info.getContent();
		if(!StringUtils.isEmpty(content)){
			// A non-empty remark is wrapped in parentheses, so "ok" becomes "(ok)"; otherwise
			// nothing follows the status text.
			content = "(" + info.getContent() + ")";
		} else {
			content = "";
		}
		
		TextView contentTv = new TextView(context);
		// A height of 0 with weight 1 makes the name and status lines share contentLl's vertical
		// space equally.
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
		llParams.weight = 1;
		// Status codes start at 1, so status 2 reads APPROVE_STATUS[1]; the icon lookup below uses
		// the same shift.
		contentTv.setText(Constants.APPROVE_STATUS[info.getApproveStatus() - 1] + " " +  content);
		contentTv.setPadding(DensityUtil.dip2px(context, 5), 0, 0, 0);
		contentTv.setLayoutParams(llParams);
		contentTv.setGravity(Gravity.CENTER_VERTICAL);
		contentTv.setTextColor(getResources().getColor(R.color.text_green_color));
		
		TextView nameTv = new TextView(context);
		// Without a matching member, nameTv stays empty with default params but is still added to
		// the row.
		if(m != null){
			nameTv.setText(m.getName());
			nameTv.setLayoutParams(llParams);
			nameTv.setGravity(Gravity.CENTER_VERTICAL);
			nameTv.setPadding(DensityUtil.dip2px(context, 5), 0, 0, 0);
		}
		
		LinearLayout contentLl = new LinearLayout(context);
		// These params are reused for contentLl, headLl and allLl.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		contentLl.setLayoutParams(params);
		contentLl.setOrientation(LinearLayout.VERTICAL);
		contentLl.addView(nameTv);
		contentLl.addView(contentTv);
		
		CircleImageView headIv = new CircleImageView(context);
		ViewGroup.LayoutParams headParams = new ViewGroup.LayoutParams(DensityUtil.dip2px(context, 50), DensityUtil.dip2px(context, 50));
		headIv.setLayoutParams(headParams);
		headIv.setScaleType(ImageView.ScaleType.FIT_XY);
		
		// The avatar URL is BASE_IMAGE_URL plus the member's relative path, and user_photo is
		// shown while it loads and if it fails.
		if(m != null){
			Picasso.with(context)
			.load(BaseProxy.BASE_IMAGE_URL + m.getAvatarUrl())
			.error(R.drawable.user_photo)
			.placeholder(R.drawable.user_photo)
			.into(headIv);
		} else {
			headIv.setImageResource(R.drawable.user_photo);
		}
		
		LinearLayout headLl = new LinearLayout(context);
		headLl.setLayoutParams(params);
		headLl.setOrientation(LinearLayout.HORIZONTAL);
		headLl.setBackgroundColor(getResources().getColor(R.color.white));
		headLl.setPadding(DensityUtil.dip2px(context, 10), DensityUtil.dip2px(context, 10), DensityUtil.dip2px(context, 10), DensityUtil.dip2px(context, 10));
		headLl.addView(headIv);
		headLl.addView(contentLl);
		
		CircleImageView iconIv = new CircleImageView(context);
		ViewGroup.LayoutParams iconParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		iconIv.setLayoutParams(iconParams);
		iconIv.setScaleType(ImageView.ScaleType.FIT_XY);
		iconIv.setImageResource(Constants.APPROVE_STATUS_IMG[info.getApproveStatus() - 1]);
		
		TextView timeTv = new TextView(context);
		timeTv.setText(DateUtil.formatToChinaDate(info.getCreateTime()));
		timeTv.setPadding(DensityUtil.dip2px(context, 5), 0, 0, 0);
		
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The top and bottom margins space successive timeline entries apart.
		mParams.topMargin = DensityUtil.dip2px(context, 20);
		mParams.bottomMargin = DensityUtil.dip2px(context, 5);
		LinearLayout timeLl = new LinearLayout(context);
		timeLl.setLayoutParams(mParams);
		timeLl.setOrientation(LinearLayout.HORIZONTAL);
		timeLl.addView(iconIv);
		timeLl.addView(timeTv);
		
		LinearLayout allLl = new LinearLayout(context);
		allLl.setLayoutParams(params);
		allLl.setOrientation(LinearLayout.VERTICAL);
		allLl.addView(timeLl);
		allLl.addView(headLl);
		
		processLl.addView(allLl);
	}
	
	/**
	 * 添加流程线
	 */
	private void initLine(){
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		ImageView iv = new ImageView(context);
		iv.setLayoutParams(params);
		iv.setImageResource(R.drawable.line_white_v);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		lineLl.addView(iv);
	}
	
	/**
	 * Each instance serves one request; the code passed at construction, not requestId, selects
	 * the branch in onHttpSuccess.
	 */
	private class MySendHttpCallBack extends BaseHttpCallBack{

		private int request;
		
		public MySendHttpCallBack(int request) {
			super(MySendApproveDatailActivity.this.context);
			this.request = request;
		}
		
		@Override
		public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
			super.onHttpSuccess(requestId, responseContent);
			// Both requests are handled as HttpResponseStringInfo: the detail branch reads its
			// data, the withdraw branch its retCode.
			final HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
			switch (request) {
			case LIST:	// 详情刷新
				// If the data does not parse to a wrapper, or the wrapper has no approve object,
				// no view is updated.
				MySendApproveWapper wapper = GsonUtil.json2obj(info.getData(), MySendApproveWapper.class);
				if(wapper != null){
					ApproveInfo aInfo = wapper.getApprove();
					if(aInfo != null){
						processList.addAll(wapper.getApproveResultList());
						for (ApproveResultInfo rInfo : processList) {
							initItem(rInfo);
						}
						initLine();
						// The withdraw button stays visible only when exactly one result exists;
						// with two results, for example, it is hidden.
						if(wapper.getApproveResultList().size() != 1){
							reBackBtn.setVisibility(View.GONE);
						} 
						// 内容
						if(aInfo.getApprovalType() == Constants.APPROVE_EVECTION){
							contentTv.setText(aInfo.getArea());//出差
						} else {
							contentTv.setText(aInfo.getContent());//不出差
						}
						// The type row shows the same content field as the content row.
						typeTv.setText(aInfo.getContent());
						// The null checks leave the layout text in place when the server omits
						// money or times.
						if(aInfo.getMoney() != null){
							moneyTv.setText(String.valueOf(aInfo.getMoney()));
						}
						if(aInfo.getStartTime() != null){
							startTimeTv.setText(DateUtil.formatToDate(aInfo.getStartTime()));
						}
						if(aInfo.getEndTime() != null){
							endTimeTv.setText(DateUtil.formatToDate(aInfo.getEndTime()));
						}
						// picUrl holds comma-separated URLs, so "a.jpg,b.jpg" gives two grid
						// cells. Tapping one opens PictureViewActivity with the whole array and
						// the tapped position.
						if(StringUtils.isEmpty(aInfo.getPicUrl())){
							picLl.setVisibility(View.GONE);
						} else {
							picLl.setVisibility(View.VISIBLE);
							final String[] pics = aInfo.getPicUrl().split(",");
							gvAdapter = new MySendDatailGvAdapter(context, pics);
							picGv.setAdapter(gvAdapter);
							picGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									ImageUrlsData data = new ImageUrlsData();
									data.setUrls(pics);
									data.setPosition(position);
									
									Intent intent = new Intent(context, PictureViewActivity.class);
									intent.putExtra("data", data);
									startActivity(intent);									
								}
							});
						}
						
						// Concatenating with "" turns days into a String; setText(int) would treat
						// the number as a resource id.
						daysTv.setText("" + aInfo.getDays());
						datailTv.setText(aInfo.getDatail());
						Member m = ContactsScene.getInstance(context).queryMemberById(aInfo.getUid());
						if (m != null) {
							Picasso.with(context)
									.load(BaseProxy.BASE_IMAGE_URL + m.getAvatarUrl()).error(R.drawable.user_photo)
									.placeholder(R.drawable.user_photo).into(headIv);
							nameTv.setText(m.getName());
						} else {
							// Without a matching member the header shows user_icon, and nameTv
							// keeps its layout text.
							headIv.setImageResource(R.drawable.user_icon);
						}
						
						// Status 3 is coloured light green, 4 red, and any other value green; the
						// label is APPROVE_MY_SEND_STATUS at status minus 1.
						if(aInfo.getApprovalStatus() == 3){
							statusTv.setTextColor(getResources().getColor(R.color.text_light_green_color));
						} else if(aInfo.getApprovalStatus() == 4){
							statusTv.setTextColor(getResources().getColor(R.color.red));
						} else {
							statusTv.setTextColor(getResources().getColor(R.color.text_green_color));
						}
						statusTv.setText(Constants.APPROVE_MY_SEND_STATUS[aInfo.getApprovalStatus() - 1]);
					}
				}
				
				break;
				
			case REBACK:
				// A retCode of 1 shows the success toast and closes the screen; any other value
				// shows the failure toast and keeps the screen open.
				if(info.getRetCode() == 1){
					ToastUtil.makeText(context, R.string.approve_toast_reback_approve_success);
					finish();
				} else {
					ToastUtil.makeText(context, R.string.approve_toast_reback_approve_failed);
				}
				break;

			default:
				break;
			}

		}

		/**
		 * Runs for both request codes and dismisses the dialog that loadData showed.
		 */
		@Override
		public void onFinish(int requestId) {
			getHelper().dismissSimpleLoadDialog();
		}
	}
}
