/*
 * Stores each result set's columns and cells once and gives every view a list of stored-row
 * positions, so view row i is the stored row at position i of that list. Writes go through the
 * insert methods, where column 0 starts a row that is appended to every view, and reads map a view
 * row through its list to a stored row. Sorting, deleting and rearranging change only one view's
 * lists. startUsingCacheFile moves the stored rows to a temp file, and rows() reads them back on
 * the next access.
 */
package com.lanronia.sqlengine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of every result set, shared by the DataStorage views. Each index is one view with its own
 * row order and sort definition per result set; columns and inserted cells are shared.
 */
public class DataContainer
{
	/**
	 * One ColumnDefinition array per result-set number; its length sets how many cells each new
	 * row of that result set gets.
	 */
	private final List<ColumnDefinition[]> columns = new ArrayList<ColumnDefinition[]>();
	private final List<EnumResultSetType> types = new ArrayList<EnumResultSetType>();
	/**
	 * Stored rows per result set in insertion order; each cell is {value, isNull flag, additional
	 * value}, or null if it was never written. This is null while the rows are spilled to
	 * cacheFile, so other code reaches it through rows().
	 */
	private List<List<Object[]>> rows = new ArrayList<List<Object[]>>();
	/**
	 * View index to one position list per result set; addResultSet keeps every view at one list
	 * per result set.
	 */
	private final Map<Integer, List<List<Integer>>> orders = new HashMap<Integer, List<List<Integer>>>();
	/**
	 * View index to result-set number to the last sort definition; no entry means unsorted.
	 */
	private final Map<Integer, Map<Integer, Collection>> sortDefs = new HashMap<Integer, Map<Integer, Collection>>();
	private int nextIndex;
	private File cacheFile;

	/**
	 * A new view lists every stored row in insertion order and has no sort; result sets of 3 and 0
	 * rows give the lists [0, 1, 2] and [].
	 */
	public synchronized int createNewIndex()
	{
		List<List<Integer>> order = new ArrayList<List<Integer>>();
		for (int resultSet = 0; resultSet < types.size(); resultSet++)
		{
			order.add(allRows(resultSet));
		}
		return addIndex(order, new HashMap<Integer, Collection>());
	}

	/**
	 * The lists are copied, so later sorts or deletes in one view leave the other alone; the sort
	 * definition objects are shared. An unknown source index makes this loop throw
	 * NullPointerException.
	 */
	public synchronized int createNewIndexAsCopyOfIndex(int source)
	{
		List<List<Integer>> order = new ArrayList<List<Integer>>();
		for (List<Integer> rowIds : orders.get(source))
		{
			order.add(new ArrayList<Integer>(rowIds));
		}
		return addIndex(order, new HashMap<Integer, Collection>(sortDefs.get(source)));
	}

	private int addIndex(List<List<Integer>> order, Map<Integer, Collection> sortDef)
	{
		orders.put(nextIndex, order);
		sortDefs.put(nextIndex, sortDef);
		// Returns the number before incrementing: the first view is 0, and nextIndex is left at 1,
		// so destroyed numbers are not reused.
		return nextIndex++;
	}

	/**
	 * @return true when no view is left
	 */
	public synchronized boolean destroyIndex(int index)
	{
		// Only the view's bookkeeping goes; the stored rows stay until cleanup.
		orders.remove(index);
		sortDefs.remove(index);
		return orders.isEmpty();
	}

	public synchronized void cleanup()
	{
		// Assigned rather than cleared, so rows spilled to the cache file are dropped without
		// being read back.
		rows = new ArrayList<List<Object[]>>();
		columns.clear();
		types.clear();
		if (cacheFile != null)
		{
			cacheFile.delete();
			cacheFile = null;
		}
	}

	public synchronized int addResultSet(Collection columnDefs, EnumResultSetType resultSetType)
	{
		// columnDefs must hold only ColumnDefinition objects; any other element makes toArray
		// throw ArrayStoreException.
		columns.add((ColumnDefinition[]) columnDefs.toArray(new ColumnDefinition[columnDefs.size()]));
		types.add(resultSetType);
		rows().add(new ArrayList<Object[]>());
		// Existing views get an empty list for the new result set; views made later get theirs
		// from allRows.
		for (List<List<Integer>> order : orders.values())
		{
			order.add(new ArrayList<Integer>());
		}
		// Numbers run from 0 in call order, so the third result set added gets 2.
		return types.size() - 1;
	}

	public synchronized int getNumberOfResultSets()
	{
		return types.size();
	}

	public synchronized int getNumberOfRows(int index, int resultSet)
	{
		// Can be fewer than the stored rows once deleteRow has run on this view.
		return orders.get(index).get(resultSet).size();
	}

	public synchronized int getNumberOfColumns(int resultSet)
	{
		return columns.get(resultSet).length;
	}

	public synchronized EnumResultSetType getResultSetType(int resultSet)
	{
		return types.get(resultSet);
	}

	public synchronized EnumDataType getDataType(int resultSet, int columnId)
	{
		return columns.get(resultSet)[columnId].getDataType();
	}

	public synchronized int getPrecision(int resultSet, int columnId)
	{
		return columns.get(resultSet)[columnId].getPrecision();
	}

	public synchronized String getColumnLabel(int resultSet, int columnId)
	{
		return columns.get(resultSet)[columnId].getLabel();
	}

	/**
	 * The cell of a row as the view orders it; null for a cell inserted as null.
	 */
	public synchronized Object getValue(int index, int resultSet, int rowId, int columnId)
	{
		// Example: with the view list [2, 0, 1], rowId 0 reads stored row 2.
		return cellValue(rows().get(resultSet).get(orders.get(index).get(resultSet).get(rowId))[columnId]);
	}

	/**
	 * A cell is {value, isNull, additional value}; null for a missing cell or one inserted as null.
	 */
	private static Object cellValue(Object cell)
	{
		Object[] parts = (Object[]) cell;
		// The isNull flag wins over a stored value; a cell from insertEmpty holds no value and
		// gives null whatever its flag.
		return parts == null || Boolean.TRUE.equals(parts[1]) ? null : parts[0];
	}

	public synchronized Object getAdditionalValue(int index, int resultSet, int rowId, int columnId)
	{
		Object[] cell = (Object[]) rows().get(resultSet).get(orders.get(index).get(resultSet).get(rowId))[columnId];
		// Unlike getValue, this ignores the isNull flag.
		return cell == null ? null : cell[2];
	}

	public void insertString(int resultSet, int columnId, String aString, boolean isNull)
	{
		insert(resultSet, columnId, aString, isNull);
	}

	public void insertLong(int resultSet, int columnId, long aLong, boolean isNull)
	{
		insert(resultSet, columnId, Long.valueOf(aLong), isNull);
	}

	public void insertDouble(int resultSet, int columnId, double aDouble, boolean isNull)
	{
		insert(resultSet, columnId, Double.valueOf(aDouble), isNull);
	}

	public void insertFloat(int resultSet, int columnId, float aFloat, boolean isNull)
	{
		insert(resultSet, columnId, Float.valueOf(aFloat), isNull);
	}

	public void insertTimestamp(int resultSet, int columnId, Timestamp aTimestamp, boolean isNull)
	{
		insert(resultSet, columnId, aTimestamp, isNull);
	}

	public void insertDecimal(int resultSet, int columnId, BigDecimal aDecimal, boolean isNull)
	{
		insert(resultSet, columnId, aDecimal, isNull);
	}

	public void insertEmpty(int resultSet, int columnId, boolean isNull)
	{
		insert(resultSet, columnId, null, isNull);
	}

	public void insertStringAdditional(int resultSet, int columnId, String aString)
	{
		insertAdditional(resultSet, columnId, aString);
	}

	public void insertLongAdditional(int resultSet, int columnId, long aLong)
	{
		insertAdditional(resultSet, columnId, Long.valueOf(aLong));
	}

	/**
	 * Column 0 opens a new row, which every view sees at its end; later columns fill the current
	 * row.
	 */
	private synchronized void insert(int resultSet, int columnId, Object value, boolean isNull)
	{
		List<Object[]> resultRows = rows().get(resultSet);
		// The empty check lets a first write to a later column still open a row; writing columns
		// 0, 1, then 0 gives two rows.
		if (columnId == 0 || resultRows.isEmpty())
		{
			// Unwritten cells stay null, and getValue reads them as null.
			resultRows.add(new Object[columns.get(resultSet).length]);
			for (List<List<Integer>> order : orders.values())
			{
				// The new row goes at the end of every view, sorted or not; reSort moves it into
				// place.
				order.get(resultSet).add(resultRows.size() - 1);
			}
		}
		// Writing a column twice on one row keeps the second value and drops any additional value.
		resultRows.get(resultRows.size() - 1)[columnId] = new Object[] { value, Boolean.valueOf(isNull), null };
	}

	private synchronized void insertAdditional(int resultSet, int columnId, Object value)
	{
		// Sets the additional value on the newest row, so it must follow the matching insert; an
		// unwritten cell makes this throw NullPointerException.
		List<Object[]> resultRows = rows().get(resultSet);
		((Object[]) resultRows.get(resultRows.size() - 1)[columnId])[2] = value;
	}

	public synchronized void deleteRow(int index, int resultSet, int rowId)
	{
		// Removes by position from this view only; the stored row and the other views keep it.
		orders.get(index).get(resultSet).remove(rowId);
	}

	/**
	 * Compares two rows of a view by one column; nulls come first.
	 */
	public synchronized int compareItems(int index, int resultSet, int columnId, int row1, int row2)
	{
		return compareValues(getValue(index, resultSet, row1, columnId), getValue(index, resultSet, row2, columnId));
	}

	private static int compareValues(Object value1, Object value2)
	{
		if (value1 == null || value2 == null)
		{
			return value1 == null ? (value2 == null ? 0 : -1) : 1;
		}
		// Both values must be mutually comparable, as two Longs are; otherwise compareTo throws
		// ClassCastException.
		return ((Comparable) value1).compareTo(value2);
	}

	/**
	 * Sorts one view by the column ids of sortDef, in their order; a negative id -(c + 1) sorts
	 * column c descending.
	 */
	public synchronized void sort(int index, int resultSet, final Collection sortDef)
	{
		// Stored first so that reSort can repeat this sort later.
		sortDefs.get(index).put(resultSet, sortDef);
		final List<Object[]> resultRows = rows().get(resultSet);
		// List.sort is stable, so rows that are equal on every listed column keep their earlier
		// relative order.
		orders.get(index).get(resultSet).sort((row1, row2) -> {
			for (Object column : sortDef)
			{
				int columnId = ((Integer) column).intValue();
				int descending = columnId < 0 ? -1 : 1;
				// Example: -3 sorts column 2 descending and 0 sorts column 0 ascending; -1 is how
				// column 0 is sorted descending.
				columnId = columnId < 0 ? -columnId - 1 : columnId;
				int result = compareValues(cellValue(resultRows.get(row1)[columnId]), cellValue(resultRows.get(row2)[columnId]));
				if (result != 0)
				{
					// Flipping the sign also moves nulls to the end in descending order.
					return result * descending;
				}
			}
			return 0;
		});
	}

	public synchronized void reSort(int index, int resultSet)
	{
		// Does nothing on an unsorted view; after inserts it moves the appended rows to their
		// sorted places.
		Collection sortDef = sortDefs.get(index).get(resultSet);
		if (sortDef != null)
		{
			sort(index, resultSet, sortDef);
		}
	}

	public synchronized boolean isSorted(int index, int resultSet)
	{
		return sortDefs.get(index).get(resultSet) != null;
	}

	public synchronized Collection getSortDef(int index, int resultSet)
	{
		return sortDefs.get(index).get(resultSet);
	}

	/**
	 * @return the first row of the view from startRow whose cell holds the string, -1 if none
	 */
	public synchronized int findString(int index, int resultSet, int columnId, String aString, int startRow)
	{
		// Matches a case-sensitive substring of toString, so a search for 20 finds a cell holding
		// 1200; a startRow at or past the end returns -1.
		for (int rowId = startRow; rowId < getNumberOfRows(index, resultSet); rowId++)
		{
			Object value = getValue(index, resultSet, rowId, columnId);
			if (value != null && value.toString().contains(aString))
			{
				return rowId;
			}
		}
		return -1;
	}

	/**
	 * The view takes the rows of the old view at the given positions, in that order.
	 */
	public synchronized void trackRearrangedRows(int index, int resultSet, int oldIndex, int[] rowIdsList)
	{
		// Example: the old list [5, 3, 8] with rowIdsList {2, 0} gives this view [8, 5]. The old
		// list is read before set, so index may equal oldIndex; the view's sort definition stays
		// as it was.
		List<Integer> oldOrder = orders.get(oldIndex).get(resultSet);
		List<Integer> order = new ArrayList<Integer>(rowIdsList.length);
		for (int rowId : rowIdsList)
		{
			order.add(oldOrder.get(rowId));
		}
		orders.get(index).set(resultSet, order);
	}

	/**
	 * Moves the stored rows to a temporary file; later reads load them from there.
	 */
	public synchronized void startUsingCacheFile()
	{
		try
		{
			cacheFile = File.createTempFile("sqlengine", ".cache"); //$NON-NLS-1$ //$NON-NLS-2$
			cacheFile.deleteOnExit();
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(cacheFile));
			out.writeObject(rows);
			out.close();
			// Dropped only after a complete write, so a failed write leaves the rows in memory.
			rows = null;
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private List<List<Object[]>> rows()
	{
		// Reads the file back once; after that the rows stay in memory, and cacheFile stays set
		// until cleanup.
		if (rows == null)
		{
			try
			{
				ObjectInputStream in = new ObjectInputStream(new FileInputStream(cacheFile));
				rows = (List<List<Object[]>>) in.readObject();
				in.close();
			}
			catch (IOException | ClassNotFoundException e)
			{
				throw new IllegalStateException(e);
			}
		}
		return rows;
	}

	private List<Integer> allRows(int resultSet)
	{
		// Positions 0 to n - 1 in storage order, including rows that other views have deleted.
		List<Integer> rowIds = new ArrayList<Integer>();
		for (int rowId = 0; rowId < rows().get(resultSet).size(); rowId++)
		{
			rowIds.add(rowId);
		}
		return rowIds;
	}
}
