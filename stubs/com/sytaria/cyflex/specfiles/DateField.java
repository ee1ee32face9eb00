/*
 * Stand-in for the site's CyFlex spec-file class DateField: a text field for a
 * date, or with subtype "time" a date and time as M/d/yyyy H:mm, with only the
 * members that IDEM Reporting calls.
 */
package com.sytaria.cyflex.specfiles;

import javax.swing.JComponent;
import javax.swing.JTextField;

public class DateField
{
	private final JTextField textField = new JTextField(8);

	public void setFieldDefinition(FieldDefinition definition)
	{
		boolean time = "time".equals(definition.getSubtype());
		textField.setColumns(time ? 12 : 8);
		textField.setToolTipText(definition.getLabel() + (time ? " (M/d/yyyy H:mm)" : " (M/d/yyyy)"));
	}

	public JComponent getComponent()
	{
		return(textField);
	}

	public void setValue(String value)
	{
		textField.setText(value);
	}

	public String getValue()
	{
		return(textField.getText());
	}
}
