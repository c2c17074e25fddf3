/*
 * Binds a list of WorkShareInfo posts to the rows of an Android list view. Each row shows the
 * poster's avatar, name, department and time, the post text, either one large picture or a grid of
 * two to eight thumbnails, and the post's comments as a stack of TextViews. The host passes data
 * through the constructor or setList and assigns the public listener fields. getView attaches
 * those listeners to the row's views and stores on each view, as tags, the data a click handler
 * needs. Rows are recycled, so getView resets the visibility of the views it uses for the current
 * post instead of relying on the layout's defaults. Pictures load asynchronously through the
 * shared ImageLoader, with one option set for content pictures and another for avatars.
 */
package com.bellatro.tcrm.schedule.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.net.request.BaseProxy;
import com.bellatro.tcrm.schedule.scenes.WorkShareInfo;
import com.bellatro.tcrm.utils.BitmapCache;
import com.bellatro.tcrm.utils.StringUtils;
import com.bellatro.tcrm.views.CircleImageView;
import com.bellatro.tcrm.widget.UserNameSpan;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class WorkShareAdapter extends BaseAdapter {
    /**
     * 手指翻动状态
     */
    public static int scroll_state = 0;

    /**
     * Comment rows at indexes 0 to 499 show comments. When a post has more than 500 comments, the
     * TextView at index 500 shows a link-styled label with the total count in place of the 501st
     * comment. A row therefore holds at most 501 comment TextViews.
     */
    public static final int MAX_COMMENT_SHOW_COUNT = 500;

    /**
     * The list is held by reference and read directly by getCount and getItem. It must be
     * non-null, and any change made to it needs notifyDataSetChanged before the list view shows
     * it.
     */
    private List<WorkShareInfo> mlist;

    private Context mContext;

    /**
     * Built once in the constructor and reused on every bind: options for post pictures,
     * user_options for avatars.
     */
    DisplayImageOptions options;
    DisplayImageOptions user_options;
    BitmapCache bitmapCache;

    /**
     * Each listener field is read inside getView whenever a row is bound. A handler assigned later
     * only reaches rows bound after that. This handler receives the txContent view itself.
     */
    public View.OnLongClickListener OnContentLongClickListener;

    /**
     * The clicked avatar or name view carries the poster's uid as its plain tag.
     */
    public View.OnClickListener onUserClickListener;
    /**
     * Grid tiles carry the post's whole String[] of picture URLs as their tag. The single large
     * picture carries the picUrl String.
     */
    public View.OnClickListener onImageClick;
    /**
     * Set on the comment button, whose post is stored under the R.id.tag_data_t key.
     */
    public View.OnClickListener commentClickListener;
    /**
     * Set on every comment TextView and on the show-all label. The two are told apart by their
     * R.id.tag_show tag.
     */
    public View.OnClickListener mActionCommentItOnClickListener;

    /**
     * The context is kept to inflate row layouts and comment TextViews in getView.
     */
    public WorkShareAdapter(Context context, List<WorkShareInfo> list) {
        this.mlist = list;
        this.mContext = context;

        // The same placeholder is shown while loading, for an empty URI and on failure. The
        // picture is cached in memory and on disk, so scrolling back to a row redisplays it
        // without downloading it again.
        options = new DisplayImageOptions.Builder() //
                .showImageOnLoading(R.drawable.image_default) //
                .showImageForEmptyUri(R.drawable.image_default) //
                .showImageOnFail(R.drawable.image_default) //
                .cacheOnDisk(true).cacheInMemory(true).build();

        // Same caching policy for avatars, but with the user_photo drawable as placeholder, so a
        // missing or failed avatar still fills the circle.
        user_options = new DisplayImageOptions.Builder() //
                .showImageOnLoading(R.drawable.user_photo).showImageForEmptyUri(R.drawable.user_photo) //
                .showImageOnFail(R.drawable.user_photo).cacheOnDisk(true).cacheInMemory(true).build();

    }

    /**
     * Replaces the list reference without copying it. It then notifies observers, so the visible
     * rows are rebound through getView with the new data.
     */
    public void setList(List<WorkShareInfo> list) {
        mlist = list;
        notifyDataSetChanged();
    }

    /**
     * Reads the size of the current list. A null list throws NullPointerException here, so neither
     * the constructor nor setList may receive null.
     */
    @Override
    public int getCount() {
        return mlist.size();
    }

    @Override
    public WorkShareInfo getItem(int position) {
        return mlist.get(position);
    }

    /**
     * The position doubles as the id, so ids are not stable. After setList, the same id can refer
     * to a different post.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches a row's child views in the row's tag, so findViewById runs once per inflated row
     * instead of on every bind. imgContent1 to imgContent4 serve the first grid row (lnGroup).
     * imgContent5 to imgContent8 are used only when lnGroup2 is shown.
     */
    class ViewHolder {
        CircleImageView imgIcon;
        TextView txName, txInfo, txContent;
        LinearLayout lnComments;
        ViewGroup mCommentsContainer;
        ImageView imgContent1;
        ImageView imgContent2;
        ImageView imgContent3;
        ImageView imgContent4;
        ImageView imgContent5;
        ImageView imgContent6;
        ImageView imgContent7;
        ImageView imgContent8;
        LinearLayout lnGroup;
        LinearLayout lnGroup2;
        ImageView imgContent;
        Button btComment;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to recycle, so a row is inflated without a
        // parent, its children are looked up once, and the holder is attached. Otherwise the
        // holder comes from the tag, and every view still shows the previous post until it is
        // overwritten below.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_workshare, null);
            holder.imgIcon = (CircleImageView) convertView.findViewById(R.id.user_icon);
            holder.txName = (TextView) convertView.findViewById(R.id.txName);
            holder.txInfo = (TextView) convertView.findViewById(R.id.txInfo);
            holder.txContent = (TextView) convertView.findViewById(R.id.txContent);
            holder.imgContent = (ImageView) convertView.findViewById(R.id.imgContent);
            holder.lnGroup = (LinearLayout) convertView.findViewById(R.id.lnGroup);
            holder.imgContent1 = (ImageView) convertView.findViewById(R.id.imgContent1);
            holder.imgContent2 = (ImageView) convertView.findViewById(R.id.imgContent2);
            holder.imgContent3 = (ImageView) convertView.findViewById(R.id.imgContent3);
            holder.imgContent4 = (ImageView) convertView.findViewById(R.id.imgContent4);

            holder.lnGroup2 = (LinearLayout) convertView.findViewById(R.id.lnGroup2);
            holder.imgContent5 = (ImageView) convertView.findViewById(R.id.imgContent5);
            holder.imgContent6 = (ImageView) convertView.findViewById(R.id.imgContent6);
            holder.imgContent7 = (ImageView) convertView.findViewById(R.id.imgContent7);
            holder.imgContent8 = (ImageView) convertView.findViewById(R.id.imgContent8);

            holder.btComment = (Button) convertView.findViewById(R.id.btComment);
            holder.lnComments = (LinearLayout) convertView.findViewById(R.id.lnComment);
            holder.mCommentsContainer = (ViewGroup) convertView.findViewById(R.id.comments_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final WorkShareInfo work = getItem(position);
        final ImageLoader mLoader = ImageLoader.getInstance();

        // Avatar and picture URLs are built by prefixing BaseProxy.BASE_IMAGE_URL to the post's
        // relative paths.
        mLoader.displayImage(BaseProxy.BASE_IMAGE_URL + work.avatarUrl, holder.imgIcon, user_options);
        holder.txName.setText(work.userName);
        // Department and display time are joined with one space, e.g. a department "Sales" and
        // time "10:30" give "Sales 10:30".
        holder.txInfo.setText(work.department + " " + work.showCreateTime);
        holder.txContent.setText(work.content);

        holder.txContent.setOnLongClickListener(OnContentLongClickListener);

        // The uid is stored on both the avatar and the name, so onUserClickListener finds the user
        // whichever of the two was tapped.
        holder.imgIcon.setTag(work.uid);
        holder.imgIcon.setOnClickListener(onUserClickListener);

        holder.txName.setTag(work.uid);
        holder.txName.setOnClickListener(onUserClickListener);

        // An empty picUrl means no pictures, so all three picture containers are hidden; a
        // recycled row from a post with pictures then shows none. The grid branch reads
        // picUrlList.length, so picUrlList must be non-null whenever picUrl is non-empty.
        if (StringUtils.isEmpty(work.picUrl)) {
            holder.imgContent.setVisibility(View.GONE);
            holder.lnGroup.setVisibility(View.GONE);
            holder.lnGroup2.setVisibility(View.GONE);
        } else {
            // A single picture goes into the large imgContent view, loaded from picUrl itself
            // rather than picUrlList[0], and both grid rows are hidden.
            if (work.picUrlList.length == 1) {
                holder.imgContent.setVisibility(View.VISIBLE);
                holder.lnGroup.setVisibility(View.GONE);
                holder.lnGroup2.setVisibility(View.GONE);
                mLoader.displayImage(BaseProxy.BASE_IMAGE_URL + work.picUrl, holder.imgContent, options);
            } else {
                // Two or more pictures hide the single view, show the first grid row, and hide the
                // second row; only the five-to-eight branches reopen it. With 6 pictures, tiles 1
                // to 4 fill lnGroup, tiles 5 and 6 show in lnGroup2, and tiles 7 and 8 are
                // INVISIBLE.
                holder.imgContent.setVisibility(View.GONE);
                holder.lnGroup.setVisibility(View.VISIBLE);
                holder.lnGroup2.setVisibility(View.GONE);
                if (work.picUrlList.length == 2) {
                    holder.imgContent1.setVisibility(View.VISIBLE);
                    holder.imgContent2.setVisibility(View.VISIBLE);
                    // Unused tiles are set INVISIBLE rather than GONE, which keeps each empty
                    // slot's space in its row. Slots 5 to 8 are not reset in the two-to-four
                    // cases; they stay hidden because their container lnGroup2 is GONE.
                    holder.imgContent3.setVisibility(View.INVISIBLE);
                    holder.imgContent4.setVisibility(View.INVISIBLE);

                    // Each tile gets the whole URL array as its tag, not its own URL, so
                    // onImageClick receives all of the post's pictures. The tag alone does not say
                    // which tile was tapped.
                    holder.imgContent1.setTag(work.picUrlList);
                    holder.imgContent1.setOnClickListener(onImageClick);

                    holder.imgContent2.setTag(work.picUrlList);
                    holder.imgContent2.setOnClickListener(onImageClick);

                    mLoader.displayImage(BaseProxy.BASE_IMAGE_URL + work.picUrlList[0], holder.imgContent1, options);
                    mLoader.displayImage(BaseProxy.BASE_IMAGE_URL + work.picUrlList[1], holder.imgContent2, options);

                } else if (work.picUrlList.length == 3) {

                    holder.imgContent1.setVisibility(View.VISIBLE);
                    holder.imgContent2.setVisibility(View.VISIBLE);
                    holder.imgContent3.setVisibility(View.VISIBLE);
                    holder.imgContent4.setVisibility(View.INVISIBLE);

                    holder.imgContent1.setTag(work.picUrlList);
                    holder.imgContent1.setOnClickListener(onImageClick);

                    holder.imgContent2.setTag(work.picUrlList);
                    holder.imgContent2.setOnClickListener(onImageClick);

                    holder.imgContent3.setTag(work.picUrlList);
                    holder.imgContent3.setOnClickListener(onImageClick);

                    mLoader.displayImage(BaseProxy.BASE_IMAGE_URL + work.picUrlList[0], holder.imgContent1, options);
                    mLoader.displayImage(BaseProxy.BASE_IMAGE_URL + work.picUrlList[1], holder.imgContent2, options);
                    mLoader.displayImage(BaseProxy.BASE_IMAGE_URL + work.picUrlList[2], holder.imgContent3, options);

                } else if (work.picUrlList.length == 4) {
                    // Four pictures fill the first row exactly; the second row stays GONE.
                    holder.imgContent1.setVisibility(View.VISIBLE);
                    holder.imgContent2.setVisibility(View.VISIBLE);
                    holder.imgContent3.setVisibility(View.VISIBLE);
                    holder.imgContent4.setVisibility(View.VISIBLE);

                    holder.imgContent1.setTag(work.picUrlList);
                    holder.imgContent1.setOnClickListener(onImageClick);

                    holder.imgContent2.setTag(work.picUrlList);
                    holder.imgContent2.setOnClickListener(onImageClick);

                    holder.imgContent3.setTag(work.picUrlList);
                    holder.imgContent3.setOnClickListener(onImageClick);

                    holder.imgContent4.setTag(work.picUrlList);
                    holder.imgContent4.setOnClickListener(onImageClick);

                    mLoader.displayImage(BaseProxy.BASE_IMAGE_URL + work.picUrlList[0], holder.imgContent1, options);
                    mLoader.displayImage(BaseProxy.BASE_IMAGE_URL + work.picUrlList[1], holder.imgContent2, options);
                    mLoader.displayImage(BaseProxy.BASE_IMAGE_URL + work.picUrlList[2], holder.imgContent3, options);
                    mLoader.displayImage(BaseProxy.BASE_IMAGE_URL + work.picUrlList[3], holder.imgContent4, options);
                } else if (work.picUrlList.length == 5) {
                    // Five to eight pictures open the second row. Because a recycled row may have
                    // shown any count before, all eight tiles get an explicit visibility in each
                    // of these branches.
                    holder.lnGroup2.setVisibility(View.VISIBLE);
                    holder.imgContent1.setVisibility(View.VISIBLE);
                    holder.imgContent2.setVisibility(View.VISIBLE);
                    holder.imgContent3.setVisibility(View.VISIBLE);
                    holder.imgContent4.setVisibility(View.VISIBLE);
                    holder.imgContent5.setVisibility(View.VISIBLE);
                    holder.imgContent6.setVisibility(View.INVISIBLE);
                    holder.imgContent7.setVisibility(View.INVISIBLE);
                    holder.imgContent8.setVisibility(View.INVISIBLE);

                    holder.imgContent1.setTag(work.picUrlList);
                    holder.imgContent1.setOnClickListener(onImageClick);

                    holder.imgContent2.setTag(work.picUrlList);
                    holder.imgContent2.setOnClickListener(onImageClick);

                    holder.imgContent3.setTag(work.picUrlList);
                    holder.imgContent3.setOnClickListener(onImageClick);

                    holder.imgContent4.setTag(work.picUrlList);
                    holder.imgContent4.setOnClickListener(onImageClick);

                    holder.imgContent5.setTag(work.picUrlList);
                    holder.imgContent5.setOnClickListener(onImageClick);

                    mLoader.displayImage(BaseProxy.BASE_IMAGE_URL + work.picUrlList[0], holder.imgContent1, options);
                    mLoader.displayImage(BaseProxy.BASE_IMAGE_URL + work.picUrlList[1], holder.imgContent2, options);
                    mLoader.displayImage(BaseProxy.BASE_IMAGE_URL + work.picUrlList[2], holder.imgContent3, options);
                    mLoader.displayImage(BaseProxy.BASE_IMAGE_URL + work.picUrlList[3], holder.imgContent4, options);
                    mLoader.displayImage(BaseProxy.BASE_IMAGE_URL + work.picUrlList[4], holder.imgContent5, options);
                } else if (work.picUrlList.length == 6) {
                    holder.lnGroup2.setVisibility(View.VISIBLE);
                    holder.imgContent1.setVisibility(View.VISIBLE);
                    holder.imgContent2.setVisibility(View.VISIBLE);
                    holder.imgContent3.setVisibility(View.VISIBLE);
                    holder.imgContent4.setVisibility(View.VISIBLE);
                    holder.imgContent5.setVisibility(View.VISIBLE);
                    holder.imgContent6.setVisibility(View.VISIBLE);
                    holder.imgContent7.setVisibility(View.INVISIBLE);
                    holder.imgContent8.setVisibility(View.INVISIBLE);

                    holder.imgContent1.setTag(work.picUrlList);
                    holder.imgContent1.setOnClickListener(onImageClick);

                    holder.imgContent2.setTag(work.picUrlList);
                    holder.imgContent2.setOnClickListener(onImageClick);

                    holder.imgContent3.setTag(work.picUrlList);
                    holder.imgContent3.setOnClickListener(onImageClick);

                    holder.imgContent4.setTag(work.picUrlList);
                    holder.imgContent4.setOnClickListener(onImageClick);

                    holder.imgContent5.setTag(work.picUrlList);
                    holder.imgContent5.setOnClickListener(onImageClick);

                    holder.imgContent6.setTag(work.picUrlList);
                    holder.imgContent6.setOnClickListener(onImageClick);

                    mLoader.displayImage(BaseProxy.BASE_IMAGE_URL + work.picUrlList[0], holder.imgContent1, options);
                    mLoader.displayImage(BaseProxy.BASE_IMAGE_URL + work.picUrlList[1], holder.imgContent2, options);
                    mLoader.displayImage(BaseProxy.BASE_IMAGE_URL + work.picUrlList[2], holder.imgContent3, options);
                    mLoader.displayImage(BaseProxy.BASE_IMAGE_URL + work.picUrlList[3], holder.imgContent4, options);
                    mLoader.displayImage(BaseProxy.BASE_IMAGE_URL + work.picUrlList[4], holder.imgContent5, options);
                    mLoader.displayImage(BaseProxy.BASE_IMAGE_URL + work.picUrlList[5], holder.imgContent6, options);
                } else if (work.picUrlList.length == 7) {
                    holder.lnGroup2.setVisibility(View.VISIBLE);
                    holder.imgContent1.setVisibility(View.VISIBLE);
                    holder.imgContent2.setVisibility(View.VISIBLE);
                    holder.imgContent3.setVisibility(View.VISIBLE);
                    holder.imgContent4.setVisibility(View.VISIBLE);
                    holder.imgContent5.setVisibility(View.VISIBLE);
                    holder.imgContent6.setVisibility(View.VISIBLE);
                    holder.imgContent7.setVisibility(View.VISIBLE);
                    holder.imgContent8.setVisibility(View.INVISIBLE);

                    holder.imgContent1.setTag(work.picUrlList);
                    holder.imgContent1.setOnClickListener(onImageClick);

                    holder.imgContent2.setTag(work.picUrlList);
                    holder.imgContent2.setOnClickListener(onImageClick);

                    holder.imgContent3.setTag(work.picUrlList);
                    holder.imgContent3.setOnClickListener(onImageClick);

                    holder.imgContent4.setTag(work.picUrlList);
                    holder.imgContent4.setOnClickListener(onImageClick);

                    holder.imgContent5.setTag(work.picUrlList);
                    holder.imgContent5.setOnClickListener(onImageClick);

                    holder.imgContent6.setTag(work.picUrlList);
                    holder.imgContent6.setOnClickListener(onImageClick);

                    holder.imgContent7.setTag(work.picUrlList);
                    holder.imgContent7.setOnClickListener(onImageClick);

                    mLoader.displayImage(BaseProxy.BASE_IMAGE_URL + work.picUrlList[0], holder.imgContent1, options);
                    mLoader.displayImage(BaseProxy.BASE_IMAGE_URL + work.picUrlList[1], holder.imgContent2, options);
                    mLoader.displayImage(BaseProxy.BASE_IMAGE_URL + work.picUrlList[2], holder.imgContent3, options);
                    mLoader.displayImage(BaseProxy.BASE_IMAGE_URL + work.picUrlList[3], holder.imgContent4, options);
                    mLoader.displayImage(BaseProxy.BASE_IMAGE_URL + work.picUrlList[4], holder.imgContent5, options);
                    mLoader.displayImage(BaseProxy.BASE_IMAGE_URL + work.picUrlList[5], holder.imgContent6, options);
                    mLoader.displayImage(BaseProxy.BASE_IMAGE_URL + work.picUrlList[6], holder.imgContent7, options);
                } else if (work.picUrlList.length == 8) {
                    holder.lnGroup2.setVisibility(View.VISIBLE);
                    holder.imgContent1.setVisibility(View.VISIBLE);
                    holder.imgContent2.setVisibility(View.VISIBLE);
                    holder.imgContent3.setVisibility(View.VISIBLE);
                    holder.imgContent4.setVisibility(View.VISIBLE);
                    holder.imgContent5.setVisibility(View.VISIBLE);
                    holder.imgContent6.setVisibility(View.VISIBLE);
                    holder.imgContent7.setVisibility(View.VISIBLE);
                    holder.imgContent8.setVisibility(View.VISIBLE);

                    holder.imgContent1.setTag(work.picUrlList);
                    holder.imgContent1.setOnClickListener(onImageClick);

                    holder.imgContent2.setTag(work.picUrlList);
                    holder.imgContent2.setOnClickListener(onImageClick);

                    holder.imgContent3.setTag(work.picUrlList);
                    holder.imgContent3.setOnClickListener(onImageClick);

                    holder.imgContent4.setTag(work.picUrlList);
                    holder.imgContent4.setOnClickListener(onImageClick);

                    holder.imgContent5.setTag(work.picUrlList);
                    holder.imgContent5.setOnClickListener(onImageClick);

                    holder.imgContent6.setTag(work.picUrlList);
                    holder.imgContent6.setOnClickListener(onImageClick);

                    holder.imgContent7.setTag(work.picUrlList);
                    holder.imgContent7.setOnClickListener(onImageClick);

                    holder.imgContent8.setTag(work.picUrlList);
                    holder.imgContent8.setOnClickListener(onImageClick);

                    mLoader.displayImage(BaseProxy.BASE_IMAGE_URL + work.picUrlList[0], holder.imgContent1, options);
                    mLoader.displayImage(BaseProxy.BASE_IMAGE_URL + work.picUrlList[1], holder.imgContent2, options);
                    mLoader.displayImage(BaseProxy.BASE_IMAGE_URL + work.picUrlList[2], holder.imgContent3, options);
                    mLoader.displayImage(BaseProxy.BASE_IMAGE_URL + work.picUrlList[3], holder.imgContent4, options);
                    mLoader.displayImage(BaseProxy.BASE_IMAGE_URL + work.picUrlList[4], holder.imgContent5, options);
                    mLoader.displayImage(BaseProxy.BASE_IMAGE_URL + work.picUrlList[5], holder.imgContent6, options);
                    mLoader.displayImage(BaseProxy.BASE_IMAGE_URL + work.picUrlList[6], holder.imgContent7, options);
                    mLoader.displayImage(BaseProxy.BASE_IMAGE_URL + work.picUrlList[7], holder.imgContent8, options);
                }
            }
        }

        // The single picture view gets its tag and listener on every bind, even when hidden. Its
        // tag is a String, while grid tiles carry a String[], so onImageClick must handle both tag
        // types.
        holder.imgContent.setTag(work.picUrl);
        holder.imgContent.setOnClickListener(onImageClick);

        // The post is stored under the keyed tag R.id.tag_data_t, the same key used on comment
        // rows below. A handler reading the post from that key works for both.
        holder.btComment.setTag(R.id.tag_data_t, work);
        holder.btComment.setOnClickListener(commentClickListener);

        // The comment list mList must be non-null, since size() is called on it for every post.
        holder.lnComments.setVisibility(work.mList.size() > 0 ? View.VISIBLE : View.GONE);
        // comment
        if (work.mList.size() > 0) {
            TextView t = null;
            // childCount counts the TextViews already in the container, possibly left from earlier
            // binds of this recycled row. They are reused by index, and new ones are appended only
            // when the post has more comments than there are children. The container only grows,
            // and surplus children are hidden at the end.
            int childCount = holder.mCommentsContainer.getChildCount();
            // Starting at -1 and incrementing at the top of each pass makes wIndex equal the
            // current comment's index inside the loop, and the index of the last row used after
            // it.
            int wIndex = -1;
            boolean isShowAll = false;
            for (WorkShareInfo.WorkShareComments comments : work.mList) {
                wIndex += 1;

                // The cast requires the container to hold only TextViews. Rows appended here come
                // from the same TextView layout, keeping that true for later binds.
                if (wIndex < childCount) {
                    t = (TextView) holder.mCommentsContainer.getChildAt(wIndex);
                } else {
                    t = (TextView) View.inflate(mContext,
                            R.layout.textview_for_item_timeline_v2_type_global, null);
                    holder.mCommentsContainer.addView(t);
                }

                // A reused child may have been hidden by the trailing loop of an earlier bind, so
                // it is made visible again.
                t.setVisibility(View.VISIBLE);
                // The comment object fills the TextView. The tags then record the comment, its
                // post, and tag_show false, which marks an ordinary comment row as opposed to the
                // show-all label with null tag_data and tag_show true.
                comments.showCommentInfo(t);
                t.setTag(R.id.tag_data, comments);
                t.setTag(R.id.tag_data_t, work);
                t.setTag(R.id.tag_show, false);
                t.setOnClickListener(mActionCommentItOnClickListener);

                // The check comes after the row is filled, so at index 500 the comment's text is
                // overwritten by the label. With 600 comments, rows 0 to 499 show comments, row
                // 500 shows the total 600 as a link, and the loop breaks with wIndex at 500.
                if (wIndex >= MAX_COMMENT_SHOW_COUNT) {
                    t.setText("查看全部" + work.mList.size() + "条评论");
                    t.setTextColor(UserNameSpan.LINK_COLOR);
                    t.setTag(R.id.tag_data, null);
                    t.setTag(R.id.tag_show, true);
                    t.setOnClickListener(mActionCommentItOnClickListener);
                    isShowAll = true;
                    break;
                }
            }// for
            if (!isShowAll && work.mList.size() > (wIndex + 1)) {
                wIndex += 1;
                if (wIndex < childCount) {
                    t = (TextView) holder.mCommentsContainer.getChildAt(wIndex);
                } else {
                    t = (TextView) View.inflate(mContext,
                            R.layout.textview_for_item_timeline_v2_type_global, null);
                    holder.mCommentsContainer.addView(t);
                }
                t.setText("查看全部" + work.mList.size() + "条评论");
                t.setTextColor(UserNameSpan.LINK_COLOR);
                t.setTag(R.id.tag_data, null);
                t.setTag(R.id.tag_show, true);
                t.setOnClickListener(mActionCommentItOnClickListener);
            }
            // Steps past the last row used, then hides every remaining child. If a recycled row
            // had 5 children and the new post has 2 comments, wIndex leaves the loop at 1, becomes
            // 2, and children 2 to 4 are hidden. They are hidden rather than removed so later
            // binds can reuse them.
            wIndex += 1;
            for (; wIndex < childCount; wIndex += 1) {
                holder.mCommentsContainer.getChildAt(wIndex).setVisibility(View.GONE);
            }
        }

        // Returns either the recycled view or the newly inflated one, now bound to this post.
        return convertView;
    }

}
