package com.lanronia.sqldebug.xlang.example;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.sql.Types;
import java.util.Properties;

/**
 * A user's Java program calling a stored procedure through the plug-in's Oracle wrapper driver. When
 * the plug-in has written ~/.step.into (Step Into on the execute() line), that execute() waits for
 * the SQL debugger.
 */
public final class ProcedureCallExample
{
	public static void main(String[] args) throws Exception
	{
		Class.forName("com.lanronia.sqldebug.xlang.driver.ETOracleDriver"); //$NON-NLS-1$
		Properties info = new Properties();
		info.put("user", "scott"); //$NON-NLS-1$ //$NON-NLS-2$
		info.put("password", "tiger"); //$NON-NLS-1$ //$NON-NLS-2$
		Connection conn = DriverManager.getConnection("etjdbc:xlang:oracle:@localhost:1521:ORCL", info); //$NON-NLS-1$
		Statement stmt = conn.createStatement();
		stmt.execute("CREATE PROCEDURE ADD_BONUS(IN SALARY INTEGER, OUT TOTAL INTEGER) BEGIN ATOMIC SET TOTAL = SALARY + SALARY / 10; END"); //$NON-NLS-1$
		stmt.close();

		CallableStatement cs = conn.prepareCall("{call ADD_BONUS(?, ?)}"); //$NON-NLS-1$
		cs.setInt(1, 2000);
		cs.registerOutParameter(2, Types.INTEGER);
		cs.execute();
		System.out.println("ADD_BONUS(2000) = " + cs.getInt(2)); //$NON-NLS-1$
		cs.close();
		conn.close();
	}
}
