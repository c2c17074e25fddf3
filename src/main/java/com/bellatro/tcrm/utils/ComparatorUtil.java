/*
 * Orders DynaForm items by ascending getSort value; equal values compare as 0, so a stable sort
 * keeps their relative order.
 */
package com.bellatro.tcrm.utils;

import com.bellatro.tcrm.contacts.scenes.DynaForm;

import java.util.Comparator;

/**
 * 动态表单按 sort 升序排列
 *
 */
public class ComparatorUtil implements Comparator<DynaForm> {

	@Override
	public int compare(DynaForm lhs, DynaForm rhs) {
		return lhs.getSort() < rhs.getSort() ? -1 : (lhs.getSort() == rhs.getSort() ? 0 : 1);
	}
}
