package com.lanronia.sqlengine;

import com.lanronia.dbconnection.ConnectionWrapper;

/**
 * Lends the engine a connection and takes it back.
 */
public interface ConnectionRequestCallback {
	public ConnectionWrapper getConnection();
	public void releaseConnection(ConnectionWrapper connection);
}
