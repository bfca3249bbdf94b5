/*
 * Copies a validation message's text and location so it prints as one readable line with its kind.
 */
package com.garletia.connectivity.flow.api.validator;

import java.util.List;
import java.util.stream.Collectors;

import org.mule.weave.v2.api.tooling.message.ValidationMessage;

class ValidationMessageWithToString extends ValidationMessage {
    public ValidationMessageWithToString(ValidationMessage validationMessage) {
        super(validationMessage.getMessage(), validationMessage.getLocation());
    }

    /**
     * Wraps every collected error, keeping their order.
     */
    static List<ValidationMessageWithToString> errorsFrom(CollectedMessages collectedMessages) {
        return collectedMessages.getErrors().stream().map(ValidationMessageWithToString::new).collect(Collectors.toList());
    }


    @Override
    public String toString() {
        // For example, prints 'text' at location [kind].
        return "'" + this.getMessage().getMessage() + "' at " + this.getLocation().toStringRepresentation() + " [" + this.getMessage().getKind() + "]";
    }
}
