/*
 * Remote contract for a debugger target thread. In the shown implementations, enableDebugging,
 * initDebugging and startDebugging prepare the session, execute runs the work in the background,
 * and stopDebugging ends it once. Callers poll getResult, isTerminated and getStatus for the
 * outcome. The DB2 version and fence calls must come before enableDebugging.
 */
package com.lanronia.sqldebug.xlang.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface IETRMITargetThread extends Remote {

    public void enableDebugging() throws RemoteException;
    public void initDebugging() throws RemoteException;
    public void startDebugging() throws RemoteException;
    public void stopDebugging() throws RemoteException;
    public void setListener(IETExecuteListener listener) throws RemoteException;
    public Object getResult() throws RemoteException;
    public String getDebugId() throws RemoteException;
    public String getTargetId() throws RemoteException;
    public boolean isTerminated() throws RemoteException;
    public void execute() throws RemoteException;
    public ETRMIStatus getStatus() throws RemoteException;
    public void stopService() throws RemoteException;
    public boolean isRoutineFence(String schema, String specific) throws RemoteException;
    public void setVersionGreaterThan82(boolean versionGreaterThan82) throws RemoteException;

}
