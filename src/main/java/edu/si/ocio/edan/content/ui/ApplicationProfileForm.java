/*
 * Shows a Swing window with an eight-field form and a Submit button. Each click copies fields 1 to
 * 7 into an ApplicationProfile, turns it into JSON with Gson, and posts it through
 * PostContent.setAppProfile with field 0 as the id, printing the JSON reply.
 */
package edu.si.ocio.edan.content.ui;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import edu.si.ocio.edan.content.objects.ApplicationProfile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

// demonstrates a simple GUI form input and submission to a server.
// Gson is integrated into this to convert Form contents into JSON.
public class ApplicationProfileForm {
	public static void main(String[] args) {
		// Field labels on the left
		String[] labels = { "id", "name", "applicationId", "unit_code", "description", "secretKey", "publicSearch", "status" };

		// Descriptions on the right
		String[] descs = { "id", "name", "applicationId", "unit_code", "description", "secretKey", "publicSearch", "status" };
		// Declared final so the anonymous listener below can read it; the label order fixes the
		// getText indexes used there.
		final GenericForm form = new GenericForm(labels, descs);

		JButton submit = new JButton("Submit Form");
		submit.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				ApplicationProfile app_pro = new ApplicationProfile();
				app_pro.setName(form.getText(1));
				app_pro.setApplicationId(form.getText(2));
				app_pro.setUnitCode(form.getText(3));
				app_pro.setDescription(form.getText(4));
				app_pro.setSecretKey(form.getText(5));
				// Boolean.parseBoolean yields true only for "true" in any case, so a blank or
				// misspelled field quietly sends false.
				app_pro.setPublicSearch(Boolean.parseBoolean(form.getText(6)));
				// A blank or non-numeric status makes parseInt throw before the try block, so no
				// request is sent and the exception escapes the listener.
				app_pro.setStatus(Integer.parseInt(form.getText(7)));
				
				Gson gson = new GsonBuilder().create();
				
				try {
					System.out.println(PostContent.setAppProfile(form.getText(0), gson.toJson(app_pro)));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		});

		JFrame f = new JFrame("GalleryDescriptionForm");
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.getContentPane().add(form, "North");
		JPanel p = new JPanel();
		p.add(submit);
		f.getContentPane().add(p, "South");
		f.pack();
		f.setVisible(true);

	}

}
