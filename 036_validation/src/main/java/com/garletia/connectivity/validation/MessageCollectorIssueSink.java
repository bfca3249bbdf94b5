/*
 * Sends validation issues to a DataWeave MessageCollector, routing each one by its level. The
 * Validatable argument is not used.
 */
package com.garletia.connectivity.validation;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.impl.message.DefaultMessageBuilder;
import org.mule.weave.v2.api.tooling.location.Location;
import org.mule.weave.v2.api.tooling.message.MessageCollector;
import org.mule.weave.v2.api.tooling.message.ValidationMessage;

public class MessageCollectorIssueSink extends IssueSink {

    private final MessageCollector messageCollector;

    public MessageCollectorIssueSink(MessageCollector messageCollector) {
        this.messageCollector = messageCollector;
    }

    @Override
    public void accept(Issue issue, @Nullable Validatable<?> current) {
        var validationMessage = createValidationMessage(issue.getLocation(), issue.getMessage(), issue.getErrorType());
        // If a constant is added to Level without a case here, the default branch throws
        // IllegalStateException.
        switch (issue.getLevel()) {
            case ERROR -> messageCollector.addErrorValidationMessage(validationMessage);
            case WARNING -> messageCollector.addWarningValidationMessage(validationMessage);
            default -> throw new IllegalStateException("Unknown issue level: " + issue.getLevel());
        }
    }

    /**
     * The category string becomes the message kind, and the text becomes the message body. The
     * issue's location is attached to the resulting ValidationMessage.
     */
    private static ValidationMessage createValidationMessage(Location location, String message, String errorType) {

        var apiMessage = new DefaultMessageBuilder()
                .withKind(errorType)
                .withMessage(message)
                .build();

        return new ValidationMessage(apiMessage, location);
    }

}
