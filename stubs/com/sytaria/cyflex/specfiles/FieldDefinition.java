/*
 * Stand-in for the site's CyFlex spec-file class FieldDefinition: how a field
 * is labelled and shown, with only the members that IDEM Reporting calls.
 */
package com.sytaria.cyflex.specfiles;

public class FieldDefinition
{
	private String label, subtype;

	String getLabel()
	{
		return(label);
	}

	String getSubtype()
	{
		return(subtype);
	}

	public static class Builder
	{
		private final FieldDefinition definition = new FieldDefinition();

		public Builder setLabel(String label)
		{
			definition.label = label;
			return(this);
		}

		public Builder setStyle(int style)
		{
			return(this);
		}

		public Builder setField(DateField field)
		{
			return(this);
		}

		public Builder setSubtype(String subtype)
		{
			definition.subtype = subtype;
			return(this);
		}

		public FieldDefinition build()
		{
			return(definition);
		}
	}
}
