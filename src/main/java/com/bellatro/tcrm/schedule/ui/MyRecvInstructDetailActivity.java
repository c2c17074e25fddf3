/*
 * Shows the detail of one received instruct and lets the current user mark it done. initData reads
 * the id, list position, read flag and finish flag from the launching Intent and requests the
 * detail. The inner InstructHttpCallback, built with DETAIL or FINISH, fills the sender, content,
 * executor and status views, or reports completion. Opening an unread, unfinished instruct lowers
 * the stored badge count and posts Instruct_RecvBus_Event with the list position. A successful
 * finish posts Instruct_Finish_Event with the same position and closes the screen.
 */
package com.bellatro.tcrm.schedule.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.app.BusEvent;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.base.httpcallback.BaseHttpCallBack;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.db.SharePref;
import com.bellatro.tcrm.net.request.BaseProxy;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.schedule.model.Instruct;
import com.bellatro.tcrm.schedule.model.InstructUser;
import com.bellatro.tcrm.schedule.scenes.InstructScene;
import com.bellatro.tcrm.utils.DateUtil;
import com.bellatro.tcrm.utils.GsonUtil;
import com.bellatro.tcrm.utils.StringUtils;
import com.bellatro.tcrm.utils.ToastUtil;
import com.bellatro.tcrm.views.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRecvInstructDetailActivity extends BaseActivity implements View.OnClickListener {

	private String id;
	private CircleImageView senderCiv;
	private TextView senderName;
	private TextView createTime;
	private TextView content;
	private TextView executorsName;
	private TextView endTime;
	private Button instructDone;
	private InstructScene mScene;
	private ArrayList<InstructUser> instructUsers;
	private View emptyLn;
	private ImageView emptyIcon;
	private TextView emptyTv;
	private DisplayImageOptions user_options;
	private View scrollview;
	/**
	 * Reference time for the overdue check, read from the Intent extra; the undone list passes the
	 * server's currentDate, and it is 0 when the extra is absent.
	 */
	private long currentTime;
	private TextView finishState;
	private TextView finishTimeTv;
	/**
	 * 0 means the instruct was unread when opened; together with finish == 0 it triggers the badge
	 * decrement once the detail loads.
	 */
	private int isread;
	/**
	 * Row index in the launching list, sent back as the tag of both bus events so the list can
	 * update that row.
	 */
	int position;


	/**
	 * Set only when a DETAIL response parses; onClick reads its id, so the done button depends on
	 * a loaded detail.
	 */
	Instruct instruct;

	/**
	 * Request ids that tell the shared callback class which response it is handling.
	 */
	final int DETAIL = 2;
	final int FINISH = 3;

	ContactsScene contactScene;
	/**
	 * 0 when opened from the undone list; it selects between the running/overdue display and the
	 * completed display.
	 */
	int finish;

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_recvinstruct_detail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mScene = new InstructScene(this);
		contactScene = ContactsScene.getInstance(this);
		instructUsers = new ArrayList<>();
		//显示员工信息默认头像
		user_options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.user_photo)
				.showImageOnFail(R.drawable.user_photo)
				.showImageOnLoading(R.drawable.user_photo).cacheOnDisk(true).cacheInMemory(true)
				.build();

		getHelper().showSimpleLoadDialog();
		setHeaderTitle("指令详情");
		setHeaderLeftButtonAsBack();
		initData();
		initView();
	}

	private void initData() {
		id = getIntent().getStringExtra("id");
		currentTime = getIntent().getLongExtra("currentTime", 0);
		position = getIntent().getIntExtra("position",0);
		isread = getIntent().getIntExtra("isread", 0);
		finish = getIntent().getIntExtra("finish", 0);
		mScene.getMyRecvInstructDetail(id, new InstructHttpCallback(DETAIL));
	}



	private void initView() {
		emptyLn = findViewById(R.id.ln_empty_instruct);
		emptyIcon = (ImageView) findViewById(R.id.empty_icon);
		emptyTv = (TextView) findViewById(R.id.empty_tv);
		senderCiv = (CircleImageView) findViewById(R.id.user_civ);
		senderName = (TextView) findViewById(R.id.sender);
		createTime = (TextView) findViewById(R.id.ctime);
		content = (TextView) findViewById(R.id.content);
		executorsName = (TextView) findViewById(R.id.executors);
		endTime = (TextView) findViewById(R.id.end_time);
		finishState = (TextView) findViewById(R.id.finish_state);
		finishTimeTv = (TextView) findViewById(R.id.finish_time);
		instructDone = (Button) findViewById(R.id.instruct_done);
		scrollview = findViewById(R.id.scrollview);
		instructDone.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.instruct_done:
			getHelper().showSimpleLoadDialog();
			// Sends the completion request for the loaded instruct; on success the FINISH branch
			// closes this screen.
			mScene.finishInstruct(instruct.getId(), new InstructHttpCallback(FINISH));
			break;
		}

	}

	/**
	 * One class serves both the detail load and the finish call; requstId is fixed at construction
	 * and reported by getRequestId, and a retCode other than 1 is routed to onHttpFailtrue.
	 */
	private class InstructHttpCallback extends BaseHttpCallBack {

		int requstId;

		public InstructHttpCallback(int requestId) {
			super(MyRecvInstructDetailActivity.this);
			this.requstId = requestId;
		}

		@SuppressLint("NewApi")
		@Override
		public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
			HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
			if (info.getRetCode() == 1) {
				scrollview.setVisibility(View.VISIBLE);
				switch (requestId) {

				case DETAIL:
					String instructUserInfo;
					String data = info.getData();
					long finishTime = 0;
					emptyLn.setVisibility(View.GONE);
					scrollview.setVisibility(View.VISIBLE);


					try {
						JSONObject jsonObject = new JSONObject(data);
						// processUserList holds one entry per executor; it is read from the raw
						// JSON, while Gson maps the whole object to Instruct.
						JSONArray userList = jsonObject.optJSONArray("processUserList");
						instruct = GsonUtil.json2obj(data.toString(), Instruct.class);
						instructUserInfo = "";
						// Joins executor names with commas, so names A, B and C give "A,B,C". It
						// also takes the finish time of the entry whose userId equals the
						// logged-in uid; finishTime stays 0 if no entry matches.
						if (userList != null && userList.length() > 0) {
							for (int i = 0; i < userList.length();i++) {
								InstructUser instructUser = GsonUtil.json2obj(userList.optJSONObject(i)
										.toString(), InstructUser.class);
								instructUsers.add(instructUser);
								// 执行人信息
								if (i == 0) {
									instructUserInfo += instructUser.getUserName();
								} else {
									instructUserInfo += "," + instructUser.getUserName();
								}
								// 获取当前用户是否完成指令
								if (Account.getAccount(MyRecvInstructDetailActivity.this).getUid()
										.equals(instructUser.getUserId())) {
									finishTime = instructUser.getFinishTime();
								}
							}
						}
						//当前查看的是未完成指令并进入详情的话则数字减一
						if (isread == 0 && finish == 0) {
							if (SharePref.getInstructRecvDianNum() > 0) {
								SharePref.setInstructRecvDianNum(SharePref.getInstructRecvDianNum() - 1);
							}
							BusEvent.Instruct_RecvBus_Event.setTag(position);
							NoteApplication.bus.post(BusEvent.Instruct_RecvBus_Event);
						}

						// The sender's avatar and name come from the local contacts store, keyed
						// by the instruct's uid.
						Member member = contactScene.queryMemberById(instruct.getUid());
						ImageLoader.getInstance().displayImage(
								BaseProxy.BASE_IMAGE_URL + member.getAvatarUrl(), senderCiv,user_options);
						senderName.setText(member.getFullName());
						createTime.setText("创建于 " + DateUtil.convertDateToFormat(instruct.getCreateTime()));
						content.setText(instruct.getContent());
						// The posted Runnable runs after the setText below, so autoSplitText works
						// on the joined name list once the view has been laid out.
						executorsName.post(new Runnable() {
							@Override
							public void run() {
								executorsName.setText(StringUtils
										.autoSplitText(executorsName));
							}


						});
						executorsName.setText(instructUserInfo);

						endTime.setText(DateUtil.formatToChinaDate(instruct.getEndTime()));
						// For an unfinished instruct the done button is shown. It is overdue when
						// its end time is before currentTime: end 1000 and current 1500 give 已过期;
						// otherwise it shows 执行中.
						if (finish == 0) {
							instructDone.setVisibility(View.VISIBLE);
							if (instruct.getEndTime() < currentTime) {
								finishState.setBackground(getResources().getDrawable(R.drawable.bg_solid_orange_shape));
								finishState.setTextColor(getResources().getColor(R.color.white));
								finishState.setText("已过期");
							} else {
								finishState
										.setBackground(getResources().getDrawable(R.drawable.bg_solid_green_shape));
								finishState.setTextColor(getResources().getColor(R.color.white));
								finishState.setText("执行中");
							}
						} else {
							// For a completed instruct it is late when the end time is before this
							// user's finish time. With finishTime left at 0, any non-negative end
							// time takes the normal-completion branch.
							if (finishTime != 0) {
								finishTimeTv.setText(DateUtil.formatToMonthAndMinute(finishTime));
							}
							instructDone.setVisibility(View.GONE);
							if (instruct.getEndTime() < finishTime) {
								finishState.setBackground(getResources().getDrawable(
										R.drawable.btn_stroke_orange_shape));
								finishState.setTextColor(getResources().getColor(R.color.stroke_orange));
								finishState.setText("过期完成");
							} else {
								finishState.setBackground(getResources().getDrawable(
										R.drawable.btn_stroke_green_shape));
								finishState.setTextColor(getResources().getColor(R.color.stroke_green));
								finishState.setText("正常完成");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					break;

				// Tells the list, through the position tag, to drop the finished row, then closes
				// this screen.
				case FINISH:
					ToastUtil.makeText(MyRecvInstructDetailActivity.this, "完成指令");
					BusEvent.Instruct_Finish_Event.setTag(position);
					NoteApplication.bus.post(BusEvent.Instruct_Finish_Event);

					finish();
					break;
				default:
					break;
				}
			} else {
				onHttpFailtrue(requestId, new Throwable(), responseContent);
			}
		}

		@Override
		public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
			switch (requestId) {
			// A failed detail load swaps the content for a refresh view; tapping it repeats the
			// request with a new DETAIL callback.
			case DETAIL:

				emptyIcon.setImageResource(R.drawable.refresh_icon);
				emptyTv.setText(getResources().getString(R.string.instruct_nonetwork));
				emptyLn.setVisibility(View.VISIBLE);
				scrollview.setVisibility(View.GONE);
				// 点击空白页重新加载详情
				emptyLn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getHelper().showSimpleLoadDialog();
						mScene.getMyRecvInstructDetail(id, new InstructHttpCallback(DETAIL));
					}
				});

				break;
			case FINISH:
				
				ToastUtil.makeText(MyRecvInstructDetailActivity.this, "网络异常,请检查网络设置!");
				
				break;
			default:
				break;

			}
		}




		@Override
		public void onFinish(int requestId) {
			// Runs for either request and closes the dialog shown before it.
			getHelper().dismissSimpleLoadDialog();
		}

		@Override
		public int getRequestId() {

			return requstId;
		}
	}

}
