/*
 * An empty class that holds no state and declares no members.
 */
package com.lanronia.sqlengine;

public class BatchInfoCollection {
}
