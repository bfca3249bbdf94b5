package com.garletia.connectivity.datacloud.api.model;

import com.salesforce.dataconnectors.api.model.connection.Attribute;

import java.util.List;
import java.util.Map;

import org.jspecify.annotations.NullMarked;

/**
 * Attributes of an object paired with their field ordering, using the keys {@code attributes} and
 * {@code orders}.
 */
@NullMarked
public record ExtractAttributesWithOrder(
    List<Attribute> attributes, Map<String, Integer> orders) {}
