/*
 * Shows a modal dialog that fills with a report for a date range and cell, and lets the user save
 * it to a file, copy it to the clipboard or close it. generateReport builds the dialog and posts
 * two tasks to the event queue: first making the dialog visible, then ReportThread. ReportThread
 * runs while the modal dialog is showing, has IDEMReportGenerator write the report to a temp file,
 * and reads that file back into the text area. Save and Copy all both work from the area's current
 * text.
 */
package com.sytaria.applications.idem_reporting;

import com.sytaria.cyflex.utilities.CyflexLib;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

/**
 * Displays a dialog showing a generated report.
 */
class IDEMGenerateReport {
  
  private JDialog dialog;
  private JFrame frame;
  
  /**
   * This area is shared by the report task, which replaces its placeholder text, and by the save
   * and copy actions, which read from it.
   */
  private JTextArea area;

  /**
   * Create the report generator for the given parent frame.
   */
  IDEMGenerateReport(JFrame frame) {
    this.frame = frame;
  }

  /**
   * Generate the report for the specified date range.
   * @param startDate effective start date.
   * @param endDate effective end date.
   */
  void generateReport(Date startDate, Date endDate, String cell) {
    // Each call builds a new dialog and area, and the fields keep only the latest ones.
    dialog = new JDialog(frame, "Generated Report", true);

    Box box = Box.createVerticalBox();
    dialog.add(box);
    
    // Report display area
    
    area = new JTextArea(20, 100);
    area.setEditable(false);
    box.add(new JScrollPane(area));
    area.setText("Generating report ...");

    // Big button buttons
    JButton save = new JButton("Save");
    save.setToolTipText("Save displayed information to a file");
    save.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        saveAction();
      }
    });

    JButton copyAll = new JButton("Copy all");
    copyAll.setToolTipText("Copy displayed information to the clipboard");
    copyAll.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        copyAllAction();
      }
    });
    
    JButton done = new JButton("Done");
    done.setToolTipText("Done viewing this report information");
    done.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dispose();
      }
    });
        
    box.add(Box.createVerticalStrut(20));
    Box smallBox = Box.createHorizontalBox();
    box.add(smallBox);
    smallBox.add(Box.createHorizontalGlue());
    smallBox.add(save);
    smallBox.add(Box.createHorizontalGlue());
    smallBox.add(copyAll);
    smallBox.add(Box.createHorizontalGlue());
    smallBox.add(done);
    smallBox.add(Box.createHorizontalGlue());

    dialog.pack();
    CyflexLib.positionDialog(dialog, frame);
    
    // Make the dialog visible asynchronously, after the packing and
    // positioning has taken place.
    SwingUtilities.invokeLater(new Runnable(){
      public void run() {visible();}
    });
      
    // Populate the display asynchronously on the event thread.
    Date[] dates = new Date[2];
    dates[0] = startDate;
    dates[1] = endDate;
    // This task is queued after the visibility task, so it runs inside the modal dialog's event
    // loop. It runs on the event dispatch thread, not on a thread of its own, so the dialog cannot
    // repaint until generation ends.
    Runnable r = new ReportThread(dates, cell);
    SwingUtilities.invokeLater(r);
  }
  
  private void visible() {
    dialog.setVisible(true);
  }
  
  /**
   * Obtain the report data and write it to the text area.
   */
  private class ReportThread implements Runnable {
    private Date [] dates;
    private String  cell;
    
    ReportThread(Date[] dates, String cell) {
      this.dates = dates;
      this.cell = cell;
    }
    
    public void run() {

      try {
        // The generator writes into this temp file, which is read back line by line below.
        File tempFile = File.createTempFile("IDEM_", ".txt");

        // A property value that is not a number throws here, and the catch below reports it as a
        // System Error message.
        double integrationTolerance = Double.parseDouble(CyflexLib.getProperty("com.sytaria.idem.integrationTolerance"));

        // The zones used are those in effect on the range's start date, loaded or taken from
        // IDEMLib's cache.
        IDEMReportGenerator generator = new IDEMReportGenerator(dates, IDEMLib.getZones(dates[0]), tempFile,
            cell, integrationTolerance);
        generator.generate();

        BufferedReader br = new BufferedReader(new FileReader(tempFile));
        // The placeholder is cleared only once generation has succeeded; on failure it stays and
        // the error appears in a message.
        area.setText("");

        // readLine strips line endings, so a newline is appended after each line.
        for (String line = br.readLine(); line != null; line = br.readLine()) {
          area.append(line);
          area.append("\n");
        }

        br.close();
      } catch (Exception e) {
        CyflexLib.showMessage("System Error", e.getMessage());
        e.printStackTrace();
      }
    }
  }
  
  /**
   * Save the displayed report to a file.
   */
  private void saveAction() {
    JFileChooser chooser = new JFileChooser();
    
    // The last save directory is kept in user preferences and defaults to the home directory. A
    // stored path that is no longer a directory is ignored and the chooser opens at its default
    // location.
    String directory = CyflexLib.getUserPreferences().get("com.sytaria.idem_reporting.save_directory", System.getProperty("user.home"));
    File saveDirectory = new File(directory);
    if (saveDirectory.exists() && saveDirectory.isDirectory())
      chooser.setCurrentDirectory(saveDirectory);
    
    chooser.setDialogTitle("Save Report to File");
    
    int result = chooser.showSaveDialog(frame);
    if (result != JFileChooser.APPROVE_OPTION)
      return;
    
    try {
      File file = chooser.getSelectedFile();
      // FileWriter replaces any existing file, and println adds a trailing line separator after
      // the text.
      PrintWriter pw = new PrintWriter(new FileWriter(file));
      pw.println(area.getText());
      pw.close();
      
      // The directory is remembered only after the write has succeeded, so a failed save leaves
      // the previous preference in place.
      CyflexLib.getUserPreferences().put("com.sytaria.idem_reporting.save_directory", chooser.getCurrentDirectory().getAbsolutePath());
    }
    catch (IOException e) {
      e.printStackTrace();
      CyflexLib.showMessage("I/O Error", "I/O error writing file: " + e.getMessage());
    }
  }
  
  private void copyAllAction() {
    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    // Selecting all first makes the transfer handler export the whole text, and the selection
    // stays highlighted afterwards.
    area.selectAll();
    area.getTransferHandler().exportToClipboard(area, clipboard, TransferHandler.COPY);
  }

  /**
   * Kill the dialog.
   */
  private void dispose() {
    dialog.dispose();
  }
}
