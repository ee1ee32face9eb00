/*
 * Stand-in for the site's CyFlex library class Encryption: the password
 * setting holds the password in Base64 (e.g. `printf secret | base64`).
 */
package com.sytaria.cyflex.utilities;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Encryption
{
	public static String decrypt(String text)
	{
		if (text == null || text.isEmpty())
			return("");

		return(new String(Base64.getDecoder().decode(text.trim()), StandardCharsets.UTF_8));
	}
}
