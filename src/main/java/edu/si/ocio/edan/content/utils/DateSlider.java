/*
 * Builds a fixed, ordered sequence of date-bucket labels and uses it to order date facet names and
 * to expand a begin,end slider range. fillDateHashObject and fillDateHash generate the same
 * sequence, the first as DateCat entries carrying each label's position. Their loops must stay in
 * step for process and the range expansion to agree. process keeps only facet names that match a
 * label and sorts them with DateCatComparator.
 */
package edu.si.ocio.edan.content.utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.solr.client.solrj.response.FacetField;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/***
 * 
 * DateSlider
 * 
 * Updates solr date facet to be in increments that can be easily displayed in
 * UI
 * 
 */

public class DateSlider {

	private static final Logger LOG = LoggerFactory.getLogger(DateSlider.class);

	/***
	 * process
	 * 
	 * Sorts and returns the solr date facet indexes
	 * 
	 * @param dateCounts
	 * @return
	 * @throws IOException
	 */
	public List<String> process(List<FacetField.Count> dateCounts)
			throws IOException {

		// The map is rebuilt on each call and serves only for lookup; facet names without an exact
		// label match are dropped and logged at debug level.
		Map<String, DateCat> returnDates = fillDateHashObject();

		List<DateCat> datesSorted = new ArrayList<DateCat>();

		for (FacetField.Count c : dateCounts) {
			String name = c.getName();

			if (returnDates.containsKey(name)) {
				if (LOG.isDebugEnabled())
					LOG.debug("FOUND DATE-" + name);

				datesSorted.add(returnDates.get(name));
			} else {
				if (LOG.isDebugEnabled())
					LOG.debug("DID NOT FIND DATE-" + name);
			}
		}
		DateCatComparator comparator = new DateCatComparator();
		Collections.sort(datesSorted, comparator);

		List<String> returnDatesEntries = new ArrayList<String>();
		for (DateCat aDate : datesSorted) {
			returnDatesEntries.add(aDate.getName());

		}

		return returnDatesEntries;
	}

	/***
	 * fillDateHashObject
	 * 
	 * Stores specific index with the date range
	 * 
	 * @return
	 */
	public static Map<String, DateCat> fillDateHashObject() {

		Map<String, DateCat> dateRange = new HashMap<String, DateCat>();

		Calendar rightNow = Calendar.getInstance();
		int year = rightNow.get(Calendar.YEAR);

		// Ten "prehistoric" labels, BCE 10000s down to BCE 1000s, get positions 1 to 10 and leave
		// count at 0. "midcentury" labels 0s to 1400s get positions 11 to 25. Decades from 1500s
		// run while below the current year, so a year that itself starts a decade has no label for
		// that decade.
		int indexCounter = 1;
		// prehistoric range, counting down by millennium
		int count = 10000;
		while (count > 0) {
			dateRange.put("BCE " + count + "s", new DateCat("BCE " + count
					+ "s", indexCounter, "prehistoric"));
			indexCounter++;
			count = count - 1000;
		}

		while (count < 1500) {
			dateRange.put(count + "s", new DateCat(count + "s", indexCounter,
					"midcentury"));
			indexCounter++;
			count = count + 100;
		}

		while (count < year) {
			dateRange.put(count + "s", new DateCat(count + "s", indexCounter,
					"contemporary"));
			indexCounter++;
			count = count + 10;
		}
		return dateRange;

	}

	/***
	 * fillDateHash
	 * 
	 * Stores date range
	 * 
	 * @return
	 */
	public static List<String> fillDateHash() {
		List<String> dateRange = new ArrayList<String>();

		Calendar rightNow = Calendar.getInstance();
		int year = rightNow.get(Calendar.YEAR);
		int indexCounter = 1;
		// prehistoric range, counting down by millennium
		int count = 10000;
		while (count > 0) {
			dateRange.add("BCE " + count + "s");
			indexCounter++;
			count = count - 1000;
		}

		while (count < 1500) {
			dateRange.add(count + "s");
			indexCounter++;
			count = count + 100;
		}

		while (count < year) {
			dateRange.add(count + "s");
			indexCounter++;
			count = count + 10;
		}

		return dateRange;

	}

	/***
	 * fillDateHash
	 * 
	 * Stores date range
	 * 
	 * 
	 * @return
	 */
	public static List<String> fillDateHash(String dateslider) {
		List<String> dateRange = new ArrayList<String>();

		// Without a comma the result is empty; only the first comma splits, so "a,b,c" gives the
		// end "b,c".
		if (dateslider.contains(",")) {
			String dateBegin = StringUtils.substringBefore(dateslider, ",");
			String dateEnd = StringUtils.substringAfter(dateslider, ",");

			List<String> dateslideMap = fillDateHash();

			boolean record = false;

			// Keeps the labels from the begin match through the end match, each quoted; for
			// example "1900s,1920s" gives quoted 1900s, 1910s and 1920s. An unknown begin gives
			// nothing, and an unknown end, or one before begin, runs to the last label.
			for (String key : dateslideMap) {

				if (key.equals(dateBegin)) {
					record = true;
					if (LOG.isDebugEnabled())
						LOG.debug("start");
				}

				if (record) {

					dateRange.add("\"" + key + "\"");
				}

				if (key.equals(dateEnd)) {
					record = false;
				}
			}

		}

		return dateRange;

	}

}
