/* Stand-in for the host IDE's ETSourceLookupDirector: called members only, plain behaviour (see README). */
package com.lanronia.sqldebug.core.sourcelookup;

import org.eclipse.debug.core.sourcelookup.AbstractSourceLookupDirector;

public class ETSourceLookupDirector extends AbstractSourceLookupDirector {
	public void initializeParticipants() {
	}
}
