/*
 * Shows a paged list of instructs the user sent that are not yet complete, loaded through
 * InstructScene with this fragment as the HTTP callback. onCreate asks for the first page before
 * any view exists. onCreateView builds the adapter over the shared instructs list, and
 * onHttpSuccess parses each page and either replaces the list (page 1) or appends to it. Reaching
 * the bottom asks for the next page until an empty page sets noData, and a failed later page rolls
 * the counter back. The bus stays registered from onCreate to onDestroy so a finished instruct can
 * be removed from the list.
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
import com.bellatro.tcrm.schedule.adapter.MySendUnDoneAdapter;
import com.bellatro.tcrm.schedule.model.Instruct;
import com.bellatro.tcrm.schedule.scenes.InstructScene;
import com.bellatro.tcrm.utils.GsonUtil;
import com.bellatro.tcrm.utils.ToastUtil;
import com.bellatro.tcrm.views.ScrollListView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySendUndoneFragment extends BaseFragment implements HttpCallback {
    private InstructScene mScene;
    private ScrollListView instructList;
    private View emptyLn;
    private ImageView emptyIcon;
    private TextView emptyTv;
    MySendUnDoneAdapter adapter;
    ArrayList<Instruct> instructs;
    /**
     * One-based number of the page last requested; the scroll listener, the retry click and both
     * HTTP callbacks read it, and the callbacks branch on whether it is 1.
     */
    private int page = 1;
    /**
     * Set once a later page comes back empty; from then on bottom scrolls send no request.
     */
    private boolean noData = false;
    /**
     * Server time read from the top-level "currentDate" of the latest response, handed to the
     * adapter and to the detail screen.
     */
    long currentTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NoteApplication.bus.register(this);
        mScene = new InstructScene(getActivity());
        instructs = new ArrayList<Instruct>();
        getHelper().showSimpleLoadDialog();
        // The response handlers touch the views, so they depend on onCreateView having run before
        // this first response arrives.
        loadData(page);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_instrust_list, null);
        instructList = (ScrollListView) view.findViewById(R.id.instruct_list);
        emptyLn = view.findViewById(R.id.ln_empty_instruct);
        emptyIcon = (ImageView) view.findViewById(R.id.empty_icon);
        emptyTv = (TextView) view.findViewById(R.id.empty_tv);
        // The adapter wraps the same list the callbacks fill and starts with a time of 0 until a
        // response supplies currentTime.
        adapter = new MySendUnDoneAdapter(getActivity(), instructs, 0L);
        instructList.setAdapter(adapter);
        instructList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The row position indexes instructs directly, so adapter rows must stay in the
                // list's order.
                Instruct instruct = instructs.get(position);
                intent.setClass(getActivity(), MySendInstructDetailActivity.class);
                intent.putExtra("currentTime", currentTime);
                intent.putExtra("completion", false);
                intent.putExtra("id", instruct.getId());
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });

        instructList.setOnScrollLocListener(new ScrollListView.ScrollLocListener() {

            @Override
            public void OnTopScroll() {

            }

            @Override
            public void OnBottomScroll() {
                // Example: after pages 1 and 2 have loaded, a bottom scroll sets page to 3 and
                // requests it; if page 3 is empty, noData blocks every later request.
                if (!noData) {
                    page++;
                    loadData(page);
                }
            }
        });


        return view;
    }


    private void loadData(int page) {
        mScene.getMySendUndoneInstructs(page, this);
    }

    @Override
    public int getRequestId() {
        return 0;
    }

    @Override
    public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
        // A return code other than 1 is routed to the failure handler with a new Throwable.
        HttpResponseStringInfo responseStringInfo = (HttpResponseStringInfo) responseContent;
        if (responseStringInfo.getRetCode() == 1) {
            String data = responseStringInfo.getData();
            try {
                // Expected shape: an object holding a "data" object with a "datas" array, plus a
                // top-level "currentDate".
                JSONObject jsonData = new JSONObject(data);
                JSONObject dataObj = jsonData.optJSONObject("data");
                currentTime = jsonData.optLong("currentDate");
                JSONArray datas = dataObj.optJSONArray("datas");
                // The first page clears the list before appending, so reloading after a retry does
                // not duplicate rows; an empty first page shows the empty view instead of the
                // list.
                if (page == 1) {
                    instructs.clear();
                    if (datas != null && datas.length() == 0) {
                        emptyIcon.setImageResource(R.drawable.zhilingguanli_empty_icon);
                        emptyTv.setText(getResources().getString(R.string.instruct_empty));
                        emptyLn.setVisibility(View.VISIBLE);
                        // Clearing the listener stops the empty view from acting as the retry
                        // button that an earlier failure installed.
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
                        Toast.makeText(getActivity(), getString(R.string.no_data), Toast.LENGTH_SHORT).show();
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
                // A failed first page turns the whole screen into a retry view whose click shows
                // the loading dialog and requests page 1 again.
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
                    // Undoes the scroll listener's increment so the next bottom scroll asks for
                    // the same page; e.g. page 3 fails, page goes back to 2, and the next scroll
                    // requests 3 again.
                    page--;
                    ToastUtil.makeText(getActivity(), "获取指令列表数据失败");
                }
    }

    @Override
    public void onFinish(int requestId) {
        getHelper().dismissSimpleLoadDialog();
    }

    @Subscribe
    public void onBusEvent(BusEvent busEvent) {
        // When a sent instruct is finished elsewhere, the entry given by the event tag is removed,
        // and the empty icon and text are shown once none remain.
        if (busEvent == BusEvent.Instruct_SendFinish_Event) {
            instructs.remove(busEvent.getTag());
            adapter.notifyDataSetChanged();
            if (instructs.size() == 0) {
                emptyIcon.setImageResource(R.drawable.zhilingguanli_empty_icon);
                emptyTv.setText(getResources().getString(R.string.instruct_empty));
                emptyLn.setVisibility(View.VISIBLE);
                emptyLn.setOnClickListener(null);
            }
        }
    }

    @Override
    public void onDestroy() {
        NoteApplication.bus.unregister(this);
        super.onDestroy();
    }
}
