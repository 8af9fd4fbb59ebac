/*
 * Column value kinds, one for each of DataContainer's insert methods.
 */
package com.lanronia.sqlengine;

public enum EnumDataType {
	STRING, LONG, DOUBLE, FLOAT, TIMESTAMP, DECIMAL, EMPTY
}
