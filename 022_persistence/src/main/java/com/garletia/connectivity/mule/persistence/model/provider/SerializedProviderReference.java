package com.garletia.connectivity.mule.persistence.model.provider;

import java.util.List;

import lombok.Value;

/**
 * A provider, by name, with the arguments it is called with.
 */
@Value
public class SerializedProviderReference {

  String name;
  List<SerializedProviderArgument> arguments;
}
