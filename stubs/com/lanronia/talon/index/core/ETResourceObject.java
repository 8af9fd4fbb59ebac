/* Stand-in for the host IDE's ETResourceObject: called members only, plain behaviour (see README). */
package com.lanronia.talon.index.core;

import com.lanronia.dbobject.generic.EnumObjectType;

import java.util.ArrayList;
import java.util.List;

public class ETResourceObject {
	private final EnumObjectType type;
	private final String name;
	private final List<Object[]> methods = new ArrayList<Object[]>();

	public ETResourceObject(EnumObjectType type, String name) {
		this.type = type;
		this.name = name;
	}

	public void addMethod(ETResourceObject method, int firstLine, int lastLine) {
		methods.add(new Object[] { method, Integer.valueOf(firstLine), Integer.valueOf(lastLine) });
	}

	public ETResourceObject getMethodAtLine(int line) {
		for (Object[] method : methods) {
			if (line >= ((Integer) method[1]).intValue() && line <= ((Integer) method[2]).intValue()) {
				return (ETResourceObject) method[0];
			}
		}
		return null;
	}

	public EnumObjectType getType() {
		return type;
	}

	public String getName() {
		return name;
	}
}
