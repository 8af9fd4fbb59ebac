/* Stand-in for the host IDE's IETContentProvider: called members only, plain behaviour (see README). */
package com.lanronia.talon.core.support;

public interface IETContentProvider {
	boolean isConnected();

	void connect();
}
