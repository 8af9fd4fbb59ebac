/* Stand-in for the host IDE's ISQLEditorExecution: called members only, plain behaviour (see README). */
package com.lanronia.talon.core.model.sqleditor;

public interface ISQLEditorExecution {
	void setMode(int mode);
}
