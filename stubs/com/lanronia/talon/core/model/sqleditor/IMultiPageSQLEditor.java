/* Stand-in for the host IDE's IMultiPageSQLEditor: called members only, plain behaviour (see README). */
package com.lanronia.talon.core.model.sqleditor;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.text.IDocument;

public interface IMultiPageSQLEditor extends IAdaptable {
	ISQLEditor getSQLEditor();

	void setNewActivePage(int page);

	interface ISQLEditor {
		IDocument getDocument();

		boolean isDisposed();
	}
}
