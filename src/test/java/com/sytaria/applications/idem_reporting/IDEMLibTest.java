package com.sytaria.applications.idem_reporting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.sql.Statement;
import java.util.Date;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Zones and factors in force on a date, and their validation.
 */
class IDEMLibTest
{
	/**
	 * Runs once for the class, so every case reads the same four sets.
	 */
	@BeforeAll
	static void createData() throws Exception
	{
		System.setProperty("PropertiesFile", "idem.properties");
		new IDEMLib().initializeUnits();

		// 2001 and 2003: valid sets; 2005: zones overlap; 2007: a gap between zones
		String rows = "";
		// Raised after each set, so the first zone's factor names the set that was loaded: 1.0 for
		// the first set, 2.0 for the second.
		double factor = 1;

		// The second zone starts at set[1]. 651 follows the first zone's end of 650. 650 repeats
		// it, which is an overlap. 652 leaves 651 uncovered, which is a gap.
		for (String set[] : new String[][] { { "2001", "651" }, { "2003", "651" }, { "2005", "650" }, { "2007", "652" } })
		{
			rows += (rows.isEmpty() ? "" : ",") + "(DATE '" + set[0] + "-01-01', 'Diesel', 'SCR_T', 'N', 450, 650, 'F', " + factor++ + ", 'LB/GAL'),"
				+ "(DATE '" + set[0] + "-01-01', 'Diesel', 'SCR_T', 'N', " + set[1] + ", 950, 'F', 0.1, 'LB/GAL'),"
				+ "(DATE '" + set[0] + "-01-01', 'Diesel', 'SCR_T', 'Y', -1, -1, 'K', 0.5, 'LB/GAL')";
		}

		IDEMLib.getConnection().createStatement().execute("INSERT INTO idem_zones_and_factors VALUES " + rows);
	}

	/**
	 * Each case starts as a fresh program would, with no zones loaded.
	 */
	@BeforeEach
	void forgetZones() throws Exception
	{
		// Clears the static field named zones by reflection, so no case reuses zones loaded by an
		// earlier one.
		Field zones = IDEMLib.class.getDeclaredField("zones");
		zones.setAccessible(true);
		zones.set(null, null);
	}

	private static Date date(String date) throws Exception
	{
		// IDEMReport.dateFormat parses a time as well; midnight starts the day.
		return(IDEMReport.dateFormat.parse(date + " 0:0:0"));
	}

	@Test
	void zonesInForceAreTheLatestOnOrBeforeTheDate() throws Exception
	{
		// 2003's set is in force from its first day until 2005's
		assertEquals(2.0, IDEMLib.getZones(date("6/30/2004")).get(0).getFactor());
		assertEquals("6/30/2004 0:0:0", IDEMLib.getValueSource());

		// Another date loads the zones in force on it
		assertEquals(1.0, IDEMLib.getZones(date("6/30/2002")).get(0).getFactor());

		forgetZones();
		assertEquals(2.0, IDEMLib.getZones(date("1/1/2003")).get(0).getFactor());

		forgetZones();
		// No set is dated on or before this day, so the lookup throws.
		Exception e = assertThrows(Exception.class, () -> IDEMLib.getZones(date("12/31/2000")));
		assertTrue(e.getMessage().startsWith("No zone / factor information located."));
	}

	@Test
	void overlappingZonesAreRefused() throws Exception
	{
		// Valid zones are loaded first, so the last check can show that the refusal kept them.
		IDEMLib.getZones(date("1/1/2004"));
		Exception e = assertThrows(IllegalArgumentException.class, () -> IDEMLib.getZones(date("1/1/2006")));
		assertTrue(e.getMessage().startsWith("Zone temperatures overlap: ending: 650.0(F) starting: 650.0(F)"), e.getMessage());

		// The refused zones are not kept in place of the valid ones
		assertEquals(2.0, IDEMLib.getZones(date("1/1/2004")).get(0).getFactor());
	}

	@Test
	void gapBetweenZonesIsRefused() throws Exception
	{
		Exception e = assertThrows(IllegalArgumentException.class, () -> IDEMLib.getZones(date("1/1/2008")));
		assertTrue(e.getMessage().startsWith("Gap between ending and starting zone temperatures: ending: 650.0(F) starting: 652.0(F)"), e.getMessage());
	}

	@Test
	void zonesAreReadFromTheConfiguredSchema() throws Exception
	{
		// The login's own schema holds an empty table of the same name
		Statement stmt = IDEMLib.getConnection().createStatement();
		// Schema other gets an empty table of the same name and becomes the session's default. A
		// factor of 2.0 can only come from PUBLIC's rows.
		stmt.execute("CREATE SCHEMA other");
		stmt.execute("CREATE TABLE other.idem_zones_and_factors (effective_date DATE)");
		stmt.execute("SET SCHEMA other");

		try
		{
			assertEquals(2.0, IDEMLib.getZones(date("6/30/2004")).get(0).getFactor());
		}
		finally
		{
			// Restored in finally, so later cases don't read the empty table.
			stmt.execute("SET SCHEMA PUBLIC");
		}
	}
}
