/*
 * Builds a small menu in a PopupWindow that it holds rather than extends, and reports which button
 * was tapped. The type picks the layout: COMMENT and REPLAY each inflate their own, and each
 * layout must contain btComment and btChat. A btComment tap reports the constructor's type, a
 * btChat tap reports CHAT, and any click then dismisses the menu.
 */
package com.bellatro.tcrm.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.utils.DisplayUtil;

public class LandscapeMenuPop implements OnClickListener{
	/**
	 * 评论菜单
	 */
	public static final int COMMENT = 0;
	/**
	 * 聊天菜单
	 */
	public static final int CHAT = 1;
	/** 
	 * 回复菜单
	 */
	public static final int REPLAY = 2;
	
	private Context context;
	/**
	 * 菜单类型
	 */
	private int type;
	private View v;
	private PopupWindow popupWindow;
	private ItemClick itemClick;
	public LandscapeMenuPop(Context context, ItemClick itemClick, int type) {
		this.context = context;
		this.type = type;
		this.itemClick = itemClick;
		
		switch (type) {
		case COMMENT:{
			v = View.inflate(context, R.layout.land_menu_comment, null);
		}break;
		case REPLAY:{
			v = View.inflate(context, R.layout.land_menu_replay, null);
		}break;
		default:{
			
		}break;
		}
		
		// The window is focusable and sized to its content. Together with outside touches and a
		// background drawable, this lets a tap outside close it.
		popupWindow = new PopupWindow(v, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.color.text_aphl_color));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.popmenu_anim_style);
		Button btComment = (Button) v.findViewById(R.id.btComment);
		Button btChat = (Button) v.findViewById(R.id.btChat);
		btComment.setOnClickListener(this);
		btChat.setOnClickListener(this);
		
		
	}
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.btComment: {
			if (itemClick != null) {
				// Passes the menu's own type, so the same button reports COMMENT or REPLAY
				// depending on which layout was built.
				itemClick.onItemClick(v, type);
			}
		}break;
		case R.id.btChat: {
			if (itemClick != null) {
				itemClick.onItemClick(v, CHAT);
			}
		}break;
		
		}
		popupWindow.dismiss();
	}
	
	public void showPop(View parent) {
		int[] location = new int[2];
		parent.getLocationOnScreen(location);
		// The x offset places the menu to the left of the parent by the parent's width plus
		// dip2px(150). For example, a parent at x 800 and 100 wide, with dip2px(150) returning
		// 450, gives 800 - 100 - 450 = 250. The y offset matches the parent's top.
		popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, location[0]-parent.getWidth()-DisplayUtil.dip2px( 150), location[1]);
		popupWindow.showAsDropDown(parent);
	}
	
	
	public interface ItemClick{
		public void onItemClick(View v, int type);
	}

}
