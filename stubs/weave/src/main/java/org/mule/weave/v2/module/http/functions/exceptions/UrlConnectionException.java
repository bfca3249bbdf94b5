/*
 * Stand-in for the DataWeave HTTP module's failure to connect to a URL. Written from the project's callers (005).
 */
package org.mule.weave.v2.module.http.functions.exceptions;

public class UrlConnectionException extends RuntimeException {

    public UrlConnectionException(String message) {
        super(message);
    }
}
