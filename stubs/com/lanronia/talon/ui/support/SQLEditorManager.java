/* Stand-in for the host IDE's SQLEditorManager: called members only, plain behaviour (see README). The editor it
 * hands over is a plain one: no editor UI, a JFace document holding the source, and the execution mode. */
package com.lanronia.talon.ui.support;

import com.lanronia.talon.core.db.IETSQLRequestParent;
import com.lanronia.talon.core.model.sqleditor.IMultiPageSQLEditor;
import com.lanronia.talon.core.model.sqleditor.ISQLEditorExecution;
import com.lanronia.talon.ui.ETWorkbenchUtil;
import com.lanronia.talon.ui.launcher.ETSQLProcedureExecutionEvent;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.jface.text.Document;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;

public final class SQLEditorManager {
	/** An editor's execution: keeps the modes it is put in, in order. */
	public static final class Execution implements ISQLEditorExecution, IETSQLRequestParent {
		public final List<Integer> modes = new CopyOnWriteArrayList<Integer>();

		public void setMode(int mode) {
			modes.add(mode);
		}
	}

	/** A new editor over the source (empty when none); its SQL editor is disposed once its page closes it. */
	public static IMultiPageSQLEditor createOrReuseSQLEditor(Object file, Object editor, String source, ETSQLProcedureExecutionEvent event) {
		Document document = new Document(source != null ? source : ""); //$NON-NLS-1$
		Execution execution = new Execution();
		AtomicBoolean disposed = new AtomicBoolean();
		IEditorSite site = (IEditorSite) Proxy.newProxyInstance(SQLEditorManager.class.getClassLoader(), new Class<?>[] { IEditorSite.class },
				(proxy, method, args) -> method.getName().equals("getWorkbenchWindow") ? ETWorkbenchUtil.getActiveWorkbenchWindow() : null); //$NON-NLS-1$
		Object sqlEditor = Proxy.newProxyInstance(SQLEditorManager.class.getClassLoader(),
				new Class<?>[] { IMultiPageSQLEditor.ISQLEditor.class, IEditorPart.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getDocument": //$NON-NLS-1$
						return document;
					case "isDisposed": //$NON-NLS-1$
						return disposed.get();
					case "getSite": //$NON-NLS-1$
						return site;
					case "dispose": //$NON-NLS-1$
						disposed.set(true);
						return null;
					default:
						return null;
					}
				});
		return (IMultiPageSQLEditor) Proxy.newProxyInstance(SQLEditorManager.class.getClassLoader(),
				new Class<?>[] { IMultiPageSQLEditor.class, IEditorPart.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getSQLEditor": //$NON-NLS-1$
						return sqlEditor;
					case "getAdapter": //$NON-NLS-1$
						return args[0] == ISQLEditorExecution.class ? execution : null;
					case "dispose": //$NON-NLS-1$
						((IEditorPart) sqlEditor).dispose();
						return null;
					default:
						return null;
					}
				});
	}

	private SQLEditorManager() {
	}
}
