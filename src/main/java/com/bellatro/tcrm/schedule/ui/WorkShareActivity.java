/*
 * Shows a paged, pull-to-refresh feed of work shares, optionally filtered to members picked in a
 * chooser screen, and lets the user view images, comment, reply, copy text and open a user's own
 * feed. loadData asks CalendarScene for one page and its callback fills the list that
 * WorkShareAdapter also holds, switching between the list and two empty views on page 1. The page
 * counter, the chosen uids and the isChooseCustomer flag are shared by the refresh, scroll,
 * chooser-result and bus-event paths, all of which funnel into loadData. Comments go through two
 * lazily built bottom dialogs whose send callbacks call pushComment, which appends the new comment
 * locally on success.
 */
package com.bellatro.tcrm.schedule.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.format.DateUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.BusEvent;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.base.httpcallback.BaseHttpCallBack;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.me.scenes.MeScene;
import com.bellatro.tcrm.net.HttpCallback;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.permission.model.Department;
import com.bellatro.tcrm.permission.scene.PermissionFunc;
import com.bellatro.tcrm.permission.ui.WorkShareChooseActivity;
import com.bellatro.tcrm.schedule.adapter.WorkShareAdapter;
import com.bellatro.tcrm.schedule.scenes.CalendarScene;
import com.bellatro.tcrm.schedule.scenes.WorkShareInfo;
import com.bellatro.tcrm.utils.DisplayUtil;
import com.bellatro.tcrm.utils.StringUtils;
import com.bellatro.tcrm.views.TextViewFixTouchConsume;
import com.bellatro.tcrm.views.imagescan.ImageUrlsData;
import com.bellatro.tcrm.views.imagescan.PictureViewActivity;
import com.bellatro.tcrm.widget.ButtomReplyDialog;
import com.bellatro.tcrm.widget.ButtomReplyDialog.SendCallback;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkShareActivity extends BaseActivity {

    /**
     * Request codes passed when starting the editor and the member chooser; onActivityResult tells
     * the two results apart by them.
     */
    public static final int REQUEST_CODE_EDIT_SHARE = 0;
    public static final int REQUEST_CODE_CHOICE_MEMBER = 1;

    CalendarScene calendarScene;
    private MeScene mMeScene;
    private Context context;
    private PullToRefreshListView mPullRefreshListView;
    private LinearLayout ln_empty;
    private LinearLayout ln_empty2;
    private FrameLayout fm_layout;


    /**
     * One-based number of the last page requested; refresh, the edit result and the bus event
     * reset it to 1, scrolling to the end increments it, and failed later pages roll it back.
     */
    int page = 1;
    private Button bt_write_share;
    /**
     * The same list instance is handed to the adapter, so loadData's clear and add calls change
     * what the adapter shows.
     */
    List<WorkShareInfo> mList = new ArrayList<WorkShareInfo>();
    WorkShareAdapter adapter;
    /* 点击的控件底部到屏幕底部的距离 */
    int distance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // mUserInfo must be read before any listener runs, because the reply and comment paths
        // compare against and copy from its uid and name.
        super.onCreate(savedInstanceState);
        context = this; // 这里给对象进行赋值，如果要拿到当前Activity中Context，请使用this 或 getApplicationContext()
        calendarScene = new CalendarScene(this);
        mMeScene = new MeScene(this);
        // Registered here and unregistered in onDestroy, so onBusEvent only runs while this screen
        // exists.
        NoteApplication.bus.register(this);
        mUserInfo = mMeScene.getUseryInfo();
        initView();
        // Screen height in pixels, used by the comment listeners to work out how far a tapped view
        // sits from the bottom of the screen.
        WindowManager wm = (WindowManager) NoteApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        windowHeight = wm.getDefaultDisplay().getHeight(); // 屏幕高
        // The loading dialog is dismissed in the callback's onFinish, which also ends the
        // pull-to-refresh animation.
        getHelper().showSimpleLoadDialog();
        loadData(1);
    }

    private void initView() {
        setHeaderTitle(R.string.all);
        // setCompoundDrawables draws a drawable only with bounds already set, so the arrow is
        // sized to its own minimum size first.
        Drawable rightDrawable = getResources().getDrawable(R.drawable.arrow_down_2);
        rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
        getTitleView().setCompoundDrawables(null, null, rightDrawable, null);
        getTitleView().setCompoundDrawablePadding(DisplayUtil.dip2px(5));
        getTitleView().setOnClickListener(onTitleClickListener);
        setHeaderLeftButtonAsBack();
        setHeaderRightButton(R.string.office_work_write_share);
        ln_empty = (LinearLayout) findViewById(R.id.ln_empty);
        ln_empty2 = (LinearLayout) findViewById(R.id.ln_empty_2);
        fm_layout = (FrameLayout) findViewById(R.id.fm_layout);
        bt_write_share = (Button) findViewById(R.id.bt_write_share);
        // The in-page button does the same as the header right button, including its permission
        // check.
        bt_write_share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onHeaderRightClick();
            }
        });
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // Set a listener to be invoked when the list should be refreshed.
        mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The label is only shown as the last-updated time on the pull header; it does not
                // affect the request.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Do work to refresh the list here.
                page = 1;
                // Passing 1 makes the callback clear the list before adding the new rows.
                loadData(page);
            }
        });
        // Add an end-of-list listener
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // Each time the last row becomes visible the next page is requested; for example
                // after pages 1 and 2 this asks for page 3.
                page++;
                loadData(page);
            }
        });

        ListView actualListView = mPullRefreshListView.getRefreshableView();
        // Click and long-click handlers are assigned to the adapter's public fields before it is
        // attached, so the rows it builds can use them.
        adapter = new WorkShareAdapter(context, mList);
        adapter.onImageClick = onImageClick;
        adapter.mActionCommentItOnClickListener = mActionCommentItOnClickListener;
        adapter.OnContentLongClickListener = OnContentLongClickListener;
        adapter.onUserClickListener = onUserClickListener;
        adapter.commentClickListener = commentClickListener;
        actualListView.setAdapter(adapter);
    }

    /**
     * The parameter shadows the field, so the callback keeps the page it was started for even if
     * the field changes before the response arrives.
     */
    private void loadData(int page) {
        HttpCallback httpCallback = new HttpCallback() {
            @Override
            public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
                HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
                String data = info.getData();
                if (data != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(data);
                        JSONArray datas = jsonObj.optJSONArray("datas");
                        // This is the requested page, not the field; only a first-page response
                        // resets the list and chooses which view is visible.
                        if (page == 1) {
                            mList.clear();
                            // An empty first page shows the filtered empty view when members are
                            // chosen and the general empty view otherwise; a missing datas array
                            // or any rows show the list.
                            if (datas != null && datas.length() == 0 && isChooseCustomer) {
                                ln_empty.setVisibility(View.GONE);
                                ln_empty2.setVisibility(View.VISIBLE);
                                fm_layout.setVisibility(View.GONE);
                            } else if (datas != null && datas.length() == 0 && !isChooseCustomer) {
                                ln_empty.setVisibility(View.VISIBLE);
                                ln_empty2.setVisibility(View.GONE);
                                fm_layout.setVisibility(View.GONE);
                                getRightButtonView().setVisibility(View.VISIBLE);
                            } else {
                                ln_empty.setVisibility(View.GONE);
                                ln_empty2.setVisibility(View.GONE);
                                fm_layout.setVisibility(View.VISIBLE);
                                getRightButtonView().setVisibility(View.VISIBLE);
                            }

                        } else {
                            // An empty later page only shows a toast; the list is kept as it was.
                            if (datas != null && datas.length() == 0) {
                                Toast.makeText(context, getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                            }
                        }
                        // Rows are appended after the optional clear, so page 1 replaces the
                        // contents and later pages extend them.
                        if (datas != null && datas.length() > 0) {
                            for (int i = 0; i < datas.length(); i++) {
                                WorkShareInfo shareInfo = new WorkShareInfo(context, datas.optJSONObject(i));
                                mList.add(shareInfo);
                            }
                            adapter.setList(mList);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (page > 1 && WorkShareActivity.this.page == page) {
                    // When a later page returns no data and no refresh has moved the counter
                    // since, it is stepped back so the next scroll asks for the same page again;
                    // for example a null response for page 3 leaves page at 2.
                    WorkShareActivity.this.page--;
                }
            }

            @Override
            public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
                // Same rollback as a null response: if page 4 fails while the field is still 4, it
                // drops to 3, but if a refresh already reset it to 1 it is left alone.
                if (page > 1 && WorkShareActivity.this.page == page) {
                    WorkShareActivity.this.page--;
                }
            }

            @Override
            public void onFinish(int requestId) {
                // Runs after success or failure, so the spinner and the loading dialog always
                // close.
                mPullRefreshListView.onRefreshComplete();
                getHelper().dismissSimpleLoadDialog();
            }

            @Override
            public int getRequestId() {
                return 0;
            }
        };
        // A null selectedUids means no member filter.
        calendarScene.getWorkShare(page, selectedUids, httpCallback);
    }

    /**
     * Opens the picture viewer at the tapped image; for example tapping imgContent3 passes the
     * row's whole URL array with position 2.
     */
    OnClickListener onImageClick = new OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = 0;
            String[] strs = new String[0];
            switch (view.getId()) {
                // The single-image view carries one URL string as its tag, which is wrapped into a
                // one-element array.
                case R.id.imgContent:
                    position = 0;
                    String str = (String) view.getTag();
                    strs = new String[]{str};
                    break;
                // Grid image views carry the row's full URL array as their tag, and the view id
                // alone gives the start index.
                case R.id.imgContent1:
                    position = 0;
                    strs = (String[]) view.getTag();
                    break;
                case R.id.imgContent2:
                    position = 1;
                    strs = (String[]) view.getTag();
                    break;
                case R.id.imgContent3:
                    position = 2;
                    strs = (String[]) view.getTag();
                    break;
                case R.id.imgContent4:
                    position = 3;
                    strs = (String[]) view.getTag();
                    break;
                case R.id.imgContent5:
                    position = 4;
                    strs = (String[]) view.getTag();
                    break;
                case R.id.imgContent6:
                    position = 5;
                    strs = (String[]) view.getTag();
                    break;
                case R.id.imgContent7:
                    position = 6;
                    strs = (String[]) view.getTag();
                    break;
                case R.id.imgContent8:
                    position = 7;
                    strs = (String[]) view.getTag();
                    break;
            }

            ImageUrlsData data = new ImageUrlsData();
            data.setPosition(position);
            data.setUrls(strs);
            Intent intent = new Intent(WorkShareActivity.this, PictureViewActivity.class);
            intent.putExtra("data", data);
            startActivity(intent);
        }
    };

    OnClickListener mActionCommentItOnClickListener = new OnClickListener() {
        WorkShareInfo work;
        WorkShareInfo.WorkShareComments comments;

        @Override
        public void onClick(View v) {
            // Taps that landed on a link inside the text are left to the link handling and open no
            // reply dialog.
            if (!(v instanceof TextViewFixTouchConsume) || !((TextViewFixTouchConsume) v).linkHit) {
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                // Pixels from the view's bottom edge to the screen bottom; with a 1920-pixel
                // screen, a view top at 1500 and a height of 100 this gives 320.
                distance = windowHeight - location[1] - v.getHeight();
                work = (WorkShareInfo) v.getTag(R.id.tag_data_t);
                comments = (WorkShareInfo.WorkShareComments) v.getTag(R.id.tag_data);
                /* 是否已经显示了所有评论 */
                boolean mShowAllComment = (Boolean) v.getTag(R.id.tag_show);

                // A reply is offered only on someone else's comment and only while not all
                // comments are shown; tag_show must hold a Boolean because the cast is unboxed
                // into a primitive.
                if (comments != null && !comments.fromUid.equals(mUserInfo.uid) && !mShowAllComment) /* 回复 */{

                    // The dialog is built once and reused, and its callback reads the work and
                    // comments fields at send time, so each send targets the comment tapped most
                    // recently.
                    if (mButtomReplyLayout == null) {
                        mButtomReplyLayout = new ButtomReplyDialog(context, R.style.buttom_reply_dialog,
                                new SendCallback() {
                                    @Override
                                    public void show() {
                                        // After 200 ms the list scrolls up by the part of the
                                        // keyboard height that would cover the tapped view; with
                                        // distance 320 and a keyboard height of 990 it scrolls 670
                                        // pixels over 500 ms.
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (distance < KeyBoardHeight) {
                                                    if (mPullRefreshListView != null) {
                                                        mPullRefreshListView.getRefreshableView()
                                                                .smoothScrollBy(KeyBoardHeight - distance, 500);
                                                    }
                                                }
                                            }
                                        }, 200);
                                    }

                                    @Override
                                    public void send(String content) {
                                        // The reply is addressed to the tapped comment's author
                                        // and attached to that comment's work share.
                                        pushComment(work, content, comments.workShareId, comments.fromUserName,
                                                comments.fromUid);
                                    }

                                    @Override
                                    public void dismiss() {

                                    }
                                });
                    }

                    // The hint is reset on every tap because the reused dialog may have last shown
                    // another author's name.
                    mButtomReplyLayout.setHint(context.getResources().getString(R.string.to_reply)
                            + comments.fromUserName + ":");
                    mButtomReplyLayout.show();
                }
            }
        }
    };

    /**
     * Separate dialogs for replies to a comment and for new top-level comments, each created on
     * first use.
     */
    ButtomReplyDialog mButtomReplyLayout = null;
    ButtomReplyDialog mButtomCommentLayout = null;
    private Member mUserInfo;
    Handler handler = new Handler();
    /**
     * Assumed on-screen keyboard height in pixels, derived from 330 through DisplayUtil.dip2px;
     * only compared with distance.
     */
    int KeyBoardHeight = DisplayUtil.dip2px(330);
    int windowHeight;

    OnClickListener commentClickListener = new OnClickListener() {
        WorkShareInfo work;

        @Override
        public void onClick(View view) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            // Same distance calculation as for replies, used by the show callback to decide how
            // far to scroll.
            distance = windowHeight - location[1] - view.getHeight();
            work = (WorkShareInfo) view.getTag(R.id.tag_data_t);
            // Views without a work share in tag_data_t open nothing.
            if (work != null) {
                if (mButtomCommentLayout == null) {
                    mButtomCommentLayout = new ButtomReplyDialog(context, R.style.buttom_reply_dialog,
                            new SendCallback() {
                                @Override
                                public void send(String content) {
                                    // A top-level comment has no addressee, so the destination
                                    // name and uid are null and the share id comes from the work
                                    // itself.
                                    pushComment(work, content, work.id, null, null);
                                }

                                @Override
                                public void show() {
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (distance < KeyBoardHeight) {
                                                if (mPullRefreshListView != null) {
                                                    mPullRefreshListView.getRefreshableView()
                                                            .smoothScrollBy(KeyBoardHeight - distance, 500);
                                                }
                                            }
                                        }
                                    }, 200);
                                }

                                @Override
                                public void dismiss() {

                                }
                            });
                }
                // show runs on each tap even though the dialog and its callback were built once;
                // the callback reads the work field, which this tap has just updated.
                mButtomCommentLayout.show();
            }
        }
    };

    OnLongClickListener OnContentLongClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            // The listener is only valid on TextViews; the text is trimmed so whitespace-only
            // content shows no menu.
            final TextView textView = (TextView) view;
            final String content = textView.getText().toString().trim();
            if (StringUtils.isNotEmpty(content)) {
                // A one-item menu; choosing item 0 copies the text.
                new AlertDialog.Builder(context)
                        .setItems(new String[]{"复制"},
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        if (which == 0) {
                                            copy();
                                        }
                                    }

                                    @SuppressWarnings("deprecation")
                                    void copy() {
                                        // Uses the android.text.ClipboardManager API, and the
                                        // success toast appears only when the service was
                                        // returned.
                                        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                        if (clipboardManager != null) {
                                            clipboardManager.setText(content);
                                            Toast.makeText(context, "复制成功！",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }).show();
            }
            // Returning false leaves the long click unconsumed.
            return false;
        }
    };

    OnClickListener onTitleClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cleared before the chooser opens; onActivityResult sets it again from the outcome.
            isChooseCustomer = false;
            Intent intent = new Intent(WorkShareActivity.this, WorkShareChooseActivity.class);
            // The current selections are sent along so the chooser receives what was picked
            // before.
            intent.putParcelableArrayListExtra("extra_member_array", member_list);
            intent.putParcelableArrayListExtra("extra_dept_array", dept_list);
            startSlideUpActivityResult(intent, REQUEST_CODE_CHOICE_MEMBER);
        }
    };

    /*
     * 选中的用户
     */
    private ArrayList<Member> member_list;
    /*
     * 选中的部门
     */
    private ArrayList<Department> dept_list;
    /**
     * Uids of the chosen members sent with each page request; null when no member is chosen.
     */
    String[] selectedUids;
    /**
     * Selects which empty view an empty first page shows: true while a member filter is active.
     */
    private boolean isChooseCustomer;

    @Override
    protected void onHeaderRightClick() {
        //bellatro.tcrm.permission,根据权限判断能新增工作分享
        if (PermissionFunc.hasWorkshareAddPermission(true)) {
            // The editor opens only when the permission check passes; its OK result reloads page
            // 1.
            Intent intent = new Intent(this, EditWorkShareActivity.class);
            startSlideActivityResult(intent, REQUEST_CODE_EDIT_SHARE);
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.work_share_activity;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Set before the result code is checked, so a cancelled member choice keeps the empty
        // view of whatever filter is still applied.
        if (requestCode == REQUEST_CODE_CHOICE_MEMBER) {
            isChooseCustomer = selectedUids != null;
        }
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_EDIT_SHARE) {/* 添加工作分享返回后,务必刷新 */
                page = 1;
                loadData(page);
            } else if (requestCode == REQUEST_CODE_CHOICE_MEMBER) {
                // For example choosing two members, the first with full name "Ann", stores both
                // ids and sets the title to "Ann...".
                isChooseCustomer = true;
                member_list = data.getParcelableArrayListExtra("extra_member_array");
                dept_list = data.getParcelableArrayListExtra("extra_dept_array");
                // Only members produce uids; the chosen departments are kept but not sent. If no
                // member comes back, the filter and title are cleared. The title shows the
                // first member's name followed by "...".
                if (member_list != null && member_list.size() > 0) {
                    // The array is sized to the member count, so each member fills exactly one
                    // slot by index.
                    selectedUids = new String[member_list.size()];
                    for (int i = 0; i < member_list.size(); i++) {
                        Member m = member_list.get(i);
                        if (i == 0) {
                            setHeaderTitle(m.getFullName() + "...");
                        }
                        selectedUids[i] = m.id;
                    }
                } else {
                    selectedUids = null;
                    isChooseCustomer = false;
                    setHeaderTitle(R.string.all);
                }
            }
        }
        // Runs on every return, whatever the request code or result, putting the list into its
        // refreshing state.
        mPullRefreshListView.setRefreshing(true);
    }

    public void pushComment(final WorkShareInfo work, final String commentContent, final String workShareId,
                            String destUserName, String destUid) {
        getHelper().showSimpleLoadDialog(getString(R.string.to_comment_ing));
        // This local copy is built before sending so the success callback can append exactly what
        // was posted without reloading the feed.
        final WorkShareInfo.WorkShareComments pushServerComment = new WorkShareInfo.WorkShareComments();
        pushServerComment.commentContent = commentContent;
        pushServerComment.workShareId = workShareId;
        pushServerComment.destUserName = destUserName;
        pushServerComment.destUid = destUid;
        pushServerComment.fromUid = mUserInfo.uid;
        pushServerComment.fromUserName = mUserInfo.getFullName();

        HttpCallback httpCallback = new BaseHttpCallBack(context) {
            @Override
            public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
                super.onHttpSuccess(requestId, responseContent);
                HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
                // The comment is added to the share's list and the rows redrawn only for a return
                // code of 1; otherwise nothing changes on screen.
                if (info.getRetCode()==1) {
                    Toast.makeText(context, getString(R.string.comment_success), Toast.LENGTH_SHORT).show();
                    work.mList.add(pushServerComment);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish(int requestId) {
                getHelper().dismissSimpleLoadDialog();
            }
        };
        // The same callback handles the result; onFinish closes the dialog opened at the top of
        // this method.
        calendarScene.pushComment(commentContent, workShareId, destUserName, destUid, httpCallback);
    }

    @Subscribe
    public void onBusEvent(BusEvent busEvent) {
        // Other events on the bus are ignored; a share event reloads from the first page.
        if (busEvent == BusEvent.Share_Bus_Event) {
            page = 1;
            loadData(page);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before the superclass call stops bus events from reaching a destroyed
        // activity.
        NoteApplication.bus.unregister(this);
        super.onDestroy();
    }

    OnClickListener onUserClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // The user view carries the uid as its tag; an empty uid opens nothing.
            String uid = (String) view.getTag();
            if (StringUtils.isNotEmpty(uid)) {
                Intent intent = new Intent(context, OtherWorkShareActivity.class);
                intent.putExtra("extra_id", uid);
                context.startActivity(intent);
            }
        }
    };
}
