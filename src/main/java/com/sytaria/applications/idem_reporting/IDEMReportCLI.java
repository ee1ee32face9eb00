/*
 * Unattended run for one cell that reports on the previous calendar month. It looks up zones for
 * the start of that month and has IDEMReportGenerator write a CSV into a temporary file. The file
 * is then emailed using addresses and text taken from properties. Each failure before generation
 * prints to standard error and returns without sending, and a mail failure is also printed.
 */
package com.sytaria.applications.idem_reporting;

import com.sytaria.cyflex.utilities.CyflexLib;
import com.sytaria.cyflex.utilities.SendMail;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class IDEMReportCLI
{
	public static void main(String args[])
	{
		// The single argument is the cell, used in the file name, the report and the mail subject.
		if (args.length != 1)
		{
			System.err.println("Requires one command line argument: cell");
			return;
		}
			
		IDEMLib lib = new IDEMLib();
		lib.initializeUnits();
		
		Calendar calendar = Calendar.getInstance();
		
		int month = calendar.get(Calendar.MONTH), year = calendar.get(Calendar.YEAR);
		
		// Step back to the previous month, wrapping into the previous year in January
		month += 11;
		
		// January is 0 and becomes 11, which equals DECEMBER, so the year drops by one; March is 2
		// and becomes 13, and 13 % 12 = 1, February of the same year.
		if (month > Calendar.DECEMBER)
			month %= 12;
		else
		if (month == Calendar.DECEMBER)
			year--;
		
		Date dates[] = IDEMLib.getDates(month, year);
		
		List <IDEMLib.Zone> zones = null;

		// The returned connection is discarded, so the call matters only for its side effect
		// before the zone lookup.
		IDEMLib.getConnection();
		
		try
		{
			zones = IDEMLib.getZones(dates[0]);
		}
		catch (Exception ex)
		{
			System.err.println("The following exception occurred while retrieving "
				+ "zone information: " + ex.getMessage());
			return;
		}
		
		// month + 1 turns the zero-based month back into 1 to 12 for the file name and the
		// subject.
		String filename= "IDEM_" + year + "_" + (month + 1) + "_" + args[0],
			extension = ".csv";
		
		File tempFile = null;
		
		try
		{
			// createTempFile inserts generated characters between prefix and suffix, so the
			// attachment is given the plain filename + extension name below.
			tempFile = File.createTempFile(filename, extension);
		}
		catch (Exception ex)
		{
			System.err.println("Creating output file " + filename + extension
				+ " resulted in the following exception: " + ex.getMessage());
			return;
		}
		
		double integrationTolerance = 0;
		
		try
		{
			// A missing property also ends up in the catch, since parsing null throws.
			integrationTolerance = Double.parseDouble(CyflexLib.getProperty(
				"com.sytaria.idem.integrationTolerance") );
		}
		catch (Exception ex)
		{
			System.err.println("Property com.sytaria.idem.integrationTolerance must be "
				+ "a valid number");
			return;
		}

		IDEMReportGenerator generator = new IDEMReportGenerator(dates, zones, tempFile, args[0],
			integrationTolerance);
	
		generator.generate();
		
		File attachments[] = new File[1];
		attachments[0] = tempFile;
		String attachmentNames[] = new String[1];
		attachmentNames[0] = filename + extension;
		
		SendMail.setMailServerSession(CyflexLib.getProperty(
			"com.sytaria.idem.mailServerSession"));
		
		String errorMessage = SendMail.sendMail(CyflexLib.getProperty(
			"com.sytaria.idem.fromAddress"),
			CyflexLib.getProperty("com.sytaria.idem.toAddresses"),
			"IDEM-REPORT " + year + "-" + (month + 1)
				+ " " + IDEMLib.getSite() + " " + args[0],
			CyflexLib.getProperty("com.sytaria.idem.attachedMessage"),
			attachments, attachmentNames);

		// A null return means the mail was sent; any other value is printed as the error text.
		if (errorMessage != null)
			System.err.println("The following error occurred while emailing the report: "
				+ errorMessage);
	}
}
