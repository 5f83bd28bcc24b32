/*
 * Drives ApplicationProfileForm through its real window. main opens a frame, a component walk
 * collects the text fields inside the GenericForm and the Submit Form button, and values are typed
 * and submitted on the Swing event thread. Results are checked through PostContent.getObjects,
 * which reads application_profile rows back by id. One test posts a full profile, one shows that
 * bad status text throws before anything is sent, and one checks the empty answers for an unknown
 * id and an unreachable host.
 */
package edu.si.ocio.edan.content.ui;

import static org.junit.Assert.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

// Needs the admin host stand-in on edan-admin.example:8096 and Xvfb on :99 (stubs/setup.sh).
public class ApplicationProfileFormTest {

	/**
	 * Filled in screen order by walk, so index 0 is the id field and index 7 the status field,
	 * matching the order the tests type values in.
	 */
	private final List<JTextField> fields = new ArrayList<JTextField>();
	private JButton submit;

	// Runs the program's main and picks the text fields and the button out of the frame it opened.
	private Frame openForm() throws Exception {
		// Frames that existed before main are remembered so the new, visible one can be picked
		// out.
		List<Frame> before = Arrays.asList(Frame.getFrames());
		ApplicationProfileForm.main(new String[0]);
		for (Frame f : Frame.getFrames()) {
			if (!before.contains(f) && f.isVisible()) {
				walk(f, false);
				return f;
			}
		}
		throw new AssertionError("no frame opened");
	}

	/**
	 * inForm turns true below a GenericForm, so text fields elsewhere in the frame are not
	 * collected; the button is searched for everywhere.
	 */
	private void walk(Container c, boolean inForm) {
		for (Component k : c.getComponents()) {
			if (k instanceof JTextField && inForm) fields.add((JTextField) k);
			if (k instanceof JButton && "Submit Form".equals(((JButton) k).getText())) submit = (JButton) k;
			if (k instanceof Container) walk((Container) k, inForm || k instanceof GenericForm);
		}
	}

	private void type(String... values) throws Exception {
		// Text is set through invokeAndWait so components change only on the event thread and the
		// values are in place before the next step runs.
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < values.length; i++) fields.get(i).setText(values[i]);
		});
	}

	private static JsonObject stored(String id) {
		return PostContent.getObjects(id, "application_profile");
	}

	@Test
	public void submitPostsProfileAndStandInHoldsIt() throws Exception {
		Frame f = openForm();
		PrintStream out = System.out;
		// Standard output is captured around the click because the server's JSON answer is read
		// from what was printed there; finally restores it.
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try {
			// Eight fields are expected, one for each value typed below.
			assertEquals(8, fields.size());
			String id = "form-test-" + System.nanoTime();
			type(id, "Test App", "TEST_APP", "NMNH", "a profile, typed", "s3cret", "true", "3");
			System.setOut(new PrintStream(printed, true));
			SwingUtilities.invokeAndWait(() -> submit.doClick());
		} finally {
			System.setOut(out);
			f.dispose();
		}
		String line = printed.toString().trim();
		System.out.println(line);
		assertEquals(200, JsonParser.parseString(line).getAsJsonObject().get("code").getAsInt());

		// The id is read back from the first field, which holds what was typed.
		JsonObject rows = stored(fields.get(0).getText());
		// Exactly one row must exist for the new id, and its content holds each typed value, with
		// publicSearch and status parsed from their text.
		assertEquals(1, rows.get("rowCount").getAsInt());
		JsonObject p = rows.getAsJsonArray("rows").get(0).getAsJsonObject().getAsJsonObject("content");
		assertEquals("Test App", p.get("name").getAsString());
		assertEquals("TEST_APP", p.get("applicationId").getAsString());
		assertEquals("NMNH", p.get("unitCode").getAsString());
		assertEquals("a profile, typed", p.get("description").getAsString());
		assertEquals("s3cret", p.get("secretKey").getAsString());
		assertTrue(p.get("publicSearch").getAsBoolean());
		assertEquals(3, p.get("status").getAsInt());
	}

	@Test
	public void blankOrNonNumericStatusSendsNothing() throws Exception {
		Frame f = openForm();
		try {
			// Both an empty and a non-numeric status must fail.
			for (String status : new String[] { "", "three" }) {
				String id = "form-test-bad-" + System.nanoTime();
				type(id, "Bad", "BAD_APP", "NMNH", "d", "k", "false", status);
				try {
					// The first action listener is invoked directly; any exception it throws comes
					// back from invokeAndWait wrapped in InvocationTargetException.
					SwingUtilities.invokeAndWait(() -> submit.getActionListeners()[0]
							.actionPerformed(new ActionEvent(submit, ActionEvent.ACTION_PERFORMED, "click")));
					fail("status '" + status + "' was accepted");
				} catch (InvocationTargetException e) {
					assertTrue(e.getCause() instanceof NumberFormatException);
				}
				// No row may be stored for the id after the failure.
				assertEquals(0, stored(id).get("rowCount").getAsInt());
			}
		} finally {
			f.dispose();
		}
	}

	@Test
	public void getObjectsAnswersWithCodeOrEmptyWhenUnreachable() throws Exception {
		JsonObject none = stored("form-test-none-" + System.nanoTime());
		assertEquals(200, none.get("code").getAsInt());
		assertEquals(0, none.getAsJsonArray("rows").size());

		int port;
		// A port is taken from a free socket, which is then closed, so nothing listens on it when
		// the request is sent.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// HOST is swapped by reflection for a host at that port and restored in finally, so later
		// tests reach the normal host.
		Field host = PostContent.class.getDeclaredField("HOST");
		host.setAccessible(true);
		Object was = host.get(null);
		host.set(null, "edan-admin.example:" + port + "/edan/core/v1.0/admincore");
		try {
			// With the host unreachable, getObjects answers an empty JsonObject rather than
			// throwing.
			assertEquals(new JsonObject(), stored("x"));
		} finally {
			host.set(null, was);
		}
	}
}
