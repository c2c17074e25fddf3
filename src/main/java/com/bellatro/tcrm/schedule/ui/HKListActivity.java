/*
 * Loads the current account's company product list once through CalendarScene.getHKList and shows
 * each entry's title, product name and image in a ListView. The response's data string is parsed
 * with Gson into HKInfo objects that replace the contents of the shared list, and the adapter,
 * which reads that same list, is then notified. The empty-state view follows the list after every
 * success callback. Images load by URL with one set of display options that caches them and uses a
 * single placeholder.
 */
package com.bellatro.tcrm.schedule.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.base.httpcallback.BaseHttpCallBack;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.net.request.BaseProxy;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.schedule.scenes.CalendarScene;
import com.bellatro.tcrm.schedule.scenes.HKInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 办公第8格：公司的产品信息列表（getcustomer/productList）
 */
public class HKListActivity extends BaseActivity {

	private Context context;
	private ListView listView;
	private View emptyView;
	/**
	 * The only copy of the rows; it is refilled in place rather than replaced, so the adapter
	 * keeps reading the same object.
	 */
	private List<HKInfo> list = new ArrayList<HKInfo>();
	private HKAdapter adapter;
	private DisplayImageOptions options;

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_hk_list;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setHeaderTitle(R.string.office_work_hk);
		setHeaderLeftButtonAsBack();
		listView = (ListView) findViewById(R.id.hk_lv);
		emptyView = findViewById(R.id.hk_empty_tv);
		// One placeholder drawable is used while loading, for an empty URL and on failure; images
		// are cached in memory and on disk.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.work_share_emy)
				.showImageForEmptyUri(R.drawable.work_share_emy).showImageOnFail(R.drawable.work_share_emy)
				.cacheInMemory(true).cacheOnDisk(true).build();
		adapter = new HKAdapter();
		listView.setAdapter(adapter);
		loadData();
	}

	private void loadData() {
		getHelper().showSimpleLoadDialog();
		new CalendarScene(context).getHKList(Account.getAccount(context).getCompanyId(), new BaseHttpCallBack(context) {
			@Override
			public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
				super.onHttpSuccess(requestId, responseContent);
				// The cast expects this request to produce a string response whose data holds the
				// JSON array text.
				HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
				if (info.getRetCode() == 1 && info.getData() != null) {
					// The TypeToken keeps the generic List<HKInfo> type, which a plain class
					// literal would lose to erasure.
					List<HKInfo> data = new Gson().fromJson(info.getData(), new TypeToken<List<HKInfo>>() {
					}.getType());
					// Rows are replaced only when retCode is 1 and data is present; otherwise the
					// list keeps what it had.
					list.clear();
					// A JSON body of "null" parses to null, which leaves the list empty instead of
					// failing.
					if (data != null) {
						list.addAll(data);
					}
					adapter.notifyDataSetChanged();
				}
				// Runs for every success callback, so a retCode other than 1 with no earlier rows
				// still shows the empty view.
				emptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onFinish(int requestId) {
				getHelper().dismissSimpleLoadDialog();
			}
		});
	}

	/**
	 * Holds no data of its own; it reads the activity's list directly, and an item's id is its
	 * position.
	 */
	private class HKAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public HKInfo getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Views are looked up only when a row is inflated; recycled rows reuse the Holder
			// stored in the tag.
			if (convertView == null) {
				holder = new Holder();
				convertView = View.inflate(context, R.layout.hk_list_item, null);
				holder.imgIv = (ImageView) convertView.findViewById(R.id.hk_img_iv);
				holder.titleTv = (TextView) convertView.findViewById(R.id.hk_title_tv);
				holder.productTv = (TextView) convertView.findViewById(R.id.hk_product_tv);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			HKInfo info = getItem(position);
			holder.titleTv.setText(info.getMessageTitle());
			holder.productTv.setText(info.getProductName());
			ImageLoader.getInstance().displayImage(BaseProxy.BASE_IMAGE_URL + info.getMessageImgUrl(), holder.imgIv, options);
			return convertView;
		}
	}

	private class Holder {
		ImageView imgIv;
		TextView titleTv;
		TextView productTv;
	}
}
