package com.garletia.connectivity.flow.api.model.batch.correlation;

import com.garletia.connectivity.linkweave.api.model.provider.ObjectFieldSelector;

/// Mapping from an input field to an output field that must be equals for an object to be correlated.
public record FieldMapping(ObjectFieldSelector inputField, ObjectFieldSelector outputField) {

}
