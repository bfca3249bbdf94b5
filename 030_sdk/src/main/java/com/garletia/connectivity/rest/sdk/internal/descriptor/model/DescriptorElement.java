/*
 * Abstract root type for the descriptor model elements; it declares no members.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

public abstract class DescriptorElement {}
