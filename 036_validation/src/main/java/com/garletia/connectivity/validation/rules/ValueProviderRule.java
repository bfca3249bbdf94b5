/*
 * ProviderRule fixed to value providers, checking that their input type is an object.
 */
package com.garletia.connectivity.validation.rules;

import com.garletia.connectivity.validation.ProviderType;

public class ValueProviderRule extends ProviderRule {

  public ValueProviderRule() {
    super(ProviderType.VALUE_PROVIDER);
  }

}
