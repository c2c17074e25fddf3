/*
 * Shows one shared work post in detail: it requests the post by the "id" extra, parses the JSON
 * reply into a WorkShareInfo and fills in the author header, the text, a single picture or a grid
 * of up to eight, and the comment list. The view fields are looked up once in initView and later
 * written by initData. initData runs again on the same shareInfo after each successful comment
 * post, so new rows appear. Two click listeners open bottom popups for a new comment or a reply,
 * and both call pushComment, which sends the comment and, on success, appends a locally built copy
 * to the post's list. Taps on pictures open PictureViewActivity, taps on the author open
 * OtherWorkShareActivity, and a long press on the text offers to copy it.
 */
package com.bellatro.tcrm.schedule.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.base.httpcallback.BaseHttpCallBack;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.me.scenes.MeScene;
import com.bellatro.tcrm.net.HttpCallback;
import com.bellatro.tcrm.net.request.BaseProxy;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.schedule.scenes.CalendarScene;
import com.bellatro.tcrm.schedule.scenes.WorkShareInfo;
import com.bellatro.tcrm.utils.StringUtils;
import com.bellatro.tcrm.views.CircleImageView;
import com.bellatro.tcrm.views.TextViewFixTouchConsume;
import com.bellatro.tcrm.views.imagescan.ImageUrlsData;
import com.bellatro.tcrm.views.imagescan.PictureViewActivity;
import com.bellatro.tcrm.widget.UserNameSpan;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 朋友圈Activity类详情展示
 */
public class WorkShareDetailActivity extends BaseActivity{
	
	/**
	 * Header views; initData puts the author's uid in the tags of imgIcon and txName, and
	 * onUserClickListener reads it from there.
	 */
	private CircleImageView imgIcon;
	private TextView txName;
	private TextView txInfo;
	private TextView txContent;
	/**
	 * Single-picture view, used when picUrlList has one entry; its tag holds the bare picUrl
	 * string rather than the array that the grid cells carry.
	 */
	private ImageView imgContent;
	/**
	 * First grid row, holding imgContent1 to imgContent4; lnGroup2 is the second row, for pictures
	 * five to eight.
	 */
	private LinearLayout lnGroup;
	private ImageView imgContent1;
	private ImageView imgContent2;
	private ImageView imgContent3;
	private ImageView imgContent4;
	private LinearLayout lnGroup2;
	private ImageView imgContent5;
	private ImageView imgContent6;
	private ImageView imgContent7;
	private ImageView imgContent8;
	
	/**
	 * Wrapper around the comment rows, hidden on each render when the post has no comments.
	 */
	private LinearLayout lnComments;
	private Button btComment;
	/**
	 * Set to this activity in onCreate; the listeners use it for inflation, toasts and intents,
	 * and cast it to Activity to get the decor view that the popups anchor to.
	 */
	private Context context;
	/**
	 * Both option sets are rebuilt on every initData call; the post picture falls back to
	 * image_default and the avatar to user_photo on an empty or failed URL, and both are cached in
	 * memory and on disk.
	 */
	private DisplayImageOptions options;
	private CalendarScene scene;
	/**
	 * Post parsed from the detail reply; pushComment renders the screen again from it after a
	 * successful post.
	 */
	private WorkShareInfo shareInfo;
	private String id;
	/**
	 * Holds one TextView per comment row; initData reuses its existing children on each render and
	 * only inflates rows beyond them.
	 */
	private ViewGroup mCommentsContainer;
	/** 显示评论的最大条数 */
	public static final int MAX_COMMENT_SHOW_COUNT = 500;
	private DisplayImageOptions user_options;
	/**
	 * Signed-in user from MeScene; its uid decides whether a comment can be replied to, and
	 * together with getFullName it becomes the author of locally added comments.
	 */
	private Member mUserInfo;

	/**
	 * 图片的缓存Cache
	 */
	public class BitmapCache implements com.android.volley.toolbox.ImageLoader.ImageCache{

		private LruCache<String, Bitmap> mCache;

		/**
		 * The capacity is 10 * 1024 * 1024 = 10,485,760 units, and sizeOf counts each bitmap in
		 * bytes as row bytes times height. A 1000x1000 ARGB_8888 bitmap (4000 row bytes) therefore
		 * weighs 4,000,000, so two of them fit and a third evicts the least recently used.
		 */
		public BitmapCache(){
			int maxSize = 10 * 1024 * 1024;
			mCache = new LruCache<String, Bitmap>(maxSize){
				@Override
				protected int sizeOf(String key, Bitmap bitmap){
					return bitmap.getRowBytes() * bitmap.getHeight();
				}
			};
		}

		@Override
		public Bitmap getBitmap(String url){
			// Returns null on a miss, as LruCache.get does for an absent key when create is not
			// overridden.
			return mCache.get(url);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap){
			mCache.put(url, bitmap);
		}

	}

	@Override
	protected int getLayoutResource(){
		return R.layout.activity_work_share_detail;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;
		
		scene = new CalendarScene(context);
		// The post id comes from the launching intent's "id" extra and goes straight into the
		// detail request; WorkShareHttpCallBack handles the reply.
		id = getIntent().getStringExtra("id");
		scene.getWorkShareDetail(id,new WorkShareHttpCallBack(context));
		
		// initData and the comment listeners dereference mUserInfo and the view fields, so this
		// step and initView must both have run before the detail response is processed.
		mUserInfo = new MeScene(context).getUseryInfo();
		
		initView();
		
		setHeaderTitle("详情");
		setHeaderLeftButtonAsBack();
	}

	/**
	 * Looks up every view once; initData and the listeners work on these fields rather than
	 * calling findViewById again.
	 */
	private void initView(){
		imgIcon = (CircleImageView) findViewById(R.id.user_icon);
		txName = (TextView) findViewById(R.id.txName);
		txInfo = (TextView) findViewById(R.id.txInfo);
		txContent = (TextView) findViewById(R.id.txContent);
		imgContent = (ImageView) findViewById(R.id.imgContent);
		lnGroup = (LinearLayout) findViewById(R.id.lnGroup);
		imgContent1 = (ImageView) findViewById(R.id.imgContent1);
		imgContent2 = (ImageView) findViewById(R.id.imgContent2);
		imgContent3 = (ImageView) findViewById(R.id.imgContent3);
		imgContent4 = (ImageView) findViewById(R.id.imgContent4);

		lnGroup2 = (LinearLayout) findViewById(R.id.lnGroup2);
		imgContent5 = (ImageView) findViewById(R.id.imgContent5);
		imgContent6 = (ImageView) findViewById(R.id.imgContent6);
		imgContent7 = (ImageView) findViewById(R.id.imgContent7);
		imgContent8 = (ImageView) findViewById(R.id.imgContent8);

		btComment = (Button) findViewById(R.id.btComment);
		lnComments = (LinearLayout) findViewById(R.id.lnComment);
		mCommentsContainer = (ViewGroup) findViewById(R.id.comments_layout);
	}

	/**
	 * Renders one post and may run repeatedly on the same instance: pushComment calls it again
	 * after each successful post, so every step here must cope with views already filled by an
	 * earlier call.
	 */
	private void initData(WorkShareInfo work){
		
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.image_default).showImageOnFail(
				R.drawable.image_default).cacheOnDisk(true)
				.cacheInMemory(true).build();
		
		user_options =  new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.user_photo).showImageOnFail(
				R.drawable.user_photo).cacheOnDisk(true).cacheInMemory(true).build();
		
		// Server paths are joined to BaseProxy.BASE_IMAGE_URL for loading, while the tags set
		// below keep the unjoined values.
		ImageLoader.getInstance().displayImage(BaseProxy.BASE_IMAGE_URL+work.avatarUrl, imgIcon, user_options);
		
		txName.setText(work.userName);
		txInfo.setText(work.department +" " + work.showCreateTime);
		txContent.setText(work.content);
		txContent.setOnLongClickListener(OnContentLongClickListener);
		
		// The uid tag lets onUserClickListener open this author's posts from either the avatar or
		// the name.
		imgIcon.setTag(work.uid);
		imgIcon.setOnClickListener(onUserClickListener);
		txName.setTag(work.uid);
		txName.setOnClickListener(onUserClickListener);
		
		// First decides which container is visible: none when picUrl is empty, the single
		// imgContent for one entry, and otherwise the first grid row with all four cells visible,
		// which the count branches below may partly hide again.
		if(StringUtils.isEmpty(work.picUrl)){
			imgContent.setVisibility(View.GONE);
			lnGroup.setVisibility(View.GONE);
			lnGroup2.setVisibility(View.GONE);
		}else if(work.picUrlList.length == 1){
			imgContent.setVisibility(View.VISIBLE);
			lnGroup.setVisibility(View.GONE);
			lnGroup2.setVisibility(View.GONE);
		}else{
			imgContent.setVisibility(View.GONE);
			lnGroup.setVisibility(View.VISIBLE);
			
			imgContent1.setVisibility(View.VISIBLE);
			imgContent2.setVisibility(View.VISIBLE);
			imgContent3.setVisibility(View.VISIBLE);
			imgContent4.setVisibility(View.VISIBLE);
		}
		
		// Fills cells by count, and every filled cell gets the whole array as its tag so
		// onImageClick can open the viewer at that cell. Lists longer than eight match no branch,
		// so no grid picture is loaded or tagged.
		if(work.picUrlList.length == 1){
			ImageLoader.getInstance().displayImage(BaseProxy.BASE_IMAGE_URL + work.picUrl, imgContent, options);
		}else if(work.picUrlList.length == 2){
			ImageLoader.getInstance().displayImage(BaseProxy.BASE_IMAGE_URL + work.picUrlList[0], imgContent1, options);
			ImageLoader.getInstance().displayImage(BaseProxy.BASE_IMAGE_URL + work.picUrlList[1], imgContent2, options);
			imgContent3.setVisibility(View.INVISIBLE);
			imgContent4.setVisibility(View.INVISIBLE);
			
			imgContent1.setTag(work.picUrlList);
			imgContent1.setOnClickListener(onImageClick);
			imgContent2.setTag(work.picUrlList);
			imgContent2.setOnClickListener(onImageClick);
			
		}else if(work.picUrlList.length == 3){
			ImageLoader.getInstance().displayImage(BaseProxy.BASE_IMAGE_URL + work.picUrlList[0], imgContent1, options);
			ImageLoader.getInstance().displayImage(BaseProxy.BASE_IMAGE_URL + work.picUrlList[1], imgContent2, options);
			ImageLoader.getInstance().displayImage(BaseProxy.BASE_IMAGE_URL + work.picUrlList[2], imgContent3, options);
			imgContent4.setVisibility(View.INVISIBLE);
			
			imgContent1.setTag(work.picUrlList);
			imgContent1.setOnClickListener(onImageClick);
			imgContent2.setTag(work.picUrlList);
			imgContent2.setOnClickListener(onImageClick);
			imgContent3.setTag(work.picUrlList);
			imgContent3.setOnClickListener(onImageClick);
		}else if(work.picUrlList.length == 4){
			ImageLoader.getInstance().displayImage(BaseProxy.BASE_IMAGE_URL + work.picUrlList[0], imgContent1, options);
			ImageLoader.getInstance().displayImage(BaseProxy.BASE_IMAGE_URL + work.picUrlList[1], imgContent2, options);
			ImageLoader.getInstance().displayImage(BaseProxy.BASE_IMAGE_URL + work.picUrlList[2], imgContent3, options);
			ImageLoader.getInstance().displayImage(BaseProxy.BASE_IMAGE_URL + work.picUrlList[3], imgContent4, options);
			
			imgContent1.setTag(work.picUrlList);
			imgContent1.setOnClickListener(onImageClick);
			imgContent2.setTag(work.picUrlList);
			imgContent2.setOnClickListener(onImageClick);
			imgContent3.setTag(work.picUrlList);
			imgContent3.setOnClickListener(onImageClick);
			imgContent4.setTag(work.picUrlList);
			imgContent4.setOnClickListener(onImageClick);
		}else if(work.picUrlList.length == 5){
			
			// From five pictures on, the second row is shown as well, and picUrlList[4] onward go
			// into imgContent5 and beyond.
			lnGroup.setVisibility(View.VISIBLE);
			lnGroup2.setVisibility(View.VISIBLE);
			
			ImageLoader.getInstance().displayImage(BaseProxy.BASE_IMAGE_URL + work.picUrlList[0], imgContent1, options);
			ImageLoader.getInstance().displayImage(BaseProxy.BASE_IMAGE_URL + work.picUrlList[1], imgContent2, options);
			ImageLoader.getInstance().displayImage(BaseProxy.BASE_IMAGE_URL + work.picUrlList[2], imgContent3, options);
			ImageLoader.getInstance().displayImage(BaseProxy.BASE_IMAGE_URL + work.picUrlList[3], imgContent4, options);
			ImageLoader.getInstance().displayImage(BaseProxy.BASE_IMAGE_URL + work.picUrlList[4], imgContent5, options);
			
			imgContent1.setTag(work.picUrlList);
			imgContent1.setOnClickListener(onImageClick);
			imgContent2.setTag(work.picUrlList);
			imgContent2.setOnClickListener(onImageClick);
			imgContent3.setTag(work.picUrlList);
			imgContent3.setOnClickListener(onImageClick);
			imgContent4.setTag(work.picUrlList);
			imgContent4.setOnClickListener(onImageClick);
			imgContent5.setTag(work.picUrlList);
			imgContent5.setOnClickListener(onImageClick);
		}else if(work.picUrlList.length == 6){
			
			lnGroup.setVisibility(View.VISIBLE);
			lnGroup2.setVisibility(View.VISIBLE);
			
			ImageLoader.getInstance().displayImage(BaseProxy.BASE_IMAGE_URL + work.picUrlList[0], imgContent1, options);
			ImageLoader.getInstance().displayImage(BaseProxy.BASE_IMAGE_URL + work.picUrlList[1], imgContent2, options);
			ImageLoader.getInstance().displayImage(BaseProxy.BASE_IMAGE_URL + work.picUrlList[2], imgContent3, options);
			ImageLoader.getInstance().displayImage(BaseProxy.BASE_IMAGE_URL + work.picUrlList[3], imgContent4, options);
			ImageLoader.getInstance().displayImage(BaseProxy.BASE_IMAGE_URL + work.picUrlList[4], imgContent5, options);
			ImageLoader.getInstance().displayImage(BaseProxy.BASE_IMAGE_URL + work.picUrlList[5], imgContent6, options);
			
			imgContent1.setTag(work.picUrlList);
			imgContent1.setOnClickListener(onImageClick);
			imgContent2.setTag(work.picUrlList);
			imgContent2.setOnClickListener(onImageClick);
			imgContent3.setTag(work.picUrlList);
			imgContent3.setOnClickListener(onImageClick);
			imgContent4.setTag(work.picUrlList);
			imgContent4.setOnClickListener(onImageClick);
			imgContent5.setTag(work.picUrlList);
			imgContent5.setOnClickListener(onImageClick);
			imgContent6.setTag(work.picUrlList);
			imgContent6.setOnClickListener(onImageClick);
		}else if(work.picUrlList.length == 7){
			
			lnGroup.setVisibility(View.VISIBLE);
			lnGroup2.setVisibility(View.VISIBLE);
			
			ImageLoader.getInstance().displayImage(BaseProxy.BASE_IMAGE_URL + work.picUrlList[0], imgContent1, options);
			ImageLoader.getInstance().displayImage(BaseProxy.BASE_IMAGE_URL + work.picUrlList[1], imgContent2, options);
			ImageLoader.getInstance().displayImage(BaseProxy.BASE_IMAGE_URL + work.picUrlList[2], imgContent3, options);
			ImageLoader.getInstance().displayImage(BaseProxy.BASE_IMAGE_URL + work.picUrlList[3], imgContent4, options);
			ImageLoader.getInstance().displayImage(BaseProxy.BASE_IMAGE_URL + work.picUrlList[4], imgContent5, options);
			ImageLoader.getInstance().displayImage(BaseProxy.BASE_IMAGE_URL + work.picUrlList[5], imgContent6, options);
			ImageLoader.getInstance().displayImage(BaseProxy.BASE_IMAGE_URL + work.picUrlList[6], imgContent7, options);
			
			imgContent1.setTag(work.picUrlList);
			imgContent1.setOnClickListener(onImageClick);
			imgContent2.setTag(work.picUrlList);
			imgContent2.setOnClickListener(onImageClick);
			imgContent3.setTag(work.picUrlList);
			imgContent3.setOnClickListener(onImageClick);
			imgContent4.setTag(work.picUrlList);
			imgContent4.setOnClickListener(onImageClick);
			imgContent5.setTag(work.picUrlList);
			imgContent5.setOnClickListener(onImageClick);
			imgContent6.setTag(work.picUrlList);
			imgContent6.setOnClickListener(onImageClick);
			imgContent7.setTag(work.picUrlList);
			imgContent7.setOnClickListener(onImageClick);
		}else if(work.picUrlList.length == 8){
			
			lnGroup.setVisibility(View.VISIBLE);
			lnGroup2.setVisibility(View.VISIBLE);
			
			ImageLoader.getInstance().displayImage(BaseProxy.BASE_IMAGE_URL + work.picUrlList[0], imgContent1, options);
			ImageLoader.getInstance().displayImage(BaseProxy.BASE_IMAGE_URL + work.picUrlList[1], imgContent2, options);
			ImageLoader.getInstance().displayImage(BaseProxy.BASE_IMAGE_URL + work.picUrlList[2], imgContent3, options);
			ImageLoader.getInstance().displayImage(BaseProxy.BASE_IMAGE_URL + work.picUrlList[3], imgContent4, options);
			ImageLoader.getInstance().displayImage(BaseProxy.BASE_IMAGE_URL + work.picUrlList[4], imgContent5, options);
			ImageLoader.getInstance().displayImage(BaseProxy.BASE_IMAGE_URL + work.picUrlList[5], imgContent6, options);
			ImageLoader.getInstance().displayImage(BaseProxy.BASE_IMAGE_URL + work.picUrlList[6], imgContent7, options);
			ImageLoader.getInstance().displayImage(BaseProxy.BASE_IMAGE_URL + work.picUrlList[7], imgContent8, options);
			
			imgContent1.setTag(work.picUrlList);
			imgContent1.setOnClickListener(onImageClick);
			imgContent2.setTag(work.picUrlList);
			imgContent2.setOnClickListener(onImageClick);
			imgContent3.setTag(work.picUrlList);
			imgContent3.setOnClickListener(onImageClick);
			imgContent4.setTag(work.picUrlList);
			imgContent4.setOnClickListener(onImageClick);
			imgContent5.setTag(work.picUrlList);
			imgContent5.setOnClickListener(onImageClick);
			imgContent6.setTag(work.picUrlList);
			imgContent6.setOnClickListener(onImageClick);
			imgContent7.setTag(work.picUrlList);
			imgContent7.setOnClickListener(onImageClick);
			imgContent8.setTag(work.picUrlList);
			imgContent8.setOnClickListener(onImageClick);
		}
		
		// The single view is tagged with the plain picUrl string, which onImageClick wraps into a
		// one-element array.
		imgContent.setTag(work.picUrl);
		imgContent.setOnClickListener(onImageClick);
		
		// btComment carries the post so that commentClickListener knows which post to comment on.
		btComment.setTag(R.id.tag_data_t, work);
		btComment.setOnClickListener(commentClickListener);
		// Visibility follows the comment count on every render, so the wrapper appears once the
		// first comment is added.
		lnComments.setVisibility(work.mList.size() > 0 ? View.VISIBLE : View.GONE);

		if(work.mList.size() > 0){
			// Rows are recycled by index. inflate starts at -1 and is pre-incremented, so it
			// equals the index of the row being filled; indexes below count reuse an existing
			// child, and higher ones are inflated and appended. With three rows already present
			// and four comments, rows 0 to 2 are reused and row 3 is added.
			int count = mCommentsContainer.getChildCount();
			int inflate = -1;
			boolean isShowAll = false;
			for(final WorkShareInfo.WorkShareComments comments : work.mList){
				TextView commentTextView = null;

				if(++inflate < count){
					commentTextView = (TextView) mCommentsContainer.getChildAt(inflate);
				}else{
					commentTextView = (TextView) View.inflate(context, R.layout.textview_for_item_timeline_v2_type_global, null);
					mCommentsContainer.addView(commentTextView);
				}
				commentTextView.setVisibility(View.VISIBLE);
				// showCommentInfo fills the row's text. The three tags that follow are read by
				// mActionCommentItOnClickListener, which casts tag_show to Boolean, so every row
				// must carry it.
				comments.showCommentInfo(commentTextView);
				commentTextView.setTag(R.id.tag_data, comments);
				commentTextView.setTag(R.id.tag_data_t, work);
				commentTextView.setTag(R.id.tag_show, false);

				commentTextView.setOnClickListener(mActionCommentItOnClickListener);
				// At index 500 this row becomes the view-all link and the loop stops; the link
				// carries a null comment, which the click listener treats as a no-op.
				if(inflate >= MAX_COMMENT_SHOW_COUNT){
					commentTextView.setText("查看全部" + work.mList.size() + "条评论");
					commentTextView.setTextColor(UserNameSpan.LINK_COLOR);
					commentTextView.setTag(R.id.tag_data, null);
					commentTextView.setTag(R.id.tag_show, true);
					commentTextView.setOnClickListener(mActionCommentItOnClickListener);

					isShowAll = true; // 显示了展开全部
					break; // 达到了显示的最大评论条数
				}
			}
			if(!isShowAll && work.mList.size() > (inflate + 1)){
				TextView commentTextView;

				if(++inflate < count){
					commentTextView = (TextView) mCommentsContainer.getChildAt(inflate);
				}else{
					commentTextView = (TextView) View.inflate(context, R.layout.textview_for_item_timeline_v2_type_global, null);
					mCommentsContainer.addView(commentTextView);
				}
				commentTextView.setText("查看全部" + work.mList.size() + "条评论");
				commentTextView.setTextColor(UserNameSpan.LINK_COLOR);
				commentTextView.setTag(R.id.tag_data, null);
				commentTextView.setTag(R.id.tag_show, true);

				commentTextView.setOnClickListener(mActionCommentItOnClickListener);
			}
			// Hides rows left over from a longer earlier render; the leading ++ skips the last row
			// filled above. With five existing children and three comments, inflate ends at 2, so
			// children 3 and 4 are set GONE.
			for(++inflate; inflate < count; ++inflate){
				mCommentsContainer.getChildAt(inflate).setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Handles the reply to the detail request made in onCreate.
	 */
	private class WorkShareHttpCallBack extends BaseHttpCallBack{

		public WorkShareHttpCallBack(Context context){
			super(context);
		}

		@Override
		public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent){
			super.onHttpSuccess(requestId, responseContent);
			HttpResponseStringInfo response = (HttpResponseStringInfo) responseContent;
			// Only retCode 1 counts as success. The data string is parsed as a JSON object into
			// shareInfo, which is kept for later renders, and is then drawn. A JSONException is
			// only printed, and the views stay unfilled.
			if(response.getRetCode() == 1){
				try{
					JSONObject jsonObject = new JSONObject(response.getData());
					shareInfo = new WorkShareInfo(WorkShareDetailActivity.this.context,jsonObject);
					
					initData(shareInfo);
				}catch(JSONException e){
					e.printStackTrace();
				}
			}
		}

	}
	
	/**
	 * Reply handler shared by all comment rows. The popup and its views are created on the first
	 * qualifying click and kept in these fields. work and comments are reassigned on every click,
	 * so the send button, created once, replies to whichever comment was tapped last.
	 */
	View.OnClickListener mActionCommentItOnClickListener = new View.OnClickListener(){

		WorkShareInfo work;
		PopupWindow mPopupWindow;
		EditText mInputComment;
		Button mButtonSent;
		WorkShareInfo.WorkShareComments comments;

		@Override
		public void onClick(View v){
			// A tap that landed on a link inside the row is left to the link.
			if((v instanceof TextViewFixTouchConsume) && ((TextViewFixTouchConsume) v).linkHit){
				return; // 点击了链接则不处理
			}
			work = (WorkShareInfo) v.getTag(R.id.tag_data_t);
			comments = (WorkShareInfo.WorkShareComments) v.getTag(R.id.tag_data);
			// The view-all row returns on the next check, because its tag_data is null.
			boolean mShowAllComment = (Boolean) v.getTag(R.id.tag_show);
			if(comments == null){ // 查看全部评论
				return;
			}
			// 只回复别人的评论
			if(!comments.fromUid.equals(mUserInfo.uid) && !mShowAllComment){
				// A popup still showing from an earlier tap is closed before it is shown again for
				// the new target.
				if((mPopupWindow != null) && mPopupWindow.isShowing()){
					mPopupWindow.dismiss();
				}
				// The popup is built only once per listener; later clicks reuse the same popup,
				// input and button.
				if(null == mPopupWindow){
					mPopupWindow = new PopupWindow(View.inflate(context, R.layout.pop_view_in_timeline_input_comment_reply_view, null),
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					mButtonSent = (Button) mPopupWindow.getContentView().findViewById(R.id.btn_send);
					mInputComment = (EditText) mPopupWindow.getContentView().findViewById(R.id.input_comment);

					mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
					mPopupWindow.setFocusable(true);
					mPopupWindow.setOutsideTouchable(true);
					mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
					mButtonSent.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v){
							// Blank or whitespace-only input shows the put_a_comment toast and
							// keeps the popup open. Otherwise the input is cleared, the popup
							// closes, and the reply is posted to the comment's workShareId with
							// the comment's author as recipient.
							String content = mInputComment.getText().toString().trim();
							if(StringUtils.isEmpty(content)){
								Toast.makeText(context, getString(R.string.put_a_comment), Toast.LENGTH_SHORT).show();
								return;
							}
							mInputComment.setText("");
							mPopupWindow.dismiss();
							pushComment(work, content, comments.workShareId, comments.fromUserName, comments.fromUid);
						}
					});

					// The keyboard's send action runs the same path as the send button, including
					// the empty-input check.
					mInputComment.setImeOptions(EditorInfo.IME_ACTION_SEND);
					mInputComment.setOnEditorActionListener(new TextView.OnEditorActionListener(){
						@Override
						public boolean onEditorAction(TextView v, int actionId, KeyEvent event){
							boolean handled = false;
							if(actionId == EditorInfo.IME_ACTION_SEND){
								mButtonSent.performClick();
								handled = true;
							}
							return handled;
						}
					});
				}

				mButtonSent.setTag(R.id.tag_data, comments);
				// The hint is the to_reply string followed by the author's name and a colon.
				String hint = context.getString(R.string.to_reply) + comments.fromUserName + ":";
				mInputComment.setHint(hint);

				mPopupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

				// 软键盘
				getHelper().showAndHideSoftInputs();
				// Each show replaces the dismiss listener; because the popup is outside-touchable
				// with a background, an outside touch also dismisses it and clears the draft.
				mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
					@Override
					public void onDismiss(){
						mInputComment.setText("");
					}
				});
			}
		}
	};
	
	/**
	 * Handler for btComment, used for new top-level comments. It keeps its own popup, separate
	 * from the reply popup, and posts with null recipient fields and the post's own id as
	 * workShareId.
	 */
	View.OnClickListener commentClickListener = new View.OnClickListener(){
		
		WorkShareInfo work;
		PopupWindow mPopupWindow;
		EditText mInputComment;
		Button mButtonSent;

		@Override
		public void onClick(View v){
			// Does nothing until initData has tagged the button with a post.
			work = (WorkShareInfo) v.getTag(R.id.tag_data_t);
			if(work == null){
				return;
			}
			if((mPopupWindow != null) && mPopupWindow.isShowing()){
				mPopupWindow.dismiss();
			}
			if(null == mPopupWindow){
				mPopupWindow = new PopupWindow(View.inflate(context, R.layout.pop_view_in_timeline_input_comment_reply_view, null),
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				mButtonSent = (Button) mPopupWindow.getContentView().findViewById(R.id.btn_send);
				mInputComment = (EditText) mPopupWindow.getContentView().findViewById(R.id.input_comment);

				mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				mPopupWindow.setFocusable(true);
				mPopupWindow.setOutsideTouchable(true);
				mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
				mButtonSent.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v){
						String content = mInputComment.getText().toString().trim();
						if(StringUtils.isEmpty(content)){
							Toast.makeText(context, getString(R.string.put_a_comment), Toast.LENGTH_SHORT).show();
							return;
						}
						// The input is cleared here by the dismiss listener set below rather than
						// before dismissing.
						mPopupWindow.dismiss();
						pushComment(work, content, work.id, null, null);
					}
				});

				mInputComment.setImeOptions(EditorInfo.IME_ACTION_SEND);
				mInputComment.setOnEditorActionListener(new TextView.OnEditorActionListener(){
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event){
						boolean handled = false;
						if(actionId == EditorInfo.IME_ACTION_SEND){
							mButtonSent.performClick();
							handled = true;
						}
						return handled;
					}
				});
			}
			// The hint is reset on each show, because this popup only ever targets the post
			// itself.
			String hint = context.getString(R.string.to_comment);
			mInputComment.setHint(hint);

			mPopupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

			// 软键盘
			getHelper().showAndHideSoftInputs();
			mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
				@Override
				public void onDismiss(){
					mInputComment.setText("");
				}
			});
		}
	};
	
	/**
	 * Sends a comment through CalendarScene and mirrors it locally on success. The loading dialog
	 * opened here is closed in onFinish. The local copy carries the given text, target post and
	 * recipient, with the signed-in user as author, instead of being read from the response.
	 */
	public void pushComment(final WorkShareInfo work,final String commentContent,final String workShareId,
			final String destUserName,final String destUid){
		getHelper().showSimpleLoadDialog(getString(R.string.to_comment_ing));
		
		final WorkShareInfo.WorkShareComments pushServerComment = new WorkShareInfo.WorkShareComments();//对客户端的封装
		pushServerComment.commentContent = commentContent;
		pushServerComment.workShareId = workShareId;
		pushServerComment.destUserName = destUserName;
		pushServerComment.destUid = destUid;
		pushServerComment.fromUid = mUserInfo.uid;
		pushServerComment.fromUserName = mUserInfo.getFullName();
		
		HttpCallback httpCallback  = new BaseHttpCallBack(context){
			@Override
			public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent){
				super.onHttpSuccess(requestId, responseContent);
				HttpResponseStringInfo response = (HttpResponseStringInfo) responseContent;
				if(response.getRetCode() == 1){
					Toast.makeText(WorkShareDetailActivity.this.context, getString(R.string.comment_success), Toast.LENGTH_SHORT).show();
					// work comes from view tags set by initData(shareInfo), so it is the same
					// object, and this appended comment appears when initData renders again below.
					work.mList.add(pushServerComment);

					initData(shareInfo);
				}
			}
			
			@Override
			public void onFinish(int requestId){
				WorkShareDetailActivity.this.getHelper().dismissSimpleLoadDialog();
			}
		};
		
		scene.pushComment(commentContent, workShareId, destUserName, destUid, httpCallback);
		
	}
	
	/**
	 * Opens the picture viewer: the tapped view's id picks the start index, and its tag supplies
	 * the path list. Tapping imgContent3 in a four-picture post sends position 2 with all four
	 * paths, while the single picture sends position 0 with a one-element array. Paths reach
	 * PictureViewActivity without the BASE_IMAGE_URL prefix used for display.
	 */
	View.OnClickListener onImageClick = new View.OnClickListener(){

		@Override
		public void onClick(View v){

			String[] img = new String[] {};
			int position = 0;
			switch(v.getId()){
				case R.id.imgContent:
					String im = (String) v.getTag();
					img = new String[] { im };
					break;
				case R.id.imgContent1:
					position = 0;
					img = (String[]) v.getTag();
					break;
				case R.id.imgContent2:
					position = 1;
					img = (String[]) v.getTag();
					break;
				case R.id.imgContent3:
					position = 2;
					img = (String[]) v.getTag();
					break;
				case R.id.imgContent4:
					position = 3;
					img = (String[]) v.getTag();
					break;
				case R.id.imgContent5:
					position = 4;
					img = (String[]) v.getTag();
					break;
				case R.id.imgContent6:
					position = 5;
					img = (String[]) v.getTag();
					break;
				case R.id.imgContent7:
					position = 6;
					img = (String[]) v.getTag();
					break;
				case R.id.imgContent8:
					position = 7;
					img = (String[]) v.getTag();
					break;
			}
			
			ImageUrlsData urlsData = new ImageUrlsData();
			urlsData.setPosition(position);
			urlsData.setUrls(img);
			Intent intent = new Intent(context,PictureViewActivity.class);
			intent.putExtra("data", urlsData);
			
			startActivity(intent);
		}
	};
	
	/**
	 * A long press on the post text offers a one-item menu whose entry copies the trimmed text;
	 * empty text shows nothing. Returning false leaves the long press unconsumed.
	 */
	View.OnLongClickListener OnContentLongClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v){
			TextView textView = (TextView) v;
			final String content = textView.getText().toString().trim();
			if (StringUtils.isNotEmpty(content)) {
					new AlertDialog.Builder(context).setItems(new String[] { "复制" }, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									if(which == 0){
										copy();
									}
								}

								@SuppressWarnings("deprecation")
								void copy(){
									// Uses the older android.text.ClipboardManager, hence the
									// deprecation suppression; a null service skips both the copy
									// and its toast.
									ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
									if (null != clipboardManager) {
										clipboardManager.setText(content);
										Toast.makeText(context, "复制成功！", Toast.LENGTH_SHORT).show();
									}
								}
							}).show();
			}
			return false;
		}
	};

	/**
	 * Opens the posts of the user whose uid initData stored in the tag; when StringUtils reports
	 * the uid empty, nothing happens.
	 */
	View.OnClickListener onUserClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v){
			String uid = (String) v.getTag();
			if(StringUtils.isNotEmpty(uid)){
				Intent intent = new Intent(context,OtherWorkShareActivity.class);
				intent.putExtra("extra_id", uid);
				context.startActivity(intent);
			}
		}
	};
}
