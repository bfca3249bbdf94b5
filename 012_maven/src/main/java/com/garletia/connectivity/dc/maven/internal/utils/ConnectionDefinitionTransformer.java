package com.garletia.connectivity.dc.maven.internal.utils;

import com.garletia.connectivity.datacloud.api.model.DataCloudConnectionModel;
import com.garletia.connectivity.datacloud.api.model.DataCloudConnectionProviderModel;
import com.garletia.connectivity.datacloud.api.model.DataCloudConnectorModel;
import com.garletia.connectivity.datacloud.api.model.DataCloudMetadataKey;
import com.garletia.connectivity.datacloud.api.utils.DataCloudMetadataHelper;
import com.garletia.connectivity.linkweave.api.loader.WeaveTypeSimplifier;
import com.garletia.connectivity.linkweave.api.metadata.MetadataUtils;
import com.garletia.connectivity.linkweave.api.metadata.MetadataValueUtils;
import com.garletia.connectivity.linkweave.api.model.MetadataKey;
import com.garletia.connectivity.linkweave.api.model.connection.AuthenticationType;
import com.garletia.connectivity.linkweave.api.model.connection.oauth.OAuth2AuthenticationType;
import com.salesforce.dataconnectors.api.model.connection.Attribute;
import com.salesforce.dataconnectors.api.model.connection.ConnectionDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.ts.ArrayMetadataValue;
import org.mule.weave.v2.api.tooling.ts.DWMetadata;
import org.mule.weave.v2.api.tooling.ts.DWMetadataValue;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;

@NullMarked
public class ConnectionDefinitionTransformer {

  /**
   * These are the only semantic terms that can map to standard attribute types, and only for
   * non-OAuth2 connections.
   */
  private static final Set<String> SUPPORTED_STANDARD_ATTRIBUTES = Set.of(
      "username",
      "password"
  );

  private static final String NAMED_CREDENTIAL_STANDARD_ATTRIBUTE = "namedCredential";

  private final DataCloudConnectorModel connectorModel;

  /**
   * Creates a transformer that builds a {@code ConnectionDefinition} out of the given {@code ConnectorModel}.
   *
   * @param connectorModel the model to use to generate the connection definition. Non-null.
   */
  public ConnectionDefinitionTransformer(DataCloudConnectorModel connectorModel) {
    this.connectorModel = connectorModel;
  }

  /**
   * @return a {@code ConnectionDefinition} out of the given {@code ConnectorModel}.
   */
  public ConnectionDefinition getConnectionDefinition() {
    ConnectionDefinition.ConnectionDefinitionBuilder builder = ConnectionDefinition.builder()
        .name(connectorModel.getName())
        .label(connectorModel.getLabel())
        .releaseLevel(connectorModel.getReleaseLevel())
        .features(connectorModel.getFeatures())
        .accessCheck(connectorModel.getAccessCheck())
        .featuresConfig(connectorModel.getFeaturesConfig())
        .customErrorLabels(connectorModel.getCustomErrorLabels())
        .connectionAttributes(getConnectionAttributes(connectorModel));

    // Because && binds tighter than ||, this reads as "ingress is not blank, or egress is present
    // and not blank". The ingress value is dereferenced without a null check, so it must never be
    // null. When either one is set, both are written and the general description is left out.
    if (!connectorModel.getIngressDescription().isBlank() ||
        connectorModel.getEgressDescription() != null &&
        !connectorModel.getEgressDescription().isBlank()) {
      builder.ingressDescription(connectorModel.getIngressDescription())
          .egressDescription(connectorModel.getEgressDescription());
    } else {
      builder.description(connectorModel.getDescription());
    }

    return builder.build();
  }

  /**
   * Generate the set of Connection definition attributes based on the Object type defined on {@link
   * com.garletia.connectivity.datacloud.api.model.DataCloudConnectionProviderModel#getInputType()}
   *
   * @param connectorModel the connector model. Cannot be null.
   * @return the set of attributes that is part of the Connection definition.
   */
  private List<Attribute> getConnectionAttributes(DataCloudConnectorModel connectorModel) {

    // A connector with zero connections is rejected before any attributes are built.
    if (connectorModel.getConnections().isEmpty()) {
      throw new IllegalStateException("DC Connectors should have at least one connection.");
    }

    ArrayList<Attribute> result = new ArrayList<>();

    for (DataCloudConnectionModel connectionModel : connectorModel.getConnections()) {

      // This is checked here because getObjectType and the auth type lookup below both dereference
      // the provider model.
      if (connectionModel.getConnectionProviderModel() == null) {
        throw new IllegalStateException("DC Connector's connection provider model should not be null.");
      }

      ObjectType inputType = getObjectType(connectionModel);

      if (inputType.getProperties() == null) {
        continue;
      }

      for (KeyValuePairType field : inputType.getProperties()) {

        if (isIgnoredField(field)) {
          continue;
        }

        Attribute attribute;

        AuthenticationType authType = connectionModel.getConnectionProviderModel()
            .getAuthenticationType();

        // Under OAuth2, a field tagged with the secretToken semantic term becomes a
        // namedCredential attribute. The field's own name, label and other metadata are dropped.
        if (authType instanceof OAuth2AuthenticationType &&
            DataCloudMetadataHelper.hasSemanticTerm(field, "secretToken")) {
          attribute = Attribute.builder()
              .name(NAMED_CREDENTIAL_STANDARD_ATTRIBUTE)
              .type(NAMED_CREDENTIAL_STANDARD_ATTRIBUTE)
              .build();
        } else if ((!(authType instanceof OAuth2AuthenticationType)) && isStandardAttribute(field)) {
          // isStandardAttribute already required one of these terms, so this throw is only reached
          // if hasSemanticTerm answers differently between the two calls. Set.of has no fixed
          // iteration order, so which term is found first is not guaranteed.
          String standardAttribute = SUPPORTED_STANDARD_ATTRIBUTES.stream()
              .filter(a -> DataCloudMetadataHelper.hasSemanticTerm(field, a))
              .findFirst()
              .orElseThrow(() -> new IllegalStateException("No semantic term was found"));
          attribute = Attribute.builder()
              .name(field.getKeyName())
              .type(standardAttribute)
              .build();
        } else {
          attribute = Attribute.builder()
              .name(field.getKeyName())
              .label(DataCloudMetadataHelper.getFieldLabel(field))
              .tooltip(DataCloudMetadataHelper.getFieldHelpText(field))
              .dataType(DataCloudMetadataHelper.dataTypeFromMetadataType(field))
              .secure(DataCloudMetadataHelper.isFieldSecure(field))
              .required(!field.isOptionalKey())
              .defaultValue(getFieldDefaultValue(field))
              .hidden(MetadataUtils.isHidden(field))
              .pattern(DataCloudMetadataHelper.getFieldPattern(field))
              .masked(DataCloudMetadataHelper.isMasked(field))
              .accessCheck(DataCloudMetadataHelper.getFieldAccessCheck(field))
              .build();
        }
        result.add(attribute);
      }
    }

    return result;
  }

  /**
   * Tells if the field maps to a supported standard attribute: it has one of the supported
   * semantic terms as its only semantic term and carries no label or help text metadata.
   *
   * @param field the field to analyze. Cannot be null.
   * @return true if the field is a standard attribute. False otherwise.
   */
  private boolean isStandardAttribute(KeyValuePairType field) {
    return SUPPORTED_STANDARD_ATTRIBUTES.stream().anyMatch(a -> {

      if (!DataCloudMetadataHelper.hasSemanticTerm(field, a)) {
        return false;
      }

      boolean hasSingleSemanticTerm = false;

      // The DC semantic terms list is checked first. The generic list is consulted only when the
      // DC list is missing, is not an array, or does not hold exactly one element. For example, DC
      // terms ["username", "password"] with generic terms ["username"] still count as single.
      Optional<DWMetadata> dcSemanticTermsOpt = field.getValue()
          .getTypeMetadata(DataCloudMetadataKey.DC_SEMANTIC_TERMS.getKey());
      if (dcSemanticTermsOpt.isPresent()) {
        DWMetadataValue dcSemanticTermsValue = dcSemanticTermsOpt.get().getValue();
        if (dcSemanticTermsValue instanceof ArrayMetadataValue dcArray) {
          hasSingleSemanticTerm = dcArray.getElements().length == 1;
        }
      }

      if (!hasSingleSemanticTerm) {
        Optional<DWMetadata> semanticTermsOpt = field.getValue()
            .getTypeMetadata(MetadataKey.SEMANTIC_TERMS.getKey());
        if (semanticTermsOpt.isPresent()) {
          DWMetadataValue semanticTermsValue = semanticTermsOpt.get().getValue();
          if (semanticTermsValue instanceof ArrayMetadataValue array) {
            hasSingleSemanticTerm = array.getElements().length == 1;
          }
        }
      }

      // A label or help text on the field keeps it a custom attribute, so that metadata reaches
      // the definition instead of being replaced by the standard type.
      boolean hasMetadataLabelOrHelp =
          DataCloudMetadataHelper.getMetadataFromField(field, MetadataKey.LABEL.getKey())
              .isPresent()
              || DataCloudMetadataHelper.getMetadataFromField(field, MetadataKey.HELP_TEXT.getKey())
              .isPresent();

      return hasSingleSemanticTerm && !hasMetadataLabelOrHelp;
    });
  }

  /**
   * Extract the default value of a field if the metadata exists.
   *
   * @param field the field from which to extract the default value metadata. Cannot be null.
   * @return the default value of a field from the metadata. if the metadata exists. Null
   * otherwise.
   */
  private @Nullable String getFieldDefaultValue(KeyValuePairType field) {
    // Returns null when the field has no default value metadata, so the attribute is left without
    // a default.
    return DataCloudMetadataHelper.getMetadataFromField(field, MetadataKey.DEFAULT_VALUE.getKey())
        .map(metadata -> MetadataValueUtils.asString(metadata, MetadataKey.DEFAULT_VALUE.getKey()))
        .orElse(null);
  }

  /**
   * Tells if the field must be ignored or not according to the information on the
   * field metadata.
   *
   * @param field the field to analyze. Cannot be null.
   * @return true if the field must be ignored. False otherwise.
   */
  private boolean isIgnoredField(KeyValuePairType field) {
    // Only the presence of the ignore metadata matters; its value is never read.
    return DataCloudMetadataHelper.getMetadataFromField(field, DataCloudMetadataKey.IGNORE.getKey())
        .isPresent();
  }

  /**
   * Extract the Object type defined by {@link
   * com.garletia.connectivity.datacloud.api.model.DataCloudConnectionProviderModel#getInputType()}
   *
   * @param connectionModel the connection model from which to extract the object type. Cannot be
   *                        null.
   * @return the object type from the connection model.
   */
  private static ObjectType getObjectType(DataCloudConnectionModel connectionModel) {
    DataCloudConnectionProviderModel connectionProviderModel =
        connectionModel.getConnectionProviderModel();

    DWType rawInputType = connectionProviderModel.getInputType().getDataType();
    // The simplifier runs only when the declared type is not already an object. If the result is
    // still not an ObjectType, the build fails and the error names the connection.
    if (!(rawInputType instanceof ObjectType)) {
      rawInputType = WeaveTypeSimplifier.simplifyWeaveType(
          connectionProviderModel.getInputType().getDataType());
    }
    if (!(rawInputType instanceof ObjectType)) {
      throw new IllegalStateException(
          String.format("Expected Connection input type to be an object type (Connection : %s) ",
              connectionModel.getName()));
    }
    return (ObjectType) rawInputType;
  }
}
