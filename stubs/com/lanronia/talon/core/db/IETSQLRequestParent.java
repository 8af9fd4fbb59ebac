/* Stand-in for the host IDE's IETSQLRequestParent: called members only, plain behaviour (see README). */
package com.lanronia.talon.core.db;

public interface IETSQLRequestParent {
}
