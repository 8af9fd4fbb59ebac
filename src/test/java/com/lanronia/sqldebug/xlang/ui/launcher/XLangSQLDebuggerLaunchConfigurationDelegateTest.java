/*
 * Checks that a debug launch connects the datasource and prints the licence notice on stderr while
 * adding no debug targets, and that a run launch prints no notice and adds none. It also checks
 * that the target factory returns null, with the notice, for every server type.
 */
package com.lanronia.sqldebug.xlang.ui.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanronia.common.datasource.core.support.ETDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.sqldebug.xlang.HostFixtures;
import com.lanronia.sqldebug.xlang.core.ETXLangDebugTargetFactory;
import com.lanronia.talon.core.support.ETConfigurationManager;

import java.util.ArrayList;
import java.util.Map;

import org.eclipse.debug.core.ILaunch;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class XLangSQLDebuggerLaunchConfigurationDelegateTest {

	private static final String NOTICE = "The SQL debugger is not licensed.";

	@AfterEach
	void forgetDatasources() {
		// Removes the registered datasources after each test so the next test starts without them.
		ETConfigurationManager.removeAllDatasources();
	}

	private static ILaunch launch(ETDatasource datasource, String mode) {
		ILaunch launch = HostFixtures.launch(HostFixtures.configuration(
				Map.of("com.lanronia.talon.ui.launch.routine.configuration.DATASOURCE_ID", datasource.getUniqueIdentifier())));
		// stderrOf captures what the launch writes to standard error; checked exceptions are
		// rethrown as AssertionError from inside the lambda.
		String notice = HostFixtures.stderrOf(() -> {
			try {
				new XLangSQLDebuggerLaunchConfigurationDelegate().launch(launch.getLaunchConfiguration(), mode, launch, null);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		// The notice appears only in debug mode.
		assertEquals("debug".equals(mode), notice.contains(NOTICE));
		return launch;
	}

	@Test
	void debugLaunchConnectsAndAsksTheFactoryWhichRefusesWithoutLicence() {
		ETDatasource datasource = HostFixtures.datasource(EnumServerType.ORACLE, "dbhost", 1521, "ORCL", 11, 2);
		assertEquals(0, launch(datasource, "debug").getDebugTargets().length);
		// The datasource is connected even though the factory gives no target.
		assertTrue(datasource.connected);
		assertEquals(0, launch(datasource, "run").getDebugTargets().length);
	}

	@Test
	void factoryRefusesEveryServerTypeWithTheLicenceNotice() {
		for (EnumServerType type : EnumServerType.values()) {
			String notice = HostFixtures.stderrOf(() -> {
				try {
					assertNull(ETXLangDebugTargetFactory.getInstance().getDebugTarget(null, new ServerIdentifier(type, "h", 1, "s", 1, 0),
							new ArrayList<>()));
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			});
			// Trimmed, so only the notice text itself is compared and not the line ending after
			// it.
			assertEquals(NOTICE, notice.trim());
		}
	}
}
