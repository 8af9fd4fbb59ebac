/* Stand-in for the host IDE's IExecute: called members only, plain behaviour (see README). */
package com.lanronia.sql.model.commands.ifaces;

import com.lanronia.sql.model.ifaces.ISQLFragment;

public interface IExecute extends ISQLFragment {
	ISQLFragment getCatalog();
	ISQLFragment getSchema();
	ISQLFragment getObject();
}
