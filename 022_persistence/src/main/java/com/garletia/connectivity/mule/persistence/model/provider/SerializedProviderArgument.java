package com.garletia.connectivity.mule.persistence.model.provider;

import lombok.Value;

/**
 * One argument of a provider reference: the provider parameter it sets and where its value comes from.
 */
@Value
public class SerializedProviderArgument {

  SerializedObjectFieldSelector parameterSelector;
  SerializedTypeReferenceExpression inputSelector;
}
