/*
 * Shows a modal dialog with one row per emission zone in effect on the start date, each holding an
 * editable factor and a units choice, and writes any edits back into the zone objects. The
 * constructor loads zones through IDEMLib.getZones and blocks while the dialog is shown. Save
 * fetches the same cached list with a null date and copies field i into zone i, so the field order
 * must match the list order the constructor saw. Cancel only closes the dialog and leaves the
 * zones unchanged.
 */
package com.sytaria.applications.idem_reporting;

import com.sytaria.cyflex.specfiles.ComponentInputVerifier;
import com.sytaria.cyflex.specfiles.DoubleValidator;
import com.sytaria.cyflex.utilities.CyflexLib;
import com.sytaria.cyflex.utilities.Units;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

class IDEMFactors {

  private JComboBox[] factorUnitFields;

  private JTextField[] factorFields;

  private JDialog dialog;

  /**
   * Create dialog.
   */
  IDEMFactors(JFrame frame, Date startDate) {
    // Obtain zone information
    List<IDEMLib.Zone> zones = null;

    // If loading fails, the user is told and the constructor returns before any dialog is built,
    // so dialog stays null.
    try {
      zones = IDEMLib.getZones(startDate);
    }

    catch (Exception e) {
      e.printStackTrace();
      CyflexLib.showMessage("Error Getting Zones / Factors", "There was an error getting zone / factor data:\n" + e.getMessage());
      return;
    }

    dialog = new JDialog(frame, "Emission Factors", true);

    Box box = Box.createVerticalBox();
    dialog.add(box);

    box.add(Box.createVerticalStrut(5));

    box.add(Box.createVerticalStrut(10));

    Box b = Box.createHorizontalBox();
    box.add(b);
    b.add(new JLabel("Factor Source: " + IDEMLib.getValueSource()));
    b.add(Box.createHorizontalGlue());

    box.add(Box.createVerticalStrut(10));

    // Build the factor entry portion of the dialog

    StringBuilder sb = new StringBuilder();

    // The row spec alternates content rows with 2dlu gaps, so n zones give 2n-1 rows; for example,
    // 3 zones give "pref, 2dlu, pref, 2dlu, pref". getZones throws on an empty result, so n is at
    // least 1 here.
    for (int i=0; i<zones.size()-1; i++)
      sb.append("pref, 2dlu, ");

    sb.append("pref");

    FormLayout layout = new FormLayout("right:pref, 4dlu, pref, 4dlu, pref", sb.toString());

    JPanel panel = new JPanel(layout);
    box.add(panel);

    factorFields = new JTextField[zones.size()];
    factorUnitFields = new JComboBox[zones.size()];

    CellConstraints cc = new CellConstraints();

    int i = 0;

    for (IDEMLib.Zone z: zones) {
      // Content rows are the odd ones: zone 0 goes at row 1 and zone 1 at row 3, skipping the gap
      // rows.
      int row = i * 2 + 1;

      // Label

      String temperatureDisplay = z.getStartTemperature() == -1 && z.getTemperatureUnits().equals("K") ? "untreated"
          : z.getStartTemperature() + " to " + z.getEndTemperature();
      // A start of -1 in K marks an untreated zone, the same test IDEMLib uses to skip validation;
      // other zones show their range, e.g. "100.0 to 200.0".
      String s = z.getFuelType() + " " + z.getSpecies() + " " + temperatureDisplay;
      panel.add(new JLabel(s), cc.xy(1, row));

      // Factor field
      factorFields[i] = new JTextField(10);
      panel.add(factorFields[i], cc.xy(3, row));
      factorFields[i].setInputVerifier(new ComponentInputVerifier(factorFields[i], new DoubleValidator(), panel));
      factorFields[i].setText(z.getFactor() + "");

      // Units drop down; loaded from units file

      String type = Units.unitsToUnitsType(z.getFactorUnits());
      String[] units = Units.getTypeKeywords(type);
      factorUnitFields[i] = new JComboBox(units);
      // The choices are the keywords of the zone's factor units type, with the current units
      // preselected.
      factorUnitFields[i].setSelectedItem(z.getFactorUnits());
      panel.add(factorUnitFields[i], cc.xy(5, row));

      i++;

    }

    box.add(Box.createVerticalStrut(10));

    // Big save and cancel buttons

    JButton save = new JButton("Save");
    save.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        saveAction();
      }
    });

    JButton cancel = new JButton("Cancel");
    cancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dispose();
      }
    });

    box.add(Box.createVerticalStrut(20));
    box.add(CyflexLib.createSaveCancelBox(save, cancel));

    dialog.pack();
    CyflexLib.positionDialog(dialog, frame);
    // The dialog is modal, so this call blocks until Save or Cancel disposes it.
    dialog.setVisible(true);
  }

  /**
   * Store the entered factors and units in the loaded zones.
   */
  private void saveAction() {
    // Obtain zone information
    List<IDEMLib.Zone> zones = null;

    try {
      // A null date returns the list cached by the constructor's call, so the same Zone objects
      // are edited in place.
      zones = IDEMLib.getZones(null);
    }
    catch (Exception e) {
      e.printStackTrace();
      // Ends the application with status 7.
      System.exit(7);
    }

    for (int i=0; i<factorFields.length; i++) {
      // Double.valueOf throws NumberFormatException on text that is not a number.
      zones.get(i).setFactor(Double.valueOf(factorFields[i].getText()));
      zones.get(i).setFactorUnits((String)factorUnitFields[i].getSelectedItem());
    }

    // Replaces the effective-date label set when the zones loaded; the next dialog shows this
    // source instead.
    IDEMLib.setValueSource("User Entered");
    dispose();
  }

  /**
   * Kill the dialog.
   */
  private void dispose() {
    dialog.dispose();
  }
}
