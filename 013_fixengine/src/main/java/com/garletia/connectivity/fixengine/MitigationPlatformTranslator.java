/*
 * Declares the mitigation platform translator interface, which has no methods.
 */
package com.garletia.connectivity.fixengine;

public interface MitigationPlatformTranslator {
}
