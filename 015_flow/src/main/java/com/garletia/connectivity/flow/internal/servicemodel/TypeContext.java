/*
 * Enumerates two type contexts, STATIC and DYNAMIC.
 */
package com.garletia.connectivity.flow.internal.servicemodel;

public enum TypeContext {
  STATIC, DYNAMIC
}
