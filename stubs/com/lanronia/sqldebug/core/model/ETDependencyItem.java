/* Stand-in for the host IDE's ETDependencyItem: called members only, plain behaviour (see README). */
package com.lanronia.sqldebug.core.model;

public class ETDependencyItem {
}
