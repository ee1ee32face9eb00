/*
 * Stand-in for the site's CyFlex library class ShowFile: a window showing a
 * text or HTML resource found beside a class, with only the members that IDEM
 * Reporting calls.
 */
package com.sytaria.cyflex.utilities;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

public class ShowFile extends JFrame
{
	/**
	 * @param html true when the resource is HTML, false for plain text
	 */
	public ShowFile(Class <?> owner, String resourceName, String title, boolean html)
	{
		super(title);

		String text;

		try (InputStream in = owner.getResourceAsStream(resourceName))
		{
			text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		catch (IOException | NullPointerException e)
		{
			text = "Unable to read " + resourceName;
		}

		JEditorPane pane = new JEditorPane(html ? "text/html" : "text/plain", text);
		pane.setEditable(false);
		pane.setCaretPosition(0);
		add(new JScrollPane(pane));

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setSize(700, 550);
		setLocationRelativeTo(null);
	}
}
