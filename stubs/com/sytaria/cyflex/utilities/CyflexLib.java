/*
 * Stand-in for the site's CyFlex library class CyflexLib: settings, messages,
 * dialog helpers, the database connection and units conversion, with only the
 * members that IDEM Reporting calls.
 */
package com.sytaria.cyflex.utilities;

import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.prefs.Preferences;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class CyflexLib
{
	private static Properties properties;

	private static boolean initialized;

	private static JFrame frame;

	/**
	 * Read a setting from the properties file named by the system property
	 * PropertiesFile (loaded on first use).
	 */
	public static String getProperty(String name)
	{
		if (properties == null)
		{
			properties = new Properties();
			String fileName = System.getProperty("PropertiesFile");

			if (fileName != null)
			{
				try (FileReader reader = new FileReader(fileName))
				{
					properties.load(reader);
				}
				catch (IOException e)
				{
					System.err.println("Unable to read properties file " + fileName + ": " + e.getMessage());
				}
			}
		}

		return(properties.getProperty(name));
	}

	/**
	 * Ready the library for a Swing program: messages become dialogs.
	 */
	public static void initialize()
	{
		initialized = true;
	}

	public static void setFrame(JFrame mainFrame)
	{
		frame = mainFrame;
	}

	/**
	 * Show a message in a dialog over the main frame, or on stderr outside
	 * the Swing program.
	 */
	public static void showMessage(String title, String message)
	{
		if (initialized)
			JOptionPane.showMessageDialog(frame, message, title, JOptionPane.INFORMATION_MESSAGE);
		else
			System.err.println(title + ": " + message);
	}

	public static void positionDialog(JDialog dialog, JFrame parent)
	{
		dialog.setLocationRelativeTo(parent);
	}

	public static Box createSaveCancelBox(JButton save, JButton cancel)
	{
		Box box = Box.createHorizontalBox();
		box.add(Box.createHorizontalGlue());
		box.add(save);
		box.add(Box.createHorizontalGlue());
		box.add(cancel);
		box.add(Box.createHorizontalGlue());

		return(box);
	}

	public static Preferences getUserPreferences()
	{
		return(Preferences.userNodeForPackage(CyflexLib.class));
	}

	/**
	 * Open a database connection.
	 */
	public static Connection rdbopen(String login, String password, String url) throws SQLException
	{
		return(DriverManager.getConnection(url, login, password));
	}

	/**
	 * Convert a value between two units of measure named by their keywords.
	 */
	public static double convert(double value, String fromUnits, String toUnits)
	{
		return(Units.getUnits(fromUnits).convert(Units.getUnits(toUnits), value));
	}
}
