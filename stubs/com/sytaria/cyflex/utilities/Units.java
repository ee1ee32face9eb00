/*
 * Stand-in for the site's CyFlex library class Units: the table of units of
 * measure read from a units file, with only the members that IDEM Reporting
 * calls. Each line of the file reads "KEYWORD TYPE SCALE [OFFSET]": a value in
 * that unit is value * SCALE + OFFSET in the base unit of its type; '#' starts
 * a comment.
 */
package com.sytaria.cyflex.utilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Units
{
	private static Map <String, UnitsOfMeasure> units = new LinkedHashMap <String, UnitsOfMeasure> ();

	public static void readFile(BufferedReader reader)
	{
		try
		{
			for (String line = reader.readLine(); line != null; line = reader.readLine())
			{
				String fields[] = line.replaceFirst("#.*", "").trim().split("\\s+");

				if (fields.length < 3)
					continue;

				double offset = fields.length > 3 ? Double.parseDouble(fields[3]) : 0;
				units.put(fields[0].toUpperCase(), new UnitsOfMeasure(fields[0].toUpperCase(), fields[1],
					Double.parseDouble(fields[2]), offset));
			}

			reader.close();
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * @return the units for the keyword, or null for an unknown keyword
	 */
	public static UnitsOfMeasure getUnits(String keyword)
	{
		return(units.get(keyword.toUpperCase()));
	}

	public static String unitsToUnitsType(String keyword)
	{
		return(getUnits(keyword).getType());
	}

	/**
	 * @return the keywords of all units of the type, in file order
	 */
	public static String[] getTypeKeywords(String type)
	{
		List <String> keywords = new ArrayList <String> ();

		for (UnitsOfMeasure u : units.values())
			if (u.getType().equals(type))
				keywords.add(u.getKeyword());

		return(keywords.toArray(new String[0]));
	}
}
