/*
 * Tests the Step Into helpers: splitting a source line into calls, matching a call's server type,
 * host, port and SID against registered datasources, stepping on a frame that is not Java, and
 * writing a launch configuration file. Datasources registered through HostFixtures are global, so
 * they are removed after each test.
 */
package com.lanronia.sqldebug.xlang.adapter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanronia.common.datasource.core.support.ETDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.sqldebug.xlang.HostFixtures;
import com.lanronia.sqldebug.xlang.core.ETStoredProcedure;
import com.lanronia.talon.core.support.ETConfigurationManager;

import java.nio.file.Files;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.debug.core.commands.IDebugCommandRequest;
import org.eclipse.debug.core.model.IStep;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ETXlangStepIntoUtilsTest {

	@AfterEach
	void forgetDatasources() {
		ETConfigurationManager.removeAllDatasources();
	}

	/**
	 * Builds a call description with just the server type, host, port and SID set.
	 */
	private static ETStoredProcedure call(int serverType, String host, int port, String sid) {
		ETStoredProcedure procedure = new ETStoredProcedure();
		procedure.setServerType(serverType);
		procedure.setDatasourceName(host);
		procedure.setDatasourcePort(port);
		procedure.setDatasourceSID(sid);
		return procedure;
	}

	@Test
	void statementSplitsALineIntoCallsAndWalksThem() {
		// The line splits at each semicolon into a()" and " cs.execute()", with the semicolons
		// dropped and the leading space kept.
		ETXlangStepIntoUtils.Statement statement = new ETXlangStepIntoUtils.Statement("a(); cs.execute();");
		assertEquals("a()", statement.nextStatement());
		assertEquals(" cs.execute()", statement.nextStatement());
		// Past the last call, nextStatement wraps back to the first.
		assertEquals("a()", statement.nextStatement());
		statement.nextStatement();
		// Resetting also returns to the first call, whatever the current position.
		statement.resetCurrentStatement();
		assertEquals("a()", statement.nextStatement());
		// A line with nothing before the closing parenthesis and semicolon yields an empty string.
		assertEquals("", new ETXlangStepIntoUtils.Statement(");").nextStatement());
	}

	@Test
	void datasourceMatchesHostWithoutCasePortAndSidOnlyWhenGiven() {
		ETDatasource orcl = HostFixtures.datasource(EnumServerType.ORACLE, "DBHOST", 1521, "ORCL", 11, 2);
		ETDatasource test = HostFixtures.datasource(EnumServerType.ORACLE, "dbhost", 1522, "TEST", 11, 2);
		ETDatasource db2 = HostFixtures.datasource(EnumServerType.DB2, "dbhost", 50000, "SAMPLE", 9, 7);
		ETDatasource sybase = HostFixtures.datasource(EnumServerType.SYBASE, "dbhost", 5000, "pubs", 15, 0);
		ETDatasource mssql = HostFixtures.datasource(EnumServerType.SQLSERVER, "dbhost", 1433, "master", 10, 0);

		// DBHOST matches dbhost and ORCL matches orcl, so host and SID are compared without case.
		assertSame(orcl, ETXlangStepIntoUtils.getDatasource(call(0, "dbhost", 1521, "orcl")));
		// An empty SID leaves the port alone to choose: 1522 picks the TEST datasource.
		assertSame(test, ETXlangStepIntoUtils.getDatasource(call(0, "dbhost", 1522, "")));
		// A SID that is given must match, even though host and port fit ORCL.
		assertNull(ETXlangStepIntoUtils.getDatasource(call(0, "dbhost", 1521, "TEST")));
		assertNull(ETXlangStepIntoUtils.getDatasource(call(0, "otherhost", 1521, "ORCL")));
		// A null SID counts as not given, like the empty one.
		assertSame(db2, ETXlangStepIntoUtils.getDatasource(call(1, "dbhost", 50000, null)));
		assertSame(sybase, ETXlangStepIntoUtils.getDatasource(call(2, "dbhost", 5000, "pubs")));
		assertSame(mssql, ETXlangStepIntoUtils.getDatasource(call(3, "dbhost", 1433, "")));
		// Type 7 is none of the codes 0 to 3 used above, yet it still resolves to the Oracle
		// datasource.
		assertSame(orcl, ETXlangStepIntoUtils.getDatasource(call(7, "dbhost", 1521, "ORCL")));
	}

	@Test
	void stepOnAFrameThatIsNotJavaStepsIntoWithoutTheMarker(@TempDir Path home) {
		// Points user.home at a temp folder so the check for the marker file never touches the
		// real home.
		System.setProperty("user.home", home.toString());
		List<String> steps = new ArrayList<String>();
		// Records the name of every method called on the step.
		IStep step = (IStep) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IStep.class }, (proxy, method, args) -> {
			steps.add(method.getName());
			return null;
		});
		// The request offers the step as its only element; every other request method returns
		// null.
		IDebugCommandRequest request = (IDebugCommandRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IDebugCommandRequest.class }, (proxy, method, args) -> method.getName().equals("getElements") ? new Object[] { step } : null);
		// execute returns false, the only call made on the step is stepInto, and no .step.into
		// marker is written.
		assertFalse(new XLangStepIntoCommand().execute(request));
		assertEquals(List.of("stepInto"), steps);
		assertFalse(Files.exists(home.resolve(".step.into")));
	}

	@Test
	void configurationFileIsWrittenOnceAndAnExistingOneIsLeftAlone(@TempDir Path folder) throws Exception {
		Path file = folder.resolve("ADD_BONUS.launch");
		assertTrue(ETXlangStepIntoUtils.createNewConfigurationFile(file.toFile()));
		// A new file holds a single line of XML with the routine launch configuration type and no
		// attributes.
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><launchConfiguration type=\"com.lanronia.talon.ui.launch.routine.configuration\">"
				+ "</launchConfiguration>", Files.readString(file));
		Files.writeString(file, "kept");
		// The call still returns true when the file exists, and it leaves the content as it was.
		assertTrue(ETXlangStepIntoUtils.createNewConfigurationFile(file.toFile()));
		assertEquals("kept", Files.readString(file));
	}
}
