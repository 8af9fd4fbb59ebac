/*
 * Remote view of a stored procedure service: it fetches the ETStoredProcedure it holds, or
 * unexports the service.
 */
package com.lanronia.sqldebug.xlang.rmi;

import com.lanronia.sqldebug.xlang.core.ETStoredProcedure;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface IETRMIStoredProcedure extends Remote {

    public ETStoredProcedure getStoredProcedure() throws RemoteException;
    public void stopService() throws RemoteException;
}
