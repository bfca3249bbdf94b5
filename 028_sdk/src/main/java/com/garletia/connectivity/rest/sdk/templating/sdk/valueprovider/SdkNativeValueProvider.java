package com.garletia.connectivity.rest.sdk.templating.sdk.valueprovider;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.valueprovider.ValueProviderDefinition;
import com.garletia.connectivity.rest.sdk.templating.JavaTemplateEntity;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.templating.exception.TemplatingException;
import com.garletia.connectivity.rest.sdk.templating.sdk.resolver.SdkResolverTemplate;
import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.TypeName;

import java.nio.file.Path;

/**
 * A template that wraps the ValueProvider reference to a native(s) SDK value provider.
 * <p>
 * It does not produce templates for this class as the implementation for this resolver is done through a SDK class.
 * </p>
 */
public class SdkNativeValueProvider extends JavaTemplateEntity implements SdkResolverTemplate {

    private final ValueProviderDefinition valueProviderDefinition;

    public SdkNativeValueProvider(Path outputDir,
                                  ConnectorModel connectorModel,
                                  ValueProviderDefinition valueProviderDefinition,
                                  RestSdkRunConfiguration runConfiguration) {
        super(outputDir, connectorModel, runConfiguration);
        this.valueProviderDefinition = valueProviderDefinition;
    }

    /**
     * Nothing is written to the output directory. The referenced SDK class is used as it is, and
     * only getTypeName exposes it.
     */
    @Override
    public void applyTemplates() throws TemplatingException {
        // Native references do not produce templates
    }

    @Override
    public TypeName getTypeName() {
        // Surrounding whitespace is trimmed because bestGuess rejects names it cannot parse. It
        // treats the first capitalized segment as the top-level class, so
        // "org.example.Outer.Inner" yields nested class Inner of Outer.
        return ClassName.bestGuess(valueProviderDefinition.getFqn().trim());
    }
}
