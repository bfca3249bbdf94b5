/*
 * Reports every schema embedded in the connector descriptor whose content parses as neither well
 * formed JSON nor well formed XML. Three collectors scan operation adapters, endpoint operations
 * and triggers, in that order. Each invalid schema becomes a Triple of a specific name, a main
 * element name and the owning descriptor element. validate then turns each Triple into one ERROR
 * result; its message is built from the names and the element's runtime type, and its location is
 * the element's own. Null schemas and null content are skipped, never reported.
 */
package com.garletia.connectivity.rest.sdk.internal.validation.rules.descriptor;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.AuxiliarBodyBindingDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.AuxiliarParameterBindingDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.AuxiliarParameterDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.AuxiliarParameterRequestBindingsDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.AuxiliarParameterResponseBindingsDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ConnectorDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.DescriptorElement;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.DescriptorElementLocation;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.EndPointDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OperationAdapterDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OperationDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.TriggerDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.TriggerParameterDescriptor;
import com.garletia.connectivity.rest.sdk.internal.validation.ValidationResult;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.DescriptorValidationRule;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.ValidationRule;
import com.garletia.connectivity.rest.sdk.internal.validation.util.ValidationUtils;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Triple;

/**
 * Validates that all the JSON schemas or XML documents referenced by the connector descriptor, must be a well formed JSON or XML file.
 *
 */
public class XmlAndJSONSchemasReferencedByDescriptorMustBeWellFormedRule extends DescriptorValidationRule {

    public XmlAndJSONSchemasReferencedByDescriptorMustBeWellFormedRule() {
        super("All XSD and JSON schemas referenced by the descriptor must be well formed.",
                "All Schema files referenced by the descriptor (as outputType, inputType or typeSchema) must be a well formed JSON or XML file.",
                ValidationRule.Level.ERROR);
    }

    @Override
    public List<ValidationResult> validate(APIModel apiModel, ConnectorDescriptor connector) {

        List<ValidationResult> validationsResults = new ArrayList<>();
        // Results keep the collection order: adapter problems first, then operation ones, then
        // trigger ones.
        List<Triple<String, String, DescriptorElement>> invalidSchemaReferences = getInvalidTypeSchemasFromDescriptor(connector);

        for (Triple<String, String, DescriptorElement> schemaReference : invalidSchemaReferences) {

            String detail = getDetailedElementDescription(schemaReference);
            // Right is the element that owns the schema, so the error points at the parameter,
            // binding or operation rather than at its parent.
            DescriptorElementLocation location = schemaReference.getRight().getLocation();
            validationsResults.add(getValidationError(detail, location));
        }

        return validationsResults;
    }

    private ValidationResult getValidationError(String detail, DescriptorElementLocation location) {
        return new ValidationResult(this, detail, location);
    }

    // Left holds the specific element name, middle the main element name and right the descriptor element itself.
    private String getDetailedElementDescription(Triple<String, String, DescriptorElement> schemaReference) {
        // The element's runtime type picks the wording, and all names are uppercased. For an
        // operation with method get on endpoint /items whose output schema is invalid, the message
        // reads: The schema file declared in the operation 'GET', endpoint '/ITEMS' (OUTPUT) is
        // not a well formed JSON or XML file.
        StringBuilder mainElement = new StringBuilder();
        StringBuilder specificDescription = new StringBuilder();
        DescriptorElement descriptor = schemaReference.getRight();
        String mainElementName = schemaReference.getMiddle();
        String specificName = schemaReference.getLeft();

        // Trigger parameters are grouped with triggers, so their message names the trigger, not an
        // operation.
        if (descriptor instanceof TriggerDescriptor || descriptor instanceof TriggerParameterDescriptor) {
            mainElement.append("trigger '").append(mainElementName.toUpperCase()).append("'");
            if (descriptor instanceof TriggerParameterDescriptor) {
                // A bare trigger gets no specific part, since left and middle both hold the
                // trigger name.
                specificDescription.append(", trigger parameter '").append(specificName.toUpperCase()).append("'");
            }
        } else {
            // Anything that is not a trigger element is described as an operation; for adapter
            // elements the middle value is the adapter's operation id.
            mainElement.append("operation '").append(mainElementName.toUpperCase()).append("'");
            if (descriptor instanceof OperationDescriptor) {
                // No closing quote here: the left value built for operations already ends with the
                // quote and the INPUT or OUTPUT marker.
                specificDescription.append(", endpoint '").append(specificName.toUpperCase());
            } else {
                // Adapter parameters, request bindings and response body bindings land here; for
                // example, a response body binding on an adapter with id list-items reads
                // operation 'LIST-ITEMS', property 'RESPONSE BINDING'.
                specificDescription.append(", property '").append(specificName.toUpperCase()).append("'");
            }
        }

        return String.format("The schema file declared in the %1$s%2$s is not a well formed JSON or XML file.", mainElement, specificDescription);
    }

    private List<Triple<String, String, DescriptorElement>> getInvalidTypeSchemasFromDescriptor(ConnectorDescriptor connector) {

        ArrayList<Triple<String, String, DescriptorElement>> allInvalidSchemas = new ArrayList<>();

        allInvalidSchemas.addAll(getInvalidOperationAdaptersSchemasFromConnectorDescriptor(connector));
        allInvalidSchemas.addAll(getInvalidOperationSchemasFromConnectorDescriptor(connector));
        allInvalidSchemas.addAll(getInvalidTriggerSchemasFromConnectorDescriptor(connector));

        return allInvalidSchemas;
    }

    private List<Triple<String, String, DescriptorElement>> getInvalidTriggerSchemasFromConnectorDescriptor(ConnectorDescriptor connector) {
        List<Triple<String, String, DescriptorElement>> invalidTriggerSchemas = new ArrayList<>();
        List<TriggerDescriptor> triggers = getTriggersFromConnectorDescriptor(connector);

        for (TriggerDescriptor trigger : triggers) {

            String triggerName = trigger.getName();

            // Only the output schema of a trigger is checked here; its left and middle are both
            // the trigger name.
            if (trigger.getOutputTypeSchema() != null && trigger.getOutputTypeSchema().getContent() != null && isInvalidSchema(trigger.getOutputTypeSchema().getContent())) {
                invalidTriggerSchemas.add(Triple.of(triggerName, triggerName, trigger));
            }

            // Null parameters are skipped, and each parameter with an invalid input schema is
            // reported under its own name and the trigger's name.
            trigger.getParameters().stream().filter(Objects::nonNull)
                    .filter(x -> x.getInputType() != null && x.getInputType().getContent() != null && isInvalidSchema(x.getInputType().getContent()))
                    .forEach(x -> invalidTriggerSchemas.add(Triple.of(x.getName(), triggerName, x)));
        }

        return invalidTriggerSchemas;
    }

    private List<Triple<String, String, DescriptorElement>> getInvalidOperationSchemasFromConnectorDescriptor(ConnectorDescriptor connector) {

        List<Triple<String, String, DescriptorElement>> invalidOperationSchemas = new ArrayList<>();

        for (EndPointDescriptor endpoint : connector.getEndpoints()) {

            // Uppercased once here; the detail builder uppercases it again, which leaves it
            // unchanged.
            String endpointPath = endpoint.getPath().toUpperCase();

            for (OperationDescriptor operation : endpoint.getOperations()) {

                // Output and input schemas are checked separately, so one operation can yield two
                // results that differ only in the OUTPUT or INPUT marker.
                if (operation.getOutputTypeSchema() != null && operation.getOutputTypeSchema().getContent() != null && isInvalidSchema(operation.getOutputTypeSchema().getContent())) {
                    // The quote after the path closes the one opened for the endpoint label in
                    // getDetailedElementDescription, and the method becomes the main element name.
                    invalidOperationSchemas.add(Triple.of(endpointPath + "' (OUTPUT)", operation.getMethod(), operation));
                }

                if (operation.getInputTypeSchema() != null && operation.getInputTypeSchema().getContent() != null && isInvalidSchema(operation.getInputTypeSchema().getContent())) {
                    invalidOperationSchemas.add(Triple.of(endpointPath + "' (INPUT)", operation.getMethod(), operation));
                }
            }
        }
        return invalidOperationSchemas;
    }

    private List<Triple<String, String, DescriptorElement>> getInvalidOperationAdaptersSchemasFromConnectorDescriptor(ConnectorDescriptor connector) {
        List<Triple<String, String, DescriptorElement>> invalidOpAdaptersSchemas = new ArrayList<>();

        List<OperationAdapterDescriptor> operationAdapters = getOpAdaptersDescriptorStream(connector);

        for (OperationAdapterDescriptor operationAdapter : operationAdapters) {
            // The adapter's operation id serves as the main element name for all its parameters
            // and bindings.
            String operationName = operationAdapter.getOperationId();

            for (AuxiliarParameterDescriptor parameter : operationAdapter.getParameters()) {

                // Null parameters and parameters without schema content are skipped.
                if (parameter != null && parameter.getInputType() != null && parameter.getInputType().getContent() != null && isInvalidSchema(parameter.getInputType().getContent())) {
                    invalidOpAdaptersSchemas.add(Triple.of(parameter.getName(), operationName, parameter));
                }
            }

            AuxiliarParameterRequestBindingsDescriptor requestBindings = operationAdapter.getRequestBindings();

            if (requestBindings != null) {
                // Of the request bindings, only the query parameter bindings are scanned.
                for (AuxiliarParameterBindingDescriptor parameterBinding : requestBindings.getQueryParameters()) {

                    if (parameterBinding != null && parameterBinding.getInputType() != null && parameterBinding.getInputType().getContent() != null && isInvalidSchema(parameterBinding.getInputType().getContent())) {
                        invalidOpAdaptersSchemas.add(Triple.of(parameterBinding.getName() + "request binding", operationName, parameterBinding));
                    }
                }
            }

            AuxiliarParameterResponseBindingsDescriptor responseBindings = operationAdapter.getResponseBindings();

            // A response binding is checked only through its body binding's type schema.
            if (responseBindings != null && responseBindings.getBodyBinding() != null) {
                AuxiliarBodyBindingDescriptor bodyBinding = responseBindings.getBodyBinding();

                if (bodyBinding.getTypeSchema() != null && bodyBinding.getTypeSchema().getContent() != null && isInvalidSchema(bodyBinding.getTypeSchema().getContent())) {
                    // The specific name is fixed, so every adapter's response binding error reads
                    // property 'RESPONSE BINDING'.
                    invalidOpAdaptersSchemas.add(Triple.of("response binding", operationName, bodyBinding));
                }
            }

        }
        return invalidOpAdaptersSchemas;
    }

    private boolean isInvalidSchema(String schemaString) {
        // A schema counts as invalid only when both parsers reject it, so well formed XML is
        // accepted even where JSON was intended.
        return !ValidationUtils.isWellFormedJSON(schemaString) && !ValidationUtils.isWellFormedXML(schemaString);
    }


    /**
     * Null triggers are dropped before the trigger scan.
     */
    private List<TriggerDescriptor> getTriggersFromConnectorDescriptor(ConnectorDescriptor connector) {
        return connector.getTriggers().stream()
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * Null adapters are dropped before the adapter scan.
     */
    private List<OperationAdapterDescriptor> getOpAdaptersDescriptorStream(ConnectorDescriptor connector) {
        return connector.getOperationAdapterDescriptors().stream()
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

}
