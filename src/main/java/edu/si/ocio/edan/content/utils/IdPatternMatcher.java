/*
 * Tests for 3–4 lowercase letters, digits or commas, two 13-digit groups and one digit, joined by
 * hyphens.
 */
package edu.si.ocio.edan.content.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IdPatternMatcher {
	static Pattern idpattern = Pattern.compile("^[a-z,0-9]{3,4}-[0-9]{13}-[0-9]{13}-[0-9]{1}$");
	
	boolean matchesId(String matchItem) {
		Matcher m = idpattern.matcher(matchItem);
		return m.matches();
	}
	
}
