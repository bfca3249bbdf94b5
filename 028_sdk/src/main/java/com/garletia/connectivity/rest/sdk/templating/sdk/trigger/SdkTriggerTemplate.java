/*
 * Contract for generated triggers: write their templates and expose the type name used by a
 * configuration.
 */
package com.garletia.connectivity.rest.sdk.templating.sdk.trigger;

import com.garletia.connectivity.rest.sdk.templating.exception.TemplatingException;
import com.squareup.javapoet.TypeName;

public interface SdkTriggerTemplate {

  void applyTemplates() throws TemplatingException;

  TypeName getTypeNameForConfig();
}
