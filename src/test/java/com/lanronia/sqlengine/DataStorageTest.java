/*
 * Checks views over one DataContainer: views made from the container or from another view are
 * expected to share columns and inserted rows but keep their own deletions and sort state, a clone
 * to start from its source's order, and the container to drop its result sets only once every view
 * is cleaned up.
 */
package com.lanronia.sqlengine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

class DataStorageTest {

	/**
	 * Fills one NORMAL result set, which the tests address as 0, with a row per name in the order
	 * given; ages count down from the name count, so carol, alice, bob get 3, 2, 1.
	 */
	private static DataStorage storageWithRows(DataContainer container, String... names) {
		DataStorage storage = new DataStorage(container);
		int resultSet = storage.addResultSet(Arrays.asList(new ColumnDefinition("NAME", EnumDataType.STRING, 20),
				new ColumnDefinition("AGE", EnumDataType.LONG, 3)), EnumResultSetType.NORMAL);
		long age = names.length;
		for (String name : names) {
			storage.insertString(resultSet, 0, name, false);
			storage.insertLong(resultSet, 1, age--, false);
		}
		return storage;
	}

	@Test
	void viewsShareColumnsAndInsertsButNotDeletesOrOrder() {
		DataContainer container = new DataContainer();
		DataStorage first = storageWithRows(container, "carol", "alice", "bob");
		DataStorage second = new DataStorage(container);

		assertEquals("AGE", second.getColumnLabel(0, 1));
		assertEquals(3, second.getNumberOfRows(0));

		first.deleteRow(0, 0);
		second.sort(0, Collections.singletonList(Integer.valueOf(0)));

		assertEquals(2, first.getNumberOfRows(0));
		assertEquals(3, second.getNumberOfRows(0));
		assertTrue(second.isSorted(0));
		assertFalse(first.isSorted(0));
		// Second, sorted on NAME, reads alice, bob, carol, so bob is row 1; first lost carol at
		// row 0, leaving alice at row 0.
		assertEquals(1, second.findString(0, 0, "bob", 0).rowId);
		assertEquals(0, first.findString(0, 0, "alice", 0).rowId);
		assertEquals(-1, first.findString(0, 0, "alice", 1).rowId);
	}

	@Test
	void copiedViewStartsWithItsSourceOrderAndReSortTakesNewRows() {
		DataContainer container = new DataContainer();
		DataStorage first = storageWithRows(container, "carol", "alice");
		first.sort(0, Collections.singletonList(Integer.valueOf(0)));
		DataStorage copy = (DataStorage) first.clone();

		assertEquals(0, copy.findString(0, 0, "alice", 0).rowId);
		copy.insertString(0, 0, "aaron", false);
		copy.insertLong(0, 1, 9, false);
		copy.reSort(0);
		// Re-sorting puts aaron ahead of alice and carol.
		assertEquals(0, copy.findString(0, 0, "aaron", 0).rowId);
		assertTrue(copy.compareItems(0, 0, 0, 1) < 0);
	}

	@Test
	void containerIsCleanedOnlyWithItsLastViewAndCacheFileKeepsRows() {
		DataContainer container = new DataContainer();
		DataStorage first = storageWithRows(container, "carol", "alice");
		DataStorage second = new DataStorage(first);
		first.startUsingCacheFile();
		assertEquals(1, second.findString(0, 0, "alice", 0).rowId);

		first.cleanup();
		assertFalse(first.isActive());
		assertEquals(2, second.getNumberOfRows(0));
		second.cleanup();
		assertEquals(0, container.getNumberOfResultSets());
	}
}
