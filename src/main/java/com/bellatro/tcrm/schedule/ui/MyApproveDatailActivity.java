/*
 * Shows the details of one approval request and lets the current user agree to it or refuse it.
 * onCreate takes either a full ApproveInfo or just an id and type from the Intent. It picks which
 * field rows and title labels fit that approval type, then requests the details.
 * MyApproveHttpCallBack fills the rows, builds one timeline entry per approval step, and decides
 * whether the agree and refuse buttons stay visible. A button press opens an approval dialog whose
 * result comes back through the same callback class under a different request code, and a success
 * closes the screen.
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
import com.bellatro.tcrm.app.Account;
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

/**
 * Title: MyApproveDatailActivity <br>
 * Description: 审批详情 <br>
 * 
 */
public class MyApproveDatailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request codes stored in each MyApproveHttpCallBack, so one callback class can tell the
	 * detail load from the agree or refuse submission.
	 */
	private static final int APPROVE_DATAIL = 0;
	private static final int APPROVE = 1;
	private Context context;
	private String id;
	private int approveType;
	/**
	 * Holds either the ApproveInfo passed in the Intent or a bare one carrying only the id. The
	 * details returned by the server are written straight into the views and never stored here.
	 */
	private ApproveInfo info;
	private CalendarScene secene;
	/**
	 * Approval steps from the detail response. Each load appends to this list instead of replacing
	 * it, and every entry gets its own row in processLl.
	 */
	private List<ApproveResultInfo> processList = new ArrayList<ApproveResultInfo>();
	
	private ImageView headIv;
	private TextView nameTv;
	private TextView statusTv;
	private GridViewInScrollView picGv;

	private LinearLayout processLl;
	private LinearLayout lineLl;

	private LinearLayout contentLl;
	private LinearLayout moneyLl;
	private LinearLayout typeLl;
	private LinearLayout startTimeLl;
	private LinearLayout endTimeLl;
	private LinearLayout daysLl;
	private LinearLayout picLl;

	private TextView contentTitleTv;
	private TextView moneyTitleTv;
	private TextView typeTitleTv;
	private TextView startTimeTitleTv;
	private TextView endTimeTitleTv;
	private TextView daysTitleTv;
	private TextView datailTitleTv;

	private TextView contentTv;
	private TextView moneyTv;
	private TextView typeTv;
	private TextView startTimeTv;
	private TextView endTimeTv;
	private TextView daysTv;
	private TextView datailTv;

	private LinearLayout btnLl;
	private Button agreeBtn;
	private Button refuseBtn;
	/**
	 * String resource IDs for the field titles, chosen by setShowModel. A value of 0 means this
	 * approval type chose none, so the title text from the layout stays.
	 */
	private int content;
	private int money;
	private int type;
	private int days;
	private int datail;
	/**
	 * Display name of the approval type, used to build the header title once the details arrive.
	 */
	private String title;
	/**
	 * Starts from the Intent extra and is also set to true once the logged-in user appears among
	 * the approval steps; true hides the button bar.
	 */
	private boolean isFinish;// 是否已经审批
	private MySendDatailGvAdapter gvAdapter;

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_my_approve_datail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// With no ApproveInfo extra, the id and type extras are used instead. A bare ApproveInfo
		// is built so info.getId() works both for loading and in onClick.
		info = (ApproveInfo) getIntent().getSerializableExtra("approveInfo");
		isFinish = getIntent().getBooleanExtra("isFinish", false);
		secene = new CalendarScene(context);
		if (info == null) {
			id = getIntent().getStringExtra("id");
			approveType = getIntent().getIntExtra("type", 0);
			info = new ApproveInfo();
			info.setId(id);
		} else {
			approveType = info.getApprovalType();
		}
		// initView must run first because setShowModel toggles the row layouts that initView looks
		// up. setModelCotent in turn relies on the resource IDs that setShowModel has just chosen.
		initView();
		setShowModel(approveType);
		setModelCotent();
		setHeaderLeftButtonAsBack();
		loadData(info.getId());
	}
	
	/**
	 * Shows the loading dialog that MyApproveHttpCallBack.onFinish dismisses when the request
	 * ends.
	 */
	private void loadData(String approveId) {
		getHelper().showSimpleLoadDialog();
		secene.getApproveDatail(approveId, new MyApproveHttpCallBack(APPROVE_DATAIL));
	}


	private void initView() {
		headIv = (ImageView) findViewById(R.id.head_iv);
		nameTv = (TextView) findViewById(R.id.name_tv);
		statusTv = (TextView) findViewById(R.id.status_tv);
		picGv = (GridViewInScrollView) findViewById(R.id.pic_gv);
		
		processLl = (LinearLayout) findViewById(R.id.process_ll);
		lineLl = (LinearLayout) findViewById(R.id.line_ll);
		
		agreeBtn = (Button) findViewById(R.id.agree_btn);
		refuseBtn = (Button) findViewById(R.id.refuse_btn);
		agreeBtn.setOnClickListener(this);
		refuseBtn.setOnClickListener(this);
		
		
		contentLl = (LinearLayout) findViewById(R.id.content_ll);
		moneyLl = (LinearLayout) findViewById(R.id.money_ll);
		typeLl = (LinearLayout) findViewById(R.id.type_ll);
		startTimeLl = (LinearLayout) findViewById(R.id.start_time_ll);
		endTimeLl = (LinearLayout) findViewById(R.id.end_time_ll);
		daysLl = (LinearLayout) findViewById(R.id.days_ll);
		picLl = (LinearLayout) findViewById(R.id.pic_ll);
		btnLl = (LinearLayout) findViewById(R.id.btn_ll);
		// Sets the initial button visibility from the Intent; the detail callback may hide the
		// buttons later.
		if (isFinish) {
			btnLl.setVisibility(View.GONE);
		} else {
			btnLl.setVisibility(View.VISIBLE);
		}
		
		contentTitleTv = (TextView) findViewById(R.id.content_title_tv);
		moneyTitleTv = (TextView) findViewById(R.id.money_title_tv);
		typeTitleTv = (TextView) findViewById(R.id.type_title_tv);
		startTimeTitleTv = (TextView) findViewById(R.id.start_time_title_tv);
		endTimeTitleTv = (TextView) findViewById(R.id.end_time_title_tv);
		daysTitleTv = (TextView) findViewById(R.id.days_title_tv);
		datailTitleTv = (TextView) findViewById(R.id.datail_title_tv);
		
		
		contentTv = (TextView) findViewById(R.id.content_tv);
		moneyTv = (TextView) findViewById(R.id.money_tv);
		typeTv = (TextView) findViewById(R.id.type_tv);
		startTimeTv = (TextView) findViewById(R.id.start_time_tv);
		endTimeTv = (TextView) findViewById(R.id.end_time_tv);
		daysTv = (TextView) findViewById(R.id.days_tv);
		datailTv = (TextView) findViewById(R.id.datail_tv);
	}

	/**
	 * Replaces only those titles whose resource ID was set. The start and end time titles are
	 * never changed here.
	 */
	private void setModelCotent() {
		setContent(content, contentTitleTv);
		setContent(type, typeTitleTv);
		setContent(datail, datailTitleTv);
		setContent(days, daysTitleTv);
		setContent(money, moneyTitleTv);
	}

	/**
	 * A resource ID of 0 is skipped because setText(int) needs a real string resource.
	 */
	private void setContent(int text, TextView tv) {
		if (text != 0) {
			tv.setText(text);
		}
	}

	/**
	 * Maps the approval type to the visible rows, the title labels and the type name. For example,
	 * reimbursement shows the money and type rows and hides the content, start, end and days rows.
	 * The leave and evection cases show the same rows, and the default case changes nothing.
	 */
	private void setShowModel(int mType) {
		switch (mType) {
		case Constants.APPROVE_LEAVE:
			showModelSwitch(true, false, false, true, true, true);
			content = R.string.my_send_approve_leave_content;
			days = R.string.my_send_approve_leave_days;
			datail = R.string.my_send_approve_leave_datail;
			title = getResources().getString(R.string.approve_leave);
			break;
		case Constants.APPROVE_REIMBURSEMENT:
			showModelSwitch(false, true, true, false, false, false);
			money = R.string.my_send_approve_reimbursement_money;
			type = R.string.my_send_approve_reimbursement_type;
			datail = R.string.my_send_approve_reimbursement_datail;
			title = getResources().getString(R.string.approve_reimbursement);
			break;
		case Constants.APPROVE_EVECTION:
			showModelSwitch(true, false, false, true, true, true);
			content = R.string.my_send_approve_evection_content;
			days = R.string.my_send_approve_evection_days;
			datail = R.string.my_send_approve_evection_datail;
			title = getResources().getString(R.string.approve_evection);
			break;
		case Constants.APPROVE_BORROW:
			showModelSwitch(false, true, false, false, false, false);
			money = R.string.my_send_approve_borrow_money;
			datail = R.string.my_send_approve_borrow_datail;
			title = getResources().getString(R.string.approve_borrow);
			break;
		case Constants.APPROVE_NORMAL:
			showModelSwitch(true, false, false, false, false, false);
			content = R.string.my_send_approve_normal_content;
			datail = R.string.my_send_approve_normal_datail;
			title = getResources().getString(R.string.approve_normal);
			break;
		case Constants.APPROVE_USE:
			showModelSwitch(true, false, false, false, false, false);
			content = R.string.my_send_approve_use_content;
			datail = R.string.my_send_approve_use_datail;
			title = getResources().getString(R.string.approve_use);
			break;
		default:
			break;
		}
	}

	/**
	 * Arguments follow the order content, money, type, start time, end time, days. The picture row
	 * is not set here; it depends on whether the details contain picture URLs.
	 */
	private void showModelSwitch(boolean showContent, boolean showMoney,
			boolean showType, boolean showStartTime, boolean showEndTime,
			boolean showDays) {
		if (showContent) {
			contentLl.setVisibility(View.VISIBLE);
		} else {
			contentLl.setVisibility(View.GONE);
		}
		if (showMoney) {
			moneyLl.setVisibility(View.VISIBLE);
		} else {
			moneyLl.setVisibility(View.GONE);
		}
		if (showType) {
			typeLl.setVisibility(View.VISIBLE);
		} else {
			typeLl.setVisibility(View.GONE);
		}
		if (showStartTime) {
			startTimeLl.setVisibility(View.VISIBLE);
		} else {
			startTimeLl.setVisibility(View.GONE);
		}
		if (showEndTime) {
			endTimeLl.setVisibility(View.VISIBLE);
		} else {
			endTimeLl.setVisibility(View.GONE);
		}
		if (showDays) {
			daysLl.setVisibility(View.VISIBLE);
		} else {
			daysLl.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Refuse sends status 4 and agree sends 3, the same values the detail callback colors red
		// and light green. The dialog gets the id, the status and a callback tagged with the
		// APPROVE request code.
		String approveId = info.getId();
		int approveStatus = -1;
		switch (v.getId()) {
		case R.id.refuse_btn:
			approveStatus = 4;
			break;
		case R.id.agree_btn:
			approveStatus = 3;
			break;
		default:
			break;
		}
		DialogUtil.showApproveDialog(context, approveId, approveStatus,
				new MyApproveHttpCallBack(APPROVE));

	}

	/**
	 * Handles both kinds of server response, telling them apart by the request code given at
	 * construction rather than by requestId. Inside onHttpSuccess the local name info refers to
	 * the response and hides the activity's ApproveInfo field.
	 */
	private class MyApproveHttpCallBack extends BaseHttpCallBack {

		private int request;

		public MyApproveHttpCallBack(int request) {
			super(MyApproveDatailActivity.this.context);
			this.request = request;
		}

		@Override
		public void onHttpSuccess(int requestId,
				HttpResponseBaseInfo responseContent) {
			super.onHttpSuccess(requestId, responseContent);
			HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
			switch (request) {
			case APPROVE_DATAIL:
				// The JSON data holds the approval and its list of steps. If the approval is
				// missing, the method returns and the screen keeps only its initial layout.
				MySendApproveWapper wapper = GsonUtil.json2obj(
						info.getData(),
						MySendApproveWapper.class);
				final ApproveInfo aInfo = wapper.getApprove();
				if (aInfo == null) {
					return;
				}
				processList.addAll(wapper.getApproveResultList());
				// A step recorded by the logged-in user marks the approval as already handled by
				// them. The buttons below are then hidden even if the Intent said otherwise.
				for (ApproveResultInfo rInfo : processList) {
					if (Account.getAccount(context).getUid().equals(rInfo.getUid())) {
						isFinish = true;
					}
					initItem(rInfo);
				}
				// Adds one vertical line image per load, next to the step rows.
				initLine();
				// For evection approvals the content row shows the area rather than the content
				// text.
				if (aInfo.getApprovalType() == Constants.APPROVE_EVECTION) {
					contentTv.setText(aInfo.getArea());
				} else {
					contentTv.setText(aInfo.getContent());
				}
				// The type row reuses the content text; setShowModel makes it visible only for
				// reimbursement.
				typeTv.setText((aInfo.getContent()));
				// Concatenating with an empty string turns the amount into text, so setText shows
				// the value itself.
				moneyTv.setText("" + aInfo.getMoney());
				if (aInfo.getStartTime() != null) {
					startTimeTv.setText(DateUtil.formatToDate(aInfo
							.getStartTime()));
				}
				if (aInfo.getEndTime() != null) {
					endTimeTv.setText(DateUtil.formatToDate(aInfo.getEndTime()));
				}
				if (StringUtils.isEmpty(aInfo.getPicUrl())) {
					picLl.setVisibility(View.GONE);
				} else {
					picLl.setVisibility(View.VISIBLE);
					// The URLs come as one comma-separated string. For example, a value of
					// "a.jpg,b.jpg" yields two grid cells.
					final String[] pics = (aInfo.getPicUrl().split(","));
					gvAdapter = new MySendDatailGvAdapter(context, pics);
					picGv.setAdapter(gvAdapter);
					picGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The viewer gets the whole URL array plus the tapped index, so it can
							// open at that picture and page through the rest.
							ImageUrlsData data = new ImageUrlsData();
							data.setUrls(pics);
							data.setPosition(position);
							Intent intent = new Intent(context,
									PictureViewActivity.class);
							intent.putExtra("data", data);
							startActivity(intent);
							
						}

					});
				}
				daysTv.setText(aInfo.getDays() + "");
				datailTv.setText(aInfo.getDatail());
				// Applied after the step loop, so a step by the current user hides the buttons
				// here.
				if (isFinish) {
					btnLl.setVisibility(View.GONE);
				} else {
					btnLl.setVisibility(View.VISIBLE);
				}
				// The poster is looked up in local contacts by uid. If the member has a name, the
				// header reads that name, then "的", then the type title. If the member is unknown,
				// the default icon and the type title alone are used. A member with an empty name
				// leaves both the header and nameTv unchanged.
				Member m = ContactsScene.getInstance(context)
						.queryMemberById(aInfo.getUid());
				if (m != null) {
					Picasso.with(context)
							.load(BaseProxy.BASE_IMAGE_URL + m.getAvatarUrl())
							.error(R.drawable.user_photo)
							.placeholder(R.drawable.user_photo).into(headIv);
					if (!StringUtils.isEmpty(m.getName())) {
						nameTv.setText(m.getName());
						setHeaderTitle(m.getName() + "的" + title);
					}
				} else {
					headIv.setImageResource(R.drawable.user_icon);
					setHeaderTitle(title);
				}
				// The overall status is shown only when isFinish is true. Statuses index their
				// text by status minus 1, so status 3 reads entry 2. Status 3 is colored light
				// green, 4 red, and any other status green.
				if (isFinish) {
				if (aInfo.getApprovalStatus() == 3) {
					statusTv.setTextColor(getResources().getColor(R.color.text_light_green_color));
				} else if (aInfo.getApprovalStatus() == 4) {
					statusTv.setTextColor(getResources().getColor(R.color.red));
				} else {
					statusTv.setTextColor(getResources().getColor(R.color.text_green_color));
				}
				statusTv.setText(Constants.APPROVE_STATUS[aInfo.getApprovalStatus() - 1]);
				}
				break;
			case APPROVE:
				// A retCode of 1 counts as success: a toast is shown and the screen closes. Any
				// other code shows the failure toast and keeps the screen open.
				if (info.getRetCode() == 1) {
					ToastUtil.makeText(context, R.string.approve_toast_approve_success);
					finish();
				} else {
					ToastUtil.makeText(context, R.string.approve_toast_approve_failed);
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onFinish(int requestId) {
			getHelper().dismissSimpleLoadDialog();
		}

	}
	
	/**
	 * Builds one timeline entry for a step. The entry has a row with the status icon and creation
	 * time (20dp margin above, 5dp below), then a white card with a 50dp avatar beside a column
	 * holding the name and the status line. Entries are appended to processLl in list order.
	 */
	private void initItem(ApproveResultInfo info) {
		Member m = ContactsScene.getInstance(context).queryMemberById(info.getUid());
		String content = info.getContent();
		// A non-empty remark is wrapped in parentheses and follows the status text; for example, a
		// remark of ok becomes "(ok)". An empty remark adds nothing.
		if (!StringUtils.isEmpty(content)) {
			content = "(" + info.getContent() + ")";
		} else {
			content = "";
		}
		
		TextView contentTv = new TextView(context);
		// Height 0 with weight 1 is shared by the name and status views, so they split the
		// column's height equally.
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0);
		llParams.weight = 1;
		contentTv.setText(Constants.APPROVE_STATUS[info.getApproveStatus() - 1] + " " + content);
		contentTv.setPadding(DensityUtil.dip2px(context, 5), 0, 0, 0);
		contentTv.setLayoutParams(llParams);
		contentTv.setGravity(Gravity.CENTER_VERTICAL);
		contentTv.setTextColor(getResources().getColor(R.color.text_green_color));
		TextView nameTv = new TextView(context);
		// Without a matching member, the name view keeps default layout params and no text.
		if (m != null) {
			nameTv.setText(m.getName());
			nameTv.setLayoutParams(llParams);
			nameTv.setGravity(Gravity.CENTER_VERTICAL);
			nameTv.setPadding(DensityUtil.dip2px(context, 5), 0, 0, 0);
		}
		LinearLayout contentLl = new LinearLayout(context);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		contentLl.setLayoutParams(params);
		contentLl.setOrientation(LinearLayout.VERTICAL);
		contentLl.addView(nameTv);
		contentLl.addView(contentTv);
		CircleImageView headIv = new CircleImageView(context);
		ViewGroup.LayoutParams headParams = new ViewGroup.LayoutParams(
				DensityUtil.dip2px(context, 50),
				DensityUtil.dip2px(context, 50));
		headIv.setLayoutParams(headParams);
		headIv.setScaleType(ImageView.ScaleType.FIT_XY);
		if (m != null) {
			Picasso.with(context)
				.load(BaseProxy.BASE_IMAGE_URL + m.getAvatarUrl())
				.error(R.drawable.user_photo)
				.placeholder(R.drawable.user_photo).into(headIv);
			nameTv.setText(m.getName());
		} else {
			headIv.setImageResource(R.drawable.user_icon);
		}
		
		LinearLayout headLl = new LinearLayout(context);
		headLl.setLayoutParams(params);
		headLl.setOrientation(LinearLayout.HORIZONTAL);
		headLl.setBackgroundColor(getResources().getColor(R.color.white));
		headLl.setPadding(DensityUtil.dip2px(context, 10), DensityUtil.dip2px(context, 10), 
				DensityUtil.dip2px(context, 10), DensityUtil.dip2px(context, 10));
		headLl.addView(headIv);
		headLl.addView(contentLl);
		
		
		CircleImageView iconIv = new CircleImageView(context);
		ViewGroup.LayoutParams iconParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		iconIv.setLayoutParams(iconParams);
		iconIv.setScaleType(ImageView.ScaleType.FIT_XY);
		// The icon array is indexed the same way as the status texts, by status minus 1.
		iconIv.setImageResource(Constants.APPROVE_STATUS_IMG[info.getApproveStatus() - 1]);
		
		TextView timeTv = new TextView(context);
		timeTv.setText(DateUtil.formatToChinaDate(info.getCreateTime()));
		timeTv.setPadding(DensityUtil.dip2px(context, 5), 0, 0, 0);
		
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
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
	 * Adds a vertical line image that fills lineLl's height, stretched with FIT_XY.
	 */
	private void initLine() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		ImageView iv = new ImageView(context);
		iv.setLayoutParams(params);
		iv.setImageResource(R.drawable.line_white_v);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		lineLl.addView(iv);
	}

}
