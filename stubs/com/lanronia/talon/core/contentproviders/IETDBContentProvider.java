/* Stand-in for the host IDE's IETDBContentProvider: called members only, plain behaviour (see README). */
package com.lanronia.talon.core.contentproviders;

import com.lanronia.sqlengine.EngineUnit;
import com.lanronia.talon.core.db.IETSQLRequestParent;
import com.lanronia.talon.core.support.IETContentProvider;

public interface IETDBContentProvider extends IETContentProvider {
	EngineUnit addSQLEngine(IETSQLRequestParent parent);
}
