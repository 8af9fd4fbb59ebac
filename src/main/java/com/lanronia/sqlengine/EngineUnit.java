/*
 * Declares the operations of an SQL engine unit: choosing the server; registering and removing
 * callbacks for requests, procedures and connections; running SQL as text, statement containers,
 * batches, batch files, procedures or dynamic SQL; reading results through DataStorage and
 * BatchInfoCollection; and checking, cancelling, waiting for and terminating execution.
 */
package com.lanronia.sqlengine;

import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbconnection.SessionOptions;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.sql.model.ifaces.IStatementContainer;

import java.util.Collection;

public interface EngineUnit {

	public void changeServer( ServerIdentifier aServerId );
	public void setCallback( RequestCallback aCallback);
	public void setDefaultCallback( RequestCallback aCallback);
	public void removeCallback( RequestCallback aCallback);
	public void setProcedureCallback( ProcedureRequestCallback aCallback);
	public void removeProcedureCallback( ProcedureRequestCallback aCallback);
	public void setConnectionRequestCallback( ConnectionRequestCallback aCallback);
	public ExecuteSQLParameters getParameters();
	public DataStorage getData();
	public BatchInfoCollection getBatchInfoCollection();
	public void executeSQL( String anSQL );
	public void executeSQL(IStatementContainer[] statementContainerArr, int startLineNum);
	/**
	 * This overload also takes a SQLFragmentExecutionListener, the interface whose method receives
	 * a list of executed fragments.
	 */
	public void executeSQL(IStatementContainer[] statementContainerArr, int startLineNum, SQLFragmentExecutionListener executionListener);
	public void executeBatchSQL( String anSQL, int errorLimit );
	public void executeBatchFileSQL( String fileName );
	public void executeProcedure( ObjectIdentifier anOId, Collection<String> args, boolean isBatches);
	/**
	 * Unlike the other execute methods, this one takes its callback as an argument instead of
	 * using one set earlier.
	 */
	public void executeDynamicSQL( String anSQL, Collection<String> args, SchemaCallback aRequestCallback );
	public boolean isRunning();
	public void cancelRunning();
	public SessionOptions getSessionOptions();
	public void executeSessionOptions();
	
	public void waitToTerminate();
	public void terminate();
	
}
