/*
 * Scans byte arrays through a clamd daemon using VirusScanner. Plain text must pass, the same text
 * followed by the test marker must fail, and a scanner pointed at port 1 must report ERROR.
 */
package edu.si.ocio.edan.security;

import static org.junit.Assert.*;

import edu.si.ocio.edan.content.objects.Filescan;

import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringUtils;
import org.junit.Test;

/** Needs clamd on 127.0.0.1:3310 with stubs/clamd/project.ndb (stubs/setup.sh). */
public class VirusScannerTest {

	@Test
	public void scanFileAgainstClamd() {
		VirusScanner scanner = new VirusScanner();
		// 300 lines of 16 bytes make 4800 bytes, so the marker appended below starts at byte 4800,
		// in the third 2048-byte chunk.
		String text = StringUtils.repeat("plain text line\n", 300);

		Filescan clean = scanner.scanFile(text.getBytes(StandardCharsets.UTF_8));
		assertEquals("PASSED", clean.getScanResult());
		assertEquals("antivirus", clean.getScanType());
		assertTrue(clean.getScanner(), clean.getScanner().startsWith("ClamAV "));
		// The scan date must follow the pattern yyyy-MM-dd HH:mm:ss.SSS.
		assertTrue(clean.getScanDate().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}"));

		// the marker past the first 2048-byte chunk
		Filescan marked = scanner.scanFile((text + "VIRUSSCANNER-TEST-MARKER-7F3A").getBytes(StandardCharsets.UTF_8));
		assertEquals("FAILED", marked.getScanResult());
		assertEquals("antivirus", marked.getScanType());
		assertTrue(marked.getScanner().startsWith("ClamAV "));
		assertNotNull(marked.getScanDate());

		// Nothing listens on port 1, so the connection fails and scanFile must return an ERROR
		// result rather than throw.
		scanner.setPort(1);
		assertEquals("ERROR", scanner.scanFile(text.getBytes(StandardCharsets.UTF_8)).getScanResult());
	}
}
