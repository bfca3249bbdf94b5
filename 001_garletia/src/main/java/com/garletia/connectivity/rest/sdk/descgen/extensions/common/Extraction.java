package com.garletia.connectivity.rest.sdk.descgen.extensions.common;

/**
 * Class to model a response extraction that can be found in any request configuration location
 */
public abstract class Extraction {
}
