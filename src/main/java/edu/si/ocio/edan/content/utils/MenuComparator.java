package edu.si.ocio.edan.content.utils;

import java.util.Comparator;
import java.util.List;

public class MenuComparator implements Comparator<String> {

	private List<String> sortOrder;

	public MenuComparator(List<String> sortOrder) {
		this.sortOrder = sortOrder;
	}

	@Override
	public int compare(String c1, String c2) {
		int s1 = sortOrder.indexOf(c1);
		int s2 = sortOrder.indexOf(c2);

		// Names missing from sortOrder go to the end. Listed names follow their list positions.
		if (s1 < 0)
			return s2 < 0 ? 0 : 1;
		if (s2 < 0)
			return -1;

		return s1 - s2;

	}

}
