/*
 * A handle onto a shared DataContainer. Each instance holds one index obtained from the container,
 * and most calls forward to the container, adding that index for row counts, searching, deletion,
 * comparison and sorting, while column and result-set metadata calls omit it. Copying, through the
 * copy constructor or clone, asks the container for a new index duplicating the source's. cleanup
 * destroys this handle's index, cleans up the container only when destroyIndex returns true, and
 * drops the reference, after which isActive is false; the finalizer logs a severe message when
 * cleanup was skipped.
 */
package com.lanronia.sqlengine;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.logging.Logger;

public class DataStorage
{
	/**
	 * This handle's index within the container; passed on every index-dependent call and destroyed
	 * by cleanup.
	 */
	protected int index;
	protected DataContainer container;
	protected String tableName;
	
	public DataStorage(DataContainer theContainer)
	{
		container = theContainer;
		// Each new handle registers its own index with the container.
		index = container.createNewIndex();
	}

	public boolean isActive()
	{
		if (container != null)
			return true;
		else
			return false;
	}
	
	//Finalizer
	protected void finalize()
	{
		// A non-null container here means cleanup was never called; the index is released first,
		// then the warning is logged.
		if (container != null)
		{
			cleanup();
			Logger logger = Logger.getLogger("com.lanronia.sqlengine.DataStorage");
			logger.severe("Container not closed properly");
		}
	}
	
	public DataStorage(DataStorage aSingle)
	{
		container = aSingle.container;
		// The copy shares the container but holds a fresh index copied from the source's, so
		// cleanup on either handle destroys only its own index.
		index = container.createNewIndexAsCopyOfIndex(aSingle.index);
	}
	
	public Object clone()
	{
		return new DataStorage(this);
	}
	
	public void cleanup()
	{
		if (container != null)
		{
			// Only when destroyIndex returns true is the container itself cleaned up.
			boolean finished = container.destroyIndex(index);
			if (finished )
				container.cleanup();
		}
		// Nulled even if already null, so a second cleanup does nothing; after this, isActive
		// returns false and any forwarding method throws NullPointerException.
		container = null;
	}
	
	//The rest just passes things down
	public int getNumberOfResultSets()
	{
		return container.getNumberOfResultSets();
	}

	public int getNumberOfRows(int resultSet)
	{
		return container.getNumberOfRows(index, resultSet);
	}
	
	public int getNumberOfColumns(int resultSet)
	{
		return container.getNumberOfColumns(resultSet);
	}

	public EnumResultSetType getResultSetType(int resultSet)
	{
		return container.getResultSetType(resultSet);
	}

	public EnumDataType getDataType(int resultSet, int columnId)
	{
		return container.getDataType(resultSet, columnId);
	}
	
	public int getPrecision(int resultSet, int columnId)
	{
		return container.getPrecision(resultSet, columnId);
	}

	public String getColumnLabel(int resultSet, int columnId)
	{
		return container.getColumnLabel(resultSet, columnId);
	}

	public RowIterator getRowIterator(int resultSet)
	{
		// Starts at row 0.
		return getRowIterator(resultSet, 0);
	}

	public RowIterator getRowIterator(int resultSet, int rowId )
	{
		return new RowIterator(this, resultSet, rowId);
	}

	public FormatIterator getFormatIterator(int resultSet)
	{
		// COMPUTED result sets get a ComputedFormatIterator; every other type gets a plain
		// FormatIterator.
		if (getResultSetType(resultSet) == EnumResultSetType.COMPUTED)
			return new ComputedFormatIterator(this, resultSet);
		else
			return new FormatIterator(this, resultSet);
	}
	
	public FormatIterator getFormatIterator(int resultSet, int rowId )
	{
		if (getResultSetType(resultSet) == EnumResultSetType.COMPUTED)
			return new ComputedFormatIterator(this, resultSet, rowId);
		else
			return new FormatIterator(this, resultSet, rowId);
	}
	
	public RowIterator findString(int resultSet, int columnId, String aString, int startRow )
	{
		// The row the container finds, searching from startRow with this handle's index, becomes
		// the iterator's starting row.
		return new RowIterator(this, resultSet, container.findString(index, resultSet, columnId, aString, startRow));
	}
	
	public int addResultSet( Collection columnDefs, EnumResultSetType resultSetType)
	{
		return container.addResultSet(columnDefs, resultSetType);
	}

	
	//data insertion
	public void insertString( int resultSet, int columnId, String aString, boolean isNull )
	{
		container.insertString(resultSet, columnId, aString, isNull);
	}
	
	public void insertLong( int resultSet, int columnId, long aLong, boolean isNull )
	{
		container.insertLong(resultSet, columnId, aLong, isNull);
	}
	public void insertDouble( int resultSet, int columnId, double aDouble, boolean isNull  )
	{
		container.insertDouble(resultSet, columnId, aDouble, isNull);
	}
	public void insertFloat( int resultSet, int columnId,float aFloat, boolean isNull)
	{
		container.insertFloat(resultSet, columnId, aFloat, isNull);
	}
	public void insertTimestamp( int resultSet, int columnId, Timestamp aTimestamp , boolean isNull )
	{
		container.insertTimestamp(resultSet, columnId, aTimestamp, isNull);
	}
	public void insertDecimal( int resultSet, int columnId, BigDecimal aDecimal , boolean isNull )
	{
		container.insertDecimal(resultSet, columnId, aDecimal, isNull);
	}
	public void insertEmpty(int resultSet, int columnId, boolean isNull)
	{
		container.insertEmpty(resultSet, columnId, isNull);
	}
	
	//data manipulation
	public void deleteRow( int resultSet, int rowId)
	{
		container.deleteRow(index, resultSet, rowId);
	}

	public int compareItems(int resultSet, int columnId, int row1, int row2)
	{
		return container.compareItems(index, resultSet, columnId, row1, row2);
	}
	
	public void sort(int resultSet, Collection sortDef)
	{
		container.sort(index, resultSet, sortDef);
	}
	
	public void reSort( int resultSet)
	{
		container.reSort(index, resultSet);
	}

	public boolean isSorted( int resultSet)
	{
		return container.isSorted(index, resultSet);
	}
	
	public Collection getSortDef(int resultSet)
	{
		return container.getSortDef(index, resultSet);
	}
	
	public void trackRearrangedRows( int resultSet, DataStorage oldStore, int[] rowIdsList)
	{
		// Passes this handle's index and oldStore's index, read directly from its field, together
		// with the row ids.
		container.trackRearrangedRows(index, resultSet, oldStore.index, rowIdsList);
	}
	
	public Object getSyncObject(int resultSet)
	{
		// Returns the container whatever resultSet is, so every handle on one container gives back
		// the same object for synchronizing.
		return container;
	}

	public void startUsingCacheFile()
	{
		container.startUsingCacheFile();
	}
	
	public void insertStringAdditional( int resultSet, int columnId, String aString )
	{
		container.insertStringAdditional(resultSet, columnId, aString);
	}
	
	public void insertLongAdditional( int resultSet, int columnId, long aLong)
	{
		container.insertLongAdditional(resultSet, columnId, aLong);
	}
}
