/*
 * Drives the whole Swing program, which main starts once, through its windows. Windows are found
 * by title among the showing ones, components by a recursive search by type, and buttons are
 * pressed on the event thread. Every case shares the one frame and its fields, so each enters its
 * own dates and closes whatever window it opened before it returns. Waits poll every 50 ms for up
 * to 200 tries, about ten seconds, then fail. exitEndsTheProgram runs last because cases without
 * @Order get a lower default order.
 */
package com.sytaria.applications.idem_reporting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.security.Permission;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Swing program on the sample data (cells TC101 and TC102, logged on the
 * 3rd of last month from 8:00:00), used through its window.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class IDEMReportTest
{
	/**
	 * The main window; every lookup of fields, combos and buttons starts from it.
	 */
	private static JFrame frame;

	/**
	 * start sets this to the 3rd of last month, the day the sample rows are logged.
	 */
	private static Calendar lastMonth = Calendar.getInstance();

	private static String sampleDay;

	@BeforeAll
	static void start() throws Exception
	{
		IDEMReport.main(new String[] { "idem.properties" });
		// The frame is looked up by its title, since main does not return it.
		frame = (JFrame)waitForWindow("IDEM Reports");

		lastMonth.add(Calendar.MONTH, -1);
		lastMonth.set(Calendar.DAY_OF_MONTH, 3);
		// M/d/yyyy has no leading zeros, matching the text the date fields take.
		sampleDay = new SimpleDateFormat("M/d/yyyy").format(lastMonth.getTime());
	}

	/**
	 * The search is depth-first in component order, so indices such as get(0) and get(1) follow
	 * the window's layout. The index-based lookups in this class depend on that.
	 */
	private static <T> List<T> all(Container root, Class<T> type)
	{
		List<T> found = new ArrayList<>();

		for (Component c : root.getComponents())
		{
			if (type.isInstance(c))
				found.add(type.cast(c));

			if (c instanceof Container)
				found.addAll(all((Container)c, type));
		}

		return(found);
	}

	private static String title(Window w)
	{
		return(w instanceof Dialog ? ((Dialog)w).getTitle() : w instanceof Frame ? ((Frame)w).getTitle() : "");
	}

	private static Window findWindow(String title)
	{
		// Only showing windows count, so a disposed dialog with the same title is not returned.
		return(Arrays.stream(Window.getWindows()).filter(w -> w.isShowing() && title.equals(title(w)))
			.findFirst().orElse(null));
	}

	private static Window waitForWindow(String title) throws Exception
	{
		for (int i = 0; i < 200; i++)
		{
			Window w = findWindow(title);

			if (w != null)
				return(w);

			Thread.sleep(50);
		}

		throw new AssertionError("No window " + title);
	}

	private static void waitUntilClosed(Window w) throws Exception
	{
		for (int i = 0; i < 200 && w.isShowing(); i++)
			Thread.sleep(50);

		assertFalse(w.isShowing());

		// Let the action that opened it finish
		SwingUtilities.invokeAndWait(() -> {});
	}

	private static void click(AbstractButton button)
	{
		// invokeLater is used here because a click that opens a modal dialog would block
		// invokeAndWait until the dialog closed.
		SwingUtilities.invokeLater(button::doClick);
	}

	private static JButton button(Container root, String text)
	{
		return(all(root, JButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get());
	}

	private static JMenuItem menuItem(String text)
	{
		for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++)
			for (Component c : frame.getJMenuBar().getMenu(i).getMenuComponents())
				if (text.equals(((JMenuItem)c).getText()))
					return((JMenuItem)c);

		throw new AssertionError("No menu item " + text);
	}

	/**
	 * Press OK on the message with the title; returns its text.
	 */
	private static String closeMessage(String title) throws Exception
	{
		Window w = waitForWindow(title);
		// The message is read before OK is pressed, while the dialog is still open.
		String message = all(w, JOptionPane.class).get(0).getMessage().toString();
		click(button(w, "OK"));
		waitUntilClosed(w);

		return(message);
	}

	private static void enterDates(String start, String end, int monthIndex, String year) throws Exception
	{
		// Fields 0 and 1 take the start and end. Combo 1 is the month, where index 0 leaves it
		// unset, and combo 2 is the year.
		SwingUtilities.invokeAndWait(() ->
		{
			List<JTextField> fields = all(frame, JTextField.class);
			fields.get(0).setText(start);
			fields.get(1).setText(end);
			all(frame, JComboBox.class).get(1).setSelectedIndex(monthIndex);
			all(frame, JComboBox.class).get(2).setSelectedItem(year);
		});
	}

	/**
	 * Generate the report for the cell; returns the open report dialog once its text is in.
	 */
	private static Window generate(int cellIndex) throws Exception
	{
		// Combo 0 lists the cells, in the order checked by windowListsTheLoggedCells.
		SwingUtilities.invokeAndWait(() -> all(frame, JComboBox.class).get(0).setSelectedIndex(cellIndex));
		click(button(frame, "Generate report"));
		Window report = waitForWindow("Generated Report");

		// The dialog can show before its text is filled, so the test waits until the text contains
		// the fuel rate line.
		for (int i = 0; i < 200 && !reportText(report).contains("Fuel rate"); i++)
			Thread.sleep(50);

		return(report);
	}

	private static String reportText(Window report)
	{
		return(all(report, JTextArea.class).get(0).getText());
	}

	private static void done(Window report) throws Exception
	{
		click(button(report, "Done"));
		waitUntilClosed(report);
	}

	@Test
	void windowListsTheLoggedCells()
	{
		JComboBox<?> cells = all(frame, JComboBox.class).get(0);
		assertEquals(2, cells.getItemCount());
		assertEquals("TC101", cells.getItemAt(0));
		assertEquals("TC102", cells.getItemAt(1));
	}

	@Test
	void reportForDateTimeRange() throws Exception
	{
		// Start and end are both 8:00 on the sample day, with no month or year.
		enterDates(sampleDay + " 8:00", sampleDay + " 8:00", 0, "");
		Window report = generate(0);
		String text = reportText(report);
		String day = new SimpleDateFormat("MM/dd/yyyy").format(lastMonth.getTime());

		assertTrue(text.contains("Test Cell Number:,TC101\nTest Date:," + day + " 08:00 AM - " + day + " 08:00 AM"), text);
		assertTrue(text.contains("\nTotal,0.001388888888888889,0.25,"), text);
		done(report);
	}

	@Test
	void reportForMonthAndYear() throws Exception
	{
		// Empty dates with last month's month index and year select the whole month.
		enterDates("", "", lastMonth.get(Calendar.MONTH) + 1, "" + lastMonth.get(Calendar.YEAR));
		Window report = generate(1);
		String text = reportText(report);
		SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
		// Clones keep the shared lastMonth unchanged for later cases.
		Calendar first = (Calendar)lastMonth.clone(), last = (Calendar)lastMonth.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		last.set(Calendar.DAY_OF_MONTH, last.getActualMaximum(Calendar.DAY_OF_MONTH));

		assertTrue(text.contains("Test Cell Number:,TC102\nTest Date:," + format.format(first.getTime())
			+ " 12:00 AM - " + format.format(last.getTime()) + " 11:59 PM"), text);
		assertTrue(text.contains("\nTotal,8.333333333333334E-4,"), text);
		done(report);
	}

	@Test
	void dateChecksGiveTheirMessageAndNoReport() throws Exception
	{
		String day = sampleDay + " 8:00";
		// Each row gives start, end, month index, year and the expected message title. Dates with
		// a month and year are conflicting; dates with only a month, or one date with a month and
		// year, are partial.
		Object cases[][] = {
			{ "", "", 0, "", "No Date Information Specified" },
			{ day, day, 1, "2020", "Conflicting Date Information Specified" },
			{ day, day, 1, "", "Partial Date Information Specified" },
			{ day, "", 1, "2020", "Partial date Information Specified" },
			{ "soon", day, 0, "", "Invalid Start Date" },
			{ day, "later", 0, "", "Invalid End Date" } };

		for (Object c[] : cases)
		{
			enterDates((String)c[0], (String)c[1], (Integer)c[2], (String)c[3]);
			click(button(frame, "Generate report"));
			closeMessage((String)c[4]);
			// After a refused entry no report dialog may be open.
			assertEquals(null, findWindow("Generated Report"));
		}
	}

	@Test
	void reportDialogSavesCopiesAndCloses(@TempDir File folder) throws Exception
	{
		enterDates(sampleDay + " 8:00", sampleDay + " 8:01", 0, "");
		Window report = generate(0);
		String text = reportText(report);

		click(button(report, "Save"));
		Window w = waitForWindow("Save Report to File");
		JFileChooser chooser = all(w, JFileChooser.class).get(0);
		SwingUtilities.invokeAndWait(() ->
		{
			// Selecting and approving on the event thread closes the chooser as its approve button
			// would.
			chooser.setSelectedFile(new File(folder, "report.csv"));
			chooser.approveSelection();
		});
		waitUntilClosed(w);
		// The saved file is the shown text with one newline added at the end.
		assertEquals(text + "\n", Files.readString(new File(folder, "report.csv").toPath()));

		// The next save starts in the folder saved to
		click(button(report, "Save"));
		w = waitForWindow("Save Report to File");
		JFileChooser nextChooser = all(w, JFileChooser.class).get(0);
		// Both sides are made canonical, since the temporary folder's path may run through links.
		assertEquals(folder.getCanonicalFile(), nextChooser.getCurrentDirectory().getCanonicalFile());
		SwingUtilities.invokeAndWait(nextChooser::cancelSelection);
		waitUntilClosed(w);

		// Copy all opens no dialog, so invokeAndWait is safe here and the clipboard is filled
		// before it is read.
		SwingUtilities.invokeAndWait(() -> button(report, "Copy all").doClick());
		assertEquals(text, Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));

		done(report);
	}

	@Test
	void factorsAreEditedForTheNextReport() throws Exception
	{
		enterDates(sampleDay + " 8:00", sampleDay + " 8:00", 0, "");
		click(menuItem("View/Edit Factors"));
		Window dialog = waitForWindow("Emission Factors");

		List<String> labels = new ArrayList<>();
		all(dialog, JLabel.class).forEach(l -> labels.add(l.getText()));
		// The dialog's first label is the factor source, so a zone's label index minus one is its
		// index among the text fields and unit combos.
		int zone = labels.indexOf("Diesel SCR_T 450.0 to 650.0") - 1;
		JTextField factor = all(dialog, JTextField.class).get(zone);
		JComboBox<?> units = all(dialog, JComboBox.class).get(zone);
		assertEquals(List.of("LB/GAL", "KG/L", "G/L"), List.of(units.getItemAt(0), units.getItemAt(1), units.getItemAt(2)));
		assertEquals(3, units.getItemCount());

		// A non-number is refused when leaving the field for Save
		SwingUtilities.invokeAndWait(() -> factor.setText("high"));
		// setText alone changes no focus, so the input verifier would never run. Real mouse clicks
		// on the field and then Save move the focus, and the refused text brings up the Invalid
		// Entry message.
		Robot robot = new Robot();
		for (Component c : new Component[] { factor, button(dialog, "Save") })
		{
			Point p = c.getLocationOnScreen();
			robot.mouseMove(p.x + c.getWidth() / 2, p.y + c.getHeight() / 2);
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
			robot.waitForIdle();
		}
		assertEquals("\"high\" is not a valid number.", closeMessage("Invalid Entry"));
		// Refusing the entry keeps the dialog open.
		assertTrue(dialog.isShowing());

		// 12 G/L is 0.10014... LB/GAL in the report
		SwingUtilities.invokeAndWait(() ->
		{
			factor.setText("12");
			units.setSelectedItem("G/L");
		});
		click(button(dialog, "Save"));
		waitUntilClosed(dialog);

		Window report = generate(0);
		// 12 G/L shows in the report as 0.10014 LB/GAL.
		assertTrue(reportText(report).contains("SCR Temperature Zone 450.0 to 650.0 Nox Emissions factor,,,0.10014"));
		done(report);

		// Cancel drops the edits
		click(menuItem("View/Edit Factors"));
		dialog = waitForWindow("Emission Factors");
		// Once saved, the factors are labelled as user entered.
		assertEquals("Factor Source: User Entered", all(dialog, JLabel.class).get(0).getText());
		JTextField reopened = all(dialog, JTextField.class).get(zone);
		SwingUtilities.invokeAndWait(() -> reopened.setText("99"));
		click(button(dialog, "Cancel"));
		waitUntilClosed(dialog);
		// The loaded zone still holds 12 divided by this constant, the 0.10014 LB/GAL saved
		// earlier, not the 99 typed before Cancel.
		assertEquals(12 / 119.82642731689663, IDEMLib.getZones(null).get(zone).getFactor(), 1e-12);
	}

	@Test
	void helpAndAbout() throws Exception
	{
		click(menuItem("Help ..."));
		Window help = waitForWindow("IDEM Reporting Program");
		assertTrue(all(help, JEditorPane.class).get(0).getText().contains("Generate report"));
		// The help window has no OK button to press, so the test disposes of it directly.
		SwingUtilities.invokeAndWait(help::dispose);

		click(menuItem("About ..."));
		assertTrue(closeMessage("About ...").startsWith("IDEM Reporting Program"));
	}

	@Test
	@Order(Integer.MAX_VALUE)
	void exitEndsTheProgram() throws Exception
	{
		int status[] = { -1 };
		// The security manager grants every permission, but it turns System.exit into a
		// SecurityException after recording the status, so the test JVM keeps running.
		System.setSecurityManager(new SecurityManager()
		{
			@Override
			public void checkPermission(Permission permission)
			{
			}

			@Override
			public void checkExit(int exitStatus)
			{
				status[0] = exitStatus;
				throw new SecurityException("exit");
			}
		});

		try
		{
			// The exception from exit comes back wrapped in InvocationTargetException, and the
			// catch expects it.
			SwingUtilities.invokeAndWait(menuItem("Exit")::doClick);
		}
		catch (InvocationTargetException e)
		{
		}
		finally
		{
			// Removed in finally, so no later code runs under it.
			System.setSecurityManager(null);
		}

		// Exit asked for status 0.
		assertEquals(0, status[0]);
	}
}
