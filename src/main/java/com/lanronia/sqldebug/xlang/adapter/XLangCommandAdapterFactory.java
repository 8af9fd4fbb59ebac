/*
 * Supplies the step-into handler for debug elements: any IStep asked for an IStepIntoHandler gets
 * the one shared XLangStepIntoCommand, and every other request goes to the platform
 * CommandAdapterFactory.
 */
package com.lanronia.sqldebug.xlang.adapter;

import org.eclipse.debug.core.commands.IStepIntoHandler;
import org.eclipse.debug.core.model.IStep;
import org.eclipse.debug.internal.core.commands.CommandAdapterFactory;

@SuppressWarnings("restriction")
public class XLangCommandAdapterFactory extends CommandAdapterFactory {

	//one shared step-into handler for all IStep elements
	private static IStepIntoHandler  jsqlStepIntoCommand = new XLangStepIntoCommand();

	/** 
	 * @param adaptableObject
	 * @param adapterType
	 * @see org.eclipse.debug.internal.core.commands.CommandAdapterFactory#getAdapter(java.lang.Object, java.lang.Class)
	 */
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		// Both checks must hold; any other pair keeps the platform's default adapter.
		if (IStepIntoHandler.class.equals(adapterType)&& (adaptableObject instanceof IStep)) {
			return jsqlStepIntoCommand;
		}
		return super.getAdapter(adaptableObject, adapterType);
	}
}
