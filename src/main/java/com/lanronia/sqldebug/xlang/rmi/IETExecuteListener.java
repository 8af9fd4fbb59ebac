package com.lanronia.sqldebug.xlang.rmi;

import java.sql.SQLException;

/**
 * Interface used to execute the target thread.
 */
public interface IETExecuteListener {

    /**
     * Executes the target thread.
     * 
     * @return the target thread result.
     * @throws SQLException
     *             throws if there is a problem during execution.
     */
    public Object execute() throws SQLException;
}
