/*
 * Checks each vendor's target-thread service directly on vendor JDBC connections, and the port the
 * RMI server picks. A service is enabled, optionally initialised and started, then stopped. Its
 * debug and target ids are compared with values queried on the same connection.
 */
package com.lanronia.sqldebug.xlang.rmi;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanronia.sqldebug.xlang.driver.DebuggedProgram;
import com.lanronia.sqldebug.xlang.rmi.platforms.ETRMIDB2TargetThreadService;
import com.lanronia.sqldebug.xlang.rmi.platforms.ETRMIOracleTargetThreadService;
import com.lanronia.sqldebug.xlang.rmi.platforms.ETRMISybaseTargetThreadService;

import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ETRMIServicesTest {

	@BeforeAll
	static void loadVendorDrivers() throws ClassNotFoundException {
		Class.forName("oracle.jdbc.driver.OracleDriver");
		Class.forName("com.ibm.db2.jcc.DB2Driver");
		Class.forName("net.sourceforge.jtds.jdbc.Driver");
	}

	private static Connection connect(String url) throws SQLException {
		Properties info = new Properties();
		info.put("user", "scott");
		info.put("password", "tiger");
		return DriverManager.getConnection(url, info);
	}

	/**
	 * Gives the first column of the first row, or null when there are no rows.
	 */
	private static String query(Connection conn, String sql) throws SQLException {
		ResultSet rs = conn.createStatement().executeQuery(sql);
		return rs.next() ? rs.getString(1) : null;
	}

	@Test
	void oracleServiceTakesANewDebugSessionAndThisSessionsId() throws Exception {
		Connection conn = connect("jdbc:oracle:thin:@svc:1521:ORCL");
		ETRMIOracleTargetThreadService first = new ETRMIOracleTargetThreadService(conn);
		first.enableDebugging();
		first.initDebugging();
		first.startDebugging();
		// After startDebugging, the target id is this connection's own session id.
		assertEquals(query(conn, "select SESSION_ID() from dual"), first.getTargetId());

		// A second service on a new connection must get a different debug session and a different
		// target id.
		ETRMIOracleTargetThreadService second = new ETRMIOracleTargetThreadService(connect("jdbc:oracle:thin:@svc:1521:ORCL"));
		second.enableDebugging();
		second.initDebugging();
		assertNotEquals(first.getDebugId(), second.getDebugId());
		assertNotEquals(first.getTargetId(), second.getTargetId());

		first.stopDebugging();
		assertTrue(first.isTerminated());
		// A second stopDebugging must not throw.
		assertDoesNotThrow(first::stopDebugging);
		second.stopDebugging();
	}

	@Test
	void db2ServiceSetsTheSessionThroughTheEntryForItsVersionAndFence() throws Exception {
		Connection conn = connect("jdbc:db2://db2host:50000/SAMPLE");
		conn.createStatement().execute("CREATE PROCEDURE GC() SPECIFIC GC_JAVA LANGUAGE JAVA PARAMETER STYLE JAVA EXTERNAL NAME 'CLASSPATH:"
				+ DebuggedProgram.class.getName() + ".noop'");
		conn.createStatement().execute("CREATE PROCEDURE NOOP() SPECIFIC NOOP_SQL BEGIN ATOMIC DECLARE I INTEGER; SET I = 0; END");
		// Each case holds versionGreaterThan82, a specific name and the expected entry. Above 8.2
		// the entry is PSMD_SET_SESSION. Otherwise the fenced Java routine uses DB2PSMDS, and the
		// SQL routine or a missing one uses DB2PSMDR.
		String[][] cases = { { "true", "GC_JAVA", "PSMD_SET_SESSION" }, { "false", "GC_JAVA", "DB2PSMDS_PSMD_SETSESSIONID" },
				{ "false", "NOOP_SQL", "DB2PSMDR_PSMD_SETSESSIONID" }, { "false", "MISSING", "DB2PSMDR_PSMD_SETSESSIONID" } };
		for (String[] c : cases) {
			ETRMIDB2TargetThreadService service = new ETRMIDB2TargetThreadService(conn);
			service.setVersionGreaterThan82(Boolean.parseBoolean(c[0]));
			// Only the Java routine, specific GC_JAVA, counts as fenced.
			assertEquals(c[1].endsWith("_JAVA"), service.isRoutineFence("PUBLIC", c[1]));
			service.enableDebugging();
			// DB2 uses one id for both roles, and the stored SESSION_ID matches it as a number.
			assertEquals(service.getDebugId(), service.getTargetId());
			assertEquals(c[2], query(conn, "SELECT ENTRY FROM SYSPROC.PSMD_SESSION"));
			assertEquals(Double.parseDouble(service.getDebugId()), Double.parseDouble(query(conn, "SELECT SESSION_ID FROM SYSPROC.PSMD_SESSION")));
			service.stopDebugging();
		}
	}

	@Test
	void sybaseServiceTakesThisSessionsSpid() throws Exception {
		Connection conn = connect("jdbc:jtds:sybase://syb:5000:pubs");
		ETRMISybaseTargetThreadService service = new ETRMISybaseTargetThreadService(conn);
		service.enableDebugging();
		assertEquals(query(conn, "select SESSION_ID()"), service.getDebugId());
		service.stopDebugging();
		assertDoesNotThrow(service::stopDebugging);
	}

	@Test
	void rmiServerMovesToTheNextFreePort() throws Exception {
		ETRMIUtils.startRMIServer();
		int bound = Integer.parseInt(Preferences.userRoot().get(ETRMIUtils.RMI_PORT, null));
		// The first port tried is at least 10000.
		assertTrue(bound >= 10000);
		// Holding bound + 1 open makes the second start skip it and take bound + 2.
		try (ServerSocket taken = new ServerSocket(bound + 1)) {
			ETRMIUtils.startRMIServer();
		}
		assertEquals(bound + 2, Integer.parseInt(Preferences.userRoot().get(ETRMIUtils.RMI_PORT, null)));
		ETRMIUtils.stopRMIServer();
		// Stopping the server removes the port preference.
		assertNull(Preferences.userRoot().get(ETRMIUtils.RMI_PORT, null));
	}
}
