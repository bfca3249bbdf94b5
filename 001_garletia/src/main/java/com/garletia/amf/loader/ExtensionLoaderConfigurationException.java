/*
 * Unchecked error for mapping setup problems, such as missing annotations, unsupported types or
 * failed constructors.
 */
package com.garletia.amf.loader;

public class ExtensionLoaderConfigurationException extends RuntimeException {
    ExtensionLoaderConfigurationException(String message) {
        super(message);
    }

    ExtensionLoaderConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
