/*
 * Base for RMI-exported debugger target threads that run work on a JDBC connection in a background
 * thread and publish its outcome. A caller sets the listener, then execute starts a thread that
 * stores the listener's return value in results, or Boolean.FALSE with an error status. That
 * thread then calls the subclass's stopDebugging. The volatile fields results, terminated and
 * status let remote callers poll getResult, isTerminated and getStatus while the thread runs.
 */
package com.lanronia.sqldebug.xlang.rmi;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.SQLException;

public abstract class ETRMITargetThreadService extends UnicastRemoteObject implements IETRMITargetThread {

    protected Connection connection;

    private IETExecuteListener listener;

    protected volatile Object results;

    protected String debugId;

    protected String targetId;

    protected volatile boolean terminated;

    protected volatile ETRMIStatus status = ETRMIStatus.STATUS_OK;

    public ETRMITargetThreadService(Connection connection) throws RemoteException {
        this.connection = connection;
    }

    public void setListener(IETExecuteListener listener) {
        this.listener = listener;
    }

    public Object getResult() throws RemoteException {
        return results;
    }

    public String getDebugId() throws RemoteException {
        return debugId;
    }

    public String getTargetId() throws RemoteException {
        return targetId;
    }

    public boolean isTerminated() throws RemoteException {
        return terminated;
    }

    /**
     * Returns at once. The listener must be set before this call. stopDebugging runs after the
     * work whether it succeeded or failed, and any RemoteException it throws is dropped.
     */
    public void execute() throws RemoteException {
        new Thread(new Runnable() {
            public void run() {
                try {
                    results = listener.execute();
                } catch (SQLException e1) {
                    status = ETRMIStatus.STATUS_ERROR;
                    status.setMessage(e1.getMessage());
                    results = Boolean.FALSE;
                }
                try {
                    stopDebugging();
                } catch (RemoteException e) {
                }
            }
        }, "StatementExecutorThread").start();
    }

    public ETRMIStatus getStatus() throws RemoteException {
        return status;
    }

    protected void setStatus(ETRMIStatus status) {
        this.status = status;
    }

    public void stopService() throws RemoteException {
        ETRMIUtils.unregisterRMIService(this);
    }

    /**
     * Defaults are: not fenced, and the version flag is ignored. The DB2 subclass overrides both.
     */
    public boolean isRoutineFence(String schema, String specific) throws RemoteException {
        return false;
    }

    public void setVersionGreaterThan82(boolean versionGreaterThan82) throws RemoteException {
    }

}
