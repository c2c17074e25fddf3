/*
 * Binds one day's mixed event list to list rows using two row layouts. Tasks show a time, a
 * description, an optional business line and a completion checkbox, and customers show a birthday
 * line with an avatar. getItemViewType picks the layout. Each layout keeps its own view holder in
 * the row's tag, so recycled rows skip the view lookups. Ticking a task's checkbox changes that
 * task in place, redraws the rows and saves the task through TaskScene.
 */
package com.bellatro.tcrm.schedule.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.biz.scenes.Biz;
import com.bellatro.tcrm.contacts.scenes.Customer;
import com.bellatro.tcrm.task.scenes.Task;
import com.bellatro.tcrm.task.scenes.TaskScene;
import com.bellatro.tcrm.utils.ImageManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CalendarEventAdapter extends BaseAdapter {
    private static final int TYPE_ITEM_VIEW_TASK = 0;
    private static final int TYPE_ITEM_VIEW_CUSTOMER = 1;
    /**
     * The type count must stay above the largest type id, so it is derived from the last one.
     * ListView recycles rows only within the same type.
     */
    private static final int TYPE_ITEM_COUNT = TYPE_ITEM_VIEW_CUSTOMER + 1;

    /**
     * Shared with the caller, not copied. setCalendarEvent must run before the list is shown,
     * since getCount reads this field.
     */
    private List<Object> objects;
    private Context context;
    DisplayImageOptions options;

    private int mGrayColor;
    private int mBlackColor;

    public CalendarEventAdapter(Context context) {
        this.context = context;

        // The default user photo stands in while loading, for an empty address and on failure.
        // Loaded images are cached in memory.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.user_photo)
                .showImageForEmptyUri(R.drawable.user_photo)
                .showImageOnFail(R.drawable.user_photo)
                .cacheInMemory(true)
                .build();

        Resources res =context.getResources();
        mGrayColor = res.getColor(R.color.gray_A4A4A4);
        mBlackColor = res.getColor(R.color.gray_333333);
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public Object getItem(int pos) {
        return objects.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The id is just the position, so it does not stay with an item when the list changes.
        return pos;
    }

    public void setCalendarEvent(List<Object> objects) {
        this.objects = objects;
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_ITEM_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        Object obj = getItem(position);
        // Tasks map to 0 and customers to 1. For any other object, BaseAdapter's default returns
        // 0.
        return obj instanceof Task ? TYPE_ITEM_VIEW_TASK : obj instanceof Customer ? TYPE_ITEM_VIEW_CUSTOMER : super
                .getItemViewType(position);
    }

    @Override
    public View getView(int pos, View view, ViewGroup viewgroup) {
        View itemView = view;
        TaskViewHolder taskViewHolder = null;
        CustomerViewHolder customerViewHolder = null;

        Object obj = objects.get(pos);

        int type = getItemViewType(pos);

        if (type == TYPE_ITEM_VIEW_TASK) {
            if (itemView == null) {
                taskViewHolder = new TaskViewHolder();
                itemView = View.inflate(context, R.layout.item_task_event, null);

                taskViewHolder.mCb = (CheckBox) itemView.findViewById(R.id.task_check);

                taskViewHolder.mTvDate = (TextView) itemView.findViewById(R.id.task_date);
                taskViewHolder.mTvDesc = (TextView) itemView.findViewById(R.id.task_desc);
                taskViewHolder.mTvBiz = (TextView) itemView.findViewById(R.id.task_biz);

                itemView.setTag(taskViewHolder);
            } else {
                // ListView hands back only rows of the same view type, so this tag holds a
                // TaskViewHolder.
                taskViewHolder = (TaskViewHolder) itemView.getTag();
            }

            final Task task = (Task) obj;
            long taskTime = task.getTaskTime();
            // Android's DateFormat reads "k" as the hour from 0 to 23, with no padding. A task at
            // 09:05 shows "9:05", and midnight shows "0:00".
            String date = DateFormat.format("k:mm", taskTime).toString();
            taskViewHolder.mTvDate.setText(date);
            taskViewHolder.mTvDesc.setText(task.getTaskDesc());

            Biz relatedBiz = task.getRelatedBiz();
            if (relatedBiz != null) {
                taskViewHolder.mTvBiz.setVisibility(View.VISIBLE);
                taskViewHolder.mTvBiz.setText("业务：" + relatedBiz.getName());
            } else {
                taskViewHolder.mTvBiz.setVisibility(View.GONE);
            }

            // 待办状态管理
            taskViewHolder.mCb.setTag(task);
            taskViewHolder.mCb.setOnClickListener(taskStatusChangeClickListener);

            if (task.getCompleteStatus().equals("1")) {
                // 待办事项状态为已完成，文字变灰，描述加删除线
                setTextViewStyle(taskViewHolder.mTvDate, mGrayColor, Paint.ANTI_ALIAS_FLAG);
                setTextViewStyle(taskViewHolder.mTvDesc, mGrayColor, Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                setTextViewStyle(taskViewHolder.mTvBiz, mGrayColor, Paint.ANTI_ALIAS_FLAG);
            } else {
                // 待办事项状态为未完成，去除重线
                setTextViewStyle(taskViewHolder.mTvDate, mBlackColor, Paint.ANTI_ALIAS_FLAG);
                setTextViewStyle(taskViewHolder.mTvDesc, mBlackColor, Paint.ANTI_ALIAS_FLAG);
                setTextViewStyle(taskViewHolder.mTvBiz, mBlackColor, Paint.ANTI_ALIAS_FLAG);

            }
            // setChecked does not fire the click listener set above, so binding a row does not
            // save the task again.
            taskViewHolder.mCb.setChecked(task.getCompleteStatus().equals("1"));

        } else if (type == TYPE_ITEM_VIEW_CUSTOMER) {
            if (itemView == null) {
                customerViewHolder = new CustomerViewHolder();
                itemView = View.inflate(context, R.layout.item_event, null);

                customerViewHolder.tvBizName = (TextView) itemView.findViewById(R.id.tvBizName);
                customerViewHolder.tvBizStateNumber = (TextView) itemView.findViewById(R.id.tvBizStateNumber);
                customerViewHolder.ivAvatar = (ImageView) itemView.findViewById(R.id.customer_avatar);

                itemView.setTag(customerViewHolder);
            } else {
                customerViewHolder = (CustomerViewHolder) itemView.getTag();
            }

            Customer info = (Customer) obj;
            String eventName = context.getString(R.string.text_event_birthday, info.getFullName());
            customerViewHolder.tvBizName.setText(eventName);
            customerViewHolder.ivAvatar.setVisibility(View.VISIBLE);
            customerViewHolder.tvBizStateNumber.setVisibility(View.GONE);

            ImageManager.getPhotoPath(context, "avatar", info.uid, info.id);
            // The avatar loads asynchronously and replaces the placeholder once ready.
            ImageLoader.getInstance().displayImage(info.getAvatarurl(), customerViewHolder.ivAvatar, options);
        }
        return itemView;
    }

    /**
     * 根据参数设置文本控件显示的颜色以及特有样式
     *
     * @param textView
     * @param styleFlag
     */
    private void setTextViewStyle(TextView textView, int textColor, int styleFlag) {
        textView.setTextColor(textColor);
        // setFlags replaces every paint flag. Passing only ANTI_ALIAS_FLAG therefore also clears a
        // strike-through left over on a recycled row.
        textView.getPaint().setFlags(styleFlag);
        textView.invalidate();
    }

    private View.OnClickListener taskStatusChangeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CheckBox cb = (CheckBox) v;
            // The checkbox has already toggled when a click listener runs, so isChecked is the new
            // state: ticked maps to "1" and unticked to "0".
            boolean isChecked = cb.isChecked();
            Task task = (Task) cb.getTag();
            task.setCompleteStatus(isChecked ? "1" : "0");

            // The task is the same object held in the shared list, so redrawing shows its new
            // style before the save below runs.
            notifyDataSetChanged();

            TaskScene.getInstance(context).updateTask(task);
        }
    };

    class CustomerViewHolder {
        public TextView tvBizName;
        public TextView tvBizStateNumber;
        public ImageView ivAvatar;
    }

    class TaskViewHolder {
        public CheckBox mCb;
        public TextView mTvDate;
        public TextView mTvDesc;
        public TextView mTvBiz;
    }
}
