/* Stand-in for the host IDE's ETParserVersionSupport: called members only, plain behaviour (see README). */
package com.lanronia.talon.core.utils;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.sql.model.infrastructure.EnumParserVersion;

public final class ETParserVersionSupport {
	public static EnumParserVersion getParserVersionByDatasource(IETDatasource datasource) {
		switch (((ServerIdentifier) datasource.getData()).getServerType()) {
		case DB2:
			return EnumParserVersion.DB2;
		case SYBASE:
			return EnumParserVersion.SYBASE;
		case SQLSERVER:
			return EnumParserVersion.SQLSERVER;
		default:
			return EnumParserVersion.ORACLE;
		}
	}

	private ETParserVersionSupport() {
	}
}
