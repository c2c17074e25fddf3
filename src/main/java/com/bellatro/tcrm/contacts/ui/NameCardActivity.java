/*
 * Shows a business-card list and lets the user add a card by camera or gallery, sends the image
 * for recognition and then opens an edit screen with the recognized card. The header's right
 * button opens a two-item dialog if the permission check passes. The chosen item reserves a new id
 * and file path in mCardId/mCardPath and starts the picker with a request code. onActivityResult
 * maps that code to procedureFromCamera or procedureFromGallery, which scale the image and call
 * analyzeBizcard with a ParseBizcardCallback. On success that callback builds a BizCard under
 * mCardId and opens FirmEditActivity or BizcardEditActivity.
 */
package com.bellatro.tcrm.contacts.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.bellatro.baseframework.app.JTSelectableDialog;
import com.bellatro.baseframework.app.SelectableAdapter;
import com.bellatro.baseframework.util.BitmapUtil;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.app.BusEvent;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.biz.scenes.Dict;
import com.bellatro.tcrm.bizcard.scenes.BizCard;
import com.bellatro.tcrm.bizcard.scenes.BizcardScene;
import com.bellatro.tcrm.bizcard.ui.BizcardEditActivity;
import com.bellatro.tcrm.firm.scenes.Firm;
import com.bellatro.tcrm.firm.ui.FirmEditActivity;
import com.bellatro.tcrm.net.HttpCallback;
import com.bellatro.tcrm.net.HttpCallbackAdapter;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.permission.scene.PermissionFunc;
import com.bellatro.tcrm.utils.ImageManager;
import com.bellatro.tcrm.utils.MobclickAgentUtils;
import com.bellatro.tcrm.utils.StringUtils;
import com.bellatro.tcrm.utils.Utils;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.IOException;

public class NameCardActivity extends BaseActivity implements
		BaseContactsListFragment.BizCardCallback {

	// 名片扫描结果反馈的接口
	public interface BizCard2Callback {
		/**
		 * Delivers a card that another screen has picked or scanned; setBizCardInfo forwards the
		 * list fragment's callback here unchanged.
		 */
		void setBizCardInfo2(String cardId, String cardPath, boolean isNewC,
				Dict dict);
	}

	/**
	 * These two values act both as row positions in the picker dialog (0 camera, 1 gallery) and as
	 * ParseBizcardCallback modes (card folder vs. new customer).
	 */
	private static final int BIZCARD_CARD = 0;
	private static final int BIZCARD_CUS = 1;

	/**
	 * Intent extra key read in onCreate, where an absent extra falls back to IS_FROM_FIRM; other
	 * classes read the value through getFrom.
	 */
	public static final String IS_FROM = "from";
	public static final int IS_FROM_FIRM = 0;// 从企业进入；
	public static final int IS_FROM_FIRM_DETAIL = 1;// 从企业详情进入；
	public static final int IS_FROM_INDEX = 2;// 主页扫描进入；
	public static final int IS_FROM_CUSTOMER = 2;// 从新建客户进入；

	/**
	 * Read from the application singleton once, in onCreate; when it is null, setBizCardInfo drops
	 * results.
	 */
	private BizCard2Callback bizCard2Callback;
	private int from;
	private Firm firm;
	protected JTSelectableDialog mCardDialog;
	/**
	 * Order must match BIZCARD_CARD and BIZCARD_CUS, because bizListener switches on the clicked
	 * row position.
	 */
	private static final Integer[] CREATE_DIALOG_BIZ_LABLES = {
			R.string.text_take_photo_by_camera,
			R.string.text_take_photo_by_gallery };

	/**
	 * Set just before a picker is launched and read again in onActivityResult and the parse
	 * callback; saved in onSaveInstanceState so they survive the activity being recreated while
	 * the camera or gallery is in front.
	 */
	private String mCardId;
	private String mCardPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so onBusEvent can close this screen while
		// it exists.
		NoteApplication.bus.register(this);
		if (savedInstanceState != null) {
			mCardId = savedInstanceState.getString("card_id");
			mCardPath = savedInstanceState.getString("card_path");
		}
		bizCard2Callback = NoteApplication.getInstance().bizCard2Callback;
		from = getIntent().getIntExtra(IS_FROM, IS_FROM_FIRM);
		firm = getIntent().getParcelableExtra("firm");
		// initDialog must run during creation because onHeaderRightClick calls show on
		// mCardDialog.
		initView();
		initDialog();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("card_id", mCardId);
		outState.putString("card_path", mCardPath);
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_namecard;
	}

	private void initView() {
		setHeaderLeftButtonAsBack();
		setHeaderTitle("名片夹");
		setHeaderRightButton("添加");
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		BizcardFragment fragment = new BizcardFragment();
		// 添加
		fragmentTransaction.add(R.id.NamecardContainer, fragment);
		// 提交
		fragmentTransaction.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		NoteApplication.bus.unregister(this);
	}

	/**
	 * Passes a card chosen in the list fragment on to bizCard2Callback, if one is set.
	 */
	@Override
	public void setBizCardInfo(String cardId, String cardPath, boolean isNewC,
			Dict dict) {
		if (bizCard2Callback != null) {
			bizCard2Callback.setBizCardInfo2(cardId, cardPath, isNewC, dict);
		}
	}

	public int getFrom() {
		return from;
	}

	public Firm getFirm() {
		return firm;
	}

	@Override
	protected void onHeaderRightClick() {
		super.onHeaderRightClick();
		if (PermissionFunc.hasBizcardAddPermission(true)) {
			mCardDialog.show();
			MobclickAgentUtils.onEvent(this,
					"ScanningBusinessCards",
					"扫描名片");
		}
	}

	/**
	 * 选择Dialog
	 */
	public void initDialog() {
		// The adapter holds string resource ids, one per dialog row.
		SelectableAdapter<Integer> bizaAdapter = new SelectableAdapter<Integer>(
				this, CREATE_DIALOG_BIZ_LABLES);
		mCardDialog = new JTSelectableDialog(this);
		mCardDialog.setListAdapter(bizaAdapter);
		mCardDialog.setOnItemClickListener(bizListener);
	}

	private final AdapterView.OnItemClickListener bizListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The dialog is dismissed before the picker starts, whichever row was tapped.
			mCardDialog.dismiss();
			switch (position) {
			case BIZCARD_CARD:
				scandCard(false);
				MobclickAgentUtils.onEvent(NameCardActivity.this,
						"Photograph",
						"拍照");
				break;
			case BIZCARD_CUS:
				scandCardFromPic();
				MobclickAgentUtils.onEvent(NameCardActivity.this,
						"Selectfromalbum",
						"从相册选取");
				break;
			}

		}
	};

	/**
	 * 拍照
	 * 
	 * @param isNewCustomer
	 *            是否是新建客户扫描名片
	 */
	private void scandCard(boolean isNewCustomer) {
		// A fresh UUID per capture names the photo file and is stored as mCardId, which
		// parseBizcradSuccess later hands to bizcardResponseSuccess, so the card and its photo
		// share one id.
		String mTempBizcardId = StringUtils.getUUID();
		String mBizcardPath = ImageManager.getPhotoPath(this,
				"businessCard", Account.getAccount(this).getUid(),
				mTempBizcardId);
		final File bizcardFile = new File(mBizcardPath);
		final Uri bizcardUri = Uri.fromFile(bizcardFile);

		// EXTRA_OUTPUT makes the camera write the full image to bizcardUri, so the result intent
		// is not read; procedureFromCamera opens the file at mCardPath instead.
		final Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		intent.putExtra("bellatro.intent.extra.ANIM_RESOURCE",
				slide_start_anim);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, bizcardUri);

		// Stored before launch because the result arrives in a later callback, possibly after
		// recreation.
		mCardId = mTempBizcardId;
		mCardPath = mBizcardPath;

		// Request 13 leads to the new-customer flow (BIZCARD_CUS) and request 12 to the
		// card-folder flow (BIZCARD_CARD).
		if (isNewCustomer) {
			startActivityForResult(intent, 13);
		} else {
			startActivityForResult(intent, 12);
		}
	}

	/**
	 * 从图库选取图片
	 */
	private void scandCardFromPic() {
		// Reserves a local path that procedureFromGallery fills with a copy of the picked image.
		String mTempId = StringUtils.getUUID();
		String mImagePath = ImageManager.getPhotoPath(this,
				"businessCard", Account.getAccount(this).getUid(), mTempId);

		mCardId = mTempId;
		mCardPath = mImagePath;

		// ACTION_PICK returns the chosen image's URI in the result intent's data, which request 14
		// hands to procedureFromGallery.
		final Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		intent.putExtra("bellatro.intent.extra.ANIM_RESOURCE",
				slide_start_anim);
		startActivityForResult(intent, 14);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, such as a cancel, returns without parsing anything.
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		case 12:
			procedureFromCamera(new ParseBizcardCallback(BIZCARD_CARD), this);
			break;
		case 13:
			procedureFromCamera(new ParseBizcardCallback(BIZCARD_CUS), this);
			break;
		case 14:
			// Gallery picks always use the card-folder mode.
			procedureFromGallery(data, new ParseBizcardCallback(BIZCARD_CARD),
					mCardPath);
			break;
		}
	}

	/**
	 * 拍照的执行方法
	 * 
	 * @param callBack
	 */
	public void procedureFromCamera(HttpCallback callBack, Context context) {
		try {
			// Recompresses the captured photo to JPEG in place before reading it; an IOException
			// is only logged and the flow continues.
			BitmapUtil.compressBitmap2JPEG(mCardPath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (mCardPath != null) {
			File cardFile = new File(mCardPath);
			// The camera can report RESULT_OK without writing the file, so existence is checked
			// before reading.
			if (cardFile != null && cardFile.exists()) {
				try {
					final Uri uri = Uri.parse("file://"
							+ mCardPath);
					byte[] file = Utils.getScaleScanCardPictureData(uri, this);
					// The loading dialog is shown only once the scaled bytes exist;
					// ParseBizcardCallback dismisses it on success and on failure.
					getHelper().showSimpleLoadDialog();
					new BizcardScene(this).analyzeBizcard(file, callBack);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(
							context,
							getResources().getString(
									R.string.bad_net_try_again_later),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context,
						R.string.error_system_camera_take_photo_no_saved,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 从相册中取的执行方法
	 * 
	 * @param data
	 * @param callBack
	 */
	public void procedureFromGallery(Intent data, HttpCallback callBack,
			String imagePath) {
		final Uri uri = data.getData();
		if (uri != null) {
			final File file = new File(imagePath);
			// Copies the picked content into the reserved local file so scaling reads a plain file
			// path, just as the camera path does.
			Utils.saveUriToFile(uri, file, this);

			try {
				final byte[] card = Utils.getScaleScanCardPictureData(
						Uri.fromFile(file), this);
				getHelper().showSimpleLoadDialog();
				new BizcardScene(this).analyzeBizcard(card, callBack);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "名片解析失败，请重试", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this,
					R.string.error_system_gallery_select_photo_no_saved,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Subscribe
	public void onBusEvent(BusEvent event) {
		if (event == BusEvent.New_Customer_Close_NameCard) {
			finish();
		}
	}

	/**
	 * Carries the mode chosen when the picker was launched, because the HTTP response itself does
	 * not say which flow started it.
	 */
	public class ParseBizcardCallback extends HttpCallbackAdapter {

		private int request;

		public ParseBizcardCallback(int request) {
			this.request = request;
		}

		@Override
		public void onHttpSuccess(int requestId,
				HttpResponseBaseInfo responseContent) {
			// Both modes dismiss the loading dialog and then parse; they differ only in the screen
			// opened afterwards.
			switch (request) {
			case BIZCARD_CARD:
				getHelper().dismissSimpleLoadDialog();
				parseBizcradSuccess(responseContent, BIZCARD_CARD);
				break;
			case BIZCARD_CUS:
				getHelper().dismissSimpleLoadDialog();
				parseBizcradSuccess(responseContent, BIZCARD_CUS);
				break;
			}
		}

		@Override
		public void onHttpFailtrue(int requestId, Throwable error,
				HttpResponseBaseInfo responseContent) {
			getHelper().dismissSimpleLoadDialog();
			Toast.makeText(NameCardActivity.this,
					R.string.bad_net_try_again_later, Toast.LENGTH_SHORT)
					.show();
		}

		private void parseBizcradSuccess(HttpResponseBaseInfo responseContent,
				int type) {
			// Uses the mCardId of the current pick, so a second scan started before this response
			// arrives would replace the id used here.
			BizCard bizcard = new BizcardScene(NameCardActivity.this)
					.bizcardResponseSuccess(responseContent, mCardId);
			// Recognition status 0 only shows a failure toast; the editor still opens so the card
			// can be filled in by hand.
			if (bizcard.getRecognitionStatus() == 0) {
				Toast.makeText(NameCardActivity.this,
						R.string.scan_biz_card_failure, Toast.LENGTH_SHORT)
						.show();
			}
			// The new-customer mode opens the firm editor with firm selection enabled; the other
			// mode opens the card editor marked as not a new customer, with a slide transition;
			// both use request code 6.
			if (type == BIZCARD_CUS) {// 从新建客户扫描名片
				Intent intent = new Intent(NameCardActivity.this,
						FirmEditActivity.class);
				intent.putExtra("bellatro.intent.extra.BIZCARD_DATA",
						bizcard);
				intent.putExtra("is_show_choose_firm", true);
				startActivityForResult(intent, 6);
			} else {
				Intent intent = new Intent(NameCardActivity.this,
						BizcardEditActivity.class);
				intent.putExtra("bellatro.intent.extra.BIZCARD_DATA",
						bizcard);
				if (type == BIZCARD_CARD) {// 从名片夹扫描名片
					intent.putExtra(
							"bellatro.intent.action.IS_NEW_CUSTOMER",
							false);
				}
				startActivityForResult(intent, 6);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		}
	}

}
