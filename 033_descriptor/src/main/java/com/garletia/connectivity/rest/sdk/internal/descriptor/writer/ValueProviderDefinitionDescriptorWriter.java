/*
 * Writes the body of an inline value provider definition: its location, the HTTP request block, an
 * optional script expression, an optional items block and an optional fqn line. The request part
 * goes to HttpRequestDataExpressionDescriptorWriter, which writes nothing for a null request, and
 * a null value provider writes nothing at all. Both override writers write the kind line
 * themselves before calling this writer.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.writer;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.valueprovider.ValueProviderDefinitionDescriptor;

import java.io.IOException;

/**
 * The ValueProviderDefinitionDescriptor writer which will return a yaml string for the ValueProviderDefinitionDescriptor given.
 * <P>
 *   For example:
 *     <code>
 *       kind: inline
 *       items:
 *         extraction: "payload.content.any.periodTerm.name"
 *         value:
 *           expression: "dw expression."
 *         displayName:
 *           expression: "dw expression."
 *     </code>
 * <p>
 */
public class ValueProviderDefinitionDescriptorWriter extends ElementWriter<ValueProviderDefinitionDescriptor> {

    private final ValueProviderDefinitionDescriptor valueProvider;

    public ValueProviderDefinitionDescriptorWriter(ValueProviderDefinitionDescriptor valueProvider, YamlWriter yamlWriter, WriterOptions options) {
        super(valueProvider, yamlWriter, options);
        this.valueProvider = valueProvider;
    }

    @Override
    public void write() throws IOException {
        if (valueProvider == null) {
            return;
        }
        writeLocation();
        new HttpRequestDataExpressionDescriptorWriter(valueProvider.getRequest(), yamlWriter, options).write();
        addElementWithDWExpressionValueIfNotEmpty("script", valueProvider.getScript());
        writeItems(valueProvider);
        yamlWriter.addKeyValueLineIfNotEmpty("fqn", valueProvider.getFqn());
    }

    private void writeItems(ValueProviderDefinitionDescriptor valueProvider) throws IOException {
        String extraction = valueProvider.getItemsExtractionExpression();
        String valueExpression = valueProvider.getItemValueExpression();
        String displayName = valueProvider.getItemDisplayNameExpression();
        // The items block is skipped only when all three expressions are null; an empty string
        // still opens it.
        if (valueExpression == null &&
                extraction == null &&
                displayName == null) {
            return;
        }
        block("items", () -> {
            addElementWithDWExpressionValueIfNotEmpty("extraction", extraction);
            // The value expression is written as a plain key-value line under a value key, whereas
            // extraction and displayName go through the IfNotEmpty expression helper.
            if (valueExpression != null) {
                block("value", () -> yamlWriter.addKeyValueLine("expression", valueExpression));
            }
            addElementWithDWExpressionValueIfNotEmpty("displayName", displayName);
        });
    }
}
