/* Stand-in for the host IDE's GenericFactory: called members only, plain behaviour (see README). */
package com.lanronia.dbobject.generic;

public class GenericFactory {
	public static final GenericFactory eINSTANCE = new GenericFactory();

	public ObjectIdentifier createObjectIdentifier(EnumObjectType type, String name, String schema) {
		return new ObjectIdentifier(type, name, schema);
	}

	public ObjectIdentifier createObjectIdentifier(String name, String schema) {
		return new ObjectIdentifier(null, name, schema);
	}
}
