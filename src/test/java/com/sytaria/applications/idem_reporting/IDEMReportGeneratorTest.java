/*
 * Seeds the database with zones and factors, one row of constants and a few seconds of logger rows
 * for days of March 2001. Each case then runs the report generator for one day and reads figures
 * back out of the CSV it writes. report builds the one-day date pair and loads the zones in force
 * on its first date; row pulls the figures of a line a fixed number of lines below a section
 * header. createData runs once for the class, so every case shares the same rows, and each
 * expected figure is worked by hand from them.
 */
package com.sytaria.applications.idem_reporting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Statement;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Reports for cell T1 from data made here (March 2001), figures worked by hand.
 * Fuel density 7 LB/GAL; one second a logger row.
 */
class IDEMReportGeneratorTest
{
	/**
	 * Tolerance for figures computed through floating-point division, e.g. 1.0 / 7 * 0.1.
	 */
	private static final double DELTA = 1e-9;

	@BeforeAll
	static void createData() throws Exception
	{
		System.setProperty("PropertiesFile", "idem.properties");
		new IDEMLib().initializeUnits();

		Statement stmt = IDEMLib.getConnection().createStatement();
		// Rows flagged 'Y' hold the untreated factor, with -1 as both temperatures; rows flagged
		// 'N' are treated zones over a temperature range. The DOC_T zones are in C and show in the
		// report converted to F.
		stmt.execute("INSERT INTO idem_zones_and_factors VALUES "
			+ "(DATE '2001-01-01', 'Diesel', 'SCR_T', 'Y', -1, -1, 'K', 0.5, 'LB/GAL'),"
			+ "(DATE '2001-01-01', 'Diesel', 'SCR_T', 'N', 450, 650, 'F', 0.1, 'LB/GAL'),"
			+ "(DATE '2001-01-01', 'Diesel', 'SCR_T', 'N', 651, 950, 'F', 0.2, 'LB/GAL'),"
			+ "(DATE '2001-01-01', 'Diesel', 'DOC_T', 'Y', -1, -1, 'K', 0.3, 'LB/GAL'),"
			+ "(DATE '2001-01-01', 'Diesel', 'DOC_T', 'N', 200, 300, 'C', 0.05, 'LB/GAL'),"
			+ "(DATE '2001-01-01', 'Diesel', 'DOC_T', 'N', 300.5, 480, 'C', 0.04, 'LB/GAL'),"
			+ "(DATE '2001-01-01', 'NG', 'NOx', 'Y', -1, -1, 'K', 0.04299226139294927, 'G/MJ'),"
			+ "(DATE '2001-01-01', 'NG', 'CO', 'Y', -1, -1, 'K', 0.08, 'LB/MMBTU'),"
			+ "(DATE '2001-01-01', 'C3H8', 'NOx', 'Y', -1, -1, 'K', 0.01, 'LB/GAL'),"
			+ "(DATE '2001-01-01', 'C3H8', 'CO', 'Y', -1, -1, 'K', 0.02, 'LB/GAL'),"
			+ "(DATE '2001-01-01', 'Burner', 'NOx', 'Y', -1, -1, 'K', 0.1, 'LB/MMBTU'),"
			+ "(DATE '2001-01-01', 'Burner', 'CO', 'Y', -1, -1, 'K', 0.08, 'LB/MMBTU')");
		// From 5 March no untreated SCR_T and no treated DOC_T zone; from 6 March the other way round
		for (String set[] : new String[][] { { "05", "SCR_TY", "DOC_TN" }, { "06", "SCR_TN", "DOC_TY" } })
			stmt.execute("INSERT INTO idem_zones_and_factors SELECT DATE '2001-03-" + set[0] + "', fuel_type, species, "
				+ "untreated_flag, start_temperature, end_temperature, temperature_units, factor, factor_units "
				+ "FROM idem_zones_and_factors WHERE effective_date = DATE '2001-01-01' "
				+ "AND species || untreated_flag NOT IN ('" + set[1] + "', '" + set[2] + "')");
		// Every expected fuel weight below is divided by this row's 7 LB/GAL.
		stmt.execute("INSERT INTO idem_magic_numbers VALUES "
			+ "(DATE '2001-01-01', 7, 'LB/GAL', 0.5, 'KG/L', 20000, 'BTU/LB', 1000, 'BTU/FT3')");
		// Each VALUES tuple becomes one logger row d days and s seconds after 10:00 on 1 March
		// 2001, so d = 0 is 1 March and d = 4 is 5 March. Columns not in the tuple are fixed: no
		// natural gas, propane or CO2 fuel, no manual dosing, temperature zone 1. A value of
		// 999999.9 is the missing reading the cases expect to be skipped.
		stmt.execute("INSERT INTO pea_logger_hist (site, cell, time, engine_run, engine_run_sts, speed, fuel_rate, "
			+ "fuel_cons_diesel, fuel_cons_ng, fuel_cons_c3h8, fuel_cons_co2, burner_ng_svf, engine_nox_load, "
			+ "pea_out_nox_load, nox_efficiency, urea_vf, urea_dosing, manual_dos, temp_zone, scr_t, doc_t) "
			+ "SELECT 'SITE1', 'T1', DATEADD('SECOND', d * 86400 + s, TIMESTAMP '2001-03-01 10:00:00'), 1, sts, speed, rate, "
			+ "diesel, 0, 0, 0, svf, nox, noxout, eff, urea, dosing, 0, 1, scr, doc FROM (VALUES "
			// 1 March: two seconds in SCR zone 1 (one with missing channels), one in zone 2,
			// two untreated; the diesel counter resets to 0.5
			+ "(0, 0, 1, 1000, 3600, 10.0, 0, 453.59, 45.359, 90, 20, 1, 500, 400),"
			+ "(0, 1, 1, 1000, 3600, 11.0, 0, 453.59, 999999.9, 999999.9, 20, 1, 500, 400),"
			+ "(0, 2, 1, 1000, 3600, 12.0, 0, 453.59, 90.718, 80, 30, 1, 700, 700),"
			+ "(0, 3, 1, 1000, 3600, 0.5, 3600, 0, 0, 50, 0, 0, 300, 300),"
			+ "(0, 4, 1, 1000, 3600, 1.5, 999999.9, 0, 0, 50, 0, 0, 300, 300),"
			// 2 March: fuel rate agrees with the counter; 3 March: engine runs on no fuel
			+ "(1, 0, 0, 0, 0, 20.0, 0, 0, 0, 0, 0, 0, 300, 300),"
			+ "(1, 1, 1, 1000, 3600, 21.0, 0, 0, 0, 0, 0, 0, 300, 300),"
			+ "(1, 2, 1, 1000, 3600, 22.0, 0, 0, 0, 0, 0, 0, 300, 300),"
			+ "(2, 0, 1, 1000, 0, 30.0, 0, 0, 0, 0, 0, 0, 300, 300),"
			+ "(2, 1, 1, 1000, 0, 30.0, 0, 0, 0, 0, 0, 0, 300, 300),"
			// 5 and 6 March: one LB of diesel at SCR_T 500 F and DOC_T 400 F
			+ "(4, 0, 1, 1000, 0, 1.0, 0, 0, 0, 0, 10, 1, 500, 400),"
			+ "(4, 1, 1, 1000, 0, 2.0, 0, 0, 0, 0, 10, 1, 500, 400),"
			+ "(5, 0, 1, 1000, 0, 1.0, 0, 0, 0, 0, 10, 1, 500, 400),"
			+ "(5, 1, 1, 1000, 0, 2.0, 0, 0, 0, 0, 10, 1, 500, 400)) "
			+ "AS v(d, s, sts, speed, rate, diesel, svf, nox, noxout, eff, urea, dosing, scr, doc)");
	}

	/**
	 * Generate the report for the given day of March 2001, as the report dialog does.
	 */
	private static List<String> report(int day) throws Exception
	{
		// The end is the next midnight, so the report spans one day. Zones come from the set in
		// force on the first date, so days 5 and 6 use the reduced sets inserted for those dates.
		Date dates[] = { IDEMReport.dateFormat.parse("3/" + day + "/2001 0:0:0"),
			IDEMReport.dateFormat.parse("3/" + (day + 1) + "/2001 0:0:0") };
		// Each report gets its own temporary file, removed when the JVM exits.
		File file = File.createTempFile("IDEM_", ".csv");
		file.deleteOnExit();

		new IDEMReportGenerator(dates, IDEMLib.getZones(dates[0]), file, "T1", 0.05).generate();

		return(Files.readAllLines(file.toPath()));
	}

	/**
	 * The figures of the row offset rows below the section's header.
	 */
	private static double[] row(List<String> lines, String header, int offset)
	{
		// Takes the first line starting with header and steps offset lines down. Splitting with -1
		// keeps trailing empty fields, so column positions stay fixed. The first field, the row's
		// label, is dropped, so index 0 is the first figure.
		String fields[] = lines.get(lines.indexOf(lines.stream().filter(l -> l.startsWith(header))
			.findFirst().get()) + offset).split(",", -1);
		double values[] = new double[fields.length - 1];

		for (int i = 1; i < fields.length; i++)
			values[i - 1] = fields[i].isEmpty() ? Double.NaN : Double.parseDouble(fields[i]);

		return(values);
	}

	@Test
	void scrSectionSumsTreatedZonesAndUntreatedRemainder() throws Exception
	{
		List<String> lines = report(1);

		// Below the SCR_T header, offset 1 is the untreated row, offsets 2 and 3 the two treated
		// zones, and offset 4 the total.
		double zone1[] = row(lines, "SCR_T[F]", 2);
		assertTrue(lines.get(2).startsWith("450.0 to 650.0,"));
		// Seconds 0 and 1 are at SCR_T 500 F, inside zone 1: 2 / 3600 hours.
		assertEquals(2.0 / 3600, zone1[0], DELTA);
		// A row's fuel is the rise of the diesel counter since the row before: 10 to 11 falls in
		// zone 1, and 11 to 12, at 700 F, falls in zone 2.
		assertEquals(1.0, zone1[1], DELTA);
		assertEquals(2.0, zone1[6], DELTA);
		// The missing channel is left out of the sum and of the average
		assertEquals(0.1, zone1[7], DELTA);
		// Only the first row's 90 is averaged; the second row's 999999.9 is skipped.
		assertEquals(90.0, zone1[8], DELTA);
		assertEquals(40.0 / 1000 / 60, zone1[9], DELTA);
		// 1.0 LB of diesel at 7 LB/GAL times zone 1's factor 0.1.
		assertEquals(1.0 / 7 * 0.1, zone1[11], DELTA);

		double zone2[] = row(lines, "SCR_T[F]", 3);
		assertEquals(1.0, zone2[1], DELTA);
		assertEquals(1.0 / 7 * 0.2, zone2[11], DELTA);

		// Untreated: total minus treated; the counter's reset counts from zero
		double untreated[] = row(lines, "SCR_T[F]", 1);
		// Five seconds in all, less the three in treated zones, leaves 2 / 3600 hours at 300 F.
		assertEquals(2.0 / 3600, untreated[0], DELTA);
		// The counter falls from 12 to 0.5 and is read as a reset, so 0.5 plus the later rise from
		// 0.5 to 1.5 gives 1.5.
		assertEquals(1.5, untreated[1], DELTA);
		assertEquals(1.0, untreated[5], DELTA);
		assertEquals(1.5 / 7 * 0.5, untreated[11], DELTA);
		// Only the burner reading of 3600 counts, since the 999999.9 is skipped. Its 1.0 is
		// multiplied by the constants row's 1000, divided by 1000000, then multiplied by the
		// Burner NOx factor 0.1.
		assertEquals(1.0 * 1000 / 1000000 * 0.1, untreated[17], DELTA);

		double total[] = row(lines, "SCR_T[F]", 4);
		// The total adds the rows above it: 1.5 untreated + 1.0 + 1.0 = 3.5.
		assertEquals(3.5, total[1], DELTA);
		assertEquals(3.0, total[6], DELTA);
		assertEquals(0.3, total[7], DELTA);
		// Each part carries its own factor: 1.5 at 0.5, then 1.0 at 0.1 and 1.0 at 0.2.
		assertEquals((1.5 * 0.5 + 0.1 + 0.2) / 7, total[11], DELTA);
	}

	@Test
	void totalsWithOnlyTreatedOrOnlyUntreatedZones() throws Exception
	{
		List<String> lines = report(5);
		// With treated SCR zones only, the untreated row is still listed, so the total stays at
		// offset 4.
		assertEquals(1.0 / 7 * 0.1, row(lines, "SCR_T[F]", 4)[11], DELTA);
		// With only the untreated DOC factor, no zone rows are listed and the total sits at offset
		// 2.
		assertEquals(1.0 / 7 * 0.3, row(lines, "DOC_T[F]", 2)[7], DELTA);

		lines = report(6);
		// Here only the untreated SCR factor 0.5 is in force, so its total is at offset 2.
		assertEquals(1.0 / 7 * 0.5, row(lines, "SCR_T[F]", 2)[11], DELTA);
		// DOC_T 400 F is about 204 C, which falls in the 200 to 300 C zone with factor 0.05.
		assertEquals(1.0 / 7 * 0.05, row(lines, "DOC_T[F]", 4)[7], DELTA);
	}

	@Test
	void unwritableReportFileIsReported() throws Exception
	{
		Date dates[] = { IDEMReport.dateFormat.parse("3/1/2001 0:0:0"), IDEMReport.dateFormat.parse("3/2/2001 0:0:0") };
		// The constructor throws before generate is called when the file's directory does not
		// exist, and names the path in its message.
		Exception e = assertThrows(IllegalStateException.class,
			() -> new IDEMReportGenerator(dates, IDEMLib.getZones(dates[0]), new File("no-such-directory/IDEM.csv"), "T1", 0.05));
		assertTrue(e.getMessage().contains("no-such-directory"), e.getMessage());
	}

	@Test
	void docSectionUsesZonesConvertedToFahrenheit() throws Exception
	{
		List<String> lines = report(1);
		int header = lines.indexOf(lines.stream().filter(l -> l.startsWith("DOC_T[F]")).findFirst().get());

		// 200 C is 200 * 9 / 5 + 32 = 392 F, which prints as 391.99999999999994 in floating point;
		// the test expects that exact text.
		assertTrue(lines.get(header + 2).startsWith("391.99999999999994 to 572.0,"), lines.get(header + 2));
		assertEquals(1.0, row(lines, "DOC_T[F]", 2)[1], DELTA);
		assertEquals(1.0 / 7 * 0.05, row(lines, "DOC_T[F]", 2)[7], DELTA);
		assertEquals(1.0 / 7 * 0.04, row(lines, "DOC_T[F]", 3)[7], DELTA);
		// Seconds 3 and 4 have DOC_T 300 F, about 149 C, which is below every DOC zone, so their
		// 1.5 LB is untreated at 0.3.
		assertEquals(1.5 / 7 * 0.3, row(lines, "DOC_T[F]", 1)[7], DELTA);

		// Factors and magic numbers in the report's units
		assertTrue(lines.contains("Natural Gas Untreated NOx Emissions factor,,,0.1, LB/MMBTU"));
		// The constants row's 0.5 KG/L is shown in LB/GAL.
		assertTrue(lines.contains("Propane Density,,,4.172702226009666, LB/GAL"));
	}

	@Test
	void fuelRateIntegrationCheck() throws Exception
	{
		// Day 4 is 4 March, which has no logger rows.
		assertTrue(report(1).contains("Fuel rate integration check was out of tolerance,,,30.0, %"));
		// On 2 March a rate of 3600 per hour held for one second matches each 1.0 rise of the
		// counter.
		assertTrue(report(2).contains("Fuel rate integration check was within tolerance,,,0.0, %"));
		// On 3 March the engine runs, but the counter stays at 30.
		assertTrue(report(3).contains("Fuel rate integration check indicates no fuel was consumed"));
		assertTrue(report(4).contains("No valid fuel rate information is available"));
	}
}
