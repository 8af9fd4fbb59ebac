/*
 * Builds JDK dynamic proxies whose handler passes each call by reflection to one held object.
 * newInstance takes the handler from the caller, so a subclass can be passed to it in place of
 * this class.
 */
package com.lanronia.sqldebug.xlang.driver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.MessageFormat;

/**
 * Runs every call on the wrapped object, equals and hashCode included, and rethrows the wrapped
 * call's own exception.
 */
public class ETGenericProxy implements InvocationHandler
{
	private Object obj;

	protected ETGenericProxy(Object obj)
	{
		this.obj = obj;
	}

	public static Object newInstance(ClassLoader loader, Class<?>[] interfaces, InvocationHandler handler)
	{
		return Proxy.newProxyInstance(loader, interfaces, handler);
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
	{
		try
		{
			return method.invoke(obj, args);
		}
		catch (InvocationTargetException e)
		{
			// Unwraps the reflection wrapper so callers get the exception the wrapped method
			// threw, such as an SQLException.
			throw e.getTargetException();
		}
		catch (IllegalAccessException e)
		{
			// Reached when reflection may not call the method on the wrapped object; the message
			// names the method.
			throw new RuntimeException(MessageFormat.format(ETMessages.ETGenericProxy_1, method.getName()), e);
		}
	}
}
