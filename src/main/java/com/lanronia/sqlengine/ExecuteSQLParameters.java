/*
 * An empty class that declares no fields, constructors or methods.
 */
package com.lanronia.sqlengine;

public class ExecuteSQLParameters {
}
