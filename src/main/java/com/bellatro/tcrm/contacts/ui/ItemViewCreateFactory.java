/*
 * Builds one form row per DynaForm and picks the row layout from its numeric type. It finds the
 * row's sub-views into a ViewHolder and attaches both the DynaForm and the holder as keyed tags,
 * so later code can read the field definition and its widgets back from the view alone. Each call
 * inflates a fresh view with no parent, and the caller adds it to its own container.
 */
package com.bellatro.tcrm.contacts.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.contacts.scenes.DynaForm;
import com.bellatro.tcrm.views.CircleImageView;

public class ItemViewCreateFactory {
	private Context context;

	public ItemViewCreateFactory(Context context) {
		this.context=context;
	}

	/**
	 * Known types: 2 gives a radio row (or a switch row for the "important" field), 3 checkbox, 4
	 * text area, 5 int, 6 num, 7 date, 9 phone, -1 avatar and 8 divider. Every branch returns, so
	 * the method never falls off the end of the switch.
	 */
	@SuppressLint("ViewTag") public View createView(DynaForm fd) {

		View view;
		switch(fd.getType()) {
			// Although default is written first, it only runs when no case matches, so type 1 or
			// 10 gets the plain edit-text row.
			default:{
					view=View.inflate(context, R.layout.activity_edit_item_edittext, null);
					ViewHolder viewHolder=new ViewHolder();
					viewHolder.TitleTv=(TextView) view.findViewById(R.id.edit_title_tv);
					viewHolder.ValueEt=(EditText) view.findViewById(R.id.edit_value_et);
					viewHolder.iconView=(ImageView) view.findViewById(R.id.imageView1);
					// Keying both tags by resource id lets the form and the holder sit on the same
					// view; readers must fetch them with these same ids.
					view.setTag(R.id.tag_dyn_form,fd);
					view.setTag(R.id.tag_view_holder,viewHolder);
					return view;
				}
			case 2:{
				//判断客户重要程度
				if("important".equals(fd.getFieldName())){
					// The switch row sets only the title and the switch icon, so ValueEt and
					// iconView stay null in this holder.
					view=View.inflate(context, R.layout.activity_edit_item_switch, null);
					ViewHolder viewHolder=new ViewHolder();
					viewHolder.TitleTv=(TextView) view.findViewById(R.id.switch_title_tv);
					viewHolder.switchIv=(ImageView) view.findViewById(R.id.switch_iv);
					view.setTag(R.id.tag_dyn_form,fd);
					view.setTag(R.id.tag_view_holder,viewHolder);
					return view;
				}
				// Every other type-2 field gets the radio row, which sets the title, value and
				// icon like the text rows.
				view=View.inflate(context, R.layout.activity_edit_item_radio, null);
				ViewHolder viewHolder=new ViewHolder();
				viewHolder.TitleTv=(TextView) view.findViewById(R.id.radio_title_tv);
				viewHolder.ValueEt=(EditText) view.findViewById(R.id.radio_value_et);
				viewHolder.iconView=(ImageView) view.findViewById(R.id.imageView1);
				view.setTag(R.id.tag_dyn_form,fd);
				view.setTag(R.id.tag_view_holder,viewHolder);
				return view;
			}
			case 3:{
					// The text-style rows for types 3 to 7 and 9 each fill TitleTv, ValueEt and
					// iconView from ids specific to their layout, while every row uses imageView1
					// for the icon.
					view=View.inflate(context, R.layout.activity_edit_item_checkbox, null);
					ViewHolder viewHolder=new ViewHolder();
					viewHolder.TitleTv=(TextView) view.findViewById(R.id.checkbox_title_tv);
					viewHolder.ValueEt=(EditText) view.findViewById(R.id.checkbox_value_et);
					viewHolder.iconView=(ImageView) view.findViewById(R.id.imageView1);
					view.setTag(R.id.tag_dyn_form,fd);
					view.setTag(R.id.tag_view_holder,viewHolder);
					return view;
				}
			case 4:{
					view=View.inflate(context, R.layout.activity_edit_item_text_area, null);
					ViewHolder viewHolder=new ViewHolder();
					viewHolder.TitleTv=(TextView) view.findViewById(R.id.textarea_title_tv);
					viewHolder.ValueEt=(EditText) view.findViewById(R.id.textarea_value_et);
					viewHolder.iconView=(ImageView) view.findViewById(R.id.imageView1);
					view.setTag(R.id.tag_dyn_form,fd);
					view.setTag(R.id.tag_view_holder,viewHolder);
					return view;
				}
			case 5:{
					view=View.inflate(context, R.layout.activity_edit_item_int, null);
					ViewHolder viewHolder=new ViewHolder();
					viewHolder.TitleTv=(TextView) view.findViewById(R.id.int_title_tv);
					viewHolder.ValueEt=(EditText) view.findViewById(R.id.int_value_et);
					viewHolder.iconView=(ImageView) view.findViewById(R.id.imageView1);
					view.setTag(R.id.tag_dyn_form,fd);
					view.setTag(R.id.tag_view_holder,viewHolder);
					return view;
				}
			case 6:{
					view=View.inflate(context, R.layout.activity_edit_item_num, null);
					ViewHolder viewHolder=new ViewHolder();
					viewHolder.TitleTv=(TextView) view.findViewById(R.id.num_title_tv);
					viewHolder.ValueEt=(EditText) view.findViewById(R.id.num_value_et);
					viewHolder.iconView=(ImageView) view.findViewById(R.id.imageView1);
					view.setTag(R.id.tag_dyn_form,fd);
					view.setTag(R.id.tag_view_holder,viewHolder);
					return view;
				}
			case 7:{
					view=View.inflate(context, R.layout.activity_edit_item_date, null);
					ViewHolder viewHolder=new ViewHolder();
					viewHolder.TitleTv=(TextView) view.findViewById(R.id.date_title_tv);
					viewHolder.ValueEt=(EditText) view.findViewById(R.id.date_value_et);
					viewHolder.iconView=(ImageView) view.findViewById(R.id.imageView1);
					view.setTag(R.id.tag_dyn_form,fd);
					view.setTag(R.id.tag_view_holder,viewHolder);
					return view;
				}
				case 9:{
					view=View.inflate(context, R.layout.activity_edit_item_phone, null);
					ViewHolder viewHolder=new ViewHolder();
					viewHolder.TitleTv=(TextView) view.findViewById(R.id.phone_title_tv);
					viewHolder.ValueEt=(EditText) view.findViewById(R.id.phone_value_et);
					viewHolder.iconView=(ImageView) view.findViewById(R.id.imageView1);
					view.setTag(R.id.tag_dyn_form,fd);
					view.setTag(R.id.tag_view_holder,viewHolder);
					return view;
				}
			case -1:{
					// Only avatarImage is set for the avatar row, so code handling type -1 must
					// not touch TitleTv or ValueEt.
					view=View.inflate(context, R.layout.activity_customer_edit_item_user_icon, null);
					ViewHolder viewHolder=new ViewHolder();
					viewHolder.avatarImage=(CircleImageView) view.findViewById(R.id.user_icon);
					view.setTag(R.id.tag_dyn_form,fd);
					view.setTag(R.id.tag_view_holder,viewHolder);
					return view;
				}
			case 8:{
				// A divider carries an empty holder in which every field is null. It is still
				// tagged so that readers treating all rows alike find both tags.
				view=View.inflate(context, R.layout.activity_edit_item_divider, null);
				ViewHolder viewHolder=new ViewHolder();
				view.setTag(R.id.tag_dyn_form,fd);
				view.setTag(R.id.tag_view_holder,viewHolder);
				return view;
			}	
		}

	}
	
	/**
	 * The fields are package-private and filled per row type by createView. Any field a given
	 * layout does not set remains null.
	 */
	public class ViewHolder{
		
		TextView TitleTv;
		EditText ValueEt;
		ImageView iconView;
		CircleImageView avatarImage;
		LinearLayout customerOppLl;
		TextView customerOtherTv;
		ImageView switchIv;
		TextView customFromTitle;
	}
}
