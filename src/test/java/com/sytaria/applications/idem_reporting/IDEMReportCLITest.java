/*
 * Runs the command-line entry point and checks what it mails and what it prints to stderr.
 * stderrOf swaps System.err for a buffer around one call to main, so each case can assert on the
 * exact error text. The mail case reads back the one message the SMTP receiver got: its subject,
 * recipient and CSV attachment, all keyed to the calendar month before today. The failure case
 * stops the receiver itself, so the send fails.
 */
package com.sytaria.applications.idem_reporting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import jakarta.mail.BodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * The CLI on the sample data, mailing to an SMTP receiver at the shipped settings' address.
 */
class IDEMReportCLITest
{
	@RegisterExtension
	static GreenMailExtension greenMail = new GreenMailExtension(new ServerSetup(2525, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));

	@BeforeAll
	static void settings()
	{
		// CyflexLib.getProperty loads the file named by this property only on its first call, so
		// it must be set before main runs.
		System.setProperty("PropertiesFile", "idem.properties");
	}

	private static String stderrOf(String args[])
	{
		// The real stream is kept so the finally block can put it back even when main throws.
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Autoflush makes each println reach the buffer before it is read.
		System.setErr(new PrintStream(out, true));

		try
		{
			IDEMReportCLI.main(args);
		}
		finally
		{
			System.setErr(err);
		}

		return(out.toString(StandardCharsets.UTF_8));
	}

	@Test
	void mailsLastMonthsReportForTheCell() throws Exception
	{
		// An empty stderr means main reported neither a missing argument nor a mail failure.
		assertEquals("", stderrOf(new String[] { "TC102" }));

		// Calendar months count from 0, hence the +1. The subject and file name carry the month
		// without a leading zero, e.g. 3 for March.
		Calendar lastMonth = Calendar.getInstance();
		lastMonth.add(Calendar.MONTH, -1);
		int year = lastMonth.get(Calendar.YEAR), month = lastMonth.get(Calendar.MONTH) + 1;

		MimeMessage messages[] = greenMail.getReceivedMessages();
		assertEquals(1, messages.length);
		assertEquals("IDEM-REPORT " + year + "-" + month + " SITE1 TC102", messages[0].getSubject());
		assertEquals("environmental@localhost", messages[0].getAllRecipients()[0].toString());

		// The CSV arrives as the second body part of the multipart message.
		BodyPart attachment = ((MimeMultipart)messages[0].getContent()).getBodyPart(1);
		assertEquals("IDEM_" + year + "_" + month + "_TC102.csv", attachment.getFileName());

		String report = new String(attachment.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// The reported range starts at midnight on the 1st of last month.
		lastMonth.set(Calendar.DAY_OF_MONTH, 1);
		assertTrue(report.contains("Test Cell Number:,TC102"));
		assertTrue(report.contains("Test Date:," + new SimpleDateFormat("MM/dd/yyyy").format(lastMonth.getTime()) + " 12:00 AM - "));
		// The leading newline anchors Total at the start of a line; the report is the failure
		// message, so a mismatch shows the whole CSV.
		assertTrue(report.contains("\nTotal,8.333333333333334E-4,0.049999"), report);
	}

	@Test
	void reportsMissingArgumentAndFailedMail()
	{
		assertEquals("Requires one command line argument: cell", stderrOf(new String[0]).trim());

		// With the receiver stopped the send fails, and main reports that on stderr rather than
		// throwing into the test.
		greenMail.stop();
		assertTrue(stderrOf(new String[] { "TC101" }).startsWith("The following error occurred while emailing the report: "));
	}
}
