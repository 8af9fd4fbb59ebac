/*
 * Holds a position in a DataStorage: a result-set number and a row id, row 0 by default, in fields
 * protected for subclasses.
 */
package com.lanronia.sqlengine;

public class RowIterator
{
	protected DataStorage storage;
	protected int resultSet;
	protected int rowId;

	public RowIterator(DataStorage storage, int resultSet)
	{
		this(storage, resultSet, 0);
	}

	public RowIterator(DataStorage storage, int resultSet, int rowId)
	{
		this.storage = storage;
		this.resultSet = resultSet;
		this.rowId = rowId;
	}
}
