/*
 * Same adapter as CustomerGroupAdapter under another name; it adds only a constructor that passes
 * both arguments through.
 */
package com.bellatro.tcrm.contacts.adapter;

import android.content.Context;

import com.bellatro.tcrm.biz.scenes.Dict;

import java.util.List;

/**
 * 客户分组列表，即CustomerGroupAdapter
 */
public class CustomerGroupListAdapter extends CustomerGroupAdapter {

	public CustomerGroupListAdapter(Context context, List<Dict> dicts) {
		super(context, dicts);
	}
}
