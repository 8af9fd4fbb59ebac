/* Stand-in for the host IDE's ICallCommand: called members only, plain behaviour (see README). */
package com.lanronia.sql.model.commands.ifaces;

import com.lanronia.sql.model.ifaces.ISQLFragment;

public interface ICallCommand extends ISQLFragment {
	ISQLFragment getSchema();
	ISQLFragment getPackage();
	ISQLFragment getObject();
}
