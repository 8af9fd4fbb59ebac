/*
 * Adapts the Oracle debug target to an ETXLangTargetThread and handles the end of a session that
 * timed out. initTargetThread configures the thread, reads the DEBUG_TIMEOUT preference and passes
 * it to initDebugSessionTimeout before starting the thread. When debugSessionTimeout fires, it
 * sets sessionTimeout. After that, prepareTermination skips the Oracle sync and only queues a
 * terminate request. getDependencies names the object from the top stack frame, compiles it with
 * the debug option, and then retrieves its dependencies.
 */
package com.lanronia.sqldebug.xlang.core.platforms;

import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.GenericFactory;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.dbobject.generic.Parameter;
import com.lanronia.sqldebug.core.model.ETDependencyItem;
import com.lanronia.sqldebug.core.model.ETStackFrame;
import com.lanronia.sqldebug.core.util.ETDebugUtil;
import com.lanronia.sqldebug.platform.oracle.ETMessages;
import com.lanronia.sqldebug.platform.oracle.ETOracle24DebugTarget;
import com.lanronia.sqldebug.platform.oracle.internal.ETObservableDebugValue;
import com.lanronia.sqldebug.xlang.core.ETXLangTargetThread;
import com.lanronia.talon.index.core.ETMemoryIndex;
import com.lanronia.talon.index.core.ETResourceObject;

import java.util.Collection;

import org.eclipse.debug.core.ILaunch;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class ETXLangOracleDebugTarget extends ETOracle24DebugTarget {
	
	/**
	 * Set only by debugSessionTimeout and never cleared, so every later termination takes the
	 * queue-only path.
	 */
	private boolean sessionTimeout; 

	public ETXLangOracleDebugTarget(ILaunch launch, ServerIdentifier serverId, Collection<Parameter> params) throws org.eclipse.debug.core.DebugException
	{
		super(launch, serverId, params);
	}
	
	public String getThreadName() 
	{ 
		return "ETXLangDebugTarget"; 
	}

	@Override
	protected void initTargetThread(Collection<Parameter> params)  {			
		fValue  = new ETObservableDebugValue();
		fValue.addObserver(this);
		
		fTarget = new ETXLangTargetThread(this, fRequestQueue, fEventQueue);
		((ETXLangTargetThread)fTarget).setObservableDebugValue(fValue);
		fTarget.setExecutableObject(fObjectIdentifier);
		fTarget.setObjectParams(params);
		initParserVersion();
		// The timeout is applied before fTarget.start, so it is in place when the thread starts.
		int timeout = ETDebugUtil.getInstance().getPreferenceStore().getInt("DEBUG_TIMEOUT");
		initDebugSessionTimeout(timeout);
		fTarget.start();
		waitForStart();
	}
	
	@Override
	protected void prepareTermination() {		
		if(sessionTimeout){
			// The request queue is shared with the target thread, so the add is done under the
			// queue's lock.
			synchronized (fRequestQueue) {
				fRequestQueue.add("terminate");
			}			
		}else{
			super.syncOracle();
			super.prepareTermination();
		}
	}
	
	@Override
	protected void debugSessionTimeout()
	{
		sessionTimeout = true;
		// syncExec blocks this thread until the information dialog has been closed on the UI
		// thread.
		Display.getDefault().syncExec(new Runnable()
		{
			public void run()
			{
				MessageDialog.openInformation(
						Display.getDefault().getActiveShell(),
						ETMessages.ETRemoteOracleDebugTarget_1,
						ETMessages.ETRemoteOracleDebugTarget_2);
			}
		});
		
	}
	
	@Override
	protected void interpretReason(int reason)
	{				
		// Reasons 25 and 15 end the session here through prepareTermination and then terminated.
		// Any other reason goes to the base handling.
		if (reason == 25 || reason == 15){
			this.prepareTermination();
			this.terminated();
		}else{
			super.interpretReason(reason);
		}
	}
	@Override
	public Collection<ETDependencyItem> getDependencies() {		

		if(dependencies != null && fObjectIdentifier == null){			
			initObjectIdentifier();
			// Compiling comes after the identifier is set and before dependencies are retrieved,
			// so both steps see the same object.
			compileWithDebugOption();
			retrieveDependencies();
		}
		return dependencies;
	}
	
	private void initObjectIdentifier(){
		ETStackFrame[] stackFrames = getStackFrames();
		String type=stackFrames[0].getType().replace("_", "");
		String name=stackFrames[0].getObjectName();
		String owner=stackFrames[0].getOwner();
		int lineNum=0;
		try {
			lineNum = stackFrames[0].getLineNumber();
		} catch (org.eclipse.debug.core.DebugException e) {
			lineNum=-1;
		}
		if(type!=null && lineNum!=-1) {
			if(EnumObjectType.get(type) == EnumObjectType.get("PACKAGEBODY") ){
				ETMemoryIndex index = ETMemoryIndex.getInstance();
				// The index is keyed by the underscored form, so PACKAGEBODY is turned back into
				// PACKAGE_BODY by replacing EB with E_B.
				ETResourceObject rsObject = index.getResourceObject(fServerId.getAlias(), type.replace("EB", "E_B"), owner, name);	
				// The member returned for the stopped line becomes the debugged object. It is
				// named by the member's own type and name, with the package name as the third
				// argument, while the owner goes on the PACKAGE parent.
				rsObject = rsObject.getMethodAtLine(lineNum);			
				fObjectIdentifier = GenericFactory.eINSTANCE.createObjectIdentifier( 
							EnumObjectType.get(rsObject.getType().toString()), rsObject.getName(), name);
					
				ObjectIdentifier parent = GenericFactory.eINSTANCE.createObjectIdentifier(EnumObjectType.PACKAGE, name, owner);
				fObjectIdentifier.setParent(parent);
					
			}else{
				fObjectIdentifier = GenericFactory.eINSTANCE.createObjectIdentifier( EnumObjectType.get(type), name, owner);
			}										
		}else{
			// Without a usable line number the type is left out.
			fObjectIdentifier = GenericFactory.eINSTANCE.createObjectIdentifier(name, owner);
		}			
	}
}
