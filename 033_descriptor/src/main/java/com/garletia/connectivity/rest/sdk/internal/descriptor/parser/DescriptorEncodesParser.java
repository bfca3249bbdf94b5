/*
 * Reads the top-level settings of a descriptor's encoded element. These are plain string settings
 * such as the Java package, connector category and default media types, optional boolean flags,
 * and four expression settings for naming operations, parameters and bodies. String and boolean
 * lookups go straight to the shared parser utilities with a fixed vocabulary IRI. Expression
 * settings first locate a single child object under the IRI and, only when it exists, hand it to a
 * shared DescriptorExpressionParser.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.parser;

import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseSingleBooleanOrNullProperty;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseSingleObjectProperty;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseSingleStringProperty;

import amf.aml.client.platform.model.domain.DialectDomainElement;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.WeaveExpressionDescriptor;

public class DescriptorEncodesParser {

    /**
     * Shared by all instances and used only by the expression lookups.
     */
    private static final DescriptorExpressionParser expressionParser = new DescriptorExpressionParser();

    /**
     * Vocabulary IRIs that identify each property in the descriptor graph; every public method
     * reads exactly one of them.
     */
    private static final String SKIP_OUTPUT_TYPE_VALIDATION = "http://a.ml/vocabularies/rest-sdk#skipOutputTypeValidation";
    private static final String EXTENSION_XML = "http://a.ml/vocabularies/rest-sdk#extensionXml";
    private static final String CONNECTOR_CATEGORY = "http://a.ml/vocabularies/rest-sdk#connectorCategory";
    private static final String CUSTOM_JAVA_PACKAGE = "http://a.ml/vocabularies/rest-sdk#baseJavaPackage";
    private static final String DEFAULT_INPUT_MEDIA_TYPE = "http://a.ml/vocabularies/rest-sdk#defaultInputMediaType";
    private static final String DEFAULT_OUTPUT_MEDIA_TYPE = "http://a.ml/vocabularies/rest-sdk#defaultOutputMediaType";
    private static final String QUERY_PARAM_ARRAY_FORMAT = "http://a.ml/vocabularies/rest-sdk#queryParameterArrayFormat";

    /**
     * These four IRIs point at child objects that hold expressions rather than scalar values, so
     * they are read through parseExpressionDescriptor.
     */
    private static final String DISPLAY_NAME_EXPRESSION = "http://a.ml/vocabularies/rest-sdk#operationDisplayName";
    private static final String OPERATION_IDENTIFIER_EXPRESSION = "http://a.ml/vocabularies/rest-sdk#operationIdentifier";
    private static final String PARAMETER_IDENTIFIER_EXPRESSION = "http://a.ml/vocabularies/rest-sdk#parameterIdentifier";
    /**
     * This IRI ends in bodyIdentifier and is distinct from the bodyIdentifierExtension IRI that
     * DescriptorBodyParser reads on a body node.
     */
    private static final String BODY_IDENTIFIER_EXPRESSION = "http://a.ml/vocabularies/rest-sdk#bodyIdentifier";

    private static final String IGNORE_OPERATIONS = "http://a.ml/vocabularies/rest-sdk#ignoreOperations";
    private static final String SIDECAR = "http://a.ml/vocabularies/rest-sdk#sidecar";

    public String parseJavaPackage(DialectDomainElement element) {
        return parseSingleStringProperty(element, CUSTOM_JAVA_PACKAGE);
    }

    public String parseConnectorCategory(DialectDomainElement element) {
        return parseSingleStringProperty(element, CONNECTOR_CATEGORY);
    }

    public String parseExtensionXml(DialectDomainElement element) {
        return parseSingleStringProperty(element, EXTENSION_XML);
    }

    public String parseDefaultInputMediaType(DialectDomainElement element) {
        return parseSingleStringProperty(element, DEFAULT_INPUT_MEDIA_TYPE);
    }

    public String parseDefaultOutputMediaType(DialectDomainElement element) {
        return parseSingleStringProperty(element, DEFAULT_OUTPUT_MEDIA_TYPE);
    }

    /**
     * The result is a boxed Boolean, as are the other flag getters, so callers should check for
     * null before unboxing it.
     */
    public Boolean parseSkipOutputTypeValidation(DialectDomainElement element) {
        return parseSingleBooleanOrNullProperty(element, SKIP_OUTPUT_TYPE_VALIDATION);
    }

    public String parseQueryParamArrayFormat(DialectDomainElement element) {
        return parseSingleStringProperty(element, QUERY_PARAM_ARRAY_FORMAT);
    }

    public Boolean parseIgnoreOperations(DialectDomainElement element){
        return parseSingleBooleanOrNullProperty(element, IGNORE_OPERATIONS);
    }

    public Boolean parseSidecar(DialectDomainElement element){
        return parseSingleBooleanOrNullProperty(element, SIDECAR);
    }

    public WeaveExpressionDescriptor parseOperationDisplayName(DialectDomainElement encodes) {
        return parseExpressionDescriptor(encodes, DISPLAY_NAME_EXPRESSION);
    }

    public WeaveExpressionDescriptor parseOperationIdentifier(DialectDomainElement encodes) {
        return parseExpressionDescriptor(encodes, OPERATION_IDENTIFIER_EXPRESSION);
    }

    public WeaveExpressionDescriptor parseParameterIdentifier(DialectDomainElement encodes) {
        return parseExpressionDescriptor(encodes, PARAMETER_IDENTIFIER_EXPRESSION);
    }

    public WeaveExpressionDescriptor parseBodyIdentifier(DialectDomainElement encodes) {
        return parseExpressionDescriptor(encodes, BODY_IDENTIFIER_EXPRESSION);
    }

    /**
     * Shared by the four expression getters; the local variable holds whichever child the given
     * property points to, not only the display name.
     */
    private WeaveExpressionDescriptor parseExpressionDescriptor(DialectDomainElement encodes,
                                                                 String property) {
        DialectDomainElement operationDisplayNameExpr = parseSingleObjectProperty(encodes, property);
        // When the property has no child object, null is returned without calling the expression
        // parser, so an absent setting gives null rather than a descriptor with a null expression.
        if (operationDisplayNameExpr != null) {
            return expressionParser.parseWeaveExpression(operationDisplayNameExpr);
        }

        return null;
    }

}
