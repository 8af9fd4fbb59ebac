/*
 * Callback that receives the list of SQL fragments that were executed.
 */
package com.lanronia.sqlengine;

import com.lanronia.sql.model.ifaces.ISQLFragment;

import java.util.List;

public interface SQLFragmentExecutionListener {
	void fragmentsExecuted(List<ISQLFragment> fragments);
}
