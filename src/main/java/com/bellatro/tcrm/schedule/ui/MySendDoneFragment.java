/*
 * Shows the sent instructs that are done as a paged list, loading one page at a time and appending
 * later pages when the list is scrolled to the bottom. onCreate starts the page 1 request,
 * onCreateView builds the list and its listeners, and the HTTP callbacks either fill the shared
 * instructs list or show a retry panel. The fields page and noData hold the paging state: bottom
 * scrolls move page forward, a failed later page moves it back, and an empty later page stops
 * paging. Bus events from the detail screen either mark one row as read or reset paging and reload
 * page 1.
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
import com.bellatro.tcrm.schedule.adapter.MySendDoneAdapter;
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

/**
 * Implements HttpCallback so the requests it starts through InstructScene report back to
 * onHttpSuccess or onHttpFailtrue, and then to onFinish.
 */
public class MySendDoneFragment extends BaseFragment implements HttpCallback {
    private InstructScene mScene;
    private ScrollListView instructList;
    private View emptyLn;
    private ImageView emptyIcon;
    private TextView emptyTv;
    MySendDoneAdapter adapter;
    /**
     * The same list instance is given to the adapter, and click and bus handlers index into it by
     * row position, so it is cleared and appended in place rather than replaced.
     */
    ArrayList<Instruct> instructs;
    /**
     * Server time taken from the latest response's currentDate, passed to the detail screen so it
     * can judge whether an unfinished instruct has expired.
     */
    private long currentTime;
    /**
     * One-based number of the page last requested; a bottom scroll raises it before the request
     * and a failed later page lowers it again.
     */
    private int page = 1;
    /**
     * Set when a later page comes back empty so bottom scrolls stop requesting; only the finish
     * bus event clears it.
     */
    private boolean noData = false;

    @Override

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registration is needed for onBusEvent to receive events, and it is undone in onDestroy.
        NoteApplication.bus.register(this);
        mScene = new InstructScene(getActivity());
        instructs = new ArrayList<Instruct>();
        // The dialog shown here is dismissed in onFinish once the request completes.
        getHelper().showSimpleLoadDialog();
        loadData(page);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.activity_instrust_list, null);
        instructList = (ScrollListView) view.findViewById(R.id.instruct_list);
        emptyLn = view.findViewById(R.id.ln_empty_instruct);
        emptyIcon = (ImageView) view.findViewById(R.id.empty_icon);
        emptyTv = (TextView) view.findViewById(R.id.empty_tv);
        adapter = new MySendDoneAdapter(getActivity(),instructs);
        instructList.setAdapter(adapter);
        instructList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent = new Intent();
                // The row position indexes straight into instructs and is also sent as the
                // position extra, which the detail screen posts back as the event tag so
                // onBusEvent can mark that row read.
                Instruct instruct = instructs.get(position);
                intent.setClass(getActivity(), MySendInstructDetailActivity.class);
                intent.putExtra("id", instruct.getId());
                intent.putExtra("currentTime", currentTime);
                // Tells the detail screen it was opened from the done list, which decides which
                // bus event it posts.
                intent.putExtra("completion", true);
                intent.putExtra("position", position);
                intent.putExtra("isread", instruct.getIsRead());
                startActivity(intent);
            }
        });
        instructList.setOnScrollLocListener(new ScrollListView.ScrollLocListener()
        {
            @Override
            public void OnTopScroll()
            {

            }

            @Override
            public void OnBottomScroll()
            {
                // Example: page 1 is shown and the bottom is reached, so page becomes 2 and page 2
                // is requested; if page 2 comes back empty, noData turns true and later bottom
                // scrolls do nothing.
                if(noData == false)
                {
                    page++;
                    loadData(page);
                }
            }
        });


        return view;
    }

    private void loadData(int page)
    {
        mScene.getMySendDoneInstructs(page,this);
    }

    @Override
    public void onHttpSuccess(final int requestId, HttpResponseBaseInfo responseContent)
    {
        // The cast relies on the scene delivering a string response; a retCode other than 1 is
        // routed to the failure handler with an empty Throwable.
        final HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
        if (info.getRetCode() == 1)
        {
            String data = info.getData();
            try
            {
                JSONObject jsonData = new JSONObject(data);
                // Expects a top-level object holding currentDate and a data object whose datas
                // array carries the instructs.
                JSONObject dataObj = jsonData.optJSONObject("data");
                currentTime = jsonData.optLong("currentDate");
                JSONArray datas = dataObj.optJSONArray("datas");
                if(page == 1)
                {
                    // Page 1 replaces the whole list, so reloading after a finish event does not
                    // duplicate rows.
                    instructs.clear();
                    // The empty panel is shown only when datas is present and has no items; a
                    // missing datas array leaves the list visible.
                    if (datas != null && datas.length() == 0)
                    {
                        emptyIcon.setImageResource(R.drawable.zhilingguanli_empty_icon);
                        emptyTv.setText(getResources().getString(R.string.instruct_empty));
                        emptyLn.setVisibility(View.VISIBLE);
                        emptyLn.setOnClickListener(null);
                        instructList.setVisibility(View.GONE);

                    } else
                    {
                        emptyLn.setOnClickListener(null);
                        emptyLn.setVisibility(View.GONE);
                        instructList.setVisibility(View.VISIBLE);
                    }
                }else
                {
                    if(datas != null && datas.length() == 0)
                    {
                        noData = true;
                        Toast.makeText(getActivity(),getString(R.string.no_data),
                                Toast.LENGTH_SHORT).show();
                    }
                }
                // Each array element is turned back into a string and mapped to an Instruct by
                // Gson, then appended after any rows from earlier pages.
                if (datas != null && datas.length() > 0)
                {
                    for (int i = 0; i < datas.length(); i++)
                    {
                        Instruct instruct = GsonUtil.json2obj((datas.optJSONObject(i).toString()),
                                Instruct.class);
                        instructs.add(instruct);
                    }
                }
                adapter.setData(instructs);
            } catch (JSONException e)
            {
                e.printStackTrace();
                // A parse error is handled like a network failure, so page 1 shows the retry panel
                // and a later page steps page back.
                onHttpFailtrue(requestId, e, responseContent);
            }
        } else
        {
            onHttpFailtrue(requestId, new Throwable(), responseContent);
        }
    }

    @Override
    public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent)
    {
        // On page 1 there is nothing to show, so the list is hidden and the panel becomes a retry
        // button that reloads the same page.
        if(page == 1)
        {
            emptyIcon.setImageResource(R.drawable.refresh_icon);
            emptyTv.setText(getResources().getString(R.string.instruct_nonetwork));
            emptyLn.setVisibility(View.VISIBLE);
            emptyLn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    getHelper().showSimpleLoadDialog();
                    loadData(page);
                }
            });
            instructList.setVisibility(View.GONE);
        }else
        {
            // Undoes the increment from the bottom scroll so the next one asks for the same page
            // again; for example, if page 3 fails, page returns to 2 and the next bottom scroll
            // requests 3 again.
            page--;
            ToastUtil.makeText(getActivity(), "获取指令列表数据失败");
        }
    }

    @Override
    public void onFinish(int requestId)
    {
        getHelper().dismissSimpleLoadDialog();
    }

    @Override
    public int getRequestId()
    {
        return 0;
    }

    @Subscribe
    public void onBusEvent(BusEvent event)
    {
        // The tag holds the row position posted by the detail screen, and that row's isRead is set
        // to 1 so the adapter redraws it as read.
        if (event == BusEvent.Instruct_SendBus_Event)
        {
            Logger.d("kami", "position = " + event.getTag());
            instructs.get(event.getTag()).setIsRead(1);
            adapter.notifyDataSetChanged();
        }else if(event == BusEvent.Instruct_SendFinish_Event)
        {
            // A finish event resets paging and reloads from page 1, clearing noData so scrolling
            // can page again.
            page = 1;
            noData = false;
            getHelper().showSimpleLoadDialog();
            loadData(page);
        }
    }

    @Override
    public void onDestroy()
    {
        NoteApplication.bus.unregister(this);
        super.onDestroy();
    }
}
