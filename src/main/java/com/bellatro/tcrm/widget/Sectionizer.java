/*
 * Maps each list item to the section title it is grouped under.
 */
package com.bellatro.tcrm.widget;

public interface Sectionizer<T> {
	public String getSectionTitleForItem(T entity);
}
