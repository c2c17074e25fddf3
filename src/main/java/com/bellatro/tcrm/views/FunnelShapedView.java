/*
 * Draws a funnel chart from an ordered map of business states to counts. setDatas clears three
 * child layouts and rebuilds them. initParameters sizes everything from the loudou_1 drawable; the
 * left column then gets one TextView per state showing that state's share of bizCount, the right
 * column gets one row with a number badge, name and count, and the lines layout gets one coloured
 * divider. Every loop walks the map in insertion order, so row i matches across all three columns.
 * Taps in either column report the state through OnFunnelItemClickListener.
 */
package com.bellatro.tcrm.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Constants;
import com.bellatro.tcrm.app.systemConfig.BizState;
import com.bellatro.tcrm.utils.DisplayUtil;
import com.bellatro.tcrm.utils.Logger;

import java.util.LinkedHashMap;
import java.util.Set;

public class FunnelShapedView extends LinearLayout {

	private static final String TAG = "FunnelShapedView";

	private Context mContext;
	
	/**
	 * 六种状态绘制的漏斗层级形状
	 */
	private static final int[] TOP_FUNNEL_SHAPE_IDS = { R.drawable.loudou_1gz,R.drawable.loudou_2gz,
		R.drawable.loudou_3gz, R.drawable.loudou_4gz, R.drawable.loudou_5gz,
		R.drawable.loudou_6gz };

	private static final int[] FUNNEL_SHAPE_IDS = { R.drawable.loudou_1,
			R.drawable.loudou_2, R.drawable.loudou_3, R.drawable.loudou_4,
			R.drawable.loudou_5, R.drawable.loudou_6 };

	private LinearLayout mLeftFunnelShapedLayout;

	private LinearLayout mRightBizItemLayout;

	private LinearLayout mLinesLayout;

	// 记录自定义漏斗图状态分布的数据， 状态名称-状态商机数
	private LinkedHashMap<BizState, Integer> datas = new LinkedHashMap<>();

	// 记录商机总数
	private long bizCount;

	// 记录每个item的宽度和高度
	private int mItemWidth;

	private int mItemHeight;

	// 本控件的屏幕宽度
	private int width;

	// 画笔
	private Paint paint = new Paint();

	// 记录最上层item的偏移距离
	private int mTopDiff;

	// 记录整个漏斗图高度
	private int mBaseBitmapHeight;

	// 记录整个漏斗图宽度
	private int mBaseBitmapWidth;

	private OnFunnelItemClickListener mOnFunnelItemClickListener;
	
	// 做颜色处理
	private Resources mRes;

	public interface OnFunnelItemClickListener{
		void onItemClick(View v,BizState entry);
	}
	
	public FunnelShapedView(Context context) {
		super(context);
		init(context);
	}

	public FunnelShapedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		mRes = getResources();
		// The context must be an Activity; any other context fails on this cast.
		width = ((Activity) context).getWindowManager().getDefaultDisplay()
				.getWidth();
		View.inflate(context, R.layout.funnel_shape_view, this);
		mLeftFunnelShapedLayout = (LinearLayout) findViewById(R.id.leftFunnelShapedLayout);
		mRightBizItemLayout = (LinearLayout) findViewById(R.id.rightBizItemLayout);
		mLinesLayout = (LinearLayout) findViewById(R.id.linesLayout);
	}

	// 每个item的上边距(dp)
	private int marginTop = 5;
	
	private int mDataSize = 0;
	/**
	 * 将stageMap中有数量的stage状态展现, 先处理每个stage状态绘制的图片是什么， 然后绘制完图片之后， 开始绘制数量和状态名
	 */
	public void setDatas(LinkedHashMap<BizState, Integer> datas, long bizCount) {
		// Clearing first keeps repeated calls from stacking old views under new ones.
		mLeftFunnelShapedLayout.removeAllViews();
		mRightBizItemLayout.removeAllViews();
		mLinesLayout.removeAllViews();
		this.datas = datas;
		this.bizCount = bizCount;
		// mDataSize sets how many dividers are drawn and how much the label widths shrink.
		mDataSize = datas.size();
		init();
	}

	public void setOnFunnelItemClickListener(
			OnFunnelItemClickListener onFunnelItemClickListener) {
		this.mOnFunnelItemClickListener = onFunnelItemClickListener;
	}
	
	private void init() {
		initParameters();
		setUpLeftFunnelShapedLayout();
		setUpRightBizItem();
		drawLines();
	}

	private void initParameters() {
		Bitmap topImage = BitmapFactory.decodeResource(mRes, R.drawable.loudou_1);
		Bitmap baseBitmap = BitmapFactory.decodeResource(mRes, R.drawable.loudou_1);
		// Example: if loudou_1 is 60 px tall, mTopDiff = 30 - 2 = 28 px.
		mTopDiff = (int) (topImage.getHeight() * 0.5) - 2;
		// The whole chart is eight item heights tall, whatever the number of states.
		mBaseBitmapHeight = baseBitmap.getHeight() * 8;
		mBaseBitmapWidth = baseBitmap.getWidth();

		int itemSize = FUNNEL_SHAPE_IDS.length + 1;
		mItemHeight = baseBitmap.getHeight();
		// The width is split into seven slots, six shapes plus one: a 350 px drawable gives
		// mItemWidth = 50.
		mItemWidth = baseBitmap.getWidth() / itemSize;
		
		// Both bitmaps are freed once their sizes have been read.
		topImage.recycle();
		baseBitmap.recycle();
		
	}
		
	@SuppressLint("NewApi")
	private void setUpLeftFunnelShapedLayout() {
		buildFunnelImage();
		// The left column is the funnel width plus 30 dp wide and eight item heights tall.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				mBaseBitmapWidth + DisplayUtil.dip2px(30), mBaseBitmapHeight);
		mLeftFunnelShapedLayout.setLayoutParams(params);
		addTextViews();
	}

	// 依据stageData的设置， 设置漏斗分布的图片资源和文字
	private Bitmap buildFunnelImage() {

		// 新建一个用于存储最终展示的 位图, 最上层的位图要空出来位置放置 "线索"描述文字
		Bitmap output = Bitmap.createBitmap(mBaseBitmapWidth + DisplayUtil.dip2px(25),
				mBaseBitmapHeight + mTopDiff, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(output);

		int i = 0;
		int resId = R.drawable.loudou_0;// 默认图片
		Set<BizState> set = datas.keySet();
		// resId carries over between passes: a state whose code is above six reuses the previous
		// level's shape, or loudou_0 if it comes first.
		for(BizState biz:set) {
			int val = datas.get(biz);
			int pos = biz.getCode() - 1;
			if (pos < FUNNEL_SHAPE_IDS.length) {
				resId = FUNNEL_SHAPE_IDS[pos];
			}
			// 绘制每个层级的图片
			Bitmap bitmap = scaleBitmap(resId, mDataSize, i + 1);
			// Each level is drawn one item width in from the left, one item height below the last,
			// plus 5 dp.
			canvas.drawBitmap(bitmap, mItemWidth, mItemHeight * i
					+ DisplayUtil.dip2px(5), paint);
			bitmap.recycle();
			i++;
		}
		return output;
	}

	private Bitmap scaleBitmap(int resId, int total, int select) {

		// total and select are ignored; the drawable is decoded at its own size.
		return BitmapFactory.decodeResource(mRes, resId);
	}

	// 为每个状态添加显示所占百分比的文字
	@SuppressLint("NewApi")
	private void addTextViews() {
		int i = 0;
		int itemMiddleWidth = mItemWidth / 2 + 5;
		int whiteColor = mRes.getColor(R.color.white);
		Set<BizState> set = datas.keySet();
		for(BizState bizState:set) {
			int cnt = datas.get(bizState);
			TextView tv = new TextView(mContext);
			
			tv.setTag(bizState);
			// Labels narrow down the funnel: with 50 px items and 4 states, widths run 230, 180,
			// 130 and 80 px.
			tv.setWidth(mItemWidth * (mDataSize - i) + 30);
			tv.setHeight(mItemHeight);
			tv.setGravity(Gravity.CENTER);
			Bitmap bm = null;
			// Only the first six positions get a shape, chosen by position here, not by the
			// state's code as in buildFunnelImage.
			if(i < 6) {
				bm = scaleBitmap(FUNNEL_SHAPE_IDS[i],mDataSize,i+1);
			}
			if(bm != null) {
				tv.setBackground(new BitmapDrawable(mRes,bm));
			}
			tv.setTextColor(whiteColor);
			tv.setTextSize(12f);
			if (bizCount == 0) {
				tv.setText("0%");
			} else {
				// Example: 3 of 8 gives 37.5, which rounds to 38 and shows "38%"; a bizCount of 0
				// shows "0%" and avoids the division.
				float result =  cnt * 100f / bizCount;
				tv.setText(Math.round(result) + "%");
				// The sixth and narrowest level pins the text to the top and shrinks it to 8 sp
				// for 100% and to 10 sp for two digits; one digit keeps 12 sp.
				if(i == 5) {
					if(Math.round(result) == 100){
						tv.setTextSize(8f);
						tv.setPadding(0, 2, 0, 0);
						tv.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
					}else if(Math.round(result) >= 10){
						tv.setPadding(0, 2, 0, 0);
						tv.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
						tv.setTextSize(10f);
					}else{
						tv.setPadding(0, 2, 0, 0);
						tv.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
					}
				}
			}			
			// The tag set above carries the state to the shared click listener.
			tv.setOnClickListener(mItemOnClickListener);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			layoutParams.topMargin = DisplayUtil.dip2px(marginTop);
			layoutParams.bottomMargin = 0;
			layoutParams.leftMargin = itemMiddleWidth;
			layoutParams.gravity = Gravity.CENTER;
			mLeftFunnelShapedLayout.addView(tv, layoutParams);
			i++;
		}
	}

	/**
	 * Shared by the left labels and the right rows; both store their BizState in the view tag.
	 */
	private OnClickListener mItemOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (mOnFunnelItemClickListener != null) {
				BizState bizState = (BizState) v.getTag();
				mOnFunnelItemClickListener.onItemClick(v, bizState);
			}
		}
	};
	private void setUpRightBizItem() {
		int i = 0;
		Set<BizState> set = datas.keySet();
		for(BizState state:set) {
			int number = datas.get(state);
			Logger.e(TAG, number + "bizstatus=-=-=-=-=");
			LinearLayout view = (LinearLayout) View.inflate(mContext,
					R.layout.item_report_biz, null);
			TextView tvBizStateNumber = (TextView) view
					.findViewById(R.id.tvBizStateNumber);
			// The badge shows the 1-based display position, but its background is picked by the
			// state's code minus one.
			tvBizStateNumber.setText((i + 1) + "");
			int position = state.getCode() - 1;
			tvBizStateNumber
					.setBackgroundResource(Constants.bizstateNumberImageIds[position]);
			TextView tvBizName = (TextView) view.findViewById(R.id.tvBizName);
			tvBizName.setText(state.getName());
			TextView tvBizCount = (TextView) view.findViewById(R.id.tvBizCount);
			tvBizCount.setText(number + "");
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			layoutParams.topMargin = DisplayUtil.dip2px(5);
			// Rows are one pixel shorter than an item and have the same 5 dp top margin as the
			// left labels.
			layoutParams.height = mItemHeight - 1;
			view.setTag(state);
			view.setOnClickListener(mItemOnClickListener);
			mRightBizItemLayout.addView(view, layoutParams);
			i++;
		}
	}

	// 为每个层级绘制一条对应颜色的分隔线
	private void drawLines() {
		int lineWidth = mBaseBitmapWidth;
		int itemHeight = mItemHeight - 3;
		for (int i = 0; i < mDataSize; i++) {
			ImageView view = (ImageView) View.inflate(mContext,
					R.layout.list_white_divider, null);
			// Only the first six dividers get a colour from ld_1 to ld_6; any later ones keep the
			// inflated layout's own background.
			switch (i) {
			
			case 0:
				view.setBackgroundResource(R.color.ld_1);
				break;
			case 1:
				view.setBackgroundResource(R.color.ld_2);
				break;
			case 2:
				view.setBackgroundResource(R.color.ld_3);
				break;
			case 3:
				view.setBackgroundResource(R.color.ld_4);
				break;
			case 4:
				view.setBackgroundResource(R.color.ld_5);
				break;
			case 5:
				view.setBackgroundResource(R.color.ld_6);
				break;
			}
			
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
			// The first divider sits half an item down; each later one is a full item height minus
			// 3 px plus 5 dp below the one before.
			if (i != 0) {
				layoutParams.topMargin = itemHeight + DisplayUtil.dip2px(5);
			} else {
				layoutParams.topMargin = itemHeight / 2 + DisplayUtil.dip2px(5);
			}
			// Example: with 50 px items and i = 2 the margin is 160 px plus dip2px(46); each level
			// moves in another 2 dp.
			layoutParams.leftMargin = (int) (mItemWidth * 3.2)
					+ DisplayUtil.dip2px((50 - i * 2));
			layoutParams.height = 2;
			layoutParams.width = lineWidth;
			mLinesLayout.addView(view, layoutParams);
		}
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

	}

	
	/**
	 * Stays 0 until setDatas has run initParameters.
	 */
	public int getmBaseBitmapHeight() {
		return mBaseBitmapHeight;
	}
}
