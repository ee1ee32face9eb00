package com.sytaria.applications.idem_reporting;

import com.sytaria.cyflex.utilities.CyflexLib;
import com.sytaria.cyflex.utilities.Encryption;
import com.sytaria.cyflex.utilities.Units;
import com.sytaria.cyflex.utilities.UnitsOfMeasure;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import lombok.Data;

/**
 * Static shared state: one database connection, the zones cached for one effective date, and the
 * label describing where the factors came from.
 */
public class IDEMLib {

  private static Connection connection;

  private static String valueSource = "";
  
  private static List<Zone> zones;
  
  private static Date zonesDate;
  
  private static UnitsOfMeasure degreesF;
  
  /**
   * Obtain the site identifier from the properties
   * @return site identifier
   */
  static String getSite() {
    return CyflexLib.getProperty("com.sytaria.idem.site");
  }

  /**
   * Obtain the database schema from the properties
   * @return schema name followed by a period
   */
  static String getSchema() {
    // The trailing period lets callers prefix table names directly. For example, schema "rpt"
    // gives "rpt.idem_zones_and_factors".
    return CyflexLib.getProperty("com.sytaria.idem.schema") + ".";
  }

  /**
   * Connect to the database.
   * @return database connection
   */
  static Connection getConnection() {
    // The connection is opened once and reused by all later calls.
    if (connection == null) {
      String login = CyflexLib.getProperty("com.sytaria.idem.database_login");
      String password = CyflexLib.getProperty("com.sytaria.idem.database_password");
      String url = CyflexLib.getProperty("com.sytaria.idem.database_url");

      try {
        connection = CyflexLib.rdbopen(login, Encryption.decrypt(password), url);
        return connection;

      } catch (SQLException e) {
        e.printStackTrace();
        CyflexLib.showMessage("Error Connecting to Database", "Database connection error: " + e.getMessage());
        IDEMLib.exitAction();
        return null;
      }
    } else {
      return connection;
    }
  }

  /**
   * Close connection, end application.
   */
  static void exitAction() {
    try {
      if (connection != null)
        connection.close();
    } catch (SQLException e) {}
    System.exit(0);
  }
  
  /**
   * Given a month and year, return array containing a date range covering
   * that month ([0] = start of month, [1] start of next month).
   * @param month 0-11.
   * @param year e.g., 2016
   * @return dates
   */
  static Date [] getDates(int month, int year) {
    Date[] dates = new Date[2];

    // The month is 0-based, as in Calendar. For month 11, the range runs from the first of
    // December to the first of January, because add rolls the year over.
    GregorianCalendar calendar = new GregorianCalendar(year, month, 1, 0, 0, 0);
    dates[0] = calendar.getTime();

    calendar.add(Calendar.MONTH, 1);
    dates[1] = calendar.getTime();
    
    return dates;
  }
  
  /**
   * Obtain and validate the zones / factors in effect on the specified
   * date (most recent effective date on or before specified date).
   * @param effectiveDate
   * @return zones / factors
   * @throws Exception;
   */
  static List<Zone> getZones(Date effectiveDate) throws Exception {
    // If we already have the zones loaded for this date (or no date is given), return them
    if (zones != null && (effectiveDate == null || effectiveDate.equals(zonesDate)))
      return zones;
    
    // Loaded into a local list; only validated zones are kept for later calls
    List<Zone> zones = new ArrayList<>();
    
    // This selects every row carrying the latest effective date on or before the given date.
    // Ordering by fuel, species, untreated flag and start temperature places each fuel/species run
    // next to each other in ascending order, which the validation loop depends on.
    PreparedStatement stmt = connection.prepareStatement("SELECT effective_date, fuel_type, species, "
        + "untreated_flag, start_temperature, end_temperature, temperature_units, factor, factor_units "
        + "FROM " + IDEMLib.getSchema() + "idem_zones_and_factors WHERE effective_date = "
        + "(SELECT max(effective_date) FROM " + IDEMLib.getSchema() + "idem_zones_and_factors WHERE effective_date <= ?) "
        + "ORDER BY 2, 3, 4, 5");
    
    // effectiveDate must be non-null here, since null is accepted only once a list is cached. The
    // connection field is used directly, so getConnection must have run first.
    stmt.setDate(1, new java.sql.Date(effectiveDate.getTime()));

    ResultSet rs = stmt.executeQuery();
    
    while (rs.next()) {
      Zone zone = new Zone();
      zones.add(zone);
      zone.populate(rs);
    }
    
    rs.close();
    
    // An empty result means the date is earlier than any effective date in the table.
    if (zones.size() == 0) {
      throw new Exception("No zone / factor information located.\nPossible date prior to any data.");
    }
    
    // The label is set before validation, so it changes even if validation below throws.
    valueSource = IDEMReport.dateFormat.format(effectiveDate);
    
    // Validate data
    
    Zone previousZone = null;
    
    for (Zone zone : zones) {
      // Untreated rows are skipped and never become previousZone.
      if (zone.startTemperature == -1.0 && zone.temperatureUnits.equals("K")) // Untreated
        continue;
      
      // Validate that, when we get to two zones for the same type of wood
      // that the ending temperature of the first zone and starting temperature
      // of second zone are close. (Convert them to a common temperature type
      // so they can be compared.)
      
      if (previousZone != null 
          && previousZone.getFuelType().equals(zone.getFuelType())
          && previousZone.getSpecies().equals(zone.getSpecies())
          && previousZone.untreated == zone.untreated) {
        UnitsOfMeasure previousGivenUnits = Units.getUnits(previousZone.getTemperatureUnits());
        // Both temperatures are converted to degrees F so that zones given in different units can
        // be compared. degreesF must have been set by initializeUnits.
        double previousEndT = previousGivenUnits.convert(degreesF, previousZone.getEndTemperature());
        UnitsOfMeasure givenUnits = Units.getUnits(zone.getTemperatureUnits());
        double startT = givenUnits.convert(degreesF, zone.getStartTemperature());
        
        if (startT <= previousEndT)
          throw new IllegalArgumentException("Zone temperatures overlap: ending: " 
              + previousZone.getEndTemperature() + "(" + previousZone.getTemperatureUnits() 
              + ") starting: " + zone.getStartTemperature() + "(" + zone.getTemperatureUnits() + ")");
        
        // The next start must be above the previous end by no more than 1 degree F. For an end of
        // 212 F: 212 overlaps, 212.5 is accepted, and 213.5 is a gap.
        if (startT > previousEndT + 1.0)
          throw new IllegalArgumentException("Gap between ending and starting zone temperatures: ending: " 
              + previousZone.getEndTemperature() + "(" + previousZone.getTemperatureUnits() 
              + ") starting: " + zone.getStartTemperature() + "(" + zone.getTemperatureUnits() + ")");       
      }
      
      previousZone = zone;
    }
    
    // The cache is replaced only after validation passes. A call that throws leaves the previous
    // cache unchanged.
    IDEMLib.zones = zones;
    zonesDate = effectiveDate;
    
    return zones;
  }
  
  /**
   * Initialize the units library by loading it from a file.
   */
  void initializeUnits() {
    // This must run before getZones: it sets degreesF, and populate's unit checks look up units in
    // the file loaded here.
    Units.readFile(new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("units.dat"))));
    
    degreesF = Units.getUnits("F");
  }

  public static String getValueSource() {
    return valueSource;
  }

  public static void setValueSource(String valueSource) {
    IDEMLib.valueSource = valueSource;
  }
  
  /**
   * Data carrier for an emission zone and associated factor.
   */
  @Data
  static class Zone implements Comparable {
    private Date effectiveDate;
    private String fuelType;
    private String species;
    private boolean untreated;
    private double startTemperature;
    private double endTemperature;
    private String temperatureUnits;
    private double factor;
    private String factorUnits;
    
    /**
     * Populate from the database.
     * @param rs
     * @throws Exception
     */
    void populate(ResultSet rs) throws Exception {
      effectiveDate = rs.getDate(1);
      fuelType = rs.getString(2);
      species = rs.getString(3);
      // Only "Y" means untreated, and any other value means treated.
      untreated = rs.getString(4).equals("Y");
      startTemperature = rs.getDouble(5);
      endTemperature = rs.getDouble(6);
      temperatureUnits = rs.getString(7);
      
      if (Units.getUnits(temperatureUnits) == null)
        throw new IllegalArgumentException("Bad temperature units of measure in zone: " + temperatureUnits);
      
      factor = rs.getDouble(8);
      factorUnits = rs.getString(9);
      
      if (Units.getUnits(factorUnits) == null)
        throw new IllegalArgumentException("Bad factor units of measure in zone: " + factorUnits);
    }

    /* (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo(Object o) {
      // Any non-Zone sorts before a Zone.
      if (!(o instanceof Zone))
        return -1;
      
      Zone z = (Zone)o;
      
      int i = fuelType.compareTo(z.fuelType);
      if (i != 0) return i;
      
      i = species.compareTo(z.species);
      if (i != 0) return i;
      
      if (untreated && !z.untreated)
        return -1;
      
      if (z.untreated && !untreated)
        return 1;
      
      // Two untreated zones with the same fuel and species compare equal whatever their
      // temperatures.
      if (untreated && z.untreated)
        return 0;
      
      if (startTemperature > z.startTemperature)
        return 1;
      
      if (z.startTemperature > startTemperature)
        return -1;

      if (endTemperature > z.endTemperature)
        return 1;
      
      if (z.endTemperature > endTemperature)
        return -1;
      
      return 0;
    }    
  }

}
