/*
 * Lists the locally stored valid business cards and adds new ones by photographing a card or
 * picking an image from the gallery. Either the header right button or the empty-state row opens a
 * two-item dialog: item 0 starts the camera and item 1 starts the picker. onActivityResult then
 * sends the image bytes to BizcardScene.analyzeBizcard with a fresh ParseBizcardCallback. On
 * success the callback builds a BizCard under mTempId and opens BizcardEditActivity. mTempId and
 * the image paths must stay unchanged between starting a capture and the callback; returning from
 * the edit screen reloads the list and rebuilds the views.
 */
package com.bellatro.tcrm.bizcard.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatro.baseframework.app.JTSelectableDialog;
import com.bellatro.baseframework.app.SelectableAdapter;
import com.bellatro.baseframework.util.BitmapUtil;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.app.Constants;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.bizcard.scenes.BizCard;
import com.bellatro.tcrm.bizcard.scenes.BizcardScene;
import com.bellatro.tcrm.contacts.adapter.BizcardAdapter;
import com.bellatro.tcrm.net.HttpCallback;
import com.bellatro.tcrm.net.HttpCallbackAdapter;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.utils.ActivityHelper;
import com.bellatro.tcrm.utils.ImageManager;
import com.bellatro.tcrm.utils.StringUtils;
import com.bellatro.tcrm.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class BizCustomerCardActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private List<BizCard> mBizcards;
	private ListView listView ;
	private BizcardAdapter mListAdatper;
	private BizcardScene mBizcardScene;
	protected JTSelectableDialog mCardDialog;
	protected LinearLayout empty_layout;
	/**
	 * Order matters: the dialog's item position indexes this array, and the listener's switch
	 * treats position 0 as camera and 1 as gallery.
	 */
	private static final Integer[] CREATE_DIALOG_BIZ_LABLES = new Integer[] {
        R.string.text_take_photo_by_camera,
        R.string.text_take_photo_by_gallery,
	};
	private ActivityHelper helper;
	/**
	 * Regenerated for each capture and used twice: in the photo file path and as the id passed to
	 * bizcardResponseSuccess, so the parsed card and its image share one id.
	 */
	private String mTempId;
	private String mBizcardPath;
	/**
	 * Reserved destination for a gallery pick; the picked content is copied here only after the
	 * picker returns.
	 */
	private String mImagePath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadData();
		init();
		loadEmtView();
	}
	private void loadData() {
		try {
			helper = getHelper();	
			mBizcardScene = new BizcardScene(this);
			mBizcards = mBizcardScene.queryValidBizcard();
		} catch (SQLException e) {
			e.printStackTrace();
			// Falling back to an empty list keeps the later adapter and size() check working when
			// the query throws.
			mBizcards = new ArrayList<BizCard>();
		}
	}
	private void init() {
		setHeaderLeftButtonAsBack();
		setHeaderRightButton(R.string.new_button);
		setHeaderTitle(R.string.text_card_list);
		mCardDialog = new JTSelectableDialog(this);
		final SelectableAdapter<Integer> adapter = new SelectableAdapter<Integer>(this, CREATE_DIALOG_BIZ_LABLES);
        mCardDialog.setListAdapter(adapter);
        mCardDialog.setOnItemClickListener(listener);
        ImageView imgEmt = (ImageView) findViewById(R.id.emt_icon);
		TextView txEmt1 = (TextView) findViewById(R.id.emt_tx1);
		TextView txEmt2 = (TextView) findViewById(R.id.emt_tx2);
		final LinearLayout lnEmt = (LinearLayout) findViewById(R.id.emt_ln1);
		TextView txEmt3 = (TextView) findViewById(R.id.emt_tx3);
		ImageView imgEmt1 = (ImageView) findViewById(R.id.emt_icon2);
		imgEmt1.setVisibility(View.VISIBLE);
		imgEmt.setImageResource(R.drawable.img_no_bizcard);
		txEmt1.setText(getString(R.string.no_namecard_yet));
		txEmt2.setText(getString(R.string.new_namecard_hint));
		txEmt3.setText(getString(R.string.newCard));
		// The empty-state row behaves exactly like the header's "new" button, opening the capture
		// dialog.
		lnEmt.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				onHeaderRightClick();
			}
		});
        listView = (ListView)findViewById(R.id.card_list);
        empty_layout = (LinearLayout)findViewById(R.id.empty_layout); 
        mListAdatper = new BizcardAdapter(this, mBizcards, null);
        listView.setAdapter(mListAdatper);
        listView.setOnItemClickListener(this);
	}
	@Override
	protected void onHeaderRightClick() {
		mCardDialog.show();
	}
	@Override
	protected int getLayoutResource() {
		return R.layout.biz_customer_card;
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finishWithSlide();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The card comes from the row view's tag, not from position, so the adapter must have set
		// R.id.tag_data on each row.
		BizCard card = (BizCard) view.getTag(R.id.tag_data);
		Intent intent = new Intent(this, BizcardEditActivity.class);
		intent.setAction("bellatro.intent.action.UPDATE");
		intent.putExtra("bellatro.intent.extra.BIZCARD_DATA", card);
		startSlideActivityResult(intent, Constants.EDIT_CARD);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case Constants.TAKE_CAPTURE_FROM_GALLERY:
			procedureFromGallery(data, new ParseBizcardCallback(),mImagePath);
			break;
		case Constants.TAKE_CAPTURE_FROM_CAMERA:
			procedureFromCamera(new ParseBizcardCallback(), this);
			break;
		case Constants.EDIT_CARD:
			// loadData replaces mBizcards with a new list, and init then builds a new dialog and a
			// new adapter over that list, so an edited or new card shows up.
			loadData();
			mListAdatper.notifyDataSetChanged();
			init();
			loadEmtView();
			break;
		default:
			break;
		}
		
	}
	
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The dialog is dismissed before the capture activity starts.
			mCardDialog.dismiss();
			
			switch (position) {
			case 0:
				scandCard();
				break;

			case 1:
				scandCardFromPic();
				break;

			default:
				break;
			}
		}
	};
	
	private void scandCard() {
		// A new UUID per capture gives each photo its own file, derived together with the account
		// uid by ImageManager.getPhotoPath.
		mTempId = StringUtils.getUUID();
		mBizcardPath = ImageManager.getPhotoPath(this,"businessCard",Account.getAccount(this).getUid(), mTempId);
		File bizcardFile = new File(mBizcardPath);
		Uri bizcardUri = Uri.fromFile(bizcardFile);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra("bellatro.intent.extra.ANIM_RESOURCE", slide_start_anim);
		// With EXTRA_OUTPUT the camera writes the full image to mBizcardPath, so the result
		// intent's data is never read for this request.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, bizcardUri);
		startActivityForResult(intent,Constants.TAKE_CAPTURE_FROM_CAMERA);
	}
	private void scandCardFromPic() {
		mTempId = StringUtils.getUUID();
		mImagePath = ImageManager.getPhotoPath(this,"businessCard",Account.getAccount(this).getUid(), mTempId);
		final Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		intent.putExtra("bellatro.intent.extra.ANIM_RESOURCE", slide_start_anim);
		startActivityForResult(intent,Constants.TAKE_CAPTURE_FROM_GALLERY);
	}
	public void procedureFromCamera(HttpCallback callBack, Context context) {
		
        try {
			// Compresses the saved photo in place before it is read; an IOException is only
			// logged, and the existence check below then decides what happens.
			BitmapUtil.compressBitmap2JPEG(mBizcardPath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		File cardFile = new File(mBizcardPath);
		if (cardFile != null && cardFile.exists()) {
			try {
				final byte[] file;
				Uri uri = Uri.parse("file://"+mBizcardPath);
				file = Utils.getScaleScanCardPictureData(uri, this);
				// The loading dialog shown here is dismissed by ParseBizcardCallback on both
				// success and failure; if an exception is thrown before the request goes out, no
				// dismiss happens.
				helper.showSimpleLoadDialog();
				mBizcardScene.analyzeBizcard(file,callBack);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, "名片解析失败，请重试", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(context, R.string.error_system_camera_take_photo_no_saved,Toast.LENGTH_SHORT).show();
		}
	}


	public void procedureFromGallery(Intent data, HttpCallback callBack, String imagePath) {
		// data is null when the picker was cancelled
		final Uri uri = data == null ? null : data.getData();
		if (uri != null) {
			File file = new File(imagePath);
			// The picked content is copied to mImagePath and the scaled bytes are read from that
			// copy, not from the picker's Uri.
			Utils.saveUriToFile(uri, file, this);
			try {
				final byte[] card = Utils.getScaleScanCardPictureData(Uri.fromFile(file),this);
				helper.showSimpleLoadDialog();
				mBizcardScene.analyzeBizcard(card, callBack);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "名片解析失败，请重试", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, R.string.error_system_gallery_select_photo_no_saved,Toast.LENGTH_SHORT).show();
		}
	}
	public void loadEmtView() {
		// An empty list shows the empty-state layout and hides the list; otherwise the reverse.
		if (mBizcards.size() == 0) {
			empty_layout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			empty_layout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Inner class so it can reach helper, mBizcardScene and mTempId of the activity that started
	 * the request.
	 */
	public class ParseBizcardCallback extends HttpCallbackAdapter {
		@Override
		public void onHttpSuccess(int requestId,HttpResponseBaseInfo responseContent) {
			helper.dismissSimpleLoadDialog();
			parseBizcradSuccess(responseContent);
		}

		@Override
		public void onHttpFailtrue(int requestId, Throwable error,HttpResponseBaseInfo responseContent) {
			helper.dismissSimpleLoadDialog();
			Toast.makeText(BizCustomerCardActivity.this, R.string.scan_biz_card_failure, Toast.LENGTH_SHORT).show();
		}

		private void parseBizcradSuccess(HttpResponseBaseInfo responseContent) {

			BizCard bizcard = mBizcardScene.bizcardResponseSuccess(responseContent,mTempId);
			// A recognition status of 0 only shows the failure toast; the edit screen still opens
			// with whatever card came back.
			if (bizcard.getRecognitionStatus() == 0) {
				Toast.makeText(BizCustomerCardActivity.this, R.string.scan_biz_card_failure, Toast.LENGTH_SHORT).show();
			}
			Intent intent = new Intent(BizCustomerCardActivity.this,BizcardEditActivity.class);
			intent.putExtra("bellatro.intent.extra.BIZCARD_DATA",bizcard);
			// Started with EDIT_CARD so that returning from the editor reloads the list in
			// onActivityResult.
			startSlideActivityResult(intent, Constants.EDIT_CARD);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);// 打开Activity的动画效果
		}

	}
}
