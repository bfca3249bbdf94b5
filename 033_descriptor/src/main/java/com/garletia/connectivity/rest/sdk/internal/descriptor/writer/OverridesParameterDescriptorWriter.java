package com.garletia.connectivity.rest.sdk.internal.descriptor.writer;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.MetadataKeyDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OverridesParameterDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.valueprovider.ValueProviderDefinitionDescriptor;

import java.io.IOException;

/**
 * Parameter override descriptor writer that writes to a yaml string a OverridesParameterDescriptor instance.For example:
 * <code>
 *  overrides:
 *   queryParameterName:
 *     valueProvider:
 *       kind: inline
 *       request:
 *         path: /roles
 *         method: get
 *         outputMediaType: application/json
 *         binding:
 *           uriParameters:
 *             user: super
 *           queryParameters:
 *             permission: "backend": "write"
 *       script: |
 *             %dw 2.0
 *             output application/json --- payload
 *       items:
 *         value:
 *           expression: payload
 *     metadataKey:
 *       kind:
 *         script: |
 *           %dw 2.0
 *           output application/java
 *           var result={"test": {"test": payload.test}} as Object
 *           var metadata = payload as Object
 *           ---
 *           metadata default result
 * </code>
 */
public class OverridesParameterDescriptorWriter extends ElementWriter<OverridesParameterDescriptor> {

    private final OverridesParameterDescriptor override;

    public OverridesParameterDescriptorWriter(OverridesParameterDescriptor override, YamlWriter yamlWriter, WriterOptions options) {
        super(override, yamlWriter, options);
        this.override = override;
    }

    /**
     * A null override writes nothing. Otherwise one block keyed by the parameter name holds its
     * location, then an optional valueProvider, then an optional metadataKey.
     */
    @Override
    public void write() throws IOException {
        if (override == null) {
            return;
        }
        block(override.getParamName(), () -> {
            writeLocation();
            // A null provider passes the cast and skips the block. Any other provider type throws
            // ClassCastException.
            ValueProviderDefinitionDescriptor valueProvider = (ValueProviderDefinitionDescriptor) override.getValueProvider();
            if (valueProvider != null) {
                block("valueProvider", () -> {
                    // Written ahead of the definition, so kind is the first key of valueProvider.
                    yamlWriter.addKeyValueLine("kind", "inline");
                    new ValueProviderDefinitionDescriptorWriter(valueProvider, yamlWriter, options).write();
                });
            }
            MetadataKeyDescriptor metadataKey = override.getMetadataKey();
            if (metadataKey != null) {
                // Only the key's kind is written; nothing else from the metadata key appears.
                block("metadataKey", () ->
                        yamlWriter.addKeyValueLine("kind", metadataKey.getKind()));
            }

        });
    }
}
