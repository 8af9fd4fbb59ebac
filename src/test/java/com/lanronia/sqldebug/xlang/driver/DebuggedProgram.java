package com.lanronia.sqldebug.xlang.driver;

import com.lanronia.sqldebug.xlang.rmi.ETRMIUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Properties;
import java.util.concurrent.FutureTask;
import java.util.concurrent.Semaphore;
import java.util.prefs.Preferences;

/** The debugged program's side: connects through the wrapper drivers and runs a call with the marker set. */
public final class DebuggedProgram {

	static {
		try {
			Class.forName(ETOracleDriver.class.getName());
			Class.forName(ETDB2Driver.class.getName());
			Class.forName(ETSybaseDriver.class.getName());
		} catch (ClassNotFoundException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/** Connects as scott and creates ADD_BONUS(IN SALARY, OUT TOTAL), which fails for a negative salary. */
	public static Connection connect(String url) throws SQLException {
		Properties info = new Properties();
		info.put("user", "scott");
		info.put("password", "tiger");
		info.put("internal_logon", "sysdba");
		Connection conn = DriverManager.getConnection(url, info);
		Statement stmt = conn.createStatement();
		stmt.execute("DROP PROCEDURE ADD_BONUS IF EXISTS");
		stmt.execute("CREATE PROCEDURE ADD_BONUS(IN SALARY INTEGER, OUT TOTAL INTEGER) SPECIFIC ADD_BONUS_SQL BEGIN ATOMIC"
				+ " IF SALARY < 0 THEN SIGNAL SQLSTATE '45000' SET MESSAGE_TEXT = 'negative salary'; END IF; SET TOTAL = SALARY + SALARY / 10; END");
		stmt.close();
		return conn;
	}

	public static CallableStatement addBonus(Connection conn, int salary) throws SQLException {
		CallableStatement cs = conn.prepareCall("{call ADD_BONUS(?, ?)}");
		cs.setInt(1, salary);
		cs.registerOutParameter(2, Types.INTEGER);
		return cs;
	}

	/** Writes the step-into marker and runs execute() on its own thread, as the paused program does. */
	public static FutureTask<Boolean> executeUnderDebugger(CallableStatement cs) throws Exception {
		Preferences.userRoot().remove(ETRMIUtils.RMI_PORT);
		Files.createFile(Path.of(System.getProperty("user.home"), ETRMIUtils.OPERATION_STEPINTO));
		FutureTask<Boolean> call = new FutureTask<Boolean>(cs::execute);
		new Thread(call).start();
		return call;
	}

	/** Looks up a service the call publishes, once its registry is up and the service bound. */
	public static Remote lookup(String key) throws Exception {
		for (int attempt = 0;; attempt++) {
			try {
				if (Preferences.userRoot().get(ETRMIUtils.RMI_PORT, null) != null) {
					return ETRMIUtils.lookup(key);
				}
			} catch (NotBoundException | RemoteException e) {
				if (attempt > 200) {
					throw e;
				}
			}
			Thread.sleep(50);
		}
	}

	/** The body of a routine written in Java, which DB2 runs fenced. */
	public static void noop() {
	}

	/** Lets a call of hold() go on. */
	public static final Semaphore HOLD = new Semaphore(0);

	/** The body of a routine that runs until the test lets it go. */
	public static void hold() {
		HOLD.acquireUninterruptibly();
	}

	private DebuggedProgram() {
	}
}
