/*
 * An interface that declares no methods, so implementing it requires nothing.
 */
package com.lanronia.sqlengine;

public interface ProcedureRequestCallback {
}
