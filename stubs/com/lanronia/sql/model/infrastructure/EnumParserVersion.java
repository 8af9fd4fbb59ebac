/* Stand-in for the host IDE's EnumParserVersion: called members only, plain behaviour (see README). */
package com.lanronia.sql.model.infrastructure;

public enum EnumParserVersion {
	ORACLE, DB2, SYBASE, SQLSERVER;

	public boolean isOracle() {
		return this == ORACLE;
	}

	public boolean isDB2() {
		return this == DB2;
	}

	public boolean isSybase() {
		return this == SYBASE;
	}

	public boolean isSqlServer() {
		return this == SQLSERVER;
	}
}
