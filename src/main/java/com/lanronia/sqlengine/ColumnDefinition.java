package com.lanronia.sqlengine;

/**
 * Label, data type and precision of one result-set column, as addResultSet takes them.
 */
public class ColumnDefinition
{
	private final String label;
	private final EnumDataType dataType;
	private final int precision;

	public ColumnDefinition(String label, EnumDataType dataType, int precision)
	{
		this.label = label;
		this.dataType = dataType;
		this.precision = precision;
	}

	public String getLabel()
	{
		return label;
	}

	public EnumDataType getDataType()
	{
		return dataType;
	}

	public int getPrecision()
	{
		return precision;
	}
}
