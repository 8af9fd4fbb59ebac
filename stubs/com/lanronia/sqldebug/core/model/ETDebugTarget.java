/* Stand-in for the host IDE's ETDebugTarget: called members only, plain behaviour (see README). */
package com.lanronia.sqldebug.core.model;

import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.GenericFactory;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.dbobject.generic.Parameter;
import com.lanronia.talon.core.model.sqleditor.IMultiPageSQLEditor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.DebugElement;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IThread;

public abstract class ETDebugTarget extends DebugElement implements IDebugTarget, Observer {
	private static final String ATTRIBUTE = "com.lanronia.talon.ui.launch.routine.configuration."; //$NON-NLS-1$

	protected final ILaunch fLaunch;
	protected final ServerIdentifier fServerId;
	protected ETTargetThread fTarget;
	/** Requests the target thread posts to this target ("start", "terminate", ...). */
	protected final BlockingQueue<String> fRequestQueue = new LinkedBlockingQueue<String>();
	/** Events this target posts to the target thread ("execute", "terminate", ...). */
	protected final List<String> fEventQueue = Collections.synchronizedList(new ArrayList<String>());
	protected ObjectIdentifier fObjectIdentifier;
	protected Collection<ETDependencyItem> dependencies = new ArrayList<ETDependencyItem>();
	protected ETStackFrame[] fStackFrames = new ETStackFrame[0];
	protected boolean fTerminated;
	private final Map<ObjectIdentifier, IMultiPageSQLEditor> sessionEditors = new HashMap<ObjectIdentifier, IMultiPageSQLEditor>();
	private IMultiPageSQLEditor workingEditor;

	public ETDebugTarget(ILaunch launch, ServerIdentifier serverId, Collection<Parameter> params) throws DebugException {
		super(null);
		fLaunch = launch;
		fServerId = serverId;
		fObjectIdentifier = readObjectIdentifier(launch);
		initTargetThread(params);
	}

	private static ObjectIdentifier readObjectIdentifier(ILaunch launch) throws DebugException {
		ILaunchConfiguration configuration = launch != null ? launch.getLaunchConfiguration() : null;
		if (configuration == null) {
			return null;
		}
		try {
			String name = configuration.getAttribute(ATTRIBUTE + "OBJECTNAME", (String) null); //$NON-NLS-1$
			if (name == null) {
				return null;
			}
			ObjectIdentifier objectIdentifier = GenericFactory.eINSTANCE.createObjectIdentifier(
					EnumObjectType.get(configuration.getAttribute(ATTRIBUTE + "OBJECTTYPE", "")), name, //$NON-NLS-1$ //$NON-NLS-2$
					configuration.getAttribute(ATTRIBUTE + "SCHEMA", (String) null)); //$NON-NLS-1$
			objectIdentifier.setSpecific(configuration.getAttribute(ATTRIBUTE + "SPECIFICNAME", (String) null)); //$NON-NLS-1$
			String packageName = configuration.getAttribute(ATTRIBUTE + "PACKAGE", (String) null); //$NON-NLS-1$
			if (packageName != null) {
				objectIdentifier.setParent(GenericFactory.eINSTANCE.createObjectIdentifier(EnumObjectType.PACKAGE, packageName,
						configuration.getAttribute(ATTRIBUTE + "PACKAGESCHEMA", (String) null))); //$NON-NLS-1$
			}
			return objectIdentifier;
		} catch (CoreException e) {
			throw new DebugException(e.getStatus());
		}
	}

	protected abstract void initTargetThread(Collection<Parameter> params);

	/** Waits until the target thread sends "start", or has ended without it; on "start" the debugger runs the object. */
	protected void waitForStart() {
		try {
			while (fTarget != null) {
				String request = fRequestQueue.poll(100, TimeUnit.MILLISECONDS);
				if ("start".equals(request)) { //$NON-NLS-1$
					fEventQueue.add("execute"); //$NON-NLS-1$
					return;
				}
				if (request == null && !fTarget.isAlive()) {
					return;
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	protected void initParserVersion() {
	}

	protected void retrieveDependencies() {
		dependencies.add(new ETDependencyItem());
	}

	public Collection<ETDependencyItem> getDependencies() {
		return dependencies;
	}

	public ETStackFrame[] getStackFrames() {
		return fStackFrames;
	}

	public void setStackFrames(ETStackFrame[] stackFrames) {
		fStackFrames = stackFrames;
	}

	public ServerIdentifier getServerIdentifier() {
		return fServerId;
	}

	public ObjectIdentifier getObjectIdentifier() {
		return fObjectIdentifier;
	}

	public void setWorkingEditor(IMultiPageSQLEditor editor) {
		workingEditor = editor;
	}

	public void addSessionEditor(ObjectIdentifier objectIdentifier, IMultiPageSQLEditor editor) {
		sessionEditors.put(objectIdentifier, editor);
	}

	public void update(Observable observable, Object argument) {
	}

	public String getThreadName() {
		return "ETDebugTarget"; //$NON-NLS-1$
	}

	public String getModelIdentifier() {
		return "com.lanronia.sqldebug"; //$NON-NLS-1$
	}

	public IDebugTarget getDebugTarget() {
		return this;
	}

	public ILaunch getLaunch() {
		return fLaunch;
	}

	public IProcess getProcess() {
		return null;
	}

	public IThread[] getThreads() {
		return new IThread[0];
	}

	public boolean hasThreads() {
		return false;
	}

	public String getName() {
		return getThreadName();
	}

	public boolean supportsBreakpoint(IBreakpoint breakpoint) {
		return false;
	}

	public boolean canTerminate() {
		return !fTerminated;
	}

	public boolean isTerminated() {
		return fTerminated;
	}

	public void terminate() throws DebugException {
		fEventQueue.add("terminate"); //$NON-NLS-1$
		fTerminated = true;
	}

	public boolean canResume() {
		return false;
	}

	public boolean canSuspend() {
		return false;
	}

	public boolean isSuspended() {
		return false;
	}

	public void resume() throws DebugException {
	}

	public void suspend() throws DebugException {
	}

	public void breakpointAdded(IBreakpoint breakpoint) {
	}

	public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta) {
	}

	public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta) {
	}

	public boolean canDisconnect() {
		return false;
	}

	public void disconnect() throws DebugException {
	}

	public boolean isDisconnected() {
		return false;
	}

	public boolean supportsStorageRetrieval() {
		return false;
	}

	public IMemoryBlock getMemoryBlock(long startAddress, long length) throws DebugException {
		return null;
	}
}
