/*
 * Abstract base for multi-level lists that are flattened into one list of GradeItem entries. The
 * constructor calls initGradeData, where a subclass fills gradeItems from its source data. Each
 * entry's type serves as its view type, and getViewTypeCount returns gradeCount, so every type has
 * to lie between 0 and gradeCount - 1.
 */
package com.bellatro.tcrm.schedule.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class GradeAdapter<T> extends BaseAdapter{
	protected ArrayList<GradeItem> gradeItems;
	protected Context mContext;
	protected int gradeCount;

	public GradeAdapter(Context context,int gradeCount,T t) {
		mContext = context;
		this.gradeCount = gradeCount;
		this.gradeItems = new ArrayList<GradeItem>();
		// Runs inside the base constructor, before the subclass's own field initializers, so
		// initGradeData must not depend on fields the subclass initializes itself.
		initGradeData(t);
	}
	/**
	 * the T data is first load
	 * @param t
	 */
	protected abstract void initGradeData(T t);
	
	public class GradeItem{
		
		public int type;
		public int position;
		public Object data;
		/**
		 * Sized from the enclosing adapter's gradeCount when the item is created, which is why
		 * GradeItem is an inner class that needs an adapter instance.
		 */
		public int []gradePostion = new int [gradeCount];
		public int groupLast;
	}

	@Override
	public int getCount() {
		return gradeItems.size();
	}

	@Override
	public Object getItem(int position) {
		return gradeItems.get(position);
	}

	@Override
	public int getViewTypeCount() {
		return gradeCount;
	}
	
	@Override
	public int getItemViewType(int position) {
		return gradeItems.get(position).type;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Rows are supplied by subclasses that override this method.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

}
