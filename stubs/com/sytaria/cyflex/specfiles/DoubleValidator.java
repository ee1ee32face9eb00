/*
 * Stand-in for the site's CyFlex spec-file class DoubleValidator: accepts the
 * text of a number.
 */
package com.sytaria.cyflex.specfiles;

public class DoubleValidator
{
	public boolean isValid(String text)
	{
		try
		{
			Double.parseDouble(text.trim());
			return(true);
		}
		catch (NumberFormatException e)
		{
			return(false);
		}
	}
}
