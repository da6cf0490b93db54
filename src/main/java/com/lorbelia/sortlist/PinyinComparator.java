package com.lorbelia.sortlist;

import java.util.Comparator;

/**
 * Orders the sort list by index letter A-Z; entries without a letter ("") go last. Entries with
 * the same letter keep their order.
 */
public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {
		String s1 = o1.getSortLetters(), s2 = o2.getSortLetters();
		if (s1.isEmpty() != s2.isEmpty()) {
			return s1.isEmpty() ? 1 : -1;
		}
		return s1.compareTo(s2);
	}
}
