/* Stand-in for the Oracle thin JDBC driver and its server, on HSQLDB (see VendorServerDriver and README).
 * PLSQL_DEBUG, DBMS_DEBUG.INITIALIZE with the session's unique id, and DEBUG_ON/DEBUG_OFF keep their
 * state in the session's own temporary table. */
package oracle.jdbc.driver;

import vendorserver.VendorServerDriver;

public class OracleDriver extends VendorServerDriver {
	static {
		register(new OracleDriver());
	}

	public OracleDriver() {
		// Only debugger calls written with the SYS. prefix and in exactly these shapes become
		// calls of the routines above; any other spelling that an Oracle server would also accept
		// reaches HSQLDB as it stands.
		super("jdbc:oracle:thin:", "sql.syntax_ora=true", new String[] {
				"CREATE SCHEMA SYS",
				"CREATE SEQUENCE SYS.DEBUG_ID_SEQ",
				"CREATE GLOBAL TEMPORARY TABLE SYS.DEBUG_STATE(PLSQL_DEBUG BOOLEAN, DEBUG_ID VARCHAR(30), DEBUG_ON BOOLEAN) ON COMMIT PRESERVE ROWS",
				"CREATE PROCEDURE SYS.SET_PLSQL_DEBUG(IN ON_OFF BOOLEAN) MODIFIES SQL DATA BEGIN ATOMIC"
						+ " DELETE FROM SYS.DEBUG_STATE; INSERT INTO SYS.DEBUG_STATE VALUES (ON_OFF, NULL, FALSE); END",
				"CREATE PROCEDURE SYS.DBMS_DEBUG_INITIALIZE(OUT RET1 VARCHAR(30), OUT RET2 VARCHAR(30)) MODIFIES SQL DATA BEGIN ATOMIC"
						+ " DECLARE ID VARCHAR(30); SET ID = TO_CHAR(NEXT VALUE FOR SYS.DEBUG_ID_SEQ);"
						+ " UPDATE SYS.DEBUG_STATE SET DEBUG_ID = ID; SET RET1 = ID; SET RET2 = TO_CHAR(SESSION_ID()); END",
				"CREATE PROCEDURE SYS.DBMS_DEBUG_SET_DEBUG(IN ON_OFF BOOLEAN) MODIFIES SQL DATA BEGIN ATOMIC"
						+ " IF NOT EXISTS (SELECT * FROM SYS.DEBUG_STATE WHERE DEBUG_ID IS NOT NULL) THEN"
						+ " SIGNAL SQLSTATE '45000' SET MESSAGE_TEXT = 'debug session not initialized'; END IF;"
						+ " UPDATE SYS.DEBUG_STATE SET DEBUG_ON = ON_OFF; END" }, new String[][] {
				{ "(?i)ALTER\\s+SESSION\\s+SET\\s+PLSQL_DEBUG\\s*=\\s*(TRUE|FALSE)", "CALL SYS.SET_PLSQL_DEBUG($1)" },
				{ "(?is)BEGIN\\s*:\\w+\\s*:=\\s*SYS\\.DBMS_DEBUG\\.INITIALIZE\\(.*?\\);\\s*:\\w+\\s*:=\\s*SYS\\.DBMS_SESSION\\.unique_session_id;\\s*END;",
						"{call SYS.DBMS_DEBUG_INITIALIZE(?, ?)}" },
				{ "(?i)BEGIN\\s+SYS\\.DBMS_DEBUG\\.DEBUG_ON;\\s*END;", "CALL SYS.DBMS_DEBUG_SET_DEBUG(TRUE)" },
				{ "(?i)BEGIN\\s+SYS\\.DBMS_DEBUG\\.DEBUG_OFF;\\s*END;", "CALL SYS.DBMS_DEBUG_SET_DEBUG(FALSE)" } });
	}
}
