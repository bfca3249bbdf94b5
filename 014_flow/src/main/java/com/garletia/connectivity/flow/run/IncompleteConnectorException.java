/*
 * Checked exception raised when the given connector sources lack required parts.
 */
package com.garletia.connectivity.flow.run;

public class IncompleteConnectorException extends Exception {


    IncompleteConnectorException(String message) {
        super(message);
    }
}
