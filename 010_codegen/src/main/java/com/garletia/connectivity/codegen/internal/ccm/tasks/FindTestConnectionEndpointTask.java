/*
 * Scans every operation of every endpoint in the API held by the ApiContext, pairing each
 * operation with its endpoint, and returns a pair that can be called without supplying required
 * input. A pair qualifies when the operation has no requests and its endpoint has no parameters,
 * or when the operation has a 2xx response and everything it and its endpoint declare is optional,
 * with no URI parameters at all. If nothing qualifies, doTranslate throws a
 * CodegenFailureException, and handleFailure answers that failure with an empty Optional.
 */
package com.garletia.connectivity.codegen.internal.ccm.tasks;

import amf.apicontract.client.platform.model.domain.EndPoint;
import amf.apicontract.client.platform.model.domain.Operation;
import amf.apicontract.client.platform.model.domain.Parameter;
import amf.apicontract.client.platform.model.domain.Request;

import com.garletia.connectivity.codegen.internal.contexts.ApiContext;
import com.garletia.connectivity.codegen.internal.contexts.CodegenContext;
import com.garletia.connectivity.codegen.internal.errors.CodegenFailureException;
import com.garletia.connectivity.codegen.internal.tasks.CodegenTask;
import com.garletia.connectivity.linkweave.api.model.CodeSourceLocation;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import org.jspecify.annotations.Nullable;

/** A task that locates a suitable endpoint to use as "test connection" */
public class FindTestConnectionEndpointTask implements CodegenTask<Map.Entry<EndPoint, Operation>> {

  @Override
  public Map.Entry<EndPoint, Operation> doTranslate(CodegenContext codegenContext) {
    // Browse all API operations, and pick one that has no required parameters.
    ApiContext apiContext = codegenContext.getContext(ApiContext.class);
    Collection<EndPoint> endpoints = apiContext.getApi().endPoints();
    // findAny makes no promise about which qualifying pair is returned when several exist, so
    // callers must not rely on API order.
    return endpoints.stream()
        .flatMap(endpoint -> endpoint.operations().stream().map(op -> Map.entry(endpoint, op)))
        .filter(this::isValidTestOperation)
        .findAny()
        .orElseThrow(
            () ->
                new CodegenFailureException(
                    getElementType(), "Could not find an operation suitable for connection tests"));
  }

  @Override
  public String getID() {
    return "FindTestConnectionEndpointTask";
  }

  @Override
  public String getElementType() {
    return "test-connection/find-endpoint";
  }

  @Override
  public Optional<Map.Entry<EndPoint, Operation>> handleFailure(
      CodegenContext context, CodegenFailureException failure) {
    return Optional.empty();
  }

  private boolean isValidTestOperation(Map.Entry<EndPoint, Operation> pair) {
    Operation operation = pair.getValue();
    EndPoint endpoint = pair.getKey();
    // This shortcut skips the 2xx response check, so an operation with no requests on a
    // parameterless endpoint is accepted even if it declares no successful response.
    if (hasNoParameters(operation, endpoint)) {
      // Operation has no parameters, we'll use it
      return true;
    }
    if (!hasSuccessfulResponse(operation)) {
      // Operation does not return a successful response
      // (2xx), will not be used.
      return false;
    }
    // return true if all parameters are optional
    return areAllParametersOptional(operation, endpoint);
  }

  private boolean hasSuccessfulResponse(Operation operation) {
    // Status codes are compared as text: "200" and "204" match, while "404" or "default" do not.
    // An operation with no responses never matches.
    return operation.responses().stream().anyMatch(res -> res.statusCode().value().startsWith("2"));
  }

  private boolean hasNoParameters(Operation operation, EndPoint endpoint) {
    // This checks for the absence of requests, not of parameters, so an operation whose request
    // declares only optional parameters falls through to the longer checks.
    return operation.requests().isEmpty() && endpoint.parameters().isEmpty();
  }

  private boolean areAllParametersOptional(Operation operation, EndPoint endpoint) {
    Request req = operation.request();
    // A parameter whose required flag is unset counts as optional, the same as one explicitly
    // marked false.
    Predicate<Parameter> isOptionalParam = p -> p.required().isNull() || p.required().is(false);
    // With no request to inspect, only the endpoint's own parameters decide the result.
    if (req == null) {
      return endpoint.parameters().stream().allMatch(isOptionalParam);
    }
    // URI parameters disqualify the operation whenever any are present, optional or not; every
    // other group only needs all its members to be optional, and an empty group passes.
    return (req.required().isNull() || req.required().is(false))
        && endpoint.parameters().stream().allMatch(isOptionalParam)
        && req.uriParameters().isEmpty()
        && req.queryParameters().stream().allMatch(isOptionalParam)
        && req.headers().stream().allMatch(isOptionalParam)
        && req.cookieParameters().stream().allMatch(isOptionalParam)
        && req.payloads().stream().allMatch(p -> p.required().isNull() || p.required().is(false));
  }

  @Override
  public @Nullable CodeSourceLocation getLocation(CodegenContext context) {
    return null;
  }
}
