/*
 * Stand-in for the site's CyFlex library class UnitsOfMeasure: one unit of
 * measure of the units file, with only the members that IDEM Reporting calls.
 */
package com.sytaria.cyflex.utilities;

public class UnitsOfMeasure
{
	private final String keyword, type;

	private final double scale, offset;

	UnitsOfMeasure(String keyword, String type, double scale, double offset)
	{
		this.keyword = keyword;
		this.type = type;
		this.scale = scale;
		this.offset = offset;
	}

	String getKeyword()
	{
		return(keyword);
	}

	String getType()
	{
		return(type);
	}

	/**
	 * Convert a value in these units to the given units of the same type.
	 * The same units give the value back unchanged.
	 */
	public double convert(UnitsOfMeasure toUnits, double value)
	{
		if (toUnits == this)
			return(value);

		return((value * scale + offset - toUnits.offset) / toUnits.scale);
	}
}
