/*
 * Checks that a ContentRepoEvent registered on a Guava EventBus receives a posted RowObject and
 * prints "OBJECT WAS ADDED--" followed by the row id. System.out is swapped for a buffer only
 * around the post and restored in finally, so later tests keep the real stream. The default
 * EventBus delivers on the posting thread, so the output is captured by the time post returns.
 */
package edu.si.ocio.edan.dao;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import com.google.common.eventbus.EventBus;

import edu.si.ocio.edan.core.objects.RowObject;

public class ContentRepoEventTest {

	@Test
	public void postedRowReachesTheSubscriber() {
		EventBus bus = new EventBus();
		bus.register(new ContentRepoEvent());
		RowObject row = new RowObject();
		row.setId("dbe-1454345295836-1454345298923-0");
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true));
		try {
			bus.post(row);
		} finally {
			System.setOut(out);
		}
		assertTrue(captured.toString().contains("OBJECT WAS ADDED--dbe-1454345295836-1454345298923-0"));
	}
}
