/*
 * Sorts Biz items with the higher important value first and, within equal importance, the newer
 * updateTime first; both arguments are cast to Biz whatever T is.
 */
package com.bellatro.tcrm.biz.scenes;

import java.util.Comparator;

/**
 * 排序器
 *
 */
public class BizComparator<T> implements Comparator<T> {
		
		@Override
		public int compare(T t1, T t2) {
			Biz bi1 = (Biz) t1;
			Biz bi2 = (Biz) t2;
			long updateTime1 = bi1.updateTime;
			long updateTime2 = bi2.updateTime;
			int important1 = bi1.important;
			int important2 = bi2.important;
			// The default -1 covers important1 > important2, so t1 sorts first.
			int ret = -1;
			if (important2 >= important1) {
				if (important2 == important1) {
					if (updateTime2 > updateTime1) {
						ret = 1;
					} else if (updateTime2 == updateTime1) {
						ret = 0;
					} else {
						ret = -1;
					}
				} else {
					ret = 1;
				}
			}
			return ret;
		}
	}
