/*
 * Wires the click, long-click and rating callbacks for work plans, either as list rows or as one
 * plan in a scroll view: commenting, replying, private chat, editing, copying and deleting. Each
 * listener reads its data from the tapped view's tags and sends the change through calendarScene
 * with a BaseHttpCallBack. On success it updates the in-memory model and redraws through
 * planAdapter or refreshViewResponser, whichever is set. A reply tap records how far the row sits
 * above the screen bottom and opens the single shared bottom dialog, whose callback scrolls the
 * row clear of the keyboard and later calls sendReply. The context is cast to BaseActivity for
 * loading dialogs and navigation, so it must be one.
 */
package com.bellatro.tcrm.schedule.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.ClipboardManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.base.httpcallback.BaseHttpCallBack;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.me.ui.EditablePlanActivity;
import com.bellatro.tcrm.message.ui.MessageDetailActivity;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.permission.scene.PermissionFunc;
import com.bellatro.tcrm.schedule.adapter.WorkPlanAdapter;
import com.bellatro.tcrm.schedule.scenes.CalendarScene;
import com.bellatro.tcrm.schedule.scenes.PlanComment;
import com.bellatro.tcrm.schedule.scenes.PlanReplay;
import com.bellatro.tcrm.schedule.scenes.WorkPlanInfo;
import com.bellatro.tcrm.utils.DisplayUtil;
import com.bellatro.tcrm.utils.GsonUtil;
import com.bellatro.tcrm.utils.Logger;
import com.bellatro.tcrm.utils.StringUtils;
import com.bellatro.tcrm.widget.ButtomPlanReplyDialog;
import com.bellatro.tcrm.widget.LandscapeMenuPop;

import java.util.ArrayList;

/**
 * 工作计划评论,回复监听
 */
public class WorkPlanOperateListener {
	/**
	 * 键盘高度
	 */
	int KeyBoardHeight = DisplayUtil.dip2px(330);
	/**
	 * 屏幕高度
	 */
	int windowHeight;
	/**
	 * Cast to BaseActivity for loading dialogs and slide navigation, so any other Context type
	 * makes those paths throw ClassCastException.
	 */
	Context context;
	/**
	 * Every server request here (comment, reply, delete) goes through this scene.
	 */
	CalendarScene calendarScene;
	/**
	 * 底部回复框
	 */
	ButtomPlanReplyDialog mButtomReplyLayout;
	/**
	 * 点击控件底部到屏幕底部的距离
	 */
	int distance;
	/**
	 * 延时滚动
	 */
	Handler handler = new Handler();
	/**
	 * Set only by the list constructor; every redraw checks it for null because the ScrollView
	 * constructor leaves it unset.
	 */
	WorkPlanAdapter planAdapter;
	/**
	 * 刷新界面
	 */
	DailyWorkOperateListener.RefreshViewResponser refreshViewResponser;
	/**
	 * 刷新范围
	 */
	PullToRefreshListView mPullRefreshListView;
	/**
	 * 刷新范围
	 */
	ScrollView sv;
	/**
	 * 评论框
	 */
	ViewGroup commentVg;

	/**
	 * Bound once to the shared reply dialog: show() shifts the content up if the keyboard would
	 * cover the tapped row, and send() forwards the typed text with whatever target
	 * openReplyLayout last stored in the dialog.
	 */
	ButtomPlanReplyDialog.SendCallback sendCallback = new ButtomPlanReplyDialog.SendCallback() {
		@Override
		public void show() {

			// The scroll runs 200 ms after show() rather than at once, and reads distance as it
			// stands when the runnable fires.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {

					// Scrolls only when the row's bottom is closer to the screen bottom than
					// KeyBoardHeight, by the shortfall: with KeyBoardHeight 990 px and distance
					// 300 px the content moves up 690 px, animated over 500 ms in the list and
					// immediately in the ScrollView.
					if (distance < KeyBoardHeight && mPullRefreshListView != null) {
						mPullRefreshListView.getRefreshableView().smoothScrollBy(
								KeyBoardHeight - distance, 500);
					}
					if (distance < KeyBoardHeight && sv != null) {
						sv.scrollBy(0, KeyBoardHeight - distance);

					}
				}
			}, 200);
		}

		@Override
		public void dismiss() {
		}

		@Override
		public void send(String content) {
			// comments, destUid, destUserName and dailyId were stored by setData in
			// openReplyLayout, so the reply goes to whichever comment or reply opened the dialog
			// last.
			sendReply(mButtomReplyLayout.comments, mButtomReplyLayout.destUid,
					mButtomReplyLayout.destUserName, mButtomReplyLayout.dailyId, content);
		}
	};

	/**
	 * Single-plan mode: planAdapter and mPullRefreshListView stay null, so setAllPlanClickListener
	 * cannot be used and redraws depend on refreshViewResponser.
	 */
	public WorkPlanOperateListener(Context context, ScrollView sv, ViewGroup commentVg,
			CalendarScene calendarScene) {
		this.context = context;
		this.calendarScene = calendarScene;
		this.sv = sv;
		this.commentVg = commentVg;
		// windowHeight is read once here and later used to compute distance for keyboard
		// scrolling.
		WindowManager wm = (WindowManager) NoteApplication.getInstance().getSystemService(
				Context.WINDOW_SERVICE);
		windowHeight = wm.getDefaultDisplay().getHeight();
	}

	/**
	 * List mode: sv and commentVg stay null, and redraws go through the adapter.
	 */
	public WorkPlanOperateListener(Context context, WorkPlanAdapter adapter,
			PullToRefreshListView mPullRefreshListView, CalendarScene calendarScene) {
		this.context = context;
		this.planAdapter = adapter;
		this.mPullRefreshListView = mPullRefreshListView;
		this.calendarScene = calendarScene;
		WindowManager wm = (WindowManager) NoteApplication.getInstance().getSystemService(
				Context.WINDOW_SERVICE);
		windowHeight = wm.getDefaultDisplay().getHeight();
	}

	/**
	 * Hands each listener to a field on the adapter; needs the adapter constructor, otherwise
	 * planAdapter is null and this throws.
	 */
	public void setAllPlanClickListener() {
		planAdapter.openCommentPopClick = getCommentPopClickListener();
		planAdapter.openReplayPopClick = getReplyPopClick();
		planAdapter.sureClickListener = getCommentSureClickListener();
		planAdapter.cancelClickListener = getOnCommentCancelClickListener();
		planAdapter.onRatingBarChangeListener = getOnCommentRatingBarClickListener();
		planAdapter.OnItemClickListener = getOnDailyWorkClickListener();
		planAdapter.OnReplyLongClickListener = getOnReplyLongClickListener();
		planAdapter.commentsOnlngClickListener = getCommentLongClickListener();
		planAdapter.sendReplyOnClickListener = getOnReplyClickListener();
		planAdapter.OnContentLongClickListener = getOnDailyWorkLongClickListener();
		planAdapter.onUserClickListener = getOnUserImageClickListener();
	}

	/**
	 * 评论，私聊操作
	 * 
	 * @Title: getCommentPopClickListener
	 * @return OnClickListener
	 */
	public OnClickListener getCommentPopClickListener() {
		return new OnClickListener() {

			@Override
			public void onClick(View view) {

				// The tag holds the WorkPlanInfo at index 0 and its author Member at index 1.
				final Object[] object = (Object[]) view.getTag();
				final LandscapeMenuPop pop = new LandscapeMenuPop(context,
						new LandscapeMenuPop.ItemClick() {

							@Override
							public void onItemClick(View v, int type) {

								switch (type) {
								case LandscapeMenuPop.COMMENT: // 评论
									WorkPlanInfo reportInfo = (WorkPlanInfo) object[0];
									if (reportInfo != null) {
										if (planAdapter != null) {

											// Toggles the tapped plan's comment box and closes
											// every other one, so at most one box is open: tapping
											// plan A twice opens and then closes it, and tapping B
											// while A is open closes A.
											for (WorkPlanInfo w : planAdapter.reports) {
												if (w.id.equals(reportInfo.id)) {
													w.isShowComment = !w.isShowComment;
												} else {
													w.isShowComment = false;
												}
											}
											planAdapter.notifyDataSetChanged();
										} else {
											// Without an adapter, the box is only ever opened
											// here, not toggled; closing happens through the
											// cancel listener or a successful comment.
											reportInfo.isShowComment = true;
											if (refreshViewResponser != null) {
												refreshViewResponser.refresh();
											}
										}
									}
									break;
								case LandscapeMenuPop.CHAT: // 私聊
									Member dailyMember = (Member) object[1];
									if (dailyMember != null) {
										Intent intent = new Intent(context,
												MessageDetailActivity.class);
										// Opens a one-to-one chat keyed by the member's chat user
										// name; a null member does nothing.
										intent.putExtra("extra_type", MessageDetailActivity.CHATTYPE_SINGLE);
										intent.putExtra("extra_id",
												dailyMember.getEasemobUserName());
										((BaseActivity) context).startActivityWithSlide(intent);
									}
									break;
								default:
									break;
								}

							}
						}, LandscapeMenuPop.COMMENT);
				pop.showPop(view);
			}
		};
	}

	/**
	 * 回复操作
	 * 
	 * @Title: getReplyPopClick
	 * @return OnClickListener
	 */
	public OnClickListener getReplyPopClick() {
		return new OnClickListener() {

			@Override
			public void onClick(View view) {
				int[] location = new int[2];
				view.getLocationOnScreen(location);
				// Gap from the view's bottom edge to the screen bottom, e.g. windowHeight 1920,
				// top y 1500 and height 100 give 320 px; the shared dialog's show() reads this
				// later.
				distance = windowHeight - location[1] - view.getHeight();
				// Here the tag holds a PlanComment at index 0 and a Member at index 1.
				final Object[] object = (Object[]) view.getTag();
				final LandscapeMenuPop pop = new LandscapeMenuPop(context,
						new LandscapeMenuPop.ItemClick() {

							@Override
							public void onItemClick(View v, int type) {

								switch (type) {
								case LandscapeMenuPop.CHAT: // 私聊
									Member dailyMember = (Member) object[1];
									if (dailyMember != null) {
										Intent intent = new Intent(context,
												MessageDetailActivity.class);
										intent.putExtra("extra_type", MessageDetailActivity.CHATTYPE_SINGLE);
										intent.putExtra("extra_id",
												dailyMember.getEasemobUserName());
										((BaseActivity) context).startActivityWithSlide(intent);
									}
									break;
								case LandscapeMenuPop.REPLAY: // 回复

									PlanComment comments = (PlanComment) object[0];
									// If the commenter is not in the local contacts, destUserName
									// stays empty and the hint shows only the reply prefix and a
									// colon.
									Member m = ContactsScene.getInstance(context).queryMemberById(
											comments.uid);
									String destUid = comments.uid;
									String destUserName = "";
									if (m != null) {
										destUserName = m.getFullName();
									}
									String dailyId = comments.planId;
									openReplyLayout(comments, distance, destUid, destUserName,
											dailyId);
									break;
								default:
									break;
								}

							}
						}, LandscapeMenuPop.REPLAY);
				pop.showPop(view);
			}
		};
	}

	private void openReplyLayout(PlanComment comments, int distance, String destUid,
			String destUserName, String dailyId) {
		// The dialog is created lazily and reused for every reply, so sendCallback is attached
		// only once.
		if (mButtomReplyLayout == null) {
			mButtomReplyLayout = new ButtomPlanReplyDialog(context, R.style.buttom_reply_dialog,
					sendCallback);
		}
		// setData must come before show, since send() reads these fields back from the dialog.
		mButtomReplyLayout.setData(comments, destUid, destUserName, dailyId);
		mButtomReplyLayout.setHint(context.getResources().getString(R.string.to_reply)
				+ destUserName + ":");
		mButtomReplyLayout.show();
		Logger.e("log", KeyBoardHeight + "------------KeyBoardHeight");

	}

	/**
	 * Shows a loading dialog, posts the reply, and on retCode 1 parses the returned JSON into a
	 * PlanReplay and appends it to the comment's replies; any other code shows a failure toast,
	 * and onFinish always hides the loader.
	 */
	private void sendReply(final PlanComment comments, String destUid, String destUserName,
			String planId, String content) {

		((BaseActivity) context).getHelper().showSimpleLoadDialog();
		BaseHttpCallBack httpCallback = new BaseHttpCallBack(context) {

			@Override
			public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
				super.onHttpSuccess(requestId, responseContent);
				HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
				if (info.getRetCode() == 1) {
					PlanReplay reply = GsonUtil.json2obj(info.getData(), PlanReplay.class);
					// replies may be null on a comment that has none yet, so the list is created
					// on first use.
					if (comments.replies == null) {
						comments.replies = new ArrayList<PlanReplay>();
					}
					comments.replies.add(reply);
					if (refreshViewResponser != null) {

						refreshViewResponser.refresh();
					}
					if (planAdapter != null) {
						planAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(context, "回复失败", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFinish(int requestId) {

				((BaseActivity) context).getHelper().dismissSimpleLoadDialog();
			}
		};
		calendarScene.commentReplayWorkPlan(comments.id, content, destUid, destUserName, planId,
				httpCallback);

	}

	/**
	 * 点击事件:评论
	 */
	public OnClickListener getCommentSureClickListener() {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				// This listener reads the plan from the tag_data_t key, not the plain tag used by
				// the cancel and rating listeners.
				final WorkPlanInfo planInfo = (WorkPlanInfo) v.getTag(R.id.tag_data_t);
				if (planInfo != null) {
					final String comment = planInfo.comment;

					// commentGrade 0 means no star was chosen, so submission is blocked with a
					// prompt until the user rates.
					if (planInfo.commentGrade == 0) {
						Toast.makeText(context,
								context.getString(R.string.daily_comment_rating),
								Toast.LENGTH_SHORT).show();
					} else {
						// The current client time is sent along with the plan's createTime.
						long time = System.currentTimeMillis();
						// 发起网络请求
						((BaseActivity) context).getHelper().showSimpleLoadDialog(
								context.getString(R.string.to_comment_ing));

						BaseHttpCallBack httpCallback = new BaseHttpCallBack(context) {

							@Override
							public void onHttpSuccess(int requestId,
									HttpResponseBaseInfo responseContent) {
								super.onHttpSuccess(requestId, responseContent);
								HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
								if (info.getRetCode() == 1) {
									PlanComment comment = GsonUtil.json2obj(info.getData(),
											PlanComment.class);
									if (planInfo.comments == null) {
										planInfo.comments = new ArrayList<PlanComment>();
									}
									// The new comment is inserted at index 0, so it appears first;
									// the draft grade, text and open box are then reset so the
									// next comment starts empty. A non-1 retCode leaves the draft
									// as typed and only hides the loader.
									planInfo.comments.add(0, comment);
									planInfo.commentGrade = 0;
									planInfo.comment = "";
									planInfo.isShowComment = false;
									if (planAdapter != null) {
										planAdapter.notifyDataSetChanged();
									}
									if (refreshViewResponser != null) {

										refreshViewResponser.refresh();
									}
								}
							}

							@Override
							public void onFinish(int requestId) {

								((BaseActivity) context).getHelper().dismissSimpleLoadDialog();
							}
						};

						// The comment id is generated on the client, and comment is the draft text
						// captured when the button was tapped.
						calendarScene.commentWorkPlan(StringUtils.getUUID(),
								planInfo.commentGrade, planInfo.id, comment,
								planInfo.createTime, time, httpCallback);
					}
				}
			}

		};
	}

	/**
	 * 点击事件:评论取消
	 */
	public OnClickListener getOnCommentCancelClickListener() {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancelling only hides the box; the draft text and grade in planInfo are kept for
				// the next time it opens.
				WorkPlanInfo planInfo = (WorkPlanInfo) v.getTag();
				if (planInfo != null) {
					planInfo.isShowComment = false;
					if (planAdapter != null) {
						planAdapter.notifyDataSetChanged();
					}
					if (refreshViewResponser != null) {

						refreshViewResponser.refresh();
					}
				}
			}
		};
	}

	/**
	 * 监听事件:点击评论时星星指示
	 */
	public OnRatingBarChangeListener getOnCommentRatingBarClickListener() {
		return new OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				WorkPlanInfo planInfo = (WorkPlanInfo) ratingBar.getTag();
				if (planInfo != null) {

					// The float rating is stored directly as the draft grade, and the view is
					// redrawn on every change.
					planInfo.commentGrade = rating;
					if (planAdapter != null) {
						planAdapter.notifyDataSetChanged();
					}
					if (refreshViewResponser != null) {

						refreshViewResponser.refresh();
					}
				}
			}
		};
	}

	/**
	 * 点击事件:编辑工作计划
	 */
	public OnClickListener getOnDailyWorkClickListener() {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				WorkPlanInfo planInfo = (WorkPlanInfo) v.getTag(R.id.tag_data);
				// Editing is allowed only for the plan's author with workplan edit permission;
				// anyone else is ignored without a message.
				if (planInfo != null) {
					// 非本人操作
					if (!planInfo.uid.equals(((BaseActivity) context).getHelper()
							.getCurrentUser().getUid())) {
						return;
					}
					// 权限控制
					else if (!PermissionFunc.hasWorkplanEditPermission(true)) {
						return;
					}
					// Opens the editor in update mode with the plan id, content and date, using
					// request code 0.
					Intent intent = new Intent();
					intent.setClass(context, EditablePlanActivity.class);
					intent.putExtra("extra_edit_type", EditablePlanActivity.TYPE_UPDATE);
					intent.putExtra("extra_id", planInfo.id);
					intent.putExtra("extra_content", planInfo.content);
					intent.putExtra("extra_time", planInfo.planDate);
					((BaseActivity) context).startSlideActivityResult(intent, 0);
				}
			}
		};
	}

	/**
	 * 日志回复评论长按监听
	 */
	public OnLongClickListener getOnReplyLongClickListener() {
		return new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Tag layout: PlanComment at index 0, the long-pressed PlanReplay at index 1.
				Object[] obj = (Object[]) v.getTag();
				final PlanComment comment = (PlanComment) obj[0];
				final PlanReplay reply = (PlanReplay) obj[1];

				String[] items;
				// 本人发布回复可删除
				if (reply.fromUid.equals(Account.getAccount(context).getUid())) {
					// "Delete" is offered only when the reply's fromUid equals the signed-in
					// account, so which == 1 can only occur for the user's own replies.
					items = new String[] { "复制", "删除" };
					// 非本人回复不可删除
				} else {
					items = new String[] { "复制" };
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(context).setItems(items,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								if (which == 0) {
									copy();
								} else if (which == 1) {
									deleteReply(comment, reply);
								}
							}

							void copy() {
								ClipboardManager clipboardManager = (ClipboardManager) context
										.getSystemService(Context.CLIPBOARD_SERVICE);
								if (clipboardManager != null) {
									clipboardManager.setText(reply.replyContent);
									Toast.makeText(context, "复制成功！", Toast.LENGTH_SHORT).show();
								}
							}

						});
				builder.setCancelable(true);
				builder.show();
				// Returning false leaves the long press unconsumed by this listener.
				return false;
			}
		};
	}

	/**
	 * 删除日志回复评论
	 */
	public void deleteReply(final PlanComment comment, final PlanReplay reply) {
		((BaseActivity) context).getHelper().showSimpleLoadDialog();
		// The reply is removed from the local list only after the server returns retCode 1; on
		// failure the list is untouched and a toast is shown.
		BaseHttpCallBack httpCallback = new BaseHttpCallBack(context) {

			@Override
			public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
				super.onHttpSuccess(requestId, responseContent);
				HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
				if (info.getRetCode() == 1) {
					if (comment.replies != null) {
						// Removes the same reply object captured at long press from its parent
						// comment.
						comment.replies.remove(reply);
					}
					if (planAdapter != null) {
						planAdapter.notifyDataSetChanged();
					}
					if (refreshViewResponser != null) {

						refreshViewResponser.refresh();
					}

					Toast.makeText(context, "删除成功！", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, "删除失败！", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFinish(int requestId) {
				((BaseActivity) context).getHelper().dismissSimpleLoadDialog();
			}
		};

		// The server delete is keyed only by the reply id.
		calendarScene.commentReplayDeleteWorkPlan(reply.id, httpCallback);

	}

	/**
	 * 日志评论长按监听
	 */
	public OnLongClickListener getCommentLongClickListener() {
		return new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				Object[] obj = (Object[]) v.getTag();
				// Tag layout: WorkPlanInfo at index 0, the long-pressed PlanComment at index 1.
				final WorkPlanInfo report = (WorkPlanInfo) obj[0];
				final PlanComment comment = (PlanComment) obj[1];
				String[] items;
				// 本人发布评论可删除
				if (comment.uid.equals(Account.getAccount(context).getUid())) {
					items = new String[] { "复制", "删除" };
					// 非本人发布评论不可删除
				} else {
					items = new String[] { "复制" };
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(context).setItems(items,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								if (which == 0) {
									copy();
								} else if (which == 1) {
									deleteComment(report, comment);
								}
							}

							void copy() {
								ClipboardManager clipboardManager = (ClipboardManager) context
										.getSystemService(Context.CLIPBOARD_SERVICE);
								if (clipboardManager != null) {
									clipboardManager.setText(comment.comment);
									Toast.makeText(context, "复制成功！", Toast.LENGTH_SHORT).show();
								}
							}

						});
				builder.setCancelable(true);
				builder.show();
				return false;
			}
		};
	}

	/**
	 * Deletes a comment on the server and, on retCode 1, removes it from the plan's in-memory list
	 * and redraws; otherwise shows a failure toast.
	 */
	private void deleteComment(final WorkPlanInfo report, final PlanComment comment) {
		((BaseActivity) context).getHelper().showSimpleLoadDialog();
		BaseHttpCallBack httpCallback = new BaseHttpCallBack(context) {

			@Override
			public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
				HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
				if (info.getRetCode() == 1) {
					// The comment came from report.comments, so the list is expected to exist
					// here.
					report.comments.remove(comment);
					if (planAdapter != null) {
						planAdapter.notifyDataSetChanged();
					}
					if (refreshViewResponser != null) {

						refreshViewResponser.refresh();
					}
					Toast.makeText(context, "删除成功！", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, "删除失败！", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFinish(int requestId) {
				((BaseActivity) context).getHelper().dismissSimpleLoadDialog();
			}
		};

		calendarScene.commentDeleteWorkPlan(comment.id, httpCallback);

	}

	/**
	 * 点击回复事件
	 */
	public OnClickListener getOnReplyClickListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Replying to a reply: the target is the reply's author, and the plan id comes
				// from the parent comment.
				Object[] obj = (Object[]) v.getTag();
				PlanComment comment = (PlanComment) obj[0];
				int[] location = new int[2];
				v.getLocationOnScreen(location);
				Logger.e("log", location[1] + "------------Y");
				Logger.e("log", windowHeight + "------------windowHeight");
				Logger.e("log", v.getHeight() + "------------v.getHeight()");
				// Same distance calculation as in getReplyPopClick, so the shared dialog's show()
				// can scroll this row clear of the keyboard.
				distance = windowHeight - location[1] - v.getHeight();
				PlanReplay reply = (PlanReplay) obj[1];
				openReplyLayout(comment, distance, reply.fromUid, reply.fromUserName,
						comment.planId);
			}
		};

	}

	/**
	 * 工作计划内容长按复制
	 */
	public OnLongClickListener getOnDailyWorkLongClickListener() {
		return new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// The long-pressed view must be a TextView; its trimmed text is offered for
				// copying, and empty text shows no dialog.
				TextView textView = (TextView) v;
				final String content = textView.getText().toString().trim();
				if (StringUtils.isNotEmpty(content)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context).setItems(
							new String[] { "复制" }, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									if (which == 0) {
										copy();
									}
								}

								void copy() {
									ClipboardManager clipboardManager = (ClipboardManager) context
											.getSystemService(Context.CLIPBOARD_SERVICE);
									if (clipboardManager != null) {
										clipboardManager.setText(content);
										Toast.makeText(context, "复制成功！", Toast.LENGTH_SHORT).show();
									}
								}

							});
					builder.setCancelable(true);
					builder.show();

				}
				return false;
			}
		};
	}

	/**
	 * 头像点击监听
	 */
	public OnClickListener getOnUserImageClickListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The plain tag holds the user id and the tag_data key holds the display name; an
				// empty id opens nothing.
				String uid = (String) v.getTag();
				String name = (String) v.getTag(R.id.tag_data);
				if (StringUtils.isNotEmpty(uid)) {
					Intent intent = new Intent(context, OtherWorkPlanActivity.class);
					intent.putExtra("extra_id", uid);
					intent.putExtra("extra_name", name);
					context.startActivity(intent);

				}

			}
		};
	}
}
