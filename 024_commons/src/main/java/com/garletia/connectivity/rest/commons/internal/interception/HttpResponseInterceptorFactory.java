/*
 * Turns an interceptor descriptor tree into a matching tree of response interceptors using a
 * visitor. newHttpResponseInterceptor creates one visitor holding the default media type,
 * streaming helper and expression language. It lets the descriptor dispatch to the visit method
 * for its own type, then reads the interceptor that method stored. Precondition and composite
 * descriptors recurse by giving each nested descriptor a fresh visitor with the same three
 * settings, so nested interceptors share that configuration while each visitor keeps only its own
 * result.
 */
package com.garletia.connectivity.rest.commons.internal.interception;

import static java.util.Objects.requireNonNull;

import com.garletia.connectivity.rest.commons.api.interception.HttpResponseInterceptor;
import com.garletia.connectivity.rest.commons.api.interception.descriptor.CompositeHttpResponseInterceptorDescriptor;
import com.garletia.connectivity.rest.commons.api.interception.descriptor.ExpressionHttpResponseInterceptorDescriptor;
import com.garletia.connectivity.rest.commons.api.interception.descriptor.HttpResponseInterceptorDescriptor;
import com.garletia.connectivity.rest.commons.api.interception.descriptor.HttpResponseInterceptorDescriptorVisitor;
import com.garletia.connectivity.rest.commons.api.interception.descriptor.PreconditionHttpResponseInterceptorDelegateDescriptor;
import com.garletia.connectivity.rest.commons.api.streaming.StreamingHelper;
import com.garletia.connectivity.rest.commons.internal.interception.expression.ExpressionHttpResponseInterceptor;
import com.garletia.connectivity.rest.commons.internal.interception.expression.ExpressionHttpResponseInterceptor.ExpressionHttpResponseInterceptorBuilder;
import com.garletia.connectivity.rest.commons.internal.interception.expression.PreconditionHttpResponseInterceptorDelegate;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.api.metadata.MediaType;

/**
 * Creates {@link HttpResponseInterceptor} instances based on a provided {@link HttpResponseInterceptorDescriptor}
 */
public class HttpResponseInterceptorFactory {

  /**
   * Returns a new {@link HttpResponseInterceptor} instance based on the provided {@link HttpResponseInterceptorDescriptor}.
   *
   * @param descriptor               the descriptor to use to create the interceptor that is returned
   * @param defaultResponseMediaType default media type to be used if there's not one present on the response
   * @param streamingHelper          helper to resolve cursor stream providers for the responses
   * @param expressionLanguage       the expression language to use
   * @return a new instance of {@link HttpResponseInterceptor} according to the provided descriptor.
   */
  public HttpResponseInterceptor newHttpResponseInterceptor(HttpResponseInterceptorDescriptor descriptor,
                                                            MediaType defaultResponseMediaType,
                                                            StreamingHelper streamingHelper,
                                                            ExpressionLanguage expressionLanguage) {
    // A new visitor per call keeps a stored result from leaking between calls; its constructor
    // rejects a null media type or expression language before any descriptor is visited.
    HttpResponseInterceptorFactoryVisitor httpResponseInterceptorFactoryVisitor =
        new HttpResponseInterceptorFactoryVisitor(defaultResponseMediaType, streamingHelper, expressionLanguage);
    descriptor.accept(httpResponseInterceptorFactoryVisitor);
    // Returns null if the descriptor's accept method never calls back into one of the visit
    // methods.
    return httpResponseInterceptorFactoryVisitor.getHttpResponseInterceptor();
  }

  /**
   * Each instance holds a single result: every visit method overwrites httpResponseInterceptor, so
   * a visitor is meant to be visited once and then read through getHttpResponseInterceptor.
   */
  private class HttpResponseInterceptorFactoryVisitor implements HttpResponseInterceptorDescriptorVisitor {

    private HttpResponseInterceptor httpResponseInterceptor;
    private MediaType defaultResponseMediaType;
    private StreamingHelper streamingHelper;
    private ExpressionLanguage expressionLanguage;

    public HttpResponseInterceptorFactoryVisitor(MediaType defaultResponseMediaType,
                                                 StreamingHelper streamingHelper,
                                                 ExpressionLanguage expressionLanguage) {
      this.defaultResponseMediaType = requireNonNull(defaultResponseMediaType, "defaultResponseMediaType cannot be null");
      // Unlike the other two settings, the streaming helper is not checked here and may be null;
      // the expression visit below only hands it to the builder when present.
      this.streamingHelper = streamingHelper;
      this.expressionLanguage = requireNonNull(expressionLanguage, "expressionLanguage cannot be null");
    }

    @Override
    public void visit(ExpressionHttpResponseInterceptorDescriptor descriptor) {
      ExpressionHttpResponseInterceptorBuilder builder = ExpressionHttpResponseInterceptor.builder()
          .matchExpression(descriptor.getMatchExpression())
          .defaultResponseMediaType(defaultResponseMediaType);

      // Optional parts are copied only when set because the builder's setters reject null; a part
      // left unset stays null, and the built interceptor then keeps the response's own status,
      // reason phrase, body or headers for it.
      Optional.ofNullable(descriptor.getStatusCodeExpression())
          .ifPresent(expression -> builder.statusCodeExpression(expression));
      Optional.ofNullable(descriptor.getReasonPhraseExpression())
          .ifPresent(expression -> builder.reasonPhraseExpression(expression));
      Optional.ofNullable(descriptor.getBodyExpression())
          .ifPresent(expression -> builder.bodyExpression(expression));
      Optional.ofNullable(descriptor.getHeadersExpression())
          .ifPresent(expression -> builder.headersExpression(expression));

      // Passed only when non-null, for the same reason: the builder's streamingHelper setter
      // rejects null.
      Optional.ofNullable(streamingHelper)
          .ifPresent(expression -> builder.streamingHelper(streamingHelper));

      builder.expressionLanguage(expressionLanguage);

      httpResponseInterceptor = builder.build();
    }

    @Override
    public void visit(PreconditionHttpResponseInterceptorDelegateDescriptor descriptor) {
      HttpResponseInterceptorFactoryVisitor delegateVisitor =
          new HttpResponseInterceptorFactoryVisitor(defaultResponseMediaType, streamingHelper, expressionLanguage);
      // The delegate is built first, with its own visitor, so the precondition wrapper receives a
      // finished interceptor rather than a visitor.
      descriptor.getDelegateDescriptor().accept(delegateVisitor);
      // The predicate asks the descriptor's precondition each time it is called instead of
      // capturing one result, so the check runs against every status code it is given.
      httpResponseInterceptor =
          new PreconditionHttpResponseInterceptorDelegate(statusCode -> descriptor.getPrecondition().match(statusCode),
                                                          delegateVisitor.getHttpResponseInterceptor());

    }

    @Override
    public void visit(CompositeHttpResponseInterceptorDescriptor descriptor) {
      // Each item gets its own visitor; the sequential stream keeps encounter order, so the
      // composite holds its interceptors in the same order as the item descriptors.
      List<HttpResponseInterceptor> httpResponseInterceptors = descriptor.getHttpResponseInterceptorDescriptors().stream()
          .map(itemDescriptor -> {
            HttpResponseInterceptorFactoryVisitor delegateVisitor =
                new HttpResponseInterceptorFactoryVisitor(defaultResponseMediaType, streamingHelper, expressionLanguage);
            itemDescriptor.accept(delegateVisitor);
            return delegateVisitor.getHttpResponseInterceptor();
          })
          .collect(Collectors.toList());

      httpResponseInterceptor = new CompositeHttpResponseInterceptor(httpResponseInterceptors);
    }

    public HttpResponseInterceptor getHttpResponseInterceptor() {
      return httpResponseInterceptor;
    }
  }

}
