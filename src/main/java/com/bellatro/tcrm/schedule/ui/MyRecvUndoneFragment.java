/*
 * Lists the current user's received, unfinished instructs page by page and opens
 * MyRecvInstructDetailActivity for a tapped row. onCreate registers on the app bus and requests
 * page 1. Reaching the bottom of the list adds a loading footer and requests the next page, and
 * onFinish removes that footer so a later scroll can load again. Each response appends parsed
 * Instruct objects to instructs, which the adapter displays, and refreshes currentTime from the
 * server. Bus events from the detail screen mark a row read or remove it, using the position the
 * detail screen received.
 */
package com.bellatro.tcrm.schedule.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.BusEvent;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.base.ui.BaseFragment;
import com.bellatro.tcrm.net.HttpCallback;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.schedule.adapter.MyRecvUnDoneAdapter;
import com.bellatro.tcrm.schedule.model.Instruct;
import com.bellatro.tcrm.schedule.scenes.InstructScene;
import com.bellatro.tcrm.utils.GsonUtil;
import com.bellatro.tcrm.utils.Logger;
import com.bellatro.tcrm.utils.ToastUtil;
import com.bellatro.tcrm.views.ScrollListView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRecvUndoneFragment extends BaseFragment implements HttpCallback {
	MyRecvUnDoneAdapter adapter;
	private ScrollListView instructList;
	private TextView footer;
	/**
	 * 1-based number of the last requested page; it is stepped back when a later page fails, so
	 * that page is retried.
	 */
	private int page = 1;
	private InstructScene mScene;
	private long currentTime;
	ArrayList<Instruct> instructs;
	private View emptyLn;
	private ImageView emptyIcon;
	private TextView emptyTv;
	/**
	 * Set once a page after the first comes back empty; it stops further bottom-scroll loads.
	 */
	private boolean noData = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NoteApplication.bus.register(this);
		mScene = new InstructScene(getActivity());
		instructs =  new ArrayList<>();
		getHelper().showSimpleLoadDialog();
		loadData(page);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_instrust_list, null);
		instructList = (ScrollListView) view.findViewById(R.id.instruct_list);
		emptyLn = view.findViewById(R.id.ln_empty_instruct);
		emptyIcon = (ImageView) view.findViewById(R.id.empty_icon);
		emptyTv = (TextView) view.findViewById(R.id.empty_tv);
		footer = new TextView(getActivity());
		footer.setText(R.string.loading);
		adapter = new MyRecvUnDoneAdapter(getActivity(), instructs, 0);
		instructList.setAdapter(adapter);
		instructList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				Instruct instruct = instructs.get(position);

				intent.setClass(getActivity(), MyRecvInstructDetailActivity.class);
				intent.putExtra("id", instruct.getId());
				intent.putExtra("isread", instruct.getIsRead());
				intent.putExtra("currentTime", currentTime);
				// position and finish 0 are echoed back in the bus events that onBusEvent uses to
				// update this row.
				intent.putExtra("position", position);
				intent.putExtra("finish", 0);
				startActivity(intent);
			}
		});
		instructList.setOnScrollLocListener(new ScrollListView.ScrollLocListener() {
			@Override
			public void OnTopScroll() {

			}

			@Override
			public void OnBottomScroll() {
				// The footer doubles as a guard against overlapping requests. It is added here and
				// removed in onFinish, so a second bottom scroll during a load does nothing.
				if (!noData && instructList.getFooterViewsCount() == 0) {
					instructList.addFooterView(footer);
					page++;
					loadData(page);
				}

			}
		});
		return view;
	}

	private void loadData(int curpage) {
		mScene.getMyRecvUndoneInstructs(curpage, this);
	}


	@Override
	public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
		HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
		if (info.getRetCode() == 1) {
			String data = info.getData();

			try {
				JSONObject jsonData = new JSONObject(data);
				JSONObject dataObj = jsonData.optJSONObject("data");

				// currentDate sits beside data at the top level. The adapter and the detail screen
				// use it as the clock for overdue checks.
				currentTime = jsonData.optLong("currentDate");
				JSONArray datas = dataObj.optJSONArray("datas");


				// Page 1 replaces the list and shows the non-clickable empty view when datas is an
				// empty array; a later empty page only marks the end of the data.
				if (page == 1) {
					instructs.clear();
					if (datas != null && datas.length() == 0) {
						emptyIcon.setImageResource(R.drawable.zhilingguanli_empty_icon);
						emptyTv.setText(getResources().getString(R.string.instruct_empty));
						emptyLn.setVisibility(View.VISIBLE);
						emptyLn.setOnClickListener(null);
						instructList.setVisibility(View.GONE);
					} else {
						emptyLn.setOnClickListener(null);
						emptyLn.setVisibility(View.GONE);
						instructList.setVisibility(View.VISIBLE);
					}
				} else {
					if (datas != null && datas.length() == 0) {
						noData = true;
						Toast.makeText(getActivity(), getString(R.string.no_data), Toast.LENGTH_SHORT)
								.show();
					}
				}

				if (datas != null && datas.length() > 0) {
					for (int i = 0; i < datas.length(); i++) {
						Instruct instruct = GsonUtil.json2obj(datas.optJSONObject(i).toString(), Instruct.class);
						instructs.add(instruct);
					}
				}
				adapter.setData(instructs, currentTime);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			onHttpFailtrue(requestId, new Throwable(), responseContent);
		}

	}

	@Override
	public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
		// A page 1 failure shows a refresh view that reloads the same page on click. A later page
		// is rolled back: if page 3 fails, page is left at 2, so the next bottom scroll asks for 3
		// again.
		if (page == 1) {
			emptyIcon.setImageResource(R.drawable.refresh_icon);
			emptyTv.setText(getResources().getString(R.string.instruct_nonetwork));
			emptyLn.setVisibility(View.VISIBLE);
			emptyLn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getHelper().showSimpleLoadDialog();
					loadData(page);
				}
			});
			instructList.setVisibility(View.GONE);
		} else {
			page--;
			ToastUtil.makeText(getActivity(), "获取指令列表数据失败");
		}

	}

	@Override
	public void onFinish(int requestId) {
		getHelper().dismissSimpleLoadDialog();
		if (instructList != null) {
			instructList.removeFooterView(footer);
		}
	}

	@Override
	public int getRequestId() {
		// Only one kind of request is made here, so a fixed id is enough.
		return 0;
	}

	@Subscribe
	public void onBusEvent(BusEvent busEvent) {
		// The tag is the row position sent with the detail Intent, and that row is marked read in
		// place.
		if (busEvent == BusEvent.Instruct_RecvBus_Event) {
			Logger.d("devuser", "position = " + BusEvent.Instruct_RecvBus_Event.getTag());
			instructs.get(BusEvent.Instruct_RecvBus_Event.getTag()).setIsRead(1);
			adapter.notifyDataSetChanged();
		} else if (busEvent == BusEvent.Instruct_Finish_Event) {
			instructs.remove(busEvent.getTag());
			adapter.notifyDataSetChanged();
			// Removing the last row shows the empty view without a reload click.
			if (instructs.size() == 0 ) {
				emptyIcon.setImageResource(R.drawable.zhilingguanli_empty_icon);
				emptyTv.setText(getResources().getString(R.string.instruct_empty));
				emptyLn.setVisibility(View.VISIBLE);
				emptyLn.setOnClickListener(null);

			}
		}
	}

	@Override
	public void onDestroy() {
		// Pairs with the register call in onCreate.
		NoteApplication.bus.unregister(this);
		super.onDestroy();
	}
}
