/*
 * Shows the option items of one dynamic form field as a list and returns the user's choice to the
 * caller. onCreate reads the DynaForm from the "choose_data" extra and the "is_radio" flag,
 * initView sets up the header, and init parses the field's JSON item list, sorts it by sort value
 * and binds it to a RadioAdapter with one of two click listeners. In radio mode a tap returns at
 * once with the form and the single item. In checkbox mode taps toggle items in fids, and the
 * header's confirm button returns the form with every chosen item.
 */
package com.bellatro.tcrm.contacts.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.contacts.adapter.RadioAdapter;
import com.bellatro.tcrm.contacts.scenes.DynaForm;
import com.bellatro.tcrm.contacts.scenes.FieldItemDomain;
import com.bellatro.tcrm.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 单选多选
 */

public class SelectActivity extends BaseActivity {

    private Context context;

    private ListView lv;

    /**
     * Items ticked so far in checkbox mode, in tap order; sent back as "dfItems" on confirm.
     */
    private List<FieldItemDomain> fids = new ArrayList<FieldItemDomain>();

    private View.OnClickListener onRadioListener;

    private View.OnClickListener onCheckboxListener;

    /**
     * Parsed and sorted options that the adapter shows; stays null when the field's item JSON is
     * empty.
     */
    private List<FieldItemDomain> list;

    private RadioAdapter adapter;

    private DynaForm df;

    /**
     * True for single choice; it decides which listener the adapter gets and whether the confirm
     * button shows text.
     */
    private boolean isRadio;

    /**
     * 多选框的数据
     */
    private Intent checkboxData;

    @Override
    protected int getLayoutResource() {
        return R.layout.customer_edit_radio_choose;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        // The form may be absent; then no title is set, data stays empty and no list is parsed.
        df = getIntent().getParcelableExtra("choose_data");
        isRadio = getIntent().getBooleanExtra("is_radio", false);
        String data = "";
        if (df != null) {
            data = df.getFieldItems();
        }
        initView();
        init(data);
    }

    /**
     * 初始化组件
     */
    private void initView() {
        setHeaderLeftButtonAsCancel();
        if (df != null) {
            setHeaderTitle(df.getLabel() + "选择");
        }
        if (isRadio) {
            // Radio mode needs no confirm button because a tap already finishes the screen, so the
            // right button gets empty text.
            setHeaderRightButton("");
        } else {
            setHeaderRightButton("确定");
        }
        lv = (ListView) findViewById(R.id.listView1);
    }

    @Override
    protected void onHeaderRightClick() {
        // checkboxData is created only by a checkbox tap, so pressing confirm before any tap does
        // nothing; after a tap it returns even if every item was unticked again, with an empty
        // dfItems list.
        if (checkboxData != null) {
            checkboxData.putExtra("df", df);
            checkboxData.putParcelableArrayListExtra("dfItems", (ArrayList<? extends Parcelable>) fids);
            setResult(RESULT_OK, checkboxData);
            finish();
        }
    }

    private void init(String data) {

        if (!StringUtils.isEmpty(data)) {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // FieldItemDomain objects rather than maps.
            list = gson.fromJson(data, new TypeToken<List<FieldItemDomain>>() {
            }.getType());
            // Orders items by getSort ascending, e.g. sorts 3, 1, 2 show as 1, 2, 3; equal values
            // keep their parsed order because Collections.sort is stable.
            Collections.sort(list, new SortComparator<FieldItemDomain>());

        }

        onRadioListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row's item is read from the view tag stored under the R.id.text1 key.
                FieldItemDomain fid = (FieldItemDomain) v.getTag(R.id.text1);
                Intent data = new Intent();
                data.putExtra("df", df);
                data.putExtra("dfItem", fid);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        };

        onCheckboxListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FieldItemDomain fid = (FieldItemDomain) v.getTag(R.id.text1);
                boolean isSelector = false;
                // Membership goes by FieldItemDomain's equals, so a second tap on the same item
                // removes it again.
                if (fids.contains(fid)) {
                    fids.remove(fid);
                } else {
                    fids.add(fid);
                    isSelector = true;
                }

                // Copies the new state onto the matching item in list so the adapter draws the
                // tick; indexOf also goes by equals.
                list.get(list.indexOf(fid)).setSelected(isSelector);

                adapter.notifyDataSetChanged();
                // A fresh empty Intent marks that a choice was made; its extras are filled only
                // when confirm is pressed.
                checkboxData = new Intent();
            }
        };
        if (isRadio) {// 单选框
            adapter = new RadioAdapter(context, list, onRadioListener);
        } else {
            adapter = new RadioAdapter(context, list, onCheckboxListener);
        }
        lv.setAdapter(adapter);

    }

    class SortComparator<T> implements Comparator<T> {

        @Override
        public int compare(T t1, T t2) {
            FieldItemDomain df1 = (FieldItemDomain) t1;
            FieldItemDomain df2 = (FieldItemDomain) t2;
            // Returns -1, 1 or 0 from two comparisons; e.g. sorts 5 and 2 give 1, placing the item
            // with 5 after the one with 2.
            return df1.getSort() < df2.getSort() ? -1 : (df1.getSort() > df2.getSort() ? 1 : 0);
        }

    }
}
