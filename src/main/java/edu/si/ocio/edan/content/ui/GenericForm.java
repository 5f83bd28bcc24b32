package edu.si.ocio.edan.content.ui;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A panel of labelled text fields, one a label in the order given, each with its description as
 * a tooltip. Fields are read back by position.
 */
public class GenericForm extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JTextField[] fields;

	public GenericForm(String[] labels, String[] descs) {
		super(new GridLayout(labels.length, 2, 5, 5));
		fields = new JTextField[labels.length];
		for (int i = 0; i < labels.length; i++) {
			fields[i] = new JTextField(20);
			fields[i].setToolTipText(descs[i]);
			JLabel label = new JLabel(labels[i], JLabel.RIGHT);
			label.setLabelFor(fields[i]);
			add(label);
			add(fields[i]);
		}
	}

	public String getText(int i) {
		return fields[i].getText();
	}
}
