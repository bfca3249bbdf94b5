/*
 * Turns sample-data resolver descriptors into resolver expressions that yield SampleDataDefinition
 * objects. For a reference descriptor, its declaration's definition is built and handed to
 * ConnectorResolverBuilder. For an inline definition, the sample data comes from its result
 * request and transform script. A "same operation" definition is instead derived from the
 * operation or trigger it belongs to. That gives an HTTP request with the same path and method,
 * bindings for parameters, and a script that selects paginated results or the trigger's first
 * item.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.resolver.sampledata;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorOperation;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.HTTPMethod;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.resolver.ConnectorDataExpressionBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.resolver.ConnectorResolverBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.dataexpression.httprequest.HttpRequestBinding;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.dataexpression.httprequest.HttpRequestDataExpression;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.dataexpression.script.DwScriptDataExpression;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.expression.DataWeaveExpression;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.generic.Argument;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.Parameter;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterType;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.resolver.ResolverExpression;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.sampledata.SampleDataDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.trigger.Trigger;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.resolvers.ResolverDefinitionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.resolvers.ResolverExpressionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.resolvers.ResolverReferenceDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.sampledata.SampleDataDefinitionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.sampledata.SampleDataSameOperationDefinitionDescriptor;

import java.util.List;
import java.util.stream.Collectors;

public class ConnectorSampleDataBuilder {

  private final ConnectorResolverBuilder connectorResolverBuilder;
  private final ConnectorDataExpressionBuilder connectorDataExpressionBuilder;

  public ConnectorSampleDataBuilder() {
    connectorResolverBuilder = new ConnectorResolverBuilder();
    connectorDataExpressionBuilder = new ConnectorDataExpressionBuilder();
  }


  /**
   * A null descriptor returns null. For the same-operation case, an operation takes precedence
   * over a trigger when both are supplied.
   */
  public ResolverExpression<SampleDataDefinition> buildSampleData(ResolverExpressionDescriptor<SampleDataDefinitionDescriptor> sampleDataExpressionDescriptor,
                                                                  ConnectorOperation connectorOperation,
                                                                  Trigger trigger) {
    if (sampleDataExpressionDescriptor == null) {
      return null;
    }
    if (sampleDataExpressionDescriptor instanceof ResolverReferenceDescriptor) {
      // The generic cast is unchecked; only the raw type is verified by the instanceof test above.
      ResolverReferenceDescriptor<SampleDataDefinitionDescriptor> resolverReference =
          (ResolverReferenceDescriptor<SampleDataDefinitionDescriptor>) sampleDataExpressionDescriptor;
      return connectorResolverBuilder.buildResolverReference(resolverReference,
                                                             buildSampleDataDefinition(resolverReference.getDeclaration()
                                                                 .getDefinition()));
    }
    if (sampleDataExpressionDescriptor instanceof ResolverDefinitionDescriptor) {
      // This assumes every ResolverDefinitionDescriptor reaching this point is also a
      // SampleDataDefinitionDescriptor; any other kind fails the cast with ClassCastException.
      SampleDataDefinitionDescriptor definition =
          (SampleDataDefinitionDescriptor) sampleDataExpressionDescriptor;
      if (definition instanceof SampleDataSameOperationDefinitionDescriptor) {
        if (connectorOperation != null) {
          return buildSampleDataSameOperationDefinition(connectorOperation);
        }
        if (trigger != null) {
          return buildSampleDataSameOperationDefinition(trigger);
        }
        // Reached only when a same-operation definition is given with neither an operation nor a
        // trigger to copy the request from.
        throw new IllegalArgumentException("SampleData target not supported. This is a bug.");
      }
      return buildSampleDataDefinition(definition);
    }
    throw new IllegalArgumentException("ResolverExpressionDescriptor not supported, this is a bug.");
  }

  private SampleDataDefinition buildSampleDataSameOperationDefinition(ConnectorOperation connectorOperation) {
    // The transform stays null unless the operation paginates; in that case the pagination
    // response expression becomes the sample data's script.
    DwScriptDataExpression paginationExpression = null;
    if (connectorOperation.hasPagination()) {
      paginationExpression =
          new DwScriptDataExpression(connectorOperation.getPagination().getPaginationResponseExpression());
    }
    return new SampleDataDefinition(new HttpRequestDataExpression(connectorOperation.getPath(),
                                                                  connectorOperation.getHttpMethod(),
                                                                  buildBindings(connectorOperation)),
                                    paginationExpression);
  }

  /**
   * Unlike the operation case, a trigger always gets a transform, which reduces its items
   * expression to the first item.
   */
  private SampleDataDefinition buildSampleDataSameOperationDefinition(Trigger trigger) {
    return new SampleDataDefinition(new HttpRequestDataExpression(trigger.getOperation().getPath(),
                                                                  trigger.getOperation().getHttpMethod(),
                                                                  buildTriggerBindings(trigger)),
                                    new DwScriptDataExpression(getExpressionForFirstItem(trigger.getItemsExpression())));
  }

  /**
   * Strips the #[ ] wrapper only when both markers are present and then indexes the first element.
   * For example, "#[payload.items]" becomes "(payload.items)[0]", and "payload" becomes
   * "(payload)[0]".
   */
  private String getExpressionForFirstItem(String expression) {
    if (expression.startsWith("#[") && expression.endsWith("]"))
      expression = expression.substring(2, expression.length() - 1);
    return "(" + expression + ")[0]";
  }

  private HttpRequestBinding buildTriggerBindings(Trigger trigger) {
    // No bindings at all means no binding object. Otherwise each of the URI, query and header
    // lists may be empty.
    if (trigger.getParameterBindings() == null || trigger.getParameterBindings().isEmpty())
      return null;
    return new HttpRequestBinding(buildTriggerArguments(trigger, ParameterType.URI),
                                  buildTriggerArguments(trigger, ParameterType.QUERY),
                                  buildTriggerArguments(trigger, ParameterType.HEADER));
  }

  /**
   * Trigger bindings keep the expression declared on the binding, while operation arguments are
   * derived from the parameter name.
   */
  private List<Argument> buildTriggerArguments(Trigger trigger, ParameterType parameterType) {
    return trigger.getParameterBindings().stream()
        .filter(x -> x.getParameterType().equals(parameterType))
        .map(x -> buildArgument(x.getName(), x
            .getExpression()))
        .collect(Collectors.toList());
  }

  /**
   * Returns null only when none of the three parameter groups has a required member.
   */
  private HttpRequestBinding buildBindings(ConnectorOperation connectorOperation) {
    // Only mandatory parameters are bound
    List<Parameter> requiredUriParams = getRequiredParameters(connectorOperation.getUriParameters());
    List<Parameter> requiredQueryParams = getRequiredParameters(connectorOperation.getQueryParameters());
    List<Parameter> requiredHeaders = getRequiredParameters(connectorOperation.getHeaders());
    if (requiredUriParams.isEmpty() && requiredQueryParams.isEmpty() && requiredHeaders.isEmpty())
      return null;

    return new HttpRequestBinding(buildArguments(requiredUriParams, ParameterType.URI),
                                  buildArguments(requiredQueryParams, ParameterType.QUERY),
                                  buildArguments(requiredHeaders, ParameterType.HEADER));
  }

  private List<Parameter> getRequiredParameters(List<Parameter> parameterList) {
    return parameterList.stream().filter(Parameter::isRequired).collect(Collectors.toList());
  }

  /**
   * Every argument references the incoming value of the same parameter in the same group, so the
   * sample request reuses the values supplied to the operation.
   */
  private List<Argument> buildArguments(List<Parameter> parameters, ParameterType parameterType) {
    return parameters.stream()
        .map(x -> buildArgument(x.getExternalName(), parameterType))
        .collect(Collectors.toList());
  }

  /**
   * The expression is the group's accessor name, a dot, then the external name. A required query
   * parameter named limit therefore maps to "<query accessor>.limit".
   */
  private Argument buildArgument(String externalName, ParameterType parameterType) {
    return buildArgument(externalName,
                         String.format("%s.%s", parameterType.getAccessorName(), externalName));
  }

  private Argument buildArgument(String externalName, String expression) {
    return new Argument(externalName, new DataWeaveExpression(expression));
  }

  /**
   * The descriptor's result becomes the HTTP request expression and its transform becomes the
   * script; both conversions are delegated to ConnectorDataExpressionBuilder.
   */
  private SampleDataDefinition buildSampleDataDefinition(SampleDataDefinitionDescriptor sampleDataDefinitionDescriptor) {
    return new SampleDataDefinition(connectorDataExpressionBuilder
        .buildHttpRequestDataExpression(sampleDataDefinitionDescriptor.getResult()),
                                    connectorDataExpressionBuilder
                                        .buildScriptDataExpression(sampleDataDefinitionDescriptor.getTransform()));
  }

}
