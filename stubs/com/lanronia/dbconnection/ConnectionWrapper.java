/* Stand-in for the host IDE's ConnectionWrapper: called members only, plain behaviour (see README). */
package com.lanronia.dbconnection;

public class ConnectionWrapper {
}
