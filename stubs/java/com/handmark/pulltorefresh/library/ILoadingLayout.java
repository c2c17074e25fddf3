/*
 * Small replacement for the pull-to-refresh library's ILoadingLayout: the refresh header's texts.
 */
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
	void setLastUpdatedLabel(CharSequence label);
}
