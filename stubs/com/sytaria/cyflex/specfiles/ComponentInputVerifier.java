/*
 * Stand-in for the site's CyFlex spec-file class ComponentInputVerifier: keeps
 * the focus in a text field, with a message over the parent, while the
 * validator rejects its text.
 */
package com.sytaria.cyflex.specfiles;

import java.awt.Component;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

public class ComponentInputVerifier extends InputVerifier
{
	private final JTextComponent field;

	private final DoubleValidator validator;

	private final Component parent;

	public ComponentInputVerifier(JTextComponent field, DoubleValidator validator, Component parent)
	{
		this.field = field;
		this.validator = validator;
		this.parent = parent;
	}

	@Override
	public boolean verify(JComponent input)
	{
		return(validator.isValid(field.getText()));
	}

	@Override
	public boolean shouldYieldFocus(JComponent source, JComponent target)
	{
		if (verify(source))
			return(true);

		JOptionPane.showMessageDialog(parent, "\"" + field.getText() + "\" is not a valid number.",
			"Invalid Entry", JOptionPane.ERROR_MESSAGE);
		return(false);
	}
}
