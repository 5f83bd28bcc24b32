package edu.si.ocio.edan.content.utils;

import java.util.Comparator;

/**
 * Orders date buckets by their index, oldest first.
 */
public class DateCatComparator implements Comparator<DateCat> {

	public int compare(DateCat a, DateCat b) {
		return Integer.compare(a.getIndex(), b.getIndex());
	}
}
