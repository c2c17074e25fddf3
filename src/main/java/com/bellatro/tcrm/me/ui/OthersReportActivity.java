/*
 * Shows another member's daily reports on a calendar and lets the current user rate and comment on
 * the report for the picked date. init reads the contact and the report list from the launching
 * intent and keys the reports by formatted creation date in mReportsMap; initView wires the views
 * and marks those dates on the calendar. Picking a date loads that report, parses its JSON comment
 * string into commnets and draws the rows through addRow. Confirming a rating builds a Comment and
 * hands it to ContactsScene.saveComment with this activity as callback. onHttpSuccess then writes
 * the comment into the report's stored JSON and the in-memory list and redraws the rows, so a date
 * must be picked before a comment is confirmed.
 */
package com.bellatro.tcrm.me.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.contacts.scenes.Comment;
import com.bellatro.tcrm.contacts.scenes.Contacts;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.me.scenes.MeScene;
import com.bellatro.tcrm.me.scenes.ReportInfo;
import com.bellatro.tcrm.me.ui.view.CalendarView;
import com.bellatro.tcrm.net.HttpCallback;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.utils.DateUtil;
import com.bellatro.tcrm.utils.GsonUtil;
import com.bellatro.tcrm.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论 
 */
public class OthersReportActivity extends BaseActivity implements View.OnClickListener,HttpCallback {
	private static final String TAG = OthersReportActivity.class.getSimpleName();

	/**
	 * Maps a date string in DateUtil.DATE_PATTERN to the report created that day. It is built once
	 * in init and read on each calendar pick and after a save; when two reports fall on the same
	 * day, the later one in the list replaces the earlier.
	 */
	private Map<String, ReportInfo> mReportsMap;

	private TextView mDate,mContent;
	private TextView telTotal, checkinTotal;
	private static final int REQUEST_CODE_WRITE_REPORT = 1;
	private CalendarView mCalendarView;
	/**
	 * Time of the last calendar pick; onHttpSuccess formats it again to find the report whose
	 * comment JSON it updates.
	 */
	private long mSelectedTime;
	@SuppressWarnings("unused")
	private View line;

	private MeScene mMeScene;

	/**
	 * Chooses, in onClick and in onHttpSuccess, between adding a new comment and editing an
	 * existing entry in the report JSON; it is reset to true on every date pick.
	 */
	private boolean isNew = true;
	/**
	 * Report for the picked date, or null when that date has none; the confirm button reads its id
	 * and createTime.
	 */
	private ReportInfo info;
	private List<ReportInfo> reports;
	/**
	 * Comments of the picked report; cleared on each date pick and reordered in place by addRow.
	 */
	private List<Comment> commnets = new ArrayList<Comment>();
	private LinearLayout layout, addComment, addRow,llEditComment;
	private EditText etContent;
	private Button btn_comment, bt_sure, bt_cancel;
	private TextView tx_ratingbar_state;
	private RatingBar room_ratingbar;
	private String uid;
	private Comment comment;
	/**
	 * Reused by onHttpSuccess to read a report's dailyComment string as a JSON array.
	 */
	JsonParser parser;

	private ContactsScene mContactsScene;
	private Account account;
	private Contacts mContacts;
	private Member mMember;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init must run before initView, because initView reads mContacts and mReportsMap, which
		// init fills.
		init();
		initView();

	}

	private void init() {
		mMeScene = new MeScene(this);
		uid = Account.getAccount(this).getUid();

		mContactsScene = ContactsScene.getInstance(this);

		// The same extra is used both as Contacts and as Member, so the passed object must be of
		// both types.
		mContacts = (Contacts) getIntent().getParcelableExtra("bellatro.intent.extra.CONTACT");
		mMember = (Member) mContacts;

		account = Account.getAccount(this);

		// createEventsByReports iterates this list directly, so the intent must carry it; a
		// missing extra throws there.
		List<ReportInfo> reports = getIntent().getParcelableArrayListExtra("bellatro.intent.extra.REPORT_DATA_ARRAY");
		mReportsMap = createEventsByReports(reports);
		
		parser = new JsonParser();
	}

	
	private void initView() {
		setHeaderLeftButtonAsBack();
		
		layout = (LinearLayout) this.findViewById(R.id.ll_comment_no_emty);
		llEditComment = (LinearLayout) findViewById(R.id.ll_edit_comment);
		mDate = (TextView) this.findViewById(R.id.c_date);
		mContent = (TextView) this.findViewById(R.id.c_content);
		telTotal = (TextView) this.findViewById(R.id.telTotal);
		checkinTotal = (TextView) this.findViewById(R.id.checkinTotal);
		btn_comment = (Button) this.findViewById(R.id.btn_comment);

		bt_sure = (Button) this.findViewById(R.id.bt_sure);
		bt_cancel = (Button) this.findViewById(R.id.bt_cancel);

		tx_ratingbar_state = (TextView) this.findViewById(R.id.tx_ratingbar_state);
		room_ratingbar = (RatingBar) this.findViewById(R.id.room_ratingbar);
		room_ratingbar.setOnRatingBarChangeListener(onRatingBarChangeListener);

		line = this.findViewById(R.id.line);
		addRow = (LinearLayout) this.findViewById(R.id.add_row);

		etContent = (EditText) this.findViewById(R.id.et_content);

		bt_sure.setOnClickListener(this);
		btn_comment.setOnClickListener(this);
		bt_cancel.setOnClickListener(this);

		mContent.setMovementMethod(new ScrollingMovementMethod());
		
		setHeaderTitle(mContacts.getFullName()+"的日报");
		
		mCalendarView = (CalendarView) findViewById(R.id.report_calendar);
		mCalendarView.setOnDateChangeListener(dateChange);
		// Today's date in the map's key format decides whether the comment area starts visible;
		// the text fields stay empty until a date is picked.
		String date = DateFormat.format(DateUtil.DATE_PATTERN, System.currentTimeMillis()).toString();

		ReportInfo existingInfo =  mReportsMap.get(date);
		if (existingInfo != null) {
			layout.setVisibility(View.VISIBLE);
		} else {
			layout.setVisibility(View.GONE);
		}

		if (mReportsMap != null && mReportsMap.size() > 0) {
			mCalendarView.setEvents(mReportsMap);
		}
	}

	CalendarView.OnDateChangeListener dateChange = new CalendarView.OnDateChangeListener() {
		@SuppressLint("DefaultLocale")
		@Override
		public void onDateChanged(long time) {

			// Clears the previous date's comments, edit mode and rating so nothing carries over to
			// the new date.
			if (commnets.size() > 0){
				commnets.clear();
			}
			isNew = true;
			grade = 0;

			mSelectedTime = time;
			String date = DateFormat.format(DateUtil.DATE_PATTERN, time).toString();
			info = mReportsMap.get(date);
			// Assumes DATE_PATTERN puts the year in characters 0 to 3, the month in 5 to 6 and the
			// day from 8 on.
			String s = date.substring(0, 4) + "年" + date.substring(5, 7) + "月"
					+ date.substring(8) + "日";
			if (info != null) {
				
				layout.setVisibility(View.VISIBLE);
				addRow.removeAllViews();
				mDate.setText(s);
				mContent.setText(info.getContent());
				mContent.setTag(info);
				telTotal.setText(info.getTelTotal() + "");
				checkinTotal.setText(info.getCheckinTotal() + "");

				// 评论原始数据
				String dailyComments = info.getDailyComment();
				// A null or empty-array string leaves commnets as the list just cleared, so no
				// rows are drawn.
				if (dailyComments != null && !dailyComments.equals("[]")) {
					commnets = getComments(dailyComments);
				}
				
				if (commnets != null && commnets.size() > 0) {

					addRow.removeAllViews();
					// Moves the current user's first comment to the end. The break right after
					// remove keeps the for-each iterator from being used on the changed list.
					// addRow then sorts by createTime with a stable sort, so the move only decides
					// order among equal times.
					for (Comment co : commnets) {
						if (co.uid != null && co.uid.equals(account.getUid())) {
							commnets.remove(co);
							commnets.add(co);
							break;
						}

					}
					addRow(commnets);
				}

			} else {
				layout.setVisibility(View.GONE);
				mDate.setText("");
				mContent.setText("");
				mContent.setTag(null);
				// With no report for the date, the header's right button is made clickable again
				// if the base class supplies one.
				TextView rightButton = getRightButtonView();
				if (rightButton != null) {
					rightButton.setClickable(true);
				}

			}

		}
	};

	/**
	 * Keys each report by its createTime formatted with DATE_PATTERN, the same format used for
	 * lookups on a date pick and after a save.
	 */
	private Map<String, ReportInfo> createEventsByReports(List<ReportInfo> reports) {
		Map<String, ReportInfo> events = new HashMap<String, ReportInfo>();
		for (ReportInfo info : reports) {
			long time = info.createTime;
			String date = DateFormat.format(DateUtil.DATE_PATTERN, time).toString();
			events.put(date, info);
		}
		return events;
	}

	@SuppressWarnings("deprecation")
	private void addRow(List<Comment> commnets) {
		LayoutInflater inflater = LayoutInflater.from(this);

		Collections.sort(commnets, new SortByTime());

		for (Comment c : commnets) {

			View view = inflater.inflate(R.layout.item_comment, null);
			TextView comment_content = (TextView) view
					.findViewById(R.id.comment_content);
			TextView comment_name = (TextView) view
					.findViewById(R.id.comment_name);
			TextView comemnt_time = (TextView) view
					.findViewById(R.id.comemnt_time);

			ImageView img_1 = (ImageView) view.findViewById(R.id.img_1);
			ImageView img_2 = (ImageView) view.findViewById(R.id.img_2);
			ImageView img_3 = (ImageView) view.findViewById(R.id.img_3);
			ImageView img_4 = (ImageView) view.findViewById(R.id.img_4);
			ImageView img_5 = (ImageView) view.findViewById(R.id.img_5);

			// Slot i holds star i+1, so a comment's grade lights that many stars from the left.
			ImageView[] imgs = new ImageView[5];
			imgs[0] = img_1;
			imgs[1] = img_2;
			imgs[2] = img_3;
			imgs[3] = img_4;
			imgs[4] = img_5;

			comment_content.setText(c.getComment());
			comment_name.setText(c.getCreateBy());

			long createTime = c.createTime;
			// Age in whole minutes. Each branch adds one, so counts round up: 0 to 59 minutes show
			// as 1 to 60 分钟前. For example, 150 minutes gives 150 / 60 = 2 and shows 3 小时前. From 24
			// hours up to 7 days the age shows in days, and a week or more shows a formatted date.
			long result = (System.currentTimeMillis() - createTime) / 1000
					/ 60;
			String date;
			if (result < 60) {
				date = (1 + result) + "分钟前";
			} else if ((result / 60) < 24) {
				date = (1 + result / 60) + "小时前";
			} else if (((result / 60) / 24) < 7) {
				date = (1 + (result / 60) / 24) + "天前";
			} else {
				date = DateUtil.formatToChinaDate(createTime);
			}

			comemnt_time.setText(date);
			// Grades must lie between 0 and 5, because the array has five slots.
			for (int i = 0; i < c.getGrade(); i++) {
				imgs[i].setImageResource(R.drawable.ic_star_orange);

			}
			addRow.addView(view);

		}
	}
	
	@Override
	protected int getLayoutResource() {
		return R.layout.others_report;
	}	
	/**
	 * Orders by createTime descending; equal times compare as 0.
	 */
	class SortByTime implements Comparator<Comment> {

		@Override
		public int compare(Comment o1, Comment o2) {
			// newest first
			if (o2.createTime > o1.createTime) {
				return 1;
			}
			return o2.createTime < o1.createTime ? -1 : 0;
		}

	}

	/**
	 * Parses each object of the JSON array string into a Comment through Gson. After a
	 * JSONException the comments parsed before the failure are returned, and a string that is not
	 * an array gives an empty list.
	 */
	private List<Comment> getComments(String dailayComments) {

		List<Comment> comments = new ArrayList<Comment>();

		try {
			JSONArray jsonarr = new JSONArray(dailayComments);

			for (int i = 0; i < jsonarr.length(); i++) {
				JSONObject jsonObject = jsonarr.getJSONObject(i);
				Comment c = GsonUtil.json2obj(jsonObject.toString(),
						Comment.class);
				comments.add(c);
			}

			return comments;

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return comments;

	}

	/**
	 * Whole-star rating chosen by the user; 0 means none, and the confirm button refuses to save
	 * until it is positive.
	 */
	private int grade;
	RatingBar.OnRatingBarChangeListener onRatingBarChangeListener = new RatingBar.OnRatingBarChangeListener() {

		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {
			String info = "";
			// Only exact whole values get a label; any other value, including 0 after a reset,
			// clears it. The int cast truncates, so 3.5 would give grade 3 with an empty label.
			if (rating == 1.0) {
				info = "很不满意";
			} else if (rating == 2.0) {
				info = "不满意";
			} else if (rating == 3.0) {
				info = "一般";
			} else if (rating == 4.0) {
				info = "很好";
			} else if (rating == 5.0) {
				info = "非常好";
			}
			tx_ratingbar_state.setText(info);
			grade = (int) rating;

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_sure:
			
			if (grade <= 0) {
				Toast.makeText(this, "请选择评分!", Toast.LENGTH_LONG).show();
				return;
			}
			// A fresh UUID as id lets onHttpSuccess find this comment again in the report JSON by
			// id.
			if (isNew) {
				comment = new Comment();
				comment.id = StringUtils.getUUID();
				comment.uid = account.getUid();
				comment.setGrade(grade);
				comment.setComment(etContent.getText().toString());
				comment.setDailyId(info.id);
				comment.createTime = System.currentTimeMillis();
				// showCreateTime comes from the report's creation time, not from the comment's own
				// time.
				comment.showCreateTime = DateUtil.formatToMillDate(info.createTime);
			    // The author name is looked up by account name as a mobile number first, then by
			    // key. With no match the author name is left unset.
			    List<Member> members = mContactsScene.queryMembersByMobile(account.getAccountName());
			    if (members != null && members.size() > 0) {
			    	comment.setCreateBy(members.get(0).getName());
			    } else {
			    	List<Member> byKey = mContactsScene.queryMembersByKey(account.getAccountName());
			    	if (byKey != null && byKey.size() > 0) {
			    		comment.setCreateBy(byKey.get(0).getName());
			    	}
			    }
			    // The result comes back to onHttpSuccess or onHttpFailtrue on this activity. The
			    // text is cleared at once, but the rating and panel are reset only after a
			    // successful save.
			    mContactsScene.saveComment(comment, isNew, this);
				
				etContent.setText("");
			}
			
			break;
		case R.id.bt_cancel:
			etContent.setText("");
			room_ratingbar.setRating(0f);
			llEditComment.setVisibility(View.GONE);
			break;
		case R.id.btn_comment:
			// Toggles the edit panel, clearing the text and rating in both directions.
			if(llEditComment.getVisibility()==View.VISIBLE){
				etContent.setText("");
				room_ratingbar.setRating(0f);
				llEditComment.setVisibility(View.GONE);
			}else{
				etContent.setText("");
				room_ratingbar.setRating(0f);
				llEditComment.setVisibility(View.VISIBLE);
			}

			
			break;
		default:
			break;

		}
	}
	
	@Override
	@SuppressLint("NewApi")
	public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
		// A response that arrived but reports failure goes through the same handling as a failed
		// request.
		if (responseContent.isSuccess()) {
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_TRADITIONAL);
			builder.setMessage("评论成功");
			builder.setCancelable(false);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					// Uses the last date picked in the calendar and the same key format as
					// createEventsByReports. dailyComment must be null or a JSON array string.
					String date = DateFormat.format(DateUtil.DATE_PATTERN, mSelectedTime).toString();
					ReportInfo report = mReportsMap.get(date);
					String dailycomment = report.getDailyComment();
					JsonArray arr = dailycomment != null ? parser.parse(dailycomment).getAsJsonArray() : new JsonArray();

					dialog.dismiss();

					// Edit path: the entry whose id matches the comment has its grade and comment
					// replaced, and other entries are kept as they are.
					if (!isNew) {

						Iterator<JsonElement> it = arr.iterator();

						while (it.hasNext()) {
							JsonElement e = it.next();
							if (e.isJsonObject()) {
								
								JsonObject  jsonObject = e.getAsJsonObject();
								String id = jsonObject.get("id").getAsString();
								if (comment.id.equals(id)) {
									jsonObject.remove("grade");
									jsonObject.remove("comment");
									
									jsonObject.addProperty("grade", grade);
									jsonObject.addProperty("comment", comment.getComment());
								}

							}

						}

						dailycomment = arr.toString();
						report.setDailyComment(dailycomment);
					}else {
						
						// New path: appends an object with the comment's fields, so the stored
						// string holds the same fields a later date pick parses back. The Comment
						// object is also put at the head of commnets.
						JsonObject commentJson = new JsonObject();
						commentJson.addProperty("id", comment.id);
						commentJson.addProperty("grade", Double.valueOf(comment.getGrade()));
						commentJson.addProperty("dailyId", comment.getDailyId());
						commentJson.addProperty("comment", comment.getComment());
						commentJson.addProperty("uid", comment.uid);
						commentJson.addProperty("dailyTime", comment.getDailyTime());
						commentJson.addProperty("createTime", comment.createTime);
						commentJson.addProperty("updateTime", comment.updateTime);
						arr.add(commentJson);
						
						dailycomment = arr.toString();
						report.setDailyComment(dailycomment);
						
						commnets.add(0,comment);
						
					}
					
					// addRow only appends, so the old rows are removed first; the re-sort then
					// places the new comment by time.
					addRow.removeAllViews();
					addRow(commnets);
					
					room_ratingbar.setRating(0f);
					llEditComment.setVisibility(View.GONE);
					
				}
			});

			builder.create().show();
			
		} else {
			// No Throwable exists here, so null is passed as the error.
			onHttpFailtrue(requestId, null, responseContent);
		}

	}
	@Override
	public void onFinish(int requestId) {
		
	}
	
	@Override
	public int getRequestId() {
		// Fixed request id 0.
		return 0;
	}
	
	@Override
	@SuppressLint("NewApi")
	public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
		// Reads only the first error. An invalid-token id closes all activities and signs out, and
		// any other error shows a failure dialog.
		if (!responseContent.isSuccess()) {
			HttpResponseBaseInfo.Error e = responseContent.getErrors().get(0);
			String id = e.getMessgeId();
			if ("user.token.invalid".equals(id)) {
				Toast.makeText(this, "您的账号已在其他设备登录", Toast.LENGTH_LONG).show();
				getNoteApplication().closeAllActivity();
				MeScene mMeScene = new MeScene(this);
				mMeScene.signOut(this);

			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_TRADITIONAL);
				builder.setMessage("评论失败");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				});

				builder.create().show();
			}
		}
	}
}
