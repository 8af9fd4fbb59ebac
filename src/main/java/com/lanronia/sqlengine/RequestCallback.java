/*
 * Seven hooks take no arguments and return nothing; onError receives the failure,
 * onResultSetReturnedRows receives a row count, and onGetServerOutputFlag returns a boolean.
 */
package com.lanronia.sqlengine;

/**
 * Engine notifications for one request.
 */
public interface RequestCallback {
	public void onError(SQLEngineException error);
	public void onExecuteBegin();
	public void onExecuteEnd();
	public void onExecuteCancel();
	public boolean onGetServerOutputFlag();
	public void onRequestBegin();
	public void onRequestEnd();
	public void onResultSetBegin();
	public void onResultSetEnd();
	public void onResultSetReturnedRows(int numRows);
}
