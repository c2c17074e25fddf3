/*
 * Builds the click, long-click and rating listeners for a list of work logs and their comments.
 * Each listener reads its model objects from the tapped view's tag, changes them in place, then
 * redraws through the adapter or through refreshViewResponser. Together they toggle the inline
 * comment box, submit a rated comment, reply through a bottom dialog, copy or delete comments and
 * replies, start a chat, and open log editing or another user's logs. Network calls go through
 * calendarScene and show a load dialog that the callback's onFinish dismisses. The reply flow
 * shares the distance field: the opening click measures it, and the dialog's show callback later
 * scrolls by it.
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
import com.bellatro.tcrm.contacts.scenes.Comment;
import com.bellatro.tcrm.contacts.scenes.CommentReply;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.me.scenes.DailyBusiness;
import com.bellatro.tcrm.me.scenes.ReportInfo;
import com.bellatro.tcrm.message.ui.MessageDetailActivity;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.permission.scene.PermissionFunc;
import com.bellatro.tcrm.schedule.adapter.WordDailyGradeAdapter;
import com.bellatro.tcrm.schedule.scenes.CalendarScene;
import com.bellatro.tcrm.utils.DisplayUtil;
import com.bellatro.tcrm.utils.GsonUtil;
import com.bellatro.tcrm.utils.Logger;
import com.bellatro.tcrm.utils.StringUtils;
import com.bellatro.tcrm.widget.ButtomReplyDialog;
import com.bellatro.tcrm.widget.LandscapeMenuPop;

import java.util.ArrayList;

/**
 * 
 * 日志操作点击大监听事件统一管理
 */
public class DailyWorkOperateListener {

	/**
	 * Most paths cast this to BaseActivity for the load dialog, the current user and slide
	 * navigation, so it must be one.
	 */
	Context context;
	/**
	 * Set only by the list constructor, so it stays null in scroll-view mode and the keyboard
	 * scroll then falls through to sv.
	 */
	PullToRefreshListView mPullRefreshListView;
	/**
	 * Null in scroll-view mode; setAllClickListener and setNoUserClickListener write into it, so
	 * they need the list constructor.
	 */
	WordDailyGradeAdapter adapter;
	CalendarScene calendarScene;
	
	/**
	 * Set only by the scroll-view constructor; sendCallback scrolls it when the keyboard would
	 * cover the tapped view.
	 */
	ScrollView sv;
	ViewGroup commentVg;
	/**
	 * Pixels from the bottom of the tapped view to the bottom of the window. Written when a reply
	 * is opened and read later by sendCallback.show, so the latest tap wins.
	 */
	int distance;
	ButtomReplyDialog mButtomReplyLayout;
	/**
	 * Assumed soft-keyboard height, 330dp converted to pixels once at construction.
	 */
	int KeyBoardHeight = DisplayUtil.dip2px(330);
	
	/**
	 * Bound to the thread that builds this object, normally the UI thread, and used only for the
	 * delayed scroll.
	 */
	Handler handler = new Handler();
	/**
	 * Full display height at construction, used as the bottom edge when computing distance.
	 */
	int windowHeight;
	
	/**
	 * Optional hook; when non-null it is called after each model change so a screen without an
	 * adapter can redraw.
	 */
	RefreshViewResponser refreshViewResponser;
	
	/**
	 * Scroll-view mode: no adapter or list, so every change is shown only through
	 * refreshViewResponser.
	 */
	public DailyWorkOperateListener(Context context, ScrollView sv, ViewGroup commentVg, CalendarScene calendarScene) {
		this.context = context;
		this.calendarScene = calendarScene;
		this.sv = sv;
		this.commentVg = commentVg;
		WindowManager wm = (WindowManager) NoteApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
		windowHeight = wm.getDefaultDisplay().getHeight();
	}
	
	/**
	 * List mode: changes redraw through adapter.notifyDataSetChanged, and the keyboard scroll
	 * moves the list.
	 */
	public DailyWorkOperateListener(Context context, WordDailyGradeAdapter adapter, 
			PullToRefreshListView mPullRefreshListView, CalendarScene calendarScene) {
		this.context = context;
		this.adapter = adapter;
		this.mPullRefreshListView = mPullRefreshListView;
		this.calendarScene = calendarScene;
		WindowManager wm = (WindowManager) NoteApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
		windowHeight = wm.getDefaultDisplay().getHeight();
	}
	
	/**
	 * Each call creates fresh listener instances and installs all of them, including the avatar
	 * tap that opens another user's logs.
	 */
	public void setAllClickListener() {
		adapter.openCommentPopClick = getCommentPopClickListener(); // 评论
		adapter.openReplayPopClick = getReplyPopClick(); // 打开回复
		adapter.sureClickListener = getCommentSureClickListener(); // 确定评论日志
		adapter.cancelClickListener = getOnCommentCancelClickListener(); // 取消评论
		adapter.onRatingBarChangeListener = getOnCommentRatingBarClickListener(); //评论的评分
		adapter.OnItemClickListener= getOnDailyWorkClickListener();  // 点击item编辑自己的日志
		adapter.OnReplyLongClickListener = getOnReplyLongClickListener();
		adapter.commentsOnlngClickListener = getCommentLongClickListener(); // 长按评论
		adapter.sendReplyOnClickListener = getOnReplyClickListener(); // 点击某条评论回复
		adapter.OnContentLongClickListener = getOnDailyWorkLongClickListener();
		adapter.onUserClickListener = getOnUserImageClickListener();
	}
	
	/**
	 * 
	 * 设置无跳转到用户详细的监听器
	 */
	public void setNoUserClickListener() {
		// Same listeners as setAllClickListener, except that onUserClickListener is never
		// assigned, so avatar taps keep whatever the adapter already had.
		adapter.openCommentPopClick = getCommentPopClickListener(); // 评论
		adapter.openReplayPopClick = getReplyPopClick(); // 打开回复
		adapter.sureClickListener = getCommentSureClickListener(); // 确定评论日志
		adapter.cancelClickListener = getOnCommentCancelClickListener(); // 取消评论
		adapter.onRatingBarChangeListener = getOnCommentRatingBarClickListener(); //评论的评分
		adapter.OnItemClickListener= getOnDailyWorkClickListener();  // 点击item编辑自己的日志
		adapter.OnReplyLongClickListener = getOnReplyLongClickListener();
		adapter.commentsOnlngClickListener = getCommentLongClickListener(); // 长按评论
		adapter.sendReplyOnClickListener = getOnReplyClickListener(); // 点击某条评论回复
		adapter.OnContentLongClickListener = getOnDailyWorkLongClickListener();
	}
	
	public void setDetailClickListener() {
		
	}
	
	/**
	 * 
	 * 日志点击
	 */
	public OnClickListener getOnDailyWorkClickListener() {
		return new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping a log edits it only if it belongs to the current user and the edit
				// permission check passes; otherwise the tap does nothing.
				ReportInfo reportInfo = (ReportInfo)v.getTag(R.id.tag_data);
				if(reportInfo != null) {
					if(reportInfo.uid.equals(((BaseActivity)context).getHelper().getCurrentUser().getUid())) {
						if(PermissionFunc.hasWorkdailyEditPermission(true)) {
							Intent intent = new Intent();
							intent.setClass(context, EditWorkDailyActivity.class);
							intent.putExtra("extra_type", reportInfo.dailyType);
							// Marks this as an update of an existing log rather than a new one;
							// the id, content, time and viewer uids let the editor prefill it.
							intent.putExtra("extra_edit_type", EditWorkDailyActivity.TYPE_UPDATE);
							intent.putExtra("extra_id", reportInfo.id);
							intent.putExtra("extra_content", reportInfo.content);
							intent.putExtra("extra_time", reportInfo.createTime);
							intent.putStringArrayListExtra("extra_who_look_uids", reportInfo.mWhoLookUids);
							// The related-business extra is added only when there is at least one
							// entry, so the editor sees it missing rather than empty.
							if(reportInfo.mDailyBusiness != null && !reportInfo.mDailyBusiness.isEmpty()) {
								ArrayList<String> relateBizIds = new ArrayList<String>();
								for(DailyBusiness dailyBusiness : reportInfo.mDailyBusiness) {
									relateBizIds.add(dailyBusiness.getBusinessId());
								}
								intent.putStringArrayListExtra("extra_relate_biz_ids", relateBizIds);
							}
							((BaseActivity)context).startSlideActivityResult(intent, 0);
						}
					}
				}
			}
		};
	}
	
	/*
	 * 弹出评论或者回复弹窗
	 */
	public OnClickListener getCommentPopClickListener() {
		return new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The tag holds the log's ReportInfo at index 0 and the log author's Member at
				// index 1.
				final Object[] object = (Object[]) view.getTag();
				new LandscapeMenuPop(context, new LandscapeMenuPop.ItemClick() {
					
					@Override
					public void onItemClick(View v, int type) {
						switch (type) {
						case LandscapeMenuPop.COMMENT:
							// 评论
							ReportInfo reportInfo = (ReportInfo)object[0];
							if(reportInfo != null) {
								if(adapter != null) {
									// Toggles the tapped log's comment box and closes every other
									// one, so at most one box is open. Tapping an open log closes
									// it.
									for(ReportInfo w : adapter.reports) {
										if(w.id.equals(reportInfo.id)) {
											w.isShowComment = !w.isShowComment;
										} else {
											w.isShowComment = false;
										}
									}
									adapter.notifyDataSetChanged();
								} else {
									// Without an adapter there is no list to scan, so the box is
									// only opened here, not toggled.
									reportInfo.isShowComment = true;
									if(refreshViewResponser != null) {
										refreshViewResponser.refresh();
									}
								}
							}
							break;
						case LandscapeMenuPop.CHAT:
							// Chat opens a one-to-one conversation keyed by the member's chat user
							// name.
							Member dailyMember = (Member)object[1];
							if(dailyMember != null) {
							   Intent intent = new Intent(context, MessageDetailActivity.class);
							   intent.putExtra("extra_type", MessageDetailActivity.CHATTYPE_SINGLE);
			            	   intent.putExtra("extra_id", dailyMember.getEasemobUserName());
			            	   ((BaseActivity)context).startActivityWithSlide(intent);
							}
							break;

						default:
							break;
						}
					}
				}, LandscapeMenuPop.COMMENT)
				.showPop(view);
			}
		};
		
	}
	
	/*
	 * 弹出评论或者回复弹窗
	 */
	public OnClickListener getReplyPopClick() {
		return new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				int[] location = new int[2];
				view.getLocationOnScreen(location);
				// Example: windowHeight 1920, view top at 1500 and height 100 give distance 320.
				// With a 990px keyboard (330dp at density 3), the list later scrolls by 670.
				distance = windowHeight - location[1] - view.getHeight();
				// Here the tag holds the Comment at index 0 and the commenter's Member at index 1.
				final Object[] object = (Object[]) view.getTag();
				new LandscapeMenuPop(context, new LandscapeMenuPop.ItemClick() {
					
					@Override
					public void onItemClick(View v, int type) {
						switch (type) {
						case LandscapeMenuPop.CHAT:
							Member dailyMember = (Member)object[1];
							if(dailyMember != null) {
							   Intent intent = new Intent(context, MessageDetailActivity.class);
							   intent.putExtra("extra_type", MessageDetailActivity.CHATTYPE_SINGLE);
			            	   intent.putExtra("extra_id", dailyMember.getEasemobUserName());
			            	   ((BaseActivity)context).startActivityWithSlide(intent);
							}
							break;
							
						case LandscapeMenuPop.REPLAY:
							Comment comments = (Comment)object[0];
							// The reply is addressed to the comment's author. If that uid is not
							// among local contacts, the name stays empty and the hint ends in just
							// ":".
							Member m = ContactsScene.getInstance(context)
									.queryMemberById(comments.uid);
							String destUid = comments.uid;
							String destUserName = "";
							if(m != null) {
								destUserName = m.getFullName();
							}
							String dailyId = comments.dailyId;
							openReplyLayout(comments, distance, destUid, destUserName, dailyId);
							break;
							
						default:
							break;
						}
					}
				}, LandscapeMenuPop.REPLAY)
				.showPop(view);
			}
		};
	}
	
	/**
	 * 评论日志监听器
	 */
	public OnClickListener getCommentSureClickListener() {
		return new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uses the R.id.tag_data_t key, not the plain tag, so the confirm button can carry
				// the report alongside other tags.
				final ReportInfo report = (ReportInfo) v.getTag(R.id.tag_data_t);
				if(report != null) {
					final String comment = report.comment;
					// A grade of 0 means no rating was chosen. The comment is blocked until a
					// rating is set, while empty text is not checked.
					if(report.commentGrade == 0) {
						Toast.makeText(context, context.getString(R.string.daily_comment_rating), Toast.LENGTH_SHORT).show();
					} else {
						// Captured before the request and passed as the comment time, next to the
						// log's own createTime.
						long time = System.currentTimeMillis();
						((BaseActivity)context).getHelper().showSimpleLoadDialog(context.getString(R.string.to_comment_ing));
						BaseHttpCallBack httpCallback = new BaseHttpCallBack(context) {
							@Override
							public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
								super.onHttpSuccess(requestId, responseContent);
								HttpResponseStringInfo info = (HttpResponseStringInfo)responseContent;
								// Only retCode 1 counts as success; any other code leaves the
								// draft text and grade in place for another try.
								if(info.getRetCode() == 1) {
									Comment comment = GsonUtil.json2obj(info.getData(),
						                          Comment.class);
									if(report.comments == null) {
										report.comments = new ArrayList<Comment>();
									}
									// New comments go to index 0, so the list reads newest first.
									// The draft is then reset and the box closed.
									report.comments.add(0, comment);
									report.commentGrade = 0;
									report.comment = "";
									report.isShowComment = false;
									if(adapter != null) {
										adapter.notifyDataSetChanged();
									}
									if(refreshViewResponser != null) {
										refreshViewResponser.refresh();
									} 
								}
							}
							
							@Override
							public void onFinish(int requestId) {
								((BaseActivity)context).getHelper().dismissSimpleLoadDialog();
							}
						};
						// A new UUID is generated on every submit and passed as the first
						// argument.
						calendarScene.commentWorkDaily(StringUtils.getUUID(), report.commentGrade, report.id, comment, report.createTime, time, httpCallback);
					}
				}
			}
		};
	}
	
	/**
	 * The dialog is built once and reused. Each call overwrites its target comment, uid, name and
	 * log id through setData before showing it.
	 */
	private void openReplyLayout(Comment comments, int distance, String destUid, String destUserName, String dailyId) {
		if(mButtomReplyLayout == null) {
			mButtomReplyLayout = new ButtomReplyDialog(context, R.style.buttom_reply_dialog, sendCallback);
		}
		
		mButtomReplyLayout.setData(comments, destUid, destUserName, dailyId);
		mButtomReplyLayout.setHint(context.getResources().getString(R.string.to_reply) + destUserName + ":");
		mButtomReplyLayout.show();
		Logger.e("log", KeyBoardHeight+"------------KeyBoardHeight");
	}
	
	/**
	 * show waits 200 ms for the keyboard to appear. It then scrolls only when the view sits less
	 * than KeyBoardHeight above the bottom, by exactly the gap: a smooth 500 ms scroll for the
	 * list, an instant scroll for the scroll view.
	 */
	ButtomReplyDialog.SendCallback sendCallback = new ButtomReplyDialog.SendCallback() {
		
		@Override
		public void show() {
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if(distance < KeyBoardHeight) {
						if(mPullRefreshListView != null) {
							mPullRefreshListView.getRefreshableView().smoothScrollBy(KeyBoardHeight - distance, 500);
						}
					}
					if(distance < KeyBoardHeight && sv != null) {
						sv.scrollBy(0, KeyBoardHeight - distance);
					}
					
				}
			}, 200);
		}
		
		@Override
		public void send(String content) {
			// Reads the target back from the dialog, so the reply goes to whatever the last
			// setData stored.
			sendReply(mButtomReplyLayout.comments, mButtomReplyLayout.destUid, mButtomReplyLayout.destUserName, mButtomReplyLayout.dailyId, content);
		}
		
		@Override
		public void dismiss() {

		}
	};

	/**
	 * Replies are appended at the end, oldest first, unlike comments, which are inserted at the
	 * front. A non-success retCode only shows a failure toast.
	 */
	private void sendReply(final Comment comments, String destUid, String destUserName, String dailyId, String content) {
		((BaseActivity)context).getHelper().showSimpleLoadDialog();
		BaseHttpCallBack httpCallback = new BaseHttpCallBack(context) {
			
			@Override
			public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
				super.onHttpSuccess(requestId, responseContent);
				HttpResponseStringInfo info = (HttpResponseStringInfo)responseContent;
				if(info.getRetCode() == 1) {
					CommentReply reply = GsonUtil.json2obj(info.getData(), CommentReply.class);
					// Creates the reply list on first use so the first reply to a comment can be
					// added.
					if(comments.replies == null) {
						comments.replies = new ArrayList<CommentReply>();
					}
					comments.replies.add(reply);
					if(refreshViewResponser != null) {
						refreshViewResponser.refresh();
					} 
					if(adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(context, "回复失败", Toast.LENGTH_LONG).show();
				}
			}
			
			@Override
			public void onFinish(int requestId) {
				((BaseActivity)context).getHelper().dismissSimpleLoadDialog();
			}
		};
		calendarScene.commentReplayWorkDaily(comments.id, content, destUid, destUserName, dailyId, httpCallback);
	}
	
	/*
	 * 评论取消点击事件
	 */
	public OnClickListener getOnCommentCancelClickListener() {
		return new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel only hides the box. The typed text and chosen grade stay on the report
				// and reappear when it is reopened.
				ReportInfo report = (ReportInfo) v.getTag();
				if(report != null) {
					report.isShowComment = false;
					if(adapter != null) {
						adapter.notifyDataSetChanged();
					}
					if(refreshViewResponser != null) {
						refreshViewResponser.refresh();
					}
				}
			}
		};
	}
	
	/*
	 * 评论rating监听器事件
	 */
	public RatingBar.OnRatingBarChangeListener getOnCommentRatingBarClickListener() {
		return new OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				// The rating is stored as the draft grade that the confirm listener checks against
				// 0. fromUser is ignored, so changes made in code are stored too.
				ReportInfo report = (ReportInfo) ratingBar.getTag();
				if(report != null) {
					report.commentGrade = rating;
					if(adapter != null) {
						adapter.notifyDataSetChanged();
					}
					if(refreshViewResponser != null) {
						refreshViewResponser.refresh();
					}
				}
			}
		};
	}

	
	/**
	 * Implemented by screens that render logs outside the adapter; refresh should redraw from the
	 * mutated model objects.
	 */
	public interface RefreshViewResponser {
		public void refresh();
	}
	
	public OnLongClickListener getOnReplyLongClickListener() {
		return new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// The tag holds the parent Comment at index 0 and the CommentReply at index 1. The
				// delete item exists only when the reply's author is the signed-in account, so
				// which == 1 can only come from that case.
				Object[] obj = (Object[])v.getTag();
				Comment comment = (Comment)obj[0];
				final CommentReply reply = (CommentReply)obj[1];
				String[] items;
				if(reply.fromUid.equals(Account.getAccount(context).getUid())) {
					items = new String[] {"复制", "删除"};
				} else {
					items = new String[] {"复制"};
				}
				final Comment comment2 = comment;
				AlertDialog.Builder builder = new AlertDialog.Builder(context).setItems(items,
						new DialogInterface.OnClickListener() {
							
							void copy() {
								ClipboardManager clipboardManager = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
								if(clipboardManager != null) {
									clipboardManager.setText(reply.replyContent);
									Toast.makeText(context, "复制成功！", Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								if(which == 0) {
									copy();
								} else if(which == 1) {
									// 删除
									deleteReply(comment2, reply);
								}
							}
						});
				builder.setCancelable(true);
				builder.show();
				// Returning false leaves the long press unconsumed, so the view's click listener
				// can still run when the finger lifts.
				return false;
			}
		};
	}
	
	public OnLongClickListener getCommentLongClickListener() {
		return new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				Object[] obj = (Object[])v.getTag();
				// The tag holds the ReportInfo at index 0 and the Comment at index 1. Delete is
				// offered only on the current account's own comments.
				final ReportInfo report = (ReportInfo)obj[0];
				final Comment comment = (Comment)obj[1];
				String[] items;
				if(comment.uid.equals(Account.getAccount(context).getUid())) {
					items = new String[] {"复制", "删除"};
				} else {
					items = new String[] {"复制"};
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(context).setItems(items,
						new DialogInterface.OnClickListener() {
							
							void copy() {
								ClipboardManager clipboardManager = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
								if(clipboardManager != null) {
									clipboardManager.setText(comment.comment);
									Toast.makeText(context, "复制成功！", Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								if(which == 0) {
									copy();
								} else if(which == 1) {
									// 删除
									deleteComment(report, comment);
								}
							}
						});
				builder.setCancelable(true);
				builder.show();

				return false;
			}
		};
	}
	
	public OnClickListener getOnReplyClickListener() {
		return new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tag holds the parent Comment and the tapped CommentReply. The new reply goes
				// to the reply's author, under the same comment and log.
				Object[] obj = (Object[])v.getTag();
				Comment comment = (Comment)obj[0];
				int[] location = new int[2];
				v.getLocationOnScreen(location);
				Logger.e("log", location[1]+"------------Y");
				Logger.e("log", windowHeight+"------------windowHeight");
				Logger.e("log", v.getHeight()+"------------v.getHeight()");
				// Same bottom-edge measurement as in getReplyPopClick; sendCallback.show uses it
				// once the dialog opens.
				distance = windowHeight - location[1] - v.getHeight();
				CommentReply reply = (CommentReply)obj[1];
				openReplyLayout(comment, distance, reply.fromUid, reply.fromUserName, comment.dailyId);
			}
		};
	}

	/**
	 * On success the comment is removed from the report's list by equals, then the screen redraws
	 * and a toast reports the result.
	 */
	private void deleteComment(final ReportInfo report, final Comment comment) {
		
		((BaseActivity)context).getHelper().showSimpleLoadDialog();
		BaseHttpCallBack httpCallback = new BaseHttpCallBack(context) {
			
			@Override
			public void onFinish(int requestId) {
				((BaseActivity)context).getHelper().dismissSimpleLoadDialog();
			}
			
			@Override
			public void onHttpSuccess(int requestId,
					HttpResponseBaseInfo responseContent) {
				HttpResponseStringInfo info = (HttpResponseStringInfo)responseContent;
				if(info.getRetCode() == 1) {
					// Assumes report.comments is non-null, which holds when the comment was shown
					// from that list.
					report.comments.remove(comment);
					if(adapter != null) {
						adapter.notifyDataSetChanged();
					}
					if(refreshViewResponser != null) {
						refreshViewResponser.refresh();
					}
					Toast.makeText(context, "删除成功！", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, "删除失败！", Toast.LENGTH_SHORT).show();
				}
			}
		};
		calendarScene.commentDeleteWorkDaily(comment.id, httpCallback);
	}
	
	/**
	 * Mirrors deleteComment for a reply. It guards a null replies list and removes the reply only
	 * after the server returns retCode 1.
	 */
	public void deleteReply(final Comment comment, final CommentReply reply) {
		((BaseActivity)context).getHelper().showSimpleLoadDialog();
		BaseHttpCallBack httpCallback = new BaseHttpCallBack(context) {
			
			@Override
			public void onHttpSuccess(int requestId,
					HttpResponseBaseInfo responseContent) {
				super.onHttpSuccess(requestId, responseContent);
				HttpResponseStringInfo info = (HttpResponseStringInfo)responseContent;
				if(info.getRetCode() == 1) {
					if(comment.replies != null) {
						comment.replies.remove(reply);
					}
					if(adapter != null) {
						adapter.notifyDataSetChanged();
					}
					if(refreshViewResponser != null) {
						refreshViewResponser.refresh();
					}
					Toast.makeText(context, "删除成功！", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, "删除失败！", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFinish(int requestId) {
				((BaseActivity)context).getHelper().dismissSimpleLoadDialog();
			}
		};
		// The request is keyed only by the reply id; the comment is used just to update the local
		// list.
		calendarScene.commentReplayDeleteWorkDaily(reply.id, httpCallback);
	}
	
	/**
	 * 
	 * 日志长按事件
	 */
	public OnLongClickListener getOnDailyWorkLongClickListener() {
		return new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// The long-pressed view must be a TextView. Its trimmed text is what gets copied,
				// and blank text shows no menu at all.
				TextView textView = (TextView)v;
				final String content = textView.getText().toString().trim();
				if(StringUtils.isNotEmpty(content)) {
					new AlertDialog.Builder(context).setItems(new String[] {"复制"},
							new DialogInterface.OnClickListener() {
								
								void copy() {
									ClipboardManager clipboardManager = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
									if(clipboardManager != null) {
										clipboardManager.setText(content);
										Toast.makeText(context, "复制成功！", Toast.LENGTH_SHORT).show();
									}
								}

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									if(which == 0) {
										copy();
									} 
								}
							}).setCancelable(true).show();
				}
				
				
				return false;
			}
		};
	}
	
	public OnClickListener getOnUserImageClickListener() {
		return new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tag is the user's uid; a null or empty uid ignores the tap. This path uses
				// plain startActivity, without the slide animation used elsewhere.
				String uid = (String)v.getTag();
				if(StringUtils.isNotEmpty(uid)) {
					Intent intent = new Intent(context, OtherWorkDailyActivity.class);
					intent.putExtra("extra_id", uid);
					context.startActivity(intent);
				}
			}
		};
	}
	
}
