/*
 * Shows the account's valid business cards in a sticky-header list with an index bar, swaps in a
 * placeholder when there are none, and keeps the list current through bus events. New cards start
 * from a camera-or-gallery dialog whose result goes to the hosting activity. A card's add-customer
 * button opens customer or firm editing, depending on where NameCardActivity was opened from.
 * Long-press deletion depends on permission: it removes the card locally and sends a delete
 * request, and if the reply reports an invalid session token the user is signed out. The Dict and
 * the quick-action flag are static, so every instance shares them.
 */
package com.bellatro.tcrm.contacts.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatro.baseframework.app.SelectableAdapter;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.BusEvent;
import com.bellatro.tcrm.app.JTIntent;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.biz.scenes.Dict;
import com.bellatro.tcrm.bizcard.scenes.BizCard;
import com.bellatro.tcrm.bizcard.scenes.BizcardScene;
import com.bellatro.tcrm.contacts.adapter.BizcardAdapter;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.contacts.scenes.Customer;
import com.bellatro.tcrm.firm.ui.FirmEditActivity;
import com.bellatro.tcrm.me.scenes.MeScene;
import com.bellatro.tcrm.net.HttpCallback;
import com.bellatro.tcrm.net.HttpCallbackAdapter;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.permission.scene.PermissionFunc;
import com.bellatro.tcrm.utils.ImageManager;
import com.bellatro.tcrm.utils.MobclickAgentUtils;
import com.bellatro.tcrm.utils.StringUtils;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class BizcardFragment extends BaseContactsListFragment implements
		HttpCallback {
	/**
	 * Static and overwritten by each newInstance call, so the most recently created fragment sets
	 * it for all instances.
	 */
	public static boolean mIsQuickExecuteRightAction = false;

	/**
	 * Set only by the Dict overload of newInstance and handed to every adapter built in init; the
	 * other overload leaves the previous value.
	 */
	private static Dict dict;
	// 拍照或相册选择对话框内容
	private static final Integer[] CREATE_DIALOG_LABLES = {
			R.string.text_take_photo_by_camera,
			R.string.text_take_photo_by_gallery };

	private List<BizCard> mBizcards;
	private List<Customer> mCustomers;
	private BizcardScene mBizcardScene;
	private ContactsScene mContactsScene;
	private BizcardAdapter mListAdatper;

	public String mBizcardPath;
	private String mImagePath;
	private String mTempId;
	private NameCardActivity activity;

	public static BizcardFragment newInstance(Bundle args, Dict dicts) {
		dict = dicts;
		return newInstance(args, false);
	}

	public static BizcardFragment newInstance(Bundle args,
			boolean mIsQuickExecuteRightAction) {
		BizcardFragment fragment = new BizcardFragment();
		if (args != null) {
			fragment.setArguments(args);
		}
		BizcardFragment.mIsQuickExecuteRightAction = mIsQuickExecuteRightAction;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so the bus stops delivering events to a
		// destroyed fragment.
		NoteApplication.bus.register(this);
		// The cast ties this fragment to NameCardActivity; any other host throws
		// ClassCastException here.
		activity = (NameCardActivity) getActivity();
		registerForContextMenu();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		NoteApplication.bus.unregister(this);
	}
	
	/**
	 * An added card is appended and the list is re-sorted in place. Edits and customer changes
	 * re-query everything through init, which also builds a new adapter.
	 */
	@Subscribe
	public void onBusEvent(BusEvent event) {
		if (event == BusEvent.Bizcard_Add_Event) {
			BizCard bizCard = (BizCard) event.data;
			mBizcards.add(bizCard);
			sort(mBizcards);
			refreshUI();
			loadEmtView();
		} else if (event == BusEvent.Bizcard_Edit_Event
				|| event == BusEvent.Customer_Add_Event
				|| event == BusEvent.Customer_Delete_Event) {
			init();
			refreshUI();
			loadEmtView();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// init runs before the base view is built, so mListAdatper, which getHeadersAdapter and
		// refreshUI use, already exists.
		init();

		View view = super.onCreateView(inflater, container, savedInstanceState);
		refreshUI();
		initEmtView(view);
		loadEmtView();

		SelectableAdapter<Integer> adapter = new SelectableAdapter<Integer>(
				mActivity, CREATE_DIALOG_LABLES);
		mSelectDialog.setListAdapter(adapter);
		mSelectDialog.setOnItemClickListener(listener);
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning true consumes the long press and so blocks the context menu when the
				// delete permission is missing; returning false lets the menu open.
				return !PermissionFunc.hasBizcardDelPermission(true);
			}

		});
		MobclickAgentUtils.onEvent(getActivity(), "BusinessCards", "名片夹");
		return view;
	}

	private void init() {
		mContactsScene = ContactsScene.getInstance(mActivity);
		mBizcardScene = new BizcardScene(mActivity);
		loadData();
		sort(mBizcards);
		// A new adapter is made on every call; it is attached to the list when mListView exists,
		// and otherwise is only given the cards.
		mListAdatper = new BizcardAdapter(mActivity, mBizcards, dict);
		mListAdatper.addCusListener = addCusListener;
		if (mListView != null)
			mListView.setAdapter(mListAdatper);
		else {
			mListAdatper.setBizcard(mBizcards);
		}
	}

	@Override
	public void operateHeaderRightButton() {
		if (PermissionFunc.hasBizcardAddPermission(true)) {
			((NameCardActivity) getActivity()).mCardDialog.show();
			MobclickAgentUtils.onEvent(getActivity(), "Newcontact", "新建名片");
		}
	}

	@Override
	protected void operateContextMenu(final AdapterView.AdapterContextMenuInfo info) {
		// The menu item's row id is used as an index into mBizcards, and the card leaves the list
		// and the screen at once, before the delete request answers.
		int menuId = (int) info.id;
		BizCard delBiz = mBizcards.get(menuId);
		mBizcards.remove(delBiz);
		mBizcardScene
				.deleteBizcard(delBiz.id, new DeleteBizcardCallback());
		refreshUI();
		loadEmtView();
	}

	protected StickyListHeadersAdapter getHeadersAdapter() {
		return mListAdatper;
	}

	private void refreshUI() {
		mListAdatper.notifyDataSetChanged();
	}

	protected void loadData() {
		try {
			// On SQLException the trace is printed and both fields keep their previous values,
			// which on the first load means null.
			mCustomers = mContactsScene.queryCustomers();
			mBizcards = mBizcardScene.queryValidBizcard();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private class DeleteBizcardCallback extends HttpCallbackAdapter {

		@Override
		public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
			// A reply that arrives but reports failure is handed to onHttpFailtrue with a null
			// error, so both paths share the token check.
			if (responseContent.isSuccess()) {
				mBizcardScene.deleteBizcradSuccess(responseContent);
			} else {
				onHttpFailtrue(requestId, null, responseContent);
			}
		}

		@Override
		public void onHttpFailtrue(int requestId, Throwable error,
				HttpResponseBaseInfo responseContent) {
			if (!responseContent.isSuccess()) {
				// Only the first error is examined; the invalid-token message closes every
				// activity and signs the user out.
				HttpResponseBaseInfo.Error responseError = responseContent.getErrors().get(0);
				String msgId = responseError.getMessgeId();
				if ("user.token.invalid".equals(msgId)) {
					Toast.makeText(mActivity, "您的账号已在其他设备登录", Toast.LENGTH_LONG)
							.show();
					((NoteApplication) mActivity.getApplication())
							.closeAllActivity();
					MeScene mMeScene = new MeScene(mActivity);
					mMeScene.signOut(mActivity);
				}
			}

		}
	}

	View.OnClickListener addCusListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			BizCard bizcard = (BizCard) v.getTag(R.id.tag_data);

			// From firm detail, a customer is created for the card and prefilled with the firm
			// when one is set, using request code 4. Otherwise the card goes to firm editing,
			// which offers a choice of firm unless the screen came from a firm.
			if (activity.getFrom() == NameCardActivity.IS_FROM_FIRM_DETAIL) {
				Intent intent = new Intent(activity,
						CustomerEditActivity.class);
				intent.putExtra("bellatro.intent.extra.BIZCARD_DATA", bizcard);
				intent.putExtra("bellatro.intent.action.IS_DEIT", true);
				if (activity.getFirm() != null) {

					intent.putExtra("firmId", activity.getFirm().id);
					intent.putExtra("firmName", activity.getFirm()
							.getCompanyName());
				}
				startSlideActivityResult(intent, 4);
			} else {
				JTIntent intent = new JTIntent(getActivity(),
						FirmEditActivity.class);
				intent.putExtra("bellatro.intent.extra.BIZCARD_DATA", bizcard);
				if (activity.getFrom() != NameCardActivity.IS_FROM_FIRM) {
					intent.putExtra("is_show_choose_firm", true);
				}
				startActivityWithSlide(intent);
			}
		}
	};

	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		private Intent intent;

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			mSelectDialog.dismiss();
			switch (position) {
			case 0:
				// Camera: a fresh UUID names the photo file under the account's businessCard path,
				// and the camera is told to write there. The id and path are recorded on
				// mBizCardCallback before launch.
				String mTempBizcardId = StringUtils.getUUID();
				mBizcardPath = ImageManager.getPhotoPath(mActivity,
						"businessCard",
						mAccount.getUid(), mTempBizcardId);
				File bizcardFile = new File(mBizcardPath);
				Uri bizcardUri = Uri.fromFile(bizcardFile);
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra("bellatro.intent.extra.ANIM_RESOURCE", slide_start_anim);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, bizcardUri);
				mBizCardCallback.setBizCardInfo(mTempBizcardId, mBizcardPath,
						false, null);
				// Started on the host activity, so the result for request 12 (and 14 below)
				// reaches the activity's onActivityResult rather than this fragment's.
				mActivity.startActivityForResult(intent, 12);
				MobclickAgentUtils.onEvent(getActivity(), "Photograph", "拍照");
				break;
			case 1:
				// Gallery: picks any image from external media storage; no file path is prepared.
				intent = new Intent(Intent.ACTION_PICK);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				intent.putExtra("bellatro.intent.extra.ANIM_RESOURCE", slide_start_anim);
				mActivity.startActivityForResult(intent, 14);
				MobclickAgentUtils.onEvent(getActivity(), "Selectfromalbum", "从相册选取");
				break;
			}
		}
	};

	// *********************************以下为Fragment HttpCallback方法***********************************//

	@Override
	public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {

	}

	/**
	 * The fragment's own HttpCallback methods do nothing and report request id 0; delete replies
	 * go to DeleteBizcardCallback.
	 */
	@Override
	public void onHttpFailtrue(int requestId, Throwable error,
			HttpResponseBaseInfo responseContent) {

	}

	@Override
	public void onFinish(int requestId) {

	}

	@Override
	public int getRequestId() {
		return 0;
	}

	public void initEmtView(View v) {
		ImageView imgEmt = (ImageView) v.findViewById(R.id.emt_icon);
		TextView txEmt1 = (TextView) v.findViewById(R.id.emt_tx1);
		TextView txEmt2 = (TextView) v.findViewById(R.id.emt_tx2);
		LinearLayout lnEmt = (LinearLayout) v.findViewById(R.id.emt_ln1);
		TextView txEmt3 = (TextView) v.findViewById(R.id.emt_tx3);
		ImageView imgEmt2 = (ImageView) v.findViewById(R.id.emt_icon2);
		// 显示文本
		imgEmt2.setVisibility(View.VISIBLE);
		txEmt3.setVisibility(View.VISIBLE);
		lnEmt.setVisibility(View.VISIBLE);
		imgEmt.setImageResource(R.drawable.img_no_bizcard);
		txEmt1.setText(getString(R.string.no_namecard_yet));
		txEmt2.setText(getString(R.string.new_namecard_hint));
		txEmt3.setText(getString(R.string.newCard));
		// The placeholder's new-card row does the same as the header right button, including its
		// permission check.
		lnEmt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				operateHeaderRightButton();
			}
		});
	}

	public void loadEmtView() {
		// mBizcards must be non-null here. The index bar is hidden together with the list when
		// there are no cards.
		if (mBizcards.size() == 0) {
			empty_layout.setVisibility(View.VISIBLE);
			showIndexBar(false);
			mListView.setVisibility(View.GONE);
		} else {
			empty_layout.setVisibility(View.GONE);
			showIndexBar(true);
			mListView.setVisibility(View.VISIBLE);
		}
	}

}
