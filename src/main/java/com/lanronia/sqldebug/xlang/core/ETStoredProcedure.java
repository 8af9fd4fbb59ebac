/*
 * Serializable holder for a stored procedure call string and the server and datasource connection
 * details that go with it; all state is set through setters after the no-argument constructor and
 * read back through matching getters.
 */
package com.lanronia.sqldebug.xlang.core;

import java.io.Serializable;

public class ETStoredProcedure implements Serializable
{
    /**
     * This fixed value keeps serialized instances readable across compatible class changes.
     */
    private static final long serialVersionUID = -6342534799826410195L;
    /**
     * Raw call text; ETStoredProcedureAnalyzer reads it and expects either a JDBC escape form
     * starting with "{" or a block starting with "begin".
     */
    private String unparsedString;
    private int serverType;
    private String databaseName;
    private String datasourceName;
    private int datasourcePort;
    private String datasourceSID;
    private String dsLogonMode;
    private String dsPassword;
    private String dsUserName;

    public String getDatasourceName()
    {
        return datasourceName;
    }

    public void setDatasourceName(String datasourceName)
    {
        this.datasourceName = datasourceName;
    }

    public int getDatasourcePort()
    {
        return datasourcePort;
    }

    public void setDatasourcePort(int datasourcePort)
    {
        this.datasourcePort = datasourcePort;
    }

    public String getDatasourceSID()
    {
        return datasourceSID;
    }

    public void setDatasourceSID(String datasourceSID)
    {
        this.datasourceSID = datasourceSID;
    }

    public int getServerType()
    {
        return serverType;
    }

    public void setServerType(int serverType)
    {
        this.serverType = serverType;
    }

    public String getUnparsedString()
    {
        return unparsedString;
    }

    public void setUnparsedString(String unparsedString)
    {
        this.unparsedString = unparsedString;
    }

    public String getDatabaseName()
    {
        return databaseName;
    }

    public void setDatabaseName(String databaseName)
    {
        this.databaseName = databaseName;
    }

    /**
     * All fields start as null or zero until the setters run.
     */
    public ETStoredProcedure()
    {

    }

    /**
     * Accessors for the ds-prefixed fields drop that prefix, so getUserName and setUserName read
     * and write dsUserName, and likewise for the password and logon mode.
     */
    public String getUserName()
    {
        return dsUserName;
    }

    public void setUserName(String userName)
    {
        dsUserName = userName;
    }

    public String getPassword()
    {
        return dsPassword;
    }

    public void setPassword(String password)
    {
        dsPassword = password;
    }

    public String getLogonMode()
    {
        return dsLogonMode;
    }

    public void setLogonMode(String logonMode)
    {
        dsLogonMode = logonMode;
    }
}
