/* Stand-in for the host IDE's FragmentManagerFactory: called members only, plain behaviour (see README). */
package com.lanronia.sql.model.infrastructure;

import com.lanronia.sql.model.commands.ifaces.ICallCommand;
import com.lanronia.sql.model.commands.ifaces.IExecute;
import com.lanronia.sql.model.ifaces.IFragmentManager;
import com.lanronia.sql.model.ifaces.ISQLFragment;
import com.lanronia.sql.model.ifaces.IStatementContainer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class FragmentManagerFactory {

	public static IFragmentManager createFragmentManager(EnumParserVersion version) {
		return new CallParser();
	}

	/**
	 * Splits "call a.b.c()" or "exec a.b.c()" into its name parts, read from the right: object,
	 * then package (call) or schema (exec), then schema (call) or catalog (exec).
	 */
	private static class CallParser implements IFragmentManager, IStatementContainer, ICallCommand, IExecute {
		private final List<String> parts = new ArrayList<String>();
		private boolean exec;
		private String text;

		public void parse(String statement) throws IOException {
			text = statement.trim();
			exec = text.toLowerCase().startsWith("exec");
			String name = text.substring(text.indexOf(' ') + 1);
			int paren = name.indexOf('(');
			name = (paren > -1 ? name.substring(0, paren) : name).trim();
			parts.clear();
			parts.addAll(Arrays.asList(name.split("\\.")));
			Collections.reverse(parts);
		}

		public IStatementContainer getStatement(int index) {
			return this;
		}

		public ISQLFragment getStatement() {
			return this;
		}

		public String getValue() {
			return text;
		}

		private ISQLFragment part(int fromRight) {
			if (fromRight >= parts.size() || parts.get(fromRight).isEmpty()) {
				return null;
			}
			final String value = parts.get(fromRight).trim();
			return () -> value;
		}

		public ISQLFragment getObject() {
			return part(0);
		}

		public ISQLFragment getPackage() {
			return parts.size() > 2 ? part(1) : null;
		}

		public ISQLFragment getSchema() {
			return exec || parts.size() < 3 ? part(1) : part(2);
		}

		public ISQLFragment getCatalog() {
			return part(2);
		}
	}

	private FragmentManagerFactory() {
	}
}
