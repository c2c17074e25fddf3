/*
 * Shows check-ins in a pull-to-refresh list in one of two modes, chosen by the boolean "fromFirm"
 * intent extra. In firm mode the rows come from the parcelable "checkins" extra, and the header's
 * right button opens CheckinActivity. Otherwise, CheckinScene fetches the rows with this activity
 * as the HTTP callback. Both paths refill the one checkinfos list the adapter was built over, and
 * swap between the list and an empty-text view. A sign-out click opens CheckoutActivity with the
 * row's CheckinInfo. onResume reloads the data each time the activity returns to the front.
 */
package com.bellatro.tcrm.checkin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.checkin.adapter.CheckinListAdapter;
import com.bellatro.tcrm.checkin.scenes.CheckinInfo;
import com.bellatro.tcrm.checkin.scenes.CheckinScene;
import com.bellatro.tcrm.net.HttpCallback;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.utils.DisplayUtil;
import com.bellatro.tcrm.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChekinListActivity extends BaseActivity implements HttpCallback {

	private PullToRefreshListView mPullRefreshListView;
	private CheckinListAdapter adapter;
	/**
	 * The adapter holds this same instance, so reloads clear and refill it in place and then call
	 * notifyDataSetChanged; assigning a new list would leave the adapter on the old one.
	 */
	private List<CheckinInfo> checkinfos;
	private CheckinScene checkinScene;
	private boolean isFromFirm;
	private TextView textEmpty;

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_checkinlist;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// checkinfos must exist before initView builds the adapter over it, and initView must run
		// before loadData, which uses the views and adapter it sets up.
		checkinScene = new CheckinScene(this);
		checkinfos = new ArrayList<CheckinInfo>();
		isFromFirm = getIntent().getBooleanExtra("fromFirm", false);
		initView();
		loadData();
	}

	private void initView() {
		if (isFromFirm) {
			setHeaderTitle(R.string.checkin);
		} else {
			setHeaderTitle(R.string.checkin_list);
		}

		setHeaderLeftButtonAsBack();
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.checkin_refresh_list);
		textEmpty = (TextView) findViewById(R.id.text_empty);
		if (isFromFirm) {
			setHeaderRightButton("新建");
		}
		// Pulling reloads only in network mode; firm mode's rows come from the intent extra.
		if (!isFromFirm) {
			mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					loadData();
				}
			});
		}

		ListView actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setDividerHeight(DisplayUtil.dip2px(10));
		adapter = new CheckinListAdapter(this, checkinfos, isFromFirm);
		adapter.setOnSignoutClicklistener(signoutClick);
		mPullRefreshListView.setAdapter(adapter);
	}

	@Override
	protected void onHeaderRightClick() {
		Intent intent = new Intent(this, CheckinActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadData();
	}

	private void loadData() {
		if (isFromFirm) {
			// The extra is read again on each call; null or empty shows the empty text and hides
			// the list without clearing it.
			List<CheckinInfo> cs = getIntent().getParcelableArrayListExtra("checkins");
			if (cs != null && cs.size() > 0) {
				checkinfos.clear();
				checkinfos.addAll(cs);
				textEmpty.setVisibility(View.GONE);
				mPullRefreshListView.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
			} else {
				textEmpty.setVisibility(View.VISIBLE);
				mPullRefreshListView.setVisibility(View.GONE);
			}
		} else {
			// The dialog opened here is closed in onFinish.
			getHelper().showSimpleLoadDialog();
			checkinScene.getCheckinList(this);
		}
	}

	View.OnClickListener signoutClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The clicked view's tag must hold a CheckinInfo, passed on as the "checkinfo" extra.
			CheckinInfo info = (CheckinInfo) v.getTag();
			Intent intent = new Intent(ChekinListActivity.this, CheckoutActivity.class);
			intent.putExtra("checkinfo", info);
			startActivity(intent);
		}
	};

	@Override
	public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
		// Data is expected to be a JSON array of objects; each object is turned back into text and
		// mapped to a CheckinInfo by GsonUtil. Null data hides the list without clearing it.
		HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
		String data = info.getData();
		if (data == null) {
			textEmpty.setVisibility(View.VISIBLE);
			mPullRefreshListView.setVisibility(View.GONE);
		} else {
			checkinfos.clear();
			// A JSONException stops the loop but keeps earlier rows: with three entries whose
			// third is not an object, two are shown.
			try {
				JSONArray array = new JSONArray(data);
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					CheckinInfo checkinfo = GsonUtil.json2obj(obj.toString(), CheckinInfo.class);
					checkinfos.add(checkinfo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (checkinfos.size() > 0) {
				textEmpty.setVisibility(View.GONE);
				mPullRefreshListView.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
			} else {
				textEmpty.setVisibility(View.VISIBLE);
				mPullRefreshListView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Failures change nothing on screen, so the previous list and visibility stay.
	 */
	@Override
	public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
	}

	@Override
	public void onFinish(int requestId) {
		// Ends the refresh animation and closes the loading dialog after every load request.
		mPullRefreshListView.onRefreshComplete();
		getHelper().dismissSimpleLoadDialog();
	}

	@Override
	public int getRequestId() {
		return 0;
	}

}
