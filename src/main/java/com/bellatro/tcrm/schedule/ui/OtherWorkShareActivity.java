/*
 * Shows a pull-to-refresh, paged list of work shares posted by one user, whose id arrives as
 * EXTRA_ID, and lets the current user comment on those shares or reply to their comments. onCreate
 * resolves the users, wires the adapter and listeners in initView, then loads page 1. Pulling down
 * reloads page 1, and reaching the last item requests the next page; the page field is rolled back
 * when a later page comes back empty or fails. Clicks handed to the adapter open an image viewer,
 * a bottom reply dialog or a copy menu, and a sent comment goes through pushComment and is
 * appended locally on success. Both dialogs share distance, windowHeight and KeyBoardHeight to
 * scroll the list clear of the keyboard.
 */
package com.bellatro.tcrm.schedule.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.format.DateUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.BusEvent;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.me.scenes.MeScene;
import com.bellatro.tcrm.net.HttpCallback;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.schedule.adapter.WorkShareAdapter;
import com.bellatro.tcrm.schedule.scenes.CalendarScene;
import com.bellatro.tcrm.schedule.scenes.WorkShareInfo;
import com.bellatro.tcrm.utils.DisplayUtil;
import com.bellatro.tcrm.utils.StringUtils;
import com.bellatro.tcrm.views.TextViewFixTouchConsume;
import com.bellatro.tcrm.views.imagescan.ImageUrlsData;
import com.bellatro.tcrm.views.imagescan.PictureViewActivity;
import com.bellatro.tcrm.widget.ButtomReplyDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherWorkShareActivity extends BaseActivity {

    /**
     * Request code for EditWorkShareActivity; onActivityResult acts only when it comes back
     * together with RESULT_OK.
     */
    public static final int REQUEST_CODE_EDIT_SHARE = 0;
    private Context context;
    private Button bt_write_share;
    private LinearLayout ln_empty;
    private FrameLayout fm_layout;
    private PullToRefreshListView mPullRefreshListView;
    /**
     * Last page requested, 1-based; loadData's callbacks lower it by one when a later page is
     * empty or fails, so the next last-item event asks for that page again.
     */
    int page = 1;
    /**
     * Backing list handed to the adapter; a page-1 response clears it, later pages append to it.
     */
    List<WorkShareInfo> mList = new ArrayList<WorkShareInfo>();
    WorkShareAdapter adapter;
    private MeScene mMeScene;
    private Member mUserInfo;

    CalendarScene calendarScene;
    ContactsScene contactsScene;
    /**
     * Id of the user whose shares are listed; read from the intent and sent as the only entry of
     * selectedUids.
     */
    private String uid;
    public static final String EXTRA_ID = "extra_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // uid must be read before initView, which looks up the title member by it, and before
        // loadData.
        uid = getIntent().getStringExtra(EXTRA_ID);
        calendarScene = new CalendarScene(this);
        mMeScene = new MeScene(this);
        contactsScene = ContactsScene.getInstance(this);
        // Current user; comments by this uid get no reply box, and new comments are sent as this
        // user.
        mUserInfo = mMeScene.getUseryInfo();

        initView();
        // windowHeight is the screen height the comment listeners subtract from to find how much
        // room lies below a tapped view.
        WindowManager wm = (WindowManager) NoteApplication.getInstance().getSystemService(
                Context.WINDOW_SERVICE);
        windowHeight = wm.getDefaultDisplay().getHeight();
        // This loading dialog is closed in loadData's onFinish.
        getHelper().showSimpleLoadDialog();
        loadData(1);
    }

    private void initView() {
        // The title is the member's full name plus a fixed suffix when the member is known
        // locally, otherwise a generic string resource.
        Member member = contactsScene.queryMemberById(uid);
        String title;
        if (member != null) {
            title = member.getFullName() + "的分享";
        } else {
            title = getResources().getString(R.string.office_work_share);
        }
        setHeaderTitle(title);
        setHeaderLeftButtonAsBack();
        setHeaderRightButton(R.string.office_work_write_share);
        ln_empty = (LinearLayout) findViewById(R.id.ln_empty);
        fm_layout = (FrameLayout) findViewById(R.id.fm_layout);
        bt_write_share = (Button) findViewById(R.id.bt_write_share);
        // The empty-state button does the same as the header right button.
        bt_write_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHeaderRightClick();
            }
        });
        // 下拉刷新
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A pull-down always restarts at page 1, so the success callback clears mList
                // before adding.
                page = 1;
                loadData(page);

            }
        });
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // page is raised before the request; an empty or failed reply lowers it again.
                page++;
                loadData(page);
            }
        });
        ListView actualListView = mPullRefreshListView.getRefreshableView();
        adapter = new WorkShareAdapter(context, mList);
        // These four listeners are field initializers, which run when the activity is constructed,
        // so they are already set when passed to the adapter here.
        adapter.onImageClick = onImageClick;
        adapter.mActionCommentItOnClickListener = mActionCommentItOnClickListener;
        adapter.OnContentLongClickListener = OnContentLongClickListener;
        adapter.commentClickListener = commentClickListener;
        actualListView.setAdapter(adapter);

    }

    /**
     * 看他人分享时，这个id是他人的userId
     *
     * @param page
     */
    private void loadData(final int page) {
        // The callback captures the requested page, which can differ from the page field if the
        // user scrolls again before the reply arrives.
        HttpCallback httpCallback = new HttpCallback() {

            @Override
            public int getRequestId() {
                return 0;
            }

            @Override
            public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
                HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
                String data = info.getData();

                try {
                    // The response data is a JSON object whose "datas" array holds one object per
                    // share.
                    JSONArray datas = new JSONObject(data).optJSONArray("datas");
                    // Page 1 clears the list; the empty layout and hidden header button appear
                    // only when the array exists and has zero entries, while a missing array shows
                    // the list layout.
                    if (page == 1) {
                        mList.clear();
                        if (datas != null && datas.length() == 0) {
                            ln_empty.setVisibility(View.VISIBLE);
                            fm_layout.setVisibility(View.GONE);
                            getRightButtonView().setVisibility(View.GONE);
                        } else {
                            ln_empty.setVisibility(View.GONE);
                            fm_layout.setVisibility(View.VISIBLE);
                            getRightButtonView().setVisibility(View.VISIBLE);
                        }
                    } else if (datas != null && datas.length() == 0) {
                        Toast.makeText(context, getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                        // Roll back only if no newer page was requested meanwhile; e.g. field at 3
                        // and page 3 returns empty, so the field becomes 2 and the next scroll
                        // asks for 3 again.
                        if (OtherWorkShareActivity.this.page == page) {
                            OtherWorkShareActivity.this.page = page - 1;
                        }
                    }
                    if (datas != null && datas.length() > 0) {
                        for (int i = 0; i < datas.length(); i++) {
                            mList.add(new WorkShareInfo(context, datas.optJSONObject(i)));
                        }
                    }
                    // The adapter gets the list after every reply, even when nothing was added.
                    adapter.setList(mList);
                } catch (JSONException e) {
                    // A body that is not a JSON object fails before the list is touched and is
                    // only logged.
                    e.printStackTrace();
                }
            }

            @Override
            public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
                Toast.makeText(context, getString(R.string.error_message_http), Toast.LENGTH_SHORT).show();
                // A failed page 1 keeps page at 1; later pages roll back under the same condition
                // as an empty reply.
                if (page > 1 && OtherWorkShareActivity.this.page == page) {
                    OtherWorkShareActivity.this.page = page - 1;
                }
            }

            @Override
            public void onFinish(int requestId) {
                // Ends both the pull-to-refresh animation and the loading dialog, whichever
                // started this request.
                mPullRefreshListView.onRefreshComplete();
                getHelper().dismissSimpleLoadDialog();
            }
        };
        // Only the viewed user's id is sent, so the request asks for that user's shares alone.
        String[] selectedUids = {uid};
        calendarScene.getWorkShare(page, selectedUids, httpCallback);
    }

    @Override
    protected void onHeaderRightClick() {
        // The result comes back to onActivityResult under REQUEST_CODE_EDIT_SHARE.
        Intent intent = new Intent(this, EditWorkShareActivity.class);
        startSlideActivityResult(intent, REQUEST_CODE_EDIT_SHARE);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.work_share_activity;
    }

    /**
     * Opens PictureViewActivity for a tapped image: imgContent carries one URL string as its tag,
     * while imgContent1 to imgContent4 carry the whole URL array and set the start index 0 to 3;
     * e.g. tapping imgContent3 opens the array at position 2. Any other id opens the viewer with
     * an empty array.
     */
    View.OnClickListener onImageClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String[] strs = new String[]{};
            int position = 0;
            switch (v.getId()) {

                case R.id.imgContent:
                    String str = (String) v.getTag();
                    strs = new String[]{str};
                    break;
                case R.id.imgContent1:
                    position = 0;
                    strs = (String[]) v.getTag();
                    break;
                case R.id.imgContent2:
                    position = 1;
                    strs = (String[]) v.getTag();
                    break;
                case R.id.imgContent3:
                    position = 2;
                    strs = (String[]) v.getTag();
                    break;
                case R.id.imgContent4:
                    position = 3;
                    strs = (String[]) v.getTag();
                    break;

                default:
                    break;
            }
            ImageUrlsData data = new ImageUrlsData();
            data.setPosition(position);
            data.setUrls(strs);
            Intent intent = new Intent(OtherWorkShareActivity.this, PictureViewActivity.class);
            intent.putExtra("data", data);
            startActivity(intent);
        }
    };

    /**
     * Handles taps on a comment by opening a reply to its author; the fields hold the last tapped
     * share and comment, so the dialog callback, built once, always replies to the latest tap.
     */
    View.OnClickListener mActionCommentItOnClickListener = new View.OnClickListener() {

        WorkShareInfo.WorkShareComments comments;
        Button mButtonSent;
        EditText mInputComment;
        WorkShareInfo work;
        PopupWindow mPopupWindow;

        @Override
        public void onClick(View v) {
            if (v instanceof TextViewFixTouchConsume) {
                // linkHit marks a tap on a link inside the text, which is left to the link.
                if (((TextViewFixTouchConsume) v).linkHit) {// 点击的是文字中的链接时不处理

                    return;
                }
            }
            int location[] = new int[2];
            v.getLocationOnScreen(location);
            // distance is the gap in pixels from the tapped view's bottom to the screen bottom;
            // e.g. height 1920, view top 1500, view height 100 gives 320.
            distance = windowHeight - location[1] - v.getHeight();
            work = (WorkShareInfo) v.getTag(R.id.tag_data_t);
            comments = (WorkShareInfo.WorkShareComments) v.getTag(R.id.tag_data);
            // Every view using this listener needs a Boolean tag_show, since unboxing a missing
            // tag throws NullPointerException.
            boolean mShowAllComment = (Boolean) v.getTag(R.id.tag_show);
            //点击自己的回复的时候不弹出回复框
            boolean isShow = (comments != null && !comments.fromUid.equals(mUserInfo.uid) && !mShowAllComment);
            if (isShow) {
                // The dialog is built lazily once and reused; its callback reads the work and
                // comments fields at send time.
                if (mButtomReplyLayout == null) {
                    mButtomReplyLayout = new ButtomReplyDialog(context, R.style.buttom_reply_dialog, new ButtomReplyDialog.SendCallback() {

                        @Override
                        public void dismiss() {

                        }

                        @Override
                        public void send(String text) {
                            // A reply goes to the comment's share id, with the comment's author as
                            // destination.
                            pushComment(work, text, comments.workShareId, comments.fromUserName, comments.fromUid);

                        }

                        @Override
                        public void show() {
                            // After 200 ms for the keyboard to appear, if less than KeyBoardHeight
                            // remains below the view, the list scrolls by the shortfall over 500
                            // ms; e.g. distance 320 and a 990 px keyboard scroll 670 px.
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    if (distance < KeyBoardHeight && mPullRefreshListView != null) {
                                        mPullRefreshListView.getRefreshableView().smoothScrollBy(KeyBoardHeight - distance, 500);
                                    }
                                }

                            }, 200);

                        }
                    });
                }
                mButtomReplyLayout.setHint(context.getResources().getString(R.string.to_reply) + comments.fromUserName + ":");
                mButtomReplyLayout.show();

            }
        }
    };

    /**
     * One dialog per listener, so each keeps a callback bound to its own listener's fields.
     */
    ButtomReplyDialog mButtomReplyLayout = null;
    ButtomReplyDialog mButtomCommentLayout = null;
    Handler handler = new Handler();
    int distance;
    int windowHeight;
    /**
     * Assumed keyboard height, 330dp converted to pixels once when the activity is constructed.
     */
    int KeyBoardHeight = DisplayUtil.dip2px(330);


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a new share is saved, this screen closes and Share_Bus_Event is posted on the
        // application bus.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_EDIT_SHARE) {
            finish();
            NoteApplication.bus.post(BusEvent.Share_Bus_Event);
        }
    }

    /**
     * Handles taps on a share's comment action by opening a dialog to comment on the share itself,
     * with no destination user.
     */
    View.OnClickListener commentClickListener = new View.OnClickListener() {

        WorkShareInfo work;

        @Override
        public void onClick(View v) {
            int location[] = new int[2];
            v.getLocationOnScreen(location);
            distance = windowHeight - location[1] - v.getHeight();
            work = (WorkShareInfo) v.getTag(R.id.tag_data_t);
            // Views without a share tag are ignored.
            if (work != null) {
                if (mButtomCommentLayout == null) {
                    mButtomCommentLayout = new ButtomReplyDialog(context, R.style.buttom_reply_dialog, new ButtomReplyDialog.SendCallback() {

                        @Override
                        public void dismiss() {

                        }

                        @Override
                        public void send(String text) {
                            // A top-level comment uses the share's own id and null destination
                            // name and uid.
                            pushComment(work, text, work.id, null, null);
                        }

                        @Override
                        public void show() {
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {

                                    if (distance < KeyBoardHeight && mPullRefreshListView != null) {
                                        mPullRefreshListView.getRefreshableView().smoothScrollBy(KeyBoardHeight - distance, 500);
                                    }
                                }

                            }, 200);

                        }
                    });
                }
                mButtomCommentLayout.setHint(context.getResources().getString(R.string.to_comment) + work.userName + ":");
                mButtomCommentLayout.show();
            }

        }
    };

    /**
     * 推送评论
     */
    public void pushComment(final WorkShareInfo work, final String commentContent, String workShareId, String destUserName, String destUid) {
        // On retCode 1 the locally built comment is appended to the share's comments and the
        // adapter refreshed, so no reload is needed; other codes and failures only close the
        // loading dialog.
        getHelper().showSimpleLoadDialog(getString(R.string.to_comment_ing));
        // Built before the request and captured by the callback, with the current user as sender,
        // so it can be shown like server data.
        final WorkShareInfo.WorkShareComments pushServerComment = new WorkShareInfo.WorkShareComments();
        pushServerComment.commentContent = commentContent;
        pushServerComment.workShareId = workShareId;
        pushServerComment.destUserName = destUserName;
        pushServerComment.destUid = destUid;
        pushServerComment.fromUid = mUserInfo.uid;
        pushServerComment.fromUserName = mUserInfo.getFullName();
        HttpCallback httpCallback = new HttpCallback() {

            @Override
            public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
                HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
                if (info.getRetCode() == 1) {
                    Toast.makeText(context, getString(R.string.comment_success), Toast.LENGTH_SHORT).show();
                    work.mList.add(pushServerComment);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {

            }

            @Override
            public void onFinish(int requestId) {
                getHelper().dismissSimpleLoadDialog();
            }

            @Override
            public int getRequestId() {
                return 0;
            }
        };
        calendarScene.pushComment(commentContent, workShareId, destUserName, destUid, httpCallback);
    }

    /**
     * A long press on non-blank text offers a one-item menu that copies the trimmed text to the
     * clipboard.
     */
    android.view.View.OnLongClickListener OnContentLongClickListener = new android.view.View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            TextView textView = (TextView) v;
            final String content = textView.getText().toString().trim();
            if (StringUtils.isNotEmpty(content)) {
                new AlertDialog.Builder(context).setItems(new String[]{"复制"}, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The menu has a single item, index 0.
                        switch (which) {
                            case 0:
                                copy();
                                break;
                            default:
                                break;
                        }

                    }

                    void copy() {
                        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        if (cmb != null) {
                            cmb.setText(content);
                            Toast.makeText(context, "复制成功！", Toast.LENGTH_SHORT).show();
                        }
                    }
                }).show();
            }

            // Returns false, so the long click is not reported as consumed.
            return false;
        }
    };
}
