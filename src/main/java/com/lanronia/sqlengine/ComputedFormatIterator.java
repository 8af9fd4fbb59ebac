/*
 * A FormatIterator subtype that adds nothing; without a row id it starts at row 0.
 */
package com.lanronia.sqlengine;

public class ComputedFormatIterator extends FormatIterator
{
	public ComputedFormatIterator(DataStorage storage, int resultSet)
	{
		this(storage, resultSet, 0);
	}

	public ComputedFormatIterator(DataStorage storage, int resultSet, int rowId)
	{
		super(storage, resultSet, rowId);
	}
}
