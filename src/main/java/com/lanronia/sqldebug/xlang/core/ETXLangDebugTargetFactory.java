/*
 * Creates the platform-specific debug target for a launch after checking that the debugger is
 * licensed for the server type. One shared instance dispatches on the numeric server type code to
 * a constructor for the Sybase, Oracle or DB2 target; other codes give no target.
 */
package com.lanronia.sqldebug.xlang.core;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbobject.generic.Parameter;
import com.lanronia.sqldebug.core.model.ETDebugTarget;
import com.lanronia.sqldebug.xlang.core.platforms.ETXLangDB2DebugTarget;
import com.lanronia.sqldebug.xlang.core.platforms.ETXLangOracleDebugTarget;
import com.lanronia.sqldebug.xlang.core.platforms.ETXlangSybaseDebugTarget;
import com.lanronia.talon.core.license.ETLicenseManager;

import java.util.Collection;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;

public final class ETXLangDebugTargetFactory
{

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static ETXLangDebugTargetFactory instance = new ETXLangDebugTargetFactory();

    private ETXLangDebugTargetFactory()
    {

    }

    public static ETXLangDebugTargetFactory getInstance()
    {
        return instance;
    }

    public ETDebugTarget getDebugTarget(ILaunch launch, ServerIdentifier serverId,
            Collection<Parameter> params) throws DebugException
    {
        ETDebugTarget result = null;
        // The license check runs before any dispatch; when it fails, the handler is told the
        // feature is unavailable and no target is made.
        if (!ETLicenseManager.isDebuggerLicensed(serverId.getServerType()))
        {
            ETLicenseManager.getInvalidLicenseHandler().handleUnavailableFeature();
            return null;
        }

        // Code 5 goes to the Sybase target, 2 to Oracle and 1 to DB2.
        if (serverId.getServerType().getType() == 5)
        {
            result = getSybaseDebugTarget(serverId, launch, params);
        }
        else if (serverId.getServerType().getType() == 2)
        {
            result = getOracleDebugTarget(serverId, launch, params);
        }
        else if (serverId.getServerType().getType() == 1)
        {
            result = getDB2DebugTarget(serverId, launch, params);
        }
        else if (serverId.getServerType().getType() == 4)
        {
            // Code 4 is reported as an unsupported SQL Server feature and, like any unlisted code,
            // leaves the result null.
            ETLicenseManager.getInvalidLicenseHandler().handleUnsupportedFeature(
                    EnumServerType.SQLSERVER);
        }

        return result;
    }

    private ETDebugTarget getOracleDebugTarget(ServerIdentifier serverId, ILaunch launch,
            Collection<Parameter> params) throws DebugException
    {
        // A DebugException from a target constructor passes straight to the caller.
        return new ETXLangOracleDebugTarget(launch, serverId, params);
    }

    private ETDebugTarget getSybaseDebugTarget(ServerIdentifier serverId, ILaunch launch,
            Collection<Parameter> params) throws DebugException
    {
        return new ETXlangSybaseDebugTarget(launch, serverId, params);
    }

    private ETDebugTarget getDB2DebugTarget(ServerIdentifier serverId, ILaunch launch,
            Collection<Parameter> params) throws DebugException
    {

        return new ETXLangDB2DebugTarget(launch, serverId, params);
    }


}
