/*
 * Runs DB2 debugging on an ETXLangTargetThread instead of the base target thread. The thread is
 * wired to the inherited request and event queues and to an observable DB2 value before it is
 * started. When dependencies exist but no object is known yet, the object is named from the top
 * stack frame and then its dependencies are retrieved.
 */
package com.lanronia.sqldebug.xlang.core.platforms;

import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.GenericFactory;
import com.lanronia.dbobject.generic.Parameter;
import com.lanronia.sqldebug.core.model.ETDependencyItem;
import com.lanronia.sqldebug.core.model.ETStackFrame;
import com.lanronia.sqldebug.platform.db2.ETDB2DebugTarget;
import com.lanronia.sqldebug.platform.db2.ETObservableDB2DebugValue;
import com.lanronia.sqldebug.xlang.core.ETXLangTargetThread;

import java.util.Collection;

import org.eclipse.debug.core.ILaunch;

/**
 * Debug target adapter to DB2 for the xlang target thread.
 * 
 */
public class ETXLangDB2DebugTarget extends ETDB2DebugTarget
{

	public ETXLangDB2DebugTarget(ILaunch launch, ServerIdentifier serverId, Collection<Parameter> params) throws org.eclipse.debug.core.DebugException
	{
		super(launch, serverId, params);
	}
	
	public String getThreadName() 
	{ 
		return "ETXLangDebugTarget"; 
	}

	@Override
	protected void initTargetThread(Collection<Parameter> params)
	{
		// Every setter runs before start is called further down, so the thread is fully configured
		// when it starts.
		fTarget = new ETXLangTargetThread(this, fRequestQueue, fEventQueue);
		fTarget.setExecutableObject(fObjectIdentifier);
		fTarget.setObjectParams(params);
		fValue = new ETObservableDB2DebugValue();
		// This target is registered as an observer, so changes to the value reach this object.
		fValue.addObserver(this);
		((ETXLangTargetThread)fTarget).setObservableDB2DebugValue(fValue); 
		initParserVersion();
		fTarget.start();
		waitForStart();
	}
	@Override
	public Collection<ETDependencyItem> getDependencies() {		

		// Does its work only once: after initObjectIdentifier sets fObjectIdentifier, later calls
		// return the stored collection unchanged. A null collection is returned without any work.
		if(dependencies != null && fObjectIdentifier == null){			
			initObjectIdentifier();
			retrieveDependencies();
		}
		return dependencies;
	}
		
	private void initObjectIdentifier(){
		ETStackFrame[] stackFrames = getStackFrames();
		// Underscores are dropped before EnumObjectType.get looks the type up, so a frame type of
		// PACKAGE_BODY becomes PACKAGEBODY.
		String type=stackFrames[0].getType().replace("_", "");
		String name=stackFrames[0].getObjectName();
		String owner=stackFrames[0].getOwner();
		int lineNum=0;
		try {
			lineNum = stackFrames[0].getLineNumber();
		} catch (org.eclipse.debug.core.DebugException e) {
			// If the frame cannot report its line, the identifier is built from the name and owner
			// only, with no type.
			lineNum=-1;
		}
		if(type!=null && lineNum!=-1) {
			fObjectIdentifier = GenericFactory.eINSTANCE.createObjectIdentifier( EnumObjectType.get(type), name, owner);
		}else{
			fObjectIdentifier = GenericFactory.eINSTANCE.createObjectIdentifier(name, owner);
		}
		fObjectIdentifier.setSpecific(stackFrames[0].getSpecific());
	}
}
