package com.lanronia.sqldebug.xlang.rmi;

import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;
import java.text.MessageFormat;
import java.util.prefs.Preferences;

/**
 * RMI Registry utility class.
 */
public final class ETRMIUtils {

    /** RMI protocol string format. */
    public static final String RMI_PROTOCOL = "rmi://localhost:{0}/{1}";

    /** RMI port preference key. */
    public static final String RMI_PORT = "rmi.sql.debugger.port";

    /** RMI target thread key. */
    public static final String RMI_TARGET_THREAD = "{0}_TargetThread";

    /** RMI stored procedure key. */
    public static final String RMI_STORED_PROCEDURE = "StoredProcedure";

    /** Step functionality */
    public static final String OPERATION = "rmi.sql.debugger.step";

    public static final String OPERATION_STEPINTO = ".step.into";

    /**
     * First port tried. It is raised on each failed attempt and then holds the port actually
     * bound.
     */
    private static Integer port = Integer.valueOf(10000);

    /**
     * Look into registry to find a free port to prevent collision and to be
     * able to launch the service.
     * 
     * @throws RemoteException
     *             throws if there is problem when creating or exporting the
     *             registry.
     */
    public static void startRMIServer() throws RemoteException {

        // Create the RMI registry at the specified port.

        boolean foundGoodPort = false;
        // Tries 10000, 10001, … with no upper bound. If 10000 and 10001 are taken, the registry
        // binds 10002.
        while (!foundGoodPort) {
            try {
                LocateRegistry.createRegistry(port.intValue());
                foundGoodPort = true;
            } catch (RemoteException e) {
                port = port.intValue() + 1;
            }
        }
        Preferences prefs = Preferences.userRoot();
        // Stored in user preferences so other processes of the same user can reach this registry;
        // lookup and registerRMIService read it back.
        prefs.put(RMI_PORT, String.valueOf(port));
    }

    /**
     * Registers the given remote object with the given name into the RMI
     * registry.
     * 
     * @param key
     *            remote object key.
     * @param service
     *            remote object.
     * @throws RemoteException
     *             throws id there is remote problem when binding object into
     *             registry.
     * @throws MalformedURLException
     *             throws is there is a malform URL problem.
     */
    public static void registerRMIService(String key, Remote service) throws RemoteException, MalformedURLException {
        String connectionString = MessageFormat.format(RMI_PROTOCOL, Preferences.userRoot().get(RMI_PORT,
                String.valueOf(port)), key);
        // rebind replaces any earlier object under the same key.
        Naming.rebind(connectionString, service);
    }

    /**
     * Locate remote object registered under the given name.
     * 
     * @param key
     *            registered object key.
     * @return remote object.
     * @throws MalformedURLException
     *             throws is there is a malform URL problem.
     * @throws RemoteException
     *             throws if there is problem when checking the registry.
     * @throws NotBoundException
     *             if related object is not already registry.
     */
    public static Remote lookup(String key) throws MalformedURLException, RemoteException, NotBoundException {
        // Builds the same URL as registerRMIService, so both ends must see the same stored port.
        String connectionString = MessageFormat.format(RMI_PROTOCOL, Preferences.userRoot().get(RMI_PORT,
                String.valueOf(port)), key);
        return Naming.lookup(connectionString);
    }

    /**
     * Removes this service from registry.
     * 
     * @param remote
     *            remote object to unregister.
     * @throws RemoteException
     *             throws if there is problem when checking the registry.
     */
    public static void unregisterRMIService(Remote remote) throws RemoteException {
        // force=true unexports even while calls are in progress. The registry binding is left as
        // it is.
        UnicastRemoteObject.unexportObject(remote, true);
    }

    /**
     * Stop the RMI server.
     */
    public static void stopRMIServer() {
        // Only removes the stored port. The registry created in startRMIServer stays in this JVM.
        Preferences.userRoot().remove(RMI_PORT);
    }

    private ETRMIUtils() {
    }

}
