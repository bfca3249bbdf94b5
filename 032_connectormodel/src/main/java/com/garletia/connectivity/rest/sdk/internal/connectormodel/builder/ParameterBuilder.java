/*
 * Gathers what is known about one connector parameter and turns it into a Parameter or, for part
 * parameters, a PartParameter. The type and external name are fixed at construction. Other
 * attributes arrive through chained setters that keep the current value when given null, and the
 * nested type, value-provider and metadata-key builders are exposed through getters so callers can
 * fill them in place. At build time, unset values are resolved: the display name is derived from
 * the external name, the identifier may come from an expression handler, the type falls back to
 * string, and the required and password flags get defaults.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.builder;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.TypeSchemaPool;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.metadata.MetadataKeyBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.resolver.valueprovider.ValueProviderBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.dw.ParameterIdentifierExpressionHandler;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.Parameter;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterType;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.PartParameter;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.PrimitiveTypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.TypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.util.NamingUtil;

import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.ObjectUtils;

public class ParameterBuilder {

  private final String externalName;
  private final ParameterType parameterType;
  private String parameterIdentifier;
  private String displayName;
  private String muleAlias;
  private String muleMetadataKeyId;
  /**
   * Created once with the builder and handed out by getTypeDefinitionBuilder, so callers configure
   * the type in place rather than replacing it.
   */
  private final TypeDefinitionBuilder typeDefinitionBuilder = new TypeDefinitionBuilder();
  private String description;
  /**
   * Boxed Booleans tell "never set" (null) apart from an explicit false; the build methods turn
   * null into a default.
   */
  private Boolean required;
  private String defaultValue;
  private Boolean password;
  private Boolean filePart;
  private final ValueProviderBuilder valueProviderExpressionBuilder = new ValueProviderBuilder();
  private Boolean ignored;
  private String summary;
  private final MetadataKeyBuilder metadataKeyBuilder = new MetadataKeyBuilder();


  /**
   * The type and external name must be non-null, or this throws NullPointerException; the
   * identifier may be null and can be resolved later by buildParameter.
   */
  public ParameterBuilder(ParameterType parameterType, String externalName, String parameterIdentifier) {
    Objects.requireNonNull(parameterType);
    Objects.requireNonNull(externalName);
    this.parameterType = parameterType;
    this.externalName = externalName;
    this.parameterIdentifier = parameterIdentifier;
  }

  public String getExternalName() {
    return externalName;
  }

  public String getParameterIdentifier() {
    return parameterIdentifier;
  }

  /**
   * As with every setter here, null keeps the current value, so an identifier cannot be cleared
   * back to null once it is set.
   */
  public ParameterBuilder parameterIdentifier(String parameterIdentifier) {
    this.parameterIdentifier = ObjectUtils.defaultIfNull(parameterIdentifier, this.parameterIdentifier);
    return this;
  }

  public ParameterType getParameterType() {
    return parameterType;
  }

  public Boolean isIgnored() {
    return ignored;
  }

  public Boolean isRequired() {
    return required;
  }

  public ParameterBuilder displayName(String displayName) {
    this.displayName = ObjectUtils.defaultIfNull(displayName, this.displayName);
    return this;
  }

  public TypeDefinitionBuilder getTypeDefinitionBuilder() {
    return typeDefinitionBuilder;
  }

  public ParameterBuilder description(String description) {
    this.description = ObjectUtils.defaultIfNull(description, this.description);
    return this;
  }

  public String getMuleAlias() {
    return muleAlias;
  }

  public String getMuleMetadataKeyId() {
    return muleMetadataKeyId;
  }

  public ParameterBuilder muleAlias(String muleAlias) {
    this.muleAlias = ObjectUtils.defaultIfNull(muleAlias, this.muleAlias);
    return this;
  }

  public ParameterBuilder muleMetadataKeyId(String muleMetadataKeyId) {
    this.muleMetadataKeyId = ObjectUtils.defaultIfNull(muleMetadataKeyId, this.muleMetadataKeyId);
    return this;
  }

  public ParameterBuilder required(Boolean required) {
    this.required = ObjectUtils.defaultIfNull(required, this.required);
    return this;
  }

  public ParameterBuilder defaultValue(String defaultValue) {
    this.defaultValue = ObjectUtils.defaultIfNull(defaultValue, this.defaultValue);
    return this;
  }

  public ParameterBuilder password(Boolean password) {
    this.password = ObjectUtils.defaultIfNull(password, this.password);
    return this;
  }

  public ParameterBuilder filePart(Boolean isFilePart) {
    this.filePart = ObjectUtils.defaultIfNull(isFilePart, this.filePart);
    return this;
  }

  /**
   * Writes the same field as filePart, so whichever of the two is called last with a non-null
   * value decides the flag.
   */
  public ParameterBuilder partType(Boolean isFilePart) {
    this.filePart = ObjectUtils.defaultIfNull(isFilePart, this.filePart);
    return this;
  }

  public ParameterBuilder ignored(Boolean ignored) {
    this.ignored = ObjectUtils.defaultIfNull(ignored, this.ignored);
    return this;
  }

  public ParameterBuilder summary(String summary) {
    this.summary = ObjectUtils.defaultIfNull(summary, this.summary);
    return this;
  }

  public ValueProviderBuilder getValueProviderBuilder() {
    return valueProviderExpressionBuilder;
  }

  public MetadataKeyBuilder getMetadataKeyBuilder() {
    return metadataKeyBuilder;
  }

  /**
   * An unset required becomes true and an unset password becomes false: required null gives true,
   * Boolean.FALSE gives false, and password null gives false. The nested value-provider and
   * metadata-key builders are built on each call.
   */
  public Parameter buildParameter(TypeSchemaPool typeSchemaPool, Optional<ParameterIdentifierExpressionHandler> parameterIdentifierExpressionHandlerOptional) {
    Parameter parameter = new Parameter(buildDisplayName(),
        externalName,
        buildParameterIdentifier(parameterIdentifierExpressionHandlerOptional),
        parameterType,
        buildParameterTypeDefinition(typeSchemaPool),
        muleAlias,
        description,
        required == null || required,
        defaultValue,
        password != null && password,
        valueProviderExpressionBuilder.build(),
        muleMetadataKeyId,
        null,
        null,
        null,
        summary,
        metadataKeyBuilder.build());

    return parameter;
  }

  /**
   * A null handler becomes an empty Optional, so the identifier is then left as set on the
   * builder, which may be null.
   */
  public Parameter buildParameter(TypeSchemaPool typeSchemaPool, ParameterIdentifierExpressionHandler parameterIdentifierExpressionHandler) {
    return buildParameter(typeSchemaPool, Optional.ofNullable(parameterIdentifierExpressionHandler));
  }

  /**
   * An explicit identifier always wins. Only when it is null and a handler is present is the
   * handler asked, using the external name and the TypeParam constant whose name equals
   * parameterType.toString(). If TypeParam has no constant of that name, valueOf throws
   * IllegalArgumentException. With no identifier and no handler, the result is null.
   */
  private String buildParameterIdentifier(Optional<ParameterIdentifierExpressionHandler> parameterIdentifierExpressionHandlerOptional) {
    String result = this.parameterIdentifier;
    if (this.parameterIdentifier == null) {
      if (parameterIdentifierExpressionHandlerOptional.isPresent()) {
        ParameterIdentifierExpressionHandler.TypeParam typeParam = ParameterIdentifierExpressionHandler.TypeParam.valueOf(this.parameterType.toString());
        result = parameterIdentifierExpressionHandlerOptional.get().evaluate(this.externalName, typeParam);
      }
    }
    return result;
  }

  /**
   * Only PART parameters are accepted, and any other type throws IllegalArgumentException. Unlike
   * buildParameter, this uses the identifier exactly as set, with no handler, and an unset
   * file-part flag becomes false.
   */
  public PartParameter buildPartParameter(TypeSchemaPool typeSchemaPool) {
    if (!parameterType.equals(ParameterType.PART)) {
      throw new IllegalArgumentException("Parameter type not supported. This is a bug.");
    }
    Objects.requireNonNull(typeDefinitionBuilder);

    return new PartParameter(parameterIdentifier,
        buildDisplayName(),
        externalName,
        buildParameterTypeDefinition(typeSchemaPool),
        description,
        filePart != null && filePart,
        summary);
  }

  /**
   * An explicitly set display name wins; otherwise it is derived from the external name.
   */
  private String buildDisplayName() {
    return displayName != null ? displayName : NamingUtil.makeNameFriendly(externalName);
  }

  /**
   * Each call builds a new type definition from the shared builder with the given pool. When that
   * builder reports it cannot build, a fresh builder is used instead, so the parameter's own
   * builder is left as it was.
   */
  private TypeDefinition buildParameterTypeDefinition(TypeSchemaPool typeSchemaPool) {
    if(this.typeDefinitionBuilder.canBuild()) {
      return this.typeDefinitionBuilder.build(typeSchemaPool, null);
    } else {
      // No type was defined for the parameter, so it falls back to a string
      return new TypeDefinitionBuilder()
          .primitive(PrimitiveTypeDefinition.PrimitiveType.STRING)
          .build(typeSchemaPool, null);
    }
  }

}
