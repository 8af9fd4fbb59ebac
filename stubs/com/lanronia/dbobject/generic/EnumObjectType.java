/* Stand-in for the host IDE's EnumObjectType: called members only, plain behaviour (see README). */
package com.lanronia.dbobject.generic;

public enum EnumObjectType {
	PROCEDURE, FUNCTION, PACKAGE, PACKAGEBODY, TRIGGER;

	public static EnumObjectType get(String name) {
		for (EnumObjectType type : values()) {
			if (type.name().equalsIgnoreCase(name)) {
				return type;
			}
		}
		return null;
	}
}
