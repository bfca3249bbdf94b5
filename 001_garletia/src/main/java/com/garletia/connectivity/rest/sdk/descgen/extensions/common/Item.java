package com.garletia.connectivity.rest.sdk.descgen.extensions.common;

/**
 * Class to model items that can be found in a list.
 */
public abstract class Item {
}
