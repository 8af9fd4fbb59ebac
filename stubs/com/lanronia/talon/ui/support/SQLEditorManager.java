/* Stand-in for the host IDE's SQLEditorManager: called members only, plain behaviour (see README). */
package com.lanronia.talon.ui.support;

import com.lanronia.talon.core.model.sqleditor.IMultiPageSQLEditor;
import com.lanronia.talon.ui.launcher.ETSQLProcedureExecutionEvent;

public final class SQLEditorManager {
	/** Opening an editor needs the running workbench, which is not here. */
	public static IMultiPageSQLEditor createOrReuseSQLEditor(Object file, Object editor, String source, ETSQLProcedureExecutionEvent event) {
		throw new UnsupportedOperationException("no running workbench"); //$NON-NLS-1$
	}

	private SQLEditorManager() {
	}
}
