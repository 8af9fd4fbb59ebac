/* Stand-in for the host IDE's IStatementContainer: called members only, plain behaviour (see README). */
package com.lanronia.sql.model.ifaces;

public interface IStatementContainer {
	ISQLFragment getStatement();
}
