/*
 * Subclass of the connector model's ConnectorOperation, with the same simple name but in the
 * operation package. It adds no fields or methods and only re-exposes the two parent constructors.
 * The full constructor forwards every argument to the parent in the same order. The protected
 * short constructor, taking only the internal name, private flag and fqn, is the one
 * ConnectorNativeOperation calls.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.operation;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.HTTPMethod;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.QueryParamArrayFormat;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.body.Body;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.documentation.Documentation;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.pagination.Pagination;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.AuxiliarParameter;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.Parameter;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterBinding;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.ConnectorSecurityScheme;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.TypeDefinition;
import java.util.List;

/**
 * An operation of the generated connector, as the fluent builders make it.
 */
public class ConnectorOperation extends com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorOperation {

  /**
   * Arguments go to super by position in exactly the same order. Adding or reordering a parameter
   * means changing both lists together. Neighbouring arguments of the same type, such as path and
   * alias or the boolean run from ignored to refined, would otherwise be swapped with no compile
   * error.
   */
  public ConnectorOperation(String internalName, String displayName, String description, String summary, String path, String alias, List<String> baseUris, HTTPMethod httpMethod, List<Parameter> uriParameters, List<Parameter> queryParameters, List<Parameter> headers, List<AuxiliarParameter> parameters, List<ParameterBinding> requestBindings, List<ParameterBinding> responseBindings, Body body, TypeDefinition inputMetadata, TypeDefinition outputMetadata, String muleOutputResolver, List<ConnectorSecurityScheme> securitySchemes, String alternativeBaseUri, Pagination pagination, Boolean skipOutputTypeValidation, Boolean voidOperation, QueryParamArrayFormat queryParamArrayFormat, boolean ignored, boolean privateOperation, boolean adapter, boolean sidecar, String fqn, boolean refined, boolean forcedOutputSchema, Documentation documentation) {
    super(internalName, displayName, description, summary, path, alias, baseUris, httpMethod, uriParameters, queryParameters, headers, parameters, requestBindings, responseBindings, body, inputMetadata, outputMetadata, muleOutputResolver, securitySchemes, alternativeBaseUri, pagination, skipOutputTypeValidation, voidOperation, queryParamArrayFormat, ignored, privateOperation, adapter, sidecar, fqn, refined, forcedOutputSchema, documentation);
  }

  /**
   * Protected, so only subclasses and classes in this package can call it; it sets only the
   * internal name, private flag and fqn through the parent.
   */
  protected ConnectorOperation(String internalName, boolean privateOperation, String fqn) {
    super(internalName, privateOperation, fqn);
  }
}
