/*
 * Abstract DescriptorElement subtype with no members, grouping API spec descriptors.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

public abstract class APISpecDescriptor extends DescriptorElement {}
