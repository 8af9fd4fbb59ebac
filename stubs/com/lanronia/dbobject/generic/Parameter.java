/* Stand-in for the host IDE's Parameter: called members only, plain behaviour (see README). */
package com.lanronia.dbobject.generic;

public class Parameter {
}
