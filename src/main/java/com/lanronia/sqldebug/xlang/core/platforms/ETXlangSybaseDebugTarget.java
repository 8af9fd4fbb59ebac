/*
 * Runs Sybase debugging on an ETXLangTargetThread. The thread is wired to the inherited queues and
 * to an ETObservableDebugValue that this target observes, then started. When dependencies exist
 * but no object is known yet, the object is named from the top stack frame before dependencies are
 * retrieved.
 */
package com.lanronia.sqldebug.xlang.core.platforms;

import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.GenericFactory;
import com.lanronia.dbobject.generic.Parameter;
import com.lanronia.sqldebug.core.model.ETDependencyItem;
import com.lanronia.sqldebug.core.model.ETStackFrame;
import com.lanronia.sqldebug.platform.oracle.internal.ETObservableDebugValue;
import com.lanronia.sqldebug.platform.sybase.ETSybaseDebugTarget;
import com.lanronia.sqldebug.xlang.core.ETXLangTargetThread;

import java.util.Collection;

import org.eclipse.debug.core.ILaunch;

public class ETXlangSybaseDebugTarget extends ETSybaseDebugTarget
{

	public ETXlangSybaseDebugTarget(ILaunch launch, ServerIdentifier serverId, Collection<Parameter> params) throws org.eclipse.debug.core.DebugException
	{
		super(launch, serverId, params);
	}
	
	public String getThreadName() 
	{ 
		return "ETXLangDebugTarget"; 
	}

	protected void initTargetThread(Collection<Parameter> params)
	{
		// The thread is given the executable object, parameters and observable value before start
		// is called.
		fTarget = new ETXLangTargetThread(this, fRequestQueue, fEventQueue);
		fTarget.setExecutableObject(fObjectIdentifier);
		fTarget.setObjectParams(params);
		fValue = new ETObservableDebugValue();
		fValue.addObserver(this);
		((ETXLangTargetThread)fTarget).setObservableDebugValue(fValue); 
		initParserVersion();
		fTarget.start();
		waitForStart();			
	}
	
	@Override
	public Collection<ETDependencyItem> getDependencies() {		

		// Only the first call with a non-null collection and no identifier does the work; after
		// that the collection is returned directly.
		if(dependencies != null && fObjectIdentifier == null){			
			initObjectIdentifier();
			retrieveDependencies();
		}
		return dependencies;
	}
	
	private void initObjectIdentifier(){
		ETStackFrame[] stackFrames = getStackFrames();
		// Underscores are removed, so PACKAGE_BODY becomes PACKAGEBODY. A DebugException from
		// getLineNumber makes the identifier typeless, built from name and owner. Unlike the DB2
		// target, no specific name is copied.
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
			fObjectIdentifier = GenericFactory.eINSTANCE.createObjectIdentifier( EnumObjectType.get(type), name, owner);
		}else{
			fObjectIdentifier = GenericFactory.eINSTANCE.createObjectIdentifier(name, owner);
		}			
	}
}
