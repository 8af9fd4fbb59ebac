/*
 * Result-set kinds; DataContainer stores and returns one per result set.
 */
package com.lanronia.sqlengine;

public enum EnumResultSetType {
	NORMAL, COMPUTED
}
