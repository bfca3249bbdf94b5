/*
 * Produces the metadata type for a JSON schema in which one object, found by a selector, is
 * widened with custom fields fetched at runtime. resolveType reads the static schema and runs the
 * selector over it to find the custom-field object and its recorded location. It intersects that
 * object with the type loaded from the custom-field schema. It then reloads the static schema with
 * that location traced and substitutes the merged type there. The returned type has its metadata
 * format overwritten by reflection.
 */
package com.garletia.connectivity.rest.commons.api.datasense.metadata.common;

import com.garletia.connectivity.rest.commons.internal.metadatamodel.RestJsonTypeLoader;
import com.garletia.connectivity.rest.commons.internal.metadatamodel.RestJsonTypeLoaderConfiguration;
import com.garletia.connectivity.rest.commons.internal.util.MetadataUtils;
import com.garletia.connectivity.rest.commons.internal.util.RestSdkUtils;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.mule.metadata.api.annotation.MetadataFormatPropertiesAnnotation;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.impl.BaseMetadataType;
import org.mule.metadata.message.api.el.TypeBindings;
import org.mule.runtime.api.exception.MuleRuntimeException;
import org.mule.runtime.api.i18n.I18nMessageFactory;
import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService;

public class TypeParameterResolverUtil {

  public static MetadataType resolveType(ExpressionLanguageMetadataService expressionLanguageMetadataService,
                                         String customFieldSchema, String selector, String schemaPath,
                                         MetadataFormat metadataFormat) {
    String schemaContent = RestSdkUtils.readSchema(TypeParameterResolverUtil.class.getClassLoader(),
                                                   RestSdkUtils.makeRelativePath(schemaPath));
    MetadataType customFieldMetadataType = findCustomField(schemaContent, selector, expressionLanguageMetadataService);
    // The custom-field object must carry a format-properties annotation with a customFieldLocation
    // entry; without the annotation, get() throws NoSuchElementException.
    String customFieldLocation = ((MetadataFormatPropertiesAnnotation) customFieldMetadataType.getAnnotation(
                                                                                                            MetadataFormatPropertiesAnnotation.class)
                                                                                                                .get())
                                                                                                                    .getValue()
                                                                                                                    .get("customFieldLocation");

    MetadataType customFieldsType = new RestJsonTypeLoader(customFieldSchema)
        .load(null)
        .get();
    // The intersection of the static object type and the fetched custom-field type yields one type
    // carrying both.
    MetadataType extendedArgumentMetadataType =
        expressionLanguageMetadataService.intersect(Arrays.asList(customFieldMetadataType, customFieldsType));

    // A single entry, so the traced location is the only place replaced in the reloaded schema.
    Map<String, MetadataType> substitutions = Collections.singletonMap(customFieldLocation, extendedArgumentMetadataType);

    // Reloaded with custom-field and sub-schema location tracing, so the substitution can find the
    // location recorded in the first pass.
    MetadataType schemaMetadataType = loadSchema(schemaPath, RestJsonTypeLoaderConfiguration.builder()
        .traceCustomFieldLocation()
        .customField(customFieldLocation)
        .traceSubSchemaLocation()
        .build(), metadataFormat);

    MetadataType result = setMetadataFormat(expressionLanguageMetadataService.substitute(schemaMetadataType, substitutions),
                                            metadataFormat);
    return result;
  }

  private static MetadataType findCustomField(String schemaContent, String selector,
                                              ExpressionLanguageMetadataService expressionLanguageMetadataService) {
    RestJsonTypeLoader restJsonTypeLoader =
        new RestJsonTypeLoader(schemaContent, RestJsonTypeLoaderConfiguration.builder().traceCustomFieldLocation().build());
    // Loaded under the type id "id"; a failed load leaves the payload type null.
    MetadataType payloadType = restJsonTypeLoader.load("id").orElse(null);

    // Warnings and errors from running the selector are discarded; a selector that yields no
    // object shows up only as the get() failure below.
    MetadataType customField = expressionLanguageMetadataService.getOutputType(TypeBindings.builder()
        .addBinding("payload", payloadType).build(), selector, new ExpressionLanguageMetadataService.MessageCallback() {

          @Override
          public void warning(String message, ExpressionLanguageMetadataService.MessageLocation location) {}

          @Override
          public void error(String message, ExpressionLanguageMetadataService.MessageLocation location) {}
        });
    return MetadataUtils.findObjectLocation(customField).get();
  }

  private static MetadataType loadSchema(String schemaPath, RestJsonTypeLoaderConfiguration configuration,
                                         MetadataFormat metadataFormat) {
    return RestSdkUtils.loadJsonSchema(schemaContent -> new RestJsonTypeLoader(schemaContent, configuration),
                                       TypeParameterResolverUtil.class.getClassLoader(), schemaPath, metadataFormat);
  }

  /**
   * Overwrites the private metadataFormat field of BaseMetadataType on the given instance and
   * returns that same instance; a type that does not extend BaseMetadataType, or blocked
   * reflective access, is reported as MuleRuntimeException.
   */
  public static MetadataType setMetadataFormat(MetadataType metadataType, MetadataFormat newMetadataFormat) {
    try {
      Field metadataFormatField = BaseMetadataType.class.getDeclaredField("metadataFormat");
      metadataFormatField.setAccessible(true);
      metadataFormatField.set(metadataType, newMetadataFormat);
      return metadataType;
    } catch (Exception e) {
      throw new MuleRuntimeException(I18nMessageFactory.createStaticMessage("Error while setting metadata format"), e);
    }
  }
}
