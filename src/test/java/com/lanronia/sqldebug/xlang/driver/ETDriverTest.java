/*
 * Exercises the wrapper JDBC drivers from the debugged program's side. Without the marker, a call
 * runs straight through. With it, executeUnderDebugger makes the call publish a StoredProcedure
 * service and a typed TargetThread service over RMI. The test drives that service through enable,
 * init, start and execute before the program's own execute() returns. user.home is a temporary
 * directory, so the marker file is created and checked there.
 */
package com.lanronia.sqldebug.xlang.driver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanronia.sqldebug.xlang.core.ETStoredProcedure;
import com.lanronia.sqldebug.xlang.rmi.IETRMIStoredProcedure;
import com.lanronia.sqldebug.xlang.rmi.IETRMITargetThread;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class ETDriverTest {

	@TempDir
	static Path home;

	@BeforeAll
	static void setHome() {
		// Must run before any executeUnderDebugger call, which writes its marker under user.home.
		System.setProperty("user.home", home.toString());
	}

	@Test
	void wrapperDriversTakeOnlyTheirPrefixAndCallsRunWithoutTheMarker() throws Exception {
		Connection conn = DebuggedProgram.connect("etjdbc:xlang:sybase://syb:5000:pubs");
		CallableStatement cs = DebuggedProgram.addBonus(conn, 2000);
		// This test writes no marker, so execute() runs directly and gives 2200.
		assertFalse(cs.execute());
		assertEquals(2200, cs.getInt(2));
		for (String url : new String[] { "etjdbc:xlang:oracle:@h:1521:X", "etjdbc:xlang:db2://h:50000/X", "etjdbc:xlang:sybase://h:5000" }) {
			// Each wrapper URL form finds a registered driver, but that driver returns null for a
			// URL outside its prefix.
			assertNull(DriverManager.getDriver(url).connect("jdbc:hsqldb:mem:other", new Properties()));
		}
	}

	/**
	 * Columns are URL, type index (0 Oracle, 1 DB2, 2 Sybase), host, port, SID and database, and
	 * an empty cell is null. The host:port:sid and host:port/sid forms are both covered, and DB2
	 * properties after the database do not change the database name.
	 */
	@ParameterizedTest
	@CsvSource({ "etjdbc:xlang:oracle:@localhost:1521:ORCL, 0, localhost, 1521, ORCL, ",
			"etjdbc:xlang:db2://dbhost:50000/SAMPLE, 1, dbhost, 50000, , SAMPLE",
			"etjdbc:xlang:sybase://syb:5000:pubs, 2, syb, 5000, pubs, ",
			"etjdbc:xlang:oracle:@//localhost:1521/ORCL, 0, localhost, 1521, ORCL, ",
			"etjdbc:xlang:db2://dbhost:50000/SAMPLE:retrieveMessagesFromServerOnGetMessage=true;, 1, dbhost, 50000, , SAMPLE",
			"etjdbc:xlang:sybase://syb:5000/pubs, 2, syb, 5000, pubs, " })
	void markedCallIsPublishedAndRunByTheDebugger(String url, int type, String host, int port, String sid, String database) throws Exception {
		CallableStatement cs = DebuggedProgram.addBonus(DebuggedProgram.connect(url), 2000);
		FutureTask<Boolean> call = DebuggedProgram.executeUnderDebugger(cs);

		ETStoredProcedure procedure = ((IETRMIStoredProcedure) DebuggedProgram.lookup("StoredProcedure")).getStoredProcedure();
		assertEquals(type, procedure.getServerType());
		assertEquals(host, procedure.getDatasourceName());
		assertEquals(port, procedure.getDatasourcePort());
		assertEquals(sid, procedure.getDatasourceSID());
		assertEquals(database, procedure.getDatabaseName());
		assertEquals("{call ADD_BONUS(?, ?)}", procedure.getUnparsedString());
		assertEquals("scott/tiger/sysdba", procedure.getUserName() + "/" + procedure.getPassword() + "/" + procedure.getLogonMode());

		// The target-thread key is the type index followed by _TargetThread.
		IETRMITargetThread target = (IETRMITargetThread) DebuggedProgram.lookup(type + "_TargetThread");
		target.enableDebugging();
		target.initDebugging();
		target.startDebugging();
		target.execute();
		assertFalse(call.get(30, TimeUnit.SECONDS));
		assertEquals(2200, cs.getInt(2));
		// Once the call has run remotely, the marker file no longer exists.
		assertFalse(Files.exists(home.resolve(".step.into")));
	}

	@Test
	void failedRemoteRunIsRethrownByTheProgram() throws Exception {
		// Salary -1 makes ADD_BONUS signal 'negative salary'.
		CallableStatement cs = DebuggedProgram.addBonus(DebuggedProgram.connect("etjdbc:xlang:db2://dbhost:50000/SAMPLE"), -1);
		FutureTask<Boolean> call = DebuggedProgram.executeUnderDebugger(cs);
		IETRMITargetThread target = (IETRMITargetThread) DebuggedProgram.lookup("1_TargetThread");
		target.enableDebugging();
		target.execute();
		// The remote failure reaches the program's call and comes back from get() as the cause of
		// an ExecutionException.
		ExecutionException failure = assertThrows(ExecutionException.class, () -> call.get(30, TimeUnit.SECONDS));
		assertTrue(failure.getCause().getMessage().contains("negative salary"));
	}
}
