/* Stand-in for the jTDS JDBC driver and its Sybase server, on HSQLDB (see VendorServerDriver and
 * README). @@spid is the session's own id. */
package net.sourceforge.jtds.jdbc;

import vendorserver.VendorServerDriver;

public class Driver extends VendorServerDriver {
	static {
		register(new Driver());
	}

	public Driver() {
		super("jdbc:jtds:sybase:", "sql.syntax_mss=true", new String[0], new String[][] { { "(?i)@@spid", "SESSION_ID()" } });
	}
}
