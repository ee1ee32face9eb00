/*
 * Swing front end that lets the user pick a test cell and a reporting period, then passes them to
 * IDEMGenerateReport or, from the File menu, to IDEMFactors. The constructor sets up IDEMLib and
 * CyflexLib, builds the frame and form, and wires the button to generateReport. The period is
 * given either as a start/end date-time range or as a month/year pair. getDates turns whichever
 * form is filled in into a two-element start/end array. Both the report button and the factors
 * menu item go through getDates, and a null result means a message has already been shown and
 * nothing else happens.
 */
package com.sytaria.applications.idem_reporting;

import com.sytaria.cyflex.specfiles.DateField;
import com.sytaria.cyflex.specfiles.FieldDefinition;
import com.sytaria.cyflex.utilities.CyflexLib;
import com.sytaria.cyflex.utilities.ShowFile;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class IDEMReport
{
	/**
	 * First year offered in the year list; getDates relies on index 1 of that list being this
	 * year.
	 */
	private final static int startYear = 2017;

	/**
	 * Index 0 is blank, so an untouched month box reads as absent; index n is month n, which
	 * getDates shifts down by one.
	 */
	private final static String []months = { "", "Jan", "Feb", "Mar", "Apr", "May", "Jun",
		"Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };

	private DateField startDate, endDate;

	private JComboBox<String> cellCombo;

	private JComboBox <String> monthsDisplay, yearsDisplay;
	
	private JFrame frame;

	/**
	 * Used only for the start/end text, which gets seconds appended before parsing.
	 */
	static SimpleDateFormat dateFormat = new SimpleDateFormat("M/d/y H:m:s");

	private String schema;
	
	private String site = IDEMLib.getSite();
	
	/**
	 * args is not used here; main has already copied the first argument into the PropertiesFile
	 * system property.
	 */
	public IDEMReport(String args[])
	{
		// schema must be set before createComponent runs, because the cell query prefixes it onto
		// the table name.
		schema = IDEMLib.getSchema();

		new IDEMLib().initializeUnits();

		CyflexLib.initialize();

		frame = new JFrame("IDEM Reports");
		CyflexLib.setFrame(frame);
		
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
	
		JPanel panel = new JPanel();
		frame.add(panel, BorderLayout.NORTH);
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		// createComponent also installs the menu bar on frame, so frame must already exist.
		panel.add(createComponent());
		
		JButton button = new JButton("Generate report");
		panel.add(button);

		button.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				generateReport();
			}
		});
		
		frame.pack();
		frame.setLocation(100, 100);
		frame.setVisible(true);
	}
	
	/**
	 * Builds the cell choices from the distinct cell values in the data table. The table name is
	 * schema joined directly to the property value, with no separator added here. On a database
	 * error the message is shown and IDEMLib.exitAction is called; whatever was read so far is
	 * returned.
	 */
	private Vector <String> populateCells()
	{
		Vector <String> cells = new Vector <String> ();
		
		try
		{
			Statement stmt = IDEMLib.getConnection().createStatement();

			ResultSet rs = stmt.executeQuery("SELECT distinct cell FROM " + schema +
				CyflexLib.getProperty("com.sytaria.idem.dataTable") + " ORDER BY cell");

			while (rs.next())
				cells.add(rs.getString(1));
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			CyflexLib.showMessage("Database Error", "Database error: " + e.getMessage());
			IDEMLib.exitAction();
		}

		return(cells);
	}

	private JComponent createComponent()
	{
		frame.setJMenuBar(createMenuBar());

		Box mainBox = Box.createVerticalBox();
		
		mainBox.add(Box.createVerticalStrut(10));
		Box box = Box.createHorizontalBox();
		mainBox.add(box);

		box.add(new JLabel("Test cell: "));
		cellCombo = new JComboBox <String> (populateCells());
		box.add(cellCombo);
		box.add(Box.createHorizontalGlue());

		mainBox.add(Box.createVerticalStrut(20));
		box = Box.createHorizontalBox();
		mainBox.add(box);

		box.add(new JLabel("Start date/time: "));
		
		startDate = new DateField();
		FieldDefinition fd = new FieldDefinition.Builder().setLabel("Start date")
			.setStyle(3).setField(startDate).setSubtype("time").build();
		startDate.setFieldDefinition(fd);
		box.add(startDate.getComponent());
		// Blank start and end values make getDates treat the range as absent until the user types
		// both.
		startDate.setValue("");
		box.add(Box.createHorizontalStrut(10));

		box.add(new JLabel("End date/time: "));
		
		endDate = new DateField();
		fd = new FieldDefinition.Builder().setLabel("End date")
			.setStyle(3).setField(endDate).setSubtype("time").build();
		endDate.setFieldDefinition(fd);
		box.add(endDate.getComponent());
		endDate.setValue("");
		box.add(Box.createHorizontalGlue());

		mainBox.add(Box.createVerticalStrut(5));
		mainBox.add(new JLabel(" - or - "));
		mainBox.add(Box.createVerticalStrut(5));
		
		box = Box.createHorizontalBox();
		mainBox.add(box);
		
		box.add(new JLabel("Month: "));
		// Both combos start at index 0, the blank entry, so the month/year form counts as absent
		// by default.
		monthsDisplay = new JComboBox<String> (months);
		box.add(monthsDisplay);
		
		box.add(Box.createHorizontalStrut(10));
		box.add(new JLabel("Year: "));
		yearsDisplay = new JComboBox<String> (getYears());
		box.add(yearsDisplay);
		box.add(Box.createHorizontalGlue());
		
		mainBox.add(Box.createVerticalStrut(10));

		return(mainBox);
	}
	
	private JMenuBar createMenuBar()
	{
		JMenuBar menuBar = new JMenuBar();
		
		JMenu menu = new JMenu("File");
		menuBar.add(menu);
		
		JMenuItem item = new JMenuItem("View/Edit Factors");
		item.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				displayFactors();
			}
		});
		
		menu.add(item);
		
		item = new JMenuItem("Exit");
		menu.add(item);
		item.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				IDEMLib.exitAction();
			}
		});
		
		menu = new JMenu("Help");
		menuBar.add(menu);
		
		item = new JMenuItem("About ...");
		item.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				CyflexLib.showMessage("About ...", "IDEM Reporting Program\n\n"
						+ "Generate information for IDEM reports.\n\n"
						+ "Written by Acme Testware.");
			}
		});
		
		menu.add(item);

		item = new JMenuItem("Help ...");
		item.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				helpAction();
			}
		});
		
		menu.add(item);
		
		return(menuBar);
	}

	private void helpAction()
	{
		ShowFile sf = new ShowFile(getClass(), "IDEM.html", "IDEM Reporting Program", true);
		sf.setVisible(true);
	}

	/**
	 * Does nothing when getDates returns null, since it has already shown the reason. The selected
	 * cell is null if the cell list came back empty.
	 */
	private void generateReport()
	{
		Date dates[] = getDates();
		
		if (dates == null)
			return;

		IDEMGenerateReport gr = new IDEMGenerateReport(frame);
		gr.generateReport(dates[0], dates[1], (String)cellCombo.getSelectedItem());
	}
	
	/**
	 * Returns a start and an exclusive end, or null after showing a message. Exactly one way of
	 * giving the period must be complete. The checks run in this order: neither form complete,
	 * both complete, a complete range with a stray month or year, and a complete month/year with a
	 * stray start or end. For example, a full range plus only a month passes the first two checks
	 * and is rejected by the third.
	 */
	private Date[] getDates()
	{
		String start = startDate.getValue().trim(), end = endDate.getValue().trim(),
			month = ((String)monthsDisplay.getSelectedItem()).trim(),
			year = ((String)yearsDisplay.getSelectedItem()).trim();
		
		boolean startPresent = start != null && !start.isEmpty(),
			endPresent = end != null && !end.isEmpty(),
			monthPresent = month != null && !month.isEmpty(),
			yearPresent = year != null && !year.isEmpty();
		
		boolean datesPresent = startPresent && endPresent,
			monthYearPresent = monthPresent && yearPresent;
		
		if (!datesPresent && !monthYearPresent)
		{
			CyflexLib.showMessage("No Date Information Specified", "Please enter either "
					+ "a date/time range\nor a month/year selection.");
			return(null);
		}
		
		if (datesPresent && monthYearPresent)
		{
			CyflexLib.showMessage("Conflicting Date Information Specified", "Please enter either "
					+ "a date/time range\nor a month/year selection but not both.");
			return(null);
		}
		
		if (datesPresent && (monthPresent || yearPresent))
		{
			CyflexLib.showMessage("Partial Date Information Specified", "Start/end dates entered "
					+ "plus a month or a year selection.\nPlease clear the month or year information.");
			return(null);
		}
		
		if (monthYearPresent && (startPresent || endPresent))
		{
			CyflexLib.showMessage("Partial date Information Specified", "Month/year entered "
					+ "with a start or an end date specified.\nPlease clear the start or end information.");
			return(null);
		}
		
		if (datesPresent)
		{
			Date dates[] = new Date[2];
			
			try
			{
				// The pattern needs seconds, so ":00" is appended; a start of 8:00 parses as
				// 8:00:00.
				dates[0] = dateFormat.parse(start + ":00");
			}
			catch (ParseException e)
			{
				CyflexLib.showMessage("Invalid Start Date", "The start date/time is invalid: "
						+ e.getMessage());
				return(null);
			}
			
			try
			{
				// An end of 23:59 becomes 23:59:59 here, and after the extra second it becomes
				// midnight of the next day.
				dates[1] = dateFormat.parse(end + ":59");
				
				// Make the end of the range exclusive by moving past the last second
				GregorianCalendar calendar = new GregorianCalendar();
				calendar.setTime(dates[1]);
				calendar.add(Calendar.SECOND, 1);
				dates[1] = calendar.getTime();
			}
			catch (ParseException e)
			{
				CyflexLib.showMessage("Invalid End Date", "The end date/time is invalid: "
						+ e.getMessage());
				return(null);
			}
			
			return(dates);
		}
		
		// Index 0 of both combo boxes is the empty entry
		int iyear = yearsDisplay.getSelectedIndex() + startYear - 1;
		
		// Month index 1 (Jan) gives 0, matching Calendar's zero-based months.
		int imonth = monthsDisplay.getSelectedIndex() - 1;

		return(IDEMLib.getDates(imonth, iyear));
	}
	
	/**
	 * Lists the blank entry followed by every year from startYear through the current year
	 * inclusive.
	 */
	private Vector <String> getYears()
	{
		GregorianCalendar calendar = new GregorianCalendar();
		int year = calendar.get(Calendar.YEAR);
		
		Vector <String> years = new Vector <String> ();
		years.add("");
		
		for (int i = startYear; i <= year; i++)
			years.add("" + i);
		
		return(years);
	}
	
	/**
	 * Uses the same period checks as the report, but only the start of the period goes to
	 * IDEMFactors.
	 */
	private void displayFactors()
	{
		Date dates[] = getDates();
		
		if (dates == null)
			return;

		new IDEMFactors(frame, dates[0]);
	}
	
	/**
	 * The optional first argument is stored as the PropertiesFile system property before the
	 * constructor does any library setup.
	 */
	public static void main(final String args[])
	{
		if (args.length > 0)
			System.getProperties().setProperty("PropertiesFile", args[0]);

		new IDEMReport(args);
	}
}
