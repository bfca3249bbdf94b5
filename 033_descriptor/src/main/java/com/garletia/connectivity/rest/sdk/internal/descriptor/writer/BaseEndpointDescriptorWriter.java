/*
 * Writes an endpoint descriptor's YAML in this order: location, then either an operationId or a
 * method plus path depending on the concrete subtype, then an overrides block. Overrides are
 * written only when hasAnyOverride finds content. Inside them the body comes first, followed by
 * headers, query parameters and URI parameters, and each parameter is delegated to
 * OverridesParameterDescriptorWriter.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.writer;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.BaseEndpointDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.FieldDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.MethodPathBaseEndpointDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OperationIdBaseEndpointDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OverrideResolverDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OverridesBodyDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OverridesParameterDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OverridesRequestDescriptor;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

import org.apache.commons.collections.CollectionUtils;

public class BaseEndpointDescriptorWriter extends ElementWriter<BaseEndpointDescriptor> {

  private final BaseEndpointDescriptor baseEndpointDescriptor;

  public final static String OVERRIDE_RESOLVER = "overrideResolver";
  public final static String SCHEMA = "schema";

  public final static String OPERATION_ID = "operationId";

  public final static String METHOD = "method";
  public final static String PATH = "path";
  public final static String OVERRIDES = "overrides";
  public final static String HEADERS = "headers";
  public final static String QUERY_PARAMETERS = "queryParameters";
  public final static String URI_PARAMETERS = "uriParameters";
  public final static String BODY = "body";

  public BaseEndpointDescriptorWriter(BaseEndpointDescriptor baseEndpointDescriptor, YamlWriter yamlWriter,
                                      WriterOptions options) {
    super(baseEndpointDescriptor, yamlWriter, options);
    this.baseEndpointDescriptor = baseEndpointDescriptor;
  }

  /**
   * A body counts as an override when it has a resolver or any non-null field list, even an empty
   * one, while parameter lists must be non-empty. For example, a body whose only content is an
   * empty field list still makes the overrides and body keys appear.
   */
  private boolean hasAnyOverride(OverridesRequestDescriptor overrides) {
    return
        (overrides.getHeader() != null && !overrides.getHeader().isEmpty()) ||
            (overrides.getQueryParameter() != null && !overrides.getQueryParameter().isEmpty()) ||
            (overrides.getUriParameter() != null && !overrides.getUriParameter().isEmpty()) ||
            (overrides.getBody() != null &&
                (overrides.getBody().getOverrideResolver() != null
                    || overrides.getBody().getFieldDescriptors() != null));
  }

  private void writeOverrideList(String key, List<OverridesParameterDescriptor> overrides) throws IOException {
    // CollectionUtils.isEmpty treats null and empty alike, so neither case writes a key.
    if (CollectionUtils.isEmpty(overrides)) {
      return;
    }
    block(key, () -> {
      for (OverridesParameterDescriptor overridesParameterDescriptor : overrides) {
        new OverridesParameterDescriptorWriter(overridesParameterDescriptor, yamlWriter, options).write();
      }
    });
  }

  @Override
  public void write() throws IOException {
    if (baseEndpointDescriptor == null) {
      return;
    }

    // Unlike the nested writers, this one writes the endpoint's keys at the current level without
    // a wrapping block, so any enclosing key must come from outside.
    writeLocation();

    writeImplementationSpecificValues();

    writeOverrides();
  }

  private void writeImplementationSpecificValues() throws IOException {

    // Only these two subtypes are accepted. Any other subclass fails with a RuntimeException
    // instead of writing an endpoint with no identifier.
    if (baseEndpointDescriptor instanceof OperationIdBaseEndpointDescriptor) {
      yamlWriter.addKeyValueLine(OPERATION_ID, ((OperationIdBaseEndpointDescriptor) baseEndpointDescriptor).getOperationId());
    } else if (baseEndpointDescriptor instanceof MethodPathBaseEndpointDescriptor) {
      MethodPathBaseEndpointDescriptor methodPathBaseEndpointDescriptor =
          (MethodPathBaseEndpointDescriptor) baseEndpointDescriptor;

      yamlWriter.addKeyValueLine(METHOD, methodPathBaseEndpointDescriptor.getMethod());
      yamlWriter.addKeyValueLine(PATH, methodPathBaseEndpointDescriptor.getPath());
    } else {
      throw new RuntimeException("This should have not happened, either it's operationId based or method+path");
    }
  }

  private void writeOverrides() throws IOException {

    OverridesRequestDescriptor overrides = baseEndpointDescriptor.getOverrides();
    // The overrides key is skipped both when there are no overrides and when every part of them is
    // empty.
    if (overrides == null || !hasAnyOverride(overrides)) {
      return;
    }

    block(OVERRIDES, () -> {

      // The overrides carry their own location, which is passed explicitly here instead of using
      // the endpoint's.
      writeLocation(overrides.getLocation());

      writeBodyOverrides(overrides.getBody());

      writeOverrideList(HEADERS, overrides.getHeader());

      writeOverrideList(QUERY_PARAMETERS, overrides.getQueryParameter());

      writeOverrideList(URI_PARAMETERS, overrides.getUriParameter());
    });
  }

  private void writeBodyOverrides(OverridesBodyDescriptor body) throws IOException {
    if (body == null) {
      return;
    }
    block(BODY, () -> {
      writeLocation(body.getLocation());

      if (CollectionUtils.isNotEmpty(body.getFieldDescriptors())) {
        // OverridesBodyDescriptorWriter runs only if at least one field has non-null value
        // providers. Fields that only have resolvers are written by writeBodyFieldOverrides below.
        boolean valueProvidersAux = body.getFieldDescriptors().stream()
            .anyMatch(fD -> !Objects.isNull(fD.getValueProviders()));
        if (valueProvidersAux) {
          new OverridesBodyDescriptorWriter(body, yamlWriter, options).write();
        }
      }
      OverrideResolverDescriptor overrideResolver = body.getOverrideResolver();
      if (overrideResolver != null) {
        block(OVERRIDE_RESOLVER, () -> {
          // This resolver gets a new WriterOptions built with false instead of this writer's
          // options, unlike the per-field resolvers in writeBodyFieldOverrides.
          new OverrideResolverDescriptorWriter(overrideResolver, yamlWriter, new WriterOptions(false)).write();
        });
        // The per-field resolver schema is written only when the body itself has a resolver.
        // Without one, fields appear only through the value-provider path above.
        writeBodyFieldOverrides(yamlWriter, body.getFieldDescriptors());
      }
    });
  }

  private void writeBodyFieldOverrides(YamlWriter yamlWriter, List<FieldDescriptor> fieldDescriptors) throws IOException {
    if (fieldDescriptors == null || fieldDescriptors.isEmpty()) {
      return;
    }
    block(SCHEMA, () -> {
      for (FieldDescriptor fieldDescriptor : fieldDescriptors) {
        // Every field gets an overrideResolver block whether or not its resolver is null, and the
        // delegated writer receives that value as is.
        block(fieldDescriptor.getParamName(), () -> {
          block(OVERRIDE_RESOLVER, () -> {
            new OverrideResolverDescriptorWriter(fieldDescriptor.getOverrideResolver(), yamlWriter, options).write();
          });
        });
      }
    });
  }
}
