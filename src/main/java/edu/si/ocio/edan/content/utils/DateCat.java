package edu.si.ocio.edan.content.utils;

/**
 * A date facet bucket: its name, its place in the bucket order and its category.
 */
public class DateCat {

	private final String name;
	private final int index;
	private final String category;

	public DateCat(String name, int index, String category) {
		this.name = name;
		this.index = index;
		this.category = category;
	}

	public String getName() {
		return name;
	}

	public int getIndex() {
		return index;
	}
}
