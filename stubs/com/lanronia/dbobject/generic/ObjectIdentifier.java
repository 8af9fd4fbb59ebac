/* Stand-in for the host IDE's ObjectIdentifier: called members only, plain behaviour (see README). */
package com.lanronia.dbobject.generic;

public class ObjectIdentifier {
	private final EnumObjectType type;
	private final String name;
	private final String schema;
	private String specific;
	private ObjectIdentifier parent;

	ObjectIdentifier(EnumObjectType type, String name, String schema) {
		this.type = type;
		this.name = name;
		this.schema = schema;
	}

	public EnumObjectType getType_() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getSchema() {
		return schema;
	}

	public String getSpecific() {
		return specific;
	}

	public void setSpecific(String specific) {
		this.specific = specific;
	}

	public ObjectIdentifier getParent() {
		return parent;
	}

	public void setParent(ObjectIdentifier parent) {
		this.parent = parent;
	}
}
