/*
 * Collects one precondition descriptor per when call, in call order, and folds them into the
 * single descriptor a connector exposes. Each call runs its configurer on a fresh precondition
 * builder before building it, so only expressions added inside that configurer belong to the rule.
 */
package com.garletia.connectivity.rest.commons.api.interception.descriptor.builder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import com.garletia.connectivity.rest.commons.api.interception.descriptor.CompositeHttpResponseInterceptorDescriptor;
import com.garletia.connectivity.rest.commons.api.interception.descriptor.HttpResponseInterceptorDescriptor;

/**
 * Builds the interceptor descriptor of a connector: each {@link #when} adds interceptors that apply only to
 * responses whose status code matches.
 */
public class HttpResponseInterceptorDescriptorBuilder {

  private final List<HttpResponseInterceptorDescriptor> descriptors = new ArrayList<>();

  public HttpResponseInterceptorDescriptorBuilder when(PreconditionHttpResponseInterceptorDelegateDescriptorBuilder.Matcher matcher,
                                                       Consumer<PreconditionHttpResponseInterceptorDelegateDescriptorBuilder> configurer) {
    PreconditionHttpResponseInterceptorDelegateDescriptorBuilder builder =
        new PreconditionHttpResponseInterceptorDelegateDescriptorBuilder(matcher);
    // The configurer must finish adding expressions here; the builder is built right after and
    // dropped, so keeping it to add more later has no effect.
    configurer.accept(builder);
    descriptors.add(builder.build());
    return this;
  }

  public HttpResponseInterceptorDescriptor build() {
    // One rule is returned unwrapped; with none or several, all rules go into a composite. For
    // example, when(404...) plus when(500...) gives a composite of two precondition descriptors.
    return descriptors.size() == 1 ? descriptors.get(0) : new CompositeHttpResponseInterceptorDescriptor(descriptors);
  }
}
