/*
 * Checks ApplicationProfiles loaded through initFromProperties: a known app returns its secret and
 * profile, while an unknown app id yields an empty pass code and a default profile.
 */
package edu.si.ocio.edan.security;

import static org.junit.Assert.*;

import edu.si.ocio.edan.content.objects.ApplicationProfile;

import org.junit.Test;

public class ApplicationProfilesTest {

	@Test
	public void initFromPropertiesThenLookups() {
		ApplicationProfiles profiles = new ApplicationProfiles();
		profiles.initFromProperties();

		assertEquals("props-secret", profiles.getPassCode("PROPS_TEST_APP"));
		// An unknown app gets an empty string rather than null.
		assertEquals("", profiles.getPassCode("UNKNOWN_APP"));

		ApplicationProfile known = profiles.getAppObject("PROPS_TEST_APP");
		assertEquals("props-secret", known.getSecretKey());
		// The fallback profile carries the requested id, status 1 and the name SI.
		ApplicationProfile unknown = profiles.getAppObject("UNKNOWN_APP");
		assertEquals("UNKNOWN_APP", unknown.getApplicationId());
		assertEquals(1, unknown.getStatus());
		assertEquals("SI", unknown.getName());

		// a profile from properties carries no name
		assertNull(profiles.flipAppCode("PROPS_TEST_APP"));
		// flipAppCode falls back to SI for an app with no profile.
		assertEquals("SI", profiles.flipAppCode("UNKNOWN_APP"));
	}
}
