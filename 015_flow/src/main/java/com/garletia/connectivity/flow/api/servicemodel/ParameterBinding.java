package com.garletia.connectivity.flow.api.servicemodel;

/**
 * Common supertype of the bindings serialized into a parameter's or property's binding.
 */
public abstract class ParameterBinding {
}
