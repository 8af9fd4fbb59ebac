/* Stand-in for the host IDE's SessionOptions: called members only, plain behaviour (see README). */
package com.lanronia.dbconnection;

import java.util.HashMap;
import java.util.Map;

public class SessionOptions {
	private final Map<String, Object> options = new HashMap<String, Object>();

	public void setOption(String group, String name, boolean value) {
		options.put(group + "." + name, Boolean.valueOf(value));
	}

	public Object getOption(String group, String name) {
		return options.get(group + "." + name);
	}
}
