/* Stand-in for the host IDE's IFragmentManager: called members only, plain behaviour (see README). */
package com.lanronia.sql.model.ifaces;

import java.io.IOException;

public interface IFragmentManager {
	void parse(String text) throws IOException;
	IStatementContainer getStatement(int index);
}
