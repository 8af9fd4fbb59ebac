/*
 * Drives the Oracle, DB2 and Sybase debug targets against a call run through DebuggedProgram. Most
 * tests start the call with the step-into marker and look up the target-thread service the call
 * publishes over RMI. They then build the matching target from a launch made by launch(), and wait
 * in endOf() for its thread and engine latch. Private state is read and set by reflection through
 * HostFixtures, so the tests depend on field names such as fTarget, fValue, fEventQueue and
 * fRequestQueue. user.home and the UI thread are set up once before all tests, because the marker
 * file and the editors and dialogs need them.
 */
package com.lanronia.sqldebug.xlang.core.platforms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanronia.common.datasource.core.support.ETDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.GenericFactory;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.dbobject.generic.Parameter;
import com.lanronia.sqldebug.core.model.ETDebugTarget;
import com.lanronia.sqldebug.core.model.ETStackFrame;
import com.lanronia.sqldebug.core.util.ETDebugUtil;
import com.lanronia.sqldebug.platform.db2.ETObservableDB2DebugValue;
import com.lanronia.sqldebug.platform.oracle.internal.ETObservableDebugValue;
import com.lanronia.sqldebug.xlang.HostFixtures;
import com.lanronia.sqldebug.xlang.driver.DebuggedProgram;
import com.lanronia.sqldebug.xlang.rmi.ETRMIUtils;
import com.lanronia.sqldebug.xlang.rmi.IETRMITargetThread;
import com.lanronia.sqldebug.xlang.rmi.platforms.ETRMIOracleTargetThreadService;
import com.lanronia.talon.core.model.sqleditor.IMultiPageSQLEditor;
import com.lanronia.talon.core.model.sqleditor.ISQLEditorExecution;
import com.lanronia.talon.index.core.ETMemoryIndex;
import com.lanronia.talon.index.core.ETResourceObject;
import com.lanronia.talon.ui.support.SQLEditorManager;

import EDU.oswego.cs.dl.util.concurrent.Latch;

import java.net.ServerSocket;
import java.nio.file.Path;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import org.eclipse.debug.core.ILaunch;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ETXLangDebugTargetsTest {

	/**
	 * Prefix of the launch configuration keys; launch() appends names such as OBJECTNAME and
	 * PACKAGE to it.
	 */
	private static final String ATTRIBUTE = "com.lanronia.talon.ui.launch.routine.configuration.";
	/**
	 * Empty parameter list passed to every target constructor in this class; nothing adds to it.
	 */
	private static final Collection<Parameter> NO_PARAMETERS = new ArrayList<Parameter>();

	@TempDir
	static Path home;

	@BeforeAll
	static void setHomeAndStartTheUIThread() throws InterruptedException {
		// Must be set before any executeUnderDebugger call, because that call creates the
		// step-into marker file under user.home.
		System.setProperty("user.home", home.toString());
		HostFixtures.startUIThread();
	}

	/** The launch the plug-in makes for the called object; none when object is null. */
	private static ILaunch launch(String object, String specific) {
		return launch(object, specific, null);
	}

	/**
	 * Object attributes are added only for a non-null object (type PROCEDURE, schema PUBLIC), and
	 * package attributes with schema HR only for a non-null packageName; a null specific is stored
	 * as a null value in the HashMap.
	 */
	private static ILaunch launch(String object, String specific, String packageName) {
		Map<String, Object> attributes = new HashMap<String, Object>();
		if (object != null) {
			attributes.put(ATTRIBUTE + "OBJECTNAME", object);
			attributes.put(ATTRIBUTE + "OBJECTTYPE", "PROCEDURE");
			attributes.put(ATTRIBUTE + "SCHEMA", "PUBLIC");
			attributes.put(ATTRIBUTE + "SPECIFICNAME", specific);
		}
		if (packageName != null) {
			attributes.put(ATTRIBUTE + "PACKAGE", packageName);
			attributes.put(ATTRIBUTE + "PACKAGESCHEMA", "HR");
		}
		return HostFixtures.launch(HostFixtures.configuration(attributes));
	}

	/**
	 * Calls ADD_BONUS with salary 2000, which the procedure turns into 2000 + 2000 / 10 = 2200.
	 */
	private static FutureTask<Boolean> program(Connection conn) throws Exception {
		return DebuggedProgram.executeUnderDebugger(DebuggedProgram.addBonus(conn, 2000));
	}

	/**
	 * HostFixtures locates the Field by name, possibly private, and its value is read from the
	 * same object.
	 */
	private static Object field(Object object, String name) throws ReflectiveOperationException {
		return HostFixtures.field(object, name).get(object);
	}

	/** Waits until the target thread has ended and debugging has stopped, and gives the editor the thread opened. */
	private static IMultiPageSQLEditor endOf(ETDebugTarget target) throws Exception {
		// Each 30 s wait fails the test instead of hanging when the thread or the engine does not
		// finish.
		Thread thread = (Thread) field(target, "fTarget");
		thread.join(30000);
		assertFalse(thread.isAlive());
		// The latch belongs to the thread object, not the target; attempt returns false when the
		// 30 s elapse.
		assertTrue(((Latch) field(thread, "engineLatch")).attempt(30000));
		return (IMultiPageSQLEditor) field(target, "workingEditor");
	}

	@Test
	@SuppressWarnings("unchecked")
	void oracleCallRunsToItsEndThroughTheTargetThreadAlone() throws Exception {
		ETDatasource datasource = HostFixtures.datasource(EnumServerType.ORACLE, "localhost", 1521, "XLANG", 11, 2);
		CallableStatement cs = DebuggedProgram.addBonus(DebuggedProgram.connect("etjdbc:xlang:oracle:@localhost:1521:XLANG"), 2000);
		FutureTask<Boolean> call = DebuggedProgram.executeUnderDebugger(cs);
		// The key's 0 is the Oracle type index, matching the oracle URL's type in ETDriverTest.
		IETRMITargetThread remote = (IETRMITargetThread) DebuggedProgram.lookup("0_TargetThread");
		ETXLangOracleDebugTarget target = new ETXLangOracleDebugTarget(launch("ADD_BONUS", null), datasource.server, NO_PARAMETERS);
		// The constructor has already started the target thread.
		assertTrue(((Thread) field(target, "fTarget")).isAlive());
		ETObservableDebugValue value = (ETObservableDebugValue) field(target, "fValue");
		assertNotNull(value.getDebugId());
		// The target's value must carry the remote service's ids, so both sides refer to the same
		// debug session.
		assertEquals(remote.getDebugId(), value.getDebugId());
		assertEquals(remote.getTargetId(), value.getTargetId());

		// A procedure call yields no result set, so execute() returns false; TOTAL is then 2000 +
		// 200 = 2200.
		assertFalse(call.get(30, TimeUnit.SECONDS));
		assertEquals(2200, cs.getInt(2));
		IMultiPageSQLEditor editor = endOf(target);
		Object thread = field(target, "fTarget");
		Map<String, Object> engine = datasource.engines.get(0);
		// The engine records the object passed to each callback setter, and all three must be the
		// target thread itself.
		assertEquals(List.of(thread, thread, thread),
				List.of(engine.get("setConnectionRequestCallback"), engine.get("setCallback"), engine.get("setDefaultCallback")));
		SQLEditorManager.Execution execution = (SQLEditorManager.Execution) editor.getAdapter(ISQLEditorExecution.class);
		assertSame(execution, engine.get("parent"));
		assertEquals(List.of(2, 1), execution.modes);
		// After the run, the request queue holds exactly execution_start followed by terminate.
		assertEquals(List.of("execution_start", "terminate"), new ArrayList<String>((Queue<String>) field(target, "fRequestQueue")));
		// Polls up to 100 times at 100 ms, about 10 s, because the editor is not yet disposed when
		// endOf returns.
		for (int wait = 0; wait < 100 && !editor.getSQLEditor().isDisposed(); wait++) {
			Thread.sleep(100);
		}
		assertTrue(editor.getSQLEditor().isDisposed());
		// A standalone procedure's editor is closed and left with no text, unlike the package
		// editor in the next test.
		assertEquals("", editor.getSQLEditor().getDocument().get());
	}

	@Test
	@SuppressWarnings("unchecked")
	void packageMemberOpensThePackageSourceUnderThePackageAndKeepsItsEditor() throws Exception {
		ETDatasource datasource = HostFixtures.datasource(EnumServerType.ORACLE, "localhost", 1521, "XLANG", 11, 2);
		// Seeds the source the target shows for package PAYROLL in schema HR; the launch names
		// ADD_BONUS as a member of that package.
		ETDebugUtil.getInstance().putObjectSource(datasource.server, GenericFactory.eINSTANCE.createObjectIdentifier(EnumObjectType.PACKAGE, "PAYROLL", "HR"),
				"PACKAGE BODY PAYROLL");
		FutureTask<Boolean> call = program(DebuggedProgram.connect("etjdbc:xlang:oracle:@localhost:1521:XLANG"));
		// The result is unused; the call only waits until the service is bound, before the target
		// is built.
		DebuggedProgram.lookup("0_TargetThread");
		ETXLangOracleDebugTarget target = new ETXLangOracleDebugTarget(launch("ADD_BONUS", null, "PAYROLL"), datasource.server, NO_PARAMETERS);
		assertFalse(call.get(30, TimeUnit.SECONDS));
		IMultiPageSQLEditor editor = endOf(target);

		assertEquals("PACKAGE BODY PAYROLL", editor.getSQLEditor().getDocument().get());
		// sessionEditors maps each opened object to its editor; the first entry is keyed by the
		// package, not by the member procedure.
		Map.Entry<ObjectIdentifier, IMultiPageSQLEditor> session = ((Map<ObjectIdentifier, IMultiPageSQLEditor>) field(target, "sessionEditors"))
				.entrySet().iterator().next();
		assertEquals(List.of(EnumObjectType.PACKAGE, "PAYROLL", "HR"), List.of(session.getKey().getType_(), session.getKey().getName(), session.getKey().getSchema()));
		assertSame(editor, session.getValue());
		// Waits half a second to show that the package editor stays open.
		Thread.sleep(500);
		assertFalse(editor.getSQLEditor().isDisposed());
	}

	@Test
	void db2TargetThreadHandsTheIdsOverAsNumbersWithTheFencedAnswer() throws Exception {
		ETDatasource datasource = HostFixtures.datasource(EnumServerType.DB2, "localhost", 50000, "XLANG", 9, 7);
		Connection conn = DebuggedProgram.connect("etjdbc:xlang:db2://localhost:50000/XLANG");
		// GC is a Java routine with specific name GC_JAVA, which the launch passes as its specific
		// name.
		conn.createStatement().execute("CREATE PROCEDURE GC() SPECIFIC GC_JAVA LANGUAGE JAVA PARAMETER STYLE JAVA EXTERNAL NAME 'CLASSPATH:"
				+ DebuggedProgram.class.getName() + ".noop'");
		FutureTask<Boolean> call = program(conn);
		// The key's 1 is the DB2 type index.
		IETRMITargetThread remote = (IETRMITargetThread) DebuggedProgram.lookup("1_TargetThread");
		ETXLangDB2DebugTarget target = new ETXLangDB2DebugTarget(launch("GC", "GC_JAVA"), datasource.server, NO_PARAMETERS);
		ETObservableDB2DebugValue value = (ETObservableDB2DebugValue) field(target, "fValue");
		// The remote service gives its ids as strings, while the DB2 value holds numbers, so they
		// are compared after parseDouble.
		assertEquals(Double.parseDouble(remote.getDebugId()), value.getDebugId());
		assertEquals(Double.parseDouble(remote.getTargetId()), value.getTargetId());
		// Version 9.7, given to the datasource, counts as greater than 8.2.
		assertTrue(value.isVersionGreaterThan82());
		assertTrue(value.isFenced());
		assertFalse(call.get(30, TimeUnit.SECONDS));
		endOf(target);
	}

	@Test
	@SuppressWarnings("unchecked")
	void sybaseTargetThreadEndsOnExecutionEndOnlyOnceTheTargetIsTerminated() throws Exception {
		ETDatasource datasource = HostFixtures.datasource(EnumServerType.SYBASE, "localhost", 5000, "XLANG", 15, 0);
		Connection conn = DebuggedProgram.connect("etjdbc:xlang:sybase://localhost:5000:XLANG");
		conn.createStatement().execute("CREATE PROCEDURE HOLD() LANGUAGE JAVA PARAMETER STYLE JAVA EXTERNAL NAME 'CLASSPATH:"
				+ DebuggedProgram.class.getName() + ".hold'");
		// HOLD's body blocks on the semaphore until released, which keeps the call and its remote
		// side alive during the test.
		FutureTask<Boolean> call = DebuggedProgram.executeUnderDebugger(conn.prepareCall("{call HOLD()}"));
		IETRMITargetThread remote = (IETRMITargetThread) DebuggedProgram.lookup("2_TargetThread");
		ETXlangSybaseDebugTarget target = new ETXlangSybaseDebugTarget(launch("HOLD", null), datasource.server, NO_PARAMETERS);
		assertEquals(remote.getDebugId(), ((ETObservableDebugValue) field(target, "fValue")).getDebugId());

		// the call runs and is held, so the remote side stays up while execution_end arrives
		Thread thread = (Thread) field(target, "fTarget");
		// Events are fed straight into the target's event queue instead of coming from the server.
		List<String> requests = (List<String>) field(target, "fEventQueue");
		requests.add("execution_end");
		// A 3.5 s join that leaves the thread alive shows that execution_end does not end it while
		// the target is not terminated.
		thread.join(3500);
		assertTrue(thread.isAlive());
		// Setting fTerminated by reflection makes the second execution_end end the thread.
		HostFixtures.field(target, "fTerminated").setBoolean(target, true);
		requests.add("execution_end");
		thread.join(5000);
		assertFalse(thread.isAlive());
		// Released only after the thread has ended, so the held call cannot finish first.
		DebuggedProgram.HOLD.release();
		assertFalse(call.get(30, TimeUnit.SECONDS));
		endOf(target);
	}

	/** Reads and closes the first dialog the UI shows, as its user would; gives its title and texts. */
	private static List<String> dismissFirstDialog() {
		// Synchronized, because the UI thread fills it while the test thread reads it.
		List<String> seen = Collections.synchronizedList(new ArrayList<String>());
		Display display = Display.getDefault();
		// Scheduled before any dialog exists: the runnable looks for a visible shell and, if none,
		// re-arms itself every 100 ms with timerExec. It records and closes only the first visible
		// shell.
		display.asyncExec(new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					if (shell.isVisible()) {
						seen.add(shell.getText());
						addLabels(shell, seen);
						shell.close();
						return;
					}
				}
				display.timerExec(100, this);
			}
		});
		return seen;
	}

	/**
	 * Walks the widget tree depth first and collects non-empty label texts in child order.
	 */
	private static void addLabels(Composite composite, List<String> texts) {
		for (Control control : composite.getChildren()) {
			if (control instanceof Label && !((Label) control).getText().isEmpty()) {
				texts.add(((Label) control).getText());
			} else if (control instanceof Composite) {
				addLabels((Composite) control, texts);
			}
		}
	}

	@Test
	void unreachableProgramIsShownAsAStartError() throws Exception {
		List<String> dialog = dismissFirstDialog();
		// Binds a free port and closes it again, so the stored RMI port names a port nothing
		// listens on.
		try (ServerSocket closed = new ServerSocket(0)) {
			Preferences.userRoot().put(ETRMIUtils.RMI_PORT, String.valueOf(closed.getLocalPort()));
		}
		try {
			ETDebugTarget target = new ETXLangDB2DebugTarget(launch("ADD_BONUS", null), new ServerIdentifier(EnumServerType.DB2, "h", 1, "d", 9, 7),
					NO_PARAMETERS);
			Thread thread = (Thread) field(target, "fTarget");
			thread.join(30000);
			assertFalse(thread.isAlive());
		} finally {
			// stopRMIServer removes the port preference, as ETRMIServicesTest checks, so later
			// tests do not reuse the closed port.
			ETRMIUtils.stopRMIServer();
		}
		// The shell title comes first, then the label texts in tree order, as dismissFirstDialog
		// collects them.
		assertEquals(List.of("SQL Debugger Error", "The debug session could not be started: The debugged program's call could not be reached."), dialog);
	}

	@Test
	@SuppressWarnings("unchecked")
	void terminateBeforeExecuteStopsTheRemoteSessionWithNoEditor() throws Exception {
		ETDatasource datasource = HostFixtures.datasource(EnumServerType.ORACLE, "localhost", 1521, "XLANG", 11, 2);
		// The Oracle service is built and bound directly under 0_TargetThread, so no call is
		// running in this test.
		ETRMIOracleTargetThreadService remote = new ETRMIOracleTargetThreadService(DebuggedProgram.connect("etjdbc:xlang:oracle:@localhost:1521:XLANG"));
		ETRMIUtils.startRMIServer();
		try {
			ETRMIUtils.registerRMIService("0_TargetThread", remote);
			ETXLangOracleDebugTarget target = new ETXLangOracleDebugTarget(launch("ADD_BONUS", null), datasource.server, NO_PARAMETERS);
			// the user ends the session before the debugger runs the object
			((List<String>) field(target, "fEventQueue")).clear();
			target.terminate();
			// endOf gives null because no editor was opened.
			assertNull(endOf(target));
			assertTrue(remote.isTerminated());
		} finally {
			ETRMIUtils.stopRMIServer();
		}
	}

	@Test
	void targetThreadWithoutAnExecutableObjectReturnsAtOnce() throws Exception {
		// Without object attributes, the constructor's thread has already ended and no object
		// identifier is set.
		ETDebugTarget target = new ETXLangDB2DebugTarget(launch(null, null), new ServerIdentifier(EnumServerType.DB2, "h", 1, "d", 9, 7), NO_PARAMETERS);
		assertFalse(((Thread) field(target, "fTarget")).isAlive());
		assertNull(target.getObjectIdentifier());
	}

	@Test
	void dependenciesResolveTheObjectFromTheTopFrameOnce() throws Exception {
		ETDebugTarget db2 = new ETXLangDB2DebugTarget(launch(null, null), new ServerIdentifier(EnumServerType.DB2, "h", 1, "d", 9, 7), NO_PARAMETERS);
		db2.setStackFrames(new ETStackFrame[] { new ETStackFrame("PROCEDURE", "ADD_BONUS", "PUBLIC", 3, "ADD_BONUS_SQL") });
		// The second setStackFrames, with another routine, still leaves a single dependency, and
		// the object stays the one from the first top frame.
		assertEquals(1, db2.getDependencies().size());
		db2.setStackFrames(new ETStackFrame[] { new ETStackFrame("FUNCTION", "OTHER", "PUBLIC", 3, "OTHER_SQL") });
		assertEquals(1, db2.getDependencies().size());
		ObjectIdentifier object = db2.getObjectIdentifier();
		assertEquals(List.of(EnumObjectType.PROCEDURE, "ADD_BONUS", "PUBLIC", "ADD_BONUS_SQL"),
				List.of(object.getType_(), object.getName(), object.getSchema(), object.getSpecific()));

		ETDebugTarget sybase = new ETXlangSybaseDebugTarget(launch(null, null), new ServerIdentifier(EnumServerType.SYBASE, "h", 1, "d", 15, 0), NO_PARAMETERS);
		// Sybase frame with line -1 and a null specific: the resolved identifier takes the name
		// but leaves the type null.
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
		// The method's schema is the package name, and its parent is the package, which carries
		// the frame's schema HR.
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
		// With sessionTimeout set, prepareTermination only puts terminate on the request queue and
		// adds no event.
		HostFixtures.field(target, "sessionTimeout").setBoolean(target, true);
		target.prepareTermination();
		assertEquals("terminate", ((Queue<String>) field(target, "fRequestQueue")).poll());
		assertTrue(((List<String>) field(target, "fEventQueue")).isEmpty());

		// Reasons 25 and 15 terminate the target and queue a terminate event; reason 9 does
		// neither.
		for (int reason : new int[] { 25, 15, 9 }) {
			target = new ETXLangOracleDebugTarget(launch(null, null), server, NO_PARAMETERS);
			target.interpretReason(reason);
			assertEquals(reason != 9, target.isTerminated());
			assertEquals(reason != 9, ((List<String>) field(target, "fEventQueue")).contains("terminate"));
		}
	}
}
