/*
 * Business-card folder screen: it lists valid cards, opens a card's details on tap, deletes
 * through a long-press context menu, opens search, and adds cards from a camera photo or gallery
 * image. The activity is its own HttpCallback for both parse and delete requests. mRequestId is
 * set just before a request, reported through getRequestId, routed in
 * onHttpSuccess/onHttpFailtrue, and reset to -1 in onFinish. initPhotoDialog lazily runs init
 * once, which registers on the event bus and creates mBizcardScene, so it must run before any
 * query. Bizcard_Edit_Event bus posts and a successful edit result both refresh the list.
 */
package com.bellatro.tcrm.bizcard.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.app.BusEvent;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.app.SyncState;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.bizcard.scenes.BizCard;
import com.bellatro.tcrm.bizcard.scenes.BizcardScene;
import com.bellatro.tcrm.contacts.adapter.BizcardAdapter;
import com.bellatro.tcrm.index.ui.SearchActivity;
import com.bellatro.tcrm.net.HttpCallback;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.utils.ImageManager;
import com.bellatro.tcrm.utils.Logger;
import com.bellatro.tcrm.utils.StringUtils;
import com.bellatro.tcrm.utils.Utils;
import com.bellatro.tcrm.views.JTSelectPhotoDialog;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.List;

public class BizcardActivity extends BaseActivity implements View.OnClickListener, HttpCallback, AdapterView.OnItemClickListener {

	private static final String TAG = BizcardActivity.class.getSimpleName();

	/**
	 * Passed to each started activity under the ANIM_RESOURCE extra.
	 */
	private static final int[] START_ANIM = new int[] {
		R.anim.in_from_right, R.anim.out_to_left
	};

	/**
	 * Request codes for startActivityForResult; they are a separate space from the HTTP request
	 * ids below, so equal values do not clash.
	 */
	private static final int TAKE_CAPTURE_FROM_CAMERA = 1;
	private static final int TAKE_CAPTURE_FROM_GALLERY = 2;
	private static final int EDIT_BUSINESS_CARD_FINISHED = 3;

	private static final int REQUEST_ID_PARSE_BIZCARD = 1;
	private static final int REQUEST_ID_DELETE_BIZCARD = 2;

	private static final int CONTACTS_MENU_GROUP_ID = 102;
	private static final String IMAGE_TYPE = "image/*";

	private Activity mActivity;
	private Account mAccount;
	private BizcardScene mBizcardScene;
	private String mBizcardPath;
	private String mTempBizcardId;
	private List<BizCard> mBizCards;
	private LinearLayout mEmptyContainer;
	private LinearLayout mContentContainer;
	private ListView mBizcardList;
	private EditText mSearchInputBox;
	private LinearLayout mSerarchContainer;
	/**
	 * -1 means no request in flight; the value is what getRequestId reports, so it is set before
	 * each analyzeBizcard or deleteBizcard call.
	 */
	private int mRequestId = -1;
	private JTSelectPhotoDialog mPhotoDialog;
	/**
	 * onCamera writes to the mBizcardPath chosen in onHeaderRightClick. Both branches start from
	 * mActivity, the activity given to initPhotoDialog, so that activity receives the result.
	 */
	private JTSelectPhotoDialog.SelectPhotoAction action = new JTSelectPhotoDialog.SelectPhotoAction() {
		@Override
		public void onCamera() {
			File bizcardFile = new File(mBizcardPath);
			Uri bizcardUri = Uri.fromFile(bizcardFile);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra("bellatro.intent.extra.ANIM_RESOURCE", START_ANIM);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, bizcardUri);
			mActivity.startActivityForResult(intent, TAKE_CAPTURE_FROM_CAMERA);
		}

		@Override
		public void onGallery() {
			final Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_TYPE);
			intent.putExtra("bellatro.intent.extra.ANIM_RESOURCE", START_ANIM);
			mActivity.startActivityForResult(intent, TAKE_CAPTURE_FROM_GALLERY);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();

		Intent intent = getIntent();
		// With type 1, the edit screen for the passed card is opened; posting to a Handler defers
		// the launch until onCreate has returned.
		int type = intent.getIntExtra("type", 0);
		if(type == 1) {
			final BizCard mBizcard = intent.getParcelableExtra("bellatro.intent.extra.BIZCARD_DATA");
			(new Handler()).post(new Runnable(){
				public void run() {
					Intent intent = new Intent(BizcardActivity.this, BizcardEditActivity.class);
					intent.putExtra("bellatro.intent.extra.ANIM_RESOURCE", START_ANIM);
					intent.putExtra("bellatro.intent.extra.BIZCARD_DATA", mBizcard);
					// EDIT_BUSINESS_CARD_FINISHED makes a successful return refresh the list.
					startActivityForResult(intent, EDIT_BUSINESS_CARD_FINISHED);
				}
			});
		}
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.bizcard_folder_activity;
	}

	private void initView() {
		// Must come first: it runs init, which creates mBizcardScene that refreshUI at the end of
		// this method queries.
		initPhotoDialog(this);
		setHeaderTitle(R.string.bizcard_folder);
		setHeaderLeftButtonAsBack();
		setHeaderRightButton(R.string.new_button);
		mBizcardList = (ListView) findViewById(R.id.bizcard_list);
		mBizcardList.setOnItemClickListener(this);
		// Long-pressing a row opens the delete/cancel menu built in onCreateContextMenu.
		registerForContextMenu(mBizcardList);
		mSearchInputBox = (EditText) findViewById(R.id.bizcard_search_input_box);
		mEmptyContainer = (LinearLayout) findViewById(R.id.bizcard_empty_container);
		mContentContainer = (LinearLayout) findViewById(R.id.bizcard_list_container);
		mSerarchContainer = (LinearLayout) findViewById(R.id.bizcard_search_container);
		mSearchInputBox.setOnClickListener(this);
		findViewById(R.id.imgNewNameCard).setOnClickListener(this);
		refreshUI();
	}

	public String getmBizcardPath() {
		return mBizcardPath;
	}

	public String getmTempBizcardId() {
		return mTempBizcardId;
	}

	private void init(Activity context) {
		// Registered once, because init only runs while mPhotoDialog is null; onDestroy
		// unregisters.
		NoteApplication.bus.register(this);
		mActivity = context;
		mAccount = Account.getAccount(this);
		mBizcardScene = new BizcardScene(this);
		mTempBizcardId = StringUtils.getUUID();
		// Gives mBizcardPath a value even for the type-1 launch path, where onHeaderRightClick has
		// not run.
		mBizcardPath = ImageManager.getPhotoPath(this, "businessCard", mAccount.getUid(), mTempBizcardId);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.bizcard_search_input_box:
				Intent intent = new Intent(mActivity, SearchActivity.class);
				intent.putExtra("bellatro.intent.extra.SOURCE", "bizcard");
				startActivityWithSlide(intent);
				break;
			case R.id.imgNewNameCard:
				onHeaderRightClick();
		}
	}

	@Override
	protected void onHeaderRightClick() {
		// Every new capture gets a fresh id and path, so the photo and the parsed card's id match
		// for this attempt only.
		mTempBizcardId = StringUtils.getUUID();
		mBizcardPath = ImageManager.getPhotoPath(this, "businessCard", mAccount.getUid(), mTempBizcardId);
		mPhotoDialog.show();
	}

	/**
	 * If the dialog already exists, the activity argument is ignored and the dialog stays bound to
	 * the first activity.
	 */
	public void showPhotoDialog(Activity activity) {
		initPhotoDialog(activity);
		mPhotoDialog.show();
	}

	private void initPhotoDialog(Activity activity) {
		if (mPhotoDialog == null) {
			init(activity);
			mPhotoDialog = new JTSelectPhotoDialog(activity);
			mPhotoDialog.setAction(action);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Cancelled or failed results are dropped silently for every request code.
		if(resultCode == Activity.RESULT_OK) {
		    switch (requestCode) {
		    case TAKE_CAPTURE_FROM_CAMERA:
		    	procedureFromCamera(this, this);
		    	break;
		    case TAKE_CAPTURE_FROM_GALLERY:
		    	procedureFromGallery(data, this, this);
		    	break;
		    case EDIT_BUSINESS_CARD_FINISHED:
		    	// Falls through into default, which does nothing.
		    	refreshUI();
		    default:
		        break;
		    }
		}
	}

	public void procedureFromCamera(HttpCallback callBack, Context context) {
		File cardFile = new File(mBizcardPath);
		if (cardFile != null && cardFile.exists()) {
			try {
				// Set before the request so that the callback's requestId routes the reply to
				// parseBizcradSuccess.
				mRequestId = REQUEST_ID_PARSE_BIZCARD;
				final byte[] file;
				Uri uri = Uri.parse("file://"+mBizcardPath);
				file = Utils.getScaleScanCardPictureData(uri, mActivity);
				mBizcardScene.analyzeBizcard(file,callBack);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, "名片解析失败，请重试", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(context, R.string.error_system_camera_take_photo_no_saved,Toast.LENGTH_SHORT).show();
		}
	}


	public void procedureFromGallery(Intent data, HttpCallback callBack, Context context) {
		final Uri uri = data.getData();
		if (uri != null) {
			File file = new File(mBizcardPath);
			// The copy at mBizcardPath is what parseBizcradSuccess later sets as the card's
			// picture; the bytes sent for parsing are read from the picked Uri itself.
			Utils.saveUriToFile(uri, file, mActivity);
			try {
				mRequestId = REQUEST_ID_PARSE_BIZCARD;
				final byte[] card = Utils.getScaleScanCardPictureData(uri,mActivity);
				mBizcardScene.analyzeBizcard(card, callBack);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				// Reset because the request did not start, so nothing remains in flight.
				mRequestId = -1;
				Toast.makeText(context, R.string.scan_biz_card_failure, Toast.LENGTH_SHORT).show();
			} catch (IOException e) {
				e.printStackTrace();
				mRequestId = -1;
				Toast.makeText(context, R.string.scan_biz_card_failure, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(context, R.string.error_system_gallery_select_photo_no_saved,Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Shows the valid cards in the list and switches between the empty and content layouts. On
	 * SQLException the layouts are left unchanged.
	 */
	private void refreshUI() {
		try {
			mBizCards = mBizcardScene.queryValidBizcard();
			if (mBizCards == null || mBizCards.size() == 0) {
				toggleEmptyLayout(true);
			} else {
				// A new adapter is built on each refresh from the freshly queried list.
				mBizcardList.setAdapter(new BizcardAdapter(this, mBizCards, null));
				toggleEmptyLayout(false);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Subscribe
	public void onBusEvent(BusEvent event) {
		// Only the edit event triggers a refresh; other bus events are ignored.
		if(event == BusEvent.Bizcard_Edit_Event) {
			refreshUI();
		}
	}

	private void toggleEmptyLayout(boolean isShow) {
		mEmptyContainer.setVisibility(isShow ? View.VISIBLE : View.GONE);
		mContentContainer.setVisibility(!isShow ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
		switch(requestId) {
			case REQUEST_ID_PARSE_BIZCARD:
				Logger.d(TAG, "parse bizcard success");
				parseBizcradSuccess(responseContent);
				break;

			case REQUEST_ID_DELETE_BIZCARD:
				Logger.d(TAG, "delete bizcard success");
				mBizcardScene.deleteBizcradSuccess(responseContent);
				break;
			default:
				break;
		}
	}

	private void parseBizcradSuccess(HttpResponseBaseInfo responseContent) {
		// mTempBizcardId ties the parsed result to the photo file taken for this capture.
		final BizCard bizcard = mBizcardScene.bizcardResponseSuccess(responseContent,mTempBizcardId);
		if (bizcard.getRecognitionStatus() == 0) {
			Toast.makeText(this, R.string.scan_biz_card_failure, Toast.LENGTH_SHORT).show();
		}
		// Points the card at the local image: the camera file, or the gallery copy made in
		// procedureFromGallery.
		bizcard.setCardPic(mBizcardPath);
		Logger.d(TAG, bizcard.toString());
		Intent intent = new Intent(this,BizcardEditActivity.class);
		intent.putExtra("bellatro.intent.extra.ANIM_RESOURCE", START_ANIM);
		intent.putExtra("bellatro.intent.extra.BIZCARD_DATA",bizcard);
		startActivityForResult(intent, EDIT_BUSINESS_CARD_FINISHED);
	}

	@Override
	public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo content) {
		// Only parse failures show a toast; delete failures produce no message.
		switch (requestId) {
			case REQUEST_ID_PARSE_BIZCARD:
				Toast.makeText(this, R.string.scan_biz_card_failure, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
		}
	}

	@Override
	public void onFinish(int requestId) {
		mRequestId = -1;
	}

	@Override
	public int getRequestId() {
		return mRequestId;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The card is taken from the row view's R.id.tag_data tag, as in the edit flow.
		final BizCard card = (BizCard) view.getTag(R.id.tag_data);
		Intent intent = new Intent(this, BizcardDetailActivity.class);
		intent.putExtra("bellatro.intent.extra.BIZCARD_DATA", card);
		startActivityWithSlide(intent);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The group id lets onContextItemSelected tell this menu's items from others.
		menu.add(CONTACTS_MENU_GROUP_ID, R.id.delete, Menu.NONE, R.string.delete);
		menu.add(CONTACTS_MENU_GROUP_ID, R.id.cancel, Menu.NONE, R.string.cancel);
		menu.setHeaderTitle(R.string.operation);
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Returns false for items of other groups and true for cancel and delete; other ids in
		// this group go to the superclass.
		boolean isContact = true;
		if(item.getGroupId() != CONTACTS_MENU_GROUP_ID) {
			isContact = false;
		} else {
			final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			final int menuId = item.getItemId();
			switch (menuId) {
			case R.id.cancel:
				break;
			case R.id.delete:
				delete(info);
				break;
			default:
				isContact = super.onContextItemSelected(item);
				break;
			}
		}
		return isContact;
	}

	private void delete(AdapterView.AdapterContextMenuInfo info) {
		mRequestId = REQUEST_ID_DELETE_BIZCARD;
		// The row id from the context-menu info is used directly as the index into mBizCards.
		int memuId = (int) info.id;
		final BizCard card = mBizCards.get(memuId);
		mBizCards.remove(card);
		// The card is marked Delete locally; the server's reply removes the row for good.
		mBizcardScene.deleteBizcard(card.id, this);
		// refreshUI re-queries valid cards from the scene instead of reusing the trimmed mBizCards
		// list.
		refreshUI();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in init; the context-menu registration is undone only if the
		// list view was found.
		NoteApplication.bus.unregister(this);
		if(mBizcardList != null) {
			unregisterForContextMenu(mBizcardList);
		}
	}
}
