package com.sytaria.applications.idem_reporting;

import com.sytaria.cyflex.utilities.CyflexLib;

import java.io.File;
import java.io.PrintWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * This class is designed to generate a standard IDEM CSV report.<br>
 */
public class IDEMReportGenerator
{
	private final Date[] dates;
	private final List<IDEMLib.Zone> zones;
	private final File file;
	private final PrintWriter writer;
	private final String cell;
	/**
	 * SimpleDateFormat is not synchronized, so these shared instances must only be used by one
	 * thread at a time. The second format uses a 12-hour clock with AM/PM.
	 */
	private static final DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
	private static final DateFormat dateTimeFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
	private PreparedStatement fuelTypes;
	private PreparedStatement scrSums;
	private PreparedStatement scrTotalSums;
	private PreparedStatement docSums;
	private PreparedStatement docTotalSums;
	private PreparedStatement fuelConsumed;
	/**
	 * Each row is one fuel column (diesel, NG, C3H8, CO2). Index 1 is the running total, and index
	 * 0 is a copy holding the same final value.
	 */
	private double[][] sum;
	/**
	 * Row j matches fuelConsumedZones.get(j), and each column is a fuel as in sum.
	 */
	private double[][] sums;
	private List<IDEMLib.Zone> fuelConsumedZones;
	private double fuelDensity, propaneDensity;
	private double ngEnthalpyByMass, ngEnthalpyByVolume;
	/**
	 * This is a fraction, not a percent: 0.05 means 5%.
	 */
	private double integrationTolerance = 0.05;

	/**
	 * The default constructor for this class.<br>
	 * <br>
	 * @param	dates					The array of dates for which to retrieve data.  Index 0 is
	 * the start date and index 1 it the end date.
	 * @param	zones					The list of all zones for all fuel types and species
	 * @param	file					The name of the file to which the report is written
	 * @param	cell					The cell from which the report will contain data
	 * @param	integrationTolerance	The tolerance for the fuel rate integration check
	 */
	public IDEMReportGenerator(Date[] dates, List<IDEMLib.Zone> zones, File file, String cell, double integrationTolerance)
	{
		this.dates = dates;

		// Ensure that the zones list is sorted
		Collections.sort(zones);

		// The caller's list is sorted in place, and that order decides the row order in every
		// section and in printFactors.
		this.zones = zones;
		this.file = file;
		this.integrationTolerance = integrationTolerance;

		PrintWriter localWriter = null;

		try
		{
			// The file is created or truncated here, before any query runs.
			localWriter = new PrintWriter(file);
		}
		catch (Exception e)
		{
			throw new IllegalStateException("The report file could not be created: " + e.getMessage(), e);
		}

		this.writer = localWriter;
		this.cell = cell;

		// In the sums below, replace() turns this reading into NULL so SUM and AVG skip those
		// rows. 453.59 grams per pound gives the LBM NOx columns.
		String missingChannel = "999999.9";

		try
		{
			// Prepare used fuel types SQL statement
			fuelTypes = IDEMLib.getConnection().prepareStatement("SELECT /*+ INDEX(PEA_LOGGER_HIST PEA_LOGGER_HIST_PK) */" + "DISTINCT fuel_type " + "FROM " + IDEMLib.getSchema() + CyflexLib.getProperty("com.sytaria.idem.dataTable") + " " + "WHERE time >= ? AND time < ? AND cell = ? AND site = ? " + "ORDER BY fuel_type");

			// Prepare the scr_t zone SQL statement
			scrSums = IDEMLib.getConnection().prepareStatement("select " + "/*+ INDEX(PEA_LOGGER_HIST PEA_LOGGER_HIST_PK) */" + "sum(replace(engine_run_sts, " + missingChannel + ", null)) / 60 / 60, " + "sum(greatest(replace(burner_ng_svf, " + missingChannel + ", null), 0)) / 3600, " + "sum(replace(CASE WHEN (engine_nox_load > 0) THEN engine_nox_load ELSE 0 END, " + missingChannel + ", null)) / 453.59, " + "sum(replace(CASE WHEN (pea_out_nox_load > 0) THEN pea_out_nox_load ELSE 0 END, " + missingChannel + ", null)) / 453.59, " + "avg(replace(CASE WHEN (nox_efficiency > 0) THEN nox_efficiency ELSE NULL END, " + missingChannel + ", null)), " + "sum(CASE WHEN (urea_vf >= 10) THEN urea_vf ELSE 0 END) / 1000 / 60 " + "from " + IDEMLib.getSchema() + CyflexLib.getProperty("com.sytaria.idem.dataTable") + " " + "where scr_t >= ? AND scr_t <= ? " + "AND time >= ? AND time < ? AND cell = ? AND site = ? " + "AND urea_dosing = 1 AND manual_dos = 0 AND urea_vf >= 10");

			// Prepare the scr_t total SQL statement
			scrTotalSums = IDEMLib.getConnection().prepareStatement("select " + "/*+ INDEX(PEA_LOGGER_HIST PEA_LOGGER_HIST_PK) */" + "sum(replace(engine_run_sts, " + missingChannel + ", null)) / 60 / 60, " + "sum(greatest(replace(burner_ng_svf, " + missingChannel + ", null), 0)) / 3600, " + "sum(replace(CASE WHEN (engine_nox_load > 0) THEN engine_nox_load ELSE 0 END, " + missingChannel + ", null)) / 453.59, " + "sum(replace(pea_out_nox_load, " + missingChannel + ", null)) / 453.59, " + "avg(replace(CASE WHEN ((temp_zone = 0 or urea_dosing = 0 or manual_dos = 1 or " + "urea_vf < 10 or scr_t < 450 or scr_t > 950) AND engine_run = 1 " + "and nox_efficiency >= 0) THEN nox_efficiency ELSE null END, " + missingChannel + ", null)), " + "sum(CASE when (urea_vf >= 10) THEN urea_vf ELSE 0 END) / 1000 / 60 " + "from " + IDEMLib.getSchema() + CyflexLib.getProperty("com.sytaria.idem.dataTable") + " " + "where time >= ? AND time < ? AND cell = ? AND site = ?");

			// Prepare the doc_t zone SQL statement
			docSums = IDEMLib.getConnection().prepareStatement("select " + "/*+ INDEX(PEA_LOGGER_HIST PEA_LOGGER_HIST_PK) */" + "sum(replace(engine_run_sts, " + missingChannel + ", null)) / 60 / 60, " + "sum(greatest(replace(burner_ng_svf, " + missingChannel + ", null), 0)) / 3600 " + "from " + IDEMLib.getSchema() + CyflexLib.getProperty("com.sytaria.idem.dataTable") + " " + "where doc_t >= ? AND doc_t <= ? " + "AND time >= ? AND time < ? AND cell = ? " + "AND site = ?");

			// Prepare the doc_t total SQL statement
			docTotalSums = IDEMLib.getConnection().prepareStatement("select " + "/*+ INDEX(PEA_LOGGER_HIST PEA_LOGGER_HIST_PK) */" + "sum(replace(engine_run_sts, " + missingChannel + ", null)) / 60 / 60, " + "sum(greatest(replace(burner_ng_svf, " + missingChannel + ", null), 0)) / 3600 " + "from " + IDEMLib.getSchema() + CyflexLib.getProperty("com.sytaria.idem.dataTable") + " " + "where time >= ? AND time < ? " + "AND cell = ? AND site = ?");

			// Prepare the fuel consumed SQL statement
			fuelConsumed = IDEMLib.getConnection().prepareStatement("select /*+ RULE */" + "scr_t, doc_t, " + "fuel_cons_diesel, fuel_cons_ng, " + "fuel_cons_c3h8, fuel_cons_co2, " + "urea_dosing, manual_dos, urea_vf " + "from " + IDEMLib.getSchema() + CyflexLib.getProperty("com.sytaria.idem.dataTable") + " " + "where time >= ? AND time < ? AND cell = ? AND site = ? ORDER BY time");

			// Prepare the magic numbers SQL statement
			PreparedStatement magicNumbers = IDEMLib.getConnection().prepareStatement("SELECT " + "fuel_density, fuel_density_units, propane_density, propane_density_units, " + "ng_enthalpy_by_mass, ng_enthalpy_by_mass_units, ng_enthalpy_by_volume, " + "ng_enthalpy_by_volume_units " + "FROM " + IDEMLib.getSchema() + "idem_magic_numbers " + "WHERE effective_date = (SELECT max(effective_date) FROM " + IDEMLib.getSchema() + "idem_magic_numbers WHERE effective_date <= ?)");

			// Retrieve the magic numbers
			magicNumbers.setTimestamp(1, new java.sql.Timestamp(dates[0].getTime()));
			ResultSet rs = magicNumbers.executeQuery();

			// The factors come from the latest effective_date on or before the report start date.
			if (rs.next())
			{
				fuelDensity = CyflexLib.convert(rs.getDouble(1), rs.getString(2), "LB/GAL");
				propaneDensity = CyflexLib.convert(rs.getDouble(3), rs.getString(4), "LB/GAL");
				ngEnthalpyByMass = CyflexLib.convert(rs.getDouble(5), rs.getString(6), "BTU/LB");
				ngEnthalpyByVolume = CyflexLib.convert(rs.getDouble(7), rs.getString(8), "BTU/FT3");
			}
			else
			{
				System.err.println("An entry is missing from the magic numbers table for the date " + dates[0] + " or earlier");
				IDEMLib.exitAction();
			}

			rs.close();

			// Initialize the fuel consumed zones
			fuelConsumedZones = new ArrayList<IDEMLib.Zone>();

			// Make all temperature factors be Fahrenheit, and all NG/Burner NOx
			// and CO factors be LB/MMBTU (default is LB/GAL)
			for (IDEMLib.Zone z : zones)
			{
				if (!z.getTemperatureUnits().equalsIgnoreCase("F"))
				{
					z.setStartTemperature(CyflexLib.convert(z.getStartTemperature(), z.getTemperatureUnits(), "F"));
					z.setEndTemperature(CyflexLib.convert(z.getEndTemperature(), z.getTemperatureUnits(), "F"));
					z.setTemperatureUnits("F");
				}

				// The Zone objects are changed in place, and fuel type and species are compared
				// case-sensitively here. NG and Burner NOx/CO factors become LB/MMBTU, and every
				// other factor becomes LB/GAL.
				if ((z.getFuelType().equals("Burner") || z.getFuelType().equals("NG")) && (z.getSpecies().equals("NOx") || z.getSpecies().equals("CO")))
				{
					if (!z.getFactorUnits().equalsIgnoreCase("LB/MMBTU"))
					{
						z.setFactor(CyflexLib.convert(z.getFactor(), z.getFactorUnits(), "LB/MMBTU"));
						z.setFactorUnits("LB/MMBTU");
					}
				}
				else
				{
					if (!z.getFactorUnits().equalsIgnoreCase("LB/GAL"))
					{
						z.setFactor(CyflexLib.convert(z.getFactor(), z.getFactorUnits(), "LB/GAL"));
						z.setFactorUnits("LB/GAL");
					}
				}

				// Determine which zones need fuel consumption integration
				if (!z.isUntreated() && z.getFuelType().equalsIgnoreCase("Diesel") && (z.getSpecies().equalsIgnoreCase("DOC_T") || z.getSpecies().equalsIgnoreCase("SCR_T"))) fuelConsumedZones.add(z);
			}

			// Initialize fuel usage array
			sum = new double[4][2];

			// Initialize the individual zone fuel consumption totals array
			sums = new double[fuelConsumedZones.size()][sum.length];
		}
		catch (Exception ex)
		{
			System.err.println("The following error occurred while interacting with the database connection: " + ex.getMessage());
			ex.printStackTrace();
			IDEMLib.exitAction();
		}
	}

	/**
	 * The purpose of this method is to generate the report.<br>
	 */
	public void generate()
	{
		// fuelConsumed must run first because both sections and the integration check read sum and
		// sums.
		fuelConsumed();
		scrSection();
		writer.println();
		fuelTypesBlock();
		writer.println();
		docSection();
		writer.println();
		fuelTypesBlock();
		writer.println("Report version: 1.0");
		writer.println("Factors source: " + dateFormat.format(dates[0]));
		writer.println();
		writer.println("Diesel below only");
		printFactors("Diesel", "SCR_T", "SCR Temperature Zone", "Nox Emissions factor");
		writer.println();
		writer.println("Diesel below only");
		printFactors("Diesel", "DOC_T", "DOC Temperature Zone", "CO Emissions factor");
		writer.println();
		printFactors("Burner", "NOx", "Burner Temperature Zone", "NOx Emissions factor");
		printFactors("Burner", "CO", "Burner Temperature Zone", "CO Emissions factor");
		writer.println();
		printFactors("C3H8", "NOx", "Propane", "NOx Emissions factor");
		printFactors("C3H8", "CO", "Propane", "CO Emissions factor");
		writer.println();
		printFactors("NG", "NOx", "Natural Gas", "NOx Emissions factor");
		printFactors("NG", "CO", "Natural Gas", "CO Emissions factor");
		writer.println();
		writer.println("Fuel Density,,," + fuelDensity + ", LB/GAL");
		writer.println("Propane Density,,," + propaneDensity + ", LB/GAL");
		writer.println("Natural Gas Enthalpy By Mass,,," + ngEnthalpyByMass + ", BTU/LB");
		writer.println("Natural Gas Enthalpy By Volume,,," + ngEnthalpyByVolume + ", BTU/FT3");

		try
		{
			// Prepare the fuel rate integration SQL statement
			PreparedStatement fuelConsumedIntegration = IDEMLib.getConnection().prepareStatement("SELECT /*+ INDEX(PEA_LOGGER_HIST PEA_LOGGER_HIST_PK) */" + "sum(fuel_rate / 3600) " + "FROM " + IDEMLib.getSchema() + CyflexLib.getProperty("com.sytaria.idem.dataTable") + " " + "where time >= ? and time < ? " + "and site = ? and cell = ? " + "and engine_run_sts = 1 and speed > 400");

			// Retrieve the integrated fuel consumed
			fuelConsumedIntegration.setTimestamp(1, new java.sql.Timestamp(dates[0].getTime()));
			fuelConsumedIntegration.setTimestamp(2, new java.sql.Timestamp(dates[1].getTime()));
			// The binding order here is site then cell because this SQL lists site before cell,
			// unlike the other statements.
			fuelConsumedIntegration.setString(3, IDEMLib.getSite());
			fuelConsumedIntegration.setString(4, cell);
			ResultSet rs = fuelConsumedIntegration.executeQuery();

			if (rs.next())
			{
				// getDouble returns 0 for a NULL sum, so wasNull is the only way to tell "no rows"
				// from "zero fuel".
				Double fuelConsumedIntegrated = rs.getDouble(1);
				// A null sum means no fuel rate data was found
				if (rs.wasNull()) fuelConsumedIntegrated = null;
				double totalConsumption = sum[0][0] + sum[1][0] + sum[2][0] + sum[3][0];

				// Null and zero are handled before the ratio below because it divides by the
				// integrated value.
				if (fuelConsumedIntegrated == null)
				{
					writer.println();
					writer.println("No valid fuel rate information is available");
				}
				else if (fuelConsumedIntegrated == 0)
				{
					writer.println();
					writer.println("Fuel rate integration check indicates no fuel was consumed");
				}
				else
				{
					writer.println();

					// This is relative deviation against the integrated value, for example |200 -
					// 190| / 200 = 0.05. That is not above a 0.05 tolerance, so it reports within
					// tolerance.
					if (Math.abs((fuelConsumedIntegrated - totalConsumption) / fuelConsumedIntegrated) > integrationTolerance)
					{
						writer.print("Fuel rate integration check was out of tolerance,,,");
					}
					else
					{
						writer.print("Fuel rate integration check was within tolerance,,,");
					}

					writer.println((Math.abs((fuelConsumedIntegrated - totalConsumption) / fuelConsumedIntegrated) * 100) + ", %");
					writer.print("Fuel rate integration,,,");
					writer.println(fuelConsumedIntegrated + ", LB");
					writer.print("Fuel_Cons_Diesel + Fuel_Cons_NG + ");
					writer.print("Fuel_Cons_C3H8 + Fuel_Cons_CO2,,,");
					writer.println(totalConsumption + ", LB");
					writer.print("Fuel rate integration tolerance,,,");
					writer.println((integrationTolerance * 100) + ", %");
				}
			}

			rs.close();
			fuelConsumedIntegration.close();
		}
		catch (Exception ex)
		{
			System.err.println("The following error occurred while performing the fuel rate integration check: " + ex.getMessage());
			ex.printStackTrace();
			IDEMLib.exitAction();
		}

		// The writer is only closed here, so output is not complete until generate returns.
		writer.close();
	}

	/**
	 * Prints the factors and values to the output file
	 * 
	 * @param fuelType
	 *            The type of fuel
	 * @param factorName
	 *            The type of factor
	 * @param factorLineHead
	 * @param factorLineTail
	 */
	private void printFactors(String fuelType, String factorName, String factorLineHead, String factorLineTail)
	{
		// Search for a matching zone and display factors
		for (IDEMLib.Zone zone : zones)
		{
			if (zone.getFuelType().equalsIgnoreCase(fuelType) && zone.getSpecies().equalsIgnoreCase(factorName)) writer.println(factorLineHead + " " + (zone.isUntreated() ? "Untreated" : zone.getStartTemperature() + " to " + zone.getEndTemperature()) + " " + factorLineTail + ",,," + zone.getFactor() + ", " + zone.getFactorUnits());
		}
	}

	/**
	 * Prints the fuel types used, the test cell number and the test date
	 * range.
	 */
	private void fuelTypesBlock()
	{
		try
		{
			// Retrieve the fuel types used
			fuelTypes.setTimestamp(1, new java.sql.Timestamp(dates[0].getTime()));
			fuelTypes.setTimestamp(2, new java.sql.Timestamp(dates[1].getTime()));
			fuelTypes.setString(3, cell);
			fuelTypes.setString(4, IDEMLib.getSite());
			ResultSet rs = fuelTypes.executeQuery();
			writer.print("Fuel Types Used:");

			while (rs.next())
			{
				writer.print("," + rs.getString(1));
			}

			rs.close();
			writer.println();
			writer.println("Test Cell Number:," + cell);

			Calendar cal = Calendar.getInstance();
			cal.setTime(dates[1]);
			// The report window is half-open (time >= start AND time < end), so the printed end is
			// one millisecond before dates[1], the last instant included.
			cal.add(Calendar.MILLISECOND, -1);
			writer.println("Test Date:," + dateTimeFormat.format(dates[0]) + " - " + dateTimeFormat.format(cal.getTime()));
		}
		catch (Exception ex)
		{
			System.err.println("The following error occurred while retrieving used fuel types: " + ex.getMessage());
			ex.printStackTrace();
			IDEMLib.exitAction();
		}
	}

	/**
	 * Consists of all data for SCR zones
	 */
	private void scrSection()
	{
		// Print header
		writer.println("SCR_T[F]," + "Engine_Run[HR]," + "Fuel_Cons_Diesel[LBM]," + "Fuel_Cons_NG[LBM]," + "Fuel_Cons_C3H8[LBM]," + "Fuel_Cons_CO2[LBM]," + "Burner_NG_SVF[SCF]," + "Engine_NOx_Load[LBM]," + "PEA_Out_NOx_Load[LBM]," + "NOx_Efficiency[%]," + "Urea_VF[L]," + "Zone Stack NOx Diesel[TON]," + "Zone Stack NOx Diesel[LBM]," + "Zone Stack NOx Natural Gas[TON]," + "Zone Stack NOx Natural Gas[LBM]," + "Zone Stack NOx Propane[TON]," + "Zone Stack NOx Propane[LBM]," + "Zone Stack NOx Burner[TON]," + "Zone Stack NOx Burner[LBM]," + "Zone CO2[TON]," + "Zone Diesel[GAL]," + "Zone NG[SCF]," + "Zone Propane[GAL]");

		// The indexes follow the header after SCR_T[F]: 0 engine hours, 1-4 fuel pounds (diesel,
		// NG, C3H8, CO2), 5 burner SCF, 6-7 NOx loads, 8 efficiency, 9 urea, 10-17 stack NOx
		// TON/LBM pairs, 18 CO2 TON, 19-21 zone gallons/SCF/gallons.
		Double[] total = new Double[22];
		Double[] treated = new Double[total.length];
		StringBuffer sb = new StringBuffer();
		int numSCRZones = 1;

		// Retrieve scr_t data for each zone
		for (IDEMLib.Zone zone : zones)
		{
			// Test for matching zone
			if (zone.getFuelType().equalsIgnoreCase("Diesel") && zone.getSpecies().equalsIgnoreCase("SCR_T") && !zone.isUntreated())
			{
				// Add temperature zone text
				sb.append(zone.getStartTemperature() + " to " + zone.getEndTemperature());

				try
				{
					// Initialize
					Double[] array = new Double[total.length];

					// Query the database for the partial SCR values
					scrSums.setDouble(1, zone.getStartTemperature());
					scrSums.setDouble(2, zone.getEndTemperature());
					scrSums.setTimestamp(3, new java.sql.Timestamp(dates[0].getTime()));
					scrSums.setTimestamp(4, new java.sql.Timestamp(dates[1].getTime()));
					scrSums.setString(5, cell);
					scrSums.setString(6, IDEMLib.getSite());
					ResultSet rs = scrSums.executeQuery();

					// Set the query values to the array
					while (rs.next())
					{
						// Aggregate queries return exactly one row, and getDouble turns NULL sums
						// into 0.
						array[0] = rs.getDouble(1);
						array[5] = rs.getDouble(2);
						array[6] = rs.getDouble(3);
						array[7] = rs.getDouble(4);
						array[8] = rs.getDouble(5);
						array[9] = rs.getDouble(6);
					}

					// Close the result set
					rs.close();

					// Placed the individual zone consumed fuel into temporary
					// array
					int index = fuelConsumedZones.indexOf(zone);
					// Every zone passing the test above was added to fuelConsumedZones by the
					// constructor, so index is a valid row of sums.
					array[1] = sums[index][0];
					array[2] = sums[index][1];
					array[3] = sums[index][2];
					array[4] = sums[index][3];

					// Perform scr_t calculations on array
					scrCalculations(array, zone);

					// Add recorded values to StringBuffer and add values to
					// treated array
					for (int i = 0; i < array.length; i++)
					{
						sb.append("," + (array[i] == null ? "" : array[i]));

						// Exclude Nox_Efficiency from avg
						if (i != 8)
						{
							// Add to treated array
							if (treated[i] == null)
							{
								// A column's sum starts from the first zone that has a value, and
								// later nulls are skipped.
								treated[i] = array[i];
							}
							else if (array[i] != null)
							{
								treated[i] += array[i];
							}
						}
					}

					// Must count number of treated Nox_Efficiency records if >
					// 0
					if (zone.getSpecies().equalsIgnoreCase("SCR_T") && array[8] != null && array[8] > 0)
					{
						// Keep a record of the total NOx eff since we need it
						// for averageing later
						treated[8] = treated[8] == null ? array[8] : array[8] + treated[8];
						numSCRZones++;
					}

					// Append end of line character to StringBuffer
					sb.append(System.getProperty("line.separator"));
				}
				catch (Exception ex)
				{
					System.err.println("The following error occurred while retrieving used scr_t information: " + ex.getMessage());
					ex.printStackTrace();
					IDEMLib.exitAction();
				}
			}
		}

		// Retrieve the total SCR values
		try
		{
			scrTotalSums.setTimestamp(1, new java.sql.Timestamp(dates[0].getTime()));
			scrTotalSums.setTimestamp(2, new java.sql.Timestamp(dates[1].getTime()));
			scrTotalSums.setString(3, cell);
			scrTotalSums.setString(4, IDEMLib.getSite());
			ResultSet rs = scrTotalSums.executeQuery();

			while (rs.next())
			{
				// Set row column values to total array
				total[0] = rs.getDouble(1);
				total[5] = rs.getDouble(2);
				total[6] = rs.getDouble(3);
				total[7] = rs.getDouble(4);
				total[8] = rs.getDouble(5);
				total[9] = rs.getDouble(6);
			}

			// Close the result set
			rs.close();

			// Retrieve the total engine run hours
			docTotalSums.setTimestamp(1, new java.sql.Timestamp(dates[0].getTime()));
			docTotalSums.setTimestamp(2, new java.sql.Timestamp(dates[1].getTime()));
			docTotalSums.setString(3, cell);
			docTotalSums.setString(4, IDEMLib.getSite());
			rs = docTotalSums.executeQuery();

			while (rs.next())
			{
				// Set row column values to total array
				total[0] = rs.getDouble(1);
			}

			// Close the result set
			rs.close();
		}
		catch (Exception ex)
		{
			System.err.println("The following error occurred while retrieving used scr_t information: " + ex.getMessage());
			ex.printStackTrace();
			IDEMLib.exitAction();
		}

		// Placed the individual zone consumed fuel into total array
		total[1] = sum[0][1];
		total[2] = sum[1][1];
		total[3] = sum[2][1];
		total[4] = sum[3][1];

		// Perform calculations to get untreated numbers
		Double[] untreated = new Double[total.length];

		writer.print("_Untreated");

		for (int i = 0; i < total.length; i++)
		{
			// Untreated is the whole-period total minus the sum of the treated zones. Columns with
			// no total stay null until the untreated zones' calculation fills them.
			untreated[i] = (total[i] == null ? null : total[i] - (treated[i] == null ? 0 : treated[i]));
		}

		// Special case for NOx_Efficiency
		untreated[8] = total[8];
		// NOx efficiency is averaged, not summed. The untreated average and each positive zone
		// average each count once. For example, an untreated 40 and zones at 80 and 90 give (40 +
		// 170) / 3 = 70. When no zone had a positive efficiency, the untreated average is left as
		// the total.
		if (total[8] != null && treated[8] != null) total[8] = ((total[8] + treated[8]) / numSCRZones);

		// Handle the untreated zones
		for (IDEMLib.Zone zone : zones)
		{
			// Test for matching zones and perform calculations
			if (zone.getFuelType().equalsIgnoreCase("Diesel") && zone.getSpecies().equalsIgnoreCase("SCR_T") && zone.isUntreated()) scrCalculations(untreated, zone);
		}

		// Print the untreated array
		for (int i = 0; i < total.length; i++)
			writer.print("," + (untreated[i] == null || untreated[i].isNaN() ? "" : untreated[i]));

		// Now print the treated records
		writer.println();
		writer.print(sb.toString());

		// Special handling for total zone totals
		total[11] = (untreated[11] == null ? 0 : untreated[11]) + (treated[11] == null ? 0 : treated[11]);
		total[13] = (untreated[13] == null ? 0 : untreated[13]) + (treated[13] == null ? 0 : treated[13]);
		total[15] = (untreated[15] == null ? 0 : untreated[15]) + (treated[15] == null ? 0 : treated[15]);

		// Perform calculations to get the total numbers
		scrCalculations(total, null);

		// Print the totals
		writer.print("Total");

		for (int i = 0; i < total.length; i++)
			writer.print("," + (total[i] == null ? "" : total[i]));

		writer.println();
	}

	/**
	 * Performs SCR_T calculations on the passed array given the passed Zone
	 * object.
	 * 
	 * @param array
	 *            is the array on which to perform scr_t calculations
	 * @param zone
	 *            is the Zone object used to perform the untreated calculations
	 */
	private void scrCalculations(Double[] array, IDEMLib.Zone zone)
	{
		// Calculate some Zone values
		array[19] = array[1] / fuelDensity;
		array[21] = array[3] / propaneDensity;

		// Calculate the zone fuel consumed totals first. These are used later in
		// the totals calculations
		if (zone != null) array[11] = (array[19] * zone.getFactor());

		// Each matching untreated zone overwrites its slot, so the last one in zones wins. Pounds
		// of NG times BTU/LB divided by 1,000,000 gives MMBTU, which times a LB/MMBTU factor gives
		// pounds. For example, 100 LB at 20,000 BTU/LB is 2 MMBTU, and at 0.1 LB/MMBTU that is 0.2
		// LB. With no matching zone, the slot keeps its prior value.
		for (IDEMLib.Zone natGasZone : zones)
		{
			// If Zone is propane nox zone, then sum up for nox load value
			if (natGasZone.getFuelType().equalsIgnoreCase("c3h8") && natGasZone.getSpecies().equalsIgnoreCase("nox") && natGasZone.isUntreated()) array[15] = (array[21] * natGasZone.getFactor());

			// If Zone is natural gas nox zone, then sum up for nox load value
			if (natGasZone.getFuelType().equalsIgnoreCase("ng") && natGasZone.getSpecies().equalsIgnoreCase("nox") && natGasZone.isUntreated()) array[13] = (array[2] * ngEnthalpyByMass / 1000000 * natGasZone.getFactor());

			// If Zone is a burner nox zone, then sum up for nox load value
			if (natGasZone.getFuelType().equalsIgnoreCase("burner") && natGasZone.getSpecies().equalsIgnoreCase("nox") && natGasZone.isUntreated()) array[17] = (array[5] * ngEnthalpyByVolume / 1000000 * natGasZone.getFactor());
		}

		// Now, perform rest of total zone calculations
		array[10] = array[11] / 2000;
		array[12] = array[13] / 2000;
		array[14] = array[15] / 2000;
		array[16] = array[17] / 2000;
		array[18] = array[4] / 2000;
		// Pounds of NG times BTU/LB divided by BTU/FT3 gives cubic feet for the Zone NG[SCF]
		// column.
		array[20] = (array[2] * ngEnthalpyByMass / ngEnthalpyByVolume);
	}

	/**
	 * Consists of all data for DOC zones
	 */
	private void docSection()
	{
		// Print header
		writer.println("DOC_T[F]," + "Engine_Run[HR]," + "Fuel_Cons_Diesel[LBM]," + "Fuel_Cons_NG[LBM]," + "Fuel_Cons_C3H8[LBM]," + "Fuel_Cons_CO2[LBM]," + "Burner_NG_SVF[SCF]," + "Zone Stack CO Diesel[TON]," + "Zone Stack CO Diesel[LBM]," + "Zone Stack CO Natural Gas[TON]," + "Zone Stack CO Natural Gas[LBM]," + "Zone Stack CO Propane[TON]," + "Zone Stack CO Propane[LBM]," + "Zone Stack CO Burner[TON]," + "Zone Stack CO Burner[LBM]," + "Zone Diesel[GAL]," + "Zone NG[SCF]," + "Zone Propane[GAL]");

		// The indexes follow the header after DOC_T[F]: 0 engine hours, 1-4 fuel pounds, 5 burner
		// SCF, 6-13 stack CO TON/LBM pairs, 14-16 zone gallons/SCF/gallons.
		Double[] total = new Double[17];
		Double[] treated = new Double[total.length];
		StringBuffer sb = new StringBuffer();

		// Retrieve doc_t data for each zone
		for (IDEMLib.Zone zone : zones)
		{
			// Test for matching zone
			if (zone.getFuelType().equalsIgnoreCase("Diesel") && zone.getSpecies().equalsIgnoreCase("DOC_T") && !zone.isUntreated())
			{
				// Add temperature zone text
				sb.append(zone.getStartTemperature() + " to " + zone.getEndTemperature());

				try
				{
					// Initialize
					Double[] array = new Double[total.length];

					// Query the database for the partial DOC values
					docSums.setDouble(1, zone.getStartTemperature());
					docSums.setDouble(2, zone.getEndTemperature());
					docSums.setTimestamp(3, new java.sql.Timestamp(dates[0].getTime()));
					docSums.setTimestamp(4, new java.sql.Timestamp(dates[1].getTime()));
					docSums.setString(5, cell);
					docSums.setString(6, IDEMLib.getSite());
					ResultSet rs = docSums.executeQuery();

					// Set the query values to the array
					while (rs.next())
					{
						array[0] = rs.getDouble(1);
						array[5] = rs.getDouble(2);
					}

					// Close the result set
					rs.close();

					// Placed the individual zone consumed fuel into temporary
					// array
					int index = fuelConsumedZones.indexOf(zone);
					array[1] = sums[index][0];
					array[2] = sums[index][1];
					array[3] = sums[index][2];
					array[4] = sums[index][3];

					// Perform doc_t calculations on array
					docCalculations(array, zone);

					// Add recorded values to StringBuffer and add to treated
					// array
					for (int i = 0; i < array.length; i++)
					{
						sb.append("," + (array[i] == null ? "" : array[i]));

						if (treated[i] == null)
						{
							treated[i] = array[i];
						}
						else if (array[i] != null)
						{
							treated[i] += array[i];
						}
					}

					// Append end of line character to StringBuffer
					sb.append(System.getProperty("line.separator"));
				}
				catch (Exception ex)
				{
					System.err.println("The following error occurred while retrieving used doc_t information: " + ex.getMessage());
					ex.printStackTrace();
					IDEMLib.exitAction();
				}
			}
		}

		// Retrieve the total fuel consumption values
		try
		{
			docTotalSums.setTimestamp(1, new java.sql.Timestamp(dates[0].getTime()));
			docTotalSums.setTimestamp(2, new java.sql.Timestamp(dates[1].getTime()));
			docTotalSums.setString(3, cell);
			docTotalSums.setString(4, IDEMLib.getSite());
			ResultSet rs = docTotalSums.executeQuery();

			while (rs.next())
			{
				// Set row column values to total array
				total[0] = rs.getDouble(1);
				total[5] = rs.getDouble(2);
			}

			// Close the result set
			rs.close();
		}
		catch (Exception ex)
		{
			System.err.println("The following error occurred while retrieving used doc_t information: " + ex.getMessage());
			ex.printStackTrace();
			IDEMLib.exitAction();
		}

		// Placed the individual zone consumed fuel into total array
		total[1] = sum[0][0];
		total[2] = sum[1][0];
		total[3] = sum[2][0];
		total[4] = sum[3][0];

		// Perform calculations to get untreated numbers
		Double[] untreated = new Double[total.length];

		writer.print("_Untreated");

		for (int i = 0; i < total.length; i++)
		{
			untreated[i] = (total[i] == null ? null : total[i] - (treated[i] == null ? 0 : treated[i]));
		}

		// Handle the untreated zones
		for (IDEMLib.Zone zone : zones)
		{
			// Test for matching zones and perform calculations
			if (zone.getFuelType().equalsIgnoreCase("Diesel") && zone.getSpecies().equalsIgnoreCase("DOC_T") && zone.isUntreated()) docCalculations(untreated, zone);
		}

		// Print the untreated array
		for (int i = 0; i < total.length; i++)
			writer.print("," + (untreated[i] == null || untreated[i].isNaN() ? "" : untreated[i]));

		// Now print the treated records
		writer.println();
		writer.print(sb.toString());

		// Special handling for total zone totals
		total[7] = (untreated[7] == null ? 0 : untreated[7]) + (treated[7] == null ? 0 : treated[7]);
		total[11] = (untreated[11] == null ? 0 : untreated[11]) + (treated[11] == null ? 0 : treated[11]);
		total[13] = (untreated[13] == null ? 0 : untreated[13]) + (treated[13] == null ? 0 : treated[13]);

		// Perform calculations to get the total numbers
		docCalculations(total, null);

		// Print the totals
		writer.print("Total");

		for (int i = 0; i < total.length; i++)
			writer.print("," + (total[i] == null ? "" : total[i]));

		writer.println();
	}

	/**
	 * Performs DOC_T calculations on the passed array given the passed Zone
	 * object.
	 * 
	 * @param array
	 *            is the array on which to perform doc_t calculations
	 * @param zone
	 *            is the Zone object used to perform the untreated calculations
	 */
	private void docCalculations(Double[] array, IDEMLib.Zone zone)
	{
		// Calculate some Zone values
		array[14] = array[1] / fuelDensity;
		array[16] = array[3] / propaneDensity;

		// Calculate the zone fuel consumed totals first. These are used later in
		// the totals calculations
		if (zone != null) array[7] = (array[14] * zone.getFactor());

		for (IDEMLib.Zone natGasZone : zones)
		{
			// If Zone is propane co zone, then sum up for co load value
			if (natGasZone.getFuelType().equalsIgnoreCase("c3h8") && natGasZone.getSpecies().equalsIgnoreCase("co") && natGasZone.isUntreated()) array[11] = (array[16] * natGasZone.getFactor());

			// If Zone is natural gas co zone, then sum up for co load value
			if (natGasZone.getFuelType().equalsIgnoreCase("ng") && natGasZone.getSpecies().equalsIgnoreCase("co") && natGasZone.isUntreated()) array[9] = (array[2] * ngEnthalpyByMass / 1000000 * natGasZone.getFactor());

			// If Zone is a burner co zone, then sum up for co load value
			if (natGasZone.getFuelType().equalsIgnoreCase("burner") && natGasZone.getSpecies().equalsIgnoreCase("co") && natGasZone.isUntreated()) array[13] = (array[5] * ngEnthalpyByVolume / 1000000 * natGasZone.getFactor());
		}

		// Now, perform rest of total zone calculations
		array[6] = array[7] / 2000;
		array[8] = array[9] / 2000;
		array[10] = array[11] / 2000;
		array[12] = array[13] / 2000;
		array[15] = array[2] * ngEnthalpyByMass / ngEnthalpyByVolume;
	}

	/**
	 * Integrates the fuel consumed for each fuel type over the report period,
	 * both overall and for each treated zone.
	 */
	public void fuelConsumed()
	{
		try
		{
			// Retrieve the data to calculate fuel consumption
			fuelConsumed.setTimestamp(1, new java.sql.Timestamp(dates[0].getTime()));
			fuelConsumed.setTimestamp(2, new java.sql.Timestamp(dates[1].getTime()));
			fuelConsumed.setString(3, cell);
			fuelConsumed.setString(4, IDEMLib.getSite());
			// Rows are streamed in batches of 1000. ORDER BY time is required for the row-to-row
			// differences.
			fuelConsumed.setFetchSize(1000);
			ResultSet rs = fuelConsumed.executeQuery();

			// Last values array initialization (index 0 is prior to current
			// reading, and 1 is current reading)
			Double[][] lastValue = new Double[sum.length][2];
			boolean firstRun = true;

			// Perform integration
			while (rs.next())
			{
				// ResultSet.getDouble returns 0 for SQL NULL, so these values are never null here
				// and a NULL temperature is compared as 0.
				Double scr_t = rs.getDouble(1);
				Double doc_t = rs.getDouble(2);

				for (int i = 0; i < lastValue.length; i++)
				{
					// Each fuel column is treated as a running counter. The difference from the
					// previous row is added, but when there is no previous value or the reading
					// drops, the reading itself is added because the counter has restarted. For
					// example, readings 10, 12.5, 0.3, 1.0 add 2.5, then 0.3, then 0.7, for 3.5 in
					// all. The first row only seeds lastValue.
					if (!firstRun) sum[i][1] += (lastValue[i][1] == null || rs.getDouble(i + 3) < lastValue[i][1] ? rs.getDouble(i + 3) : rs.getDouble(i + 3) - lastValue[i][1]);

					for (int j = 0; j < fuelConsumedZones.size(); j++)
					{
						// Calculate untreated values
						IDEMLib.Zone z = fuelConsumedZones.get(j);
						// Zone bounds are inclusive at both ends, like the >= and <= in scrSums
						// and docSums, so a temperature on a boundary shared by two zones counts
						// in both. The SCR test repeats the scrSums filter (column 7 urea_dosing =
						// 1, column 8 manual_dos = 0, column 9 urea_vf >= 10), so per-zone fuel
						// covers the same rows as the per-zone SQL sums.
						if ((z.getSpecies().equalsIgnoreCase("DOC_T") && doc_t != null && z.getStartTemperature() <= doc_t && z.getEndTemperature() >= doc_t) || (z.getSpecies().equalsIgnoreCase("SCR_T") && scr_t != null && z.getStartTemperature() <= scr_t && z.getEndTemperature() >= scr_t && rs.getLong(7) == 1 && rs.getLong(8) == 0 && rs.getDouble(9) >= 10))
						{
							// Calculate fuel usages
							if (!firstRun) sums[j][i] += (lastValue[i][1] == null || rs.getDouble(i + 3) < lastValue[i][1] ? rs.getDouble(i + 3) : rs.getDouble(i + 3) - lastValue[i][1]);
						}
					}

					// This is done so that we can keep track of the prior value
					// to subtract it from fuel usage to obtain the difference
					lastValue[i][0] = rs.getDouble(i + 3);

					// Set prior to current
					lastValue[i][1] = rs.getDouble(i + 3);

					// Transfer sum value to running
					sum[i][0] = sum[i][1];
				}

				firstRun = false;
			}

			// Close the result set
			rs.close();
		}
		catch (Exception ex)
		{
			System.err.println("The following error occurred while retrieving fuel consumed information: " + ex.getMessage());
			ex.printStackTrace();
			IDEMLib.exitAction();
		}
	}
}
