/*
 * Exposes one ETStoredProcedure over RMI. The inherited constructor exports the object and this
 * one keeps the procedure, getStoredProcedure hands it to remote callers, and stopService
 * force-unexports the object through ETRMIUtils so it stops taking calls.
 */
package com.lanronia.sqldebug.xlang.rmi;

import com.lanronia.sqldebug.xlang.core.ETStoredProcedure;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class ETRMIStoredProcedureService extends UnicastRemoteObject implements IETRMIStoredProcedure {

    private static final long serialVersionUID = 1312431084846220110L;

    private ETStoredProcedure procedure;

    public ETRMIStoredProcedureService(ETStoredProcedure procedure) throws RemoteException {
        this.procedure = procedure;
    }

    public ETStoredProcedure getStoredProcedure() throws RemoteException {
        return procedure;
    }

    public void stopService() throws RemoteException {
        ETRMIUtils.unregisterRMIService(this);
    }
}
