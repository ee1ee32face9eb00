/*
 * Stand-in for one Oracle behaviour that H2 lacks: replace(<number>, <missing
 * value>, null) gives NULL where the logger wrote its missing-channel value.
 * H2 calls this in place of its REPLACE (see stubs/oracle.sql).
 */
package oracle;

public class Replace
{
	/**
	 * @return replacement where value equals missing, else value
	 */
	public static Double replace(Double value, Double missing, Double replacement)
	{
		return(value != null && value.equals(missing) ? replacement : value);
	}
}
