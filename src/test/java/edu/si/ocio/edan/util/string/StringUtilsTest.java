/*
 * Pins two row fingerprints from StringUtils. makeContentHash is a 40-hex value that changes with
 * the linked id and with the url down to its last character. makeDocSignature2 is a 32-hex value
 * that ignores id and lastTimeUpdated but follows the content.
 */
package edu.si.ocio.edan.util.string;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import edu.si.ocio.edan.core.objects.RowObject;

public class StringUtilsTest {

	/**
	 * A fixed edanmdm row with no id or linked id, rebuilt fresh for each test.
	 */
	private static RowObject row() {
		RowObject r = new RowObject();
		r.setType("edanmdm");
		r.setUrl("edanmdm:nmnh_1");
		r.setAppId("TEST");
		r.setContent("{\"title\":\"a\"}");
		return r;
	}

	@Test
	public void contentHashIsSha1OfTypeUrlAndLinkedId() {
		RowObject r = row();
		String plain = StringUtils.makeContentHash(r);
		// This pins the hash of the exact row from row(); changing any field there changes the
		// expected value.
		assertEquals("e51cbe4f589eb1b59585186f553b57806005820e", plain);
		r.setLinkedId("lnk-1");
		assertNotEquals(plain, StringUtils.makeContentHash(r));

		// every UTF-8 byte counts, so urls differing only at the end keep apart
		r.setLinkedId("");
		// The linked id was reset just above, so the two hashes differ only in the url's final
		// digit after a non-ASCII character.
		r.setUrl("edanmdm:café_1");
		String first = StringUtils.makeContentHash(r);
		r.setUrl("edanmdm:café_2");
		assertNotEquals(first, StringUtils.makeContentHash(r));
	}

	@Test
	public void docSignatureIsMd5OfSignedFieldsOnly() {
		RowObject r = row();
		String sig = StringUtils.makeDocSignature2(r);
		assertTrue(sig.matches("[0-9a-f]{32}"));
		// After signing, the row's extension reads {}.
		assertEquals("{}", r.getExtension());
		r.setId("other-id");
		r.setLastTimeUpdated("2016-01-01 00:00:00.0");
		// Changing id and lastTimeUpdated leaves the signature unchanged, while changing the
		// content below does not.
		assertEquals(sig, StringUtils.makeDocSignature2(r));
		r.setContent("{\"title\":\"b\"}");
		assertNotEquals(sig, StringUtils.makeDocSignature2(r));
	}
}
