package com.lanronia.sqldebug.xlang.rmi;

import java.io.Serializable;

/**
 * Serializable because getStatus returns it across RMI.
 */
public final class ETRMIStatus implements Serializable {

    private static final long serialVersionUID = 8136293480134314048L;

    /** Status Ok */
    public static final ETRMIStatus STATUS_OK = new ETRMIStatus(0);

    /** Status Error */
    public static final ETRMIStatus STATUS_ERROR = new ETRMIStatus(1);

    private int status;

    private String message;

    /**
     * Private, so instances come only from the two constants or from deserialization.
     */
    private ETRMIStatus(int status) {
        this.status = status;
    }

    /**
     * Returns this status message.
     * 
     * @return string message status.
     */
    public String getMessage() {
        return message;
    }

    /**
     * Sets the status message.
     * 
     * @param message
     *            desired message status.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Returns the status.
     * 
     * @return status.
     */
    public int getStatus() {
        return status;
    }

    /**
     * Compares the code only and ignores the message, so a deserialized copy equals its constant.
     */
    public boolean equals(Object otherStatus) {
        if (otherStatus instanceof ETRMIStatus && status == ((ETRMIStatus) otherStatus).status) {
            return true;
        }
        return false;
    }

    /**
     * Uses the code alone, which keeps it consistent with equals.
     */
    public int hashCode() {
        return Integer.valueOf(this.status).hashCode();
    }
}
