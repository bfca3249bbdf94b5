/*
 * Unchecked failure raised during code generation that carries, next to the usual message and
 * cause, a string naming the kind of element being generated, readable through getElementType.
 */
package com.garletia.connectivity.codegen.internal.errors;

public class CodegenFailureException extends RuntimeException {
    private final String elementType;

    public CodegenFailureException(String elementType, String message) {
        super(message);
        this.elementType = elementType;
    }

    /**
     * With only a cause, RuntimeException takes the cause's toString() as the message.
     */
    public CodegenFailureException(String elementType, Throwable cause) {
        super(cause);
        this.elementType = elementType;
    }

    public CodegenFailureException(String elementType, String message, Throwable cause) {
        super(message, cause);
        this.elementType = elementType;
    }

    public String getElementType() {
        return elementType;
    }
}
