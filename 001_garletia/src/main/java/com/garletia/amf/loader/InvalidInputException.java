/*
 * Unchecked error raised when the graph lacks a value that a mapping requires.
 */
package com.garletia.amf.loader;

public class InvalidInputException extends RuntimeException {
    public InvalidInputException(String message) {
        super(message);
    }
}
