/* Stand-in for the host IDE's EnumServerType: called members only, plain behaviour (see README). */
package com.lanronia.dbconnection;

import java.util.Arrays;
import java.util.List;

public enum EnumServerType {
	DB2(1), ORACLE(2), SQLSERVER(4), SYBASE(5);

	private final int type;

	EnumServerType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public static <T extends Enum<T>> List<T> getAllObjects(Class<T> enumClass) {
		return Arrays.asList(enumClass.getEnumConstants());
	}
}
