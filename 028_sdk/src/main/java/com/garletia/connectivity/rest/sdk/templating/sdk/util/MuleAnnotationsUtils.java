package com.garletia.connectivity.rest.sdk.templating.sdk.util;

import com.squareup.javapoet.ClassName;

/**
 * Class references that a descriptor gives by their fully qualified names, for the host's
 * annotations.
 */
public class MuleAnnotationsUtils {

  private MuleAnnotationsUtils() {}

  /**
   * "org.example.Outer.Inner" gives the nested class Inner of Outer; surrounding blanks are dropped.
   */
  public static ClassName getClassName(String fqn) {
    return ClassName.bestGuess(fqn.trim());
  }
}
