package com.lanronia.sqldebug.xlang.core.platforms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.dbobject.generic.Parameter;
import com.lanronia.sqldebug.core.model.ETDebugTarget;
import com.lanronia.sqldebug.core.model.ETStackFrame;
import com.lanronia.sqldebug.platform.db2.ETObservableDB2DebugValue;
import com.lanronia.sqldebug.platform.oracle.internal.ETObservableDebugValue;
import com.lanronia.sqldebug.xlang.HostFixtures;
import com.lanronia.sqldebug.xlang.driver.DebuggedProgram;
import com.lanronia.sqldebug.xlang.rmi.IETRMITargetThread;
import com.lanronia.talon.index.core.ETMemoryIndex;
import com.lanronia.talon.index.core.ETResourceObject;

import java.nio.file.Path;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.eclipse.debug.core.ILaunch;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ETXLangDebugTargetsTest {

	private static final String ATTRIBUTE = "com.lanronia.talon.ui.launch.routine.configuration.";
	private static final Collection<Parameter> NO_PARAMETERS = new ArrayList<Parameter>();

	@TempDir
	static Path home;

	@BeforeAll
	static void setHome() {
		System.setProperty("user.home", home.toString());
	}

	/** The launch the plug-in makes for the called object; none when object is null. */
	private static ILaunch launch(String object, String specific) {
		Map<String, Object> attributes = new HashMap<String, Object>();
		if (object != null) {
			attributes.put(ATTRIBUTE + "OBJECTNAME", object);
			attributes.put(ATTRIBUTE + "OBJECTTYPE", "PROCEDURE");
			attributes.put(ATTRIBUTE + "SCHEMA", "PUBLIC");
			attributes.put(ATTRIBUTE + "SPECIFICNAME", specific);
		}
		return HostFixtures.launch(HostFixtures.configuration(attributes));
	}

	private static FutureTask<Boolean> program(Connection conn) throws Exception {
		return DebuggedProgram.executeUnderDebugger(DebuggedProgram.addBonus(conn, 2000));
	}

	private static Object field(Object object, String name) throws ReflectiveOperationException {
		return HostFixtures.field(object, name).get(object);
	}

	/** Lets the waiting program run its call, as the target thread does on execute. */
	private static void release(IETRMITargetThread remote, FutureTask<Boolean> call) throws Exception {
		remote.execute();
		assertFalse(call.get(30, TimeUnit.SECONDS));
	}

	@Test
	void oracleTargetThreadHandsTheSessionIdsToTheObservableValue() throws Exception {
		FutureTask<Boolean> call = program(DebuggedProgram.connect("etjdbc:xlang:oracle:@localhost:1521:XLANG"));
		IETRMITargetThread remote = (IETRMITargetThread) DebuggedProgram.lookup("0_TargetThread");
		ETXLangOracleDebugTarget target = new ETXLangOracleDebugTarget(launch("ADD_BONUS", null),
				new ServerIdentifier(EnumServerType.ORACLE, "localhost", 1521, "XLANG", 11, 2), NO_PARAMETERS);
		assertTrue(((Thread) field(target, "fTarget")).isAlive());
		ETObservableDebugValue value = (ETObservableDebugValue) field(target, "fValue");
		assertNotNull(value.getDebugId());
		assertEquals(remote.getDebugId(), value.getDebugId());
		assertEquals(remote.getTargetId(), value.getTargetId());
		release(remote, call);
	}

	@Test
	void db2TargetThreadHandsTheIdsOverAsNumbersWithTheFencedAnswer() throws Exception {
		Connection conn = DebuggedProgram.connect("etjdbc:xlang:db2://localhost:50000/XLANG");
		conn.createStatement().execute("CREATE PROCEDURE GC() SPECIFIC GC_JAVA LANGUAGE JAVA PARAMETER STYLE JAVA EXTERNAL NAME 'CLASSPATH:"
				+ DebuggedProgram.class.getName() + ".noop'");
		FutureTask<Boolean> call = program(conn);
		IETRMITargetThread remote = (IETRMITargetThread) DebuggedProgram.lookup("1_TargetThread");
		ETXLangDB2DebugTarget target = new ETXLangDB2DebugTarget(launch("GC", "GC_JAVA"),
				new ServerIdentifier(EnumServerType.DB2, "localhost", 50000, "XLANG", 9, 7), NO_PARAMETERS);
		ETObservableDB2DebugValue value = (ETObservableDB2DebugValue) field(target, "fValue");
		assertEquals(Double.parseDouble(remote.getDebugId()), value.getDebugId());
		assertEquals(Double.parseDouble(remote.getTargetId()), value.getTargetId());
		assertTrue(value.isVersionGreaterThan82());
		assertTrue(value.isFenced());
		release(remote, call);
	}

	@Test
	@SuppressWarnings("unchecked")
	void sybaseTargetThreadEndsOnExecutionEndOnlyOnceTheTargetIsTerminated() throws Exception {
		FutureTask<Boolean> call = program(DebuggedProgram.connect("etjdbc:xlang:sybase://localhost:5000:XLANG"));
		IETRMITargetThread remote = (IETRMITargetThread) DebuggedProgram.lookup("2_TargetThread");
		ETXlangSybaseDebugTarget target = new ETXlangSybaseDebugTarget(launch("ADD_BONUS", null),
				new ServerIdentifier(EnumServerType.SYBASE, "localhost", 5000, "XLANG", 15, 0), NO_PARAMETERS);
		assertEquals(remote.getDebugId(), ((ETObservableDebugValue) field(target, "fValue")).getDebugId());

		Thread thread = (Thread) field(target, "fTarget");
		List<String> requests = (List<String>) field(target, "fEventQueue");
		requests.add("execution_end");
		thread.join(2500);
		assertTrue(thread.isAlive());
		HostFixtures.field(target, "fTerminated").setBoolean(target, true);
		requests.add("execution_end");
		thread.join(5000);
		assertFalse(thread.isAlive());
		release(remote, call);
	}

	@Test
	void targetThreadWithoutAnExecutableObjectReturnsAtOnce() throws Exception {
		ETDebugTarget target = new ETXLangDB2DebugTarget(launch(null, null), new ServerIdentifier(EnumServerType.DB2, "h", 1, "d", 9, 7), NO_PARAMETERS);
		assertFalse(((Thread) field(target, "fTarget")).isAlive());
		assertNull(target.getObjectIdentifier());
	}

	@Test
	void dependenciesResolveTheObjectFromTheTopFrameOnce() throws Exception {
		ETDebugTarget db2 = new ETXLangDB2DebugTarget(launch(null, null), new ServerIdentifier(EnumServerType.DB2, "h", 1, "d", 9, 7), NO_PARAMETERS);
		db2.setStackFrames(new ETStackFrame[] { new ETStackFrame("PROCEDURE", "ADD_BONUS", "PUBLIC", 3, "ADD_BONUS_SQL") });
		assertEquals(1, db2.getDependencies().size());
		db2.setStackFrames(new ETStackFrame[] { new ETStackFrame("FUNCTION", "OTHER", "PUBLIC", 3, "OTHER_SQL") });
		assertEquals(1, db2.getDependencies().size());
		ObjectIdentifier object = db2.getObjectIdentifier();
		assertEquals(List.of(EnumObjectType.PROCEDURE, "ADD_BONUS", "PUBLIC", "ADD_BONUS_SQL"),
				List.of(object.getType_(), object.getName(), object.getSchema(), object.getSpecific()));

		ETDebugTarget sybase = new ETXlangSybaseDebugTarget(launch(null, null), new ServerIdentifier(EnumServerType.SYBASE, "h", 1, "d", 15, 0), NO_PARAMETERS);
		sybase.setStackFrames(new ETStackFrame[] { new ETStackFrame("PROCEDURE", "ADD_BONUS", "dbo", -1, null) });
		sybase.getDependencies();
		assertNull(sybase.getObjectIdentifier().getType_());
		assertEquals("ADD_BONUS", sybase.getObjectIdentifier().getName());
	}

	@Test
	void oraclePackageBodyLineResolvesToItsMethodWithThePackageAsParent() throws Exception {
		ServerIdentifier server = new ServerIdentifier(EnumServerType.ORACLE, "h", 1521, "ORCL", 11, 2);
		ETResourceObject body = new ETResourceObject(EnumObjectType.PACKAGEBODY, "PAYROLL");
		body.addMethod(new ETResourceObject(EnumObjectType.FUNCTION, "BONUS"), 2, 9);
		body.addMethod(new ETResourceObject(EnumObjectType.PROCEDURE, "ADD_BONUS"), 10, 30);
		ETMemoryIndex.getInstance().addResourceObject(server.getAlias(), "PACKAGE_BODY", "HR", body);
		ETXLangOracleDebugTarget target = new ETXLangOracleDebugTarget(launch(null, null), server, NO_PARAMETERS);
		target.setStackFrames(new ETStackFrame[] { new ETStackFrame("PACKAGE_BODY", "PAYROLL", "HR", 12, null) });
		target.getDependencies();

		ObjectIdentifier object = target.getObjectIdentifier();
		assertEquals(List.of(EnumObjectType.PROCEDURE, "ADD_BONUS", "PAYROLL"), List.of(object.getType_(), object.getName(), object.getSchema()));
		assertEquals(List.of(EnumObjectType.PACKAGE, "PAYROLL", "HR"),
				List.of(object.getParent().getType_(), object.getParent().getName(), object.getParent().getSchema()));
		assertTrue((Boolean) field(target, "compiledWithDebugOption"));
	}

	@Test
	@SuppressWarnings("unchecked")
	void oracleTerminationAfterATimeoutOnlyQueuesTerminateAndReasons25And15Terminate() throws Exception {
		ServerIdentifier server = new ServerIdentifier(EnumServerType.ORACLE, "h", 1521, "ORCL", 11, 2);
		ETXLangOracleDebugTarget target = new ETXLangOracleDebugTarget(launch(null, null), server, NO_PARAMETERS);
		HostFixtures.field(target, "sessionTimeout").setBoolean(target, true);
		target.prepareTermination();
		assertEquals("terminate", ((java.util.Queue<String>) field(target, "fRequestQueue")).poll());
		assertTrue(((List<String>) field(target, "fEventQueue")).isEmpty());

		for (int reason : new int[] { 25, 15, 9 }) {
			target = new ETXLangOracleDebugTarget(launch(null, null), server, NO_PARAMETERS);
			target.interpretReason(reason);
			assertEquals(reason != 9, target.isTerminated());
			assertEquals(reason != 9, ((List<String>) field(target, "fEventQueue")).contains("terminate"));
		}
	}
}
