/* Stand-in for the host IDE's ISQLFragment: called members only, plain behaviour (see README). */
package com.lanronia.sql.model.ifaces;

public interface ISQLFragment {
	String getValue();
}
