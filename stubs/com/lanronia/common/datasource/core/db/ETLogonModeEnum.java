/* Stand-in for the host IDE's ETLogonModeEnum: called members only, plain behaviour (see README). */
package com.lanronia.common.datasource.core.db;

public enum ETLogonModeEnum {
	NORMAL, SYSDBA, SYSOPER;

	public static ETLogonModeEnum getEnum(String name) {
		for (ETLogonModeEnum mode : values()) {
			if (mode.name().equalsIgnoreCase(name)) {
				return mode;
			}
		}
		return null;
	}
}
