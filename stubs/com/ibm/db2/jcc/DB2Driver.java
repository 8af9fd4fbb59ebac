/* Stand-in for the IBM DB2 JDBC driver and its server, on HSQLDB (see VendorServerDriver and README).
 * PSMD_SET_SESSION and the db2psmds!/db2psmdr! entries keep the session id given in the session's own
 * temporary table; SYSCAT.PROCEDURES answers fenced from the database's routine catalog. */
package com.ibm.db2.jcc;

import vendorserver.VendorServerDriver;

public class DB2Driver extends VendorServerDriver {
	static {
		register(new DB2Driver());
	}

	public DB2Driver() {
		super("jdbc:db2:", "sql.syntax_db2=true", new String[] {
				"CREATE SCHEMA SYSPROC",
				"CREATE GLOBAL TEMPORARY TABLE SYSPROC.PSMD_SESSION(ENTRY VARCHAR(40), SESSION_ID DOUBLE) ON COMMIT PRESERVE ROWS",
				setSession("PSMD_SET_SESSION"), setSession("DB2PSMDS_PSMD_SETSESSIONID"), setSession("DB2PSMDR_PSMD_SETSESSIONID"),
				"CREATE SCHEMA SYSCAT",
				"CREATE VIEW SYSCAT.PROCEDURES(PROCSCHEMA, SPECIFICNAME, FENCED) AS SELECT ROUTINE_SCHEMA, SPECIFIC_NAME,"
						+ " CASE WHEN ROUTINE_BODY = 'EXTERNAL' THEN 'Y' ELSE 'N' END FROM INFORMATION_SCHEMA.ROUTINES WHERE ROUTINE_TYPE = 'PROCEDURE'" },
				new String[][] { { "(\\w+)!(\\w+)", "SYSPROC.$1_$2" } });
	}

	private static String setSession(String entry) {
		return "CREATE PROCEDURE SYSPROC." + entry + "(IN ID DOUBLE, OUT RC INTEGER) MODIFIES SQL DATA BEGIN ATOMIC"
				+ " DELETE FROM SYSPROC.PSMD_SESSION; INSERT INTO SYSPROC.PSMD_SESSION VALUES ('" + entry + "', ID); SET RC = 0; END";
	}
}
